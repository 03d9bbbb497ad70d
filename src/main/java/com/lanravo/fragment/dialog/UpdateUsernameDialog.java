/*
 * Shows a dialog that asks for a new username, checks that its length is from 1 to 26 characters,
 * and passes a valid name to a listener before closing. The listener comes from setUpdateListener.
 * If none is set by attach time and the host is an AppCompatActivity, a
 * DefaultUsernameUpdateListener for that activity is used. This dialog does not send the name to
 * the server itself.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.DefaultUsernameUpdateListener;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.storage.LanravoUserPreferences;

public class UpdateUsernameDialog extends OverlayDialogFragment {
	private LanravoUserPreferences mPrefs;

	private EditText mEditText;
	private UserApi mUserApi;

	private UsernameUpdateListener updateListener;

	/**
	 * Call this before the dialog is attached to stop the default listener from being installed. A
	 * later call replaces whichever listener is set.
	 */
	public void setUpdateListener(UsernameUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	public UpdateUsernameDialog() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mPrefs = LanravoUserPreferences.instance(activity);
		mUserApi = LanravoApplicationDelegate.getApiClient().user();
		// If no listener is set and the host is not an AppCompatActivity, updateListener stays
		// null.
		if (updateListener == null && activity instanceof AppCompatActivity) {
			updateListener = new DefaultUsernameUpdateListener((AppCompatActivity) activity);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_update_username, container, false);
		mEditText = byId(view, R.id.username);

		Button confirmButton = byId(view, R.id.confirm);
		Button cancelButton = byId(view, R.id.CANCEL);

		/**
		 * Dismiss the popup on cancel
		 */
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		/**
		 * Check that the entered username has a valid length
		 * {If so, pass it to the listener}
		 */
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Length is counted in chars, so 27 characters shows the limit message and 26 are
				// accepted. For an invalid name the dialog stays open.
				if (mEditText.getText().toString().length() > 26) {
					placeholderToast(getString(R.string.skz_username_length_exceed_limit));
				} else if (mEditText.getText().toString().length() == 0) {
					placeholderToast(getString(R.string.skz_username_length_null));
				}  else {
					/*
					 * Send the information to the activity that started this dialog
					 * */
					if (updateListener != null) {
						// With no listener the name is dropped, but the dialog is still dismissed.
						updateListener.updateUsername(mEditText.getText().toString());
					}
					dismiss();
				}
			}
		});
		return view;
	}

	public interface UsernameUpdateListener {
		void updateUsername(String username);
	}
}
