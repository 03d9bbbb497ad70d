/*
 * Shows a one-button alert telling the user what a claimed promo code grants. newInstance stores
 * the PromoCode in the fragment arguments, and onCreateDialog reads it back whenever the dialog is
 * built, including after recreation. describe then turns the code into the message text, falling
 * back to a generic line when the code is missing.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanravo.model.PromoCode;

import java.util.Locale;

/**
 * Congratulates the user on a claimed promo code and tells what it grants.
 */
public class PromoClaimedDialog extends DialogFragment {

    /**
     * Argument key for the parcelled PromoCode, written by newInstance and read in onCreateDialog.
     */
    private static final String ARG_PROMO_CODE = ".promoCode";

    public static PromoClaimedDialog newInstance(PromoCode promoCode) {
        PromoClaimedDialog dialog = new PromoClaimedDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROMO_CODE, promoCode);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requires creation through newInstance, which sets the arguments this reads.
        PromoCode promoCode = getArguments().getParcelable(ARG_PROMO_CODE);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Promo code claimed!")
                .setMessage(describe(promoCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Joins the cash reward and the Z reward with "and" when both are positive; an amount of zero
     * or less is skipped, and if both are, the reward reads "a reward". Example: a non-percent
     * cash amount of 10, a Z amount of 50 and code WELCOME give "Code WELCOME gives you $10.00 in
     * bonus cash and 50 Z."; with isPercent true the cash part reads "a 10% cash bonus".
     */
    private static String describe(PromoCode promoCode) {
        if (promoCode == null) {
            return "Your promo code has been applied.";
        }
        StringBuilder reward = new StringBuilder();
        if (promoCode.getCashAmount() > 0) {
            reward.append(promoCode.isPercent()
                    ? String.format(Locale.getDefault(), "a %.0f%% cash bonus", promoCode.getCashAmount())
                    : String.format(Locale.getDefault(), "$%.2f in bonus cash", promoCode.getCashAmount()));
        }
        if (promoCode.getZAmount() > 0) {
            if (reward.length() > 0) {
                reward.append(" and ");
            }
            reward.append(promoCode.getZAmount()).append(" Z");
        }
        String message = "Code " + promoCode.getCode() + " gives you "
                + (reward.length() > 0 ? reward : "a reward") + ".";
        if (promoCode.isDepositRequired()) {
            // Added after the closing period, so the message becomes two sentences.
            message += " Make a deposit to receive it.";
        }
        return message;
    }
}
