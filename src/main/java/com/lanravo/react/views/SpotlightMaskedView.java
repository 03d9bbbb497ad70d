package com.lanravo.react.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.lanravo.storage.LanravoPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Draws a dimmed shadow over everything except a cutout around a referenced view.
 * <p>
 * The cutout is animated from the full size of this view down to the referenced view's bounds.
 */
public class SpotlightMaskedView extends ViewGroup implements ViewTreeObserver.OnPreDrawListener {

  public static final String ANIM_FADE_DURATION_CLIENT_KEY = "FTUE.spotlight.fadeAway";
  public static final String ANIM_INTERVAL_CLIENT_KEY = "FTUE.spotlight.animationInterval";
  public static final String ANIM_DURATION_CLIENT_KEY = "FTUE.spotlight.animationDuration";
  public static final String ANIM_FREEZE_CLIENT_KEY = "FTUE.spotlight.animationFreeze";
  public static final String ANIM_OPACITY_CLIENT_KEY = "FTUE.spotlight.animationOpacity";

  public static final int SPOTLIGHT_ANIM_FADE_DURATION;
  public static final int SPOTLIGHT_ANIM_INTERVAL;
  public static final int SPOTLIGHT_ANIM_DURATION;
  public static final int SPOTLIGHT_ANIM_FREEZE;
  public static final int SPOTLIGHT_ANIM_OPACITY;

  static {
    // Client properties.
    int tmpFadeDuration = LanravoPreferences.getIntClientProperty(ANIM_FADE_DURATION_CLIENT_KEY);
    int tmpInterval = LanravoPreferences.getIntClientProperty(ANIM_INTERVAL_CLIENT_KEY);
    int tmpDuration = LanravoPreferences.getIntClientProperty(ANIM_DURATION_CLIENT_KEY);
    int tmpFreeze = LanravoPreferences.getIntClientProperty(ANIM_FREEZE_CLIENT_KEY);
    int tmpOpacity = LanravoPreferences.getIntClientProperty(ANIM_OPACITY_CLIENT_KEY);

    // Apply defaults.
    SPOTLIGHT_ANIM_FADE_DURATION = tmpFadeDuration == -1 ? 300 : tmpFadeDuration;
    // A default applies only when the property is -1; any other value, including 0, is used as is.
    SPOTLIGHT_ANIM_INTERVAL = tmpInterval == -1 ? 3000 : tmpInterval;
    SPOTLIGHT_ANIM_DURATION = tmpDuration == -1 ? 1000 : tmpDuration;
    SPOTLIGHT_ANIM_FREEZE = tmpFreeze == -1 ? 1000 : tmpFreeze;
    SPOTLIGHT_ANIM_OPACITY = tmpOpacity == -1 ? 50 : tmpOpacity;
  }

  private ValueAnimator mSpotlightAnimator;
  private ValueAnimator mFadeAnimator;
  private boolean mIsAnimating;
  private boolean mIsFading;
  private boolean mStartNextAnimation;
  private RectF mMaskCutoutRectF = new RectF();
  private int mMaskRef;
  private View mMaskView;
  private float mMaskCornerRadius;

  private Handler mHandler;

  // Inset values are in density-independent pixels.
  private HashMap mInsets;

  private Path mPath;
  private ThemedReactContext reactContext;
  private ViewTreeObserver mViewTreeObserver;

  private float mAnimOpacity;
  private boolean mContinueAnimating;

  public SpotlightMaskedView(Context context) {
    super(context);
    if (context instanceof ThemedReactContext) {
      this.reactContext = (ThemedReactContext) context;
    }
    // This is bound to the looper of the constructing thread, and scheduled animations run there.
    mHandler = new Handler();
    mAnimOpacity = SPOTLIGHT_ANIM_OPACITY;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    updateMaskLayout(true);
  }

