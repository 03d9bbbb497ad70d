/*
 * Presents a full-screen tutorial dialog with one image and an OK button, configured entirely from
 * its argument bundle. onCreateView reads the pregame flag and passes the inflated root through
 * four setup steps: choosing the image source, wiring the OK button, positioning or hiding the
 * bouncing arrow, and optionally adding a spotlight around the OK button. The spotlight view is
 * kept in a field so the OK click can stop its repeating task. In the pregame variant, OK starts
 * the game through ReactVersusManagerModule instead of dismissing the dialog.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.views.SpotlightMaskedView;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * Game tutorial overlay, with an optional pregame variant.
 * As long as there is an image url, we can use this as a tutorial screen.
 */
public class GameTutorialFragment extends OverlayDialogFragment {
    private static final String TAG = GameTutorialFragment.class.getSimpleName();
    /**
     * Argument keys are built from the fully qualified class name, which makes them specific to
     * this fragment's bundle.
     */
    public static final String IS_PREGAME_TUTORIAL = GameTutorialFragment.class.getName() + ".TUTORIAL";
    public static final String PREGAME_TUTORIAL_IMAGE_URL = GameTutorialFragment.class.getName() + ".TUTORIAL.IMAGE";
    /**
     * The same inset is applied on all four sides of the spotlight cut-out around the OK button.
     */
    public static final int INSET_VALUE = 4;
    /**
     * setImageByBundle reads this argument key when there is neither a tutorial URL nor a stored
     * tutorial; the newInstance factories don't write it.
     */
    public static final String IMAGE_GAME_TAG = "game_image_url";

    /**
     * Stays null unless addSpotlight ran, so the OK click checks for null before stopping it.
     */
    private SpotlightMaskedView mSpotlightMaskedView;

    public static void show(FragmentManager fm) {
        if (fm != null) {
            // Shows the standard, non-pregame variant with an empty image URL, tagged with the
            // class's simple name.
            newInstance(false).show(fm, TAG);
        }
    }

    /**
     * Use this for opening game tutorial overlay on normal game play
     */
    public static GameTutorialFragment newInstance(boolean isPregameTutorial) {
        // An empty URL makes setupTutorialImage skip its first branch and fall through to the
        // stored or bundled image.
        return newInstance(isPregameTutorial, "");
    }

