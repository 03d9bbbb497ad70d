/*
 * Runs a first-launch intro. When the view is created it either goes straight to HomeActivity, if
 * the user has already seen the intro, or places a slide fragment in the content container and
 * tries to show an interstitial video ad over it. While an ad is expected the fragment's own view
 * is hidden. A three-second timeout, a load failure or the lack of a configured ad unit falls back
 * to the slides, whose countdown bar marks the intro as seen and opens home when it ends. If the
 * ad is shown, the fragment registers for application activity callbacks and overlays a themed
 * copy of its header and footer, with its own timer, on the video player. Delayed runnables and
 * timer callbacks read mState, didSignIn and didPause to decide whether their step still applies,
 * and the static remaining time lets a paused or recreated countdown continue.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.User;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.BaseVideoPlayerActivity;
import com.lanravo.mopub.mobileads.FTUEInterstitialDelegate;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment that presents the ftue to first time users:
 * Flow:
 * {@link FTUEFragment} ->
 * {@link AdProviderMoPub#displayAdForUnit} ->
 * {@link FTUEFragment#launchSlideFragment()} ->
 * {@link FTUEFragment#launchAvatarScreen()} ->
 * {@link FTUEFragment#launchHomeActivity()}
 */
public class FTUEFragment extends Fragment implements PickAvatarFragment.PickAvatarListener, Application.ActivityLifecycleCallbacks, SignInFragment.OnViewDestroyListener {

    /**
     * A static member that keeps track of when to stop the ftue timer between lifecycles
     */
    private static long mMillisUntilFinished = -1;

    /**
     * ota package url
     */
    private static String otaBasePackageURL = "";

    /**
     * Custom theme url
     */
    private static String customThemeURL = "";

    /**
     * Keeps the state in order to make sure the flow continues in order
     */
    private FTUEState mState = FTUEState.INITIALIZED;

    /**
     * An enum to signify what FTUE flow we are in
     */
    enum FTUEState {
        /**
         * Initialized {@link FTUEState}
         */
        INITIALIZED,
        /**
         * Showing the slides fragment from the flow {@link FTUEFragment#launchSlideFragment()}
         */
        SHOWING_SLIDES,
        /**
         * Showing the video from the flow {@link FTUEFragment#setupInterstitialDelegate()}
         */
        SHOWING_VIDEO,
        /**
         * Allowing the user to create their avatar {@link FTUEFragment#launchAvatarScreen()}
         */
        EDITING_AVATAR,
        /**
         * The FTUE state when we launch the sign in from the current FTUE state
         */
        SIGN_IN_EXISTING
    }

    /**
     * The time to wait for the ad to load
     */
    private final long LOAD_AD_TIMEOUT = 3000; // mil seconds

    /**
     * The context of the application and activity
     */
    private Context mContext;

    /**
     * A convenience variable for getting system services
     */
    private LayoutInflater mLayoutInflater;

    private final String PHONE_LANDSCAPE_AD_UNIT_KEY = "AndroidPhone_landscape";
    private final String PHONE_PORTRAIT_AD_UNIT_KEY = "AndroidPhone_portrait";
    private final String TABLET_LANDSCAPE_AD_UNIT_KEY = "AndroidTablet_landscape";
    private final String androidTabletPortrait = "AndroidTablet_portrait";

    /**
     * Global settings: ad units, the exit-allowed flag and the intro video length in seconds. It
     * is set in onCreate, so every reader needs onCreate to have run.
     */
    private LanravoPreferences globalPref;
    /**
     * Per-user preferences holding the has-seen-intro flag, which onViewCreated checks and the
     * countdown end, avatar screen and video timeout set.
     */
    private LanravoUserPreferences mPrefs;

    /**
     * If the user decided to create an account or sign in instead of pick an avatar through the FTUE
     */
    private boolean mSignInExisting;

    /**
     * Associate a contra const with the mopub video
     */
    private static String MOPUB_AD_KEY = "ftue_video";

    /**
     * The time the ad load started (in ms)
     */
    private long mStartLoadTime;

    /**
     * The slide fragment
     */
    private FTUESlideFragment mSlideFragment;

    /**
     * The progress bar timer
     */
    private CountDownTimer mProgressBarTimer;

