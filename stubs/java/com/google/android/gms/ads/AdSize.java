package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads, which is not served in a version with this API: it loads and shows nothing. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