    /**
     * Use this for opening pregame version
     */
    public static GameTutorialFragment newInstance(boolean isPregameTutorial, String imageTutorialURL) {

        GameTutorialFragment fragment = new GameTutorialFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_PREGAME_TUTORIAL, isPregameTutorial);
        args.putString(PREGAME_TUTORIAL_IMAGE_URL, imageTutorialURL);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setupOnKeyListener();
        setFullscreen(true);
        // The root must be a FrameLayout because addSpotlight inserts at a child index and
        // setupArrowImage casts the arrow's params to FrameLayout.LayoutParams.
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_game_tutorial, container, false);
        Button okBtn = byId(view, R.id.ok_button);
        boolean isPregameTutorial = getArguments().getBoolean(IS_PREGAME_TUTORIAL);

        // setupFTUESpotlight runs after setupOkButton, but the click lambda reads the
        // mSpotlightMaskedView field at click time, so a spotlight created later is still stopped
        // on OK.
        setupTutorialImage(view);
        setupOkButton(view, okBtn, isPregameTutorial);
        setupArrowImage(view, okBtn, isPregameTutorial);
        setupFTUESpotlight(view, okBtn);

        return view;
    }

    /**
     * Disables back button on game tutorial modal overlay
     */
    private void setupOnKeyListener() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true, consuming the event, only for back-key events whose action is not
                // ACTION_DOWN (for example ACTION_UP); the back key's ACTION_DOWN and every other
                // key return false and get default handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_DOWN;
            }
        });
    }

    /***
     * Determine which tutorial image to show - local, overall tutorial or pregame tutorial.
     */
    private void setupTutorialImage(FrameLayout view) {

        final LanravoPreferences preferences = LanravoPreferences.instance(getActivity());

        ImageView gameImage = byId(view, R.id.game_image);
        String tutorialImageURL = getArguments().getString(PREGAME_TUTORIAL_IMAGE_URL);

        // The image source is chosen in priority order: the URL argument, then the stored
        // "tutorial_image_url" setting when HomeActivity reports a tutorial, then the bundle
        // image. A null and an empty string both count as no URL.
        if (tutorialImageURL != null && !tutorialImageURL.equals("")) {
            Picasso.get()
                    .load(tutorialImageURL)
                    .fit()
                    .into(gameImage);

        } else if (HomeActivity.getHomeActivity().isTutorialExists()) {
            String url = preferences.getSettings().get("tutorial_image_url");
            Picasso.get()
                    .load(url)
                    .fit()
                    .into(gameImage);

        } else {
            setImageByBundle(gameImage);
        }
    }

    private void setImageByBundle(ImageView gameImage) {
        Bundle args = getArguments();
        String gameImageURL = args.getString(IMAGE_GAME_TAG);
        Picasso.get()
                .load(gameImageURL)
                .fit()
                .into(gameImage);
    }

    /**
     * This sets up the logic for the FTUE tutorial.
     */
    private void setupFTUESpotlight(final FrameLayout view, Button okBtn) {
        // Flags come from the private "lanravo" preferences and default to false, so on a fresh
        // install the spotlight shows unless the "HELP" argument is true.
        SharedPreferences sharedPref = getContext().getSharedPreferences("lanravo", Context.MODE_PRIVATE);
        boolean isTabTutorialReviewed = sharedPref.getBoolean("SKZFTUETabTutorialViewed", false);
        boolean isMatchStreamTutorialReviewed = sharedPref.getBoolean("SKZFTUEMatchStreamTutorialViewed", false);

        boolean shouldDisplaySpotlight = shouldDisplaySpotlight(isTabTutorialReviewed, isMatchStreamTutorialReviewed);
        if (shouldDisplaySpotlight) {
            addSpotlight(view, okBtn);
        }
    }

    /**
     * Index childCount - 1 places the spotlight just beneath the topmost inflated child. For
     * example, with three children it goes in at index 2, and the former last child moves to index
     * 3 and stays drawn on top.
     */
    private void addSpotlight(final FrameLayout view, Button okBtn) {
        // spotlight masked view surrounds Ok button
        mSpotlightMaskedView = new SpotlightMaskedView(getContext());
        // One entry per side, each with the value INSET_VALUE.
        HashMap insets = new HashMap<>();
        insets.put("top", INSET_VALUE);
        insets.put("bottom", INSET_VALUE);
        insets.put("left", INSET_VALUE);
        insets.put("right", INSET_VALUE);
        mSpotlightMaskedView.setInsets(insets);
        mSpotlightMaskedView.setMaskCornerRadius(ThemeStyleManager.getViewCornerRadiusPrimary());
        // The button view and its resource id are both passed; both identify the same OK button.
        mSpotlightMaskedView.setMaskView(okBtn);
        mSpotlightMaskedView.setMaskRef(R.id.ok_button);

        mSpotlightMaskedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // When touch occurs, stop the spotlight's repeating task
                mSpotlightMaskedView.stopRepeatingTask(false);
                // Returning false leaves the touch unconsumed, so normal touch handling continues
                // after the task is stopped.
                return false;
            }
        });

        // insert just beneath the last child
        view.addView(mSpotlightMaskedView, view.getChildCount() - 1);
    }

    /**
     * On OK Click, the dismiss will occur on either the regular or pregame tutorial
     */
    private void setupOkButton(FrameLayout view, Button okBtn, final boolean isPregameTutorial) {
        View buttonBackground = byId(view, R.id.button_background);
        buttonBackground.setBackgroundColor(ThemeStyleManager.getViewPrimaryColor());
        okBtn.setOnClickListener(v -> {
            // stop spotlight feature
            if (mSpotlightMaskedView != null) {
                // Stopped before either dismissing or starting the game.
                mSpotlightMaskedView.stopRepeatingTask(true);
            }

            if (!isPregameTutorial) {
                dismiss();
            } else { // pregame tutorial, execute game start
                // Nothing on this path dismisses the overlay; it stays up while the game start
                // runs.
                ReactVersusManagerModule.executeGameStartRunnable();
            }
        });
    }

    /**
     * Shows arrow to indicate to tap here for pregame tutorial
     * Arrow is hidden when standard tutorial
     */
    private void setupArrowImage(FrameLayout rootView, Button okBtn, boolean isPregameTutorial) {
        ImageView arrowImageView = rootView.findViewById(R.id.arrow_tutorial);
        if (!isPregameTutorial) {
            arrowImageView.setVisibility(View.GONE);
            return;
        }

        Animation bounce = AnimationUtils.loadAnimation(getContext(), R.anim.bounce);
        arrowImageView.setAnimation(bounce);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) arrowImageView.getLayoutParams();
                // The arrow's bottom margin is set to the OK button's measured height. The
                // measured height is only known after a layout pass, which is why this waits for
                // the global layout.
                layoutParams.setMargins(0, 0, 0, okBtn.getMeasuredHeight());
                arrowImageView.setLayoutParams(layoutParams);
                // Removed after the first call so later layout passes don't re-apply the margin
                // and trigger another layout.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private boolean shouldDisplaySpotlight(boolean isTabTutorialReviewed, boolean isMatchStreamTutorialReviewed) {
        // A missing "HELP" argument reads as false. The spotlight shows only when HELP is false
        // and neither FTUE tutorial has been viewed.
        return !getArguments().getBoolean("HELP")
                && !isTabTutorialReviewed
                && !isMatchStreamTutorialReviewed;
    }
}
