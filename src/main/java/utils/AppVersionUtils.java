package utils;

/**
 * The versionCode of the ad config in use, saved when a load is applied and sent with the update
 * request, so the server answers only with a newer config.
 */
public class AppVersionUtils {

    private static volatile int versionCode;

    public static void saveVersionCode(int code) {
        versionCode = code;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    /**
     * The saved versionCode, as the update request sends it.
     */
    public static long getLocalVersionCode() {
        return versionCode;
    }
}
