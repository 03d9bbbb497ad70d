/*
 * Runs a timed intro slideshow of three image pages inside the parent FTUEFragment, driving the
 * parent's progress bar and finally asking the parent to open the home screen. The parent comes
 * from getTargetFragment in onCreate and is cast to FTUEFragment, so this fragment must be created
 * with such a target set. startSlideShow reads the intro video length in seconds from settings. It
 * then starts a CountDownTimer that maps elapsed time onto the progress bar and onto one of the
 * three slides. onPause cancels the timer and clears the started flag, so a later startSlideShow
 * starts it again.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.CustomDisabledViewpager;

import java.lang.ref.WeakReference;

public class FTUESlideFragment extends Fragment {
    private PagerAdapter mPagerAdapter;
    private CustomDisabledViewpager mImageSlideshowViewPager;
    private CountDownTimer mCountdownTimer;
    private ProgressBar mProgressBar;
    /**
     * Holds the parent without keeping it alive, so get() returns null once the parent is
     * collected.
     */
    private WeakReference<Fragment> parentFragment;
    private boolean mSlideShowStarted;

    public FTUESlideFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentFragment = new WeakReference<>(getTargetFragment());
        mProgressBar = ((FTUEFragment) parentFragment.get()).getProgressBar();
        if (mProgressBar != null) {
            // A maximum of 1000 matches the 1000.0 factor in onTick, so progress is measured in
            // tenths of a percent of the video length.
            mProgressBar.setMax(1000);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ftueslide, container, false);

        mImageSlideshowViewPager =
                (CustomDisabledViewpager) rootView.findViewById(R.id.image_slideshow_viewpager);

        mImageSlideshowViewPager.setScrollDurationFactor(6);

        mPagerAdapter = new ImageSlidePagerAdapter(getChildFragmentManager());
        setupPager();

        return rootView;
    }

    private void setupPager() {
        mImageSlideshowViewPager.setAdapter(mPagerAdapter);
        mImageSlideshowViewPager.setPageTransformer(false, new DepthPageTransformer());

        // Returning false leaves each touch event unconsumed, so the view pager still handles it.
        mImageSlideshowViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void startSlideShow() {
        // The flag prevents a second timer from running alongside the first. onPause clears it.
        if (mSlideShowStarted) {
            //already started
            return;
        }

        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_SLIDESHOW_START");

        mSlideShowStarted = true;
        final LanravoPreferences preferences = LanravoPreferences.instance(getActivity());
        String videoLengthStr = preferences.getSettings().get("intro.video.length");
        // With the setting missing or empty, no timer starts, the slides do not move and
        // launchHomeActivity is never called from here. A non-numeric value makes Integer.valueOf
        // throw.
        if (videoLengthStr != null && videoLengthStr.length() > 0) {
            final int videoLength =
                    Integer.valueOf(preferences.getSettings().get("intro.video.length"))
                            * 1000;

            // The division is done in integers before conversion to float, so a 10000 ms video
            // gives 3333 ms per slide.
            final float timePerSlide = videoLength / 3;

            final long timerLength = FTUEFragment.getTimerLength(videoLength, false);

            // The timer can be shorter than the video, so the first slide reflects the time
            // already passed. For example, with videoLength 9000, timePerSlide 3000 and
            // timerLength 4000, the result is floor(5000 / 3000) = 1. Math.min caps the index at
            // 2, the last page.
            final int firstSlide = (int) Math.floor((videoLength - timerLength) / timePerSlide);
            mImageSlideshowViewPager.setCurrentItem(Math.min(firstSlide, 2), true);

            mCountdownTimer = new CountDownTimer(timerLength, 10) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // timeSpent starts at videoLength minus timerLength and rises to videoLength.
                    // With the numbers above, 4000 ms remaining gives timeSpent 5000 and progress
                    // 5000 * 1000 / 9000, which is about 555.
                    int timeSpent = videoLength - (int) millisUntilFinished;

                    int slideNumber = (int) Math.floor(timeSpent / timePerSlide);

                    float percentage = (float) (timeSpent * (1000.0 / videoLength));

                    mProgressBar.setProgress((int) percentage);

                    // The pager moves only when the computed slide changes, not on every 10 ms
                    // tick.
                    if (mImageSlideshowViewPager.getCurrentItem() != Math.min(slideNumber, 2)) {
                        mImageSlideshowViewPager.setCurrentItem(Math.min(slideNumber, 2), true);
                    }
                }

                @Override
                public void onFinish() {
                    LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INTRO_SLIDESHOW_COMPLETE");
                    ((FTUEFragment) parentFragment.get()).launchHomeActivity();
                }
            };

            mCountdownTimer.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the flag lets startSlideShow run again after resume, which starts a new timer
        // from scratch.
        mSlideShowStarted = false;
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }

        mCountdownTimer = null;
    }

    /**
     * Always exactly three pages, each built by ImageSlideFragment.newInstance from its position.
     */
    private class ImageSlidePagerAdapter extends FragmentStatePagerAdapter {
        ImageSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ImageSlideFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    /**
     * Depth page transformer. Used to reveal a new page under the current page once the current
     * page is scrolled.
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * The scale of a page that has slid fully off to the right.
         */
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) {
                // Fade the page out.
                view.setAlpha(1 - position);

                // Counteract the default slide transition
                view.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For position 0.5, alpha is 0.5, the page is shifted left by half its width, and
                // the scale is 0.75 + 0.25 * 0.5 = 0.875.
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else {
                // This page is way off-screen to the right.
                view.setAlpha(0);
            }
        }
    }

}
