/*
 * Asks the user to confirm buying a taunt for its Z price, then sends the purchase to the server.
 * The Shoutout travels in the fragment arguments from newInstance to onCreateDialog, and the Buy
 * button calls purchase. purchase shows a progress modal and calls the user API. On success it
 * hands the returned Shoutout to the target fragment if that fragment implements ShoutoutListener
 * and is still added; the modal is dismissed on both success and failure.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Shoutout;
import com.lanravo.shoutout.ShoutoutListener;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.LanravoError;

/**
 * Confirms buying a taunt with Z. A completed purchase is handed to the target fragment's
 * {@link ShoutoutListener#onShoutoutPicked(Shoutout)}.
 */
public class ShoutoutPurchaseDialog extends DialogFragment {

    private static final String ARG_SHOUTOUT = ".shoutout";

    public static ShoutoutPurchaseDialog newInstance(Shoutout shoutout) {
        ShoutoutPurchaseDialog dialog = new ShoutoutPurchaseDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SHOUTOUT, shoutout);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments, so the same taunt is shown after the fragment is recreated.
        final Shoutout shoutout = getArguments().getParcelable(ARG_SHOUTOUT);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Buy this taunt?")
                .setMessage("\"" + shoutout.getText() + "\"\n\nCost: " + shoutout.getPrice() + " Z")
                .setPositiveButton("Buy", (dialog, which) -> purchase(shoutout))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * The activity and target fragment are captured before the request, because the callback runs
     * later, when the button press has already closed this dialog.
     */
    private void purchase(Shoutout shoutout) {
        final FragmentActivity activity = getActivity();
        final Fragment target = getTargetFragment();
        String userId = LanravoUserPreferences.instance(activity).getUser().getId();

        ProgressModalDialog.show(activity.getSupportFragmentManager());
        LanravoApplicationDelegate.getApiClient().user().purchaseShoutout(userId, shoutout.getId(),
                Shoutout.createBuyShoutOut(), new LanravoCallback<Shoutout>(activity) {
                    @Override
                    public void success(Shoutout purchased) {
                        ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
                        // Skips the hand-off when the target is null, is not a ShoutoutListener,
                        // or is no longer added to its activity.
                        if (target instanceof ShoutoutListener && target.isAdded()) {
                            ((ShoutoutListener) target).onShoutoutPicked(purchased);
                        }
                    }

                    @Override
                    public void failure(LanravoError error) {
                        // On failure nothing reaches the listener; only the progress modal is
                        // closed.
                        ProgressModalDialog.dismiss(activity.getSupportFragmentManager());
                    }
                });
    }
}
