package com.lanravo.sso.LanravoAccount;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.lanravo.sso.AccountAuthController;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

/**
 * <p>
 * LanravoAccountPicker is the presenter/view for allowing the user
 * to pick or delete an account from a list of saved accounts
 * <p>
 * This class depends on the AccountPickerAdapter in order to present
 * the accounts to the user inside of the dialog
 */
public class LanravoAccountPicker {

    /**
     * <p>
     * The AccountPickerHandler interface allows a caller to provide
     * a callback method that is invoked once the user has finished
     * with the account picker dialog
     */
    public interface AccountPickerHandler {
        /**
         * Called with the selected account, or null if no account was chosen
         */
        void completion(LanravoAccount selectedAccount);
    }

    /**
     * This shows a single-choice dialog of saved accounts. onFinish gets the chosen account, or
     * null for "Not Now", cancel, or no accounts left after a delete.
     */
    public static void displayAccountPicker(Context context,
                                            AccountPickerHandler onFinish) {

        ArrayList<LanravoAccount> initialList = AccountAuthController.getInstance(context).getLanravoAccounts();

        // One-element arrays let the anonymous listeners assign values to locals they capture,
        // which must be effectively final.
        LanravoAccount[] accountHolder = {null};
        // The dialog is stored only after show() returns. onDeleted dismisses it through this
        // holder, so a delete must come from the shown dialog.
        AlertDialog[] pickerDialog = {null};
        AccountPickerAdapter adapter =
                new AccountPickerAdapter(context, initialList,
                        new AccountPickerAdapter.AccountPickerAdapterHandler() {
                            /**
                             * <p>
                             * Called when an account was selected, so the one which was 'currentButton'
                             * and the previous one which was 'lastCheckButton' need to be updated
                             * directly
                             */
                            @Override
                            public void onSelected(LanravoAccount account, RadioButton currentButton,
                                                   RadioButton lastCheckButton) {
                                // The single-choice state is kept by hand: uncheck the previous
                                // row's button before checking the current one.
                                if (lastCheckButton != null) {
                                    ContraUtils.log("Account", "i",
                                            "Unselecting last currentButton: " + lastCheckButton);
                                    lastCheckButton.setChecked(false);
                                }
                                ContraUtils.log("Account", "i", "Selecting account: " + account);
                                ContraUtils.log("Account", "i",
                                        "Selecting currentButton: " + currentButton);
                                if (currentButton != null) {
                                    currentButton.setChecked(true);
                                }
                                // remember the selected account
                                accountHolder[0] = account;
                            }

                            @Override
                            public void onDeleted() {
                                // Dismiss before reopening so pickers do not stack. The new picker
                                // reloads the account list, which now excludes the deleted one.
                                pickerDialog[0].dismiss();
                                if (AccountAuthController.getInstance(context).getAccountCount() > 0) {
                                    displayAccountPicker(context, onFinish);
                                } else {
                                    // With no accounts left, the caller gets null, the same as
                                    // "Not Now".
                                    onFinish.completion(null);
                                }
                            }
                        });

        pickerDialog[0] = new AlertDialog.Builder(context)
                .setTitle("Use Saved Account?")
                .setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This only logs. The selection itself is recorded by the adapter's
                        // onSelected.
                        ContraUtils.log("AP:", "i",
                                "Selected Account" + which
                        );
                    }
                })
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContraUtils.log("AP:", "i", "Dismissed");
                        // dismiss() does not fire the cancel listener, so the caller is notified
                        // once on this path.
                        onFinish.completion(null);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContraUtils.log("AP:", "i", "Tapped Okay with selected account");
                        // This may be null if no row was picked.
                        onFinish.completion(accountHolder[0]);
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ContraUtils.log("AP:", "i", "Canceled");
                        // This runs on back press or an outside touch, which close the dialog
                        // without either button.
                        onFinish.completion(null);
                    }
                })
                .show();
    }
}
