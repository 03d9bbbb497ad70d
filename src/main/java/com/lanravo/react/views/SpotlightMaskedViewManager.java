package com.lanravo.react.views;

import android.content.Context;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.IllegalViewOperationException;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

/**
 * This class manages the native {@link SpotlightMaskedView}, which provides masking capabilities.
 */
public class SpotlightMaskedViewManager extends ViewGroupManager<SpotlightMaskedView> {

  private static boolean mDidTouchCTA;

  public static final String X_COORDINATE = "x";
  public static final String Y_COORDINATE = "y";
  private static ThemedReactContext mReactContext;

  /**
   * Returns the named view only.
   *
   * @return the {@link SpotlightMaskedView}'s component name.
   */
  @Override
  public String getName() {
    return "RNSpotlightMaskedView";
  }

  /**
   * Returns a new mask view inside the layout.
   *
   * @param reactContext The context for the application.
   *
   * @return The created mask view.
   */
  @Override
  protected SpotlightMaskedView createViewInstance(ThemedReactContext reactContext) {
    mReactContext = reactContext;
    return new SpotlightMaskedView(reactContext);
  }

  /**
   * Sets the mask's native viewRef (of another view) to the {@see SpotlightMaskedView}.
   *
   * @param maskView The {@see SpotlightMaskedView} to which to set the ref.
   * @param maskRef  The handle to the view.
   */
  @ReactProp(name = "maskRef", customType = "viewArray")
  public void setMaskRef(SpotlightMaskedView maskView, @Nullable int maskRef) {
    maskView.setMaskRef(maskRef);
  }

  /**
   * Sets the mask's corner radius to the {@see SpotlightMaskedView}.
   *
   * @param maskView      The {@see SpotlightMaskedView}.
   * @param maskRadius The Corner Radius.
   */
  @ReactProp(name = "cornerRadius", defaultFloat = 0)
  public void setMaskCornerRadius(SpotlightMaskedView maskView, float maskRadius) {
    maskView.setMaskCornerRadius(maskRadius);
  }

  /**
   * Sets the mask's insets as a map {top: int, bottom: int, left: int, right: int}.
   *
   * @param maskView    The {@see SpotlightMaskedView}.
   * @param insets The Insets map.
   */
  @ReactProp(name = "insets", customType = "insets")
  public void setInsets(SpotlightMaskedView maskView, @Nullable ReadableMap insets) {
    maskView.setInsets(insets);
  }

  /**
   * Sets the continue animating status to the {@see SpotlightMaskedView}.
   *
   * @param maskView      The {@see SpotlightMaskedView}.
   * @param continueAnimating The Continue Animating boolean value to keep animator running even after touch.
   */
  @ReactProp(name = "continueAnimating")
  public void setContinueAnimating(SpotlightMaskedView maskView, @Nullable boolean continueAnimating) {
    maskView.setContinueAnimating(continueAnimating);
  }

  /**
   * Handles a touch event on the {@see SpotlightMaskedView} and checks whether it falls inside the cutout.
   *
   * @param touchCoordinates The x, y coordinates of the touch event; this is converted into
   *                         device-appropriate pixels.
   * @param onTapCTACallback A callback, invoked when the touch is inside the cutout.
   */
  public static void onSpotlightMaskTouch(final int viewRef, final ReadableMap touchCoordinates, final boolean continueAnim, final Callback onTapCTACallback) {
    // Invalid viewRef. No-op.
    if (viewRef == 0 || touchCoordinates == null ||
        !touchCoordinates.hasKey(X_COORDINATE) || !touchCoordinates.hasKey(Y_COORDINATE) ||
        onTapCTACallback == null){
      return;
    }

    // Verify the tap location from a UI block, where the native views can be resolved.
    mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
      @Override
      public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
        // Resolve the view reference.
        try {
          SpotlightMaskedView maskedView = (SpotlightMaskedView) nativeViewHierarchyManager.resolveView(viewRef);
          verifyTouchLocation(maskedView, touchCoordinates, continueAnim, onTapCTACallback);
        } catch (IllegalViewOperationException e) {
          e.printStackTrace();
        }
      }
    });
  }

  private static void verifyTouchLocation(SpotlightMaskedView maskView, @NonNull ReadableMap touchCoordinate, boolean continueAnim, @NonNull Callback callback) {
    if (maskView == null) {
      return;
    }
    float density = getDisplayDensity();
    float touchX = (float) (touchCoordinate.getDouble(X_COORDINATE) * density);
    float touchY = (float) (touchCoordinate.getDouble(Y_COORDINATE) * density);

    // Refresh the layout so the cutout rect is up to date before checking the tap.
    maskView.updateMaskLayout(false);

    RectF mask = maskView.getMaskCutoutRectF();
    if (mask != null && mask.contains(touchX, touchY)) {
      maskView.setContinueAnimating(continueAnim);
      maskView.stopRepeatingTask(true);
      callback.invoke();
    } else {
      maskView.stopRepeatingTask(false);
    }
  }

  public static void setDidTouchCTA(boolean didTouchCTA) {
    mDidTouchCTA = didTouchCTA;
  }

  public static boolean getDidTouchCTA() {
    return mDidTouchCTA;
  }

  private static float getDisplayDensity() {
    DisplayMetrics metrics = new DisplayMetrics();
    WindowManager wm = (WindowManager) mReactContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    display.getMetrics(metrics);
    return metrics.density;
  }
}
