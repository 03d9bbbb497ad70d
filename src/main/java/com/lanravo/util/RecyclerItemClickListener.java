/*
 * Turns the touch events a RecyclerView offers for interception into tap, touch-down and
 * move-outside callbacks on a BaseItemClickListener, and never consumes them. An ACTION_DOWN over
 * a child, outside its expanded area, records that child and its bounds in shared fields. Later
 * ACTION_UP events inside those bounds report a click, and ACTION_MOVE events outside them report
 * a swipe outside for the recorded view. While moving over the same view, the recorded bounds
 * follow its current top.
 */
package com.lanravo.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final BaseItemClickListener listener;
    private final GestureDetector gestureDetector;
    private View currentView;
    private Rect viewOccupiedSpace;
    private interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static abstract class BaseItemClickListener implements OnItemClickListener {
        public void isSwipeOutside(View view, int position) {}
        public void onTouchDown(View view, int position){}
    }

    public RecyclerItemClickListener(Context context, final BaseItemClickListener listener) {
        this.listener = listener;

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                    return true;
            }
        });
    }

    private int viewHeight;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View childView = rv.findChildViewUnder(e.getX(), e.getY());
        // Runs before the checks below so that the click and outside tests use bounds that match
        // the view's scrolled position.
        adjustOccupiedSpaceIfScrollingInExpandedView(e, childView);

        if (isSingleTapUp(e, childView)) {
            listener.onItemClick(childView, rv.getChildAdapterPosition(childView));
        } else if (isTouchDown(e, childView) && !isTouchInExpandedView(e, childView)) {
            viewOccupiedSpace = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(), childView.getBottom());
            // The height is captured only on the first touch-down and is reused by every later
            // bounds adjustment.
            if (viewHeight == 0) viewHeight = viewOccupiedSpace.height();
            currentView = childView;
            listener.onTouchDown(currentView, rv.getChildAdapterPosition(childView));
        } else if (isSwipeOutside(e)) {
            // currentView is set here because isOutsideView needs the recorded bounds, and those
            // are only set together with currentView.
            listener.isSwipeOutside(currentView, rv.getChildAdapterPosition(currentView));
        }

        // Returning false leaves scrolling to the RecyclerView, so onTouchEvent below is not
        // called for these gestures.
        return false;
    }

    private void adjustOccupiedSpaceIfScrollingInExpandedView(MotionEvent e, View childView) {
        if (e.getAction() == MotionEvent.ACTION_MOVE
                && childView == currentView && viewOccupiedSpace != null && viewHeight != 0) {
            viewOccupiedSpace.top = currentView.getTop();
            viewOccupiedSpace.bottom = currentView.getTop() + viewHeight;
        }
    }

    private boolean isSingleTapUp(MotionEvent e, View childView) {
        return childView != null && listener != null && e.getAction() == MotionEvent.ACTION_UP && !isOutsideView(e);
    }

    private boolean isTouchDown(MotionEvent e, View childView) {
        // Short-circuiting means the detector only ever sees ACTION_DOWN events, and its onDown
        // returns true for them.
        return childView != null && listener != null && e.getAction() == MotionEvent.ACTION_DOWN && gestureDetector.onTouchEvent(e);
    }

    private boolean isTouchInExpandedView(MotionEvent e, View view) {
        // Example: with the view's top at 200 and a recorded height of 100, a touch at y 350
        // counts as inside the expanded area.
        return viewOccupiedSpace != null && e.getY() > (view.getTop() + viewOccupiedSpace.height());
    }

    private boolean isSwipeOutside(MotionEvent e) {
        return listener != null && e.getAction() == MotionEvent.ACTION_MOVE && isOutsideView(e);
    }

    private boolean isOutsideView(MotionEvent e) {
        // Coordinates are truncated to int, and Rect.contains excludes the right and bottom edges.
        return viewOccupiedSpace != null && !viewOccupiedSpace.contains((int) e.getX(), (int)e.getY());
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
