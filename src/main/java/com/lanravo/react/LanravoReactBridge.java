/*
 * Hosts a React Native app inside whichever activity is current, keeping one ReactInstanceManager
 * and one ReactRootView alive across activities. getReactInstanceManager must run first: it lazily
 * builds the manager from the packages PackageLoader supplies. setupReactRootView then detaches
 * the old root view, rebuilds it when a login or an unfinished tutorial needs fresh launch
 * options, and fades it into the activity's react_container. A MutableContextWrapper is re-pointed
 * at each new activity so the retained view follows it. The view stays invisible until the control
 * center reports launch requirements met, and activity results reach the PayPal and billing
 * packages through static weak references.
 */
package com.lanravo.react;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;

import br.com.vizir.rn.paypal.PayPalPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.bolan9999.SpringScrollViewPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.google.gson.Gson;
import com.idehub.Billing.InAppBillingBridgePackage;
import com.imagepicker.ImagePickerPackage;
import com.reactlibrary.RNReactNativeHapticFeedbackPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.react.packages.ExtraDimensionsPackage;
import com.lanravo.react.packages.LanravoMainReactPackage;
import com.lanravo.react.packages.LanravoReactPackage;
import com.lanravo.react.packages.directedScroll.DirectedScrollViewPackage;
import com.lanravo.storage.PreferencesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

@LanravoReactNativeController.LanravoReactNativeScope
public class LanravoReactBridge implements LanravoControlCenter.RequiredSetupListener {

    /**
     * The duration of time to delay before dismissing the loading indicator.
     */
    private static final int LOADING_DISMISS_DELAY = 2000;
    /**
     * Request code passed to every PayPalPackage the loader creates.
     */
    public static final int PAY_PAL_REQUEST_ID = 9;
    private static final String TAG = "LANRAVO_REACT_BRIDGE";
    private static final String LANRAVO_SHELLGAME = "lanravo.android.shellgame";
    private static final String APPIUM = "appium";
    /**
     * Component name handed to startReactApplication; it has to match the name the JavaScript
     * bundle registers, or React Native cannot find the app to run.
     */
    private static final String LANRAVO_SDK = "LanravoSDK";

    // Keys
    private static final String FTUE_TOURNAMENT = "ftueTournament";
    /**
     * Keys of the launch options built in getLaunchOptions, read as initial props on the
     * JavaScript side.
     */
    private static final String SUSPENDED_HOME_SCREEN_STATE = "suspendedHomeScreenState";
    private static final String DID_SUBMIT_SCORE = "didSubmitScore";
    private static final String SHOULD_WELCOME_SSO_USER = "shouldWelcomeSSOUser";
    private static final String SHOULD_LAUNCH_FTUE = "shouldLaunchFTUE";

    /**
     * Entry module path given to the builder, used when the bundle is served by a packager instead
     * of read from a file.
     */
    private static final String MAIN_JS_MODULE_NAME = "index";

    @Inject
    @NonNull
    Application mApplication;

    @Inject
    @NonNull
    LanravoControlCenter mControlCenter;

    @Inject
    @NonNull
    PreferencesManager.DefaultManager mDefaultPreferences;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    PreferencesManager.UserManager mUserPreferences;

    /**
     * Resolved on each use rather than once, so every call sees the activity that is current at
     * that moment; it may yield null.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    @Inject
    @NonNull
    LanravoReactBridge.PackageLoader mPackageLoader;

    @Inject
    @NonNull
    Gson mGson;

    /**
     * Built once by getReactInstanceManager and reused for the life of this object.
     */
    @VisibleForTesting
    ReactInstanceManager mReactInstanceManager;
    /**
     * Kept across activities; null means the next setupReactRootView creates and starts a fresh
     * view.
     */
    @VisibleForTesting
    ReactRootView sReactRootView;
    /**
     * Created on the first root view setup and re-pointed afterwards, so the view's context always
     * wraps the latest activity rather than the one it was created in.
     */
    private MutableContextWrapper mContextWrapper;

    @Inject
    LanravoReactBridge() {
    }

    /**
     * Only the first call builds anything; later calls return the cached manager and ignore both
     * jsBundleFile and listener.
     */
    @NonNull
    ReactInstanceManager getReactInstanceManager(@NonNull String jsBundleFile,
                                                 @NonNull ReactInstanceManager.ReactInstanceEventListener listener) {
        if (mReactInstanceManager == null) {
            handleLocalPackagerOverride();
            buildReactInstanceManager(jsBundleFile);
            setupReactInstanceEventListener(listener);
        }
        return mReactInstanceManager;
    }

