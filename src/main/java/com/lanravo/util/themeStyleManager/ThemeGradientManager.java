/*
 * Builds GradientDrawable backgrounds for theme elements from color arrays that
 * ReactStyleManagerModule holds under fixed keys. Each getter looks up its key, wraps the colors
 * in a new top-to-bottom GradientDrawable, and sets a 10-pixel corner radius, so every call
 * returns a separate drawable that callers may change without affecting others. The getters from
 * getBtnGradientOne through getTextZGradient return null when the lookup gives no array; the
 * getters after them skip that check. The btnGradientTwo pair reshape the colors first, adding a
 * leading shade and repeating each color; the darkened variant runs the same steps on colors
 * passed through LanravoStyleManager.
 */
package com.lanravo.util.themeStyleManager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.util.LanravoStyleManager;

class ThemeGradientManager {
    /**
     * Number of copies of each theme color in the btnGradientTwo arrays; GradientDrawable spaces
     * its colors evenly, so a larger value widens each flat band and shrinks the blend between
     * neighbours.
     */
    private static final int MULTIPLIER = 15;
    /**
     * Count of leading shade entries; it also adds to the array size and sets where the repeat
     * loop starts writing.
     */
    private static final int SHADE_TO_APPEND = 1;

    static GradientDrawable getBtnGradientOne() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("btnGradientOne");
        // A null lookup is passed on to the caller as null rather than producing a drawable with
        // no colors.
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getBtnGradientTwo() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("btnGradientTwo");
        if(gradientColors == null) {
            return null;
        }

        // A white leading shade, then each color repeated MULTIPLIER times
        int i;
        // For two theme colors this gives 2 * 15 + 1 = 31 entries: index 0 white, indices 1 to 15
        // the first color, 16 to 30 the second, so white fades into the first color over only the
        // top 1/30 of the height and the theme colors meet near the middle.
        int[] newColors = new int[gradientColors.length * MULTIPLIER + SHADE_TO_APPEND];
        // i is declared outside the loop so that afterwards it holds SHADE_TO_APPEND, the first
        // free slot for the repeat loop below.
        for(i = 0; i < SHADE_TO_APPEND; i++) {
            newColors[i] = Color.WHITE;
        }

        for(int color : gradientColors) {
            // i advances with j and is never reset, so each color's copies follow the previous
            // color's and i ends exactly at newColors.length; an empty lookup array leaves a
            // single white entry.
            for(int j = 0; j < MULTIPLIER; j++, i++) {
                newColors[i] = color;
            }
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, newColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }


    /**
     * Public, unlike the other getters, so code outside this package can call it; it repeats the
     * getBtnGradientTwo steps on darkened colors.
     */
    public static GradientDrawable getDarkenedBtnGradientTwo() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("btnGradientTwo");
        if(gradientColors == null) {
            return null;
        }

        int i;
        // The colors are replaced before the array is sized, so the length comes from the array
        // that darkenGradient returns.
        gradientColors = LanravoStyleManager.darkenGradient(gradientColors);
        int[] newColors = new int[gradientColors.length * MULTIPLIER + SHADE_TO_APPEND];
        for(i = 0; i < SHADE_TO_APPEND; i++) {
            // The leading shade is white run through LanravoStyleManager.darkenColor, not plain
            // white as in getBtnGradientTwo.
            newColors[i] = LanravoStyleManager.darkenColor(Color.WHITE);
        }

        for(int color : gradientColors) {
            for(int j = 0; j < MULTIPLIER; j++, i++) {
                newColors[i] = color;
            }
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, newColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getBtnGradientThree() {
        // Same null-or-drawable rule as getBtnGradientOne; the colors are used as given, without a
        // leading shade or repetition.
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("btnGradientThree");
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getBtnGradientStore() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("btnGradientStore");
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getPlayButtonGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("playButtonGradient");
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getTextTicketzGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("textTicketzGradient");
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getTextCashGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("textCashGradient");
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getTextZGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("textZGradient");
        if(gradientColors == null) {
            return null;
        }

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getTextNeutralGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("textNeutralGradient");
        // From here on the lookup result goes to the constructor with no null check, so these
        // getters return a new drawable rather than null.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        // Every drawable here gets the same 10-pixel corner radius wherever it is drawn; a caller
        // that needs another shape must change it on the returned object.
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getOverlayEntryContainerGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("overlayEntryContainerGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getBackgroundViewGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("backgroundViewGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getSideMenuHighlightedGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("sideMenuHighlightedGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getCashIconGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("cashIconGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getPracticeCurrencyIconGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("practiceCurrencyIconGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getProfileIconGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("profileIconGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getProgressViewDarkGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("progressViewDarkGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getNavigationBarGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("navigationBarGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getSelectedCellBackgroundGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("selectedCellBackgroundGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getPointsPrizeGradient() {
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("pointsPrizeGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

    static GradientDrawable getTauntImageGradient() {
        // As with every getter here, the colors are read from the module on each call, so a theme
        // change shows up on the next call.
        int[] gradientColors = ReactStyleManagerModule.getGradientsByKey("tauntImageGradient");
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors);
        gradient.setCornerRadius(10f);
        return gradient;
    }

}
