/*
 * Checks that SanctionsBlockActivity shows an AlertDialog with the SanctionsText message and exit
 * button. Pressing back does not close the dialog. The exit button finishes the activity and calls
 * System.exit(0). A SecurityManager set only around the click records the exit status and throws
 * instead, so the test JVM keeps running.
 */
package com.drarania.unikit.compliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import compliancetext.SanctionsText;

@RunWith(RobolectricTestRunner.class)
public class SanctionsBlockActivityTest {

    /** Refuses System.exit and records its status, so the test JVM keeps running. */
    private static class NoExit extends SecurityManager {
        Integer status;

        /**
         * Every other permission check is allowed, so setting this manager changes nothing but
         * exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    public void dialogBlocksBackAndExitButtonEndsApp() {
        SanctionsBlockActivity activity = Robolectric.buildActivity(SanctionsBlockActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(SanctionsText.message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(SanctionsText.exitButton, dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());

        dialog.onBackPressed();
        // Idling the main looper runs anything the back press posted before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        NoExit noExit = new NoExit();
        System.setSecurityManager(noExit);
        try {
            dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException expected) {
            // System.exit refused
        } finally {
            // Removing the manager in finally restores normal exit for the rest of the test run.
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), noExit.status);
        assertTrue(activity.isFinishing());
    }
}
