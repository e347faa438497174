package utils;

import ads.config.SdkContextProvider;
import ads.util.DeviceInfoUtils;

/**
 * The device's sample number, 0 to 99, fixed for the install.
 */
public class SampleNumberUtils {

    public static int getSampleNumber() {
        return Math.floorMod(DeviceInfoUtils.getLuid(SdkContextProvider.getInstance().getContext()).hashCode(), 100);
    }
}
