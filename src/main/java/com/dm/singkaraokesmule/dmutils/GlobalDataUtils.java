package com.dm.singkaraokesmule.dmutils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dm.singkaraokesmule.R;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Helpers shared by the screens: network state, user agent, time and size formats, keyboard,
 * app bar offset, installed apps and the random draw that gates interstitials.
 */
public class GlobalDataUtils {

    private final Context context;

    public GlobalDataUtils(Context context) {
        this.context = context;
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A mobile browser's User-Agent, for the public web pages, the config and the images.
     */
    public String getUA() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36";
    }

    public String stringUnixTime() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public void HideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Scrolls the app bar up by half its range through its behaviour, so a portrait cover shows
     * its middle.
     */
    public void setAppBarOffset(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        if (behavior != null) {
            behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, appBarLayout, 0,
                    appBarLayout.getTotalScrollRange() / 2, new int[2], ViewCompat.TYPE_TOUCH);
        }
    }

    public DateTimeZone timeZone() {
        return DateTimeZone.forTimeZone(TimeZone.getDefault());
    }

    public DateTimeFormatter formatter(DateTimeZone timeZone) {
        return DateTimeFormat.forPattern("dd MMM yyyy HH:mm").withZone(timeZone);
    }

    /**
     * Formats a duration in seconds with a time pattern, e.g. 125 with "mm:ss" gives "02:05".
     */
    public String ConvertSecondToHHMMString(int seconds, String pattern) {
        return DateTimeFormat.forPattern(pattern).withZoneUTC().print(seconds * 1000L);
    }

    /**
     * Bytes as text in B, kB, MB, GB or TB, e.g. 1536 gives "1.5 kB".
     */
    public String readableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "kB", "MB", "GB", "TB"};
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), units.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + units[group];
    }

    public boolean isPackageInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Offers to open the store page of an app that is not installed.
     */
    public void dialogInstall(final String packageName, String appName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setMessage(context.getString(R.string.install_message, appName));
        builder.setPositiveButton(context.getString(R.string.install), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * A random number from min to max, both included.
     */
    public int randInt(int min, int max) {
        return new Random().nextInt(max - min + 1) + min;
    }
}
