/*
 * Shows a dialog where the user enters their current and new passwords and sends both as a user
 * patch to the user API. onAttach gets the preferences and API client and onCreate gets the auth
 * controller. onCreateView wires the buttons, so these fields are set before any click can use
 * them. A click with both fields filled shows a progress modal and starts the request. On success
 * the new password is stored with the auth controller, this dialog closes and an alert is shown;
 * on failure the progress modal is dismissed and the error is logged.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import retrofit.Callback;
import retrofit.LanravoError;

public class UpdatePasswordDialog extends OverlayDialogFragment {
	private LanravoUserPreferences mPrefs;
	private UserApi mUserApi;
	private AccountAuthController authController;

	private EditText mCurrentPassword;
	private EditText mUpdatedPassword;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The stored user supplies the id that the update request is sent to.
		mPrefs = LanravoUserPreferences.instance(activity);
		mUserApi = LanravoApplicationDelegate.getApiClient().user();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// authController is read only in the success callback, to store the new password for the
		// account.
		authController = AccountAuthController.getInstance(getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_update_password, container, false);
		mCurrentPassword = byId(view, R.id.current_password);
		mUpdatedPassword = byId(view, R.id.updated_password);

		Button updateButton = byId(view, R.id.Update_Button);
		Button cancelButton = byId(view, R.id.Cancel_Button);

		cancelButton.setOnClickListener(v -> dismiss());

		updateButton.setOnClickListener(new View.OnClickListener() {
			// The fragment manager is captured when the listener is created, while the view is
			// being built.
			final FragmentManager fragmentManager = getFragmentManager();

			@Override
			public void onClick(View v) {
				// If either field is empty the click does nothing and shows no message.
				if (isValidString(mUpdatedPassword) && isValidString(mCurrentPassword)) {
					UserApi.UserPatch patch = new UserApi.UserPatch();

					patch.password = mUpdatedPassword.getText().toString();
					patch.old_password = mCurrentPassword.getText().toString();

					// Shown before the request is sent; the success and failure callbacks both
					// dismiss it.
					ProgressModalDialog.show(fragmentManager);

					// update the password on lanravo service
					mUserApi.updateUser(mPrefs.getUser().getId(), patch, getUpdateUserCallback());
				}
			}
		});
		// Disallow spaces in the password fields
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Any space character in the inserted range source[start, end) rejects the whole
				// insertion, so pasting "ab c" adds nothing. Returning null keeps the input as
				// typed.
				for (int i = start; i < end; i++) {
					if (Character.isSpaceChar(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		// setFilters replaces the field's existing filter array, so this space filter is the only
		// filter on each field.
		mCurrentPassword.setFilters(new InputFilter[]{filter});
		mUpdatedPassword.setFilters(new InputFilter[]{filter});

		return view;
	}

	/**
	 * Returns false for a missing view, missing text or an empty string, and true for any
	 * non-empty text.
	 */
	private Boolean isValidString(EditText editText) {
		if (editText == null) {
			return false;
		}

		Editable editable = editText.getText();
		if (editable == null) {
			return false;
		}

		String string = editable.toString();
		if (string == null || string.length() <= 0){
			return false;
		}

		return true;
	}

	private Callback<User> getUpdateUserCallback() {
		// The activity and fragment manager are captured before the request, so the callback keeps
		// using them after dismiss() runs.
		final FragmentActivity activity = getActivity();
		final FragmentManager fragmentManager = getFragmentManager();
		return new LanravoCallback<User>(activity) {
			@Override
			public void success(User user) {
				/** Successfully received
				 *  dismiss this dialog
				 */
				// we have to update the authenticator with the new password
				authController.updateAccountPassword(user.getUsername(), mUpdatedPassword.getText().toString());
				ProgressModalDialog.dismiss(fragmentManager);
				dismiss();
				// Shown through the captured manager because this dialog has already been
				// dismissed on the line above.
				GeneralAlertDialog.newInstance(R.string.skz_updated_password, false, true, false).show(fragmentManager);

			}

			@Override
			public void failure(LanravoError error) {
				/** There was an error in receiving a callback from the server */
				ProgressModalDialog.dismiss(fragmentManager);
				// The dialog stays open with its entered text, so the user can try again.
				ContraUtils.log("UpdatePasswordDialog", "e", "Error on submit updated password: " + error.getMessage());
			}
		};
	}
}
