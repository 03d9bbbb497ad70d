/*
 * Callers use the static show and dismiss, which look the dialog up by TAG in the given
 * FragmentManager. show adds a dialog only when none is present and otherwise just updates its
 * message; dismiss removes whichever one is found. The message lives in the arguments bundle, so
 * it survives recreation and can change after the view exists. Neither back nor a touch outside
 * closes the dialog.
 */
package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.util.ContraUtils;

/**
 * Modal spinner (with an optional message) that blocks the screen while work is in flight.
 * The static helpers keep at most one instance per FragmentManager under {@link #TAG}.
 */
public class ProgressModalDialog extends DialogFragment {

    public static final String TAG = ProgressModalDialog.class.getName();
    /**
     * This is the key under which the message is stored in the arguments bundle.
     */
    private static final String ARG_MESSAGE = ".message";

    private TextView mMessageView;

    public static ProgressModalDialog newInstance() {
        ProgressModalDialog dialog = new ProgressModalDialog();
        // setCancelable(false) keeps back from closing the dialog, so only dismiss removes it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void show(FragmentManager fragmentManager) {
        show(null, fragmentManager);
    }

    public static void show(String message, FragmentManager fragmentManager) {
        // A null or destroyed FragmentManager is logged and ignored instead of failing the
        // transaction.
        if (fragmentManager == null || fragmentManager.isDestroyed()) {
            ContraUtils.log(TAG, "w", "FragmentManager unavailable, cannot show ProgressModalDialog");
            return;
        }
        Fragment shown = fragmentManager.findFragmentByTag(TAG);
        // A repeated show reuses the existing dialog and adds nothing. A non-null message replaces
        // the text, while a null message keeps the current text.
        if (shown instanceof ProgressModalDialog) {
            if (message != null) {
                ((ProgressModalDialog) shown).setMessage(message);
            }
            return;
        }
        ProgressModalDialog dialog = newInstance();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        // commitAllowingStateLoss lets show run even after the host has saved its state, instead
        // of throwing IllegalStateException.
        fragmentManager.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
    }

    public static void dismiss(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        // If nothing is registered under TAG, dismiss does nothing.
        if (fragment instanceof ProgressModalDialog) {
            ((ProgressModalDialog) fragment).dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With no title and a transparent window background, only the spinner and the text appear
        // over the dimmed screen.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(inflater.getContext()));

        mMessageView = new TextView(inflater.getContext());
        mMessageView.setTextColor(Color.WHITE);
        mMessageView.setGravity(Gravity.CENTER);
        root.addView(mMessageView);
        // Reads the message that the static show stored. It is null when the dialog was built
        // through newInstance without arguments, and a null message hides the text view.
        setMessage(getArguments() == null ? null : getArguments().getString(ARG_MESSAGE));
        return root;
    }

    private void setMessage(String message) {
        // The message is written back into the arguments, so a recreated dialog shows the latest
        // text. The view is touched only once onCreateView has made it. Example: show("Saving",
        // fm) followed by show("Almost done", fm) leaves "Almost done" both on screen and in the
        // bundle.
        if (getArguments() != null) {
            getArguments().putString(ARG_MESSAGE, message);
        }
        if (mMessageView != null) {
            mMessageView.setText(message);
            mMessageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }
}
