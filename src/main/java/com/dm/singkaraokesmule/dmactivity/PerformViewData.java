/*
 * Shows one Smule performance, looked up by the "performanceKey" intent extra. onCreate binds the
 * views and, only when online, starts getPerform. getPerform posts the key to the performance
 * endpoint through SmuleDataConn, and the response text goes to validJson, which unwraps
 * data.performance and hands it to parseJson. parseJson fills the views and the URL, id, type and
 * size fields, then calls createFab, whose click handlers read those fields later, so the menu is
 * built only after parsing succeeds. Every failure along this path shows the retry dialog from
 * reload and the error panel from setError. Each user action runs only when
 * globalAds.showInterstitial() returns false.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Activity;
import android.app.DownloadManager;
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmadapter.AdapTrackRecent;
import com.dm.singkaraokesmule.dmutils.DownloadDataUtils;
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

public class PerformViewData extends MainMenu {
	/**
	 * Both activity and context are set to this activity in onCreate, so anonymous listeners can
	 * reach it without qualified this.
	 */
	private Activity activity;
	private Context context;
	private Resources res;
	private GlobalDataUtils globalUtils;
	private SmuleDataUtils smuleUtils;
	private DownloadDataUtils downloadUtils;
	/**
	 * Read from the intent only when online; used for the request body, the download id, the error
	 * messages and the child and menu screens.
	 */
	private String performanceKey;
	private CoordinatorLayout coordinatorLayout;
	private AppBarLayout appbarLayout;
	private CollapsingToolbarLayout collapsingToolbarLayout;
	private Toolbar toolbar;
	private ImageView thumb;
	private NestedScrollView nestedScroll;
	private LinearLayout layoutError;
	private TextView errorInfo;
	private CircularProgressBar progressBar;
	private TextView msg;
	private FloatingActionMenu menuOption;
	private LinearLayout adsTop;
	private RecyclerView recyclerViewRecentTracks;
	private TextView performInfo;
	private TextView arrInfo;
	private Button joincount;
	private CardView cardViewArrInfo;
	private String title;
	/**
	 * The title reduced to letters, digits, dots, hyphens and underscores, at most 100 characters;
	 * it is the base name for downloaded files.
	 */
	private String nameFile;
	private boolean isVideo;
	private String coverUrl;
	/**
	 * Set only when the response carries a non-null videoRenderedMp4Url, otherwise it stays null
	 * when handed to the menus and the Facebook download.
	 */
	private String videoRenderedMp4Url;
	private String shortTermRenderedUrl;
	/**
	 * The norm and orig fields describe the first mp3 or m4a resource in each arrVersion list;
	 * they stay null when arrVersion or a matching resource is absent, and are passed on as they
	 * are.
	 */
	private String normId;
	private String origId;
	private String origType;
	private String origSize;
	private String normType;
	private String normSize;
	private String normUrl;
	private String origUrl;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_perform);
		context = this;
		activity = this;
		res = getResources();
		toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle(res.getString(R.string.view_perform_title));
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		globalUtils = new GlobalDataUtils(this);
		smuleUtils = new SmuleDataUtils(this);
		downloadUtils = new DownloadDataUtils(this);
		coordinatorLayout = findViewById(R.id.coordinatorLayout);
		appbarLayout = findViewById(R.id.appbarLayout);
		// The app bar starts collapsed without animation and with its title disabled; both are
		// turned on only once the cover bitmap arrives.
		appbarLayout.setExpanded(false, false);
		collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
		collapsingToolbarLayout.setTitleEnabled(false);
		thumb = findViewById(R.id.thumb);
		LinearLayout noinet = findViewById(R.id.noinet);
		layoutError = findViewById(R.id.layoutError);
		errorInfo = findViewById(R.id.errorInfo);
		nestedScroll = findViewById(R.id.nestedScroll);
		LinearLayout adView = findViewById(R.id.adView);
		progressBar = findViewById(R.id.progressBar);
		msg = findViewById(R.id.msg);
		adsTop = findViewById(R.id.adsTop);
		recyclerViewRecentTracks = findViewById(R.id.recyclerViewRecentTracks);
		// Recent tracks scroll sideways in a single row.
		LinearLayoutManager linear = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		recyclerViewRecentTracks.setLayoutManager(linear);
		performInfo = findViewById(R.id.performInfo);
		cardViewArrInfo = findViewById(R.id.cardViewArrInfo);
		arrInfo = findViewById(R.id.arrInfo);
		joincount = findViewById(R.id.joincount);
		menuOption = findViewById(R.id.menuOption);
		menuOption.setAnimated(false);
		menuOption.setClosedOnTouchOutside(true);
		// When offline only the no-internet panel is shown; no ads load, performanceKey stays
		// unread and nothing is fetched.
		if (!globalUtils.isOnline()) {
			noinet.setVisibility(View.VISIBLE);
			nestedScroll.setVisibility(View.GONE);
		} else {
			globalAds.banner50(adView);
			globalAds.loadInterstitial();
			globalAds.requestNative();
			performanceKey = getIntent().getStringExtra("performanceKey");
			getPerform();
		}
	}

	/**
	 * The request body is the JSON built by smuleUtils.jdata() with performanceKey added; the
	 * progress bar is shown in onStart and hidden in onFinish before the data is checked.
	 */
	private void getPerform() {
		JSONObject jdt = smuleUtils.jdata();
		jdt = smuleUtils.putdata(jdt, "performanceKey", performanceKey);
		String sUrl = "http://api-sing.smule.com/v2/performance";
		SmuleDataConn dataConn = new SmuleDataConn(this, sUrl, jdt.toString(), new SmuleDataConn.Response() {
			@Override
			public void onStart() {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFinish(final String data) {
				progressBar.setVisibility(View.GONE);
				// A null or empty response is treated like any other failure: retry dialog plus
				// error panel.
				if (data == null || data.isEmpty()) {
					reload(res.getString(R.string.getdata_failed, performanceKey));
					setError(res.getString(R.string.getdata_failed, performanceKey));
				} else {
					validJson(data);
				}
			}
		});
		dataConn.execute();
	}

	/**
	 * Accepts only a response whose "data" and nested "performance" are both present and non-null;
	 * for example {"data":{}} or malformed text ends in the same reload and setError pair as an
	 * empty response.
	 */
	private void validJson(final String jdata) {
		try {
			JSONObject json = new JSONObject(jdata);
			if (json.has("data") && !json.isNull("data")) {
				JSONObject data = json.getJSONObject("data");
				if (data.has("performance") && !data.isNull("performance")) {
					JSONObject performance = data.getJSONObject("performance");
					parseJson(performance);
				} else {
					reload(res.getString(R.string.getdata_failed, performanceKey));
					setError(res.getString(R.string.getdata_failed, performanceKey));
				}
			} else {
				reload(res.getString(R.string.getdata_failed, performanceKey));
				setError(res.getString(R.string.getdata_failed, performanceKey));
			}
		} catch (JSONException e) {
			reload(res.getString(R.string.getdata_failed, performanceKey));
			setError(res.getString(R.string.getdata_failed, performanceKey));
		}
	}

	private void parseJson(final JSONObject performance) {
		try {
			// Shown first because setError hides this view and shows the error after a failed
			// attempt, and a retry that succeeds must turn both back.
			nestedScroll.setVisibility(View.VISIBLE);
			layoutError.setVisibility(View.GONE);
			coverUrl = performance.getString("coverUrl");
			title = performance.getString("title");
			// Two passes replace characters with underscores; for example "Hi: You?" becomes
			// "Hi__You_" after the first pass, and the second pass turns the space into "_",
			// giving "Hi___You_".
			nameFile = title.replaceAll("[|?*<\":>+\\[\\]/']", "_");
			nameFile = nameFile.replaceAll("[^a-zA-Z0-9.-]", "_");
			if (nameFile.length() > 100) {
				nameFile = nameFile.substring(0, 100);
			}
			toolbar.setTitle(title);
			// The join button appears only for a positive childCount; it opens ChildPerform with
			// the title and the same performanceKey.
			if (performance.has("childCount") && !performance.isNull("childCount")) {
				int childCount = performance.getInt("childCount");
				if (childCount > 0) {
					joincount.setVisibility(View.VISIBLE);
					joincount.setText(childCount + "");

					joincount.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (!globalAds.showInterstitial()) {
								Intent intent = new Intent(context, ChildPerform.class);
								intent.putExtra("title", title);
								intent.putExtra("performanceKey", performanceKey);
								startActivity(intent);
								overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
							}
						}
					});
				}
			}
			// onException returns false so Glide still finishes its own handling of a failed
			// request into thumb; onResourceReady sets the bitmap itself and returns true.
			Glide.with(context).load(coverUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, Bitmap>() {
				@Override
				public boolean onException(final Exception e, final String model, final Target<Bitmap> target, final boolean isFirstResource) {
					return false;
				}

				@Override
				public boolean onResourceReady(final Bitmap bitmap, final String model, final Target<Bitmap> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
					// On KitKat and later the bitmap is shown as loaded; on older versions
					// ImageResize.matchWidth produces a resized copy first, and the width and
					// height checks use that copy.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						thumb.setImageBitmap(bitmap);
						collapsingToolbarLayout.setTitleEnabled(true);
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// For portrait or square covers the offset adjustment is posted to the app
						// bar's queue, so it runs after the current pass, once the new image has
						// been set.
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
					// The palette is taken from the original bitmap, not the resized copy used on
					// older versions.
					smuleUtils.setPalette(activity, bitmap, appbarLayout, collapsingToolbarLayout, title);
					return true;
				}
			}).into(thumb);

			if (performance.has("message") && !performance.isNull("message")) {
				String message = performance.getString("message");
				msg.setText(message);
			}
			globalAds.bannerList(adsTop, com.google.android.gms.ads.AdSize.BANNER, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

			// recentTracks, artist, createdAt, ensembleType, totalListens, totalLoves, video and
			// shortTermRenderedUrl are required: getJSONArray, getString and the similar getters
			// throw when a key is absent, which sends the whole parse to the catch block.
			JSONArray recentTracks = performance.getJSONArray("recentTracks");
			AdapTrackRecent adapter = new AdapTrackRecent(this, recentTracks, globalAds);
			recyclerViewRecentTracks.setAdapter(adapter);
			String infoPerform = "Title : " + title + "\n";
			infoPerform += "Artist : " + performance.getString("artist") + "\n";
			DateTimeZone timeZone = globalUtils.timeZone();
			DateTimeFormatter formatter = globalUtils.formatter(timeZone);
			// createdAt is in seconds and DateTime wants milliseconds, so 1500000000 becomes
			// 1500000000000 before formatting in the zone from globalUtils.
			Long createdAt = performance.getLong("createdAt");
			DateTime datetime = new DateTime(createdAt * 1000, timeZone);
			infoPerform += "Date : " + formatter.print(datetime) + "\n";
			infoPerform += "Performance id : " + performanceKey + "\n";
			infoPerform += "Ensemble Type : " + performance.getString("ensembleType") + "\n";
			infoPerform += "Total Listens : " + performance.getString("totalListens") + "\n";
			infoPerform += "Total Loves: " + performance.getString("totalLoves") + "\n";
			isVideo = performance.getBoolean("video");
			infoPerform += "Perform Type: " + (isVideo ? "Video" : "Audio") + "\n";
			if (isVideo) {
				// videoLength is read only for video performances and is formatted by globalUtils
				// with the pattern "mm:ss".
				int videoLength = performance.getInt("videoLength");
				String vidLength = globalUtils.ConvertSecondToHHMMString(videoLength, "mm:ss");
				infoPerform += "Video Duration : " + vidLength + "\n";
			}
			performInfo.setText(infoPerform);
			shortTermRenderedUrl = performance.getString("shortTermRenderedUrl");
			if (performance.has("videoRenderedMp4Url") && !performance.isNull("videoRenderedMp4Url")) {
				videoRenderedMp4Url = performance.getString("videoRenderedMp4Url");
			}
			// arrVersion is optional, but once it is present its arr object and the owner icon
			// inside arr are required, and a missing one fails the whole parse.
			if (performance.has("arrVersion") && !performance.isNull("arrVersion")) {
				cardViewArrInfo.setVisibility(View.VISIBLE);
				JSONObject arrVersion = performance.getJSONObject("arrVersion");
				JSONObject arr = arrVersion.getJSONObject("arr");
				JSONObject ownerAccountIcon = arr.getJSONObject("ownerAccountIcon");
				String infoArr = "Title : " + arr.getString("name") + "\n";
				infoArr += "Artis : " + arr.getString("artist") + "\n";
				Long arrCreatedAt = arr.getLong("createdAt");
				DateTime datetimearr = new DateTime(arrCreatedAt * 1000, timeZone);
				infoArr += "Date : " + formatter.print(datetimearr) + "\n";
				infoArr += "Owner Name : " + ownerAccountIcon.getString("handle") + "\n";
				infoArr += "Owner Id : " + ownerAccountIcon.getString("accountId") + "\n";
				infoArr += "Total Plays : " + arr.getString("totalPlays") + "\n";
				infoArr += "Total Votes : " + arr.getString("totalVotes") + "\n\n";
				if (arrVersion.has("normResources") && !arrVersion.isNull("normResources")) {
					JSONArray normResources = arrVersion.getJSONArray("normResources");
					for (int i = 0; i < normResources.length(); i++) {
						JSONObject jNorm = normResources.getJSONObject(i);
						String url = jNorm.getString("url");
						String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
						if (StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
							normUrl = url;
							normType = jNorm.getString("contentType");
							// The byte size is turned into a readable string by globalUtils before
							// it is stored and shown.
							Long size = jNorm.getLong("size");
							normSize = globalUtils.readableFileSize(size);
							normId = jNorm.getString("id");
							infoArr += "Norm Audio Karaoke : Available" + "\n";
							infoArr += "Norm Content Type : " + normType + "\n";
							infoArr += "Norm File Size : " + normSize + "\n\n";
							break;
						}
					}
				}
				if (arrVersion.has("origResources") && !arrVersion.isNull("origResources")) {
					JSONArray origResources = arrVersion.getJSONArray("origResources");
					// The same first-match rule as the norm loop, applied to origResources and
					// filling the orig fields.
					for (int i = 0; i < origResources.length(); i++) {
						JSONObject jOrig = origResources.getJSONObject(i);
						String url = jOrig.getString("url");
						String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
						if (StringUtils.equalsIgnoreCase(ext, "mp3") || StringUtils.equalsIgnoreCase(ext, "m4a")) {
							origUrl = url;
							origType = jOrig.getString("contentType");
							Long size = jOrig.getLong("size");
							origSize = globalUtils.readableFileSize(size);
							origId = jOrig.getString("id");
							infoArr += "Orig Audio Karaoke : Available" + "\n";
							infoArr += "Orig Content Type : " + origType + "\n";
							infoArr += "Orig File Size : " + origSize + "\n";
							break;
						}
					}
				}
				arrInfo.setText(infoArr);
			}
			// Reached only after every required key parsed, so the menu handlers see filled
			// fields.
			createFab();
		} catch (JSONException e) {
			e.printStackTrace();
			reload(res.getString(R.string.getdata_failed, performanceKey));
			setError(res.getString(R.string.getdata_failed, performanceKey));
		}
	}

	private void createFab() {
		menuOption.setVisibility(View.VISIBLE);
		// The Facebook share button is added only for video performances, ahead of the play and
		// download buttons.
		if (isVideo) {
			ImageDataVector idv = new ImageDataVector();
			Drawable icons = idv.getDrawable(context, res, R.drawable.dm_facebook);
			String label = res.getString(R.string.view_perform_label_fb);
			FloatingActionButton fab = new FloatingActionButton(this);
			fab.setImageDrawable(icons);
			fab.setColorNormal(ContextCompat.getColor(this, R.color.com_facebook_blue));
			fab.setLabelText(label);
			menuOption.addMenuButton(fab);
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!globalAds.showInterstitial()) {
						menuOption.close(true);
						// Sharing requires the Facebook app package; without it an install dialog
						// is shown instead.
						if (globalUtils.isPackageInstalled("com.facebook.katana")) {
							// The download record is keyed by the performance key plus "_video",
							// so repeated taps find the same record.
							String dlid = performanceKey + "_video";
							String fileUri = downloadUtils.getUri(dlid);
							// A download record under this key has three outcomes: finished
							// (STATUS_SUCCESSFUL) uploads the file, no record starts the download
							// with a progress dialog, and an unfinished record does nothing.
							boolean hasFinish = false;
							if (fileUri != null && downloadUtils.getState(dlid) == DownloadManager.STATUS_SUCCESSFUL) {
								hasFinish = true;
							}
							if (hasFinish) {
								downloadUtils.uploadFB(fileUri);
							} else if (fileUri == null) {
								// The file name is nameFile plus ".mp4", saved with the video/mp4
								// content type.
								String fileName = nameFile + ".mp4";
								String contentType = "video/mp4";
								JSONObject dldata = downloadUtils.dldata(videoRenderedMp4Url, title, fileName, contentType);
								downloadUtils.requestDl(dlid, dldata);
								DlProgress dlProgress = new DlProgress(context, dlid, title, coverUrl, false, null, null, contentType, true);
								// The progress dialog cannot be dismissed by back or by an outside
								// tap.
								dlProgress.setCancelable(false);
								dlProgress.show();
							}
						} else {
							globalUtils.dialogInstall("com.facebook.katana", "Facebook");
						}
					}
				}
			});
		}
		// Index 0 builds the play button and index 1 the download button; the default branch is
		// never reached for these two values.
		for (int i = 0; i < 2; i++) {
			ImageDataVector idv = new ImageDataVector();
			Drawable icons = null;
			String label = null;
			switch (i) {
			case 0:
				icons = idv.getDrawable(context, res, R.drawable.dm_play_circle_outline_white_24dp);
				label = res.getString(R.string.view_perform_label_play);
				break;
			case 1:
				icons = idv.getDrawable(context, res, R.drawable.dm_file_download_white_24dp);
				label = res.getString(R.string.view_perform_label_dwl);
				break;
			default:
				break;
			}
			FloatingActionButton fab = new FloatingActionButton(this);
			fab.setImageDrawable(icons);
			fab.setColorNormal(ContextCompat.getColor(this, R.color.colorPrimary));
			fab.setLabelText(label);
			menuOption.addMenuButton(fab);
			// The loop index is copied to a final local so the anonymous listener can tell which
			// button it belongs to.
			final int finalI = i;
			fab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!globalAds.showInterstitial()) {
						menuOption.close(true);
						if (finalI == 1) {
							// The download menu also receives the readable sizes; the play menu
							// below gets the same URLs and ids without sizes.
							MenuDownloadContent menuDownload = new MenuDownloadContent(context, title, performanceKey, coverUrl, globalAds,
							videoRenderedMp4Url, shortTermRenderedUrl,
							normId, normUrl, normType, normSize,
							origId, origUrl, origType, origSize);
							menuDownload.show();
						}
						if (finalI == 0) {
							MenuPlayContent menuPlay = new MenuPlayContent(context, title, performanceKey, coverUrl, globalAds,
							videoRenderedMp4Url, shortTermRenderedUrl,
							normId, normUrl, normType,
							origId, origUrl, origType);
							menuPlay.show();
						}
					}
				}
			});
		}
		// The menu opens expanded as soon as it is built.
		menuOption.open(true);
	}

	/**
	 * The reverse of the first two steps in parseJson: hides the content and shows the error panel
	 * with the given text.
	 */
	private void setError(final String msg) {
		nestedScroll.setVisibility(View.GONE);
		layoutError.setVisibility(View.VISIBLE);
		errorInfo.setText(msg);
	}

	/**
	 * Hides the progress bar and offers two choices: "try again" reruns the request, and "close"
	 * only dismisses, leaving the error panel in place.
	 */
	private void reload(final String msg) {
		progressBar.setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setMessage(msg);
		builder.setPositiveButton(res.getString(R.string.tryagain), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
				// Retries with the same performanceKey; on a success parseJson shows the content
				// and hides what setError left.
				getPerform();
			}
		});
		builder.setNeutralButton(res.getString(R.string.close), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// Showing a dialog on a finishing activity can fail because its window is going away, so
		// the dialog is skipped then.
		if (!isFinishing()) {
			alert.show();
		}
	}

	/**
	 * The home (up) button finishes the activity only when no interstitial was shown; the event
	 * counts as handled either way.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (!globalAds.showInterstitial()) {
				finish();
			}
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * The Facebook ad resources are released before the superclass teardown.
	 */
	@Override
	protected void onDestroy() {
		globalAds.fbDestroy();
		super.onDestroy();
	}

	/**
	 * The superclass is not called; back finishes the activity only when no interstitial was
	 * shown, otherwise the ad appears and the screen stays.
	 */
	@Override
	public void onBackPressed() {
		if (!globalAds.showInterstitial()) {
			finish();
		}
	}

}
