/*
 * Builds the achievements screen, which has two image buttons: one for ticketz and one for
 * trophies. onCreate loads the normal and pressed button gradients first, because themeMenu and
 * the touch listener need them once onCreateView has inflated the layout. The touch listener swaps
 * the button background to show a press, and it records in mPressedInside whether the press stayed
 * within the button. The click listener acts only when that flag is set. The ticketz button calls
 * LanravoModule and then empties the back stack. The trophies button empties the back stack and
 * then pushes TrophyHomeFragment into contents_container with slide animations.
 */
package com.lanravo.fragment;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.util.AutoResizeTextView;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.themeStyleManager.ThemeStyleManager;
import com.lanravo.widget.FontTextView;

/**
 * Displays the fragment for  tabs containing achievements information for the user
 * 1. Ticketz accumulated
 * 2. Amount of trophies won
 */
public class AchievementsFragment extends ThemeableFragment {

    /**
     * Set in onCreateView; themeMenu and the two listeners look up views through it, so it must be
     * inflated before they run.
     */
    private View mRootView;
    /**
     * Set by the touch listener, read by the click listener; a touch that leaves the button clears
     * it, and returning inside does not set it again.
     */
    private boolean mPressedInside;
    private GradientDrawable mButtonBackground;
    private GradientDrawable mButtonPressedBackground;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        getActivity().getApplicationContext();

        mButtonBackground = ThemeStyleManager.getBtnGradientTwo();
        mButtonPressedBackground = ThemeStyleManager.getDarkenedBtnGradientTwo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_achievements, container, false);
        themeMenu();
        // Both buttons share one touch listener and one click listener, and the click listener
        // tells them apart by view id.
        for (int id : new int[]{R.id.achievements_menu_ticketz_button, R.id.achievements_menu_trophies_button}) {
            mRootView.findViewById(id).setOnTouchListener(mTouchListener);
            mRootView.findViewById(id).setOnClickListener(mListener);
        }
        return mRootView;
    }

    @Override
    public String getTitle(){
        return getString(R.string.skz_menu_achievements);
    }

    private void themeMenu() {

        int themePrimaryColor = ThemeStyleManager.getViewPrimaryColor();
        int textColor = ThemeStyleManager.getBtnTextColorTwo();
        double backgroundColorOpacity = ThemeStyleManager.getOpacityTertiary();
        Typeface secondaryTypeface = ThemeStyleManager.getFontSecondary(getContext());

        // Fill the outlines
        int gradientStartColor = themePrimaryColor;
        int gradientEndColor = themePrimaryColor;
        int colorArray[] = {gradientStartColor, gradientEndColor};

        // One drawable is set on both outlines below, so the two outlines share its state.
        GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                colorArray);
        background.setCornerRadius(10.0f);

        View ticketzViewOutline = mRootView.findViewById(R.id.achievements_menu_ticketz_outline);
        AppCompatImageView ticketzViewBtn = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_ticketz_button);
        AppCompatImageView ticketzViewImg = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_ticketz_img);
        FontTextView ticketzViewText = (FontTextView) mRootView.findViewById(R.id.achievements_menu_ticketz_text);

        View trophyViewOutline = mRootView.findViewById(R.id.achievements_menu_trophies_outline);
        AppCompatImageView trophyViewBtn = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_trophies_button);
        AppCompatImageView trophyViewImg = (AppCompatImageView) mRootView.findViewById(R.id.achievements_menu_trophies_img);
        FontTextView trophyViewText = (FontTextView) mRootView.findViewById(R.id.achievements_menu_trophies_text);
        AutoResizeTextView trophyViewBadgeText = (AutoResizeTextView) mRootView.findViewById(R.id.achievements_menu_trophy_badge_text);

        ticketzViewOutline.setBackground(background);
        ticketzViewBtn.setBackground(mButtonBackground);
        ticketzViewImg.setColorFilter(textColor);
        ticketzViewText.setTextColor(textColor);
        ticketzViewText.setTypeface(secondaryTypeface);

        trophyViewOutline.setBackground(background);
        trophyViewBtn.setBackground(mButtonBackground);
        trophyViewImg.setColorFilter(textColor);
        trophyViewText.setTextColor(textColor);
        trophyViewText.setTypeface(secondaryTypeface);

        trophyViewBadgeText.setTypeface(secondaryTypeface);

        // Apply opacity to the background
        int gradientStartColorWithOpacity = LanravoStyleManager.applyOpacityToHexColor(themePrimaryColor, backgroundColorOpacity);
        // The container behind the buttons uses the primary color at the tertiary opacity, while
        // the outlines use the full primary color.
        mRootView.findViewById(R.id.achievements_menu_container).setBackgroundColor(gradientStartColorWithOpacity);
    }

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The cast holds because this listener is only attached to the two buttons, which
            // themeMenu also treats as AppCompatImageView.
            AppCompatImageView imageView = (AppCompatImageView) v;

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                imageView.setBackground(mButtonPressedBackground);
                mPressedInside = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // getX and getY are relative to the view, so the bounds start at 0,0 and run to
                // the view's own width and height.
                Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
                if (rect.contains((int) event.getX(), (int) event.getY())) {
                } else {
                    imageView.setBackground(mButtonBackground);
                    mPressedInside = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                imageView.setBackground(mButtonBackground);
            }
            // Returning false leaves the event to the view's default handling, which fires the
            // OnClickListener when the finger is released.
            return false;
        }
    };

    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.achievements_menu_ticketz_button && mPressedInside) {
                showTicketz();
            } else if (id == R.id.achievements_menu_trophies_button && mPressedInside) {
                showTrophies();
            }
        }
    };

    private void showTicketz() {
        // Does nothing when no LanravoModule instance exists.
        if (LanravoModule.getInstance() != null) {
            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            LanravoModule.getInstance().pushTicketzOTA();
            int backStackCount = supportFragmentManager.getBackStackEntryCount();
            if (backStackCount > 0) {
                // Popping inclusively back to the id of the first entry removes every entry, which
                // leaves the stack empty.
                FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(0);
                supportFragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Runs the queued pop at once instead of on a later pass.
                supportFragmentManager.executePendingTransactions();
            }
        }
    }

    private void showTrophies() {
        TrophyHomeFragment trophyHomeFragment = new TrophyHomeFragment();
        FragmentManager fm = getActivity().getSupportFragmentManager();

        // Reset the back stack if it is not empty
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            // The immediate pop finishes before the new transaction starts, so the replace acts on
            // the base state and the stack holds only this one entry afterward.
            fm.popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        HomeActivity.getHomeActivity().addPushedFragment(trophyHomeFragment);
        FragmentTransaction ft = fm.beginTransaction();
        // The four animations are for enter, exit, pop-enter and pop-exit, in that order.
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left, R.anim.slide_out_right);
        ft.replace(R.id.contents_container, trophyHomeFragment);
        // Back then reverses the replace and returns to the screen left after the clear.
        ft.addToBackStack(null);
        ft.commit();
    }
}
