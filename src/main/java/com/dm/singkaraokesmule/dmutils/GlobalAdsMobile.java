/*
 * Routes ad requests to one of three ad helpers, chosen by the adActive value stored in
 * SmartDataPreferences: 0 uses googleLibs, 1 facebookLibs and 2 startAppLibs. Any other value
 * makes the routed calls do nothing, and showInterstitial return false. All three helpers are
 * built in the constructor whatever adActive is. adActive is read only once, so a changed
 * preference applies only to a new instance. The getters expose the helpers for calls this class
 * does not route, and fbBanner chooses by setup state instead of by adActive.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class GlobalAdsMobile {
    private Context context;
    private int adActive;

    private AdsFacebookLibs facebookLibs;
    private GoogleLibsAds googleLibs;
    private StartAppLibs startAppLibs;

    private NativeExpressAdView nativeExpressAdView;

    public GlobalAdsMobile(Context context) {
        this.context = context;

        SmartDataPreferences smartPreferences = new SmartDataPreferences(this.context);
        adActive = smartPreferences.getAdActive();

        facebookLibs = new AdsFacebookLibs(this.context);
        googleLibs = new GoogleLibsAds(this.context);
        startAppLibs = new StartAppLibs(this.context);
    }

    public void requestNative() {
        switch (adActive) {
            case 0:
                googleLibs.nativeExpressAdView();
                break;
            case 1:
                facebookLibs.nativeRequest();
                break;
            case 2:
                startAppLibs.reqBanner3d();
                break;
            default:
                break;
        }
    }

    public GoogleLibsAds getGoogleLibs() {
        return googleLibs;
    }

    public AdsFacebookLibs getFacebookLibs() {
        return facebookLibs;
    }

    public StartAppLibs getStartAppLibs() {
        return startAppLibs;
    }

    public int getAdActive() {
        return adActive;
    }

    /**
     * Uses fixed sizes: SMART_BANNER for googleLibs and BANNER_HEIGHT_50 for facebookLibs;
     * startAppLibs takes no size.
     */
    public void banner50(LinearLayout adView) {
        switch (adActive) {
            case 0:
                googleLibs.setBanner(adView, AdSize.SMART_BANNER);
                break;
            case 1:
                facebookLibs.setBanner(adView, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                break;
            case 2:
                startAppLibs.setBanner(adView);
                break;
            default:
                break;
        }
    }

    /**
     * googleLibs gets the admob size through bannerList, and facebookLibs gets the fb size through
     * setBanner.
     */
    public void banner250(LinearLayout adView, AdSize admobAdsize, com.facebook.ads.AdSize fbAdSize) {
        switch (adActive) {
            case 0:
                googleLibs.bannerList(adView, admobAdsize);
                break;
            case 1:
                facebookLibs.setBanner(adView, fbAdSize);
                break;
            case 2:
                startAppLibs.setBanner(adView);
                break;
            default:
                break;
        }
    }

    public void bannerList(LinearLayout adView, AdSize adsize, com.facebook.ads.AdSize fbadSize) {
        switch (adActive) {
            case 0:
                googleLibs.bannerList(adView, adsize);
                break;
            case 1:
                facebookLibs.setBanner(adView, fbadSize);
                break;
            case 2:
                startAppLibs.setBanner(adView);
                break;
            default:
                break;
        }
    }

    /**
     * There is no case 2, so when adActive is 2 nothing is preloaded here, even though
     * showInterstitial routes case 2 to startAppLibs.
     */
    public void loadInterstitial() {
        switch (adActive) {
            case 0:
                googleLibs.loadInterstitial();
                break;
            case 1:
                facebookLibs.loadInterstitial();
                break;
            default:
                break;
        }
    }

    /**
     * Passes on the chosen helper's result, or false when adActive matches no case.
     */
    public boolean showInterstitial() {
        boolean result = false;
        switch (adActive) {
            case 0:
                result = googleLibs.showInterstitial();
                break;
            case 1:
                result = facebookLibs.showInterstitial();
                break;
            case 2:
                result = startAppLibs.showInterstitial();
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Ignores adActive. It uses facebookLibs when that helper is set up, googleLibs when its
     * getSetup is true, and startAppLibs otherwise.
     */
    public void fbBanner(LinearLayout adView, AdSize admobAdsize, com.facebook.ads.AdSize fbadSize) {
        if (facebookLibs.getSetup()) {
            facebookLibs.setBanner(adView, fbadSize);
        } else if (googleLibs.getSetup()) {
            googleLibs.bannerList(adView, admobAdsize);
        } else {
            startAppLibs.setBanner(adView);
        }
    }

    /**
     * Tears down only the facebookLibs banners kept in its adViewList.
     */
    public void fbDestroy() {
        facebookLibs.onDestroy();
    }

}
