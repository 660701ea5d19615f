package com.facebook.ads;

/** Stand-in for Facebook Audience Network, which is not served in a version with this API: it loads and shows nothing. */
public enum AdSize {
    BANNER_HEIGHT_50
}
