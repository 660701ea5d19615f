/*
 * An activity that lists saved users from UsersDataB in a vertical RecyclerView through
 * AdapAddUserList. When offline it shows only the noinet panel and loads neither ads nor the user
 * list. When online it loads ads through globalAds, inherited from MainMenu, then shows either an
 * empty-list message or the adapter. Pressing back opens the toolbar overflow menu instead of
 * leaving.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmadapter.AdapAddUserList;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;

public class ListUserData extends MainMenu {

    private Resources res;
    private UsersDataB usersDB;
    private GlobalDataUtils globalUtils;
    private Context context;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        context = this;
        res = getResources();
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(res.getString(R.string.userlist_title));
        globalUtils = new GlobalDataUtils(this);
        usersDB = new UsersDataB(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(ContextCompat.getDrawable(this, R.drawable.dm_logo));
        }

        LinearLayout noinet = findViewById(R.id.noinet);
        LinearLayout adView = findViewById(R.id.adView);
        LinearLayout layoutError = findViewById(R.id.layoutError);
        TextView errorInfo = findViewById(R.id.errorInfo);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linear);

        // The offline check comes first, so neither the database nor the ads are touched without a
        // connection.
        if (!globalUtils.isOnline()) {
            noinet.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
        } else {
            // Banner, interstitial and native ads are requested up front; the same globalAds
            // object is also passed to the adapter.
            globalAds.banner50(adView);
            globalAds.loadInterstitial();
            globalAds.requestNative();
            // With zero users the error layout shows userlist_empty; otherwise the adapter gets
            // usersDB.list() together with usersDB itself.
            if (usersDB.count() == 0) {
                layoutError.setVisibility(View.VISIBLE);
                errorInfo.setText(res.getString(R.string.userlist_empty));
            } else {
                AdapAddUserList adapter = new AdapAddUserList(this, usersDB.list(), usersDB, globalAds);
                recyclerView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this activity; it only opens the overflow
        // menu.
        toolbar.showOverflowMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
