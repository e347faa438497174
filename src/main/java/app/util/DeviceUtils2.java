/*
 * Device helpers: a country code from the SIM with a locale fallback, and a check of the app's
 * debuggable flag.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils2 {

  /**
   * An empty or missing SIM country, or any exception, falls back to the default locale's country,
   * which can itself be empty. Values from either source are returned without any change of case.
   */
  public static String getSimCountry(Context context) {
    String country = null;
    try {
      TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      if (telephonyManager != null) {
        country = telephonyManager.getSimCountryIso();
        if (!TextUtils.isEmpty(country)) {
          return country;
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return Locale.getDefault().getCountry();

  }

  /**
   * Release means FLAG_DEBUGGABLE is clear; if reading the flag throws, the result is false.
   */
  public static boolean isReleaseBuild(Context context) {
    try {
      ApplicationInfo applicationInfo = context.getApplicationInfo();
      return (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    } catch (Throwable e) {
      return false;
    }
  }
}
