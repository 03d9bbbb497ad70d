// Stand-in for chauthai's SwipeRevealLayout: a FrameLayout whose top (last) child is dragged left to reveal the first child behind it.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    public static class SimpleSwipeListener implements SwipeListener {
        @Override
        public void onClosed(SwipeRevealLayout view) {
        }

        @Override
        public void onOpened(SwipeRevealLayout view) {
        }

        @Override
        public void onSlide(SwipeRevealLayout view, float slideOffset) {
        }
    }

    private final int mTouchSlop;
    private SwipeListener mSwipeListener;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private float mOffset;
    private boolean mDragging;
    private boolean mOpened;
    ViewBinderHelper mBinderHelper;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * Jumps straight to the open position, with no animation. The library's open(boolean) can
     * animate.
     */
    void open() {
        setOffset(getRevealWidth());
    }

    void close() {
        setOffset(0);
    }

    void setOpened(boolean opened) {
        mOpened = opened;
        applyOffset(opened ? getRevealWidth() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mDragging) {
            applyOffset(mOpened ? getRevealWidth() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mStartOffset = mOffset;
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = Math.abs(ev.getX() - mDownX);
            mDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                setOffset(mStartOffset + mDownX - ev.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles only by whether more than half the reveal width is showing. The
                // library's release handling also weighs fling velocity. For example, with a 200px
                // reveal, an offset of 101 opens and an offset of 100 closes.
                if (mOffset > getRevealWidth() / 2f) {
                    open();
                } else {
                    close();
                }
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int getRevealWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    private void applyOffset(float offset) {
        // Clamps the offset to the range from 0 to the reveal width before moving the top child.
        mOffset = Math.max(0, Math.min(offset, getRevealWidth()));
        if (getChildCount() > 1) {
            getChildAt(getChildCount() - 1).setTranslationX(-mOffset);
        }
    }

    private void setOffset(float offset) {
        int revealWidth = getRevealWidth();
        applyOffset(offset);
        if (mSwipeListener != null) {
            mSwipeListener.onSlide(this, revealWidth == 0 ? 0f : mOffset / revealWidth);
        }
        boolean opened = revealWidth > 0 && mOffset >= revealWidth;
        boolean closed = mOffset <= 0;
        if ((opened && !mOpened) || (closed && mOpened)) {
            mOpened = opened;
            if (mBinderHelper != null) {
                mBinderHelper.onStateChanged(this, opened);
            }
            if (mSwipeListener != null) {
                if (opened) {
                    mSwipeListener.onOpened(this);
                } else {
                    mSwipeListener.onClosed(this);
                }
            }
        }
    }
}
