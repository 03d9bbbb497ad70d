package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.model.Error;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.io.InputStreamReader;

import retrofit.RetrofitError;

public class GeneralAlertDialog extends DialogFragment
{
	public static final String TAG = GeneralAlertDialog.class.getName();
    private static final String ARG_TITLE = ".title";
    private static final String ARG_TITLE_ID = ".titleID";
    private static final String ARG_MESSAGE = ".message";
    private static final String ARG_MESSAGE_ID = ".messageID";
    private static final String ARG_BUTTON = ".button";
    private static final String ARG_BUTTON_ID = ".buttonID";

    private boolean showCancelButton = true;
    private String mOkButtonText;
    private static NoticeDialogListener mListener;
    private static boolean showRetryButton;
    private static boolean showOkButton;
    private static boolean allowCancel = true;
    private static boolean mShowExclamator;

  public static void setShowOkButton(boolean showOkButton) {
	GeneralAlertDialog.showOkButton = showOkButton;
  }

  public static void setListener(final NoticeDialogListener listener) {
  mListener = listener;
}

public static void setShowRetryButton(boolean showRetryButton) {
	GeneralAlertDialog.showRetryButton = showRetryButton;
  }

  /**
   * Returns an instance of a general error dialog from a RetrofitError.
   * The error message shown is the first message in the Error list if it exists.
   * Otherwise a network or unexpected error shows a friendly connection error message,
   * and any other kind of error shows its kind and message.
   * @param retrofitError an error from an http call
   * @return a fragment to show a dialog
   */
  public static GeneralAlertDialog newInstance(final RetrofitError retrofitError) {
	final Error lanravoError = errorFromRetrofitError(retrofitError);
	GeneralAlertDialog result = null;
	if (lanravoError != null) {
	  result = GeneralAlertDialog.newInstance(lanravoError.message);
	} else if (
			retrofitError.getKind() == RetrofitError.Kind.NETWORK
					|| retrofitError.getKind() == RetrofitError.Kind.UNEXPECTED
	) {
	  result = GeneralAlertDialog.newInstance(retrofitError, GeneralAlertDialogType.HTTP_CONNECTION_ERROR);
	} else {
	  result = GeneralAlertDialog.newInstance(retrofitError.getKind() + " ERROR:", retrofitError.getMessage(), null);
	}
	return result;
  }

	public static Error errorFromRetrofitError(final RetrofitError retrofitError)
	{
		Error error = null;
		try
		{
			final Error[] errors = Lanravo.GSON.fromJson(new InputStreamReader(retrofitError.getResponse().getBody().in()), Error[].class);
			if (errors != null)
			{
				if (errors.length > 0)
				{
					error = errors[0];
				}
			}
		}
		catch (final Exception e)
		{
			ContraUtils.log(GeneralAlertDialog.class.getSimpleName(), "e", "Error reading retrofitError");
		}
		return error;
	}
  
	/**
	 * Returns an instance of a general error dialog from a RetrofitError.
	 * The error message shown and the visibility of the cancel and ok buttons
	 * are taken from the given dialog type.
	 * @param retrofitError an error from an http call
	 * @return a fragment to show a dialog
	 */
    public static GeneralAlertDialog newInstance(final RetrofitError retrofitError, final GeneralAlertDialogType dialogType)
	{
		@StringRes
		int message = 0;
		if (dialogType != null)
		{
			message = dialogType.getErrorMessage();
			allowCancel = dialogType.isShowCancel();
			showOkButton = dialogType.isShowOk();
		}
		return newInstance(message);
	}

	public static GeneralAlertDialog newInstance(final RetrofitError retrofitError, final GeneralAlertDialogType dialogType, final NoticeDialogListener listener)
	{
		final GeneralAlertDialog dialog = newInstance(retrofitError, dialogType);
		setListener(listener);
		return dialog;
  }

	public static GeneralAlertDialog newInstance(@StringRes final int title, @StringRes final int message, @StringRes final int button)
	{
    final GeneralAlertDialog result = new GeneralAlertDialog();
    final Bundle bundle = new Bundle();
    result.setArguments(bundle);
    mListener = null;
    if (title > 0) {
      bundle.putInt(ARG_TITLE_ID, title);
    }
    bundle.putInt(ARG_MESSAGE_ID, message);
    if (button > 0) {
      bundle.putInt(ARG_BUTTON_ID, button);
    }
    return result;
  }

