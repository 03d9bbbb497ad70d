/*
 * Returns image URL strings for themed screens, each looked up in ReactStyleManagerModule under a
 * fixed key and handed back unchanged.
 */
package com.lanravo.util.themeStyleManager;

import androidx.annotation.Nullable;

import com.lanravo.react.modules.ReactStyleManagerModule;

class ThemeImageManager {

    @Nullable
    static String getBackgroundImage() {
        return ReactStyleManagerModule.getImageUrlByKey("backgroundImage");
    }

    @Nullable
    static String getPrizeViewZImage() {
        return ReactStyleManagerModule.getImageUrlByKey("prizeViewZImage");
    }

    @Nullable
    static String getPrizeViewCashImage() {
        return ReactStyleManagerModule.getImageUrlByKey("prizeViewCashImage");
    }

    @Nullable
    static String getPrizeViewLiveEventImage() {
        return ReactStyleManagerModule.getImageUrlByKey("prizeViewLiveEventImage");
    }

    /**
     * The bracket variants read their own keys, separate from the plain prize-view ones, so each
     * pair can point at different images.
     */
    @Nullable
    static String getBracketPrizeViewZImage() {
        return ReactStyleManagerModule.getImageUrlByKey("bracketPrizeViewZImage");
    }

    @Nullable
    static String getBracketPrizeViewCashImage() {
        return ReactStyleManagerModule.getImageUrlByKey("bracketPrizeViewCashImage");
    }

    @Nullable
    static String getBracketPrizeViewLiveEventImage() {
        return ReactStyleManagerModule.getImageUrlByKey("bracketPrizeViewLiveEventImage");
    }

}