  void updateMaskLayout(final boolean shouldStartAnim) {
    // If our view isn't ready yet, don't bother trying.
    if (mMaskRef == 0 || mIsAnimating) {
      return;
    }

    if (reactContext != null) {
      // The rect is resolved in a UI block because the React tag only maps to a native view inside
      // NativeViewHierarchyManager.
      reactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
        @Override
        public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
          resolveRectAndStartAnim(nativeViewHierarchyManager, shouldStartAnim);
        }
      });
    } else {
      resolveRectAndStartAnim(null, shouldStartAnim);
    }
  }

  private void resolveRectAndStartAnim(final NativeViewHierarchyManager nativeViewHierarchyManager, boolean shouldStartAnim) {
    ArrayList<Rect> rectsToMerge = new ArrayList<Rect>();
    final DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    // Display metrics are needed to convert the insets into pixels.
    display.getMetrics(metrics);

    addRectForView(nativeViewHierarchyManager, rectsToMerge);

    if (rectsToMerge.size() > 0) {
      // Default boundary to the first rect as-is.
      Rect bounds = rectsToMerge.get(0);

      // Set bounds to be the sum of all rect views.
      for (Rect rect : rectsToMerge) {
        // bounds is the first rect itself, so the first union leaves it unchanged.
        bounds.union(rect);
      }

      setInsetsOnRectF(bounds, metrics);

      // A new RectF is assigned, so a reference returned earlier by getMaskCutoutRectF keeps the
      // old values.
      mMaskCutoutRectF = new RectF(bounds);

      if (shouldStartAnim) {
        startAnimationAfterInterval(SPOTLIGHT_ANIM_INTERVAL);
      }
    }
  }

  /**
   * Adds individual rect view to list of rects for processing.
   * @param nativeViewHierarchyManager Used to query for child views.
   * @param rectsToMerge This list stores all of the necessary rects.
   */
  private void addRectForView(NativeViewHierarchyManager nativeViewHierarchyManager,
                              ArrayList<Rect> rectsToMerge) {

    // No NVHM is available. Fall back to the mask view directly.
    if (nativeViewHierarchyManager == null) {
      Rect maskRect = getChildViewRect(mMaskView);
      if (maskRect != null) {
        rectsToMerge.add(maskRect);
      }
      return;
    }

    // Resolve the referenced view by its React tag.
    final View automatedMaskView;
    try {
      automatedMaskView = nativeViewHierarchyManager.resolveView(mMaskRef);
    } catch (IllegalViewOperationException e) {
      e.printStackTrace();
      return;
    }

    Rect resolvedRect = getChildViewRect(automatedMaskView);
    if (resolvedRect != null) {
      rectsToMerge.add(resolvedRect);
    }
  }

  /**
   * Gets the rect of a given view. This will be relative to the top-left corner of this overlay.
   * @param view Child view to get size/location information from.
   * @return The Rect, relative to top-left corner of this overlay.
   */
  private Rect getChildViewRect(View view) {
    if (view == null) {
      return null;
    }
    // Get the top-left corner location coordinates of the overlay.
    int[] overlayLocation = new int[2];
    getLocationOnScreen(overlayLocation);
    int overlayLeft = overlayLocation[0];
    int overlayTop = overlayLocation[1];

    // Get the top-left corner location coordinates of maskView.
    int[] viewLocation = new int[2];
    view.getLocationOnScreen(viewLocation);
    int maskLeft = viewLocation[0] - overlayLeft;
    int maskTop = viewLocation[1] - overlayTop;

    // Get the bottom-right corner.
    int maskRight = maskLeft + view.getWidth();
    int maskBottom = maskTop + view.getHeight();

    return new Rect(maskLeft, maskTop, maskRight, maskBottom);
  }

  private void setInsetsOnRectF(Rect bounds, DisplayMetrics metrics) {

    // If no insets provided, return. No operations necessary.
    if (mInsets == null) {
      return;
    }

    // Apply insets, if provided.
    if (mInsets.get("top") instanceof Integer) {
      // Insets are in dp and multiplied by density. The compound assignment truncates back to int,
      // so a top of 100 plus 5 dp at density 1.5 gives 107. Positive values shrink the cutout and
      // negative values grow it.
      bounds.top += ((Integer) mInsets.get("top")) * metrics.density;
    }

    if (mInsets.get("bottom") instanceof Integer) {
      bounds.bottom -= ((Integer) mInsets.get("bottom")) * metrics.density;
    }

    if (mInsets.get("left") instanceof Integer) {
      bounds.left += ((Integer) mInsets.get("left")) * metrics.density;
    }

    if (mInsets.get("right") instanceof Integer) {
      bounds.right -= ((Integer) mInsets.get("right")) * metrics.density;
    }
  }

  public void startAnimationAfterInterval(int duration) {
    // Schedule the next animation only if nothing is animating and the user has not touched
    // the call to action, or if a fade is in progress.
    if ((mIsAnimating || SpotlightMaskedViewManager.getDidTouchCTA()) && !mIsFading) {
      return;
    }

    // Next move on to next animation timer.
    mHandler.removeCallbacks(mAnimationRunnable);
    mHandler.postDelayed(mAnimationRunnable, duration);
  }

  private void startAnimating() {
    updateMaskLayout(false);

    // A running spotlight animation is never restarted; a new one starts only when none exists or
    // the last one reached its end.
    if (mSpotlightAnimator == null || mSpotlightAnimator.getAnimatedFraction() == 1f) {
      mSpotlightAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
      mSpotlightAnimator.setDuration(SPOTLIGHT_ANIM_DURATION);
      mSpotlightAnimator.addUpdateListener(mSpotlightAnimListener);
      mSpotlightAnimator.start();
      // Until the update listener sees fraction 1, this flag blocks layout refreshes and new
      // scheduling.
      mIsAnimating = true;
    }
  }

  private RectF getEvaluatedRectangle(float fraction) {
    Rect parentRect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
    // The cutout is interpolated from the full view at fraction 0 to mMaskCutoutRectF at fraction
    // 1. For example, with a width of 1000 and a cutout from 100 to 300, fraction 0.5 gives left
    // 50 and right 650.
    float right = parentRect.right - mMaskCutoutRectF.right;
    float bottom = parentRect.bottom - mMaskCutoutRectF.bottom;

    RectF spotLightRect = new RectF();
    spotLightRect.left = parentRect.left + mMaskCutoutRectF.left * fraction;
    spotLightRect.top = parentRect.top + mMaskCutoutRectF.top * fraction;
    spotLightRect.right = parentRect.right - right * fraction;
    spotLightRect.bottom = parentRect.bottom - bottom * fraction;

    return spotLightRect;
  }

  public void startFadeAnimation(boolean endAfterFade) {
    if (mIsAnimating || (mFadeAnimator != null && mIsFading)) {
      return;
    }

    // When endAfterFade is false, the fade listener schedules the spotlight again as soon as the
    // fade completes.
    mStartNextAnimation = !endAfterFade;
    mFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
    mFadeAnimator.setDuration(SPOTLIGHT_ANIM_FADE_DURATION);
    mFadeAnimator.addUpdateListener(mSpotlightFadeListener);
    mFadeAnimator.setStartDelay(0);
    mFadeAnimator.start();
    mIsFading = true;
    // mIsAnimating is also held during a fade, so updateMaskLayout and startFadeAnimation wait for
    // it.
    mIsAnimating = true;
  }

  /**
   * Draw a shadow over everything but the mask cutout.
   *
   * @param canvas The canvas.
   */
  @Override
  protected void dispatchDraw(Canvas canvas) {
    super.dispatchDraw(canvas);

    // Without a path yet, use the whole view.
    if (mPath == null) {
      setPathAsWindow();
    }

    // Clip the canvas so the shadow is only painted outside the cutout.
    clipCanvasToPathDifference(canvas);

    // Finally draw our shadow layer.
    canvas.drawColor(Color.argb(getAlphaForInt(mAnimOpacity), 0, 0, 0));

    // Default our animation opacity again.
    if (!mIsAnimating) {
      // A finished fade is drawn once at zero opacity, and the shadow returns at full opacity on
      // the next draw.
      mAnimOpacity = SPOTLIGHT_ANIM_OPACITY;
    }
  }

  private void setPathAsWindow() {
    RectF layoutRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
    Path eventsPath = new Path();
    eventsPath.setFillType(Path.FillType.EVEN_ODD);
    eventsPath.addRoundRect(layoutRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
    mPath = eventsPath;
  }

  private void clipCanvasToPathDifference(Canvas canvas) {

    // With a mask reference, clip to the view bounds (extended by the visible top offset)
    // minus the cutout path; otherwise clip to the path itself.
    if (mMaskRef != 0) {

      Rect resolvedRect = new Rect();
      getGlobalVisibleRect(resolvedRect);

      // The shadow is clipped to the view rect, extended down by the visible top offset, minus the
      // cutout path, so it paints only outside the cutout.
      RectF fullEvent = new RectF(
              getLeft(),
              getTop(),
              getRight(),
              getBottom() + resolvedRect.top);
      Path fullEventsPath = new Path();
      fullEventsPath.addRect(fullEvent, Path.Direction.CW);

      Path differencePath = new Path();
      differencePath.op(fullEventsPath, mPath, Path.Op.DIFFERENCE);
      canvas.clipPath(differencePath);
    } else {
      // Without a mask ref, the shadow is limited to the rounded path itself.
      canvas.clipPath(mPath);
    }
  }

  @Override
  public boolean onPreDraw() {
    // The view bounds are known now, so a rounded path covering the view can be built.
    if (mMaskCornerRadius > 0 && mPath == null && mMaskRef == 0) {
      RectF layoutRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
      mPath = new Path();
      mPath.addRoundRect(layoutRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
    }

    //We return true normally. If we wanted to cancel a draw for any reason, we can return false.
    //This is not needed in this context.
    return true;
  }

  public void setMaskRef(int maskRef) {
    mMaskRef = maskRef;
    // A new reference clears the touched flag and mIsAnimating so that updateMaskLayout is not
    // skipped and the spotlight can be scheduled again.
    SpotlightMaskedViewManager.setDidTouchCTA(false);
    mIsAnimating = false;
    updateMaskLayout(true);
    invalidate();
  }

  public void setMaskCornerRadius(float maskCornerRadius) {
    // The path is cleared so it is rebuilt with the new radius.
    mPath = null;
    // Scale the radius by the horizontal dpi relative to the default density.
    mMaskCornerRadius = maskCornerRadius * (getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);

    // The pre-draw listener is registered only once; detaching unregisters it and resets the
    // field.
    if (mViewTreeObserver == null) {
      // Add the OnPreDraw listener, in order to get when we can get the view dimension
      mViewTreeObserver = getViewTreeObserver();
      mViewTreeObserver.addOnPreDrawListener(this);
    }

    invalidate();
  }

  public void setInsets(ReadableMap insets) {
    // The whole map is replaced; a null argument leaves an empty map, meaning no insets.
    mInsets = new HashMap();
    if (insets != null) {
      if (insets.getType("top") == ReadableType.Number) {
        mInsets.put("top", insets.getInt("top"));
      }
      if (insets.getType("bottom") == ReadableType.Number) {
        mInsets.put("bottom", insets.getInt("bottom"));
      }
      if (insets.getType("left") == ReadableType.Number) {
        mInsets.put("left", insets.getInt("left"));
      }
      if (insets.getType("right") == ReadableType.Number) {
        mInsets.put("right", insets.getInt("right"));
      }
    }
  }

  /**
   * The given map is stored as is; only Integer values under top, bottom, left and right are
   * applied.
   */
  public void setInsets(HashMap insets) {
    mInsets = insets;
  }

  private int getAlphaForInt(float alpha) {
    // Opacity is a percentage from 0 to 100 mapped to an alpha from 0 to 255, truncated; 50 gives
    // 127.
    return (int) ((alpha * 255) / 100);
  }

  ValueAnimator.AnimatorUpdateListener mSpotlightAnimListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      // Frames arriving after mIsAnimating is cleared are ignored, which freezes the cutout.
      if (!mIsAnimating) {
        return;
      }

      if (mPath != null) {
        mPath.reset();
      }

      RectF spotLightRect = getEvaluatedRectangle(valueAnimator.getAnimatedFraction());

      Path finalPath = new Path();
      finalPath.setFillType(Path.FillType.EVEN_ODD);
      finalPath.addRoundRect(spotLightRect, mMaskCornerRadius, mMaskCornerRadius, Path.Direction.CW);
      mPath = finalPath;

      invalidate();

      // The animation is complete once the fraction reaches the end.
      if (valueAnimator.getAnimatedFraction() == 1f) {
        mIsAnimating = false;
      }
    }
  };

  private Runnable mAnimationRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        startAnimating();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  ValueAnimator.AnimatorUpdateListener mSpotlightFadeListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
      // Opacity falls linearly from SPOTLIGHT_ANIM_OPACITY to 0; with a value of 50, fraction 0.4
      // gives 30.
      mAnimOpacity = (SPOTLIGHT_ANIM_OPACITY * (1.0f - valueAnimator.getAnimatedFraction()));
      invalidate();
      if (valueAnimator.getAnimatedFraction() == 1f) {
        mIsAnimating = false;
        mIsFading = false;

        // When the end animation is complete and fully hidden, we want to start another display interval to reanimate.
        if (mStartNextAnimation) {
          mStartNextAnimation = false;
          startAnimationAfterInterval(0);
        }
      }
    }
  };

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (mViewTreeObserver == null && mMaskCornerRadius > 0) {
      mViewTreeObserver = getViewTreeObserver();
      mViewTreeObserver.addOnPreDrawListener(this);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    if (mViewTreeObserver != null) {
      getViewTreeObserver().removeOnPreDrawListener(this);
      mViewTreeObserver = null;
    }
    super.onDetachedFromWindow();
    // Detaching fades the spotlight out and cancels the pending animation.
    stopRepeatingTask(true);
  }

  public void setMaskView(View maskView) {
    this.mMaskView = maskView;
    updateMaskLayout(true);
    // Each schedule call cancels the pending one, so whichever schedule runs last decides the
    // delay.
    startAnimationAfterInterval(0);
  }

  // Stops the scheduled animation and fades the spotlight out.
  public void stopRepeatingTask(boolean fadeOut) {

    // Only stop if the user has not already touched the call to action.
    // Without fadeOut, stop only when nothing is currently animating.
    if (!SpotlightMaskedViewManager.getDidTouchCTA() &&
            (fadeOut || (mHandler != null && mAnimationRunnable != null) && !mIsAnimating)) {
      // Because && binds tighter than ||, this runs only when the CTA flag is clear and either
      // fadeOut is set or nothing is animating.
      if (fadeOut) {
        // With fadeOut set, the view is marked as touched unless it keeps animating, which blocks
        // further scheduling.
        SpotlightMaskedViewManager.setDidTouchCTA(!mContinueAnimating);
      }
      mHandler.removeCallbacks(mAnimationRunnable);
      mIsAnimating = false;
      // mIsAnimating was just cleared so the fade guard passes. When fadeOut is false, the fade
      // reschedules the spotlight once it ends.
      startFadeAnimation(fadeOut);
    }

    if (mContinueAnimating) {
      // Continuous mode clears the touched flag and always schedules another cycle after the
      // interval.
      SpotlightMaskedViewManager.setDidTouchCTA(false);
      startAnimationAfterInterval(SPOTLIGHT_ANIM_INTERVAL);
    }
  }

  public RectF getMaskCutoutRectF() {
    return mMaskCutoutRectF;
  }

  public boolean didTouchCTA() {
    return SpotlightMaskedViewManager.getDidTouchCTA();
  }

  public void setDidTouchCTA(boolean didTouchCTA) {
    // A touch is ignored while continuous animation is enabled.
    SpotlightMaskedViewManager.setDidTouchCTA(didTouchCTA && !mContinueAnimating);
  }

  public void setContinueAnimating(boolean continueAnimating) {
    mContinueAnimating = continueAnimating;
  }
}
