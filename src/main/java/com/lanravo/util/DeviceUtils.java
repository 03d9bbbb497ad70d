/*
 * Gathers device facts for injected callers: an identifier from the advertising ID with a saved
 * UUID fallback, the Wi-Fi MAC address, and orientation names. Names map to ActivityInfo constants
 * through a static table; sendPreviousOrientation records the display rotation as one of them,
 * while getOrientation and the is*Orientation checks built on it work from the portrait name.
 * Dependencies arrive by field injection after the empty constructor, so methods need injection
 * done first.
 */
package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * Collect information of the device
 */
@Singleton
public class DeviceUtils {

    /**
     * Maps the four orientation names to ActivityInfo constants; its keys are case-sensitive,
     * unlike the equalsIgnoreCase checks below.
     */
    private static final HashMap<String, Integer> ORIENTATIONS = new HashMap<>();
    private static final String ORIENTATION = "orientation";
    private static final String LANRAVO_ORIENTATION_PORTRAIT = "portrait";
    private static final String LANRAVO_ORIENTATION_LANDSCAPE = "landscape";
    private static final String LANRAVO_ORIENTATION_REVERSE_PORTRAIT = "reversePortrait";
    private static final String LANRAVO_ORIENTATION_REVERSE_LANDSCAPE = "reverseLandscape";

    /**
     * Starts as portrait and changes only through sendPreviousOrientation.
     */
    private String mPreviousOrientation = LANRAVO_ORIENTATION_PORTRAIT;

    static {
        ORIENTATIONS.put(LANRAVO_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ORIENTATIONS.put(LANRAVO_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ORIENTATIONS.put(LANRAVO_ORIENTATION_REVERSE_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        ORIENTATIONS.put(LANRAVO_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    private static final String TEST_APP_PACKAGE_PREFIX = "com.lanravo.android.shellgame.";

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    Context mContext;

    @Inject
    @Named("Current")
    @Nullable
    Provider<Activity> mActivity;

    /**
     * Injection fills the fields after this constructor returns, so they are null inside it.
     */
    @Inject
    DeviceUtils() {
    }

    public String getDeviceId() {
        try {
            // Any exception from the advertising-ID lookup falls back to the UUID stored in
            // LanravoPreferences.
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
        } catch (Exception e) {
            // Advertising ID not available, so use the saved UUID
            return LanravoPreferences.instance().getDeviceUUID();
        }
    }

    public String getMACAddress() {
        WifiManager manager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Yields null when the Wi-Fi service or its connection info is unavailable.
        WifiInfo info = manager != null ? manager.getConnectionInfo() : null;
        return info != null ? info.getMacAddress() : null;
    }

    private int getDisplayRotation() {
        WindowManager windowService = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (windowService != null) {
            Display display = windowService.getDefaultDisplay();
            return display.getRotation();
        }

        // -1 means no window service; it matches no Surface rotation in sendPreviousOrientation.
        return -1;
    }

    public void sendPreviousOrientation() {
        // Example: ROTATION_90 stores "landscape"; -1 matches no case and keeps the previous
        // value.
        switch (getDisplayRotation()) {
            case Surface.ROTATION_0:
                mPreviousOrientation = LANRAVO_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                mPreviousOrientation = LANRAVO_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                mPreviousOrientation = LANRAVO_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                mPreviousOrientation = LANRAVO_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
    }

    public String getOrientation() {
        // The display is not consulted, so isPortraitOrientation and isSomePortraitOrientation
        // return true and the landscape and reverse checks return false.
        return LANRAVO_ORIENTATION_PORTRAIT;
    }

    public static int lanravoToAndroidOrientation(String orientation) {
        // The name must be a table key; an unknown name makes get return null, and unboxing that
        // to int throws NullPointerException.
        return ORIENTATIONS.get(orientation);
    }

    public boolean isPortraitOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_PORTRAIT);
    }

    public boolean isLandscapeOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_LANDSCAPE);
    }

    public boolean isReversePortraitOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_REVERSE_PORTRAIT);
    }

    public boolean isReverseLandscapeOrientation() {
        return getOrientation().equalsIgnoreCase(LANRAVO_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public boolean isSomePortraitOrientation() {
        return isPortraitOrientation() || isReversePortraitOrientation();
    }

    public boolean isSomeLandscapeOrientation() {
        return isLandscapeOrientation() || isReverseLandscapeOrientation();
    }

    public static boolean isLandscapeOrientation(int orientation) {
        // Sensor landscape counts too: SCREEN_ORIENTATION_SENSOR_LANDSCAPE returns true,
        // SCREEN_ORIENTATION_PORTRAIT false.
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
