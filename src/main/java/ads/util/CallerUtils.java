package ads.util;

import android.content.Context;

public class CallerUtils {

    /**
     * The calling app, named by its package.
     */
    public static String getCaller(Context context) {
        return context.getPackageName();
    }
}