    private void handleLocalPackagerOverride() {
        // A null host is written when the local packager is off, which clears any host an earlier
        // session stored.
        String localPackagerIp = mLanravoPreferences.getLocalPackagerIp();
        String debugHttpHost = !mLanravoPreferences.useLocalPackager() ? null : localPackagerIp;
        mDefaultPreferences.setDebugHttpHost(debugHttpHost);
    }

    private void buildReactInstanceManager(@NonNull String jsBundleFile) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        handleBuilderConfig(builder, jsBundleFile);
        mReactInstanceManager = builder.build();

    }

    private void handleBuilderConfig(@NonNull ReactInstanceManagerBuilder builder,
                                     @NonNull String jsBundleFile) {
        // BEFORE_RESUME means the manager starts out treating its host as not yet resumed, so it
        // waits for a resume before going active.
        builder.setApplication(mApplication)
                .setJSMainModulePath(MAIN_JS_MODULE_NAME)
                .setUseDeveloperSupport(useDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);
        // PackageLoader builds a new list on each call, though the PayPal and dimensions packages
        // inside it may be reused instances.
        for(ReactPackage rp: mPackageLoader.getPackages()) {
            builder.addPackage(rp);
        }
        // With useDeveloperSupport returning false, isUsingLocalPackager is false and the bundle
        // file is always set here.
        if (!isUsingLocalPackager()) {
            builder.setJSBundleFile(jsBundleFile);
        }
    }

    /**
     * Package-private and non-final, so a subclass can switch on developer support and, with it,
     * local packager loading.
     */
    boolean useDeveloperSupport() {
        return false;
    }

    private boolean isUsingLocalPackager() {
        return useDeveloperSupport() && mLanravoPreferences.useLocalPackager();
    }

    private void setupReactInstanceEventListener(@NonNull ReactInstanceManager.ReactInstanceEventListener listener) {
        if (mReactInstanceManager == null) {
            return;
        }

        // The caller's listener is added first, so it stays registered even when the activity cast
        // below fails.
        try {
            mReactInstanceManager.addReactInstanceEventListener(listener);
            mReactInstanceManager.addReactInstanceEventListener((ReactInstanceManager.ReactInstanceEventListener) mActivity.get());
        } catch (ClassCastException e1) {
            e1.printStackTrace();
        } catch (NullPointerException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Handles launching the ReactRootView. The first launch will build a new ReactRootView,
     * subsequent launches will reuse that ReactRootView unless it has been reset.
     */
    void setupReactRootView(@Nullable Bundle bundle) {
        // Order matters: the view must leave its old parent before it can be added to the new
        // container, and init must decide whether a new view is needed before attaching.
        resetReactRootView(bundle);
        handleReactRootViewInit(bundle);
        attachReactRootViewWithAnimation();
    }

    private void resetReactRootView(@Nullable Bundle bundle) {
        if (sReactRootView != null) {
            // An Android view can have only one parent, so without this removal addView in the new
            // activity would throw IllegalStateException.
            if (sReactRootView.getParent() != null) {
                ((ViewGroup)sReactRootView.getParent()).removeView(sReactRootView);
            }
            // Unmounting and nulling forces handleReactRootViewInit to build a new view, so the
            // JavaScript app restarts with launch options reflecting the login or tutorial state.
            if(isSSOLaunch(bundle) || isInFTUESequence()) {
                sReactRootView.unmountReactApplication();
                sReactRootView = null;
            }
        }
    }

    private boolean isSSOLaunch(@Nullable Bundle bundle) {
        return bundle != null && bundle.getBoolean("USER_DID_LOGIN", false);
    }

    private boolean isInFTUESequence() {
        return !mLanravoPreferences.hasSeenFTUEPlayTabTutorial() ||
                !mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
    }

    private void handleReactRootViewInit(@Nullable Bundle bundle) {
        swapContextWrapperForNewActivity();

        // A retained view is reused as is; its launch options are not refreshed.
        if (sReactRootView == null) {
            // Create a new instance of the ReactRootView.
            handleDisplayLoadingIndicator();

            // Null when the caller passed no bundle, in which case the app starts without initial
            // props.
            Bundle launchOptions = getLaunchOptions(bundle);

            sReactRootView = new ReactRootView(this.mContextWrapper);

            // Uses mReactInstanceManager directly, so getReactInstanceManager must already have
            // been called.
            sReactRootView.startReactApplication(mReactInstanceManager, LANRAVO_SDK, launchOptions);

            toggleReactRootViewPendingRequirements();
        }
    }

    private void swapContextWrapperForNewActivity() {
        Activity activity = mActivity.get();
        // The first activity seeds the wrapper; later ones only swap its base, so a retained root
        // view keeps a single context object.
        if (mContextWrapper == null) {
            mContextWrapper = new MutableContextWrapper(activity);
        } else {
            mContextWrapper.setBaseContext(activity);
        }
    }

    @Nullable
    private Bundle getLaunchOptions(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        // String.valueOf on both sides means an Integer 123 and the String "123" both match, while
        // a missing key gives "null" and never matches.
        boolean didSubmitScore = String.valueOf(123)
                .equals(String.valueOf(bundle.get("plow_type")));
        boolean suspendedHomeScreenState = String.valueOf(123)
                .equals(String.valueOf(bundle.get("plow_type")));
        boolean shouldWelcomeSSOUser = bundle.getBoolean("LAUNCH_SSO", false);
        boolean shouldLaunchFTUE = bundle.getBoolean("BEGIN_FTUE_MATCH", false);

        Bundle launchOptions = new Bundle();
        // The stored user is serialized to a JSON string with Gson because a Bundle cannot carry
        // the object itself.
        launchOptions.putString("initialUser", mGson.toJson(mUserPreferences.getUser()));
        launchOptions.putBoolean("shouldAllowExit", mLanravoPreferences.isExitAllowed());
        launchOptions.putBoolean(SUSPENDED_HOME_SCREEN_STATE, suspendedHomeScreenState);
        launchOptions.putBoolean(DID_SUBMIT_SCORE, didSubmitScore);
        launchOptions.putBoolean(SHOULD_WELCOME_SSO_USER, shouldWelcomeSSOUser);
        launchOptions.putBoolean(SHOULD_LAUNCH_FTUE, shouldLaunchFTUE);

        // The tournament string is only sent when the tutorial launch flag is set; a missing value
        // becomes an empty string.
        if (shouldLaunchFTUE) {
            launchOptions.putString(FTUE_TOURNAMENT,
                    bundle.getString("FTUE_TOURNAMENT", ""));
        }
        return launchOptions;
    }

    private void toggleReactRootViewPendingRequirements() {
        // Without met requirements the view stays invisible and this object registers to be told
        // when they complete.
        if (!mControlCenter.hasLaunchRequirements()) {
            mControlCenter.addRequirementsListener(this);
            sReactRootView.setVisibility(View.INVISIBLE);
        } else {
            sReactRootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequirementsComplete() {
        // Reveals the view hidden by toggleReactRootViewPendingRequirements once the control
        // center calls back.
        sReactRootView.setVisibility(View.VISIBLE);
    }

    private void attachReactRootViewWithAnimation() {
        Activity activity = mActivity.get();
        // With no current activity the view is left detached until a later setup call.
        if (activity == null) {
            return;
        }
        // Starting at alpha 0 and animating to 1 over 1000 ms fades the app in instead of popping
        // it onto the screen.
        sReactRootView.setAlpha(0);
        final ViewGroup reactContainer = activity.findViewById(R.id.react_container);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        reactContainer.addView(sReactRootView, layoutParams);
        final ObjectAnimator animation = ObjectAnimator.ofFloat(sReactRootView, "alpha", 1);
        animation.setDuration(1000);
        animation.start();
    }

    private void handleDisplayLoadingIndicator() {
        Activity activity = mActivity.get();
        // The dialog needs a support fragment manager, so plain activities get no loading
        // indicator.
        if (activity != null && activity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ProgressModalDialog.show(appCompatActivity.getSupportFragmentManager());

            // Posts to the calling thread's looper, so this must run on a thread with one,
            // typically the main thread.
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 2000 ms the dialog is dismissed only if requirements are met by then;
                    // otherwise this callback leaves it showing.
                    if (mControlCenter.hasLaunchRequirements()) {
                        ProgressModalDialog.dismiss(appCompatActivity.getSupportFragmentManager());
                    }
                }
            }, LOADING_DISMISS_DELAY);
        }
    }

    void updatePayPalContext() {
        mPackageLoader.updatePayPalContext();
    }

    void handlePayPalActivityResult(int requestCode, int resultCode, Intent intent) {
        mPackageLoader.handlePayPalActivityResult(requestCode, resultCode, intent);
    }

    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent intent) {
        mPackageLoader.onBillingPackageActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Supplies the React packages for the instance manager and keeps weak handles to the PayPal,
     * billing and dimensions packages so activity results and context changes can reach them later
     * without the statics keeping them alive.
     */
    @LanravoReactNativeController.LanravoReactNativeScope
    static class PackageLoader {
        @Inject
        @NonNull
        PreferencesManager.LanravoManager mLanravoPreferences;
        @Inject
        @NonNull
        Context mContext;
        @Inject
        @Named("Current")
        @Nullable
        Provider<Activity> mActivity;

        @VisibleForTesting
        static WeakReference<InAppBillingBridgePackage> sBillingPackage;

        @VisibleForTesting
        static WeakReference<PayPalPackage> sPayPalPackage;

        @VisibleForTesting
        static WeakReference<ExtraDimensionsPackage> sExtraDimensionsPackage;

        @Inject
        PackageLoader() {
        }

        private List<ReactPackage> getPackages() {
            // These twelve packages are created new for every build of the instance manager.
            List<ReactPackage> packages = new ArrayList<>(
                    Arrays.asList(
                            new LanravoMainReactPackage(),
                            new LanravoReactPackage(),
                            new DirectedScrollViewPackage(),
                            new LinearGradientPackage(),
                            new ImagePickerPackage(),
                            new RandomBytesPackage(),
                            new FastImageViewPackage(),
                            new RNViewOverflowPackage(),
                            new LottiePackage(),
                            new SpringScrollViewPackage(),
                            new RNReactNativeHapticFeedbackPackage(),
                            new RNCWebViewPackage()
                    ));
            // The billing package is only added in virtual-currency-only mode; otherwise
            // sBillingPackage keeps whatever it last referred to.
            if (mLanravoPreferences.isVirtualCurrencyOnly()) {
                sBillingPackage = new WeakReference<>(new InAppBillingBridgePackage());
                packages.add(sBillingPackage.get());
            }
            // An existing PayPal package is reused while still reachable, so it keeps the activity
            // it was given until updatePayPalContext repoints it.
            PayPalPackage payPalPackage = sPayPalPackage != null ? sPayPalPackage.get() : null;
            if (payPalPackage == null) {
                payPalPackage = new PayPalPackage(
                        mActivity.get(),
                        LanravoReactBridge.PAY_PAL_REQUEST_ID);
                sPayPalPackage = new WeakReference<>(payPalPackage);
            }
            ExtraDimensionsPackage extraDimensionsPackage = sExtraDimensionsPackage != null
                    ? sExtraDimensionsPackage.get()
                    : null;
            if (extraDimensionsPackage == null) {
                extraDimensionsPackage = new ExtraDimensionsPackage(
                    mActivity.get());
                sExtraDimensionsPackage = new WeakReference<>(extraDimensionsPackage);
            }
            packages.add(payPalPackage);
            packages.add(extraDimensionsPackage);
            return packages;
        }

        private void updatePayPalContext() {
            final PayPalPackage payPalPackage = sPayPalPackage != null
                    ? sPayPalPackage.get()
                    : null;
            // When no package exists yet or it has been collected, there is nothing to update and
            // the call does nothing.
            if (payPalPackage == null) {
                return;
            }
            payPalPackage.updateContext(mActivity.get());
        }

        private void handlePayPalActivityResult(int requestCode, int resultCode, Intent intent) {
            final PayPalPackage payPalPackage = sPayPalPackage != null
                    ? sPayPalPackage.get()
                    : null;
            if (payPalPackage == null) {
                return;
            }
            payPalPackage.handleActivityResult(requestCode, resultCode, intent);
        }

        /**
         * Silently ignores results when the billing package was never created or has been
         * collected.
         */
        private void onBillingPackageActivityResult(int requestCode, int resultCode, Intent intent) {
            final InAppBillingBridgePackage billingPackage = sBillingPackage != null
                    ? sBillingPackage.get()
                    : null;
            if (billingPackage == null) {
                return;
            }
            billingPackage.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
