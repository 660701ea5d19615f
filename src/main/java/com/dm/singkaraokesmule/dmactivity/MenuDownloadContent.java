/*
 * Shows a dialog without a title bar that offers up to four downloads for one performance: the
 * rendered video, the rendered audio, and two audio tracks that each have their own id, URL, type
 * and size. The constructor stores these values and derives a file-name base from the title.
 * onCreate hides every row whose URL is null or empty and sets a click handler on each row that
 * remains. Each handler continues only when the ad helper shows no interstitial. It then closes
 * this dialog, looks up an earlier download by a per-row id, queues a new one if none is found,
 * and opens a DlProgress dialog through showDlProgress.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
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
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.ImageDataVector;

import org.apache.commons.lang3.StringUtils;

public class MenuDownloadContent extends Dialog {

    private final Context context;
    private final Resources res;
    private final GlobalDataUtils globalUtils;
    private final GlobalAdsMobile globalAds;
    private final DownloadDataUtils downloadUtils;

    /**
     * The rendered video and audio URLs decide whether those two rows are shown. performanceKey is
     * the base of both of their download ids.
     */
    private final String title;
    private final String performanceKey;
    private final String coverUrl;
    private final String videoRenderedMp4Url;
    private final String shortTermRenderedUrl;

    /**
     * Values for the first extra audio track. normId is used directly as the download id, normType
     * as the MIME type, and normSize as text that is shown as given.
     */
    private final String normId;
    private final String normUrl;
    private final String normType;
    private final String normSize;

    /**
     * Values for the second extra audio track, used the same way as the norm values.
     */
    private final String origId;
    private final String origUrl;
    private final String origType;
    private final String origSize;

    /**
     * nameFile is built in the constructor and shared by the video and audio rows. normFileName
     * and origFileName are set in onCreate only when their URL is present, and they are read later
     * by that row's click handler.
     */
    private String nameFile;
    private String normFileName;
    private String origFileName;

    public MenuDownloadContent(@NonNull Context context, String title, String performanceKey, String coverUrl, GlobalAdsMobile globalAds, String videoRenderedMp4Url, String shortTermRenderedUrl,
                        String normId, String normUrl, String normType, String normSize, String origId, String origUrl, String origType, String origSize) {
        super(context);
        this.context = context;
        this.title = title;
        this.performanceKey = performanceKey;
        this.coverUrl = coverUrl;
        this.globalAds = globalAds;
        this.videoRenderedMp4Url = videoRenderedMp4Url;
        this.shortTermRenderedUrl = shortTermRenderedUrl;

        this.normId = normId;
        this.normUrl = normUrl;
        this.normType = normType;
        this.normSize = normSize;

        this.origId = origId;
        this.origUrl = origUrl;
        this.origType = origType;
        this.origSize = origSize;

        this.res = context.getResources();
        this.globalUtils = new GlobalDataUtils(context);
        this.downloadUtils = new DownloadDataUtils(context);

        // Two passes turn unsafe characters into underscores. Example: "My Song: Live!" becomes
        // "My Song_ Live!" after the first pass, because ':' is replaced. The second pass replaces
        // the spaces and '!' and gives "My_Song__Live_".
        nameFile = title.replaceAll("[|?*<\":>+\\[\\]/']", "_");
        nameFile = nameFile.replaceAll("[^a-zA-Z0-9.-]", "_");
        // Caps the base at 100 characters. A 130-character title keeps indices 0 to 99, and the
        // ".mp4" or ".mp3" added later makes at most 104 characters.
        if(nameFile.length()>100){
            nameFile = nameFile.substring(0,100);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // window feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_download);

        // Both icons are loaded once and shared by the norm and orig rows, which pick one by type.
        final Drawable vectorMp3 = new ImageDataVector().getDrawable(context, res, R.drawable.dm_mp3);
        final Drawable vectorM4a = new ImageDataVector().getDrawable(context, res, R.drawable.dm_m4a);

        TextView titleTv = findViewById(R.id.title);
        RelativeLayout contentVideo = findViewById(R.id.contentVideo);
        View lineVid = findViewById(R.id.lineVid);
        RelativeLayout contentAudio = findViewById(R.id.contentAudio);
        View lineAudio = findViewById(R.id.lineAudio);
        RelativeLayout contentNorm = findViewById(R.id.contentNorm);
        TextView normTitle = findViewById(R.id.normTitle);
        ImageView normIcon = findViewById(R.id.normIcon);
        View lineNorm = findViewById(R.id.lineNorm);
        RelativeLayout contentOrig = findViewById(R.id.contentOrig);
        TextView origTitle = findViewById(R.id.origTitle);
        ImageView origIcon = findViewById(R.id.origIcon);

        titleTv.setText(title);

        // A missing or empty URL hides the row and its divider together, so no click handler is
        // ever attached to that row.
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
                    // When showInterstitial returns true, nothing else happens on this tap: the
                    // dialog stays open and no download starts.
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        // The "_video" suffix keeps this id apart from the "_audio" id of the same
                        // performance. For example, key "abc" gives "abc_video".
                        String dlid = performanceKey + "_video";

                        // get uri
                        String uri = downloadUtils.getUri(dlid);
                        String nmFile = nameFile + ".mp4";
                        String contentType = "video/mp4";

                        // check if already download
                        if(uri==null) {
                            // The request is queued under dlid, the same id used in the getUri
                            // lookup above. It carries the source URL, the title, the file name
                            // and the MIME type.
                            downloadUtils.requestDl(dlid, downloadUtils.dldata(videoRenderedMp4Url, title, nmFile, contentType));
                            // A download that has just been queued has no local uri or size yet,
                            // so the progress dialog opens as unfinished with nulls.
                            showDlProgress(dlid, false, null, null, contentType);
                        } else {
                            // Only STATUS_SUCCESSFUL counts as finished. Any other state still
                            // opens the progress dialog as unfinished, but it passes the known uri
                            // and size.
                            int state = downloadUtils.getState(dlid);
                            // The size comes from the stored uri, not from the server, and
                            // readableFileSize formats it for display.
                            Long fileSize = downloadUtils.fileSize(uri);
                            String fileSizeUser = globalUtils.readableFileSize(fileSize);

                            if(state==DownloadManager.STATUS_SUCCESSFUL)
                                showDlProgress(dlid, true, fileSizeUser, uri, contentType);
                            else
                                showDlProgress(dlid, false, fileSizeUser, uri, contentType);
                        }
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

                        // Same flow as the video row, but with the "_audio" suffix, the ".mp3"
                        // extension and the "audio/mpeg" type.
                        String dlid = performanceKey + "_audio";

                        // get uri
                        String uri = downloadUtils.getUri(dlid);
                        String nmFile = nameFile + ".mp3";
                        String contentType = "audio/mpeg";

                        // check if already download
                        if(uri==null) {
                            downloadUtils.requestDl(dlid, downloadUtils.dldata(shortTermRenderedUrl, title, nmFile, contentType));
                            showDlProgress(dlid, false, null, null, contentType);
                        } else {
                            int state = downloadUtils.getState(dlid);
                            Long fileSize = downloadUtils.fileSize(uri);
                            String fileSizeUser = globalUtils.readableFileSize(fileSize);

                            if(state==DownloadManager.STATUS_SUCCESSFUL)
                                showDlProgress(dlid, true, fileSizeUser, uri, contentType);
                            else
                                showDlProgress(dlid, false, fileSizeUser, uri, contentType);
                        }
                    }
                }
            });
        }

        // For the extra tracks, the size shown is the normSize string as passed in. The video and
        // audio rows measure the local file instead.
        if(normUrl==null || normUrl.isEmpty())
        {
            contentNorm.setVisibility(View.GONE);
            lineNorm.setVisibility(View.GONE);
        }
        else
        {
            // The menu_dwl_norm string gets normSize as its format argument.
            normTitle.setText(res.getString(R.string.menu_dwl_norm, normSize));

            // The check on normType ignores case. For example, "audio/M4A" with normId "123" gives
            // the m4a icon and "Karaoke_123.m4a". Any other type, including null, falls back to
            // the mp3 icon and ".mp3".
            if (StringUtils.containsIgnoreCase(normType, "m4a")) {
                normIcon.setImageDrawable(vectorM4a);
                normFileName = "Karaoke_" + normId + ".m4a";
            }
            else {
                normIcon.setImageDrawable(vectorMp3);
                normFileName = "Karaoke_" + normId + ".mp3";
            }

            contentNorm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        // The track id itself is the download id, with no suffix, so it does not
                        // depend on performanceKey.
                        String dlid = normId;

                        // get uri
                        String uri = downloadUtils.getUri(dlid);

                        // check if already download
                        if(uri==null) {
                            // normType is passed on as the MIME type of the request unchanged.
                            downloadUtils.requestDl(dlid, downloadUtils.dldata(normUrl, title, normFileName, normType));
                            showDlProgress(dlid, false, null, null, normType);
                        } else {
                            int state = downloadUtils.getState(dlid);
                            // A finished or pending download both show normSize; only the finished
                            // flag differs.
                            if(state==DownloadManager.STATUS_SUCCESSFUL)
                                showDlProgress(dlid, true, normSize, uri, normType);
                            else
                                showDlProgress(dlid, false, normSize, uri, normType);
                        }
                    }
                }
            });
        }

        // Mirrors the norm row, using origId, origUrl, origType and origSize.
        if(origUrl==null || origUrl.isEmpty())
        {
            contentOrig.setVisibility(View.GONE);
            lineNorm.setVisibility(View.GONE);
        }
        else
        {
            origTitle.setText(res.getString(R.string.menu_dwl_orig, origSize));

            // The file name and icon are picked in the same way as for the norm row, this time
            // from origType and origId.
            if (StringUtils.containsIgnoreCase(origType, "m4a")) {
                origIcon.setImageDrawable(vectorM4a);
                origFileName = "Karaoke_" + origId + ".m4a";
            }
            else {
                origIcon.setImageDrawable(vectorMp3);
                origFileName = "Karaoke_" + origId + ".mp3";
            }

            contentOrig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!globalAds.showInterstitial()) {
                        dismiss();

                        String dlid = origId;

                        // get uri
                        String uri = downloadUtils.getUri(dlid);

                        // check if already download
                        if(uri==null) {
                            // The request uses the origFileName that was set just above, before
                            // this handler could run.
                            downloadUtils.requestDl(dlid, downloadUtils.dldata(origUrl, title, origFileName, origType));
                            showDlProgress(dlid, false, null, null, origType);
                        } else {
                            int state = downloadUtils.getState(dlid);
                            if(state==DownloadManager.STATUS_SUCCESSFUL)
                                showDlProgress(dlid, true, origSize, uri, origType);
                            else
                                showDlProgress(dlid, false, origSize, uri, origType);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens a new DlProgress on each call, with this dialog's title and cover plus the per-row
     * values. The last argument is always false here.
     */
    private void showDlProgress(String dlid, boolean hasFinish, String fileSize, String fileUri, String contentType) {
        DlProgress dlProgress = new DlProgress(context, dlid, title, coverUrl, hasFinish, fileSize, fileUri, contentType, false);
        dlProgress.show();
    }
}
