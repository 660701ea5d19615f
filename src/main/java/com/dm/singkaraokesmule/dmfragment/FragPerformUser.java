/*
 * Lists one account's performances, owned arrangements or favorites, chosen by the type argument,
 * and loads them page by page from a remote API into a RecyclerView. onCreateView reads type and
 * accountId from the arguments, builds the matching adapter and requests the first page, and a
 * scroll listener asks for more when the list is scrolled to its end. getPerform builds the
 * request body for the type and runs it through SmuleDataConn. In its callback it moves offset to
 * the response's next value and inserts each returned item into the adapter. setUtils has to be
 * called before the view is created, since the ad helper, progress bar and data helper it sets are
 * used there without checks.
 */
package com.dm.singkaraokesmule.dmfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmadapter.AdapListSong;
import com.dm.singkaraokesmule.dmadapter.AdapterArrList;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.SmuleDataConn;
import com.dm.singkaraokesmule.dmutils.SmuleDataUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragPerformUser extends Fragment
{
    private GlobalAdsMobile globalAds;
    private SmuleDataUtils smuleUtils;
    private AdapListSong adapterUserChannel;
    private AdapterArrList adapterArrList;
    private LinearLayoutManager linear;
    private CircularProgressBar progressBar;
    /**
     * type picks the adapter, endpoint and response array; offset is the paging position sent with
     * each request and replaced by the response's next; accountId is the account whose items are
     * listed.
     */
    private int type, offset = 0, accountId;
    /**
     * loadmore turns true once a response gives a positive next and false once it gives zero or
     * less; onLoading is true between a request's onStart and onFinish, so the scroll listener
     * does not start a second request while one runs.
     */
    private boolean loadmore = false, onLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_user_perform, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(linear);
        Bundle bundle = this.getArguments();
        // The arguments bundle must be set; getInt yields 0 for a missing key, which selects
        // performances.
        type = bundle.getInt("type");
        accountId = bundle.getInt("accountId");

        switch(type){ // 0 = performances, 1 = owned arrangements, 2 = favorites
            case 0 : adapterUserChannel = new AdapListSong(getActivity(), globalAds);
                recyclerView.setAdapter(adapterUserChannel);
                break;
            // Only this type uses adapterArrList; the other two share adapterUserChannel, and
            // getPerform's callback picks the adapter by the same type.
            case 1 : adapterArrList = new AdapterArrList(getActivity(), globalAds, false);
                recyclerView.setAdapter(adapterArrList);
                break;
            case 2 : adapterUserChannel = new AdapListSong(getActivity(), globalAds);
                recyclerView.setAdapter(adapterUserChannel);
                break;
        }

        // The first page is requested with offset 0, also when the view is made again for a
        // fragment that had paged on, since its new adapter starts empty.
        offset = 0;
        getPerform();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int visibleItemCount = linear.getChildCount();
                    int totalItemCount = linear.getItemCount();
                    int pastVisibleItems = linear.findFirstVisibleItemPosition();

                    // Fires when the last visible row is at most one short of the end: with the
                    // first visible at 20, 5 rows shown and 26 items, 20 + 5 + 1 = 26 >= 26.
                    if ((pastVisibleItems + visibleItemCount + 1) >= totalItemCount)
                    {
                        if(loadmore && !onLoading) getPerform();
                    }
                }
            }
        });

        return view;
    }

    private void getPerform()
    {
        // Each put helper returns the object to keep building on, so every call's result is
        // assigned back to jdt.
        JSONObject jdt = smuleUtils.jdata();
        String sUrl = null;

        switch (type)
        {
            case 0:
                sUrl = "https://api-sing.smule.com/v2/performance/byPerformer";
                jdt = smuleUtils.putint(jdt, "accountId", accountId);
                jdt = smuleUtils.putdata(jdt, "app", "sing_google");
                jdt = smuleUtils.putboolean(jdt, "collapsed", true);
                jdt = smuleUtils.putdata(jdt, "fillStatus", "FILLED");
                // Performances and favorites ask for 25 items a page, arrangements for 10; offset
                // is the value the last response's next set.
                jdt = smuleUtils.putint(jdt, "limit", 25);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                break;
            case 1:
                sUrl = "https://api-sing.smule.com/v2/arr/owned";
                jdt = smuleUtils.putint(jdt, "limit", 10);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                jdt = smuleUtils.putint(jdt, "ownerAccountId", accountId);
                break;
            case 2:
                sUrl = "https://api-sing.smule.com/v2/performance/favorite";
                jdt = smuleUtils.putint(jdt, "accountId", accountId);
                JSONArray forApps = new JSONArray();
                forApps.put("sing_google");
                jdt = smuleUtils.putjarr(jdt, "forApps", forApps);
                jdt = smuleUtils.putint(jdt, "limit", 25);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                break;
        }

        // The callback's onStart and onFinish drive the shared progress bar and the onLoading flag
        // read by the scroll listener.
        new SmuleDataConn(getActivity(), sUrl, jdt.toString(), new SmuleDataConn.Response()
        {
            @Override
            public void onStart()
            {
                progressBar.setVisibility(View.VISIBLE);
                onLoading = true;
            }

            @Override
            public void onFinish(String data)
            {
                progressBar.setVisibility(View.GONE);
                onLoading = false;

                // A null or empty response adds nothing and leaves offset and loadmore as they
                // were.
                if (data != null && !data.isEmpty())
                {
                    try{
                        JSONObject json = new JSONObject(data);

                        if(json.has("data") && !json.isNull("data"))
                        {
                            JSONObject jdata = json.getJSONObject("data");

                            // A missing or null next also leaves offset and loadmore unchanged; a
                            // next of 25 after the first page sets offset to 25 and allows further
                            // loading, while 0 stops it.
                            if(jdata.has("next") && !jdata.isNull("next"))
                            {
                                int next = jdata.getInt("next") ;
                                if(next > 0){
                                    offset = next;
                                    loadmore = true;
                                }else{
                                    loadmore = false;
                                }
                            }
                            if(type == 0 || type == 2)
                            {
                                if(jdata.has("performanceIcons") && !jdata.isNull("performanceIcons"))
                                {
                                    JSONArray performanceIcons = jdata.getJSONArray("performanceIcons");
                                    if(performanceIcons.length() > 0)
                                    {
                                        for(int i = 0; i < performanceIcons.length(); i++){
                                            JSONObject perform = performanceIcons.getJSONObject(i);
                                            // getString throws when an item lacks the key, and the
                                            // catch below ends the loop there; items already
                                            // inserted stay in the list.
                                            String performanceKey = perform.getString("performanceKey");
                                            adapterUserChannel.insertItem(perform, performanceKey);
                                        }
                                    }
                                }
                            }
                            else if(type == 1)
                            {
                                if(jdata.has("arrVersionLites") && !jdata.isNull("arrVersionLites"))
                                {
                                    JSONArray arrVersionLites = jdata.getJSONArray("arrVersionLites");
                                    if(arrVersionLites.length() > 0)
                                    {
                                        for(int i = 0; i < arrVersionLites.length(); i++){
                                            JSONObject jsonarr = arrVersionLites.getJSONObject(i);
                                            // Arrangements are keyed by key and performances by
                                            // performanceKey; each adapter receives the whole item
                                            // along with that key.
                                            String key = jsonarr.getString("key");
                                            adapterArrList.insertItem(jsonarr, key);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }
    /**
     * Must be called before onCreateView, which builds the adapter with the ad helper and starts a
     * request that uses all three values.
     */
    public void setUtils(GlobalAdsMobile _globalAds, CircularProgressBar _progressBar, SmuleDataUtils _smuleUtils) {
        globalAds = _globalAds;
        progressBar = _progressBar;
        smuleUtils = _smuleUtils;
    }
}
