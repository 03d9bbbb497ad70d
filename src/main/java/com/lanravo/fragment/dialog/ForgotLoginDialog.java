/*
 * Asks for an email or username in a plain alert, posts it as JSON to the game server's reset path
 * with OkHttp, and reports the outcome on the main thread. The Send handler is set on the button
 * once the dialog is shown, so an empty field only sets an error and the dialog stays open.
 * Otherwise the request is sent and the dialog dismisses itself. A modal progress spinner goes up
 * before the call and comes down in onResult, which shows either the listener callback or an
 * alert. Cancelling runs the optional cancel runnable.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.api.UserApi;
import com.lanravo.model.Error;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asks for the email or username of an account and requests a password reset email for it.
 * The hosting activity hears about a sent request through {@link ResetPasswordListener}.
 */
public class ForgotLoginDialog extends DialogFragment {

    /**
     * UserApi/LanravoApi declare no reset endpoint (only its body, UserApi.ResetData); this
     * path is the one posted to.
     */
    static final String RESET_PASSWORD_PATH = "/v1/users/password_reset";
    /**
     * The charset in this media type tells OkHttp's RequestBody.create to encode the Gson string
     * as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The hosting activity implements this to hear about a reset request the server accepted. It
     * is called only on success. An activity that does not implement it gets no notice, but the
     * spinner is still dismissed.
     */
    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }

    /**
     * This is optional and may stay null. It runs from both the Cancel button and onCancel.
     */
    private Runnable mOnCancelRunnable;

    /**
     * No arguments go into a Bundle, so the dialog carries no state of its own.
     */
    public static ForgotLoginDialog newInstance() {
        return new ForgotLoginDialog();
    }

    public void setOnCancelRunnable(Runnable onCancelRunnable) {
        mOnCancelRunnable = onCancelRunnable;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is built in code rather than from a layout, so it has no view id. Callers find
        // it by type. The email variation only changes the keyboard; any text is accepted.
        final EditText input = new EditText(getActivity());
        input.setHint("Email or username");
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Send gets a null listener here. getButton returns null until the dialog is shown, so the
        // real handler is installed in the show listener. Replacing the button's own click
        // listener also skips AlertDialog's dismiss-on-click, which is what lets an empty entry
        // keep the dialog open.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Forgot your password?")
                .setMessage("Enter the email or username of your account and we will send you a link to reset your password.")
                .setView(input)
                .setPositiveButton("Send", null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> runOnCancel())
                .create();

        // Keep the dialog open until something was entered.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The text is trimmed first, so a field of only spaces counts as empty, and " name "
            // is sent as "name".
            String emailOrUsername = input.getText().toString().trim();
            if (TextUtils.isEmpty(emailOrUsername)) {
                input.setError("Please enter your email or username.");
                return;
            }
            // getActivity is read before dismiss. The request then holds the activity rather than
            // this fragment, which is removed long before any response arrives.
            sendResetRequest(getActivity(), emailOrUsername);
            dismiss();
        }));
        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Back presses and outside touches end here. The Cancel button reaches runOnCancel through
        // its own listener instead.
        super.onCancel(dialog);
        runOnCancel();
    }

    /**
     * Does nothing when no runnable was set.
     */
    private void runOnCancel() {
        if (mOnCancelRunnable != null) {
            mOnCancelRunnable.run();
        }
    }

    /**
     * This is static, so the OkHttp callbacks keep no reference to the dismissed fragment. The
     * fragment manager is taken now to show the spinner. The Handler on the main looper is needed
     * because OkHttp calls back on a background thread.
     */
    private static void sendResetRequest(final FragmentActivity activity, String emailOrUsername) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        // The body is UserApi.ResetData with only email_or_username set, serialized by the shared
        // Lanravo.GSON instance.
        UserApi.ResetData resetData = new UserApi.ResetData();
        resetData.email_or_username = emailOrUsername;
        // The base URL comes from the stored game URL on every call, so a changed server setting
        // applies to the next request.
        Request request = new Request.Builder()
                .url(LanravoPreferences.instance(activity).getLanravoGameUrl() + RESET_PASSWORD_PATH)
                .post(RequestBody.create(JSON, Lanravo.GSON.toJson(resetData)))
                .build();

        // The spinner goes up before enqueue, so it is already showing when either callback posts
        // onResult to dismiss it.
        ProgressModalDialog.show(fragmentManager);
        LanravoApplicationDelegate.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no server Error, so onResult falls through to the generic
                // message.
                ContraUtils.log("ForgotLoginDialog", "e", e, "Password reset request failed");
                mainHandler.post(() -> onResult(activity, false, null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // For a non-2xx answer, the Error is read from the response before close()
                // releases the body and connection. Reading after close would fail.
                final boolean sent = response.isSuccessful();
                final Error error = sent ? null : Error.fromResponse(response);
                response.close();
                // The captured values are final so the posted lambda can use them. All fragment
                // and dialog work happens inside it, on the main thread.
                mainHandler.post(() -> onResult(activity, sent, error));
            }
        });
    }

    private static void onResult(FragmentActivity activity, boolean sent, Error error) {
        // If the activity is finishing, nothing is shown, and the spinner goes away with the
        // activity.
        if (activity.isFinishing()) {
            return;
        }
        // If the current activity is not a FragmentActivity, the destroyed one is kept as is.
        if (activity.isDestroyed() && LanravoApplicationDelegate.getCurrentActivity() instanceof FragmentActivity) {
            // recreated (rotated) while the request was out: its new instance holds the spinner
            activity = (FragmentActivity) LanravoApplicationDelegate.getCurrentActivity();
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The spinner is dismissed on every path that gets this far, before any alert or callback.
        ProgressModalDialog.dismiss(fragmentManager);
        if (sent) {
            if (activity instanceof ResetPasswordListener) {
                ((ResetPasswordListener) activity).resetPasswordRequestSent();
            }
        } else if (error != null) {
            // The server's own message is shown, for example "The account has no email address".
            GeneralAlertDialog.newInstance(error.message, false, true).show(fragmentManager);
        } else {
            // This fallback covers a network failure, or a failed response that Error.fromResponse
            // returned no Error for.
            GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true).show(fragmentManager);
        }
    }
}
