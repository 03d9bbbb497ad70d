/*
 * Registers a React Native loading-indicator module that exports three style codes under the
 * "Style" constant. Of its methods, only showWithText does anything, and that is writing a debug
 * log line; show and hide have empty bodies.
 */
package com.lanravo.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.lanravo.util.ContraUtils;

import java.util.HashMap;
import java.util.Map;

@ReactModule(name = LoadingIndicatorModule.REACT_CLASS)
public class LoadingIndicatorModule extends ReactContextBaseJavaModule {

  public static final String REACT_CLASS = "SKZLoadingIndicator";
  /**
   * These codes reach JS as Style.fullScreen, Style.small and Style.noIcon through getConstants.
   */
  public static final int kSKZLoadingIndicatorFullScreenStyle = 0;
  public static final int kSKZLoadingIndicatorSmallStyle = 1;
  public static final int kSKZLoadingIndicatorSmallNoIconStyle = 2;

  public LoadingIndicatorModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    final Map<String, Object> styles = new HashMap<>();

    styles.put("fullScreen", kSKZLoadingIndicatorFullScreenStyle);
    styles.put("small", kSKZLoadingIndicatorSmallStyle);
    styles.put("noIcon", kSKZLoadingIndicatorSmallNoIconStyle);

    constants.put("Style", styles);
    return constants;
  }

  @ReactMethod
  public void showWithText(String text, Integer withStyle) {
    // Neither text nor withStyle is read; the call only logs its name.
    ContraUtils.log(getClass().getSimpleName(), "d", "showWithText");
  }

  @ReactMethod
  public void show() {
  }

  @ReactMethod
  public void hide() {
  }
}
