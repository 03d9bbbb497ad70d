/*
 * Turns the mode extra into one of four dialogs and finishes with RESULT_OK however the user
 * leaves it. A missing mode falls back to the connection-problem dialog. Each button, and
 * cancelling, ends in close; the Update button first opens the store page.
 */
package com.lanravo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanravo.R;
import com.lanravo.util.LanravoConstants;

/**
 * Tells the user why Lanravo cannot start (extra "AppDisabledMode", a
 * {@link LanravoConstants.AppDisabledMode} name, plus "IntegrationErrorMessage" for integration
 * errors). Closing it returns to LoadingActivity, which exits or retries.
 */
public class AppDisabledActivity extends Activity {

    public static final String EXTRA_MODE = "AppDisabledMode";
    public static final String EXTRA_INTEGRATION_ERROR_MESSAGE = "IntegrationErrorMessage";

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String modeName = getIntent().getStringExtra(EXTRA_MODE);
        // A null extra maps to NO_NETWORK_MODE. A string that names no AppDisabledMode constant
        // makes valueOf throw IllegalArgumentException, so senders must pass a constant's exact
        // name.
        LanravoConstants.AppDisabledMode mode = modeName == null
                ? LanravoConstants.AppDisabledMode.NO_NETWORK_MODE
                : LanravoConstants.AppDisabledMode.valueOf(modeName);

        // Cancelling with back runs close, just as the buttons do, so backing out also ends with
        // RESULT_OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setOnCancelListener(dialog -> close());

        switch (mode) {
            case INTEGRATION_ERROR:
                builder.setTitle(R.string.skz_integration_menu_alert)
                        .setMessage(getIntent().getStringExtra(EXTRA_INTEGRATION_ERROR_MESSAGE))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> close());
                break;
            case BINARY_DISABLED_MODE:
                builder.setTitle("Update required")
                        .setMessage("This version of the game is out of date. Please update it to play tournaments.")
                        .setPositiveButton("Update", (dialog, which) -> {
                            openStorePage();
                            close();
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> close());
                break;
            case FORCE_UPDATE_DISABLED:
                builder.setTitle("Tournaments unavailable")
                        .setMessage("Tournaments are currently unavailable for this game. Please try again later.")
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> close());
                break;
            // Any mode without its own case, including NO_NETWORK_MODE, shows the
            // connection-problem strings.
            default:
                builder.setTitle(R.string.skz_connection_problem)
                        .setMessage(R.string.skz_no_internet_connection)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> close());
                break;
        }
        mDialog = builder.show();
    }

    @Override
    protected void onDestroy() {
        // When the activity is destroyed, a dialog still on screen is dismissed. Its cancel
        // listener is detached first, so no close call can run against a destroyed activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.setOnCancelListener(null);
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    private void openStorePage() {
        // The store app's market URI is tried first. ActivityNotFoundException means no app
        // handles it, so the web store page for the same package id is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void close() {
        // Every exit path returns RESULT_OK, including Cancel and back. The result alone therefore
        // does not tell the caller which button was used.
        setResult(RESULT_OK);
        finish();
    }
}
