package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network, which is not served in a version with this API: it loads and shows nothing. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void loadAd() {
    }

    public void show() {
    }
}
