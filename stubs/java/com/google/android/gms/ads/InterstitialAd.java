package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads, which is not served in a version with this API: it loads and shows nothing. */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
