/*
 * Runs the startup loading screen as a chain of asynchronous steps: initialization, optional user
 * creation with a settings refetch, the OTA version config, then theme, bundle, image list and
 * image downloads, then ad units, and finally the next screen. Each callback starts the next step,
 * and failures either retry the same step or move on. The retry budget lives in one counter,
 * retryCount, which all steps share. ProgressBarController maps each step onto its own band of
 * ProgressSteps percentages. The error and rooted-device screens report back through
 * onActivityResult using request codes 4875 and 6777.
 */
package com.lanravo.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.SettingCell;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.FTUEInterstitialDelegate;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.RootUtil;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.LanravoTerminateService;
import com.squareup.picasso.Picasso;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Activity shown while the app loads its settings and OTA content.
 */
public class LoadingActivity extends LanravoInternalActivity implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LoadingActivity> {

    /**
     * Tag passed to every ContraUtils.log call in this activity.
     */
    private final String TAG = "LoadingActivity";

    /**
     * Filled in by the subcomponent in inject; used only by prefetchImagesAndMoveToNextStep.
     */
    @Inject
    public ImagePrefetcher mImagePrefetcher;

    /**
     * Upper bound checked in shouldRetryStep. When retryCount starts at zero, a failing step runs
     * at most four times: the first attempt plus three retries.
     */
    private static final int MAX_RETRIES_PER_STEP = 3;

    /**
     * Used for the settings refetch, the OTA version config and the ad unit list.
     */
    @Inject
    @NonNull
    public LanravoApi mLanravoApi;

    /**
     * Performs the theme, bundle and image-list downloads, and supplies the image prefetch JSON
     * read in prefetchImagesAndMoveToNextStep.
     */
    @Inject
    @NonNull
    LanravoReactNativeController mLanravoReactNativeController;

    /**
     * Used to create and log in a new user and to send the user check-in.
     */
    @Inject
    @NonNull
    public ApiClient mApiClient;

    /**
     * Guard that keeps onResume, which calls setupLanravo each time, from starting the chain
     * again. It is set once initialize has been called, and retrySetupLanravo clears it.
     */
    private boolean hasLaunchedLanravo = false;

    /**
     * Built in onCreate after setContentView, because its constructor looks up the bar and label
     * views.
     */
    private ProgressBarController progressBarController;
    /**
     * Delay in milliseconds before each one-percent tick of slowSetProgressBar. A ten-point band
     * therefore animates in roughly a tenth of a second, plus handler latency.
     */
    private final int QUICK_PROGRESS_TICK_MS = 10;
    /**
     * Ad unit name that preloadMoPubSlideshowIfNeeded resolves to a key through
     * AdProviderMoPub.getUnitKey.
     */
    private String MOPUB_AD_KEY = "ftue_video";

    /**
     * Static handle to the live activity, set at the end of onCreate and cleared in onDestroy.
     */
    private static LoadingActivity mLoadingActivity;

    /**
     * Returns null before the first onCreate and after onDestroy, so callers must check the
     * result.
     */
    public static LoadingActivity getInstance() {
        return mLoadingActivity;
    }

    /**
     * Retry counter shared by every step. shouldRetryStep raises it and sets it back to zero when
     * it refuses a retry. The success handlers of the settings refetch, the OTA config and the
     * three downloads also clear it.
     */
    private int retryCount = 0;

