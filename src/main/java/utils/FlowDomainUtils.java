package utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Flow domain comparison and the device facts reported beside it.
 */
public class FlowDomainUtils {

    public static boolean isEqual(String domainId, String expected) {
        return TextUtils.equals(domainId, expected);
    }

    /**
     * The version of the installed WebView provider, or "" when none is known.
     */
    public static String getWebviewVersion(Context context) {
        PackageInfo info = WebView.getCurrentWebViewPackage();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version of Google Play services, or "" when it is not installed.
     */
    public static String getPlayServiceVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
