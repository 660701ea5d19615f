package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not served in a version with this API: it loads and shows nothing. */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
