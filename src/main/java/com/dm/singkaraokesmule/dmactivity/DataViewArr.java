/*
 * Shows the details of one arrangement, fetched from a remote API using the key passed in the
 * launching Intent. onCreate builds the toolbar and views and, when online, starts getArrangement,
 * whose response goes to validJson. validJson fills the info text, loads the owner avatar and a
 * thumbnail into the collapsing app bar, and stores the audio resources it finds in fields.
 * createFab then builds a two-button menu whose handlers hand those fields to the play and
 * download dialogs. Every failure path calls reload and setError, which show a retry dialog and
 * the error layout in place of the content.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;
import com.dm.singkaraokesmule.dmutils.ImageResize;
import com.dm.singkaraokesmule.dmutils.SmuleDataConn;
import com.dm.singkaraokesmule.dmutils.SmuleDataUtils;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataViewArr extends MainMenu {

    private CoordinatorLayout coordinatorLayout;
    private NestedScrollView nestedScroll;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout appbarLayout;
    private Toolbar toolbar;
    private LinearLayout layoutError;
    private TextView errorInfo;
    private CircularProgressBar progressBar;
    private TextView arrInfo;
    private ImageView thumb;
    private FloatingActionMenu menuOption;
    private ImageView ownerPic;
    private TextView ownerNm;
    /**
     * Read from the "arrKey" Intent extra; sent in the request body and formatted into every
     * failure message.
     */
    private String arrKey;
    private Resources res;
    private SmuleDataUtils smuleUtils;
    private GlobalDataUtils globalUtils;
    private Activity activity;
    private Context context;
    /**
     * Written by validJson from the response and read by createFab's click handlers when a button
     * is tapped. A resource that is absent leaves its fields null, and they are passed on that
     * way. They are not cleared before a retry, so values from an earlier parse stay unless
     * overwritten.
     */
    private String thumbUrl, normId, normUrl, normType, normSize, origId, origUrl, origType, origSize, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_arr);
        context = this;
        activity = this;
        res = getResources();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.view_arr_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        globalUtils = new GlobalDataUtils(this);
        smuleUtils = new SmuleDataUtils(this);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appbarLayout = findViewById(R.id.appbarLayout);
        // Starts collapsed without animation; it is expanded only after a thumbnail bitmap arrives
        // in onResourceReady.
        appbarLayout.setExpanded(false, false);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        // Collapsing title stays off so the plain toolbar title shows; it is switched on once a
        // thumbnail is in place.
        collapsingToolbarLayout.setTitleEnabled(false);
        thumb = findViewById(R.id.thumb);
        LinearLayout noinet = findViewById(R.id.noinet);
        layoutError = findViewById(R.id.layoutError);
        errorInfo = findViewById(R.id.errorInfo);
        nestedScroll = findViewById(R.id.nestedScroll);
        LinearLayout adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        arrInfo = findViewById(R.id.arrInfo);
        ownerPic = findViewById(R.id.ownerPic);
        ownerNm = findViewById(R.id.ownerNm);
        menuOption = findViewById(R.id.menuOption);
        menuOption.setAnimated(false);
        menuOption.setClosedOnTouchOutside(true);
        // When offline, the no-connection layout replaces the content and no ads, Intent extra or
        // request are touched.
        if (!globalUtils.isOnline()) {
            noinet.setVisibility(View.VISIBLE);
            nestedScroll.setVisibility(View.GONE);
        } else {
            globalAds.banner50(adView);
            globalAds.loadInterstitial();
            globalAds.requestNative();
            Intent i = getIntent();
            // getStringExtra gives null when the extra is missing, and that null is then sent as
            // the key.
            arrKey = i.getStringExtra("arrKey");
            getArrangement();
        }
    }

    /**
     * Builds the request body from smuleUtils.jdata plus arrKey and runs it through SmuleDataConn.
     * onStart shows the progress bar, and onFinish hides it before deciding the outcome. Also
     * called again by the "Try again" button in reload.
     */
    private void getArrangement() {
        JSONObject jdt = smuleUtils.jdata();
        jdt = smuleUtils.putdata(jdt, "arrKey", arrKey);
        String sUrl = "http://api-sing.smule.com/v2/arr";
        new SmuleDataConn(this, sUrl, jdt.toString(), new SmuleDataConn.Response() {
            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onFinish(String data) {
                progressBar.setVisibility(View.GONE);
                // A null or empty body counts as a failure, the same as a body without the
                // required JSON keys.
                if (data != null && !data.isEmpty()) {
                    validJson(data);
                } else {
                    reload(res.getString(R.string.getdata_failed, arrKey));
                    setError(res.getString(R.string.getdata_failed, arrKey));
                }
            }
        }).execute();
    }

    /**
     * Only data and data.arrVersion are checked up front; every other key is read with the
     * throwing getters, so a missing field lands in the catch. The content is made visible before
     * those reads, and setError in the catch hides it again.
     */
    private void validJson(String jdata) {
        try {
            JSONObject json = new JSONObject(jdata);
            if (!json.has("data") || json.isNull("data")) {
                reload(res.getString(R.string.getdata_failed, arrKey));
                setError(res.getString(R.string.getdata_failed, arrKey));
                return;
            }
            JSONObject data = json.getJSONObject("data");
            if (!data.has("arrVersion") || data.isNull("arrVersion")) {
                reload(res.getString(R.string.getdata_failed, arrKey));
                setError(res.getString(R.string.getdata_failed, arrKey));
                return;
            }
            nestedScroll.setVisibility(View.VISIBLE);
            JSONObject arrVersion = data.getJSONObject("arrVersion");
            JSONObject arr = arrVersion.getJSONObject("arr");
            JSONObject ownerAccountIcon = arr.getJSONObject("ownerAccountIcon");
            String arrName = arr.getString("name");
            String arrArtist = arr.getString("artist");
            // Title built as "name - artist", e.g. "Song - Singer". It is reused for the toolbar,
            // the palette call and both menu dialogs.
            title = arrName + " - " + arrArtist;
            toolbar.setTitle(title);

            String infoArr = "Title : " + arrName + "\n";
            infoArr += "Artis : " + arrArtist + "\n";
            Long arrCreatedAt = arr.getLong("createdAt");
            DateTimeZone timeZone = globalUtils.timeZone();
            DateTimeFormatter formatter = globalUtils.formatter(timeZone);
            // createdAt is treated as seconds and scaled to milliseconds for DateTime, e.g.
            // 1500000000 becomes 1500000000000 ms. It is shown in the zone and format from
            // globalUtils.
            DateTime datetimearr = new DateTime(arrCreatedAt * 1000L, timeZone);
            String ownerhandle = ownerAccountIcon.getString("handle");
            // final so the avatar click listener below can capture it and send it to PerformUser
            // as "accountId".
            final int ownerId = ownerAccountIcon.getInt("accountId");
            String ownerPicUrl = ownerAccountIcon.getString("picUrl");
            Drawable defaultIcon = new ImageDataVector().getDrawable(context, context.getResources(), R.drawable.dm_logo);
            // Avatar is loaded at a fixed 72x72 size, with the app logo shown until it arrives or
            // if it fails.
            Glide.with(this).load(ownerPicUrl).override(72, 72).placeholder(defaultIcon).diskCacheStrategy(DiskCacheStrategy.ALL).into(ownerPic);
            ownerPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PerformUser.class);
                    intent.putExtra("accountId", ownerId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                }
            });
            ownerNm.setText(ownerhandle);
            infoArr += "Date : " + formatter.print(datetimearr) + "\n";
            infoArr += "Owner Name : " + ownerhandle + "\n";
            infoArr += "Owner Id : " + ownerId + "\n";
            infoArr += "Total Plays : " + arr.getString("totalPlays") + "\n";
            infoArr += "Total Votes : " + arr.getString("totalVotes") + "\n\n";
            // The extension is the text after the last dot; "…/x.m4a" gives "m4a", while a URL
            // with no dot yields the whole URL and matches neither branch. Each mp3/m4a entry
            // overwrites the norm fields, so the last one wins, and each one appends its own three
            // info lines. jpg/png entries set thumbUrl.
            if(arrVersion.has("normResources")&&!arrVersion.isNull("normResources")) {
                JSONArray normResources = arrVersion.getJSONArray("normResources");
                for(int i = 0; i < normResources.length(); i++) {
                    JSONObject jNorm = normResources.getJSONObject(i);
                    String url = jNorm.getString("url");
                    String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
                    if(StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
                        normUrl = url;
                        normType = jNorm.getString("contentType");
                        Long size = jNorm.getLong("size");
                        normSize = globalUtils.readableFileSize(size);
                        normId = jNorm.getString("id");
                        infoArr += "Norm Audio Karaoke : Available\n";
                        infoArr += "Norm Content Type : " + normType + "\n";
                        infoArr += "Norm File Size : " + normSize + "\n\n";
                    } else if(StringUtils.equalsIgnoreCase(ext, "jpg") || StringUtils.equalsIgnoreCase(ext, "png")){
                        thumbUrl = url;
                    }
                }
            }
            // Same parsing for the original track. Because this loop runs after the norm loop, an
            // image found here replaces any thumbnail chosen there.
            if(arrVersion.has("origResources")&&!arrVersion.isNull("origResources")) {
                JSONArray origResources = arrVersion.getJSONArray("origResources");
                for(int i = 0; i < origResources.length(); i++) {
                    JSONObject jOrig = origResources.getJSONObject(i);
                    String url = jOrig.getString("url");
                    String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
                    if(StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
                        origUrl = url;
                        origType = jOrig.getString("contentType");
                        Long size = jOrig.getLong("size");
                        origSize = globalUtils.readableFileSize(size);
                        origId = jOrig.getString("id");
                        infoArr += "Orig Audio Karaoke : Available\n";
                        infoArr += "Orig Content Type : " + origType + "\n";
                        infoArr += "Orig File Size : " + origSize + "\n";
                    } else if(StringUtils.equalsIgnoreCase(ext, "jpg") || StringUtils.equalsIgnoreCase(ext, "png")){
                        thumbUrl = url;
                    }
                }
            }
            // Without a thumbnail the app bar stays collapsed and the collapsing title stays off.
            if(thumbUrl!=null&&!thumbUrl.isEmpty()) {
                Glide.with(this).load(thumbUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // On KitKat and later the bitmap is shown as loaded; on older versions it
                        // is first scaled by ImageResize.matchWidth. A portrait or square image
                        // (e.g. 400x600, width <= height) gets setAppBarOffset posted, so it runs
                        // after the app bar has laid out.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            thumb.setImageBitmap(bitmap);
                            collapsingToolbarLayout.setTitleEnabled(true);
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            if (width <= height) {
                                appbarLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        globalUtils.setAppBarOffset(coordinatorLayout, appbarLayout);
                                    }
                                });
                            }
                            appbarLayout.setExpanded(true, true);
                        } else {
                            Bitmap newbitmap = new ImageResize(context).matchWidth(bitmap);
                            thumb.setImageBitmap(newbitmap);
                            collapsingToolbarLayout.setTitleEnabled(true);
                            int width = newbitmap.getWidth();
                            int height = newbitmap.getHeight();
                            if (width <= height) {
                                appbarLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        globalUtils.setAppBarOffset(coordinatorLayout, appbarLayout);
                                    }
                                });
                            }
                            appbarLayout.setExpanded(true, true);
                        }
                        // The palette is taken from the bitmap as loaded, not the resized copy
                        // used on older versions.
                        smuleUtils.setPalette(activity, bitmap, appbarLayout, collapsingToolbarLayout, title);
                        // Returning true keeps Glide from setting the loaded bitmap into the thumb
                        // over the one set here.
                        return true;
                    }
                }).into(thumb);
            }
            // The info text and the action menu are set only when the whole parse succeeds.
            arrInfo.setText(infoArr);
            createFab();
        } catch (JSONException e) {
            reload(res.getString(R.string.getdata_failed, arrKey));
            setError(res.getString(R.string.getdata_failed, arrKey));
        }
    }

    /**
     * Adds two buttons to the floating menu, with index 0 for play and index 1 for download, then
     * opens it. Each handler opens its dialog only when globalAds.showInterstitial() returns
     * false, so a shown ad takes that tap. The fields are read when the button is tapped, not when
     * it is built.
     */
    private void createFab() {
        menuOption.setVisibility(View.VISIBLE);
        for (int i = 0; i < 2; i++) {
            Drawable icons = null;
            String label = null;
            FloatingActionButton fab = new FloatingActionButton(this);
            switch (i) {
                case 0:
                    icons = new ImageDataVector().getDrawable(context, res, R.drawable.dm_play_circle_outline_white_24dp);
                    label = res.getString(R.string.view_perform_label_play);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Null arguments here and in the download call are passed as they
                            // stand to the dialog constructors.
                            if(!globalAds.showInterstitial()) {
                                menuOption.close(true);
                                MenuPlayContent menuPlay = new MenuPlayContent(context, title, arrKey,
                                        thumbUrl, globalAds, null, null, normId,
                                        normUrl, normType, origId, origUrl, origType);
                                menuPlay.show();
                            }
                        }
                    });
                    break;
                case 1:
                    icons = new ImageDataVector().getDrawable(context, res, R.drawable.dm_file_download_white_24dp);
                    label = res.getString(R.string.view_perform_label_dwl);
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!globalAds.showInterstitial()) {
                                menuOption.close(true);
                                MenuDownloadContent menuDownload = new MenuDownloadContent(context, title,
                                        arrKey, thumbUrl, globalAds, null, null, normId, normUrl,
                                        normType, normSize, origId, origUrl, origType, origSize);
                                menuDownload.show();
                            }
                        }
                    });
                    break;
            }
            // icons and label are always set by the switch, since i only takes the values 0 and 1.
            fab.setImageDrawable(icons);
            fab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
            fab.setLabelText(label);
            menuOption.addMenuButton(fab);
        }
        // The menu is opened with animation only after both buttons are added.
        menuOption.open(true);
    }

    /**
     * Swaps the content for the error layout and shows the message; nothing here restores the
     * content.
     */
    private void setError(String msg) {
        nestedScroll.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
        errorInfo.setText(msg);
    }

    /**
     * "Try again" reruns the request; "Close" only dismisses the dialog.
     */
    private void reload(String msg) {
        // Hides the progress bar again, because reload is also reached from validJson's catch.
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setMessage(msg);
        builder.setPositiveButton(res.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // Retry dismisses the dialog first, then reruns the full request, which replaces
                // fields the new response supplies.
                getArrangement();
            }
        });
        builder.setNeutralButton(res.getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        // Showing a dialog on a finishing Activity fails because its window is going away, so the
        // dialog is skipped then.
        if(!isFinishing()) alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items report true; other items defer to MainMenu's handling.
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen only when no interstitial is shown; if one is shown, the
                // screen stays open.
                if(!globalAds.showInterstitial()) finish();
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    protected void onDestroy() {
        // Ad resources from globalAds are released before the Activity is torn down.
        globalAds.fbDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; finish is the only exit, and it is skipped when an
        // interstitial is shown.
        if(!globalAds.showInterstitial()) finish();
    }

}
