/*
 * Keeps the app's remote configuration in the private "configure" SharedPreferences file: ad unit
 * IDs, ad switches, the numbers for the random interstitial draw, a session token and two keys.
 * The constructor seeds each missing key with a default and applies once if it added anything, so
 * reads return the seeded values on first run. updateConfig copies a server JSON object into the
 * same keys, and the getters read them back. All writes go through one editor and reach storage
 * only when apply runs.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to store configure on SharedPreferences
 */
public class SmartDataPreferences {

    /**
     * prefs reads and editor writes the same "configure" file; the editor is obtained once and
     * reused for every put.
     */
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public SmartDataPreferences(Context context) {
        prefs = context.getSharedPreferences("configure", Context.MODE_PRIVATE);
        editor = context.getSharedPreferences("configure", Context.MODE_PRIVATE).edit();

        // Tracks whether any default was staged, so apply runs only when the file actually
        // changed.
        boolean go_apply = false;

        // Ad IDs default to "", which GoogleLibsAds treats as not configured, so Google ads stay
        // off until a config is stored.
        if (!prefs.contains("google_app_id")) {
            putString("google_app_id", "");
            go_apply = true;
        }

        if (!prefs.contains("google_banner_id")) {
            putString("google_banner_id", "");
            go_apply = true;
        }
        if (!prefs.contains("google_interstitial_id")) {
            putString("google_interstitial_id", "");
            go_apply = true;
        }
        if (!prefs.contains("google_native_id")) {
            putString("google_native_id", "");
            go_apply = true;
        }

        if (!prefs.contains("facebook_banner_id")) {
            putString("facebook_banner_id", "");
            go_apply = true;
        }
        if (!prefs.contains("facebook_interstitial_id")) {
            putString("facebook_interstitial_id", "");
            go_apply = true;
        }
        if (!prefs.contains("facebook_native_id")) {
            putString("facebook_native_id", "");
            go_apply = true;
        }

        if (!prefs.contains("stapp_id")) {
            putString("stapp_id", "");
            go_apply = true;
        }
        // The stapp flags default to splash off, auto interstitial off and auto ads off; the
        // getters fall back to the same values.
        if (!prefs.contains("stapp_disableSplash")) {
            putBoolean("stapp_disableSplash", true);
            go_apply = true;
        }
        if (!prefs.contains("stapp_disableAutoInterstitial")) {
            putBoolean("stapp_disableAutoInterstitial", true);
            go_apply = true;
        }
        if (!prefs.contains("stapp_enableAutoAd")) {
            putBoolean("stapp_enableAutoAd", false);
            go_apply = true;
        }


        if (!prefs.contains("ad_active")) {
            putInt("ad_active", 0);
            go_apply = true;
        }

        // The defaults 1, 3 and 2 make GoogleLibsAds draw between 1 and 3 and show an interstitial
        // only on a 2. The getters fall back to the same numbers.
        if (!prefs.contains("random_start")) {
            putInt("random_start", 1);
            go_apply = true;
        }
        if (!prefs.contains("random_finish")) {
            putInt("random_finish", 3);
            go_apply = true;
        }
        if (!prefs.contains("random_selected")) {
            putInt("random_selected", 2);
            go_apply = true;
        }

        if (!prefs.contains("sessionToken")) {
            putString("sessionToken", "");
            go_apply = true;
        }

        if (!prefs.contains("mediaKey")) {
            putString("mediaKey", "");
            go_apply = true;
        }

        if (!prefs.contains("signKey")) {
            putString("signKey", "");
            go_apply = true;
        }

        if (go_apply)
            apply();
    }

    // EDITOR
    private void putString(String name, String value) {
        editor.putString(name, value);
    }

    private void putBoolean(String name, Boolean value) {
        editor.putBoolean(name, value);
    }

    private void putLong(String name, Long value) {
        editor.putLong(name, value);
    }

    private void putInt(String name, int integer) {
        editor.putInt(name, integer);
    }

    /**
     * Commits asynchronously: the values are visible through prefs at once but reach disk later.
     */
    private void apply() {
        editor.apply();
    }

