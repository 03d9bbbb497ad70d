/*
 * Lets a signed-in user log in as a different account from an overlay dialog. onAttach fetches the
 * user preferences, the API client and the stored user. onCreate fetches the account controller.
 * onCreateView wires the two buttons. Login shows a progress modal and passes the entered
 * credentials to LoginUtil with one runnable for success and one for failure. On success it ends
 * the previous session's chat and matchmaking on the JS side, schedules a relaunch of the home
 * screen, registers the new account and refreshes the ad unit settings. Cancel either exits the
 * app or only dismisses, depending on setExitOnCancel.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LoginUtil;

import java.io.File;

import retrofit.LanravoError;

public class SwitchAccounts extends OverlayDialogFragment {
    private EditText username;
    private EditText password;
    private LanravoUserPreferences prefs;
    private UserApi userApi;
    private ApiClient apiClient;
    private User mCurrentUser;
    private boolean exitOnCancel;
    private AccountAuthController mAccountAuthController;
    private LanravoApi lanravoApi;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // These references are set at attach time because the login success handler reads prefs
        // and lanravoApi. mCurrentUser holds the user stored before any switch happens.
        prefs = LanravoUserPreferences.instance(activity);
        apiClient = LanravoApplicationDelegate.getApiClient();
        userApi = apiClient.user();
        lanravoApi = apiClient.api();
        mCurrentUser = prefs.getUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login success handler registers the newly signed-in account with this controller.
        mAccountAuthController = AccountAuthController.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The orientation is read once, when the view is built. launchHome later restores
        // landscape from this captured value, not from whatever the preferences hold after login.
        final boolean isGameLandscape = LanravoPreferences.instance().hasLandscapeGamePresentationOrientation();

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_switch_accounts, container, false);
        username = byId(view, R.id.user_login);
        password = byId(view, R.id.Password);
        Button login = byId(view, R.id.login_button);
        Button cancel = byId(view, R.id.cancel);
        final FragmentManager fragmentManager = getFragmentManager();

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String enteredUsername = username.getText().toString();
                String pass = password.getText().toString();
                final FragmentActivity activity = getActivity();

                // On this screen only the failure runnable dismisses the modal explicitly.
                ProgressModalDialog.show(getFragmentManager());
                LoginUtil.getInstance(getActivity()).login(enteredUsername, pass, new Runnable() {
                    @Override
                    public void run() {
                        // These calls tear down the previous user's session features on the JS
                        // side before the home screen is relaunched.
                        LanravoModule.sendUserLogOutEvent();
                        LanravoModule.disconnectChat();
                        LanravoModule.sendUserLogOutCancelSyncMatchmaking();

                        final Runnable launchHome = new Runnable() {
                            @Override
                            public void run() {
                                if (isGameLandscape) {
                                    LanravoPreferences.instance(activity).setGamePresentationOrientation("landscape");
                                }

                                LoginUtil.launchHomeAfterSignInNoFtue(activity, true, true, false);
                            }
                        };

                        // The home relaunch waits 300 ms on a Handler bound to the current
                        // thread's Looper. The account registration and the ad unit request below
                        // start right away, before launchHome runs.
                        new Handler().postDelayed(launchHome, 300);

                        // The user is read again from preferences at this point rather than taken
                        // from mCurrentUser, which was captured in onAttach. So the account added
                        // is the one stored once login has succeeded.
                        User user = prefs.getUser();
                        mAccountAuthController.addAccount(user, pass);

                        lanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(getActivity()) {
                            @Override
                            public void success(MoPubAdUnits[] units) {
                                LanravoPreferences.instance(SwitchAccounts.this.getContext()).updateMopubAdUnits(units);
                            }

                            @Override
                            public void failure(LanravoError error) {
                                // A failure here is only logged and does not stop the home
                                // relaunch that is already scheduled.
                                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting MoPub Settings");
                            }
                        });
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
                        // The failure path dismisses the progress modal and then reports the error
                        // twice, once as a toast and once as an alert. The alert is shown through
                        // the fragmentManager captured when the view was created.
                        ProgressModalDialog.dismiss(getFragmentManager());
                        placeholderToast("Failed to retrieve user data!");
                        GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true).show(fragmentManager);
                    }
                }, true, true);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitOnCancel is false unless setExitOnCancel was called, so by default cancel
                // only closes the dialog.
                if (exitOnCancel)
                    GameUtils.exitLanravo(getActivity());
                else
                    dismiss();
            }
        });
        // On Samsung devices only, the dialog window is moved up by a quarter of the screen
        // height. For example, heightPixels 2000 gives params.y = -500.
        if ((android.os.Build.MANUFACTURER).equalsIgnoreCase("SAMSUNG")) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.y = -screenHeight / 4;
            getDialog().getWindow().setAttributes(params);
        }

        return view;
    }

    /**
     * The flag is read when cancel is clicked, so it must be set before then for it to take
     * effect.
     */
    public void setExitOnCancel(boolean exitOnCancel) {
        this.exitOnCancel = exitOnCancel;
    }

    private boolean checkDatabase(FragmentActivity activity) {
        File database = activity.getApplicationContext().getDatabasePath("lanravo.db");
        return database.exists();
    }

}
