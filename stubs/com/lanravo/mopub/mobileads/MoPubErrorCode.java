// Stand-in for MoPub's MoPubErrorCode (why an ad did not load); only NO_FILL, the one this ad stand-in reports.
package com.lanravo.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found.");

    private final String mMessage;

    MoPubErrorCode(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
