/*
 * Shows search results for the "query" string from the launching Intent as tabs. When online, it
 * loads ads, puts the query in the toolbar and creates one FragSearchData for each title in
 * R.array.tab_search. Each fragment receives the query, its tab index as "type", and shared
 * helpers including a UsersDataB instance created here. Up and back try an interstitial before
 * finishing, and ad resources are released in onDestroy.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmadapter.PagesTabsData;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmfragment.FragSearchData;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.SmuleDataUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class Search extends MainMenu {
    private Resources res;
    private String query;
    private CircularProgressBar progressBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SmuleDataUtils smuleUtils;
    private ArrayList<Fragment> listFragment;
    /**
     * A single database helper, created in onCreate and handed to every tab fragment.
     */
    private UsersDataB usersDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        res = getResources();
        GlobalDataUtils globalUtils = new GlobalDataUtils(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.search_title));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        LinearLayout noinet = findViewById(R.id.noinet);
        LinearLayout adView = findViewById(R.id.adView);
        progressBar = findViewById(R.id.progressBar);
        smuleUtils = new SmuleDataUtils(this);
        usersDB = new UsersDataB(this);
        listFragment = new ArrayList<>();
        // When offline, only the notice is shown and setTab never runs, so the pager has no
        // adapter.
        if (!globalUtils.isOnline()) {
            noinet.setVisibility(View.VISIBLE);
        }else {
            globalAds.banner50(adView);
            globalAds.loadInterstitial();
            globalAds.requestNative();
            query = getIntent().getStringExtra("query");
            // The query replaces the default title set above.
            toolbar.setTitle(query);
            setTab();
        }
    }

    /**
     * Tab index i serves as both the fragment's "type" and its list position, so each page lines
     * up with its tab. The two listeners keep the selected tab and the current page in sync in
     * both directions.
     */
    private void setTab() {
        String[] tabList = res.getStringArray(R.array.tab_search);
        for (int i=0;i<tabList.length;i++) {
            Bundle bundle = new Bundle();
            bundle.putString("query", query);
            bundle.putInt("type", i);
            FragSearchData fragment = new FragSearchData();
            fragment.setArguments(bundle);
            fragment.setUtils(globalAds, progressBar, smuleUtils, usersDB);
            listFragment.add(fragment);
            tabLayout.addTab(tabLayout.newTab().setText(tabList[i]));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        PagesTabsData pageTabs = new PagesTabsData(getSupportFragmentManager(), listFragment);
        viewPager.setAdapter(pageTabs);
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
                // Finishes only when no interstitial was shown; returning true consumes the up
                // event.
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
        // super.onBackPressed is not called, so this check alone decides whether the activity
        // finishes.
        if (!globalAds.showInterstitial()) {
            finish();
        }
    }
}