    /**
     * The timer task that queues up against the load ad process to see if the ad took too long
     */
    private TimerTask mLoadAdTimerTask;

    /**
     * The video timer task that queues up against the video when viewed outside of an
     * {@link com.lanravo.mopub.mobileads.MoPubInterstitial}
     */
    private TimerTask mVideoTimer;

    /**
     * Bool telling us if the fragment should pause the ad load process
     */
    private boolean didPause;

    /**
     * The progress bar for the video ftue timer
     */
    private ProgressBar mProgressBar;

    /**
     * Store a bool to check if the slide fragment has loaded, so we only try to load the slide
     * fragment once
     */
    private boolean slideFragmentLoaded;

    /**
     * The sign in button
     */
    Button mSignIn;

    /**
     * The back button
     */
    Button mBack;

    /**
     * Set when either sign-in button is tapped. While true, a pending slide-show start is skipped
     * and the countdown end does not open home. onViewDestroyListener clears it again.
     */
    private boolean didSignIn = false;

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the fragment
     * from saved state.
     */
    public FTUEFragment() {
    }

    /**
     * Gets the time that the ftue should run
     * @param time the time of the length of the timer if not resumed
     * @param isPlaying if a mopub video is playing
     * @return millis until finished
     */
    public static long getTimerLength(long time, boolean isPlaying) {
        // Returns the saved remaining time unless none is saved (-1) or isPlaying is true.
        // Example: time 15000 and a saved 6000 give 6000 with isPlaying false, and 15000 with
        // isPlaying true. Callers pass whether an ad unit is configured as isPlaying, so resuming
        // from the saved value happens only when no unit exists.
        return mMillisUntilFinished != -1 && !isPlaying ? mMillisUntilFinished : time;
    }

