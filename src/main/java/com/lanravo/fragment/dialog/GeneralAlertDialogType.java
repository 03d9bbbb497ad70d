/*
 * Describes each kind of general alert dialog by a string resource id for its message and two
 * flags that say whether a Cancel and an OK button are shown, and callers read them through the
 * getters.
 */
package com.lanravo.fragment.dialog;

import com.lanravo.R;

public enum GeneralAlertDialogType
{
	/**
	 * Arguments are, in order, the message resource, showCancel and showOk.
	 */
	HTTP_CONNECTION_ERROR(R.string.skz_friendly_error_msg, true, false),
	TIMEOUT_ON_SUBMIT_SCORE(R.string.skz_timeout_on_submit_score, false, false),
	TIMEOUT_ON_JOIN_MATCH(R.string.skz_timeout_on_join_match, true, false),
	TIMEOUT_ON_DEPOSIT(R.string.skz_timeout_on_deposit, false, false),
	PASSWORD_VERIFICATION_ERROR(R.string.skz_password_verification_error, true, true),
	EMAIL_VALIDATION_ERROR(R.string.skz_email_validation_error, false, true),
	JOIN_MATCH_ERROR(R.string.skz_password_verification_error, true, false),
	START_MATCH_ERROR(R.string.skz_start_match_error, false, true);

	private int errorMessage;
	private boolean showCancel;
	private boolean showOk;

	GeneralAlertDialogType(final int errorMessage, final boolean showCancel, final boolean showOk)
	{
		this.errorMessage = errorMessage;
		this.showCancel = showCancel;
		this.showOk = showOk;
	}

	public int getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * Each enum constant is one shared instance, so any setter changes the value for every later
	 * user of that constant in the process.
	 */
	public void setErrorMessage(final int errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public boolean isShowCancel()
	{
		return showCancel;
	}

	public void setShowCancel(final boolean showCancel)
	{
		this.showCancel = showCancel;
	}

	public boolean isShowOk()
	{
		return showOk;
	}

	public void setShowOk(final boolean showOk)
	{
		this.showOk = showOk;
	}
}
