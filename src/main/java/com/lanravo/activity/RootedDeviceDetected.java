/*
 * Shows a single dialog on creation and finishes with RESULT_CANCELED whether the user taps OK or
 * cancels. onDestroy dismisses the dialog if it is still showing, after detaching its cancel
 * listener.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

/**
 * Tells the user that tournaments cannot be played on a rooted device. LoadingActivity exits
 * Lanravo when this returns.
 */
public class RootedDeviceDetected extends Activity {

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDialog = new AlertDialog.Builder(this)
                .setTitle("Rooted device detected")
                .setMessage("For the fairness of competition, tournaments cannot be played on a rooted device.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> close())
                .setOnCancelListener(dialog -> close())
                .show();
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setOnCancelListener(null);
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void close() {
        // Both exit paths return RESULT_CANCELED, so the caller sees the same result however the
        // dialog was left.
        setResult(RESULT_CANCELED);
        finish();
    }
}
