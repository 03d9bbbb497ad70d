/*
 * Shows a fullscreen dialog that asks the user to confirm an email address, saves a changed
 * address to the user record, requests a verification email, and polls the server every ten
 * seconds until the stored user reports the email as verified. Polling starts in onCreate through
 * mEmailPoll. mUserCallback refreshes the user cached in preferences and, until an email is sent,
 * reposts the poll on the send button's handler; after switchToEmailSent a Timer drives polling
 * instead. On verification the target fragment, if it implements VerifyEmailListener, is notified
 * and the dialog dismisses itself.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

public class VerifyEmailDialog extends OverlayDialogFragment {
	/**
	 * Delay between server polls in milliseconds: 10 * 1000 = 10000.
	 */
	private static final long TEN_SECONDS = 10 * 1000;

	private EditText mEmailInput;
	private Button mSendButton;
	private Button mOkayButton;

	private UserApi mUserApi;
	private User mUser;
	private LanravoUserPreferences mPrefs;

	/**
	 * Set once by switchToEmailSent; from then on successful polls stop reposting through the
	 * handler because the Timer takes over.
	 */
	private boolean mEmailSent;

	private VerifyEmailListener mListener;

	/**
	 * Created with the fragment and cancelled in onDestroy, after which it cannot schedule
	 * anything again.
	 */
	private Timer timer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = LanravoUserPreferences.instance(getActivity());
		mUser = mPrefs.getUser();
		mUserApi = LanravoApplicationDelegate.getApiClient().user();

		// Polls once right away, so mUserApi must be assigned before this line.
		mEmailPoll.run();

		// The listener comes only from the target fragment; with no target, or one that does not
		// implement the interface, verification just dismisses the dialog.
		if (getTargetFragment() instanceof VerifyEmailListener) {
			mListener = (VerifyEmailListener) getTargetFragment();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setFullscreen(true);

		View v = inflater.inflate(R.layout.skz_fragment_verify_email, container, false);

		mEmailInput = byId(v, R.id.skz_verify_email_input);
		mEmailInput.addTextChangedListener(mEmailWatcher);

		mSendButton = byIdWithClick(v, R.id.skz_verify_email_send, mSendListener);
		mOkayButton = byIdWithClick(v, R.id.skz_verify_email_ok, view -> dismiss());

		// With no stored email the field starts empty, and Send stays disabled until the watcher
		// sees a valid address.
		if (mUser.getEmail() != null) {
			mEmailInput.setText(mUser.getEmail());
		} else {
			mSendButton.setEnabled(false);
		}

		return v;
	}

	private TextWatcher mEmailWatcher = new ViewUtils.TextChangedListener() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mSendButton.setEnabled(Patterns.EMAIL_ADDRESS.matcher(mEmailInput.getText()).matches());
		}
	};

	private View.OnClickListener mSendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ViewUtils.hideKeyboard(mEmailInput);

			// Drops any poll still queued on the button's handler before the send request starts.
			if (mEmailPoll != null) {
				mSendButton.removeCallbacks(mEmailPoll);
			}

			ProgressModalDialog.show(getFragmentManager());

			// Patches the user when the stored email is missing, empty or differs from the typed
			// text; otherwise the address is unchanged and only a verification email is requested.
			if (mUser.getEmail() == null || mUser.getEmail().length() < 1 || !TextUtils.equals(mEmailInput.getText(),
                                                                                               mUser.getEmail())) {
				UserApi.UserPatch patch = new UserApi.UserPatch();
				patch.email = mEmailInput.getText().toString();
				// On success this goes straight to the sent state without calling
				// sendEmailVerification.
				mUserApi.updateUser(mUser.getId(), patch, new Callback<User>() {
					@Override
					public void success(User user, Response response) {
						ProgressModalDialog.dismiss(getFragmentManager());
						switchToEmailSent();
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressModalDialog.dismiss(getFragmentManager());
						try {
							com.lanravo.model.Error err = GeneralAlertDialog.errorFromRetrofitError(error);
							GeneralAlertDialog dialog;

							// An error whose param is "email" gets the email-validation alert; any
							// other error shows its own message.
							if (isEmailError(err)) {
								dialog = GeneralAlertDialog
									.newInstance(error, GeneralAlertDialogType.EMAIL_VALIDATION_ERROR);
							} else {
								dialog = GeneralAlertDialog.newInstance(err.message);
							}

							if (dialog != null) {
								GeneralAlertDialog.setShowCancelButton(false);
								GeneralAlertDialog.setShowOkButton(true);
								dialog.show(getActivity().getSupportFragmentManager());
							}
						} catch (Exception e) {
							// Exceptions while building or showing the alert are logged instead of
							// propagating out of the callback.
							ContraUtils.log(getClass().getSimpleName(), "e", "Verifying email failed");
							e.printStackTrace();
						}
					}
				});
			} else {
				sendEmailVerification();
			}
		}
	};

	private boolean isEmailError(com.lanravo.model.Error error) {
		return "email".equals(error.param);
	}

	private Runnable mEmailPoll = new Runnable() {
		@Override
		public void run() {
			mUserApi.getUser(mUserCallback);
		}
	};

	private Callback<User> mUserCallback = new Callback<User>() {
		@Override
		public void success(User user, Response response) {
			mPrefs.updateUser(user);
			mUser = mPrefs.getUser();

			// The fetched user is stored first, so mUser always reflects the last successful
			// fetch.
			if (mUser.isEmailVerified()) {
				if (mListener != null) {
					mListener.onEmailVerified();
				}

				dismiss();
			} else {
				// Once an email was sent the Timer polls, so reposting here would double the
				// requests.
				if (!mEmailSent) {//Token has not been sent
					mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
				}
			}
		}

		@Override
		public void failure(RetrofitError error) {
			// Failed fetches retry after ten seconds whether or not an email was sent.
			mSendButton.postDelayed(mEmailPoll, TEN_SECONDS);
		}
	};

	private void sendEmailVerification() {
		// Fetches a fresh user first, so an address verified in the meantime closes the dialog
		// instead of sending another email.
		mUserApi.getUser(new Callback<User>() {//get user to see if the email has been verified recently
			@Override
			public void success(User user, Response response) {
				mPrefs.updateUser(user);
				mUser = mPrefs.getUser();

				if (mUser.isEmailVerified()) {
					ProgressModalDialog.dismiss(getFragmentManager());

					if (mListener != null) {
						mListener.onEmailVerified();
					}

					dismiss();
				} else {
					// The progress dialog is dismissed on both outcomes; on failure the dialog
					// stays as it was.
					mUserApi.sendEmailVerification(mUser.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(getActivity()) {
						@Override
						public void success(Response response) {
							ProgressModalDialog.dismiss(getFragmentManager());
							switchToEmailSent();
						}

						@Override
						public void failure(LanravoError error) {
							ProgressModalDialog.dismiss(getFragmentManager());
						}
					});
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				ProgressModalDialog.dismiss(getFragmentManager());
			}
		});
	}

	private void switchToEmailSent() {
		// Makes the switch happen at most once and skips it once the fragment is detached, so the
		// Timer is scheduled only once.
		if (mEmailSent || getActivity() == null) {
			return;
		}

		mEmailSent = true;
		mSendButton.setText(R.string.skz_verify_email_resend);
		mOkayButton.setVisibility(View.VISIBLE);

		// Starts with no delay and repeats every TEN_SECONDS on the Timer thread, checking the
		// mUser last stored by a poll callback and cancelling itself once verified.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mUser.isEmailVerified()) {
					cancel();
					timer.cancel();
					timer.purge();
				} else {
					mEmailPoll.run();
				}
			}
		}, 0, TEN_SECONDS);
	}

	@Override
	public void onResume() {
		super.onResume();

		// After sending, queued polls are removed and one runs immediately, so a verification made
		// while paused is noticed on return.
		if (mEmailSent) {
			mSendButton.removeCallbacks(mEmailPoll);//make sure no duplicate calls
			mEmailPoll.run();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops only the handler-posted polls; the Timer keeps running while paused.
		mSendButton.removeCallbacks(mEmailPoll);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Called before the dialog dismisses itself on verification.
	 */
	public interface VerifyEmailListener {
		void onEmailVerified();
	}
}
