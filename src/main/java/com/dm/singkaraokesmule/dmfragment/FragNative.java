/*
 * Shows a title-less exit dialog that puts the native ad of the currently active ad network into a
 * placeholder and closes through one button. setGlobalAds must be called before the view is
 * created, since onCreateView reads the active network number and the ad helpers from it without a
 * check.
 */
package com.dm.singkaraokesmule.dmfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmutils.AdsFacebookLibs;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.GoogleLibsAds;
import com.dm.singkaraokesmule.dmutils.StartAppLibs;
import com.google.android.gms.ads.NativeExpressAdView;

public class FragNative extends DialogFragment
{
    private GlobalAdsMobile globalAds;
    private ExitListener exitListener;

    // Called when the dialog is closed without showing an interstitial
    public interface ExitListener
    {
        void onExit();
    }

    public void onExit(ExitListener listener) {
        exitListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window gets content, which DialogFragment adds later
        // from the view onCreateView returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // removing title
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        View view = inflater.inflate(R.layout.fragment_native, container);
        FrameLayout adsLayout = view.findViewById(R.id.fl_adplaceholder);
        TextView txtinfo = view.findViewById(R.id.exitInfo);
        Button btnright = view.findViewById(R.id.buttonRight);
        int opt = globalAds.getAdActive();

        // Numbers other than 0, 1 or 2 add no ad and leave the info text as the layout sets it.
        if(opt == 0) { // google mobile ads
            GoogleLibsAds gLibs = globalAds.getGoogleLibs();
            NativeExpressAdView googleNativeAd = gLibs.getNative();

            txtinfo.setVisibility(View.GONE);
            setLayout(adsLayout,googleNativeAd);
        }else if(opt == 1) { // facebook audience network
            AdsFacebookLibs adsFacebookLibs = globalAds.getFacebookLibs();
            View facebookNativeAd = adsFacebookLibs.getNativeView();

            txtinfo.setVisibility(View.GONE);
            setLayout(adsLayout,facebookNativeAd);
        }else if(opt == 2){ // start app
            StartAppLibs startAppLibs = globalAds.getStartAppLibs();
            View startAppNativeAd = startAppLibs.getBanner3D();

            txtinfo.setVisibility(View.VISIBLE);
            setLayout(adsLayout,startAppNativeAd);
        }

        btnright.setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View view) {
            // If an interstitial is shown, the dialog stays open and the listener is not called;
            // otherwise the dialog closes and then the listener set through onExit runs.
            boolean interstitialShown = globalAds.showInterstitial();
            if(!interstitialShown) {
                dismiss();
                exitListener.onExit();
            }

        }});

        return view;
    }

    public void setGlobalAds(GlobalAdsMobile _globalAds) {
        globalAds = _globalAds;
    }

    private void setLayout(FrameLayout placeholder, View adsView) {
        // Clearing first keeps at most one ad in the placeholder; a null ad leaves it empty.
        placeholder.removeAllViews();

        if (adsView != null) {
            // A View may have only one parent and addView throws otherwise, so an ad view still
            // attached elsewhere is detached first.
            if(adsView.getParent() != null) ((ViewGroup)adsView.getParent()).removeView(adsView);

            placeholder.addView(adsView);
        }
    }
}
