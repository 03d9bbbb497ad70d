/*
 * Boots the SDK through one static instance: create stores it, and initialize injects its fields
 * with Dagger, verifies the integration and fetches remote settings. A settings success stores the
 * settings, fires the one-shot requirement listeners, releases stale React assets and reports
 * success. A failure is retried only on network errors, up to a limit; otherwise it reports an
 * error with a disabled mode chosen from the 403 body. Score reporting reads the current match
 * from LanravoContext and sends it down a sync path or an async path. The sync path disconnects
 * YojimboSyncBridge, submits at once and polls until scores are reported. Sync results are held
 * back until that polling finishes, then emitted to React as DisplayMatchResults.
 */
package com.lanravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.GsonBuilder;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.local.LocalNotificationReceiver;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.ReportScoreManager;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * This class is responsible for the following:
 * <ul>
 * <li>Initializing the Lanravo SDK</li>
 * <li>Reporting match scores to the Lanravo SDK</li>
 * </ul>
 * <p>
 * This class is instantiated with the {@link Component} it depends on for injection.
 */
public final class LanravoControlCenter implements
        com.lanravo.LanravoApplicationDelegate.LanravoComponentInitializer<com.lanravo.LanravoApplicationDelegate.AppComponent, com.lanravo.LanravoControlCenter> {
    private static final String TAG = "LANRAVO_CONTROL_CENTER";
    /**
     * Network failures are retried until the counter reaches this limit, so with 2 the settings
     * call runs at most three times: the first try plus two retries.
     */
    private static final int MAX_FETCH_SETTINGS_RETRIES = 2;
    private static final int RETRY_SETTINGS_DELAY_MS = 1000;
    /**
     * Shared delay for deferred async submission, the sync score polling interval and the recheck
     * interval for held sync results.
     */
    private static final int LOADING_DELAY_MS = 500;
    /**
     * Key searched for in the JSON body of a 403 settings response.
     */
    private static final String OUT_OF_DATE_PROMPT = "out.of.date.prompt";

    /**
     * The subcomponent used to inject this class
     */
    private Component mControlCenterComponent;
    /**
     * Injected fields stay null until inject runs from initialize, so every method that uses them
     * needs initialize to have run first.
     */
    @Inject
    @NonNull
    IntegrationVerification mIntegration;

    /**
     * The provider may yield null or a plain Activity, and getSupportFragmentManager handles both
     * cases.
     */
    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    @Inject
    @NonNull
    LanravoReactNativeController mReactController;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    LanravoApi mLanravoApi;

    @Inject
    @NonNull
    DeviceUtils mDeviceUtils;

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    private SharedPreferences mDefaultPreferences;

    /**
     * Set to true only after a successful settings fetch and never reset, so hasLaunchRequirements
     * stays true afterwards.
     */
    private boolean settingsCallCompleted = false;
    /**
     * Starts true and only changes when a 403 body is parsed; once false, every reported failure
     * gets FORCE_UPDATE_DISABLED.
     */
    private boolean outOfDateEnabled = true;
    /**
     * Counts retries after network failures; it goes back to zero when an error is finally
     * reported.
     */
    private int fetchSettingsRetryCount = 0;
    /**
     * Written false before polling starts and true when polling ends; handleSyncPLOWTransition
     * waits on it.
     */
    private boolean mHasFinishedPollingSyncScores = false;

    /**
     * Dereferenced by both settings outcomes, so a fetch started before initialize has set it
     * would have no listener to notify.
     */
    InitializationListener callbackListener;
    /**
     * One-shot listeners: each registered listener fires on the next settings success and is then
     * removed.
     */
    private List<RequiredSetupListener> mRequirementsListeners = new ArrayList<>();
    /**
     * Static copy of the stored settings, refreshed from preferences after each successful fetch.
     */
    private static Map<String, String> settings;

    /**
     * Only create calls this; it keeps the default shared preferences of the context it is given.
     */
    private LanravoControlCenter(Context context) {
        mDefaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @ControlCenterScope
    @Subcomponent(modules = ControlModule.class)
    public interface Component {
        void inject(com.lanravo.LanravoControlCenter controlCenter);

        /**
         * inject supplies both the module and the control center instance before calling build.
         */
        @Subcomponent.Builder
        interface Builder {
            Builder controlModule(com.lanravo.LanravoControlCenter.ControlModule controlModule);

            @BindsInstance
            Builder controlCenter(com.lanravo.LanravoControlCenter controlCenter);

            Component build();
        }
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Scope
    @interface ControlCenterScope {
    }

    /**
     * Builds the subcomponent with center bound as an instance, then injects the fields of this
     * object; initialize passes the static instance for both.
     */
    @Override
    public void inject(com.lanravo.LanravoApplicationDelegate.AppComponent component, com.lanravo.LanravoControlCenter center) {
        mControlCenterComponent = component.controlCenterBuilder()
                .controlCenter(center)
                .controlModule(new com.lanravo.LanravoControlCenter.ControlModule())
                .build();
        mControlCenterComponent.inject(this);
    }

    /**
     * Declares no bindings; it is passed to the builder only so the subcomponent can be built.
     */
    @dagger.Module
    class ControlModule {
    }

    @SuppressLint("StaticFieldLeak")
    private static com.lanravo.LanravoControlCenter mControlCenter;

    /**
     * The first call wins; later calls ignore their context and keep the existing instance.
     */
    public static void create(Context context) {
        if (mControlCenter == null) {
            mControlCenter = new com.lanravo.LanravoControlCenter(context);
        }
    }

    /**
     * Returns null until create has run.
     */
    public static com.lanravo.LanravoControlCenter get() {
        return mControlCenter;
    }

    /**
     * onSuccess fires after settings are stored; onError carries the mode that onSettingsFailure
     * picked.
     */
    public interface InitializationListener {
        void onSuccess();

        void onError(String message, LanravoConstants.AppDisabledMode mode);
    }

    public interface RequiredSetupListener {
        void onRequirementsComplete();
    }

    public void addRequirementsListener(RequiredSetupListener listener) {
        mRequirementsListeners.add(listener);
    }

    /**
     * This method initializes the Lanravo SDK.
     *
     * @param activity         an instance of an activity used to initialize the SDK
     * @param listener         an instance of the callback listener
     */
    public void initialize(Activity activity, InitializationListener listener) {
        // Injection targets the static instance from create, so this must be called on the object
        // returned by get(); on any other object the fields stay null.
        callbackListener = listener;
        LanravoApplicationDelegate.initDagger(activity);
        mControlCenter.inject(LanravoApplicationDelegate.getComponent(), mControlCenter);

        // Verify that the integration is done correctly.
        if (!mIntegration.verify(listener)) {
            return;
        }

        requiredSetup();
    }

    /**
     * Fetches the settings required before launch.
     */
    private void requiredSetup() {
        fetchSettings();
    }

    /**
     * Public entry point that is also the target of the delayed retry in onSettingsFailure.
     */
    public void retryFetchSettings() {
        fetchSettings();
    }

    /**
     * Fetches the settings for the app.  A 403 response puts the app into a disabled mode.
     */
    private void fetchSettings() {
        mLanravoApi.getSettings(new Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settings, Response response) {
                onSettingsSuccess(settings);
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "e", String.format(Locale.getDefault(),
                        "Error getting Game Settings: msg: %s, response: %s, url: %s, successType: %s, cause: %s",
                        error.getMessage(),
                        error.getResponse(),
                        error.getUrl(),
                        error.getSuccessType(),
                        error.getCause()));

                // A 403 counts as blacklisted and is never retried. Its body is parsed first so
                // outOfDateEnabled is set before the disabled mode is chosen. Other failures count
                // as offline only when Retrofit reports a NETWORK kind, which is the only
                // retryable case.
                if (error.getResponse() != null && error.getResponse().getStatus() == HttpURLConnection.HTTP_FORBIDDEN) {
                    // Check response body for app disabled mode
                    setIsOutOfDateEnabled(error.getResponse().getBody());

                    // Launch app in disabled mode
                    onSettingsFailure(true, false);
                    return;
                }

                // mark failure, check for a network error
                onSettingsFailure(false, error.getKind() == RetrofitError.Kind.NETWORK);
            }
        });
    }

    /**
     * Reads only the first line of the body and expects a JSON array of key/value objects; the
     * first entry with the prompt key wins. Boolean.valueOf returns true only for "true" in any
     * case, so a value such as "no" turns the flag off. An empty body makes the JSONArray
     * constructor throw. That, or any entry without key or value, leaves the flag unchanged from
     * that point.
     */
    private void setIsOutOfDateEnabled(TypedInput body) {
        try {
            InputStream inputStream = body.in();
            Scanner scanner = new Scanner(inputStream);
            String content = scanner.hasNextLine() ? scanner.nextLine() : "";
            JSONArray jsonArray = new JSONArray(content);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String key = obj.getString("key");
                String value = obj.getString("value");

                if (key.equals(OUT_OF_DATE_PROMPT)) {
                    outOfDateEnabled = Boolean.valueOf(value);
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing after the loop makes each registration fire at most once.
     */
    private void updateRequirementsListeners() {
        for (RequiredSetupListener listener : mRequirementsListeners) {
            listener.onRequirementsComplete();
        }

        mRequirementsListeners.clear();
    }

    /**
     * Listeners run before the new settings are stored, so on the first success
     * hasLaunchRequirements still returns false inside onRequirementsComplete.
     */
    private void onSettingsSuccess(SettingCell[] settings) {
        updateRequirementsListeners();
        mLanravoPreferences.updateSettings(settings);
        this.settings = mLanravoPreferences.getSettings();
        settingsCallCompleted = true;

        // Perform tasks that are dependent on having settings
        prepareSDK();

        callbackListener.onSuccess();
    }

    /**
     * The call is retried only when the failure is offline, not blacklisted and the counter is
     * under the limit. Otherwise the mode starts as NO_NETWORK_MODE, so a 500 also lands there.
     * Example: a 403 whose body holds the prompt value "false" gives blacklisted true and
     * outOfDate false, which selects FORCE_UPDATE_DISABLED; with the prompt value "true" the same
     * 403 gives BINARY_DISABLED_MODE.
     */
    private void onSettingsFailure(boolean blacklisted, boolean offline) {
        if (!offline || blacklisted || fetchSettingsRetryCount >= MAX_FETCH_SETTINGS_RETRIES) {
            fetchSettingsRetryCount = 0;

            LanravoConstants.AppDisabledMode appDisabledMode = LanravoConstants.AppDisabledMode.NO_NETWORK_MODE;
            if (outOfDateEnabled && blacklisted) {
                appDisabledMode = LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE;
            } else if (!outOfDateEnabled) {
                appDisabledMode = LanravoConstants.AppDisabledMode.FORCE_UPDATE_DISABLED;
            }

            callbackListener.onError("Settings fetch failed", appDisabledMode);
            return;
        }

        fetchSettingsRetryCount++;
        ContraUtils.log(TAG, "w", "Settings call failed, retrying. Retry count: " + fetchSettingsRetryCount);
        // A Handler built without a looper binds to the calling thread's looper, so this thread
        // must have one.
        new Handler().postDelayed(this::retryFetchSettings, RETRY_SETTINGS_DELAY_MS);
    }

    /**
     * Returns null when the provider yields no activity or one that is not a FragmentActivity.
     */
    private FragmentManager getSupportFragmentManager() {
        FragmentManager fragmentManager;
        Activity activity = mActivity.get();
        if (activity != null && activity instanceof FragmentActivity) {
            fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        } else {
            fragmentManager = null;
        }
        return fragmentManager;
    }

    /**
     * Tolerates a null manager and returns null in that case.
     */
    private Fragment getFragment(FragmentManager fragmentManager, String key) {
        if (fragmentManager != null) {
            return fragmentManager.findFragmentByTag(key);
        } else {
            return null;
        }
    }

    /**
     * This method performs necessary SDK prep tasks. This is called on success
     * of settings endpoint calls.
     */
    private void prepareSDK() {
        // Releases stale react assets
        mReactController.releaseStaleAssets();
    }

    /**
     * Hands the incoming deep link Intent to the deep link handler.
     *
     * @param intent the intent coming through
     */
    public void processDeepLinkIntent(final Intent intent) {
        mDeepLinkUtil.processDeepLinkIntent(intent);
    }

    /**
     * Shows the default Lanravo Initialization failure dialog.
     */
    public void showInitializationFailureDialog(final Activity activity, final String message) {
        // A non-AppCompat activity cannot host the dialog, so the message is shown as a toast and
        // the activity is finished at once.
        if (!(activity instanceof AppCompatActivity)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(message, false, true);
        // The listener is set through a static setter on the dialog class before show, so it
        // applies to this dialog when a button is pressed.
        GeneralAlertDialog.setListener(new InitializationFailureDialog(activity));
        dialog.show(((AppCompatActivity) activity).getSupportFragmentManager());
    }

    /**
     * Both buttons finish the hosting activity, so the user cannot continue past a failed
     * initialization.
     */
    static class InitializationFailureDialog implements GeneralAlertDialog.NoticeDialogListener {
        private final Activity activity;

        InitializationFailureDialog(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onDialogPositiveClick(DialogFragment dialog) {
            activity.finish();
        }

        @Override
        public void onDialogNegativeClick(DialogFragment dialog) {
            activity.finish();
        }
    }

    /**
     * Sets up module-specific dependencies with the Dagger dependency injection framework
     *
     * @param activity a context to inject into all dagger controlled modules
     */
    void registerActivity(Activity activity) {
        com.lanravo.LanravoApplicationDelegate.registerDaggerActivity(activity);
    }

    public void cancelUnfinishedGameNotification(Activity activity) {
        Intent notificationIntent = new Intent(activity, LocalNotificationReceiver.class);
        // AlarmManager cancels by matching the PendingIntent, so the receiver class and the
        // LOCAL_ALARM request code must match the ones used when the alarm was scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, com.lanravo.push.local.LocalNotificationService.LOCAL_ALARM, notificationIntent, 0);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    @SuppressLint("PrivateResource")
    void returnToLanravo(@NonNull final Activity activity) {
        Intent homeActivityIntent = new Intent(activity, HomeActivity.class);
        // Unparceling the match extra needs a class loader that can see the model classes, so the
        // thread context loader is set for the extras.
        homeActivityIntent.setExtrasClassLoader(Thread.currentThread().getContextClassLoader());
        homeActivityIntent.putExtra("plow_type", 123);
        homeActivityIntent.putExtra("plow_match", LanravoContext.getCurrentMatch());

        // Posting to the UI thread lets callers on any thread start the activity and apply the
        // fade transition.
        activity.runOnUiThread(() -> {
            activity.startActivityForResult(homeActivityIntent, 2455);
            activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        });
    }

    /**
     * Cleanup runs in order: stop replay, clear the current match, cancel the unfinished-game
     * alarm, then restore the previous orientation.
     */
    void executeGameCleanup(@NonNull Activity activity) {
        ReplayUtil.stopReplay();
        LanravoContext.clearCurrentMatch();
        cancelUnfinishedGameNotification(activity);
        mDeviceUtils.sendPreviousOrientation();
    }

    /**
     * Routing depends on the current match: Lanravo server sync, custom server sync or plain
     * async. With no current match nothing is reported and the listener is never called, but the
     * pending match is still cleared. A deferred sync report calls back into this method, so
     * clearPendingMatch runs on both calls.
     */
    void reportScore(@NonNull Activity activity,
                     BigDecimal score,
                     @NonNull ReportScoreManager.ReportScoreListener listener) {
        Match currentMatch = LanravoContext.getCurrentMatch();
        if (currentMatch != null) {
            if (currentMatch.isLanravoServerSync()) {
                reportSyncScore(activity, score, listener);
            } else if (currentMatch.isCustomServerSync()) {
                reportCustomServerSyncScore(activity, score, listener);
            } else {
                reportAsyncScore(activity, score, listener);
            }
        }

        mReportScoreManager.clearPendingMatch();
    }

    @Inject
    @NonNull
    ReportScoreManager mReportScoreManager;

    /**
     * While the sync tournament is unfinished, the report waits for YojimboSyncBridge. Otherwise
     * the client is disconnected, the score goes out with no delay, and the polling flag is reset
     * before polling starts on the main looper.
     */
    private void reportSyncScore(@NonNull Activity activity,
                                 BigDecimal score,
                                 @NonNull ReportScoreManager.ReportScoreListener listener) {

        // Report again once the sync match has completed
        if (isSyncTournamentPending()) {
            handleMatchCompleted(activity, score, listener);
            return;
        }

        handleSyncShutdown();
        submitScore(activity, score);
        mHasFinishedPollingSyncScores = false;

        pollSyncScores(new Handler(Looper.getMainLooper()), activity, listener);
    }

    /**
     * Custom server sync matches take the same path as async matches.
     */
    private void reportCustomServerSyncScore(@NonNull Activity activity,
                                             BigDecimal score,
                                             @NonNull ReportScoreManager.ReportScoreListener listener) {
        reportAsyncScore(activity, score, listener);
    }

    private boolean isSyncTournamentPending() {
        boolean pending = false;
        Tournament tourney = LanravoContext.getCurrentTournament();
        Match match = LanravoContext.getCurrentMatch();

        // match is dereferenced without a null check; reportScore only reaches here after checking
        // that it is non-null.
        if (tourney != null && match.isLanravoServerSync() && !tourney.isSyncCompleted()) {
            pending = true;
        }

        return pending;
    }

    private void handleMatchCompleted(@NonNull Activity activity,
                                      BigDecimal score,
                                      @NonNull ReportScoreManager.ReportScoreListener listener) {
        // Re-enters reportScore once the bridge signals completion, and the routing then runs
        // again.
        YojimboSyncBridge.handleMatchCompleted(()->reportScore(activity, score, listener));
    }

    private boolean shouldMakeYojimboCall() {
        Match match = LanravoContext.getCurrentMatch();
        return match != null && match.isLanravoServerSync();
    }

    private void handleSyncShutdown() {
        if (shouldMakeYojimboCall()) {
            ContraUtils.log(TAG, "d", "Lanravo received match completion. Shutting down yojimbo...");
            YojimboSyncBridge.disconnectClient();
        }
    }

    /**
     * Checks every LOADING_DELAY_MS with no attempt limit here. Example: if scores are first
     * reported on the third check, fetchSyncScores runs twice and the listener fires about 1000 ms
     * after the first check.
     */
    private void pollSyncScores(@NonNull Handler handler,
                                @NonNull Activity activity,
                                @NonNull ReportScoreManager.ReportScoreListener listener) {
        if (mReportScoreManager.areScoresReported()) {
            listener.onScoresReported();
            mHasFinishedPollingSyncScores = true;
        } else {
            mReportScoreManager.fetchSyncScores(activity);
            handler.postDelayed(() ->
                    pollSyncScores(handler, activity, listener), LOADING_DELAY_MS);
        }
    }

    /**
     * The listener is told at once, before the delayed submission finishes; the real result
     * arrives later through mReportScoreListener.
     */
    private void reportAsyncScore(@NonNull Activity activity,
                                  @Nullable BigDecimal score,
                                  @NonNull ReportScoreManager.ReportScoreListener listener) {
        submitScore(activity, score, LOADING_DELAY_MS);
        listener.onScoresReported();
    }

    private void submitScore(@NonNull Activity activity, @Nullable BigDecimal score) {
        submitScore(activity, score, 0);
    }

    /**
     * A null score means an abort, sent with the observer's abnormal abort type. Nothing is sent,
     * and no result arrives, unless both a current match and a stored user exist.
     */
    private void submitScore(@NonNull Activity activity, @Nullable BigDecimal score, int delay) {
        AbortObserver observer = AbortObserver.getInstance();

        Match currentMatch = LanravoContext.getCurrentMatch();
        User user = LanravoUserPreferences.instance(activity).getUser();
        if (currentMatch != null && user != null) {
            ReportScoreManager.ReportScoreListener listener =
                    getReportScoreListener(currentMatch.isLanravoServerSync());
            if (score != null) {
                mReportScoreManager.submit(user, currentMatch, score, listener, delay);
            } else {
                mReportScoreManager.abort(
                        user, currentMatch, listener, delay, observer.getAbnormalAbortType());
            }
        }
    }

    private ReportScoreManager.ReportScoreListener getReportScoreListener(
            Boolean isLanravoServerSync
    ) {
        // The Boolean argument is unboxed here. Non-sync matches share one listener, while each
        // sync submission gets a new wrapper that defers the result.
        if (!isLanravoServerSync) {
            return mReportScoreListener;
        } else {
            return new ReportScoreManager.ReportScoreListener() {
                @Override
                public void onReportResult(HashMap data) {
                    handleSyncPLOWTransition(data);
                }
            };
        }
    }

    /**
     * Null data is logged as a failed submission and nothing is emitted. Otherwise the map is
     * serialized to JSON with nulls kept and emitted to React.
     */
    private final ReportScoreManager.ReportScoreListener mReportScoreListener =
            new ReportScoreManager.ReportScoreListener() {
                @Override
                public void onReportResult(HashMap data) {

                    if (data == null) {
                        ContraUtils.log(TAG, "d",
                                String.format(Locale.getDefault(), "SubmitScore for Match Failed: %s", data));
                        return;
                    }

                    mReactController.emit(
                            "DisplayMatchResults",
                            new GsonBuilder().serializeNulls().create().toJson(data));
                }
            };

    private void handleSyncPLOWTransition(HashMap data) {
        // While a result is available but scores are still being polled,
        // check again after a tick
        boolean hasResult = (data != null);
        // Null data goes through at once so the failure is logged. A real result waits until
        // polling has finished, rechecking every LOADING_DELAY_MS. Example: a result arrives at 0
        // ms and polling ends at 1200 ms; the checks at 500 and 1000 ms wait, and the one at 1500
        // ms emits.
        if (!hasResult || mHasFinishedPollingSyncScores) {
            mReportScoreListener.onReportResult(data);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    handleSyncPLOWTransition(data), LOADING_DELAY_MS);
        }
    }

    /**
     * True from the first successful settings fetch onward.
     */
    public boolean hasLaunchRequirements() {
        return settingsCallCompleted;
    }
}
