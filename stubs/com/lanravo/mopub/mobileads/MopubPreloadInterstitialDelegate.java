// Stand-in for the MoPub subset's MopubPreloadInterstitialDelegate: listener of an interstitial preloaded for the home screen, shown on request.
package com.lanravo.mopub.mobileads;

import com.facebook.react.bridge.Callback;
import com.lanravo.activity.home.HomeActivity;

public class MopubPreloadInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener {
    private MoPubInterstitial mLoaded;
    private Callback mDismissCallback;

    public MopubPreloadInterstitialDelegate(HomeActivity homeActivity) {
    }

    /** Shows the preloaded interstitial; the callback gets true once it is dismissed, or false at once if none is ready. */
    public void displayInterstitialIfLoaded(Callback callback) {
        if (mLoaded != null && mLoaded.isReady()) {
            mDismissCallback = callback;
            mLoaded.show();
        } else {
            callback.invoke(false);
        }
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        mLoaded = interstitial;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        mLoaded = null;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        mLoaded = null;
        if (mDismissCallback != null) {
            mDismissCallback.invoke(true);
            mDismissCallback = null;
        }
    }
}
