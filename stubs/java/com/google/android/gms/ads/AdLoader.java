package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for Google Mobile Ads, which is not served in a version with this API: it loads and shows nothing. */
public final class AdLoader {
    public static class Builder {
        public Builder(Context context, String adUnitId) {
        }
    }
}
