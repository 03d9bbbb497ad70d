/*
 * Shows a cancelable sign-in error alert whose negative button opens ForgotLoginDialog, while the
 * positive button has no listener and only closes the alert.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;

public class SignInErrorDialog extends DialogFragment {

	public static final String SIGN_IN_ERROR_DIALOG_KEY = "sign_in_error_dialog";

	public static SignInErrorDialog newInstance() {
		return new SignInErrorDialog();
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
				.setTitle(R.string.skz_sign_in_error_title)
				.setMessage(R.string.skz_sign_in_error_prompt)
				.setNegativeButton(R.string.skz_sign_in_error_forget,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								launchForgotPassword();
							}
						})
				.setPositiveButton(R.string.skz_sign_in_okay, null)
				.create();
	}

   private void launchForgotPassword() {
		// The forgot-login dialog is shown on getFragmentManager() under the tag
		// "forgot_login_dialog", so it is added as a sibling of this dialog rather than nested
		// inside it.
		ForgotLoginDialog.newInstance().show(getFragmentManager(), "forgot_login_dialog");
   }

}
