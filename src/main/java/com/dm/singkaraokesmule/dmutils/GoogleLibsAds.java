/*
 * Builds ad views and requests from the ad unit IDs stored in SmartDataPreferences, then loads
 * banner, interstitial and native express ads for the caller. The constructor does all the setup,
 * and only when a non-empty Google app ID is stored. In that case it sets hasSetup, which each
 * public method checks before touching the ad objects; without setup they return null or false, or
 * do nothing. One AdRequest, built once, is reused for every load. Interstitials are shown through
 * a random draw: showInterstitial draws a number between the stored start and finish values and
 * shows the ad only when the draw equals the stored selected value.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.LinearLayout;

import com.dm.singkaraokesmule.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;

import wong.nganjuk.sakti.NganjukUtils;

/**
 * A class for google library ads
 */
public class GoogleLibsAds {

    private NativeExpressAdView nativeExpressAdView;
    private AdLoader.Builder builder;
    private AdRequest adRequest;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private final Context context;
    private GlobalDataUtils globalUtils;
    private String bannerID;
    /**
     * Bounds and target of the random draw in showInterstitial, read from preferences once in the
     * constructor, so a later config update takes effect only in a new instance.
     */
    private int adStart, adFinish, adSelected;
    /**
     * Stays false unless a Google app ID is stored; while it is false, bannerID and all the ad
     * objects remain null.
     */
    private boolean hasSetup = false;

    public GoogleLibsAds(Context context) {
        this.context = context;
        globalUtils = new GlobalDataUtils(context);
        NganjukUtils nganjukUtils = new NganjukUtils(context);
        SmartDataPreferences smartPreferences = new SmartDataPreferences(context);

        Resources res = context.getResources();

        String googleAppId = smartPreferences.getGoogleAppId();
        // An empty string counts as not configured. SmartDataPreferences seeds this key with "" on
        // first run, so ads stay off until a config update stores a real ID.
        if (googleAppId != null && !googleAppId.isEmpty()) {
            hasSetup = true;
            // Each stored ID is passed through nganjukUtils.smartAds, and the result, not the raw
            // preference value, goes to the SDK.
            String appId = nganjukUtils.smartAds(googleAppId);
            bannerID = nganjukUtils.smartAds(smartPreferences.getGoogleBannerId());
            String interstitialID = nganjukUtils.smartAds(smartPreferences.getGoogleInterstitialId());
            String nativeId = nganjukUtils.smartAds(smartPreferences.getGoogleNativeId());

            // When the adtest resource is true, the one shared request registers the admob_test
            // device ID as a test device.
            boolean adtest = res.getBoolean(R.bool.adtest);
            String adtest_id = res.getString(R.string.admob_test);
            adStart = smartPreferences.getRandomStart();
            adFinish = smartPreferences.getRandomFinish();
            adSelected = smartPreferences.getRandomSelected();

            // INIT ADMOB ADS
            MobileAds.initialize(context, appId);

            if (adtest) {
                adRequest = new AdRequest.Builder()
                        .addTestDevice(adtest_id)
                        .build();
            } else {
                adRequest = new AdRequest.Builder()
                        .build();
            }

            adView = new AdView(context);
            adView.setAdUnitId(bannerID);

            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialID);

            // Left unbuilt here; builder() hands it out as is.
            builder = new AdLoader.Builder(context, nativeId);

            nativeExpressAdView = new NativeExpressAdView(context);
            nativeExpressAdView.setAdUnitId(nativeId);
        }
    }

    @SuppressWarnings("unused")
    public void nativeExpressAdView() {
        if (hasSetup) {
            nativeExpressAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            nativeExpressAdView.setVideoOptions(new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build());

            // Set an AdListener for the NativeExpressAdView.
            nativeExpressAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });

            // Load the NativeExpressAdView.
            nativeExpressAdView.loadAd(adRequest);
        }
    }


    /**
     * Returns the same native view that nativeExpressAdView() configures and loads, or null before
     * setup.
     */
    public NativeExpressAdView getNative() {
        if (hasSetup)
            return nativeExpressAdView;
        else
            return null;
    }

    public boolean getSetup() {
        return hasSetup;
    }

    public AdRequest adRequest() {
        if (hasSetup)
            return adRequest;
        else
            return null;
    }

    public AdLoader.Builder builder() {
        if (hasSetup)
            return builder;
        else
            return null;
    }

    /*
    Size List
    BANNER      320x50
    LARGE_BANNER 320x100
    FULL_BANNER 468x60
    LEADERBOARD 728x90
    MEDIUM_RECTANGLE 300x250
     */
    public void setBanner(LinearLayout adview, AdSize adSize) {
        // Works on the one shared adView made in the constructor. The size is set before loadAd
        // because the SDK needs an AdView's size before it loads.
        if (hasSetup) {
            // load ad
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
            // set view
            adview.addView(adView);
        }
    }

    /**
     * Unlike setBanner, creates a fresh AdView with the stored bannerID on each call, so several
     * containers, such as list rows, each get their own banner.
     */
    public void bannerList(LinearLayout adview, AdSize adSize) {
        if (hasSetup) {
            // a new banner view for each list item
            AdView adViewList = new AdView(context);
            adViewList.setAdUnitId(bannerID);
            // load ad
            adViewList.setAdSize(adSize);
            adViewList.loadAd(adRequest);
            // set view
            adview.addView(adViewList);
        }
    }

    /**
     * Skips the request when an ad is already loaded, so repeated calls do not replace a cached
     * ad.
     */
    public void loadInterstitial() {
        if (hasSetup) {
            if (!interstitialAd.isLoaded())
                interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Returns true only when an ad was shown. With the seeded values 1, 3 and 2, a draw of 2 shows
     * the ad and reloads at once; any other draw returns false and keeps the loaded ad. When no ad
     * is loaded yet, a load starts and false is returned, so a later call can show it.
     */
    public boolean showInterstitial() {
        if (hasSetup) {
            if (interstitialAd.isLoaded()) {
                int randInt = globalUtils.randInt(adStart, adFinish);
                Log.i("CHECK", "randInt " + randInt);
                if (randInt == adSelected) {
                    interstitialAd.show();
                    interstitialAd.loadAd(adRequest);
                    return true;
                }
            } else
                interstitialAd.loadAd(adRequest);
        }
        return false;
    }

    /**
     * Loads the same shared adView that setBanner uses, but returns it for the caller to place
     * instead of adding it to a layout.
     */
    public AdView admobAdView(AdSize adSize) {
        if (hasSetup) {
            // load ad
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
            return adView;
        } else
            return null;
    }

    /**
     * Starts a new load on every call, even when an ad is already loaded, unlike loadInterstitial.
     */
    public InterstitialAd admobInt() {
        if (hasSetup) {
            // load ad
            interstitialAd.loadAd(adRequest);
            return interstitialAd;
        } else
            return null;
    }
}
