/*
 * Reports display cutout insets for an activity's window and switches that window into a cutout
 * layout mode. On Android P and later the values come from the decor view's root WindowInsets
 * DisplayCutout; below P, isNotchScreen falls back to reflective device probes in isNotch, which
 * may also store a value in the static notchSize. Below P, getSafeArea returns notchSize, and only
 * isNotchScreen runs the probes that set it, so isNotchScreen must be called first. On R and
 * later, isNotchScreen checks insets only when the window is in one of the cutout modes that
 * setCutOutWindow sets, so initDisCutout has to run before it or the result is false.
 */
package com.minovex.soniclib.util;

import android.app.Activity;
import android.graphics.Insets;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NotchUtils {

    /**
     * The value getSafeArea returns below P; it is 0 until a probe in isNotch stores one, and it
     * is shared by all activities.
     */
    private static int notchSize;
    /**
     * When set, isNotch returns the stored isNotch result instead of probing.
     */
    private static boolean notchChecked;
    /**
     * Result of the latest probe in isNotch.
     */
    private static boolean isNotch;

    private static int getNotchSize() {
        return notchSize;
    }


    /**
     * Returns the safe inset in pixels for one edge: safePosition 0 is top, 1 bottom, 2 left, 3
     * right. Any other value, a missing window, insets or cutout, or a caught Exception or Error
     * gives 0. For example, safePosition 7 on P or later returns 0.
     */
    public static int getSafeArea(int safePosition, Activity activity){
        try {
            if (activity != null) {
                // There is no DisplayCutout API below P, so every safePosition gets the same
                // stored value.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return getNotchSize();
                }
                Window window = activity.getWindow();
                if (window != null) {
                    View decorView = window.getDecorView();
                    // getRootWindowInsets is null while the decor view is not attached, so a call
                    // made that early returns 0.
                    WindowInsets windowInsets = decorView.getRootWindowInsets();
                    if (windowInsets != null) {
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout != null) {
                            if (safePosition == 0) {
                                return displayCutout.getSafeInsetTop();
                            } else if (safePosition == 1) {
                                return displayCutout.getSafeInsetBottom();
                            } else if (safePosition == 2) {
                                return displayCutout.getSafeInsetLeft();
                            } else if (safePosition == 3) {
                                return displayCutout.getSafeInsetRight();
                            }
                        }
                    }
                }
            }
        }catch (Exception | Error e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads the same inset as getSafeArea with position 0, but as a float, and it gives 0 below P
     * instead of the stored notchSize.
     */
    public static float getStateBarHeight(Activity activity) {
        float topHeight = 0;
        try {
            if (activity != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    Window window = activity.getWindow();
                    if (window != null) {
                        View decorView = window.getDecorView();
                        WindowInsets windowInsets = decorView.getRootWindowInsets();
                        if (windowInsets != null) {
                            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                topHeight = displayCutout.getSafeInsetTop();
                            }
                        }
                    }
                }
            }
        }catch (Exception | Error e){
            e.printStackTrace();
        }
        return topHeight;
    }

    /**
     * 里面会设置刘海的显示设置
     */
    public static void initDisCutout(final Activity activity) {
        // Cutout layout modes exist only from P, so older devices and a null activity are left
        // untouched.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // On the main thread the change is applied right away. From any other thread it is posted
        // to the main looper and runs later, so it may not be applied when this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setCutOutWindow(activity);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    applyCutOutWindow(activity);

                }
            });
        }
    }

    /**
     * Package-visible entry point to setCutOutWindow, used by the Runnable posted from
     * initDisCutout.
     */
    static void applyCutOutWindow(Activity activity) {
        setCutOutWindow(activity);
    }

    /**
     * 检测是否刘海屏
     */
    public static boolean isNotchScreen(Activity activity){
        // Below P the answer comes from the probes in isNotch, which may also fill notchSize.
        try {
            if (activity != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return isNotch(activity);
                }
                Window window = activity.getWindow();
                if (window != null) {
                    // From R, a notch counts only when the window is in SHORT_EDGES or ALWAYS mode
                    // and either the waterfall top inset or the safe top inset is positive; other
                    // modes fall through to false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                                ||  window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS) {
                            View decorView = window.getDecorView();
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            if (windowInsets != null) {
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                // A waterfall inset with a top of 0 does not count, and the safe
                                // top inset alone then decides.
                                return displayCutout != null &&
                                        ((displayCutout.getWaterfallInsets() != Insets.NONE && displayCutout.getWaterfallInsets().top > 0) || displayCutout.getSafeInsetTop() > 0);
                            }
                        }
                    } else {
                        // On P and Q only SHORT_EDGES is accepted, which is the mode
                        // setCutOutWindow sets on those versions.
                        if (window.getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                            View decorView = window.getDecorView();
                            WindowInsets windowInsets = decorView.getRootWindowInsets();
                            if (windowInsets != null) {
                                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                                if (displayCutout != null && displayCutout.getSafeInsetTop() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception | Error e ){
            e.printStackTrace();
        }

        // Reached for a null activity, window or insets, a non-matching cutout mode, or a caught
        // Exception or Error.
        return false;
    }


    private static void setCutOutWindow(Activity activity) {
        try {
            if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Window window = activity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams attr = window.getAttributes();
                    if (attr != null) {
                        // R and later get ALWAYS, and P and Q get SHORT_EDGES, the only modes
                        // isNotchScreen accepts on each range.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
                        } else {
                            attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        }
                        // Hands the edited params back to the window so that the new cutout mode
                        // takes effect.
                        window.setAttributes(attr);
                    }
                }
            }
        }catch (Exception | Error e){
            e.printStackTrace();
        }
    }

    private static boolean isNotch(Activity activity) {
        // Returns the stored result without probing when notchChecked is set.
        if (notchChecked) {
            return isNotch;
        }
        // Probes run in a fixed order and stop at the first positive one. Each has its own try, so
        // a missing class, method, property or resource only skips that probe.
        try {
            // 华为判断刘海
            ClassLoader classLoader = activity.getClassLoader();
            try {
                Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                // The reflected methods are static, so the Class object passed as the receiver is
                // ignored; the cast unboxes the Boolean result.
                isNotch = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
                Method getSize = hwNotchSizeUtil.getMethod("getNotchSize");
                int size[] = (int[]) getSize.invoke(hwNotchSizeUtil);
                // Stores the second element of the returned int array as notchSize.
                notchSize = size[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return true;
            }

            //小米判断刘海
            try {
                // A property value of 1 marks a notch. If the read fails, the default 0 keeps
                // isNotch false.
                isNotch = SystemPropertiesReader.getIntProperty("ro.miui.notch", 0) == 1;
                // notchSize takes this dimen whenever it exists, even when the property reports no
                // notch, so a later probe may overwrite it.
                int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
                if (resourceId > 0) {
                    notchSize = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                return true;
            }


            // oppo 判断刘海
            try {
                isNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");  // 高级判断刘海
                // Here notchSize is filled from the status bar height dimen, again whether or not
                // the feature is present.
                int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    notchSize = activity.getResources().getDimensionPixelSize(resourceId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isNotch) {
                return true;
            }

            // vivo 判断刘海
            try {
                Class ftFeature = classLoader.loadClass("android.util.FtFeature");
                Method[] methods = ftFeature.getDeclaredMethods();
                Method isFeatureSupport = null;
                if (methods != null) {
                    // The method is matched by name, ignoring case, among the declared methods,
                    // and the first match wins. If there is none, isNotch keeps its earlier false
                    // value.
                    for (int i = 0; i < methods.length; i++) {
                        Method method = methods[i];
                        if (method != null && method.getName().equalsIgnoreCase("isFeatureSupport")) {
                            isFeatureSupport = method;
                            break;
                        }
                    }
                    if(isFeatureSupport != null){
                        isNotch = (boolean) isFeatureSupport.invoke(ftFeature, 0x00000020);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isNotch) {
                // This probe supplies no size, so the fixed value 81 is stored.
                notchSize = 81;
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached after all four probes report false, or when the outer try throws.
        return isNotch;
    }

    /**
     * Reads integer system properties through reflection on android.os.SystemProperties, keeping
     * the looked-up getter for reuse.
     */
    private static class SystemPropertiesReader {
        private static Method cachedGetter = null;

        static int getIntProperty(String key, int defaultValue) {
            int value;
            try {
                // The lookup runs until a getter is found. If several public methods are named
                // getInt, the last one in the array is kept.
                if (cachedGetter == null) {
                    Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
                    Method[] methods = systemPropertiesClass.getMethods();
                    for (Method method : methods) {
                        if (method.getName().equals("getInt")) {
                            cachedGetter = method;
                        }
                    }
                }
                // The getter is invoked with a null receiver as a static method. If no getInt was
                // found, the resulting exception is caught and defaultValue is returned, so a
                // lookup with default 0 returns 0.
                value = (int) cachedGetter.invoke(null, key, defaultValue);

            } catch (Exception e) {
                e.printStackTrace();
                value = defaultValue;
            }
            return value;
        }
    }
}