    /**
     * Called by SignInFragment, which got this fragment as its listener in launchSignIn, when the
     * sign-in view is destroyed. Nothing restarts when the host is gone or a WelcomeActivity host
     * is already being destroyed, because the transactions below need a live activity.
     */
    @Override
    public void onViewDestroyListener() {
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed()) return;
        if (activity instanceof WelcomeActivity && ((WelcomeActivity)activity)
                .isOnDestroyCalled()) {
            return;
        }
        // Cancel the fallback and go back to the FTUE flow
        didSignIn = false;
        // Restarts the flow: slides go back into the container and a fresh ad load is tried. The
        // view is hidden only if that load was started.
        setupSlideFragment();
        hideSelf(setupInterstitialDelegate());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = getContext();
        this.mPrefs = LanravoUserPreferences.instance(getActivity());
        this.globalPref = LanravoPreferences.instance(getActivity());
        // Keyboard resizing is turned off for the intro; onDestroy restores adjust-pan on the same
        // window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mLayoutInflater = inflater;
        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.skz_fragment_ftue_intro, container, false);
        // The video overlay's sign-in button starts the activity with this extra, and
        // onViewCreated then opens sign-in directly.
        mSignInExisting = getActivity().getIntent().hasExtra("lanravo.sign_in_existing");
        // The footer goes first because it assigns mBack, which setBackButtonVisibility uses.
        // setupFTUEIntroMopub assigns the progress bar that setupSlideFragment later shows.
        setupFTUEIntroFooterBar(content);
        setupFTUEIntroHeaderBar(content);
        setupFTUEIntroMopub(content);
        setBackButtonVisibility(mBack, globalPref);
        setupFTUETheme(content, getContext());
        return content;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        AdProviderMoPub.onDestroy();
        // A user who has already seen the intro gets neither slides nor an ad: the database is
        // cleared and home is launched at once.
        if (mPrefs.hasSeenFTUEIntro()) {
            LanravoDBHelper.getInstance(activity).clearDBOnExists();
            launchHomeActivity();
        } else {
            setupSlideFragment();
            // The view stays hidden while an ad load is pending and becomes visible again if the
            // load fails or times out.
            hideSelf(setupInterstitialDelegate());
        }

        // On this path setupInterstitialDelegate returned false without loading anything. Clearing
        // the flag lets a later restart from onViewDestroyListener load the ad and the slides.
        if (mSignInExisting) {
            mSignInExisting = false;
            launchSignIn();
            // Visibility here depends only on whether an ad unit is configured.
            hideSelf(isMopubInterstitialAvailable(MOPUB_AD_KEY));
        }
        setupBackground();
    }

    /**
     * Launches the sign in flow
     */
    protected void launchSignIn() {
        // Ignored when the fragment is not attached, since getFragmentManager is used below.
        if (!isAdded()) return;
        // The prior state is handed to SignInFragment. mState becomes SIGN_IN_EXISTING, so neither
        // the countdown end nor the ad-failure fallback acts any more.
        FTUEState state = mState;
        mState = FTUEState.SIGN_IN_EXISTING;
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_EXISTING_USER");
        SignInFragment signInFragment = SignInFragment.newInstance(state);
        signInFragment.setListener(this);
        // Added by tag without a container view and placed on the back stack.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state.
        getFragmentManager()
                .beginTransaction()
                .add(signInFragment, "SKZ_SIGN_IN_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        // Adding another fragment does not pause this one, so doPause stops the load timeout and
        // the countdown explicitly. Otherwise the countdown could still open home behind sign-in.
        doPause();
    }

    /**
     * Launch the home screen activity
     */
    protected void launchHomeActivity() {
        launchHomeActivity(getActivity());
    }

    /**
     * Launch the home screen activity
     */
    protected void launchHomeActivity(@Nullable Activity activity) {
        // Returns only when the fragment is detached and no activity was passed; a detached
        // fragment given an activity still launches home.
        if (!isAdded() && activity == null) {
            return;
        }
        if (activity != null) {
            Intent homeActivity = new Intent(activity, HomeActivity.class);
            homeActivity.putExtra("BEGIN_FTUE_MATCH", true);
            activity.startActivity(homeActivity);
            // Only a WelcomeActivity host is finished; any other host stays below HomeActivity.
            if (activity instanceof WelcomeActivity) {
                activity.finish();
            }
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // No activity but an attached fragment: the intent is built from the application
            // context and started through the fragment.
            Intent activityIntent = new Intent(LanravoApplicationDelegate.getContext(), HomeActivity.class);
            activityIntent.putExtra("BEGIN_FTUE_MATCH", true);
            startActivity(activityIntent);
        }
    }

    /**
     * The style manager may return a Drawable, which is set directly, or a Uri, which Picasso
     * loads asynchronously. Any other value leaves the background unchanged.
     */
    private void setupBackground() {
        ImageView imageView = ViewUtils.byId(getView(), R.id.background_container_ftue);
        Object background = LanravoStyleManager.getBackground(getContext());
        if (background instanceof Drawable) {
            if (imageView != null) {
                imageView.setBackground((Drawable) background);
            }
        } else if (background instanceof Uri) {
            if (imageView != null) {
                Picasso.get().load(((Uri) background)).into(imageView);
            }
        }
    }

    /**
     * Static and given the root to style, so it themes both this fragment's layout and the overlay
     * copy inflated in onActivityStarted. Colors and font names come from named style constants.
     */
    private static void setupFTUETheme(final ViewGroup content, Context context) {
        int viewPrimaryColor = ReactStyleManagerModule.getColorForConstant("viewPrimaryColor");
        int textColorPrimary = ReactStyleManagerModule.getColorForConstant("textColorPrimary");
        String fontSecondary = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        String fontRegular = ReactStyleManagerModule.getFontForConstant("fontRegular");

        Button signIn = ViewUtils.byId(content, R.id.skz_ftue_sign_in_btn);
        Button back = ViewUtils.byId(content, R.id.skz_ftue_back_btn);
        // The button backgrounds, and the logo background below Oreo, must be GradientDrawable
        // shapes or these casts throw. Each one gets a 1-pixel border in the primary text color.
        GradientDrawable signInBg = (GradientDrawable) signIn.getBackground();
        int borderColor = textColorPrimary;
        signInBg.setStroke(1, borderColor);
        signIn.setTextColor(textColorPrimary);
        GradientDrawable backBg = (GradientDrawable) back.getBackground();
        backBg.setStroke(1, borderColor);
        back.setTextColor(textColorPrimary);
        final ImageView logo = ViewUtils.byId(content, R.id.ftue_game_logo);
        // Logo image with border
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            GradientDrawable logoBg = (GradientDrawable) logo.getBackground();
            logoBg.setStroke(1, textColorPrimary);
        } else {
            // No border behind the icon on Oreo and above
            logo.setBackground(null);
        }
        ViewGroup footer = ViewUtils.byId(content, R.id.skz_fragment_ftue_intro_footer);
        footer.setBackgroundColor(viewPrimaryColor);
        ViewGroup header = ViewUtils.byId(content, R.id.skz_fragment_ftue_intro_header);
        header.setBackgroundColor(viewPrimaryColor);

        TextView name = ViewUtils.byId(content, R.id.ftue_game_name);
        name.setTextColor(textColorPrimary);

        TextView lanravo = ViewUtils.byId(content, R.id.ftue_lanravo_text);
        lanravo.setTextColor(textColorPrimary);

        TextView poweredBy = ViewUtils.byId(content, R.id.ftue_powered_text);
        poweredBy.setTextColor(textColorPrimary);

        // Set the typefaces
        // Game Name
        name.setTypeface(Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontSecondary + ".otf"));
        // Buttons
        Typeface fontFaceRegular = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + fontRegular + ".otf");
        // Fonts are looked up as fonts/<name>.otf in the assets, and createFromAsset throws if the
        // file is absent.
        signIn.setTypeface(fontFaceRegular);
        back.setTypeface(fontFaceRegular);

        View container = content.findViewById(R.id.skz_fragment_content_container);
        // The content container gets the primary view color at 60% opacity; the progress layer
        // below gets the text color at 50%.
        float opacity = 0.6f;
        container.setBackgroundColor(LanravoStyleManager.applyOpacityToHexColor(viewPrimaryColor, opacity));

        ProgressBar timerBar = content.findViewById(R.id.skz_ftue_progress_bar);
        LayerDrawable timerDrawable = (LayerDrawable)timerBar.getProgressDrawable();
        opacity = 0.5f;
        int progressColor = LanravoStyleManager.applyOpacityToHexColor(textColorPrimary, opacity);
        // Only layer index 1 is tinted, so the progress layer list needs at least two layers.
        // SRC_IN keeps that layer's shape and replaces its color.
        timerDrawable.getDrawable(1).setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * GONE also removes the button's space from the footer.
     */
    private static void setBackButtonVisibility(Button backButton, LanravoPreferences preferences) {
        if (preferences.isExitAllowed()) {
            backButton.setVisibility(View.VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    private void setupFTUEIntroFooterBar(ViewGroup view) {
        mSignIn = ViewUtils.byId(view, R.id.skz_ftue_sign_in_btn);
        mBack = ViewUtils.byId(view, R.id.skz_ftue_back_btn);
        // didSignIn is set before launchSignIn, so a slide start already posted by
        // launchSlideFragment is skipped when it runs.
        mSignIn.setOnClickListener(v -> {
            didSignIn = true;
            launchSignIn();
        });
        // Back is handed to the activity, whose own back handling decides what happens.
        mBack.setOnClickListener(v -> getActivity().onBackPressed());
    }

    private void setupFTUEIntroHeaderBar(ViewGroup view) {
        TextView lanravo = ViewUtils.byId(view, R.id.ftue_lanravo_text);
        lanravo.setTypeface(Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf"));
        TextView poweredBy = ViewUtils.byId(view, R.id.ftue_powered_text);
        poweredBy.setTypeface(Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf"));

        final Drawable gameIcon = getActivity().getPackageManager().getApplicationIcon(getActivity().getApplicationInfo());
        RoundedBitmapDrawable roundedCornerBitmap = null;
        // Below Oreo the icon is cast to BitmapDrawable and rounded. From Oreo it is used as is,
        // since an icon there need not be a bitmap, as with adaptive icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Bitmap bitmap = ((BitmapDrawable)gameIcon).getBitmap();
            roundedCornerBitmap = AppUtils.createRoundCornerBitmap(getActivity(), bitmap, 20);
        }
        final String gameName = getActivity().getPackageManager().getApplicationLabel(getActivity().getApplicationInfo()).toString();

        ImageView logo = ViewUtils.byId(view, R.id.ftue_game_logo);
        TextView name = ViewUtils.byId(view, R.id.ftue_game_name);
        logo.setImageDrawable(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? roundedCornerBitmap: gameIcon);
        name.setWidth(getTitleTextWidth());
        name.setText(gameName);

        // Smaller text for long game names
        if (gameName.length() >= 15) {
            name.setTextSize(20);
        }
    }

    /**
     * Uses the display width in pixels. Example: a 1080-pixel screen gives (int)(1080 * 0.45) =
     * 486.
     */
    private int getTitleTextWidth() {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        final int screenWidth = point.x;
        double spaceToCover = 0.45;
        return (int)(screenWidth * spaceToCover);
    }

    /**
     * Gets if we have viewed then intro or not
     * @return if we have viewed the intro
     */
    private boolean isFTUEIntroViewed() {
        String viewed = globalPref.getSetting("ftue.intro.viewed");
        return !"".equals(viewed) || !"false".equals(viewed);
    }

    private void setupFTUEIntroMopub(View view) {
        mProgressBar = (ProgressBar)view.findViewById(R.id.skz_ftue_progress_bar);
        // Progress is in thousandths of the intro length, and startProgressBarTimer scales elapsed
        // time onto this maximum.
        mProgressBar.setMax(1000);
    }

    /**
     * Setup the interstitial delegate for launching the mopub interstitial
     * @return if a {@link MoPubInterstitial} was launched
     */
    private boolean setupInterstitialDelegate() {
        // With the sign-in extra nothing is loaded and the slides are not started; onViewCreated
        // opens sign-in instead.
        if (mSignInExisting) return false;

        // The load, failure and timeout paths share mLoadAdTimerTask. Whichever clears it first
        // decides whether the ad or the slides take over.
        class FTUEInterstitialDelegateImplementation extends FTUEInterstitialDelegate {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                // Locked on the fragment. A load that arrives after the timeout or doPause has
                // cleared the task is ignored and never shown.
                synchronized (FTUEFragment.this) {
                    // Logs load time in seconds since mStartLoadTime; 1840 ms logs 1.84.
                    ContraUtils.log(getClass().getSimpleName(), "d", String.format("FTUE ad loaded in: %.02f", (SystemClock.elapsedRealtime() - mStartLoadTime) / 1000f));
                    if (mLoadAdTimerTask == null) return;
                    mLoadAdTimerTask.cancel();
                    mLoadAdTimerTask = null;

                    this.loadedInterstitial = interstitial;
                    // After the base handling, the fragment registers for activity lifecycle
                    // callbacks so onActivityStarted can overlay the player. onDestroyView
                    // unregisters them.
                    super.onInterstitialLoaded(interstitial);
                    ((Application)getActivity().getApplicationContext()).registerActivityLifecycleCallbacks(FTUEFragment.this);

                    // mState becomes SHOWING_VIDEO before show, so the failure fallback and
                    // onActivityStopped see the video state.
                    if (interstitial.isReady()) {
                        mState = FTUEState.SHOWING_VIDEO;
                        interstitial.show();
                    }
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // The slides start only if the flow is still INITIALIZED, not if a timeout already
                // launched them or sign-in began.
                if (mLoadAdTimerTask != null) {
                    mLoadAdTimerTask.cancel();
                }
                mLoadAdTimerTask = null;
                if (mState == FTUEState.INITIALIZED) {
                    hideSelf(false);
                    launchSlideFragment();
                }
            }

            @Override
            public void onInterstitialShown(final MoPubInterstitial interstitial) {
                // With a configured length in seconds, ad provider state is torn down on the main
                // thread 2 seconds after it. Example: "15" fires after 17000 ms; a non-numeric
                // value makes parseInt throw.
                String length = LanravoPreferences.instance().getSettings().get("intro.video.length");
                if (length != null && length.length() > 0) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdProviderMoPub.onDestroy();
                            interstitial.getActivity();
                        }
                    }, Integer.parseInt(length)*1000 + 2000);
                }
            }
        }
        FTUEInterstitialDelegate delegate = new FTUEInterstitialDelegateImplementation();
        // Record a time stamp for calculating pre-loading times
        mStartLoadTime = SystemClock.elapsedRealtime();
        MoPubAdUnits[] unit = globalPref.getMopubAdUnits();
        if (isMopubInterstitialAvailable(MOPUB_AD_KEY)) {
            String unitKey = AdProviderMoPub.getUnitKey(MOPUB_AD_KEY, unit, getActivity());
            AdProviderMoPub.displayAdForUnit(getActivity(), unitKey, delegate);
            // After LOAD_AD_TIMEOUT (3000 ms) this runs on the Timer thread. It clears itself, so
            // any later load callback is ignored, then falls back to the slides on the UI thread.
            mLoadAdTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mLoadAdTimerTask = null;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!slideFragmentLoaded) {
                                hideSelf(false);
                                launchSlideFragment();
                            }
                        }
                    });
                }
            };
            new Timer().schedule(mLoadAdTimerTask, LOAD_AD_TIMEOUT);
            return true;
        } else {
            // No ad unit: the slides start directly, and no timeout exists for load callbacks to
            // race against.
            if (!slideFragmentLoaded) {
                launchSlideFragment();
            }
            mLoadAdTimerTask = null;
        }
        return false;
    }

    /**
     * True only when ad units are stored and the key resolves to a non-empty unit key; a null
     * array or a null or empty key gives false.
     */
    private boolean isMopubInterstitialAvailable(String key) {
        MoPubAdUnits[] unit = globalPref.getMopubAdUnits();
        if (unit != null) {
            String unitKey = AdProviderMoPub.getUnitKey(key, unit, getActivity());
            return unitKey != null && unitKey.length() > 0;
        }
        return false;
    }

    /**
     * Callback from PickAvatarFragment, which has this fragment as its target. Inside HomeActivity
     * it navigates home; otherwise it starts HomeActivity and finishes the host.
     */
    @Override
    public void onPickComplete(User user) {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).navigateHome();
        } else {
            startActivity( new Intent(getActivity(), HomeActivity.class));
            getActivity().finish();
        }
    }

    /**
     * Launches the avatar screen
     */
    protected void launchAvatarScreen() {
        // The intro is marked seen and the database cleared before the guards, so both hold even
        // when the picker is not shown.
        if (!isAdded()) return;
        mState = FTUEState.EDITING_AVATAR;
        LanravoDBHelper.getInstance(getActivity()).clearDBOnExists();
        mProgressBar.setVisibility(View.GONE);
        mPrefs.setHasSeenFTUEIntro(true);
        PickAvatarFragment pickAvatarFragment = PickAvatarFragment.newInstance(R.layout.fragment_pick_avatar, R.drawable.bg_unlocked, true);
        pickAvatarFragment.setStartGameOnFinish(true);
        pickAvatarFragment.setTargetFragment(this, 0);
        FragmentManager fm = null;
        // Skipped when the activity is gone or a WelcomeActivity host is being destroyed.
        // Otherwise the picker replaces the slides in the container and goes on the back stack.
        if (getActivity() != null
                && !getActivity().isDestroyed()
                && (fm = getFragmentManager()) != null) {
            if (getActivity() instanceof WelcomeActivity
                    && ((WelcomeActivity)getActivity()).isOnDestroyCalled()) {
                return;
            }
            fm.beginTransaction()
                .replace(R.id.skz_fragment_content_container, pickAvatarFragment, "SKZ_PICK_AVATAR_FRAGMENT")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack(null)
                .commitAllowingStateLoss();
        }
    }

    /**
     * Sets up the slide fragment
     */
    private void setupSlideFragment() {
        // Shows the countdown bar and replaces the container with a new slide fragment; the slide
        // show starts later from launchSlideFragment.
        if (!isAdded()) return;
        mProgressBar.setVisibility(View.VISIBLE);
        mSlideFragment = new FTUESlideFragment();
        mSlideFragment.setTargetFragment(this, 0);
        FragmentManager fm = null;
        if (getActivity() != null
                && !getActivity().isDestroyed()
                && (fm = getFragmentManager()) != null) {
            if (getActivity() instanceof WelcomeActivity
                    && ((WelcomeActivity)getActivity()).isOnDestroyCalled()) {
                return;
            }
            fm.beginTransaction()
                    .replace(R.id.skz_fragment_content_container, mSlideFragment, "SKZ_FTUE_SLIDE_FRAGMENT")
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(mSlideFragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    private void startProgressBarTimer(final ProgressBar progress, LanravoPreferences preferences) {
        // Nothing runs unless a length in seconds is configured, and Integer.valueOf throws on a
        // non-numeric value.
        String length = preferences.getSettings().get("intro.video.length");
        if (length != null && length.length() > 0) {
            final long introLengthMillis = (Integer.valueOf(length) * 1000);
            long timerLength = getTimerLength(introLengthMillis, isMopubInterstitialAvailable(MOPUB_AD_KEY));
            // Ticks every 10 ms for the resolved length, which is either the full length or the
            // saved remainder.
            mProgressBarTimer = new CountDownTimer(timerLength, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Progress is measured against the full length even after a resume, so the bar
                    // continues where it stopped. Example: a 10 s intro resumed with 6000 ms left
                    // first shows about (10000 − 6000) × 1000 / 10000 = 400.
                    double remainder = introLengthMillis - millisUntilFinished;
                    double scale = 1000d / introLengthMillis;
                    // Scale the elapsed time to the bar's max of 1000
                    progress.setProgress((int)(float)(remainder * scale));
                    // Saved every tick so that a pause, resume or new instance can continue the
                    // countdown.
                    mMillisUntilFinished = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // -1 means nothing is saved, so the next countdown runs its full length.
                    mMillisUntilFinished = -1;
                    // Only a countdown that ends during the slides, with no sign-in started, marks
                    // the intro seen and opens home.
                    if (mState == FTUEState.SHOWING_SLIDES && !didSignIn) {
                        mPrefs.setHasSeenFTUEIntro(true);
                        launchHomeActivity();
                    }
                }
            };
            mProgressBarTimer.start();
        }
    }

    private void launchSlideFragment() {
        // Returns without changing state if there is no usable activity or fragment manager, or a
        // WelcomeActivity host is being destroyed.
        if (getActivity() == null || getActivity().isDestroyed() || getFragmentManager() == null) return;
        if (getActivity() instanceof WelcomeActivity
                && ((WelcomeActivity)getActivity()).isOnDestroyCalled()) {
            return;
        }
        // Set before the delayed start, so onResume and the countdown end already treat the slides
        // as showing.
        mState = FTUEState.SHOWING_SLIDES;
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_VIDEO_LOAD_FAIL");
        final Handler handler = new Handler(Looper.getMainLooper());
        // The delay is 3000 ms with an ad unit and 500 ms without one; after a pause it is 0, so
        // resuming is immediate.
        long delay = isMopubInterstitialAvailable(MOPUB_AD_KEY) ? LOAD_AD_TIMEOUT : 500;
        if (didPause) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, so a sign-in tap during the delay cancels the
                // start.
                if (!didSignIn) {
                    startProgressBarTimer(mProgressBar, globalPref);
                    mSlideFragment.startSlideShow();
                }
            }
        }, delay);
    }

    /**
     * Returns the countdown bar found in onCreateView; it is null before that.
     */
    public ProgressBar getProgressBar() {
        return mProgressBar;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Only a fragment paused during the slides restarts them. With no ad unit the countdown
        // resumes from the saved remaining time.
        if (didPause && mState == FTUEState.SHOWING_SLIDES) {
            launchSlideFragment();
        }
    }

    /**
     * Once registered in onInterstitialLoaded, this hears every app activity start, but only the
     * video player is handled.
     */
    @Override
    public void onActivityStarted(final Activity activity) {
        // Overlay the FTUE header and footer on top of the video player
        if (activity instanceof BaseVideoPlayerActivity) {
            final ViewGroup content = (ViewGroup)(activity.findViewById(android.R.id.content));
            // A second copy of the intro layout is inflated with the inflater kept from
            // onCreateView. It is themed like the fragment's view and has its own bar with maximum
            // 1000.
            final ViewGroup intro = (ViewGroup)mLayoutInflater.inflate(R.layout.skz_fragment_ftue_intro, null, false);
            LanravoPreferences preferences = LanravoPreferences.instance(activity);
            String length = preferences.getSettings().get("intro.video.length");
            boolean hasLength = length != null && length.length() > 0;
            // A missing length gives 0 seconds, and the auto-exit task below is then never
            // scheduled.
            int introLengthSeconds = hasLength ? Integer.parseInt(length) : 0;
            final Button back = (Button)intro.findViewById(R.id.skz_ftue_back_btn);
            final Button signIn = (Button)intro.findViewById(R.id.skz_ftue_sign_in_btn);
            final ProgressBar bar = (ProgressBar)intro.findViewById(R.id.skz_ftue_progress_bar);
            bar.setMax(1000);
            setBackButtonVisibility(back, globalPref);
            setupFTUETheme(intro, getContext());
            // The overlay countdown runs on the overlay's bar and replaces mProgressBarTimer.
            startProgressBarTimer(bar, globalPref);
            Timer timer = new Timer();
            // When the video length elapses, on the Timer thread, the intro is marked seen and the
            // player starts WelcomeActivity for a result with the back-from-intro extra.
            mVideoTimer = new TimerTask() {
                @Override
                public void run() {
                    mVideoTimer = null;
                    mPrefs.setHasSeenFTUEIntro(true);
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    intent.putExtra("IS_BACK_FROM_FTUE", true);
                    activity.startActivityForResult(intent, 2455);
                }
            };
            if (hasLength) {
                timer.schedule(mVideoTimer, introLengthSeconds*1000);
            }
            getActivity().runOnUiThread(() -> {
                // Overlay sign-in cancels the pending auto-exit and starts WelcomeActivity with
                // the sign-in extra, which onCreateView reads.
                signIn.setOnClickListener(v -> {
                    didSignIn = true;
                    if (mVideoTimer != null) {
                        mVideoTimer.cancel();
                        mVideoTimer = null;
                    }
                    Intent intent = new Intent(activity, WelcomeActivity.class);
                    intent.putExtra("lanravo.sign_in_existing", true);
                    activity.startActivityForResult(intent, 2455);
                });
                setupFTUEIntroHeaderBar(intro);
                ViewGroup bg = (ViewGroup) intro.findViewById(R.id.skz_fragment_ftue_background);
                // A transparent overlay background keeps the video visible beneath the header and
                // footer.
                if (bg != null) {
                    bg.setBackgroundColor(Color.TRANSPARENT);
                }
                // Added as the last child of the player's content view, so it draws above the
                // video.
                content.addView(intro, content.getChildCount());
            });
        }
    }

    /**
     * Also called by launchSignIn, where no lifecycle pause happens.
     */
    public void doPause() {
        // Clearing the load timeout also makes onInterstitialLoaded ignore an ad that arrives
        // afterward.
        if (mLoadAdTimerTask != null) {
            mLoadAdTimerTask.cancel();
            mLoadAdTimerTask = null;
        }
        // The countdown stops, but the static remaining time keeps its last tick for the resume.
        if (mProgressBarTimer != null) {
            mProgressBarTimer.cancel();
            mProgressBarTimer = null;
        }
        if (mSlideFragment != null) {
            mSlideFragment.onPause();
        }
        // Makes the next launchSlideFragment start without delay.
        didPause = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        doPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the adjust-pan mode replaced in onCreate and tears down ad provider state.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AdProviderMoPub.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ContraUtils.log(getClass().getSimpleName(), "d", "onDestroyView");
        AdProviderMoPub.onDestroy();
        // Unregisters the callbacks added in onInterstitialLoaded. Any exception, such as one from
        // an activity already gone, is ignored.
        try {
            ((Application) getActivity().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Ad state is torn down when the player stops only while mState is still SHOWING_VIDEO.
        if (activity instanceof BaseVideoPlayerActivity && mState == FTUEState.SHOWING_VIDEO) {
            AdProviderMoPub.onDestroy();
        }
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Unlike onActivityStopped, this tears down ad state whenever a player activity is
        // destroyed, whatever the state.
        if (activity instanceof BaseVideoPlayerActivity) {
            AdProviderMoPub.onDestroy();
        }
    }

    /**
     * true hides the view with GONE and false shows it. Callers pass whether an ad load started,
     * so the intro stays out of the way while an ad is pending. Does nothing before the view
     * exists.
     */
    private void hideSelf(boolean adShouldHide) {
        View view = getView();
        if (view != null) {
            view.setVisibility(adShouldHide ? View.GONE : View.VISIBLE);
        }
    }
}
