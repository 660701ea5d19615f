/*
 * Shows a dialog without a title bar for playing one performance: as video, as rendered audio, or
 * as one of two audio tracks. Rows whose URL is null or empty are hidden. Each remaining row acts
 * only when the ad helper shows no interstitial. It then closes the dialog and looks up a download
 * under the same ids that MenuDownloadContent uses: performanceKey plus "_video" or "_audio", or
 * the track id. A finished download is played from its local uri with isUri true; otherwise the
 * remote URL is streamed with isUri false. Video goes to MovPlayer, and each audio row goes to
 * MusPlayer through playAudio.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmutils.DownloadDataUtils;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;

import org.apache.commons.lang3.StringUtils;

public class MenuPlayContent extends Dialog {

    private final Context context;
    /**
     * The cast throws ClassCastException at construction unless the context is an Activity. The
     * Activity is needed for overridePendingTransition after each launch.
     */
    private final Activity activity;
    private final Resources res;
    private final GlobalAdsMobile globalAds;
    private final DownloadDataUtils downloadUtils;

    private final String title;
    private final String performanceKey;
    private final String coverUrl;
    private final String videoRenderedMp4Url;
    private final String shortTermRenderedUrl;

    private final String normId;
    private final String normUrl;
    private final String normType;

    private final String origId;
    private final String origUrl;
    private final String origType;

    public MenuPlayContent(@NonNull Context context, String title, String performanceKey, String coverUrl, GlobalAdsMobile globalAds, String videoRenderedMp4Url, String shortTermRenderedUrl,
                    String normId, String normUrl, String normType, String origId, String origUrl, String origType) {
        super(context);
        this.context = context;
        this.activity = ((Activity)context);
        this.title = title;
        this.performanceKey = performanceKey;
        this.coverUrl = coverUrl;
        this.globalAds = globalAds;
        this.videoRenderedMp4Url = videoRenderedMp4Url;
        this.shortTermRenderedUrl = shortTermRenderedUrl;

        this.normId = normId;
        this.normUrl = normUrl;
        this.normType = normType;

        this.origId = origId;
        this.origUrl = origUrl;
        this.origType = origType;

        this.res = context.getResources();
        this.downloadUtils = new DownloadDataUtils(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_play);

        // Both icons are loaded once; only the norm and orig rows use them.
        final Drawable vectorMp3 = new ImageDataVector().getDrawable(context, res, R.drawable.dm_mp3);
        final Drawable vectorM4a = new ImageDataVector().getDrawable(context, res, R.drawable.dm_m4a);

        TextView titleTv = findViewById(R.id.title);
        RelativeLayout contentVideo = findViewById(R.id.contentVideo);
        View lineVid = findViewById(R.id.lineVid);
        RelativeLayout contentAudio = findViewById(R.id.contentAudio);
        View lineAudio = findViewById(R.id.lineAudio);
        RelativeLayout contentNorm = findViewById(R.id.contentNorm);
        ImageView normIcon = findViewById(R.id.normIcon);
        View lineNorm = findViewById(R.id.lineNorm);
        RelativeLayout contentOrig = findViewById(R.id.contentOrig);
        ImageView origIcon = findViewById(R.id.origIcon);

        titleTv.setText(title);

        // A null or empty URL hides the row and its divider, so that row never gets a click
        // handler.
        if(videoRenderedMp4Url==null || videoRenderedMp4Url.isEmpty())
        {
            contentVideo.setVisibility(View.GONE);
            lineVid.setVisibility(View.GONE);
        }
        else
        {
            contentVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result means an interstitial was shown, and the tap does nothing
                    // more.
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        // get uri
                        String dlid = performanceKey + "_video";
                        String uri = downloadUtils.getUri(dlid);
                        boolean isUri =false;
                        // The local copy is used only when a uri exists and the state is
                        // STATUS_SUCCESSFUL. A pending or failed download falls back to streaming.
                        if(uri!=null && downloadUtils.getState(dlid)== DownloadManager.STATUS_SUCCESSFUL) {
                            isUri = true;
                        }

                        // check if already download
                        Intent intent = new Intent(context, MovPlayer.class);
                        // The same "videoUrl" extra carries either the local uri or the remote
                        // URL, and isUri tells MovPlayer which one it received.
                        if(isUri)
                            intent.putExtra("videoUrl", uri);
                        else
                            intent.putExtra("videoUrl", videoRenderedMp4Url);
                        intent.putExtra("isUri", isUri);
                        intent.putExtra("videoTitle", title);
                        intent.putExtra("videoThumb", coverUrl);
                        context.startActivity(intent);
                        // The custom slide animation replaces the default transition for the
                        // activity that was just started.
                        activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
                    }
                }
            });
        }

        if(shortTermRenderedUrl==null || shortTermRenderedUrl.isEmpty())
        {
            contentAudio.setVisibility(View.GONE);
            lineAudio.setVisibility(View.GONE);
        }
        else
        {
            contentAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        // get uri
                        String dlid = performanceKey + "_audio";
                        // Uses the "_audio" id from the download dialog and the same
                        // finished-download check as the video row.
                        String uri = downloadUtils.getUri(dlid);
                        boolean isUri =false;
                        if(uri!=null && downloadUtils.getState(dlid)== DownloadManager.STATUS_SUCCESSFUL) {
                            isUri = true;
                        }

                        // check if already download
                        if(isUri)
                            playAudio(uri, true);
                        else
                            playAudio(shortTermRenderedUrl, false);
                    }
                }
            });
        }

        // Unlike the download dialog, this row shows no size text; only its icon depends on the
        // type.
        if(normUrl==null || normUrl.isEmpty())
        {
            contentNorm.setVisibility(View.GONE);
            lineNorm.setVisibility(View.GONE);
        }
        else
        {
            // The check ignores case, so "audio/M4A" gets the m4a icon. Any other type, including
            // null, gets the mp3 icon.
            if (StringUtils.containsIgnoreCase(normType, "m4a")) {
                normIcon.setImageDrawable(vectorM4a);
            }
            else {
                normIcon.setImageDrawable(vectorMp3);
            }

            contentNorm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        // get uri
                        String dlid = normId;
                        // The track id is the download id as given, matching the download dialog.
                        String uri = downloadUtils.getUri(dlid);
                        boolean isUri =false;
                        if(uri!=null && downloadUtils.getState(dlid)== DownloadManager.STATUS_SUCCESSFUL) {
                            isUri = true;
                        }

                        // check if already download
                        if(isUri)
                            playAudio(uri, true);
                        else
                            playAudio(normUrl, false);
                    }
                }
            });
        }

        // Mirrors the norm row, using origId, origUrl and origType.
        if(origUrl==null || origUrl.isEmpty())
        {
            contentOrig.setVisibility(View.GONE);
            lineNorm.setVisibility(View.GONE);
        }
        else
        {
            if (StringUtils.containsIgnoreCase(origType, "m4a")) {
                origIcon.setImageDrawable(vectorM4a);
            }
            else {
                origIcon.setImageDrawable(vectorMp3);
            }

            contentOrig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        // get uri
                        String dlid = origId;
                        String uri = downloadUtils.getUri(dlid);
                        boolean isUri =false;
                        // As in the other rows, the local uri is used only for a completed
                        // download.
                        if(uri!=null && downloadUtils.getState(dlid)== DownloadManager.STATUS_SUCCESSFUL) {
                            isUri = true;
                        }

                        // check if already download
                        if(isUri)
                            playAudio(uri, true);
                        else
                            playAudio(origUrl, false);
                    }
                }
            });
        }
    }

    /**
     * Shared by the three audio rows. The isUri flag travels with the URL so that MusPlayer can
     * tell a local uri from a remote address. Title and cover always come from this dialog.
     */
    private void playAudio(String audioUrl, boolean isUri) {
        Intent intent = new Intent(context, MusPlayer.class);
        intent.putExtra("audioUrl", audioUrl);
        intent.putExtra("audioTitle", title);
        intent.putExtra("isUri", isUri);
        intent.putExtra("audioThumb", coverUrl);
        context.startActivity(intent);
        activity.overridePendingTransition(R.anim.slid_in, R.anim.slid_out);
    }
}
