/*
 * Shows the results of one search term for one result kind, chosen by the type argument, and loads
 * them page by page from a remote search endpoint into a RecyclerView. onCreateView reads type and
 * query, builds the adapter for that kind, requests the first page and adds a scroll listener that
 * asks for the next page near the end of the list. getResults sends the term with a result-type
 * name. Its callback then advances offset from the response's next and inserts each item into the
 * adapter. Empty or failed first results swap the list for a not-found message through setError.
 * setUtils must run before the view is created, since the adapters and the request use what it
 * sets.
 */
package com.dm.singkaraokesmule.dmfragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmadapter.AdapListSong;
import com.dm.singkaraokesmule.dmadapter.AdapListUsers;
import com.dm.singkaraokesmule.dmadapter.AdapterArrList;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.SmuleDataConn;
import com.dm.singkaraokesmule.dmutils.SmuleDataUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragSearchData extends Fragment
{
    private GlobalAdsMobile globalAds;
    private UsersDataB usersDB;
    private SmuleDataUtils smuleUtils;
    private AdapterArrList adapterArrList;
    private AdapListSong adapterSongList, adapterRecordingList;
    private AdapListUsers adapterUserList;
    private LinearLayoutManager linear;
    private CircularProgressBar progressBar;
    /**
     * Kept from onCreateView for the not-found text that setError shows.
     */
    private Resources res;
    private RecyclerView recyclerView;
    /**
     * layoutError and errorInfo form the not-found view that setError shows in place of
     * recyclerView.
     */
    private LinearLayout layoutError;
    private TextView errorInfo;
    private String query;
    /**
     * type selects the adapter, resultType and response array; offset is sent as the paging
     * position and replaced by each positive next.
     */
    private int type, offset = 0;
    /**
     * loadmore allows scroll-driven requests after a positive next; onLoading is true from a
     * request's onStart to its onFinish and blocks a second request meanwhile.
     */
    private boolean loadmore = false, onLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        layoutError = view.findViewById(R.id.layoutError);
        errorInfo = view.findViewById(R.id.errorInfo);
        recyclerView = view.findViewById(R.id.recyclerView);
        linear = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linear);
        res = getResources();
        Bundle bundle = this.getArguments();
        type = bundle.getInt("type");
        // query is sent unchanged as the search term of every page.
        query = bundle.getString("query");

        // 0 = search songs, 1 = search seeds, 2 = search accounts, 3 = search recordings

        switch (type)
        {
            // Song results are inserted as arrangement entries, so type 0 uses the arrangement
            // adapter; types 1 and 3 each get their own song list adapter.
            case 0:
                adapterArrList = new AdapterArrList(getActivity(), globalAds, true);
                recyclerView.setAdapter(adapterArrList);
                break;
            case 1:
                adapterSongList = new AdapListSong(getActivity(), globalAds);
                recyclerView.setAdapter(adapterSongList);
                break;
            case 2:
                // The account adapter is the only one given usersDB, which setUtils must have set.
                adapterUserList = new AdapListUsers(getActivity(), globalAds, usersDB);
                recyclerView.setAdapter(adapterUserList);
                break;
            case 3:
                adapterRecordingList = new AdapListSong(getActivity(), globalAds);
                recyclerView.setAdapter(adapterRecordingList);
                break;
        }

        // The first page is requested with offset 0, also when the view is made again for a
        // fragment that had paged on, since its new adapter starts empty.
        offset = 0;
        // Started before the scroll listener is added, so the first page never depends on
        // scrolling.
        getResults();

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

                    // With the first visible row at 40, 8 rows shown and 49 items, 40 + 8 + 1 = 49
                    // >= 49, so the next page is requested if loadmore is set and no request is
                    // running.
                    if ((pastVisibleItems + visibleItemCount + 1) >= totalItemCount && loadmore && !onLoading)
                    {
                        getResults();
                    }
                }
            }
        });

        return view;
    }

    private void getResults()
    {
        JSONObject jdt = smuleUtils.jdata();
        String sUrl = null;

        // All four kinds post to the same endpoint with the same limit, offset, sort and term;
        // only resultType differs.
        switch (type)
        {
            case 0 :
                sUrl = "https://api-sing.smule.com/v2/search";
                jdt = smuleUtils.putint(jdt, "limit", 25);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                jdt = smuleUtils.putdata(jdt, "resultType", "SONG");
                jdt = smuleUtils.putdata(jdt, "sort", "POPULAR");
                jdt = smuleUtils.putdata(jdt, "term", query);
                break;
            case 1:
                sUrl = "https://api-sing.smule.com/v2/search";
                jdt = smuleUtils.putint(jdt, "limit", 25);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                jdt = smuleUtils.putdata(jdt, "resultType", "ACTIVESEED");
                jdt = smuleUtils.putdata(jdt, "sort", "POPULAR");
                jdt = smuleUtils.putdata(jdt, "term", query);
                break;
            case 2:
                sUrl = "https://api-sing.smule.com/v2/search";
                jdt = smuleUtils.putint(jdt, "limit", 25);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                jdt = smuleUtils.putdata(jdt, "resultType", "ACCOUNT");
                jdt = smuleUtils.putdata(jdt, "sort", "POPULAR");
                jdt = smuleUtils.putdata(jdt, "term", query);
                break;
            case 3:
                sUrl = "https://api-sing.smule.com/v2/search";
                jdt = smuleUtils.putint(jdt, "limit", 25);
                jdt = smuleUtils.putint(jdt, "offset", offset);
                jdt = smuleUtils.putdata(jdt, "resultType", "RECORDING");
                jdt = smuleUtils.putdata(jdt, "sort", "POPULAR");
                jdt = smuleUtils.putdata(jdt, "term", query);
                break;
        }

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
                // onLoading is cleared before parsing, so even a failed response lets the next
                // scroll try again when loadmore is set.
                progressBar.setVisibility(View.GONE);
                onLoading = false;
                try{
                    if (data != null && !data.isEmpty())
                    {
                        JSONObject json = new JSONObject(data);

                        if(json.has("data") && !json.isNull("data"))
                        {
                            JSONObject jdata = json.getJSONObject("data");

                            // next is read before the result arrays, so a first response with next
                            // 25 and an empty list has already moved offset to 25 when setError
                            // runs, and no not-found view appears.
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
                            // The four type checks are separate ifs, but type stays fixed for the
                            // view, so at most one matches per response.
                            if(type == 0)
                            {
                                if(jdata.has("songs") && !jdata.isNull("songs"))
                                {
                                    JSONArray songs = jdata.getJSONArray("songs");
                                    if(songs.length() > 0)
                                    {
                                        for(int i = 0; i < songs.length(); i++){
                                            JSONObject jsong = songs.getJSONObject(i);
                                            // Each song wraps its arrangement in
                                            // arrangementVersionLite; that inner object, not the
                                            // song, goes to the adapter under its key.
                                            JSONObject arrangementVersionLite = jsong.getJSONObject("arrangementVersionLite");
                                            String key = arrangementVersionLite.getString("key");
                                            adapterArrList.insertItem(arrangementVersionLite, key);
                                        }
                                    }
                                    else{
                                        setError();
                                    }
                                }
                                else{
                                    setError();
                                }
                            }

                            if(type == 1)
                            {
                                if(jdata.has("seeds") && !jdata.isNull("seeds"))
                                {
                                    JSONArray seeds = jdata.getJSONArray("seeds");
                                    if(seeds.length() > 0)
                                    {
                                        for(int i = 0; i < seeds.length(); i++){
                                            JSONObject jseed = seeds.getJSONObject(i);
                                            // Seeds and recordings are keyed by performanceKey and
                                            // accounts by handle; a missing key throws and reaches
                                            // the catch, keeping items inserted before it.
                                            String performanceKey = jseed.getString("performanceKey");
                                            adapterSongList.insertItem(jseed, performanceKey);
                                        }
                                    }
                                    else{
                                        setError();
                                    }
                                }
                                else{
                                    setError();
                                }
                            }

                            if(type == 2)
                            {
                                if(jdata.has("accts") && !jdata.isNull("accts"))
                                {
                                    JSONArray accts = jdata.getJSONArray("accts");
                                    if(accts.length() > 0)
                                    {
                                        for(int i = 0; i < accts.length(); i++){
                                            JSONObject jaccts = accts.getJSONObject(i);
                                            String handle = jaccts.getString("handle");
                                            adapterUserList.insertItem(jaccts, handle);
                                        }
                                    }
                                    else{
                                        setError();
                                    }
                                }
                                else{
                                    setError();
                                }
                            }

                            if(type == 3)
                            {
                                if(jdata.has("recs") && !jdata.isNull("recs"))
                                {
                                    JSONArray recs = jdata.getJSONArray("recs");
                                    // An empty array on a later page leaves the loaded list
                                    // untouched, because offset is then positive.
                                    if(recs.length() > 0)
                                    {
                                        for(int i = 0; i < recs.length(); i++){
                                            JSONObject jrecs = recs.getJSONObject(i);
                                            String performanceKey = jrecs.getString("performanceKey");
                                            adapterRecordingList.insertItem(jrecs, performanceKey);
                                        }
                                    }
                                    else
                                    {
                                        setError();
                                    }
                                }
                                else
                                {
                                    setError();
                                }

                            }
                        }
                        else
                        {
                            // A response without data counts as no results.
                            setError();
                        }
                    }
                    else
                    {
                        // A null or empty response is treated like no results, which shows only on
                        // the first page.
                        setError();
                    }
                }
                catch (JSONException e) {
                    // A parse failure shows not-found only while offset is 0.
                    setError();
                }
            }
        }).execute();
    }

    /**
     * Shows the not-found view only while offset is still 0, which means no response has yet given
     * this view a positive next. Failures on later pages leave the loaded list as it is. Nothing
     * here makes the list visible again.
     */
    private void setError()
    {
        if(offset == 0)
        {
            recyclerView.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);
            errorInfo.setText(res.getString(R.string.search_not_found));
        }
    }

    /**
     * Must be called before onCreateView: the ad helper and usersDB go into the adapters there,
     * and the progress bar and data helper are used by the first request.
     */
    public void setUtils(GlobalAdsMobile _globalAds, CircularProgressBar _progressBar, SmuleDataUtils _smuleUtils, UsersDataB _usersDB) {
        globalAds = _globalAds;
        progressBar = _progressBar;
        smuleUtils = _smuleUtils;
        usersDB = _usersDB;
    }
}
