/*
 * Builds small JSON request bodies and a user-agent header, and tints the window bars and toolbar
 * title from an image. Each put helper puts one key into the given JSONObject, prints the stack
 * trace of any JSONException, and returns that same object, so calls can be nested, e.g.
 * putdata(putint(jdata(), "a", 1), "b", "x"). setPalette extracts colours in the background and
 * then installs an app-bar offset listener. That listener switches between the image's muted
 * colour and the theme's dark primary colour as the bar collapses and expands.
 */
package com.dm.singkaraokesmule.dmutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;

import com.dm.singkaraokesmule.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmuleDataUtils {

    /**
     * Used only to resolve colours in setPalette.
     */
    private final Context context;

    public SmuleDataUtils(Context context){
        this.context = context;
    }

    public String getUa(){
        // Joins a fixed client token with Build.VERSION.RELEASE and Build.MODEL, e.g. release 9 on
        // model X gives "(9,X,en_US)" after the token; the locale part stays en_US whatever the
        // device setting.
        return "com.smule.singandroid/3.8.7 (" + Build.VERSION.RELEASE + "," + Build.MODEL + ",en_US)";
    }

    public JSONObject jdata() {
        return new JSONObject();
    }

    /**
     * If put throws, the object comes back without the new key, so callers get no signal that the
     * write failed.
     */
    public JSONObject putdata(JSONObject jObjnew, String key, String value) {
        try {
            jObjnew.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjnew;
    }

    public JSONObject putboolean(JSONObject jObjnew, String key, Boolean value) {
        try {
            jObjnew.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjnew;
    }

    public JSONObject putint(JSONObject jObjnew, String key, int value) {
        try {
            jObjnew.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjnew;
    }

    /**
     * Same contract as putdata: a failed put is only logged and the unchanged object is returned.
     */
    public JSONObject putjarr(JSONObject jObjnew, String key, JSONArray array) {
        try {
            jObjnew.put(key, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jObjnew;
    }
    public void setPalette(final Activity activity, Bitmap bmPhoto, final AppBarLayout appbarLayout, final CollapsingToolbarLayout collapsingToolbarLayout, final String titleName){
        // Palette generation is asynchronous, so the offset listener below is attached only once
        // colours are ready; until then the bars keep their current colour.
        Palette.from(bmPhoto).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                // Black is the fallback when the image yields no muted swatch.
                int defaultColor = ContextCompat.getColor(context, android.R.color.black);
                final int muted = palette.getMutedColor(defaultColor);
                // Window bar colours can only be set from API 21, so older devices skip this and
                // only the title changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    activity.getWindow().setStatusBarColor(muted);
                    activity.getWindow().setNavigationBarColor(muted);
                }
                // Each call to setPalette adds another listener to the same app bar, and none are
                // removed here.
                appbarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    int scrollRange = -1;
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // -1 marks the range as unread; the total scroll range is read on the
                        // first callback and cached after that.
                        if (scrollRange == -1)
                            scrollRange = appBarLayout.getTotalScrollRange();
                        // verticalOffset runs from 0 when expanded to minus the scroll range when
                        // collapsed, so the sum is the height still visible; e.g. range 500 and
                        // offset -360 give 140, below 160, so the bar counts as collapsed and the
                        // title shows.
                        if (scrollRange + verticalOffset < 160){
                            // collapsed
                            collapsingToolbarLayout.setTitle(titleName);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                activity.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                                activity.getWindow().setNavigationBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                            }
                        } else {
                            // expanded
                            collapsingToolbarLayout.setTitle(" ");
                            // In the expanded state the title is blanked with a space and the
                            // image's muted colour is restored.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                activity.getWindow().setStatusBarColor(muted);
                                activity.getWindow().setNavigationBarColor(muted);
                            }
                        }
                    }
                });
            }
        });
    }
}
