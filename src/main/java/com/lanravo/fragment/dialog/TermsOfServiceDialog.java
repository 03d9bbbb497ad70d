/*
 * Asks in a cancelable alert whether to open the terms of service. The negative button has no
 * listener and only closes the alert. The positive button reads the terms URL from string
 * resources and starts an ACTION_VIEW intent for it, leaving the choice of app to the platform's
 * intent resolution.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;

public class TermsOfServiceDialog extends DialogFragment {

    public static final String TERMS_OF_SERVICE_DIALOG_KEY = "terms_of_service_dialog";

    public static TermsOfServiceDialog newInstance() {
        return new TermsOfServiceDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.skz_capture_age_terms_exit_title)
                .setMessage(R.string.skz_capture_age_terms_exit_message)
                .setNegativeButton(R.string.skz_capture_age_terms_no, null)
                .setPositiveButton(R.string.skz_capture_age_terms_Yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The URL is read from resources at click time, so the value for
                                // the current configuration and locale is used. Uri.parse does not
                                // validate the string; it only wraps it for the intent.
                                String termsUrl = getResources().getString(R.string.skz_capture_age_terms_of_service_url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(termsUrl));
                                startActivity(intent);
                            }
                        })
                .create();
    }
}
