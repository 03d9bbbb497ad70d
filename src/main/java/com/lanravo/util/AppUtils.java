/*
 * Startup checks and small drawing helpers for the game. The three check methods each read the
 * LanravoPreferences instance for the activity. They report problems only through ContraUtils.log,
 * and checkVariables also returns its messages to the caller. warnIfSandbox keeps the only state,
 * a per-process flag. The emulator test and the bitmap helpers are stateless.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.lanravo.storage.LanravoPreferences;

import java.net.URL;
import java.util.ArrayList;

public class AppUtils {

    private static final String TAG = "AppUtils";
    /**
     * Set the first time the sandbox toast is shown and never reset, so warnIfSandbox shows at
     * most one toast while the process lives.
     */
    private static boolean sHasWarnedSandbox;

    /**
     * Checks the integration meta-data of the game's manifest.
     *
     * @return one message per problem; empty when the integration is fine or checks are disabled.
     */
    public static ArrayList<String> checkVariables(Activity activity) {
        ArrayList<String> errors = new ArrayList<>();
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        // With checks disabled, the empty list comes back before any other value is read, so
        // nothing is logged.
        if (preferences.checksDisabled()) {
            return errors;
        }
        String gameId = preferences.getGameId();
        // TextUtils.isDigitsOnly returns true for an empty string, so the isEmpty test is what
        // reports a missing id. Signs and decimal points fail isDigitsOnly, so "-5" and "12.0" are
        // both reported.
        if (TextUtils.isEmpty(gameId) || !TextUtils.isDigitsOnly(gameId)) {
            errors.add("lanravo_game_id is missing or not a number");
        }
        String orientation = preferences.getLanravoOrientation();
        // The comparison ignores case, so "Landscape" passes. A null orientation fails both
        // equalsIgnoreCase calls and is reported.
        if (!LanravoPreferences.PORTRAIT.equalsIgnoreCase(orientation)
                && !LanravoPreferences.LANDSCAPE.equalsIgnoreCase(orientation)) {
            errors.add("lanravo_orientation must be portrait or landscape");
        }
        // The URL object is thrown away; only its parsing matters. Any exception from the
        // constructor, including the one for a null url, counts as an invalid url.
        try {
            new URL(preferences.getServerUrl());
        } catch (Exception e) {
            errors.add("lanravo_server_url is not a valid url");
        }
        // Messages are logged only after every check has run, and the same list is returned so
        // callers can show them too.
        for (String error : errors) {
            ContraUtils.log(TAG, "e", "Integration error: " + error);
        }
        return errors;
    }

    public static void checkEnvironment(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        ContraUtils.log(TAG, "i", "Lanravo environment: " + preferences.getEnvironmentName()
                + " (" + preferences.getServerUrl() + ")");
        // The FLAG_DEBUGGABLE bit of the application flags marks a debuggable build. Only a
        // debuggable build on production logs a warning, and nothing is blocked.
        boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        if (debuggable && preferences.isProductionEnvironment()) {
            ContraUtils.log(TAG, "w", "A debuggable build is using the production environment");
        }
    }

    public static void checkAppCodeVersion(Activity activity) {
        LanravoPreferences preferences = LanravoPreferences.instance(activity);
        String appVersion = preferences.getApplicationVersion();
        // A missing versionName is only warned about; the info line below still prints it, as
        // "null" when it is null.
        if (TextUtils.isEmpty(appVersion)) {
            ContraUtils.log(TAG, "w", "The game has no versionName");
        }
        ContraUtils.log(TAG, "i", "App version: " + appVersion + ", OTA version: " + preferences.getOTAVersion());
    }

    public static boolean isEmulator() {
        // Each test is a string match on the android.os.Build constants, and the first match
        // short-circuits to true.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || Build.PRODUCT.startsWith("sdk")
                || Build.PRODUCT.contains("emulator");
    }

    /**
     * Shows a toast once per process when the game runs against the sandbox server.
     */
    public static void warnIfSandbox(Activity activity) {
        // The flag is tested first, so preferences are not read again once the toast has been
        // shown.
        if (!sHasWarnedSandbox && LanravoPreferences.instance(activity).isSandboxEnvironment()) {
            sHasWarnedSandbox = true;
            Toast.makeText(activity, "Lanravo SANDBOX environment", Toast.LENGTH_LONG).show();
        }
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // A BitmapDrawable that already holds a bitmap returns that bitmap as is, without drawing
        // anything.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A drawable with no intrinsic size reports -1, which becomes max(-1, 1) = 1, giving a 1x1
        // bitmap. Without this, createBitmap would reject a width or height of zero or less.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole bitmap so the drawable fills it. This also changes the
        // bounds of the caller's drawable.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static RoundedBitmapDrawable createRoundCornerBitmap(Context context, Bitmap bitmap, int cornerRadius) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        // The radius is in pixels.
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
