// Stand-in for MoPub's MoPubInterstitial (a full-screen ad for one ad unit): it never fills, so it is never ready and show() does nothing.
package com.lanravo.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity mActivity;

    MoPubInterstitial(Activity activity) {
        mActivity = activity;
    }

    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    public Activity getActivity() {
        return mActivity;
    }
}
