/*
 * Shows a dialog with a fixed message that back presses and outside touches cannot dismiss, so its
 * single button, which shuts the app down, is the only way past it.
 */
package com.drarania.unikit.compliance;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import compliancetext.SanctionsText;

public class SanctionsBlockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        new AlertDialog.Builder(this).setMessage(SanctionsText.message).setPositiveButton(SanctionsText.exitButton, this::exitApp).setCancelable(false).show();
    }


    private void exitApp(DialogInterface dialog, int which){
        finishAffinity();
        // The task's activities are finished first, and then the process itself is ended.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
