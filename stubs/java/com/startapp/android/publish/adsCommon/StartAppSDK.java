package com.startapp.android.publish.adsCommon;

import android.app.Activity;

/** Stand-in for the StartApp SDK, which is not served: it loads and shows nothing. */
public final class StartAppSDK {
    public static void init(Activity activity, String appId, boolean enableReturnAds) {
    }
}
