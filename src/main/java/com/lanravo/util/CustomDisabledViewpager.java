/*
 * Turns off all user touch handling, so pages change only from code. At construction it uses
 * reflection to put a DurationScroller into ViewPager's private mScroller field. That scroller
 * scales every requested scroll duration by a factor. If the reflection fails, the stock scroller
 * stays and setScrollDurationFactor has no effect.
 */
package com.lanravo.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * ViewPager that the user cannot swipe (pages change only from code) and whose page change
 * animation can be slowed down by a factor.
 */
public class CustomDisabledViewpager extends ViewPager {

    /**
     * Null when the scroller could not be swapped in.
     */
    private DurationScroller mScroller;

    public CustomDisabledViewpager(Context context) {
        super(context);
        installScroller();
    }

    public CustomDisabledViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    /**
     * Multiplies the duration of page change animations by the given factor.
     */
    public void setScrollDurationFactor(int factor) {
        if (mScroller != null) {
            // For example, a factor of 3 turns a 200 ms page animation into 600 ms.
            mScroller.mFactor = factor;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting, and never handling in onTouchEvent, means a swipe can't start a page
        // change and the events go unconsumed.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    private void installScroller() {
        try {
            // Depends on the private field name "mScroller" in the ViewPager class; if that field
            // is missing, the exception below is only logged.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            mScroller = new DurationScroller(getContext());
            scrollerField.set(this, mScroller);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            ContraUtils.log("CustomDisabledViewpager", "w", e, "Could not replace the ViewPager scroller");
        }
    }

    private static class DurationScroller extends Scroller {
        // Same curve as ViewPager's own scroller.
        private static final Interpolator QUINTIC = t -> {
            // Quintic ease-out, (t - 1)^5 + 1. For example, t = 0.5 gives -0.03125 + 1 = 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        };

        private double mFactor = 1;

        DurationScroller(Context context) {
            super(context, QUINTIC);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The scaled duration is truncated to an int; for example, 250 * 1.5 = 375.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
