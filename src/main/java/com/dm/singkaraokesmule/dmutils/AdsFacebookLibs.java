/*
 * Wraps the com.facebook.ads SDK for banners, one shared interstitial and one native ad, using
 * placement ids read from SmartDataPreferences. The constructor decides once whether ads are set
 * up. Only a non-empty stored banner id turns hasSetup on, and only then are the ids, the
 * random-show settings, the banner list and the interstitial created, so every public method
 * checks hasSetup before touching them. Banners made by setBanner, or passed to addAdViewList,
 * stay in adViewList until onDestroy destroys them. The native view exists only after
 * nativeRequest's load callback has run.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dm.singkaraokesmule.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.util.ArrayList;

import wong.nganjuk.sakti.NganjukUtils;

public class AdsFacebookLibs {
    /**
     * Set only in the constructor; while false, the id fields, adViewList and interstitialAd stay
     * null.
     */
    private boolean hasSetup = false;
    private Context context;
    private String banner_id, interstitial_id, native_id;
    private InterstitialAd interstitialAd;
    private GlobalDataUtils globalUtils;
    private int adStart, adFinish, adSelected;
    /**
     * Banners that onDestroy will destroy; views from fbAdView are not in here unless passed to
     * addAdViewList.
     */
    private ArrayList<AdView> adViewList;

    private NativeAd nativeAd;
    private View nativeAdView;

    @SuppressWarnings("SpellCheckingInspection")
    public AdsFacebookLibs(Context context) {
        this.context = context;

        globalUtils = new GlobalDataUtils(context);

        NganjukUtils nganjukUtils = new NganjukUtils(context);

        Resources res = this.context.getResources();
        SmartDataPreferences smartPreferences = new SmartDataPreferences(this.context);

        String bannerID = smartPreferences.getFbBannerId();

        // A null or empty banner id leaves the whole object not set up, even when interstitial and
        // native ids are stored.
        if (bannerID != null && !bannerID.isEmpty()) {
            hasSetup = true;

            // Each stored id passes through nganjukUtils.smartAds, and the SDK receives the
            // returned value rather than the stored one.
            banner_id = nganjukUtils.smartAds(bannerID);
            interstitial_id = nganjukUtils.smartAds(smartPreferences.getFbInterstitialId());
            native_id = nganjukUtils.smartAds(smartPreferences.getFbNativeId());

            boolean adtest = res.getBoolean(R.bool.adtest);

            // global ad setting
            adStart = smartPreferences.getRandomStart();
            adFinish = smartPreferences.getRandomFinish();
            adSelected = smartPreferences.getRandomSelected();

            adViewList = new ArrayList<>();


            // When the adtest boolean resource is true, the fb_test string resource is registered
            // with AdSettings as a test device.
            if (adtest) {
                String adtest_fb = res.getString(R.string.fb_test);
                AdSettings.addTestDevice(adtest_fb);
            }

            interstitialAd = new InterstitialAd(context, interstitial_id);
        }
    }

    public boolean getSetup() {
        return hasSetup;
    }

    public void setBanner(LinearLayout adview, AdSize adSize) {
        if (hasSetup) {
            AdView adView = new AdView(context, banner_id, adSize);
            if (adView != null) {
                adview.addView(adView);
                adView.loadAd();

                adViewList.add(adView);
            }
        }
    }

    public void onDestroy() {
        if (hasSetup && adViewList.size() > 0) {
            for (AdView adView : adViewList) {
                if (adView != null) {
                    adView.destroy();
                }
            }
            adViewList.clear();
        }
    }

    public void loadInterstitial() {
        if (hasSetup) {
            // Each call replaces any earlier listener. Reloading on dismissal and on error keeps
            // the single interstitial refilled for the next showInterstitial.
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // reload
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // reload
                    interstitialAd.loadAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            // An already loaded ad is kept rather than requested again.
            if (!interstitialAd.isAdLoaded()) {
                interstitialAd.loadAd();
            }
        }
    }

    /**
     * Returns false when not set up. Shows an ad only when one is loaded and randInt(adStart,
     * adFinish) equals adSelected. If the draw covers 1 to 5 and adSelected is 3, roughly one call
     * in five shows an ad.
     */
    public boolean showInterstitial() {
        if (!hasSetup) {
            return false;
        }
        if (interstitialAd.isAdLoaded()) {
            int randInt = globalUtils.randInt(adStart, adFinish);
            Log.i("CHECK", "randInt " + randInt);
            if (randInt == adSelected) {
                try {
                    interstitialAd.show();
                    return true;
                } catch (IllegalStateException e) {
                    // A show that throws is treated as not shown: a fresh load starts and the
                    // method falls through to return false.
                    interstitialAd.loadAd();
                }
            }
        } else {
            interstitialAd.loadAd();
        }

        return false;
    }

    public void nativeRequest() {
        if (hasSetup) {
            // Each call replaces nativeAd, while nativeAdView keeps the previous render until the
            // new ad loads.
            nativeAd = new NativeAd(context, native_id);

            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Inflate Native Ad into Container
                    nativeAdView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);

                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            nativeAd.loadAd();
        }
    }

    /**
     * Null when not set up or before the first native ad has loaded, because nativeAdView is
     * assigned only in nativeRequest's onAdLoaded callback; a load error leaves it as it was.
     */
    public View getNativeView() {
        return hasSetup ? nativeAdView : null;
    }

    /**
     * Returns a banner that is already loading, but attached to no layout and absent from
     * adViewList, so the caller must place it and hand it to addAdViewList for onDestroy to reach
     * it; null when not set up.
     */
    public AdView fbAdView(AdSize adSize) {
        AdView adView = null;
        if (hasSetup) {
            adView = new AdView(context, banner_id, adSize);
            adView.loadAd();
        }

        return adView;
    }

    public void addAdViewList(AdView adView) {
        if (hasSetup) {
            adViewList.add(adView);
        }
    }

    /**
     * Starts a load and returns the shared interstitial, or null when not set up; an
     * IllegalStateException from loadAd is swallowed so the instance is still returned.
     */
    public InterstitialAd fbInt() {
        if (hasSetup) {
            try {
                interstitialAd.loadAd();
            } catch (IllegalStateException ignored) {
            }

            return interstitialAd;
        }
        return null;
    }
}