    /**
     * True only when this launch created the account. shouldShowWelcomeActivity then returns true,
     * so a newly created user always goes to WelcomeActivity.
     */
    private boolean didCreateUser = false;

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, LoadingActivity loadingActivity) {
        this.mLoadingActivityComponent = component.loadingActivityBuilder()
                .loadingActivity(loadingActivity)
                .activityModule(new ActivityModule())
                .build();

        mLoadingActivityComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The application component has to exist before getComponent is read on the next line.
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        super.onCreate(savedInstanceState);

        // The layout must be inflated before setupBackground, setupFont and ProgressBarController,
        // because each of them finds views by id.
        setContentView(R.layout.fragment_loading_activity);

        setupBackground();
        setupFont();
        progressBarController = new ProgressBarController(this);
        progressBarController.setProgressBar(0);
        // Keeps the display awake while the downloads run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ContraUtils.log(TAG, "d", "onCreate finished");
        // Sent once per creation. The matching completion events are sent from the download
        // callbacks and from launchNextActivity.
        LanravoApplicationDelegate.getCognitoTrackManager()
                .trackEvent("OTA_START");
        // set instance
        mLoadingActivity = this;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the container is fully transparent, it fades to opaque over 300 ms after a 500 ms
        // delay. Once it is opaque, later resumes skip the animation.
        ViewGroup layout = (ViewGroup) findViewById(R.id.container);
        if (layout.getAlpha() == 0) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(layout, "alpha", 1f);
            anim.setDuration(300)
                    .setStartDelay(500);
            anim.start();
        }

        // Called on every resume; the hasLaunchedLanravo guard turns repeat calls into no-ops.
        setupLanravo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear instance
        mLoadingActivity = null;
    }


    /**
     * The style manager returns either a Drawable, which is applied directly, or a Uri, which
     * Picasso loads asynchronously. Any other value leaves the image view unchanged.
     */
    private void setupBackground() {
        ImageView backgroundImageView = (ImageView) findViewById(R.id.loading_background_image);
        Object background = LanravoStyleManager.getBackground(this);
        if (background instanceof Drawable) {
            if (backgroundImageView != null) {
                backgroundImageView.setBackground((Drawable) background);
            }
        } else if (background instanceof Uri && backgroundImageView != null) {
            Picasso.get().load((Uri) background).into(backgroundImageView);
        }

        // set loading opacity level
        ImageView opacityImageView = (ImageView) findViewById(R.id.loading_opacity);
        // Partly transparent overlay drawn over the background image.
        opacityImageView.setAlpha(.75f);
    }

    private void setupFont() {
        TextView titleTextView = (TextView) findViewById(R.id.loading_lanravo_text);
        TextView poweredByTextView = (TextView) findViewById(R.id.loading_powered_text);
        // Both text views share one typeface created from the bundled asset.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf");
        titleTextView.setTypeface(font);
        poweredByTextView.setTypeface(font);
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the loading chain keeps
        // its state.
        moveTaskToBack(true);
    }

    @Override
    public void navigateTo(Fragment fragment) {
        // Navigation requests are ignored on this screen and only logged.
        ContraUtils.log(TAG, "d", String.format("navigateTo(%s) -> NULL OP", fragment.getClass().getSimpleName()));
    }

    /**
     * Restarts the chain after the error screen returns. It clears the guard and sets the bar
     * straight to zero; this runs on the main thread because onActivityResult posts it there.
     * retryCount and didCreateUser are left as they are.
     */
    private void retrySetupLanravo() {
        hasLaunchedLanravo = false;
        progressBarController.progressBar.setProgress(0);
        setupLanravo();
    }

    /**
     * Initializes Lanravo, then either continues to the OTA download or first creates a new user.
     */
    private void setupLanravo() {
        // A chain has already started for this activity, so nothing is done.
        if (hasLaunchedLanravo) {
            // already launched
            return;
        }

        // On a rooted device the rooted-device screen is queued and the guard stays false. Every
        // later resume therefore repeats the check.
        if (isDeviceRooted(this)) {
            return;
        }

        // create must come before get, which returns the instance that create built.
        LanravoControlCenter.create(this);
        LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();

        // Threshold 1 with no next step: starting from 0, the bar ticks to 2 and stops, as
        // stepProgress shows. It only animates while initialization runs.
        progressBarController.slowSetProgressBar(1, QUICK_PROGRESS_TICK_MS, null);
        // Initialization completes asynchronously, and the listener either continues the chain or
        // opens the error screen.
        lanravoControlCenter.initialize(this, new LanravoControlCenter.InitializationListener() {
            @Override
            public void onSuccess() {
                ContraUtils.log(TAG, "d", "Initial Settings Success");

                // Check if User is already logged in, if so, we move on to the OTA download.
                if (isUserLoggedIn()) {
                    ContraUtils.log(TAG, "d", "User is currently logged in, going to OTA download");
                    didCreateUser = false;
                    // Passes no next step, so fetchOtaConfig starts right away while the bar
                    // animates toward 9 in parallel.
                    progressBarController.slowSetProgressBar(ProgressSteps.INITIAL_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                    fetchOtaConfig();
                }
                // No User account is currently logged in. We need to create a new account in order
                // to
                // segment the user and fetch the correct OTAs.
                else {
                    ContraUtils.log(TAG, "d", "No user currently logged in, creating a new user account");

                    // The bar animates to the end of the initial-settings band while account
                    // creation starts at once.
                    progressBarController.slowSetProgressBar(ProgressSteps.INITIAL_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                    createNewUser();

                }
            }

            @Override
            public void onError(String errorMessage, LanravoConstants.AppDisabledMode mode) {
                ContraUtils.log(TAG, "e", errorMessage);
                // The mode from initialization decides which error screen is shown. Its result
                // comes back under request code 4875.
                launchErrorActivity(mode, errorMessage);
            }
        });
        // Set as soon as initialize returns, before the listener has reported, so a resume while
        // initialization is still pending does not start a second one.
        hasLaunchedLanravo = true;

    }


    /**
     * Creates an account and logs it in. On success it flags didCreateUser, sends the check-in
     * without waiting for it, and refetches settings. On a failure that is not retried, it opens
     * the no-network error screen with no message.
     */
    private void createNewUser() {
        mApiClient.createUserAndLogIn(new LanravoCallback(this, false, false) {
            @Override
            public void success(Object o) {
                ContraUtils.log(TAG, "d", "Created new user account, fetching settings for pre-segmentation");
                didCreateUser = true;
                // The check-in runs alongside the settings refetch, and its outcome does not
                // affect the chain. It reads the stored user, so it must run after the account has
                // been created.
                checkInNewUser();
                progressBarController.slowSetProgressBar(ProgressSteps.CREATE_USER.end, QUICK_PROGRESS_TICK_MS, null);
                // Starts straight away rather than after the bar animation.
                refetchSettingsForNewUser();
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(TAG, "d", "Error creating new user account: " + error.getMessage());

                // A retry calls this method again, which creates a fresh request each time.
                if (shouldRetryStep(error)) {
                    createNewUser();
                } else {
                    launchErrorActivity(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE, null);
                }
            }
        }, this);
    }

    /**
     * Retryable API call that fetches settings for a newly created user.
     */
    private void refetchSettingsForNewUser() {
        // Fetches settings for the new account. After success, or once retries are used up, it
        // still moves on to fetchOtaConfig, so a failed refetch never stops the launch.
        mLanravoApi.getSettings(new retrofit.Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settings, Response response) {
                ContraUtils.log(TAG, "d", "Successfully fetched settings for new user account");
                retryCount = 0;
                // Stored before fetchOtaConfig, because the should* checks that follow read
                // LanravoPreferences.
                LanravoPreferences.instance(LoadingActivity.this).updateSettings(settings);
                progressBarController.slowSetProgressBar(ProgressSteps.NEW_USER_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                fetchOtaConfig();
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "d", "Error fetching settings for new user account: " + error.getMessage());
                if (shouldRetryStep(error)) {
                    refetchSettingsForNewUser();
                } else {
                    // Retries are used up; the bar is advanced the same way as on success and the
                    // chain continues without the new settings.
                    progressBarController.slowSetProgressBar(ProgressSteps.NEW_USER_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
                    fetchOtaConfig();
                }
            }
        });
    }

    /**
     * Checks in a new user.
     */
    private void checkInNewUser() {
        // Reports the new account's id. The callback gets null as its first argument, and a
        // failure is only logged, never retried.
        mApiClient.user().userCheckin(LanravoUserPreferences.instance(this).getUser().getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(null, false, false) {
            @Override
            public void success(Response response) {
                ContraUtils.log(TAG, "i", "userCheckin success");
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(TAG, "e", "userCheckin failure: " + error.getMessage());
            }
        });
    }

    /**
     * When FTUE bypass or the packaged bundle is in effect, every download is skipped. Services
     * are still set up, then the bar animates to 99, the most stepProgress allows, and the ad
     * units are fetched.
     */
    private void fetchOtaConfig() {
        if (shouldBypassStartupDownloadsForFTUE() || shouldForcePackagedOtaBundle()) {
            initializeServicesAndPrefs();
            progressBarController.slowSetProgressBar(ProgressSteps.IMAGES.end, QUICK_PROGRESS_TICK_MS, () -> getMoPubUnitsAndLaunch());
            return;
        }

        ContraUtils.log(TAG, "d", "Fetching OTA version config");
        // Both outcomes continue to startOtaDownloads, and a failure here is never retried. On
        // failure, whatever config was stored before stays in place.
        mLanravoApi.getOTAVersionConfig(new retrofit.Callback<OTAConfig>() {

            @Override
            public void success(OTAConfig otaConfig, Response response) {
                retryCount = 0;
                // Saved before the downloads start, because shouldDownloadBundle reads the bundle
                // URL and the required flag from preferences.
                LanravoPreferences.instance(LoadingActivity.this).setOtaConfig(otaConfig);
                ContraUtils.log(TAG, "d", "OTA version config fetched, proceed to theme updates.");
                startOtaDownloads();
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "w", "Failed to fetch OTA config: " + error.getMessage());
                startOtaDownloads();
            }
        });
    }

    /**
     * Runs the one-time service setup, then moves to the theme step only after the bar has
     * animated to 39.
     */
    private void startOtaDownloads() {
        initializeServicesAndPrefs();
        progressBarController.slowSetProgressBar(ProgressSteps.OTA_CONFIG.end, QUICK_PROGRESS_TICK_MS, () -> downloadThemeAndMoveToNextStep());
    }

    /**
     * Theme step, mapped onto the 40 to 49 band. Each retry re-enters this method, so
     * shouldDownloadTheme is checked again before every attempt.
     */
    private void downloadThemeAndMoveToNextStep() {
        if (!shouldDownloadTheme()) {
            progressBarController.slowSetProgressBar(ProgressSteps.THEME.end, QUICK_PROGRESS_TICK_MS, () -> downloadOtaAndMoveToNextStep());
            return;
        }
        // Download the theme, reporting its progress to the progress bar
        mLanravoReactNativeController.updateThemeWithProgress(
                new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
                    @Override
                    public void onProgress(int value) {
                        ContraUtils.log(TAG, "d", "Theme download progress " + value);
                        // The download's 0 to 100 value is scaled into the theme band. For
                        // example, 50 gives 50 * 9 / 100 = 4, so the bar shows 44.
                        progressBarController.incrementProgress(ProgressSteps.THEME, value);
                    }

                    @Override
                    public void onCompleted(boolean isUpdating) {
                        LanravoApplicationDelegate.getCognitoTrackManager()
                        .trackEvent("OTA_THEME_LOAD_COMPLETE");
                        ContraUtils.log(TAG, "d", "Theme download completed");
                        retryCount = 0;
                        // On success the chain goes straight on to the bundle step, without
                        // animating to the end of the theme band.
                        downloadOtaAndMoveToNextStep();
                    }

                    @Override
                    public void onError(Exception e) {
                        ContraUtils.log(TAG, "d", "Theme download error: " + e.getMessage());
                        if (shouldRetryStep(e)) {
                            downloadThemeAndMoveToNextStep();
                        } else {
                            // Retries are used up; the bar animates to 49 and the chain continues
                            // without the theme.
                            progressBarController.slowSetProgressBar(ProgressSteps.THEME.end, QUICK_PROGRESS_TICK_MS, () -> downloadOtaAndMoveToNextStep());
                        }
                    }
                })
        );
    }

    /**
     * Bundle step, mapped onto the 50 to 74 band. It is skipped when shouldDownloadBundle is
     * false.
     */
    private void downloadOtaAndMoveToNextStep() {
        if (!shouldDownloadBundle()) {
            progressBarController.slowSetProgressBar(ProgressSteps.OTA.end, QUICK_PROGRESS_TICK_MS, () -> downloadImagePrefetchListAndMoveToNextStep());
            return;
        }
        mLanravoReactNativeController.updateOtaPackageWithProgress(
                new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
                    @Override
                    public void onProgress(int value) {
                        ContraUtils.log(TAG, "d", "OTA download progress " + value);
                        // For example, a value of 50 gives 50 * 24 / 100 = 12, so the bar shows
                        // 62.
                        progressBarController.incrementProgress(ProgressSteps.OTA, value);
                    }

                    @Override
                    public void onCompleted(boolean isUpdating) {
                        LanravoApplicationDelegate.getCognitoTrackManager()
                                .trackEvent("OTA_VERSION_LOAD_COMPLETE");
                        retryCount = 0;
                        ContraUtils.log(TAG, "d", "OTA download completed");
                        downloadImagePrefetchListAndMoveToNextStep();
                    }

                    @Override
                    public void onError(Exception e) {
                        ContraUtils.log(TAG, "d", "OTA download error: " + e.getMessage());
                        if (shouldRetryStep(e)) {
                            downloadOtaAndMoveToNextStep();
                        } else {
                            // Retries are used up; the chain moves on to the image list at once,
                            // without the bar animation.
                            downloadImagePrefetchListAndMoveToNextStep();
                        }
                    }
                })
        );
    }

    /**
     * Downloads the JSON list of images to prefetch. When the list is disabled, it animates to 99
     * and goes straight to the ad units.
     */
    private void downloadImagePrefetchListAndMoveToNextStep() {
        if (!shouldDownloadImages()) {
            progressBarController.slowSetProgressBar(ProgressSteps.IMAGES.end, QUICK_PROGRESS_TICK_MS, () -> getMoPubUnitsAndLaunch());
            return;
        }
        mLanravoReactNativeController.updateImagePrefetchListWithProgress(
                new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
                    @Override
                    public void onProgress(int value) {
                        // No need to track % progress of fetching the image prefetch json.
                    }

                    @Override
                    public void onCompleted(boolean isUpdating) {
                        ContraUtils.log(TAG, "d", "Image Prefetch List download completed");
                        retryCount = 0;
                        // Images are prefetched whatever the isUpdating flag says.
                        prefetchImagesAndMoveToNextStep();
                    }

                    @Override
                    public void onError(Exception e) {
                        ContraUtils.log(TAG, "e", "Image Prefetch List download error: " + e.getMessage());
                        if (shouldRetryStep(e)) {
                            downloadImagePrefetchListAndMoveToNextStep();
                        } else {
                            // Even after failing, it prefetches from whatever JSON the controller
                            // currently holds.
                            prefetchImagesAndMoveToNextStep();
                        }
                    }
                })
        );
    }

    /**
     * ImagePrefetcher reports the total count first and then one call per image. Both completion
     * and error go on to the ad unit fetch, so image failures never block the launch.
     */
    private void prefetchImagesAndMoveToNextStep() {
        mImagePrefetcher.prefetchImages(mLanravoReactNativeController.getImagePrefetchJsonString(), this, new ImagePrefetcher.Callback() {
            @Override
            public void onInitialize(int totalImageCount) {
                // Resets the per-image counter and sets the divisor that incrementProgress uses
                // for the images band.
                progressBarController.setTotalImageCount(totalImageCount);
            }

            @Override
            public void onImageDownloaded() {
                // The value argument is ignored for IMAGES; each call counts one more image.
                progressBarController.incrementProgress(ProgressSteps.IMAGES, 0);
            }

            @Override
            public void onCompletion() {
                ContraUtils.log(TAG, "d", "Image prefetching success: ");
                LanravoApplicationDelegate.getCognitoTrackManager()
                        .trackEvent("OTA_IMAGE_LOAD_COMPLETE");
                getMoPubUnitsAndLaunch();
            }

            @Override
            public void onError(Exception e) {
                ContraUtils.log(TAG, "e", " Image prefetching failed: " + e.getMessage());
                getMoPubUnitsAndLaunch();
            }
        });
    }

    /**
     * Checks if an error response should retry a particular step in the loading activity. We retry
     * when a file update failed with a code of 400 or above, or on a network error.
     *
     * @param e Exception generated by the failed step.
     * @return Whether we should retry the step or not.
     */
    private boolean shouldRetryStep(Exception e) {
        // Only two error shapes qualify. A FileUpdateFailedException with code 404 qualifies,
        // while code 304 does not. A RetrofitError of kind NETWORK qualifies, while one of kind
        // HTTP does not.
        boolean shouldRetry = (((e instanceof FileUpdateFailedException) && ((FileUpdateFailedException) e).getCode() >= 400) ||
            ((e instanceof RetrofitError) && ((RetrofitError) e).getKind() == RetrofitError.Kind.NETWORK));
        // With the counter at 0, 1 or 2, this returns true and raises it to 1, 2 or 3. At 3, or
        // for an error that does not qualify, it returns false and the counter goes back to zero.
        if (shouldRetry &&
            retryCount < MAX_RETRIES_PER_STEP) {
            this.retryCount++;
            return true;
        }

        this.retryCount = 0;
        return false;
    }

    /**
     * One-time setup that runs before any downloads: the foreground flag, the tracker, the
     * terminate service, launch preferences, the aborted-state check and cancelling the
     * unfinished-game notification. The environment and version checks run only when
     * checkVariables finds no problems. It runs again if the chain is retried.
     */
    private void initializeServicesAndPrefs() {

        Lanravo.mIsLanravoActivityInForeground = true;

        TrackManager.initTracker(getApplicationContext());

        startService(new Intent(this, LanravoTerminateService.class));

        handleLaunchPrefs(this);

        AbortObserver.getInstance().checkForAbortedStates(this);

        LanravoControlCenter.get().cancelUnfinishedGameNotification(this);

        // The same check runs again in launchNextActivity to pass its findings to the next screen.
        ArrayList<String> errors = AppUtils.checkVariables(this);
        if (errors.size() == 0) {
            AppUtils.checkEnvironment(this);
            AppUtils.checkAppCodeVersion(this);
        }

        LanravoApplicationDelegate.getDeviceUtils().sendPreviousOrientation();
    }

    /**
     * True only when the startup screen is HomeActivity (the simple names are compared without
     * regard to case) and the intent carries a data Uri or a pushMessage extra. For example,
     * WelcomeActivity with a data Uri gives false.
     */
    public static boolean canProcessDeepLink(Class<?> startupUiClazz, Intent intent) {
        return startupUiClazz.getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName()) &&
            intent != null &&
            (intent.getData() != null || intent.hasExtra("pushMessage"));
    }

    /**
     * Records the current server URL and game id as the last known values, and stores a fixed
     * version string as the last known version code.
     */
    private void handleLaunchPrefs(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(activity);

        // clear current presentation orientation
        preferences.setCurrentPresentationOrientation(null);

        preferences.setLastKnownServerUrl(preferences.getServerUrl());

        preferences.setLastKnownGameId(preferences.getGameId());

        preferences.setLastKnownVersionCode("23.2.1.756");

        String ftueSkip = preferences.getSkipFTUE();
        // Compared without regard to case, so both "yes" and "YES" mark FTUE as seen.
        if (ftueSkip.equalsIgnoreCase("YES")) {
            userPreferences.setSeenFTUE(true);
        }
    }

    /**
     * Returns the root check result at once; the rooted-device screen is only queued onto the UI
     * thread.
     */
    private boolean isDeviceRooted(Activity activity) {
        boolean deviceRooted = RootUtil.isDeviceRooted(activity);
        if (deviceRooted) {
            activity.runOnUiThread(() -> {
                ContraUtils.log(TAG, "w", "Rooted device, launching rooted activity");
                // Request code 6777 makes onActivityResult exit.
                activity.startActivityForResult(
                        new Intent(activity, RootedDeviceDetected.class),
                        6777);
                activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            });
        }
        return deviceRooted;
    }

    /**
     * Launches the AppDisabledActivity with the given mode, passing the error message for
     * integration errors.
     */
    private void launchErrorActivity(LanravoConstants.AppDisabledMode mode, String errorMessage) {
        // The mode is passed by its enum name. The message is attached only for INTEGRATION_ERROR,
        // and the result returns under code 4875.
        Intent intent = new Intent(this, AppDisabledActivity.class);
        intent.putExtra("AppDisabledMode", mode.name());
        if (mode == LanravoConstants.AppDisabledMode.INTEGRATION_ERROR) {
            intent.putExtra("IntegrationErrorMessage", errorMessage);
        }
        startActivityForResult(intent, 4875);
    }

    /**
     * Handles the return from the AppDisabledActivity, which either exits Lanravo or retries the
     * setup, and from the rooted device screen, which exits Lanravo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4875) {
            // If exiting is allowed, the app exits; otherwise the whole chain restarts 200 ms
            // later on the main thread.
            if (LanravoPreferences.instance(this).isExitAllowed()) {
                GameUtils.exitLanravo(this);
            } else {
                new Handler().postDelayed(() -> retrySetupLanravo(), 200);
            }
        } else if (requestCode == 6777) {
            // Returning from the rooted-device screen always exits.
            GameUtils.exitLanravo(this);
        }
    }

    /**
     * Last network step. On success it stores the ad units and may preload an ad. On failure it
     * jumps the bar to 100 and launches the next screen after 100 ms.
     */
    private void getMoPubUnitsAndLaunch() {
        mLanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(this, false, false) {
            @Override
            public void success(MoPubAdUnits[] mopubUnits) {
                ContraUtils.log(TAG, "d", "MoPub ad units fetched.");
                // re-assign the values
                LanravoPreferences.instance(LoadingActivity.this).updateMopubAdUnits(mopubUnits);
                preloadMoPubSlideshowIfNeeded();
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(TAG, "d", "Error getting MoPub settings: " + error.getMessage());
                // Set directly, because the slow animation in stepProgress never goes past 99.
                progressBarController.setProgressBar(100);
                new Handler().postDelayed(() -> launchNextActivity(), 100);
            }
        });
    }

    /**
     * Picks WelcomeActivity when shouldShowWelcomeActivity is true and HomeActivity otherwise. It
     * attaches the startup errors and an emulator flag, replaces this screen, and only then hands
     * any deep link to the control center.
     */
    private void launchNextActivity() {
        ReactStyleManagerModule.refreshStyles();

        ArrayList<String> errors = AppUtils.checkVariables(this);
        boolean isEmulator = AppUtils.isEmulator();
        Class<?> startupUiClazz = HomeActivity.class;
        ContraUtils.log(TAG, "d", "OTA complete");
        LanravoApplicationDelegate.getCognitoTrackManager()
                .trackEvent("OTA_COMPLETE");

        if (shouldShowWelcomeActivity()) {
            startupUiClazz = WelcomeActivity.class;
        }

        Intent intent = new Intent(this, startupUiClazz);

        // Only HomeActivity receives the welcome-back flag.
        if (startupUiClazz == HomeActivity.class) {
            intent.putExtra("SHOULD_CHECK_WELCOME_BACK", true);
        }

        // The error list and the emulator flag are attached under WelcomeActivity's keys whichever
        // screen is started.
        if (errors.size() > 0) {
            intent.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, errors);
        }
        if (isEmulator) {
            intent.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");
        }

        // This activity finishes before the next screen starts, so it leaves the back stack.
        finish();
        startActivityForResult(intent, 2455);
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

        // Processed only after the new screen has been started, and only when canProcessDeepLink
        // accepts it.
        Intent currentIntent = getIntent();
        if (canProcessDeepLink(startupUiClazz, currentIntent)) {
            // Now that all initialization has taken place we can process the intent
            LanravoControlCenter.get().processDeepLinkIntent(currentIntent);
        }
    }

    /**
     * The theme is downloaded only when it is enabled and FTUE bypass is not in effect.
     */
    private boolean shouldDownloadTheme() {
        return LanravoPreferences.instance(this).isOtaLoadThemeEnabled() && !shouldBypassStartupDownloadsForFTUE();
    }

    /**
     * Needs the bundle download enabled, the config marked required with a non-null bundle URL,
     * and no FTUE bypass. For example, a required config with a null URL skips the bundle.
     */
    private boolean shouldDownloadBundle() {
        LanravoPreferences preferences = LanravoPreferences.instance(this);
        boolean otaLoadBundleEnabled = preferences.isOtaLoadBundleEnabled();
        boolean otaConfigValid = preferences.isOtaConfigRequired() && preferences.getOtaConfigBundleUrl() != null;
        return otaLoadBundleEnabled && otaConfigValid && !shouldBypassStartupDownloadsForFTUE();
    }

    private boolean shouldDownloadImages() {
        return LanravoPreferences.instance(this).isOtaLoadImagesEnabled() && !shouldBypassStartupDownloadsForFTUE();
    }

    /**
     * True for a first launch that has not seen FTUE, or whenever this launch created the account.
     */
    private boolean shouldShowWelcomeActivity() {
        LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(this);
        return (!lanravoUserPreferences.hasSeenFTUE() && lanravoUserPreferences.isFirstLaunch()) || didCreateUser;
    }

    /**
     * Bypass applies only until the user has seen FTUE; after that, the downloads run normally.
     */
    private boolean shouldBypassStartupDownloadsForFTUE() {
        LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(this);
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
        return !lanravoUserPreferences.hasSeenFTUE() && lanravoPreferences.shouldBypassStartupDownloadsForFTUE();
    }

    private boolean shouldForcePackagedOtaBundle() {
        return LanravoPreferences.instance(this).shouldForcePackagedOtaBundle();
    }

    /**
     * Being logged in means a grant is stored.
     */
    private boolean isUserLoggedIn() {
        return LanravoPreferences.instance(this).getGrant() != null;
    }

    /**
     * Preloads the ad only when units are stored, the key is non-empty, the welcome screen will
     * show and the intro has not been seen. Otherwise it launches at once. In either case,
     * launchNextActivity is posted 100 ms after the bar reaches 100.
     */
    private void preloadMoPubSlideshowIfNeeded() {
        boolean preloadedMoPub = false;
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(this);
        MoPubAdUnits[] adUnits = lanravoPreferences.getMopubAdUnits();
        if(adUnits != null){
            final String key = AdProviderMoPub.getUnitKey(MOPUB_AD_KEY, adUnits, this);
            // Preloads the MoPub slideshow inside of the OTA flow if the user is brand new and hasn't seen FTUE.
            if (key != null && key.length() > 0 && shouldShowWelcomeActivity() && !userPreferences.hasSeenFTUEIntro()) {

                ContraUtils.log(TAG, "d", "Attempting MoPub Ad Preload");
                AdProviderMoPub.displayAdForUnit(this, key, new FTUEInterstitialDelegate() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        ContraUtils.log(TAG, "d", "MoPub Interstitial Preload Done");
                        progressBarController.setProgressBar(100);
                        new Handler().postDelayed(() -> launchNextActivity(), 100);
                        // Called only on a successful load; the failure path does not call it.
                        AdProviderMoPub.onDestroy();
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode errorCode) {
                        ContraUtils.log(TAG, "d", "MoPub Interstitial Preload Failed");
                        progressBarController.setProgressBar(100);
                        new Handler().postDelayed(() -> launchNextActivity(), 100);
                    }
                });
                // Set as soon as the request is made, so the fallback below is skipped. The launch
                // then waits on one of the two interstitial callbacks.
                preloadedMoPub = true;
            }
        }

        if (!preloadedMoPub) {
            // Fallback: If we don't want to display the MoPub ad, move to launching the appropriate activity.
            ContraUtils.log(TAG, "d", "Skipping MoPub Interstitial Preload");
            progressBarController.setProgressBar(100);
            new Handler().postDelayed(() -> launchNextActivity(), 100);
        }
    }

    // ---------------------------------
    // Inner Classes
    // ---------------------------------

    /**
     * Class for simplifying the management for our custom progress bar. Note that the UI will split
     * the progress bar according to each of these steps.
     */
    enum ProgressSteps {
        /**
         * Each step has a fixed percentage band: for example, the bundle step covers 50 to 74 and
         * the images step 75 to 99.
         */
        INITIAL_SETTINGS(0, 9),
        CREATE_USER(10, 19),
        NEW_USER_SETTINGS(20, 29),
        OTA_CONFIG(30, 39),
        THEME(40, 49),
        OTA(50, 74),
        IMAGES(75, 99);

        /**
         * duration is end minus start, so a band from 40 to 49 has a duration of 9.
         * incrementProgress uses it as the scale.
         */
        int start;
        int end;
        int duration;

        ProgressSteps(int start, int end) {
            this.start = start;
            this.end = end;
            this.duration = end - start;
        }
    }

    /**
     * Wraps the bar and its percentage label, and counts images for the prefetch band. As an inner
     * class, it shares the activity's thread and lifecycle.
     */
    private class ProgressBarController {
        private ProgressBar progressBar;
        private TextView progress;
        private LoadingActivity activity;

        /**
         * Counters for the images band. setTotalImageCount resets them, and each downloaded image
         * adds one to the current count.
         */
        private int currentImageCount;
        private int totalImageCount;

        ProgressBarController(LoadingActivity parentActivity) {
            activity = parentActivity;
            setupProgressBar();
        }

        /**
         * Setup the progress bar programmatically to make sure we are able to set our progress tint
         * list.
         */
        private void setupProgressBar() {
            // Both views must exist, so setContentView has to run before this.
            progress = (TextView) activity.findViewById(R.id.loading_progress);
            progressBar = (ProgressBar) activity.findViewById(R.id.loading_progress_bar);

            // Sets the bar's progress colour to white.
            progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
        }

        /**
         * Set the progress bar according to the progress made inside a progress step.
         *
         * @param progressStep  Progress step that is currently taking place.
         * @param progressValue Progress value inside the progress step (OTA and Theme Loading call
         *                      this function with an progressValue)
         */
        private void incrementProgress(ProgressSteps progressStep, int progressValue) {
            // Download steps scale a 0 to 100 value into their band. The images step counts calls
            // instead, and the fixed steps jump to the end of their band.
            switch (progressStep) {
                case OTA:
                    int otaProgressUnits = progressValue * ProgressSteps.OTA.duration / 100;
                    setProgressBar(ProgressSteps.OTA.start + otaProgressUnits);
                    break;
                case THEME:
                    int themeProgressUnits = progressValue * ProgressSteps.THEME.duration / 100;
                    setProgressBar(ProgressSteps.THEME.start + themeProgressUnits);
                    break;
                case IMAGES:
                    // Image prefetch fetching does not have a progressValue parameter to increment
                    // because it runs in the background. The loading bar must manually increment
                    // the progress bar.
                    currentImageCount += 1;
                    // Integer division: with 20 images, the fifth gives 5 * 24 / 20 = 6, so the
                    // bar shows 81.
                    int imageProgressUnits = currentImageCount * ProgressSteps.IMAGES.duration / totalImageCount;
                    setProgressBar(ProgressSteps.IMAGES.start + imageProgressUnits);
                    break;
                case INITIAL_SETTINGS:
                    setProgressBar(ProgressSteps.INITIAL_SETTINGS.end);
                    break;
                case CREATE_USER:
                    setProgressBar(ProgressSteps.CREATE_USER.end);
                case NEW_USER_SETTINGS:
                    setProgressBar(ProgressSteps.NEW_USER_SETTINGS.end);
                    break;
                case OTA_CONFIG:
                    setProgressBar(ProgressSteps.OTA_CONFIG.end);
                    break;
            }
        }

        /**
         * Set the progress bar value directly. Used by incrementProgress and slowSetProgressBar.
         * Because setProgress only works when called from the main UI thread we have to run this
         * method on the UI thread.
         *
         * @param newProgress Numerical progressValue of the loading bar
         */
        private void setProgressBar(final int newProgress) {

            // Always posted to the UI thread, so this can be called from any callback thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Values outside 0 to 100 are dropped silently.
                    if (newProgress <= 100 && newProgress >= 0) {
                        progressBar.setProgress(newProgress);
                        progress.setText(newProgress + "%");
                    }
                }
            });

        }

        /**
         * Set the total number of images in the image prefetch list, which is used when
         * incrementing the progresss of the image prefetching step.
         *
         * @param totalImageCount Total number of images to be prefetched.
         */
        private void setTotalImageCount(int totalImageCount) {
            // The current count starts over so that a new prefetch run begins at the start of the
            // images band.
            this.totalImageCount = totalImageCount;
            currentImageCount = 0;
        }

        /**
         * Increment the progress by 1. Returns whether or not another step of progress should be
         * taken.
         *
         * @param threshold Integer threshold value of the progress bar to complete this step.
         * @return False if the progress is past the threshold or the progress bar is >= 99.
         * Otherwise, return true to
         * {@link ProgressBarController#slowSetProgressBar(int, int, Runnable)} that there is more
         * progress to take.
         */
        private boolean stepProgress(int threshold) {
            // Stops when the bar is already above the threshold or the next tick would reach 100.
            // From 0 with threshold 9, it ticks up to 10 and then stops. With threshold 99, it
            // stops at 99.
            if (progressBar.getProgress() > threshold || (progressBar.getProgress() + 1) >= 100) {
                return false;
            }
            // Called only from the handler runnable, so it changes the view directly on the main
            // thread.
            progressBar.setProgress(progressBar.getProgress() + 1);
            progress.setText(progressBar.getProgress() + "%");
            return true;
        }

        /**
         * Slowly sets the progressBar of the progress bar, mimicing the behavior of an actual load
         * when the entire OTA process may be very quick.
         *
         * @param threshold Integer threshold value of the progress bar to complete this step.
         * @param delay     Delay between each incremental step of progress.
         * @param nextStep  Runnable to run after this progress step has completed.
         */
        private void slowSetProgressBar(final int threshold, final int delay,
                                        final Runnable nextStep) {
            // Animation calls are never cancelled, so overlapping calls each tick the same bar
            // until they reach their own threshold. If the bar is already above the threshold,
            // nextStep runs after a single delay.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Handler is created inside the UI runnable, so it is tied to the main
                    // thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (stepProgress(threshold)) {
                                // Posts this same runnable again, which keeps the loop going until
                                // stepProgress returns false.
                                new Handler().postDelayed(this, delay);
                            } else if (nextStep != null) {
                                // nextStep runs on the main thread, once the last tick is done.
                                nextStep.run();
                            }
                        }
                    }, delay);
                }
            });
        }
    }

    /**
     * Inner Objects ----------------------------------------------------------------------------
     */

    @dagger.Module
    public class ActivityModule {
    }

    /**
     * Scope for bindings that live as long as one LoadingActivity component.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface LoadingActivityScope {
    }

    // ---------------------------------------------------------------------------------------------

    @LoadingActivityScope
    @Subcomponent(modules = ActivityModule.class)
    public interface Component {
        void inject(LoadingActivity loadingActivity);

        /**
         * Builder used by inject: it binds the activity instance, takes the module and then builds
         * the component.
         */
        @Subcomponent.Builder
        interface Builder {
            /**
             * Makes the activity itself available as a binding inside the subcomponent.
             */
            @BindsInstance
            Builder loadingActivity(LoadingActivity loadingActivity);

            Builder activityModule(ActivityModule module);

            Component build();
        }
    }

    // ---------------------------------------------------------------------------------------------

    private Component mLoadingActivityComponent;

}
