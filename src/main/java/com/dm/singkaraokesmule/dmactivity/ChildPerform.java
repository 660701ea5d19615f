/*
 * Lists the child performances of one performance, whose key arrives as the performanceKey extra
 * of the launching intent, loading them 15 at a time. getPerform posts limit, offset and key to
 * the children endpoint; its callback appends each returned icon to the adapter and takes the next
 * offset from the response's data.next. The scroll listener calls getPerform again when the list
 * comes to rest near its end. It is gated by loadmore, which is set only when next is positive,
 * and by onLoading, which is true between onStart and onFinish, so only one page is requested at a
 * time. Offline, only the no-connection panel is shown and nothing is fetched.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmadapter.AdapPerformChild;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.SmuleDataConn;
import com.dm.singkaraokesmule.dmutils.SmuleDataUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChildPerform extends MainMenu
{
	private TextView errorInfo;
	private LinearLayout layoutError;
	private String performanceKey;
	private AdapPerformChild adapter;
	private LinearLayoutManager linear;
	private CircularProgressBar progressBar;
	/**
	 * Starts at 0 for the first page and is afterwards replaced by the server's next value, not
	 * incremented locally.
	 */
	private int offset = 0;
	/**
	 * Stays false until a response reports a positive next, so scrolling requests nothing before
	 * the first page arrives.
	 */
	private boolean loadmore = false;
	private boolean onLoading = false;
	private SmuleDataUtils smuleUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_perform);

		Resources res = getResources();
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(res.getString(R.string.childperform_title));
		GlobalDataUtils globalUtils = new GlobalDataUtils(this);
		smuleUtils = new SmuleDataUtils(this);

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		LinearLayout layoutNoInet = findViewById(R.id.noinet);
		LinearLayout adView = findViewById(R.id.adView);
		layoutError = findViewById(R.id.layoutError);
		errorInfo = findViewById(R.id.errorInfo);
		progressBar = findViewById(R.id.progressBar);
		RecyclerView recyclerView = findViewById(R.id.recyclerView);
		linear = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(linear);
		adapter = new AdapPerformChild(this, globalAds);
		recyclerView.setAdapter(adapter);

		if(!globalUtils.isOnline())
			layoutNoInet.setVisibility(View.VISIBLE);
		else
		{
			globalAds.banner50(adView);
			globalAds.loadInterstitial();
			globalAds.requestNative();

			Intent intent = getIntent();
			performanceKey = intent.getStringExtra("performanceKey");
			String title = intent.getStringExtra("title");

			// The intent title replaces the default title only when it is non-empty.
			if(title != null && !title.isEmpty())
				toolbar.setTitle(title);

			getPerform();

			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy)
				{
					super.onScrolled(recyclerView, dx, dy);
				}

				@Override
				public void onScrollStateChanged(RecyclerView recyclerView, int newState)
				{
					// The check runs once each scroll comes to rest.
					if(newState == RecyclerView.SCROLL_STATE_IDLE)
					{
						int visibleItemCount = linear.getChildCount();
						int totalItemCount = linear.getItemCount();
						int pastVisibleItems = linear.findFirstVisibleItemPosition();

						// Example: first visible position 5, 10 visible, 16 total gives 5+10+1 =
						// 16 >= 16, so the next page loads; the +1 fires the request one item
						// before the true end.
						if(pastVisibleItems + visibleItemCount + 1 >= totalItemCount)
						{
							if(loadmore && !onLoading)
								getPerform();
						}
					}
				}
			});
		}
	}

	private void getPerform()
	{
		JSONObject jdt = smuleUtils.jdata();
		jdt = smuleUtils.putint(jdt, "limit", 15);
		jdt = smuleUtils.putint(jdt, "offset", offset);
		jdt = smuleUtils.putdata(jdt, "performanceKey", performanceKey);
		
		String sUrl = "http://api-sing.smule.com/v2/performance/children";
		SmuleDataConn smuleconn = new SmuleDataConn(this, sUrl, jdt.toString(), new SmuleDataConn.Response()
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
				
				if(data != null)
				{
					if(!data.isEmpty())
					{
						try
						{
							JSONObject json = new JSONObject(data);
							
							if(json.has("data") && !json.isNull("data"))
							{
								JSONObject jdata = json.getJSONObject("data");
								
								// When next is absent, loadmore and offset keep their previous
								// values.
								if(jdata.has("next") && !jdata.isNull("next"))
								{
									int next = jdata.getInt("next");
									
									if(next > 0)
									{
										offset = next;
										loadmore = true;
									}
									else
										loadmore = false;
								}
								
								// A missing "performanceIcons" array throws here. That skips the
								// whole page, and the exception is caught below, where the error
								// panel is shown.
								JSONArray performanceIcons = jdata.getJSONArray("performanceIcons");
								
								for(int i=0; i < performanceIcons.length();i++)
								{
									 JSONObject jObj = performanceIcons.getJSONObject(i);
									 // This local performanceKey shadows the field, so each row
									 // gets its own key while the catch block below still reports
									 // the screen's key.
									 String performanceKey = jObj.getString("performanceKey");
									 adapter.insertItem(jObj, performanceKey);
								}
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
							layoutError.setVisibility(View.VISIBLE);
							// The message names the parent performance key held in the field.
							errorInfo.setText(getString(R.string.getdata_failed, performanceKey));
						}
					}
				}
			}
		});

		smuleconn.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch(item.getItemId())
		{
			case android.R.id.home:
				// Up finishes the activity only when showInterstitial returns false; the break
				// runs in both cases whatever its indentation suggests.
				if(!globalAds.showInterstitial())
					finish();
					break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	@Override
	protected void onDestroy()
	{
		// Ad cleanup runs before the activity's own teardown.
		globalAds.fbDestroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back behaves like Up: it leaves only when showInterstitial returns false.
		if(!globalAds.showInterstitial())
			finish();
	}
}
