/*
 * Shows a two-digit number on two ClockDigitView children and flips them when the value changes.
 * prepareFlipFlaps splits the new value into digits, stages each view with setNextDigit and
 * records which views actually change; setProgress then feeds a normalized progress to those views
 * only. decrement drives this through an ObjectAnimator from 0 to 1, while setNumber jumps
 * straight to the end. onAttachedToWindow has to look up the child views before either of them is
 * called.
 */
package com.lanravo.widget;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanravo.R;

import java.util.ArrayList;
import java.util.List;

public class ClockViewGroup extends LinearLayout {

  //Animation data
  private float mProgress;

  //Drawing components
  private final PointF mCenter = new PointF();
  private final RectF mBounds = new RectF();

  //Model data
  ClockDigitView[] mDigitViews = new ClockDigitView[2];
  /**
   * One Digit for each value from 0 to 9, indexed by that value and shared by both views.
   */
  ClockDigitView.Digit[] mDigits = new ClockDigitView.Digit[10];
  /**
   * Last value passed to prepareFlipFlaps; decrement counts down from it.
   */
  private int mCurrentValue = 30;
  /**
   * Views whose digit differs receive progress; the others are only invalidated.
   */
  final List<ClockDigitView> mChangingDigits = new ArrayList<>();

  private ObjectAnimator mAnim;

  public ClockViewGroup(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ClockViewGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRef) {
    super(context, attrs, defStyleAttr, defStyleRef);

    init();
  }

  public ClockViewGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    // Turning off clipping lets a flap tilted in perspective draw past its child's bounds.
    setClipChildren(false);
    setClipToPadding(false);

    setLayerType(View.LAYER_TYPE_HARDWARE, null);

    int index = 0;

    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_0, R.drawable.numbers_bottom_0);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_1, R.drawable.numbers_bottom_1);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_2, R.drawable.numbers_bottom_2);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_3, R.drawable.numbers_bottom_3);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_4, R.drawable.numbers_bottom_4);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_5, R.drawable.numbers_bottom_5);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_6, R.drawable.numbers_bottom_6);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_7, R.drawable.numbers_bottom_7);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_8, R.drawable.numbers_bottom_8);
    mDigits[index++] = new ClockDigitView.Digit(R.drawable.numbers_top_9, R.drawable.numbers_bottom_9);

    Resources resources = getResources();
    // Loading every half up front fills each Digit's drawable cache before the first draw.
    for (index = 0; index < 10; index++) {
      mDigits[index].getDrawableUpper(resources);
      mDigits[index].getDrawableLower(resources);
    }
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Index 0 is the ones digit and index 1 the tens, so child 1 holds the ones and child 0 the
    // tens; the layout needs at least two ClockDigitView children.
    mDigitViews[0] = (ClockDigitView) getChildAt(1);
    mDigitViews[1] = (ClockDigitView) getChildAt(0);

    // At angle 0 the views show 3 and 0, with flips to 2 and 9 already staged.
    mDigitViews[0].setDigits(mDigits[0], mDigits[9]);
    mDigitViews[1].setDigits(mDigits[3], mDigits[2]);

    mChangingDigits.add(mDigitViews[0]);
    mChangingDigits.add(mDigitViews[1]);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Cancelling stops the animator from calling setProgress after the view is detached.
    if (mAnim != null) {
      mAnim.cancel();
    }
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);

    if (changed) {
      mBounds.set(0, 0, r - l, b - t);
      mCenter.set(mBounds.centerX(), mBounds.centerY());
    }
  }

  public void decrement() {
    prepareFlipFlaps(calculateNextValue());
    // The animator calls setProgress through the property name, moving each changing view from 0
    // to 1.
    mAnim = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
    mAnim.start();
  }

  public void setNumber(int number) {
    prepareFlipFlaps(number);
    // Jumps straight to the final state with no animation.
    setProgress(1f);
  }

  public void setProgress(float progress) {
    mProgress = progress;

    final float p = getNormalizedProgress();
    for (ClockDigitView view : mChangingDigits) {
      view.setProgress(p);
    }

    for (ClockDigitView view : mDigitViews) {
      if (!mChangingDigits.contains(view)) {
        view.invalidate();
      }
    }
  }

  /**
   * Keeps the fractional part but maps a whole positive progress to 1 instead of 0: 1.0 gives 1,
   * 1.25 gives 0.25, and both 0 and -1 give 0.
   */
  private float getNormalizedProgress() {
    float f = mProgress % 1f;

    if (f == 0 && mProgress != 0) {
      f = mProgress > 0 ? 1 : 0;
    }
    return f;
  }

  public int getCurrentValue() {
    return mCurrentValue;
  }

  private void prepareFlipFlaps(int newValue) {
    //Fill start, end, and child views for new number
    mChangingDigits.clear();

    // Digits are taken least significant first, so 29 gives 9 to view 0 and 2 to view 1; values
    // above 99 keep only their last two digits.
    int digitIndex = 0;
    int value = newValue;
    while (value > 0 && digitIndex < mDigitViews.length) {
      int digit =
          value % 10; //Get current digit by getting value modulated on ten. This gives us the last digit.
      value /= 10; //Get the next value.

      if (mDigitViews[digitIndex].setNextDigit(mDigits[digit])) {
        mChangingDigits.add(mDigitViews[digitIndex]);
      }
      ++digitIndex;
    }

    // Views left over after one-digit, zero or negative input show 0, so 7 is shown as 07.
    if (digitIndex < mDigitViews.length) { //Zero out digit views.
      for (final int LENGTH = mDigitViews.length; digitIndex < LENGTH; ++digitIndex) {
        if (mDigitViews[digitIndex].setNextDigit(mDigits[0])) {
          mChangingDigits.add(mDigitViews[digitIndex]);
        }
      }
    }
    // Stored as given, so 123 is kept even though 23 is shown.
    mCurrentValue = newValue;
  }

  private int calculateNextValue() {
    // Never counts below 0; at 0 a decrement targets 0 again, which setNextDigit reports as no
    // change once the flip has finished.
    return Math.max(0, mCurrentValue - 1);
  }
}
