package com.lanravo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanravo.util.GameUtils;

/**
 * Shown when the server refuses this app (403 PERMISSION_DENIED): tournaments are disabled for
 * it, so the only way on is back to the game.
 */
public class AppDisabledFragment extends DialogFragment {

    /**
     * Not cancelable, so Back and touches outside cannot dismiss it; OK is the only way out.
     */
    public AppDisabledFragment() {
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("Tournaments unavailable")
                .setMessage("Tournaments are disabled for this version of the game. "
                        + "Please update the game or try again later.")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> GameUtils.exitLanravo(getActivity()))
                .create();
    }
}
