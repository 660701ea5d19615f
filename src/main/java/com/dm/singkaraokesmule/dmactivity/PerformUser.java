/*
 * Shows a user's profile screen: when online, it uses the accountId from the launching Intent to
 * request the profile, then the blurb, then builds the performance tabs, each step started from
 * the previous step's onFinish callback. The profile reply sets the toolbar title and loads the
 * avatar with Glide into a collapsing app bar whose colours are taken from that bitmap. A failed
 * profile request opens a retry dialog and stops the chain, while a missing blurb only hides its
 * text. The fields hold the views and helpers that these asynchronous callbacks share.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.dm.singkaraokesmule.dmadapter.PagesTabsData;
import com.dm.singkaraokesmule.dmfragment.FragPerformUser;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.ImageResize;
import com.dm.singkaraokesmule.dmutils.SmuleDataConn;
import com.dm.singkaraokesmule.dmutils.SmuleDataUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The globalAds object used for the banner, interstitial and native ad calls is inherited from the
 * superclass.
 */
public class PerformUser extends MainMenu {
    private Resources res;
    private GlobalDataUtils globalUtils;
    private SmuleDataUtils smuleUtils;
    /**
     * Read from the "accountId" Intent extra, which defaults to 0 when absent; it is sent with
     * both requests and passed to every tab fragment.
     */
    private int accountId;
    private Context context;
    private Activity activity;
    private CircularProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appbarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    /**
     * Holds one fragment per tab, in the same order as the tab titles, so the list index, the tab
     * position and the fragment's "type" argument all match.
     */
    private ArrayList<Fragment> listFragment;
    private Toolbar toolbar;
    private LinearLayout layoutError;
    private TextView errorInfo, userBlurb;
    private ImageView thumb;
    /**
     * Set from the profile reply before the avatar loads, then reused inside the Glide callback
     * for the palette step.
     */
    private String handle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_perform);
        context = this;
        activity = this;
        res = getResources();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.userperform_title));
        globalUtils = new GlobalDataUtils(this);
        smuleUtils = new SmuleDataUtils(this);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        appbarLayout = findViewById(R.id.appbarLayout);
        // Starts collapsed without animation and is expanded only in the image callback, so the
        // header stays collapsed if the avatar never arrives.
        appbarLayout.setExpanded(false, false);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        // The collapsing title is switched on only after the avatar bitmap has been set.
        collapsingToolbarLayout.setTitleEnabled(false);
        layoutError = findViewById(R.id.layoutError);
        viewPager = findViewById(R.id.viewPager);
        errorInfo = findViewById(R.id.errorInfo);
        tabLayout = findViewById(R.id.tabLayout);
        LinearLayout noinet = findViewById(R.id.noinet);
        LinearLayout adView = findViewById(R.id.adView);
        userBlurb = findViewById(R.id.userBlurb);
        progressBar = findViewById(R.id.progressBar);
        thumb = findViewById(R.id.thumb);
        listFragment = new ArrayList<>();
        // When offline, only the no-connection layout is shown: no ads load, no request is made
        // and no tabs are built.
        if (!globalUtils.isOnline()) {
            noinet.setVisibility(View.VISIBLE);
        }else {
            globalAds.banner50(adView);
            globalAds.loadInterstitial();
            globalAds.requestNative();
            accountId = getIntent().getIntExtra("accountId", 0);
            // Starts the profile, then blurb, then tabs chain.
            getProfile();
        }
    }

    /**
     * Counts a reply as valid only if it parses as JSON with a non-null data.accountIcon object.
     * On success it continues with getBlurb; otherwise it opens the retry dialog with type 0, so
     * Try again calls this method again.
     */
    private void getProfile() {
        JSONObject jdt = smuleUtils.jdata();
        // The request body is the helper's base JSON object plus accountId, sent as a string.
        jdt = smuleUtils.putint(jdt, "accountId", accountId);
        String sUrl = "http://api-sing.smule.com/v2/user/profile";
        new SmuleDataConn(this, sUrl, jdt.toString(), new SmuleDataConn.Response() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish(String data) {
                // Hidden on every outcome, before the reply is parsed.
                progressBar.setVisibility(View.GONE);
                boolean hasData = false;
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("data") && !json.isNull("data")) {
                            JSONObject jdata = json.getJSONObject("data");
                            if (jdata.has("accountIcon") && !jdata.isNull("accountIcon")) {
                                hasData = true;
                                JSONObject accountIcon = jdata.getJSONObject("accountIcon");
                                // hasData is already true at this point, so if picUrl or handle is
                                // missing, the JSONException is only logged and the chain still
                                // moves on to getBlurb.
                                String picUrl = accountIcon.getString("picUrl");
                                handle = accountIcon.getString("handle");
                                toolbar.setTitle(handle);
                                // Loads the avatar as a Bitmap with both the source and the result
                                // cached on disk; the listener below decides how the image is
                                // shown.
                                Glide.with(context).load(picUrl).asBitmap().
                                        diskCacheStrategy(DiskCacheStrategy.ALL).
                                        listener(new RequestListener<String, Bitmap>() {
                                            @Override
                                            public boolean onException(Exception e, String model,
                                                                       Target<Bitmap> target, boolean isFirstResource) {
                                                // Returning false leaves the failure to Glide's own
                                                // handling, and the app bar stays collapsed.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap bitmap, String model,
                                                                           Target<Bitmap> target,
                                                                           boolean isFromMemoryCache,
                                                                           boolean isFirstResource) {
                                                // From KitKat on, the bitmap is shown as delivered.
                                                // On older versions it first goes through
                                                // ImageResize.matchWidth, and the resized copy is
                                                // the one shown and measured.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                    thumb.setImageBitmap(bitmap);
                                                    collapsingToolbarLayout.setTitleEnabled(true);
                                                    int width= bitmap.getWidth();
                                                    int height= bitmap.getHeight();
                                                    // A portrait or square image gets the app bar offset
                                                    // adjusted: for example, 300x400 passes because 300
                                                    // <= 400, while 400x300 skips it. The call is posted
                                                    // so it runs after the current message, once the new
                                                    // image has been handed to the view.
                                                    if (width<=height) {
                                                        appbarLayout.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                globalUtils.setAppBarOffset(coordinatorLayout,
                                                                        appbarLayout);
                                                            }
                                                        });
                                                    }
                                                    // An animated expand reveals the avatar.
                                                    appbarLayout.setExpanded(true, true);
                                                }else {
                                                    Bitmap newbitmap = new ImageResize(context).
                                                            matchWidth(bitmap);
                                                    thumb.setImageBitmap(newbitmap);
                                                    collapsingToolbarLayout.setTitleEnabled(true);
                                                    int width= newbitmap.getWidth();
                                                    int height= newbitmap.getHeight();
                                                    if (width<=height) {
                                                        appbarLayout.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                globalUtils.setAppBarOffset(coordinatorLayout,
                                                                        appbarLayout);
                                                            }
                                                        });
                                                    }
                                                    appbarLayout.setExpanded(true, true);
                                                }
                                                // In both branches the colours come from the
                                                // original bitmap, not the resized copy, and use the
                                                // handle stored above.
                                                smuleUtils.setPalette(activity, bitmap, appbarLayout,
                                                        collapsingToolbarLayout, handle);
                                                // Returning true keeps into(thumb) from setting the
                                                // delivered bitmap over the one set here.
                                                return true;
                                            }
                                        }).into(thumb);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only a missing profile brings up the retry dialog; success moves on to the blurb
                // request.
                if (!hasData) {
                    reload(res.getString(R.string.getdata_failed, "User Profile"), 0);
                }else {
                    getBlurb();
                }
            }
        }).execute();
    }

    /**
     * Requests the blurb for the same accountId. Any failure (an empty reply, bad JSON, or a
     * missing or null data.blurb) only hides the blurb view, and setTab runs in every case, so the
     * tabs appear whether or not a blurb exists.
     */
    private void getBlurb() {
        JSONObject jdt = smuleUtils.jdata();
        jdt = smuleUtils.putint(jdt, "accountId", accountId);
        String sUrl = "http://api-sing.smule.com/v2/user/blurb";
        new SmuleDataConn(this, sUrl, jdt.toString(), new SmuleDataConn.Response() {

            @Override
            public void onStart() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish(String data) {
                progressBar.setVisibility(View.GONE);
                boolean hasData = false;
                if (data != null && !data.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("data") && !json.isNull("data")) {
                            JSONObject jdata = json.getJSONObject("data");
                            if (jdata.has("blurb") && !jdata.isNull("blurb")) {
                                hasData = true;
                                String blurb = jdata.getString("blurb");
                                userBlurb.setText(blurb);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (!hasData) {
                    userBlurb.setVisibility(View.GONE);
                }
                setTab();
            }
        }).execute();
    }

    /**
     * Builds one FragPerformUser for each entry of R.array.userperform_tab, passing accountId and
     * the tab index as "type", and sharing the ad helper, progress bar and request helper. The
     * ViewPager and TabLayout are linked both ways: swiping a page selects its tab, and tapping a
     * tab changes the page.
     */
    private void setTab() {
        String[] tabName = res.getStringArray(R.array.userperform_tab);
        for (int i=0;i<tabName.length;i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("accountId", accountId);
            bundle.putInt("type", i);
            FragPerformUser fragmentUserPerform = new FragPerformUser();
            fragmentUserPerform.setArguments(bundle);
            fragmentUserPerform.setUtils(globalAds, progressBar, smuleUtils);
            listFragment.add(fragmentUserPerform);
            tabLayout.addTab(tabLayout.newTab().setText(tabName[i]));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        PagesTabsData pageUserPerform = new PagesTabsData(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(pageUserPerform);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // When an interstitial is shown, the activity is not finished here; otherwise it
                // closes at once. Returning true marks the up press as handled.
                if (!globalAds.showInterstitial()) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // Ad cleanup runs before super.onDestroy.
        globalAds.fbDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Follows the same rule as the up button; super.onBackPressed is not called, so whether
        // the activity closes depends only on this check.
        if (!globalAds.showInterstitial()) {
            finish();
        }
    }

    /**
     * Shows msg in a dialog. Try again dismisses it and re-runs the step chosen by type (0 is the
     * profile, 1 is the blurb, any other value only dismisses), and Close only dismisses. The
     * dialog is not shown once the activity is finishing.
     */
    private void reload(String msg, final int type) {
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setMessage(msg);
        builder.setPositiveButton(res.getString(R.string.tryagain),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        switch (type) {
                            case 0:
                                getProfile();
                                break;
                            case 1:
                                getBlurb();
                                break;
                        }
                    }
                });
        builder.setNeutralButton(res.getString(R.string.close),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        if (!isFinishing()) {
            alert.show();
        }
    }
}
