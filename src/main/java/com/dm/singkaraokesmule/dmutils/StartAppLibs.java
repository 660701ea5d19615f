/*
 * Configures the StartApp ad SDK once, in the constructor, from stored preferences. Every banner
 * and interstitial call does nothing unless that setup ran. The stored id is passed through
 * NganjukUtils.smartAds before StartAppSDK.init, and the splash, auto-interstitial and auto-ad
 * flags come from SmartDataPreferences. showInterstitial shows an ad only when a random draw in
 * the stored range equals the stored selected value, while showInt shows one without that check.
 * reqBanner3d fills banner3Dview when an ad arrives, and getBanner3D later returns it.
 */
package com.dm.singkaraokesmule.dmutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import wong.nganjuk.sakti.NganjukUtils;

public class StartAppLibs {
    private Context context;
    private GlobalDataUtils globalUtils;
    private Activity activity;
    private boolean hasSetup = false;
    private int adStart;
    private int adFinish;
    private int adSelected;

    public StartAppLibs(Context mContext) {
        this.context = mContext;
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
        globalUtils = new GlobalDataUtils(context);
        NganjukUtils mNganjukUtils = new NganjukUtils(context);
        SmartDataPreferences smartPreferences = new SmartDataPreferences(context);
        String startappID = smartPreferences.getStappId();
        // A null or empty id leaves hasSetup false, so the SDK is never initialised and every
        // other method returns false or null, or does nothing.
        if (startappID != null && !startappID.isEmpty()) {
            this.hasSetup = true;
            String stapp_id = mNganjukUtils.smartAds(startappID);
            boolean stapp_disableSplash = smartPreferences.getStappDisableSplash();
            boolean stapp_disableAutoInterstitial = smartPreferences.getStappDisableAutoInterstitial();
            boolean stapp_enableAutoAd = smartPreferences.getStappEnableAutoAd();
            // random for interstitial
            adStart = smartPreferences.getRandomStart();
            adFinish = smartPreferences.getRandomFinish();
            adSelected = smartPreferences.getRandomSelected();
            // Init runs before the splash and auto-interstitial switches are applied.
            StartAppSDK.init(activity, stapp_id, stapp_enableAutoAd);
            if (stapp_disableSplash) {
                StartAppAd.disableSplash();
            }
            if (stapp_disableAutoInterstitial) {
                StartAppAd.disableAutoInterstitial();
            }
        }
    }
    ////// BANNER 3D
    private View banner3Dview;
    /**
     * Adds a new Banner3D to the layout on every call.
     */
    public void setBanner(LinearLayout adview){
        if (this.hasSetup){
            Banner3D banner3D = new Banner3D(context);
            adview.addView(banner3D);
        }
    }
    public boolean showInterstitial(){
        if (this.hasSetup){
            // E.g. start 1, finish 3, selected 2: only a draw of 2 shows an ad. If the selected
            // value is never among randInt's results, no ad is shown.
            int randInt = globalUtils.randInt(adStart, adFinish);
            Log.i("CHECK", "randInt "+ randInt);
            if (randInt == this.adSelected) {
                StartAppAd.showAd(context);
                return true;
            }
        }
        return false;
    }

    /**
     * The banner is not added to any view; banner3Dview stays null until onReceiveAd fires, and a
     * failed request leaves the earlier value.
     */
    public void reqBanner3d(){
        if (this.hasSetup){
            Banner3D banner3D = new Banner3D(context);
            banner3D.setBannerListener(new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    banner3Dview = view;
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });
        }
    }
    /**
     * Can still return null when set up, if no ad has been received yet.
     */
    public View getBanner3D(){
        if (this.hasSetup){
            return banner3Dview;
        }else {
            return null;
        }
    }
    /**
     * Returns a new, unattached banner on each call.
     */
    public Banner3D banner3D(){
        if (this.hasSetup){
            return new Banner3D(context);
        }else {
            return null;
        }
    }

    /**
     * Shows an interstitial every time, with no random gate.
     */
    public void showInt(){
        if (this.hasSetup){
            StartAppAd.showAd(context);
        }
    }
}
