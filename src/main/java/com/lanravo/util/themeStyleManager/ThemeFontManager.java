/*
 * Maps each theme font role to a Typeface loaded from the app's bundled assets, and each size role
 * to an int, by asking ReactStyleManagerModule for the value stored under a fixed string key.
 * Every font getter takes the same path: it looks up a font file name, builds the asset path
 * fonts/<name>.otf, and loads that path through the given Context's AssetManager. Size getters
 * need no Context and return the looked-up int unchanged. The class holds no state, so calls can
 * come in any order, but each result depends on what ReactStyleManagerModule holds at call time.
 */
package com.lanravo.util.themeStyleManager;

import android.content.Context;
import android.graphics.Typeface;

import com.lanravo.react.modules.ReactStyleManagerModule;

/**
 * Package-private, so only code in the themeStyleManager package can call these static getters.
 */
class ThemeFontManager {

    static Typeface getFontPrimary(Context context) {
        // The key string must match one that ReactStyleManagerModule stores, and the name it
        // returns is used as a file stem, so a name of Title yields the asset path fonts/Title.otf
        // and only .otf files are found.
        String fontName = ReactStyleManagerModule.getFontForConstant("fontPrimary");
        // A new Typeface is created on every call, with no caching here; createFromAsset throws a
        // RuntimeException when the asset is absent, and a null name becomes fonts/null.otf
        // through string concatenation.
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontPrimaryItalic(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontPrimaryItalic");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontSecondary(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontSecondary");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontRegular(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontRegular");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontMedium(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontMedium");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontBold(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontBold");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontBoldItalic(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontBoldItalic");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static Typeface getFontDigital(Context context) {
        String fontName = ReactStyleManagerModule.getFontForConstant("fontDigital");
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + ".otf");
    }

    static int getFontSizeExtraLarge() {
        // Sizes come back as plain ints straight from the module, with no unit conversion here, so
        // callers decide how to apply them.
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeExtraLarge");
    }

    static int getFontSizeVeryLarge() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeVeryLarge");
    }

    static int getFontSizeLarge() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeLarge");
    }

    static int getFontSizeMedium() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeMedium");
    }

    static int getFontSizeH1() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH1");
    }

    static int getFontSizeH2() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH2");
    }

    static int getFontSizeH3() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH3");
    }

    static int getFontSizeH4() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH4");
    }

    static int getFontSizeH5() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH5");
    }

    static int getFontSizeH6() {
        return ReactStyleManagerModule.getFontSizeForConstant("fontSizeH6");
    }

}
