package com.facebook.ads;

import android.content.Context;

/** Stand-in for Facebook Audience Network, which is not served in a version with this API: it loads and shows nothing. */
public class NativeAd implements Ad {
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd() {
    }
}
