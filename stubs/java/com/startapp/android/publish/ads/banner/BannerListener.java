package com.startapp.android.publish.ads.banner;

import android.view.View;

/** Stand-in for the StartApp SDK, which is not served: it loads and shows nothing. */
public interface BannerListener {
    void onReceiveAd(View view);

    void onFailedToReceiveAd(View view);

    void onClick(View view);
}
