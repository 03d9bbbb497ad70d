/*
 * Adapts Retrofit's Callback so that every failure passes through shared UI handling before the
 * subclass sees it. The failure handler checks three cases in order and acts on the first that
 * matches. A 403 whose error name is PERMISSION_DENIED adds an app-disabled fragment. Otherwise,
 * if sign-on is allowed and either the body failed conversion or no grant is stored, an
 * account-switch dialog that exits on cancel is added. Otherwise a general alert may be shown. The
 * subclass's failure(LanravoError) then runs in every case, and success simply drops the Response
 * before calling the one-argument success.
 */
package com.lanravo.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.fragment.AppDisabledFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.storage.LanravoPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Default callback for all Lanravo API calls.
 * <p>
 * Handles request failures common to all such calls and delegates remaining requests to subclasses.
 */
public abstract class LanravoCallback<T> implements Callback<T> {
    private final Context applicationContext;
    private final FragmentManager fragmentManager;
    /**
     * Compared with the response status, together with the error name, to detect that the app has
     * been blocked.
     */
    private final int LANRAVO_APP_BLOCK_HTTP_ERROR = 403;
    private final boolean showDefaultErrorDialog;
    private final boolean allowSignOn;

    /**
     * Keeps the context as passed in, unlike the FragmentActivity constructor, which switches to
     * the application context.
     */
    public LanravoCallback(Context context, FragmentManager fm, boolean defaultErrorDialog, boolean allowSignOn) {
        applicationContext = context;
        fragmentManager = fm;
        showDefaultErrorDialog = defaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    public LanravoCallback(FragmentActivity fragmentActivity, boolean defaultErrorDialog, boolean allowSignOn) {
        // With a null activity both fields stay null, so failure skips every dialog but still
        // forwards the error.
        if (fragmentActivity != null) {
            applicationContext = fragmentActivity.getApplicationContext();
            fragmentManager = fragmentActivity.getSupportFragmentManager();
        } else {
            applicationContext = null;
            fragmentManager = null;
        }
        this.showDefaultErrorDialog = defaultErrorDialog;
        this.allowSignOn = allowSignOn;
    }

    /**
     * Defaults to showing the error dialog and allowing sign-on.
     */
    public LanravoCallback(FragmentActivity fragmentActivity) {
        this(fragmentActivity, true);
    }

    public LanravoCallback(FragmentActivity fragmentActivity, boolean showDialog) {
        this(fragmentActivity, showDialog, true);
    }

    @Override
    public void success(T t, Response response) {
        success(t);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        com.lanravo.model.Error apiError = GeneralAlertDialog.errorFromRetrofitError(retrofitError);
        Response response = retrofitError.getResponse();
        // UI is only touched while the manager is alive. commitAllowingStateLoss lets the fragment
        // be added even after the host has saved its state.
        if (fragmentManager != null && !fragmentManager.isDestroyed()) {
            LanravoPreferences lanravoPreferences = LanravoPreferences.instance(applicationContext);
            // All four conditions must hold. For example, a 403 with a different error name falls
            // through to the later branches.
            if (response != null && apiError != null && response.getStatus() == LANRAVO_APP_BLOCK_HTTP_ERROR && "PERMISSION_DENIED".equals(apiError.name)) {
                fragmentManager.beginTransaction().add(new AppDisabledFragment(), "appDisabledFragment").commitAllowingStateLoss();
            } else if (allowSignOn && (RetrofitError.Kind.CONVERSION.equals(retrofitError.getKind()) || lanravoPreferences.getGrant() == null)) {
                //Authorization needs to be redone if the access token got revoked
                SwitchAccounts switchAccounts = new SwitchAccounts();
                switchAccounts.setExitOnCancel(true);
                fragmentManager.beginTransaction().add(switchAccounts, "dialog").commitAllowingStateLoss();
            } else if (showDefaultErrorDialog && !LanravoApplicationDelegate.getReportScoreUtils().isPostingMatchScore()) {
                GeneralAlertDialog.newInstance(retrofitError).show(fragmentManager);
            }
        }
        // Runs after whichever branch was taken, or none, so subclasses always receive the
        // failure.
        failure(new LanravoError(retrofitError));
    }

    public boolean shouldAllowSignOn() {
        return allowSignOn;
    }

    public boolean shouldShowDefaultErrorDialog() {
        return showDefaultErrorDialog;
    }

    public abstract void success(T t);
    public abstract void failure(LanravoError lanravoError);
}