  /**
   * Returns a sufficiently generic error dialog.
   * @param title (OPTIONAL) the title of the dialog
   * @param message the message to display
   * @param button (OPTIONAL) the text of the retry button on the dialog
   * @return a fragment to show a dialog
   */
  public static GeneralAlertDialog newInstance(final String title, final String message, final String button) {
    final GeneralAlertDialog result = new GeneralAlertDialog();
    final Bundle bundle = new Bundle();
    result.setArguments(bundle);
    mListener = null;
    if (title != null) {
      bundle.putString(ARG_TITLE, title);
    }
    bundle.putString(ARG_MESSAGE, message);
    if (button != null) {
      bundle.putString(ARG_BUTTON, button);
    }
    return result;
  }

	/**
	 * Returns a sufficiently generic error dialog.
	 * @param message the ID of the message to display
	 * @return a fragment to show a dialog
	 */
	public static GeneralAlertDialog newInstance(@StringRes final int message)
	{
		final GeneralAlertDialog dialog = new GeneralAlertDialog();
		final Bundle bundle = new Bundle();
		dialog.setArguments(bundle);
		mListener = null;
		bundle.putInt(ARG_MESSAGE_ID, message);
		mShowExclamator = true;
		return dialog;
	}

	public static GeneralAlertDialog newInstance(@StringRes final int message, final boolean cancel, final boolean showOkButton)
	{
		return newInstance(message, cancel, showOkButton, true);
	}

	public static GeneralAlertDialog newInstance(@StringRes final int message, final boolean cancel, final boolean showOkButton, final boolean showExclamator)
	{
		final GeneralAlertDialog dialog = new GeneralAlertDialog();
		final Bundle bundle = new Bundle();
		dialog.setArguments(bundle);
		mListener = null;
		allowCancel = cancel;
		GeneralAlertDialog.showOkButton = showOkButton;
		bundle.putInt(ARG_MESSAGE_ID, message);
		mShowExclamator = showExclamator;
		return dialog;
	}

	public static GeneralAlertDialog newInstance(final String message, final boolean cancel, final boolean showOkButton)
	{
		final GeneralAlertDialog dialog = new GeneralAlertDialog();
		final Bundle bundle = new Bundle();
		dialog.setArguments(bundle);
		mListener = null;
		allowCancel = cancel;
		GeneralAlertDialog.showOkButton = showOkButton;
		bundle.putString(ARG_MESSAGE, message);
		mShowExclamator = true;
		return dialog;
	}

	public static GeneralAlertDialog newInstance(@StringRes final int message, final boolean cancel, final boolean showRetry, final NoticeDialogListener listener)
	{
		final GeneralAlertDialog dialog = new GeneralAlertDialog();
		final Bundle bundle = new Bundle();
		dialog.setArguments(bundle);
		allowCancel = cancel;
		setShowRetryButton(showRetry);
		setListener(listener);
		bundle.putInt(ARG_MESSAGE_ID, message);
		return dialog;
	}

	public static GeneralAlertDialog newInstance(final String errorMessage)
	{
		final GeneralAlertDialog dialog = new GeneralAlertDialog();
		final Bundle bundle = new Bundle();
		dialog.setArguments(bundle);
		mListener = null;
		bundle.putString(ARG_MESSAGE, errorMessage);
		mShowExclamator = true;
		return dialog;
	}

	/**
	 * Shows the dialog.
	 * @param fragmentManager the FragmentManager to show the dialog from
	 */
	public void show(final FragmentManager fragmentManager)
	{
		if (fragmentManager != null && !fragmentManager.isDestroyed())
		{
			final Fragment dialogFragment = fragmentManager.findFragmentByTag(TAG);
			if (dialogFragment != null && dialogFragment instanceof DialogFragment)
			{
				((DialogFragment) dialogFragment).dismiss();
			}
			try
			{
				fragmentManager.beginTransaction()
						.add(this, TAG)
						.commitAllowingStateLoss();
			}
			catch (final IllegalStateException e)
			{
				ContraUtils.log(getClass().getSimpleName(), "w", e, "FragmentManager == null, cannot show GeneralAlertDialog!");
			}
		}
		else
		{
			ContraUtils.log(getClass().getSimpleName(), "w", "FragmentManager == null, cannot show GeneralAlertDialog!");
		}
	}

