/*
 * Draws one split-flap digit whose top flap turns on the horizontal center line, going from a
 * start digit to an end digit. setNextDigit or setDigits stage the pair, and setProgress turns a
 * progress from 0 to 1 into an angle that onDraw reads on each frame. onDraw paints the end
 * digit's upper half and the start digit's lower half behind the flap, shades whichever half is
 * being revealed or covered, then draws the moving flap through a Camera rotation. Digit supplies
 * each half's Drawable from a small cache, and onDraw sets bounds and tint on it each time it is
 * used.
 */
package com.lanravo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class ClockDigitView extends FrameLayout implements Comparable<ClockDigitView>{
  //Components
  private Resources mResources;

  private Rect mBounds = new Rect();
  /**
   * Top and bottom halves of the view, split at the center line in onLayout; each half-drawable is
   * given one of these before it is drawn.
   */
  private Rect mBoundsUpper;
  private Rect mBoundsLower;
  private PointF mCenter = new PointF();

  //Flip data
  private boolean mCurrentTop;
  /**
   * Flip angle in degrees, from 0 to 180: 0 shows the start digit whole, 180 shows the end digit
   * whole, and the flap crosses the fold at 90.
   */
  private float mAngle;
  private Matrix mMatrix = new Matrix();
  private Camera mCamera = new Camera();

  // Data model variables
  private Digit mStartDigit;
  private Digit mEndDigit;

  // Flap currently being drawn
  private Drawable mCurrentFlap;

  //Shadow
  private int mShadowColor;
  private int mShadowValue;

  public ClockDigitView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public ClockDigitView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRef) {
    super(context, attrs, defStyleAttr, defStyleRef);

    init();
  }

  public ClockDigitView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    mResources = getResources();

    mBoundsUpper = new Rect();
    mBoundsLower = new Rect();

    mCamera.setLocation(0, 0, -7);
    setBackgroundColor(Color.TRANSPARENT);
  }

  public void setProgress(float progress) {

    // Progress from 0 to 1 maps to 0 to 180 degrees; a negative progress wraps, so -0.25 gives -45
    // and then 135.
    mAngle = progress * 180;

    if (mAngle < 0) {
      mAngle += 180;
    }

    invalidate();
  }

  /**
   * Sets the digit at the end of the animation
   *
   * @param endDigit the digit at the end of the animation
   * @return true if the digit has animated to a new closing value, false otherwise
   */
  public boolean setNextDigit(Digit endDigit) {

    //If endDigit is already the last digit, do nothing and return false
    if (endDigit.equals(mEndDigit) && mAngle == 180) {
      // Early returns leave the digits and angle untouched, so the caller does not list this view
      // as changing.
      return false;
    }
    //If the start digit and the closing digit are the same, there is no animation in effect and the end digit is the same as the start digit, do nothing and return false
    if (endDigit.equals(mStartDigit) && mAngle == 0) {
      return false;
    }

    Digit startDigit;
    // Before 90 degrees the start digit still shows on top, so it stays the start; past 90 the end
    // digit shows and becomes the new start, so a flip from 3 to 2 caught at 120 degrees and asked
    // for 1 starts from 2.
    if (mAngle < 90) {
      startDigit = mStartDigit;
    } else {
      startDigit = mEndDigit;
    }

    setDigits(startDigit, endDigit);
    setProgress(0);
    // Progress was just reset to 0, so this is true only when the view has to flip to a different
    // digit.
    return !mEndDigit.equals(mStartDigit);
  }

  public void setDigits(Digit startDigit, Digit endDigit) {
    // Null digits are ignored and the previous pair stays in place.
    if (startDigit == null || endDigit == null) {
      return;
    }

    if (startDigit.equals(mStartDigit) && endDigit.equals(mEndDigit)) {
      return;
    }
    mStartDigit = startDigit;
    mEndDigit = endDigit;
  }

  /**
   * Bounds are set on every fetch because one Digit and its cached Drawable are shared by every
   * view that shows that digit.
   */
  private Drawable getUpperBack() {
    Drawable drawable = mEndDigit.getDrawableUpper(mResources);
    drawable.setBounds(mBoundsUpper);
    return drawable;
  }

  private Drawable getLowerBack() {
    Drawable drawable = mStartDigit.getDrawableLower(mResources);
    drawable.setBounds(mBoundsLower);
    return drawable;
  }

  private Drawable getUpperFlap() {
    Drawable drawable = mStartDigit.getDrawableUpper(mResources);
    drawable.setBounds(mBoundsUpper);
    return drawable;
  }

  private Drawable getLowerFlap() {
    Drawable drawable = mEndDigit.getDrawableLower(mResources);
    drawable.setBounds(mBoundsLower);
    return drawable;
  }

  @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    if (changed) {
      int width = right - left;
      int height = bottom - top;
      mBounds.set(0, 0, width, height);
      mCenter.set((float) width / 2, (float) height / 2);

      mBoundsUpper.set(0, 0, mBounds.width(), (int) mCenter.y);
      mBoundsLower.set(0, (int) mCenter.y, mBounds.width(), mBounds.height());
    }
  }

  @Override protected void onDraw(Canvas canvas) {

    mCurrentTop = (mAngle < 90);
    // At 0 degrees the flap covers the whole upper half, so the end digit's upper half behind it
    // is not drawn.
    if (mAngle != 0) {
      Drawable upper = getUpperBack();
      if (mCurrentTop) {
        // Multiply shading: gray 128 at 0 degrees rises to 255 at 90, so at 45 degrees the value
        // is 63 + 128 = 191 and the revealed half brightens as the flap lifts.
        mShadowValue = (int) (mAngle / 90f * 127f) + 128;
        mShadowColor = Color.argb(0xff, mShadowValue, mShadowValue, mShadowValue);
        upper.setColorFilter(mShadowColor, PorterDuff.Mode.MULTIPLY);
      }
      upper.draw(canvas);
    }

    if (mAngle != 180) {
      Drawable lower = getLowerBack();
      if (!mCurrentTop) {
        // Mirror of the upper shading: 255 at 90 degrees falls toward 128 near 180, so 135 gives
        // 191 and the old lower half darkens as it is covered.
        mShadowValue = (int) ((180 - mAngle) / 90f * 127f) + 128;
        mShadowColor = Color.argb(0xff, mShadowValue, mShadowValue, mShadowValue);
        lower.setColorFilter(mShadowColor, PorterDuff.Mode.MULTIPLY);
      }
      lower.draw(canvas);
    }

    // Before 90 degrees the flap is the start digit's upper half tilted by -angle; after 90 it is
    // the end digit's lower half tilted by 180 - angle, so at 120 degrees it is 60 degrees short
    // of flat.
    mCamera.save();
    mCamera.rotateX(mCurrentTop ? -mAngle
        : 180 - mAngle); //Converts angle to x rotation for our digit.
    mCamera.getMatrix(mMatrix);
    // Translating before and after the rotation moves the pivot to the view's center, so the flap
    // hinges on the line between the two halves.
    mMatrix.preTranslate(-mCenter.x, -mCenter.y); //Translate to the center of the flap
    mMatrix.postTranslate(mCenter.x, mCenter.y);
    canvas.concat(mMatrix); //Apply the flap rotation.
    mCurrentFlap = mCurrentTop ? getUpperFlap() : getLowerFlap();
    mCurrentFlap.draw(canvas);
    mCamera.restore();
  }

  @Override
  public int compareTo(@NonNull ClockDigitView clockDigitView) {
    // Views sort from left to right by their layout position.
    return getLeft() - clockDigitView.getLeft();
  }

  /**
   * The first resource is the upper half and the second is the lower; equality comes from Pair, so
   * two Digits built from the same resources are equal.
   */
  public static class Digit extends Pair<Integer, Integer> {

    /**
     * Cached halves: index 0 is the upper half and index 1 the lower.
     */
    private final Drawable[] mDrawables = new Drawable[2];

    public Digit(@DrawableRes int first, @DrawableRes int second) {
      super(first, second);
    }

    public Drawable getDrawableUpper(Resources res) {

      // The first call loads and caches the drawable; later calls clear the color filter left by
      // onDraw's shading, so a reused half starts unshaded.
      if (mDrawables[0] == null) {
        return mDrawables[0] = res.getDrawable(first);
      } else {
        mDrawables[0].clearColorFilter();
        return mDrawables[0];
      }
    }

    public Drawable getDrawableLower(Resources res) {
      if (mDrawables[1] == null) {
        return mDrawables[1] = res.getDrawable(second);
      } else {
        mDrawables[1].clearColorFilter();
        return mDrawables[1];
      }
    }
  }
}
