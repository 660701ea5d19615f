package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not served in a version with this API: it loads and shows nothing. */
public final class VideoOptions {
    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
