package ads.util;

/**
 * The key the algorithm request is signed with: the user's media source, which the request also
 * carries in its AB user info, so the server can check the signature.
 */
public class SignUtils {

    private static volatile String mediaSource = "";

    public static void updateMediaSource(String source) {
        mediaSource = source == null ? "" : source;
    }

    public static String getSignKey() {
        return mediaSource;
    }
}
