package com.lanravo.sso;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.model.User;
import com.lanravo.sso.LanravoAccount.LanravoAccount;
import com.lanravo.sso.LanravoAccount.LanravoAccountManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

/**
 * The {@code AccountAuthController} is a singleton class that controls the account
 * authentication for the user. This class provides functions
 * to add and remove accounts, edit account and manage the accounts in general
 */
public class AccountAuthController {

    /**
     * Single shared instance. getInstance(context, true) replaces it, and callers still holding
     * the old one keep the old account manager.
     */
    private static AccountAuthController mInstance;
    private LanravoAccountManager mAccountManager;
    private Context mContext;

    private AccountAuthController(Context context) {

        if(mContext == null) {
            mContext = context;
        }

        mAccountManager = LanravoAccountManager.getInstance(mContext);
    }

    public static AccountAuthController getInstance(@NonNull Context context) {

        if(mInstance == null) {
            mInstance = new AccountAuthController(context);
        }

        return mInstance;
    }

    /**
     * When isNew is true, a fresh controller is built even if one already exists.
     */
    public static AccountAuthController getInstance(@NonNull Context context, boolean isNew) {

        if(mInstance == null || isNew) {
            mInstance = new AccountAuthController(context);
        }

        return mInstance;
    }

    /**
     * Accounts are keyed by username. An existing account only has its password replaced;
     * otherwise a new account is created with the user's id. If storing the new account throws,
     * the error is only logged, so callers cannot tell that it failed.
     */
    public void addAccount(User user, String credential) {

        LanravoAccount account = mAccountManager.getAccountForName(user.getUsername());

        if(account == null) {
            ContraUtils.log("Account", "i",  "addAccount:no account found, create: " + user.getUsername());
            LanravoAccount newAccount = mAccountManager.createAccount(user.getUsername(), user.getId(), mContext);
            try {
                mAccountManager.addAccount(newAccount, credential);
            } catch (Exception e) {
                ContraUtils.log(this.getClass().getSimpleName(), "e", "Failed to encrypt user password");
            }
        } else {
            ContraUtils.log("Account", "i",  "addAccount: account found, update password: " + user.getUsername());
            mAccountManager.setPassword(account, credential);
        }
    }

   /**
    * Returns null when no account has this username.
    */
   @Nullable public String getUserCredential(String username) {

        LanravoAccount account = mAccountManager.getAccountForName(username);
        if(account == null) {
            ContraUtils.log(this.getClass().getSimpleName(), "e", "Could not find account for username " + username);
            return null;
        }
        return mAccountManager.getPassword(account);
    }

    public void updateAccountPassword(String user, String newPassword) {

        LanravoAccount account = mAccountManager.getAccountForName(user);

        mAccountManager.setPassword(account, newPassword);
    }

    public void deleteAccount(String user) {

        LanravoAccount account = mAccountManager.getAccountForName(user);

        mAccountManager.deleteAccount(account);
    }

    public void updateUserName(String currentUsername, String newUsername) {

        LanravoAccount account = mAccountManager.getAccountForName(currentUsername);

        mAccountManager.renameAccount(account, newUsername);

    }

    public ArrayList<LanravoAccount> getLanravoAccounts() {

        return mAccountManager.getAccounts();
    }

    public int getAccountCount() {

        return mAccountManager.getAccountCount();
    }

    /**
     * Usernames are matched ignoring case, so "Ann" and "ann" count as the same account.
     */
    public boolean isAccountValid(String username) {
        boolean ret = false;

        ArrayList<LanravoAccount> users =getLanravoAccounts();
        for (LanravoAccount user : users) {
            if (user.getName().toLowerCase().equals(username.toLowerCase()))
            {
                ret = true;
                ContraUtils.log("Account", "i", "Account is valid: " + user.getName());
                break;
            }
        }
        if (!ret)
        {
            ContraUtils.log("Account", "i", "Account is not valid: " + username);
        }

        return (ret);
    }

    /**
     * This function clears the pending accounts from shared preference storage, this should
     * be called each time we attempt to reuse the account or create a new one
     */
    public void clearPendingAccount(Context context)
    {
        LanravoUserPreferences.instance(context).setPendingCred(null);
    }

    /**
     * Add the pending account to shared preferenced storage
     */
    public void setPendingAccount(String cred, Context context)
    {
        LanravoUserPreferences.instance(context).setPendingCred(cred);
    }

    /**
     * This function is attempting to commit the pending account to the LanravoAccount manager and then clear out
     * any references to it in the shared preference storage. Note we need to associate this pending username
     * and password with the user id. If this changes at any point we clear the pending account and restart the process
     */
    public void commitPendingAccount(String newUsername, String userId, Context context)
    {
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(context);
        User currentUser = userPrefs.getUser();
        String credentials = userPrefs.getPendingCred();

        // The pending credential is only committed for the user it was saved for. Ids are compared
        // ignoring case.
        if (currentUser != null && currentUser.getId().equalsIgnoreCase(userId))
        {
            if (credentials != null)
            {
                // The account has to exist under the current username before the rename, because
                // updateUserName looks it up by that name.
                addAccount(currentUser, credentials);

                if (!currentUser.getUsername().equalsIgnoreCase(newUsername)) {
                    updateUserName(currentUser.getUsername(),
                            newUsername);
                }
            }
        }

        // This runs whether or not anything was committed, so a pending credential is used at most
        // once.
        clearPendingAccount(context);
    }
}
