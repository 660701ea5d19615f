package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not served in a version with this API: it loads and shows nothing. */
public final class AdRequest {
    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