    // ADD CONFIGS
    public void updateConfig(JSONObject json) {

        // The admob, facebook and startapp groups are optional and are skipped when absent or
        // null. The top-level fields are all required. A missing field throws JSONException, which
        // is caught before apply runs; the values staged so far stay in the editor until the next
        // apply on this instance.
        try {
            // ADMOB
            if (json.has("admob") && !json.isNull("admob")) {
                // Inside a group every field is required; one missing field throws and skips the
                // rest of the update.
                JSONObject admob = json.getJSONObject("admob");
                putString("google_app_id", admob.getString("app_id"));
                putString("google_banner_id", admob.getString("banner_id"));
                putString("google_interstitial_id", admob.getString("interstitial_id"));
                putString("google_native_id", admob.getString("native_id"));
            }

            // FACEBOOK
            if (json.has("facebook") && !json.isNull("facebook")) {
                JSONObject fb = json.getJSONObject("facebook");
                putString("facebook_banner_id", fb.getString("banner_id"));
                putString("facebook_interstitial_id", fb.getString("interstitial_id"));
                putString("facebook_native_id", fb.getString("native_id"));
            }

            // STARTAPP
            if (json.has("startapp") && !json.isNull("startapp")) {
                JSONObject startapp = json.getJSONObject("startapp");
                putString("stapp_id", startapp.getString("stapp_id"));
                putBoolean("stapp_disableSplash", startapp.getBoolean("stapp_disableSplash"));
                putBoolean("stapp_disableAutoInterstitial", startapp.getBoolean("stapp_disableAutoInterstitial"));
                putBoolean("stapp_enableAutoAd", startapp.getBoolean("stapp_enableAutoAd"));
            }

            // ADS
            putInt("ad_active", json.getInt("ad_active"));

            putInt("random_start", json.getInt("random_start"));
            putInt("random_finish", json.getInt("random_finish"));
            putInt("random_selected", json.getInt("random_selected"));

            // TOKEN
            putString("sessionToken", json.getString("sessionToken"));

            // KEYS
            putString("mediaKey", json.getString("mediaKey"));
            putString("signKey", json.getString("signKey"));

            // Reached only when every field parsed, so a complete update is saved in one apply.
            apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // READ CONFIGS

    public String getGoogleAppId() {
        // Although the string getters default to null, the constructor seeds every key, so unset
        // IDs read as "" rather than null.
        return prefs.getString("google_app_id", null);
    }

    public String getGoogleBannerId() {
        return prefs.getString("google_banner_id", null);
    }

    public String getGoogleInterstitialId() {
        return prefs.getString("google_interstitial_id", null);
    }

    public String getGoogleNativeId() {
        return prefs.getString("google_native_id", null);
    }

    public String getFbBannerId() {
        return prefs.getString("facebook_banner_id", null);
    }

    public String getFbInterstitialId() {
        return prefs.getString("facebook_interstitial_id", null);
    }

    public String getFbNativeId() {
        return prefs.getString("facebook_native_id", null);
    }

    public String getStappId() {
        return prefs.getString("stapp_id", null);
    }

    /**
     * The boolean and int fallbacks repeat the values the constructor seeds.
     */
    public boolean getStappDisableSplash() {
        return prefs.getBoolean("stapp_disableSplash", true);
    }

    public boolean getStappDisableAutoInterstitial() {
        return prefs.getBoolean("stapp_disableAutoInterstitial", true);
    }

    public boolean getStappEnableAutoAd() {
        return prefs.getBoolean("stapp_enableAutoAd", false);
    }

    public int getAdActive() {
        return prefs.getInt("ad_active", 0);
    }

    public int getRandomStart() {
        return prefs.getInt("random_start", 1);
    }

    public int getRandomFinish() {
        return prefs.getInt("random_finish", 3);
    }

    public int getRandomSelected() {
        return prefs.getInt("random_selected", 2);
    }

    public String getSessionToken() {
        return prefs.getString("sessionToken", null);
    }

    public String getMediaKey() {
        return prefs.getString("mediaKey", null);
    }

    public String getSignKey() {
        return prefs.getString("signKey", null);
    }

}
