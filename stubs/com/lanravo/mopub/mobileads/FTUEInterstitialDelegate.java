// Stand-in for the MoPub subset's FTUEInterstitialDelegate: base listener of the FTUE video interstitial, keeping the loaded one.
package com.lanravo.mopub.mobileads;

public abstract class FTUEInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener {
    protected MoPubInterstitial loadedInterstitial;

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        loadedInterstitial = interstitial;
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        loadedInterstitial = null;
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        loadedInterstitial = null;
    }
}
