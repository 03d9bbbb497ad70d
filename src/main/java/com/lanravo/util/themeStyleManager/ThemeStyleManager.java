/*
 * Gives native screens their theme values from one place. Fonts and font sizes come from
 * ThemeFontManager and button gradients from ThemeGradientManager. Colors, opacity, corner radius
 * and the practice currency name are looked up by string key in ReactStyleManagerModule. The
 * opacity, radius and currency getters fall back to a default when the lookup finds nothing
 * usable.
 */
package com.lanravo.util.themeStyleManager;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import com.lanravo.react.modules.ReactStyleManagerModule;

import java.util.Map;

/**
 * Public access to the theme values used by the native screens.
 */
public class ThemeStyleManager {

    public static Typeface getFontPrimary(Context context) {
        return ThemeFontManager.getFontPrimary(context);
    }

    public static Typeface getFontPrimaryItalic(Context context) {
        return ThemeFontManager.getFontPrimaryItalic(context);
    }

    public static Typeface getFontSecondary(Context context) {
        return ThemeFontManager.getFontSecondary(context);
    }

    public static int getFontSizeH4() {
        return ThemeFontManager.getFontSizeH4();
    }

    public static int getFontSizeH5() {
        return ThemeFontManager.getFontSizeH5();
    }

    public static GradientDrawable getBtnGradientTwo() {
        return ThemeGradientManager.getBtnGradientTwo();
    }

    public static GradientDrawable getDarkenedBtnGradientTwo() {
        return ThemeGradientManager.getDarkenedBtnGradientTwo();
    }

    public static int getViewPrimaryColor() {
        return ReactStyleManagerModule.getColorForConstant("viewPrimaryColor");
    }

    public static int getViewSecondaryColor() {
        return ReactStyleManagerModule.getColorForConstant("viewSecondaryColor");
    }

    public static int getTextColorPrimary() {
        return ReactStyleManagerModule.getColorForConstant("textColorPrimary");
    }

    public static int getTextColorSecondary() {
        return ReactStyleManagerModule.getColorForConstant("textColorSecondary");
    }

    public static int getTextColorZ() {
        return ReactStyleManagerModule.getColorForConstant("textColorZ");
    }

    public static int getBtnTextColorTwo() {
        return ReactStyleManagerModule.getColorForConstant("btnTextColorTwo");
    }

    public static int getTabHighlightColor() {
        return ReactStyleManagerModule.getColorForConstant("tabHighlightColor");
    }

    /**
     * @return the tertiary opacity level, fully opaque when the theme has none.
     */
    public static double getOpacityTertiary() {
        Double opacity = ReactStyleManagerModule.getOpacityByKey("opacityTertiary");
        // Unboxing a null Double would throw, so a missing key gives 1.0. For example, a theme
        // with opacityTertiary 0.5 returns 0.5.
        return opacity != null ? opacity : 1.0;
    }

    /**
     * @return the borderRadius of the viewCornerRadiusPrimary style, 0 when absent.
     */
    public static float getViewCornerRadiusPrimary() {
        Object style = ReactStyleManagerModule.getStyleForKey("viewCornerRadiusPrimary");
        // Both instanceof checks guard the casts. A style that is not a Map, or a borderRadius
        // that is missing or not a number, gives 0 instead of an exception. For example,
        // {borderRadius: 8} gives 8.0f, and Integer or Double values both work through Number.
        if (style instanceof Map && ((Map) style).get("borderRadius") instanceof Number) {
            return ((Number) ((Map) style).get("borderRadius")).floatValue();
        }
        return 0f;
    }

    /**
     * @return the name of the practice currency, e.g. "Z".
     */
    public static String getPracticeCurrencyString() {
        Object value = ReactStyleManagerModule.getStyleForKey("practiceCurrencyString");
        // Any non-null value is turned into text with toString. A missing key gives the empty
        // string, never null.
        return value != null ? value.toString() : "";
    }
}