  /**
   * Make showing a cancel button optional.
   *
   * @param b true if cancel should be shown
   */
  public static void setShowCancelButton(final boolean b) {
    allowCancel = b;
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(final Bundle savedInstanceState) {
    final AlertDialog.Builder builder =
            new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
    // Get the layout inflater
    final LayoutInflater inflater = getActivity().getLayoutInflater();
    final Bundle arguments = getArguments();
    // Inflate and set the layout for the dialog
    // Pass null as the parent view because its going in the dialog layout
    final View errorView =
            inflater.inflate(R.layout.dialog_general_error_message, null);
    final TextView titleText = ViewUtils.byId(errorView, R.id.skz_error_title);
    final TextView errorText = ViewUtils.byId(errorView, R.id.skz_error_text);
	final Button cancelButton = ViewUtils.byId(errorView, R.id.skz_error_button_cancel);
	if (!allowCancel) {
    	cancelButton.setVisibility(View.GONE);
	}
	final Button retryButton = ViewUtils.byId(errorView, R.id.skz_error_button_retry);
	final Button okButton = ViewUtils.byId(errorView, R.id.skz_error_button_ok);

    if (showOkButton) {
    	if (mOkButtonText != null) {
    		okButton.setText(mOkButtonText);
    	}

    	retryButton.setVisibility(View.GONE);
    	okButton.setVisibility(View.VISIBLE);
    }

	if (showRetryButton) {
		retryButton.setVisibility(View.VISIBLE);
	}

	final ImageView exclamatoryImage = ViewUtils.byId(errorView, R.id.skz_error_exclamatory_image);

	if (mShowExclamator) {
		Picasso.get().load(R.drawable.exclamatory_mark)
				.fit()
				.into(exclamatoryImage);
	} else {
		exclamatoryImage.setVisibility(View.GONE);
	}

	  // Set the title text or hide the title text bar
    if (arguments.containsKey(ARG_TITLE)) {
      titleText.setText(arguments.getString(ARG_TITLE));

		if(arguments.getString(ARG_TITLE).equals(getString(R.string.skz_shoutout_not_enough_z))) {
			titleText.setId(R.id.Not_Enough_Z);
		}

    } else if (arguments.containsKey(ARG_TITLE_ID)) {
      titleText.setText(arguments.getInt(ARG_TITLE_ID));
    } else {
      titleText.setVisibility(View.GONE);
    }

    // Set the error description
    if (arguments.containsKey(ARG_MESSAGE)) {
      errorText.setText(arguments.getString(ARG_MESSAGE));
		if(getString(R.string.skz_passwords_do_not_match).equals(arguments.getString(ARG_MESSAGE))) {
			errorView.setId(R.id.password_error_modal);
		}
    } else if (arguments.containsKey(ARG_MESSAGE_ID)) {
      errorText.setText(arguments.getInt(ARG_MESSAGE_ID));
    }

    // Set the button text
    if (arguments.containsKey(ARG_BUTTON)) {
      retryButton.setText(arguments.getString(ARG_BUTTON));
    } else if (arguments.containsKey(ARG_BUTTON_ID)) {
	  retryButton.setTransformationMethod(null);
      retryButton.setText(arguments.getInt(ARG_BUTTON_ID));
      retryButton.setVisibility(View.VISIBLE);
    }

    if (!showCancelButton) {
      cancelButton.setVisibility(View.GONE);
    }

    retryButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Send the positive button event back to the calling fragment
			if (mListener != null) {
				mListener.onDialogPositiveClick(GeneralAlertDialog.this);
			}
			if (getDialog() != null) {
				getDialog().dismiss();
			}
		}
	});
	cancelButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Send the negative button event back to the host activity
			if (mListener != null) {
				mListener.onDialogNegativeClick(GeneralAlertDialog.this);
			}
			if (getDialog() != null) {
				getDialog().dismiss();
			}
			// Return object to default value of false
			setShowRetryButton(false);
		}
	});
		okButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Send the positive button event back to the calling fragment
			if (mListener != null) {
				mListener.onDialogPositiveClick(GeneralAlertDialog.this);
			}
			if (getDialog() != null) {
				getDialog().dismiss();
			}
			// Return object to default value of false
			setShowRetryButton(false);
		}
	});

	builder.setView(errorView);

	final Dialog dialog = builder.create();
	dialog.setCanceledOnTouchOutside(false);

	// Return object to default value of false
	setShowRetryButton(false);
	return dialog;
  }

	public void setOkButtonText(final String okButtonText)
	{
		mOkButtonText = okButtonText;
	}

	public interface NoticeDialogListener {
		void onDialogPositiveClick(
				DialogFragment dialog
		);

		void onDialogNegativeClick(
				DialogFragment dialog
		);
	}
}
