package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactApplicationContext;
import com.lanravo.R;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.storage.LanravoPreferences;

/**
 * Color helpers and theme image lookups shared by the native screens.
 */
public class LanravoStyleManager {

    private static final String BACKGROUND_IMAGE_KEY = "backgroundImage";
    private static final String SOURCE_IMAGES_ENDPOINT = "/assets/source_images/";
    private static final float DARKEN_FACTOR = 0.8f;
    private static final float LIGHTEN_FACTOR = 0.2f;

    public static int applyOpacityToHexColor(int color, double opacity) {
        int alpha = (int) Math.round(Math.max(0, Math.min(1, opacity)) * 255);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int darkenColor(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * DARKEN_FACTOR),
                (int) (Color.green(color) * DARKEN_FACTOR),
                (int) (Color.blue(color) * DARKEN_FACTOR));
    }

    public static int[] darkenGradient(int[] colors) {
        int[] darkened = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            darkened[i] = darkenColor(colors[i]);
        }
        return darkened;
    }

    public static int lightenColor(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) + (255 - Color.red(color)) * LIGHTEN_FACTOR),
                (int) (Color.green(color) + (255 - Color.green(color)) * LIGHTEN_FACTOR),
                (int) (Color.blue(color) + (255 - Color.blue(color)) * LIGHTEN_FACTOR));
    }

    /**
     * @return the theme's background image as a Uri, or the packaged background Drawable when the
     * theme has none.
     */
    public static Object getBackground(Context context) {
        String image = ReactStyleManagerModule.getImageUrlByKey(BACKGROUND_IMAGE_KEY);
        if (!TextUtils.isEmpty(image)) {
            return resolveImageUri(image, context, false);
        }
        return ContextCompat.getDrawable(context, R.drawable.bg_app);
    }

    /**
     * @return the custom theme url from the settings, falling back to the source image url.
     */
    public static String getCustomThemeUrl(ReactApplicationContext context) {
        LanravoPreferences preferences = LanravoPreferences.instance(context);
        String customThemeUrl = preferences.getSetting(GameSetting.CUSTOM_THEME_URL);
        return TextUtils.isEmpty(customThemeUrl) ? preferences.getSourceImageUrl() : customThemeUrl;
    }

    /**
     * Resolves a theme image: an absolute url is used as is, a file name is looked up among the
     * packaged drawables when {@code preferPackaged} is set, otherwise in the OTA source images.
     */
    public static Uri getImageUri(String key, Activity activity, boolean preferPackaged) {
        String image = ReactStyleManagerModule.getImageUrlByKey(key);
        return image == null ? null : resolveImageUri(image, activity, preferPackaged);
    }

    private static Uri resolveImageUri(String image, Context context, boolean preferPackaged) {
        if (image.contains("://")) {
            return Uri.parse(image);
        }
        if (preferPackaged) {
            String name = image.replace(".png", "").replace("@2x", "").replace("_SKZ", "");
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId != 0) {
                return Uri.parse("android.resource://" + context.getPackageName() + "/" + resId);
            }
        }
        return Uri.parse(LanravoPreferences.instance(context).getSourceImageUrl() + SOURCE_IMAGES_ENDPOINT + image);
    }
}
