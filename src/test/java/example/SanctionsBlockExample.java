/*
 * Builds and sets up SanctionsBlockActivity under Robolectric, takes the latest dialog shown as an
 * AlertDialog, and prints its message text and positive button label.
 */
package example;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drarania.unikit.compliance.SanctionsBlockActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Start: opens the compliance screen as the app would and prints what the user sees.
 */
@RunWith(RobolectricTestRunner.class)
public class SanctionsBlockExample {

    @Test
    public void showSanctionsScreen() {
        Robolectric.buildActivity(SanctionsBlockActivity.class).setup();
        // The cast requires the dialog shown during setup to be an AlertDialog; getLatestDialog
        // returns the most recent dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // android.R.id.message is the framework id of the TextView that shows an AlertDialog's
        // message.
        TextView message = dialog.findViewById(android.R.id.message);
        System.out.println("Dialog message: " + message.getText());
        System.out.println("Dialog button:  " + dialog.getButton(Dialog.BUTTON_POSITIVE).getText());
    }
}
