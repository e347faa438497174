/*
 * Robolectric tests of NotchUtils on an activity whose window has no display cutout. initDisCutout
 * must set the window's cutout mode to ALWAYS, while the notch check, every safe area and the
 * status bar height all come out as zero. A second test expects a call from another thread to take
 * effect only once the main looper runs.
 */
package com.minovex.soniclib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {

    private static int mode(Activity activity) {
        return activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }

    @Test
    public void activityWithoutCutoutHasNoNotchOrSafeArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotchUtils.initDisCutout(activity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, mode(activity));
        assertFalse(NotchUtils.isNotchScreen(activity));
        // Positions 0 to 4 are all checked, and each must give 0.
        for (int position = 0; position < 5; position++) {
            assertEquals(0, NotchUtils.getSafeArea(position, activity));
        }
        assertEquals(0f, NotchUtils.getStateBarHeight(activity), 0f);
        // A null activity must give 0 rather than throw.
        assertEquals(0, NotchUtils.getSafeArea(0, null));
    }

    @Test
    public void cutoutModeFromAnotherThreadIsPostedToMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread thread = new Thread(() -> NotchUtils.initDisCutout(activity));
        thread.start();
        thread.join(5000);
        // The worker thread has finished, yet the mode is still DEFAULT, so the change was queued
        // for the main thread and not applied on the worker.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, mode(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, mode(activity));
    }
}
