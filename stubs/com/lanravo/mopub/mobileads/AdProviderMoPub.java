// Stand-in for the MoPub subset's AdProviderMoPub (loads and shows interstitials): no ad network here, every request ends in NO_FILL.
package com.lanravo.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanravo.model.MoPubAdUnits;

public class AdProviderMoPub {
    public static boolean readyToDisplayAds;
    public static MoPubInterstitial mInterstitial;

    /** Requests an interstitial for the unit; like an empty ad network, the listener hears NO_FILL on the main thread. */
    public static void displayAdForUnit(Activity activity, String unitKey,
                                        final MoPubInterstitial.InterstitialAdListener listener) {
        final MoPubInterstitial interstitial = new MoPubInterstitial(activity);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialFailed(interstitial, MoPubErrorCode.NO_FILL);
            }
        });
    }

    /** The ad unit id configured for the location {@code key} (its first non-empty unit); null if none. */
    public static String getUnitKey(String key, MoPubAdUnits[] units, Activity activity) {
        if (units == null || key == null) {
            return null;
        }
        for (MoPubAdUnits unit : units) {
            if (unit == null || !key.equals(unit.getLocation())) {
                continue;
            }
            for (String adUnit : unit.getValue().values()) {
                if (adUnit != null && adUnit.length() > 0) {
                    return adUnit;
                }
            }
        }
        return null;
    }

    public static void onDestroy() {
        mInterstitial = null;
        readyToDisplayAds = false;
    }
}
