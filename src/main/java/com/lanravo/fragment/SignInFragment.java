/*
 * Shows a full-screen sign-in overlay that takes a username and password, logs in through
 * LoginUtil, and then hands control to a chain of callbacks. A successful login clears any pending
 * device account and runs the deferred friend tournament check. It then loads the full user and
 * saves it, checks the user in, marks onboarding as seen, stores the credentials as a device
 * account and opens HomeActivity. onAttach must fill the preference and API fields before the
 * click handlers use them. The earlier onboarding state, passed in the arguments, decides whether
 * onDestroyView calls the registered listener.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LoginUtil;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

public class SignInFragment extends OverlayDialogFragment {

    /**
     * Used both as the fragment transaction tag in show() and as the log tag.
     */
    private static final String TAG = SignInFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the earlier onboarding state as an enum name
     * string.
     */
    private static final String FTUEStateKey = SignInFragment.class.getClass().getSimpleName() + ".FTUEState";
    public static final String CLEAR_USER_CACHE = "ClearUserCache";
    /**
     * mPrefs, mUserApi, mLoginUtil and mApi are set in onAttach and are first used once the view
     * exists.
     */
    LanravoUserPreferences mPrefs;
    UserApi mUserApi;
    LoginUtil mLoginUtil;
    private ApiClient mApi;
    EditText mUsername;
    EditText mPassword;
    /**
     * Set through setListener and cleared after a successful login, so a close caused by logging
     * in does not call it.
     */
    OnViewDestroyListener handleSignInScreenBackListener = null;
    private AccountAuthController mAccountController;

    /**
     * Enum name read from the arguments in onCreate, or null when the fragment comes from show()
     * or has no stored state.
     */
    private String prevState = null;


    /**
     * Passes no arguments, so prevState stays null and onDestroyView never calls the listener; a
     * null manager shows nothing.
     */
    public static void show(FragmentManager manager) {
        if (manager != null) {
            SignInFragment fragment = new SignInFragment();
            fragment.show(manager, SignInFragment.TAG);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPrefs = LanravoUserPreferences.instance(activity);
        mApi = LanravoApplicationDelegate.getApiClient();
        mUserApi = mApi.user();
        mLoginUtil = LoginUtil.getInstance(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccountController = AccountAuthController.getInstance(getActivity());

        Bundle bundle = getArguments();
        // Only a non-null stored string replaces the null default.
        if (bundle != null && bundle.getString(FTUEStateKey) != null) {
            prevState = bundle.getString(FTUEStateKey);
        }
    }

    /**
     * Stores the name of one of the five listed states; any other state leaves the bundle empty
     * and prevState null. A null argument throws NullPointerException at the switch. For example,
     * SHOWING_VIDEO stores the string "SHOWING_VIDEO".
     */
    public static SignInFragment newInstance(FTUEFragment.FTUEState prevState) {
        Bundle bundle = new Bundle();

        switch (prevState) {
            case INITIALIZED:
                bundle.putString(FTUEStateKey, FTUEFragment.FTUEState.INITIALIZED.name());
                break;
            case SHOWING_SLIDES:
                bundle.putString(FTUEStateKey, FTUEFragment.FTUEState.SHOWING_SLIDES.name());
                break;
            case SHOWING_VIDEO:
                bundle.putString(FTUEStateKey, FTUEFragment.FTUEState.SHOWING_VIDEO.name());
                break;
            case EDITING_AVATAR:
                bundle.putString(FTUEStateKey, FTUEFragment.FTUEState.EDITING_AVATAR.name());
                break;
            case SIGN_IN_EXISTING:
                bundle.putString(FTUEStateKey, FTUEFragment.FTUEState.SIGN_IN_EXISTING.name());
                break;
            default:
                break;
        }

        SignInFragment signInFragment = new SignInFragment();
        signInFragment.setArguments(bundle);

        return signInFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();

        setFullscreen(true);

        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        // fit() scales the background drawable to the ImageView's measured size.
        Picasso.get().load(R.drawable.bg_app).fit().into((ImageView) byId(view, R.id.skz_sign_in_bg));

        mUsername = byId(view, R.id.UserNameField);
        mPassword = byId(view, R.id.sign_in_password);

        final Button signIn = byId(view, R.id.sign_in);
        TextView forgotLogin = byId(view, R.id.sign_in_forgot_password);
        // ORs in the underline flag so the paint's existing flags are kept.
        forgotLogin.getPaint().setFlags(forgotLogin.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        signIn.setOnClickListener(_view -> {
            final String username = mUsername.getText().toString();
            final String password = mPassword.getText().toString();
            mPrefs.getUser();
            // Disabled while the login request runs to block repeat taps; only the failure path
            // turns it back on.
            signIn.setEnabled(false);
            ContraUtils.log(TAG, "d", "Logging into user from SignInFragment");

            mLoginUtil.loginWithAnonymousArchival(username, password, getActivity(), true, false,
                    new LanravoCallback<Activity>(activity, false, false) {
                        @Override
                        public void success(Activity result) {
                            // The remaining steps run inside the runnable, after the deferred
                            // tournament check completes.
                            AccountAuthController.getInstance(activity).clearPendingAccount(activity);
                            mLoginUtil.checkDeferredFriendTournament(new Runnable() {
                                @Override
                                public void run() {
                                    if (HomeActivity.getHomeActivity() != null) {
                                        // Tells the home screen to drop its cached user data, but
                                        // only if a HomeActivity instance exists.
                                        HomeActivity.emitRCTDeviceEvent(CLEAR_USER_CACHE);
                                    }
                                    // Cleared here so that closing the screen after a successful
                                    // login does not call the back listener.
                                    handleSignInScreenBackListener = null;
                                    // Compares the user stored in preferences at this point with
                                    // the typed name, using exact, case-sensitive equality. A
                                    // stored "Ann" and a typed "ann" count as different, so the
                                    // local database is cleared.
                                    if (mPrefs.getUser() != null && !mPrefs.getUser().getUsername().equals(username)) {
                                        LanravoDBHelper.getInstance(activity).clearDBOnExists();
                                    }
                                    // Loads the full user record; navigation continues in
                                    // mUserCallback.
                                    mUserApi.getUser(mUserCallback(activity));
                                }
                            });

                        }

                        /* Login was unsuccessful */
                        @Override
                        public void failure(LanravoError error) {
                            // The error dialog is shown and the button is turned back on so
                            // another attempt can be made.
                            ContraUtils.log(TAG, "d", "Failed to validate credentials, displaying error modal.");
                            SignInErrorDialog.newInstance().show(fragmentManager, "sign_in_error_dialog");
                            signIn.setEnabled(true);
                        }
                    });
        });


        forgotLogin.setOnClickListener(_view -> {
            ForgotLoginDialog.newInstance().show(fragmentManager, "forgot_login_dialog");
        });

        // Forces the keyboard open when the view is built; the success path toggles it with
        // HIDE_IMPLICIT_ONLY before leaving.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        return view;
    }

    /**
     * The fragment manager is captured when the callback is built, and the failure dialog is shown
     * on it.
     */
    final LanravoCallback<User> mUserCallback(final FragmentActivity activity) {
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<User>(activity, false, false) {
            @Override
            public void success(final User user) {
                LanravoPreferences.instance(SignInFragment.this.getContext()).setShouldForceSaveAccount(false);
                // Saves the fetched user before the check-in and account steps read its id and
                // username.
                mPrefs.updateUser(user);
                final LanravoCallback<Response> callback =
                        new LanravoCallback<Response>(activity) {
                            @Override
                            public void success(final Response ignored) {
                                ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                            }

                            @Override
                            /* error callback */
                            public void failure(final LanravoError error) {
                                ContraUtils.log(getClass().getSimpleName(),"e", "getUserCheckin failure");
                            }
                        };

                // The check-in is not awaited: its result is only logged, and navigation goes
                // ahead at once.
                mUserApi.userCheckin(user.getId(), new UserApi.DummyRequest(), callback);

                // Marks the main tutorial, first launch and onboarding as seen for this signed-in
                // user.
                LanravoUserPreferences.instance(activity).setSeenMainTutorial(true);
                LanravoUserPreferences.instance(activity).setFirstLaunch(false);
                LanravoUserPreferences.instance(activity).setHasSeenFTUE(true);


                if (activity != null) {
                    InputMethodManager imm = (InputMethodManager) SignInFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("USER_DID_LOGIN", true);

                    // The password is read from the field again here rather than taken from the
                    // click handler's captured value.
                    String passwordString = mPassword.getText().toString();

                    // An existing device account for this username only gets its password updated;
                    // otherwise a new account is added with the user and password.
                    if (mAccountController.isAccountValid(user.getUsername())) {
                        //Account already exists, just need to update the password
                        ContraUtils.log("Account", "i", "Account exists on sign in, update password");
                        mAccountController.updateAccountPassword(user.getUsername(), passwordString);
                    } else {
                        //Add user credentials to device
                        ContraUtils.log("Account", "i", "Account does not exist on sign in, create");
                        mAccountController.addAccount(user, passwordString);
                    }

                    // Closes the welcome or home screen that hosts this fragment before starting a
                    // new HomeActivity with the USER_DID_LOGIN extra.
                    if (activity instanceof WelcomeActivity || activity instanceof HomeActivity) {
                        activity.finish();
                    }

                    SignInFragment.this.startActivity(intent);
                }
            }

            @Override
            public void failure(LanravoError error) {
                // A failure to load the user shows a generic friendly error.
                GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg, false, true).show(fragmentManager);
            }
        };
    }


    /**
     * Called from onDestroyView when the earlier onboarding state allows it.
     */
    public interface OnViewDestroyListener {
        void onViewDestroyListener();
    }

    public void setListener(OnViewDestroyListener listener) {
        handleSignInScreenBackListener = listener;
    }

    @Override
    public void onDestroyView() {
        //skip the listener when this came from the video or avatar editor state
        if (prevState != null && !prevState.equals("SHOWING_VIDEO") && !prevState.equals("EDITING_AVATAR")) {
            if (handleSignInScreenBackListener != null) {
                handleSignInScreenBackListener.onViewDestroyListener();
            }
        }
        super.onDestroyView();
    }
}
