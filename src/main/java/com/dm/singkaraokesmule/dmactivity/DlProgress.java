/*
 * A progress dialog for one download, identified by dlid and fed by broadcasts from
 * DownloadService. onCreate builds the views, registers the receiver and sets a starting state:
 * either already finished (full bar, file size, Open label, uri from fileUri) or pending at zero.
 * Each broadcast that matches dlid overwrites reqid, state and the progress texts. On success it
 * relabels the cancel button, stores the file uri, enables upload for mp4 files and, in uploadFB
 * mode, starts the upload itself. The cancel button plays the file once state is successful;
 * before that it asks the service to stop. The receiver is unregistered in onStop.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmutils.DownloadDataUtils;
import com.dm.singkaraokesmule.dmutils.DownloadService;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;

import org.apache.commons.lang3.StringUtils;

public class DlProgress extends Dialog {

    private final String title;
    private final String dlid;
    private final String coverUrl;
    private final boolean hasFinish;
    private final String fileSize;
    private final String fileUri;
    private final String contentType;
    private final Context context;
    private final boolean uploadFB;

    /**
     * Stays 0 until a broadcast for this dlid arrives, and openCancel sends a stop request only
     * when it is nonzero, so cancelling before the first update sends nothing.
     */
    private long reqid = 0;
    private Resources res;
    /**
     * Shown in textProgress and compared with STATUS_SUCCESSFUL in openCancel to choose between
     * playing the file and stopping the download.
     */
    private String state = DownloadService.STATUS_PENDING;
    private GlobalDataUtils globalUtils;
    private DownloadDataUtils downloadUtils;
    private ProgressBar progress;
    private TextView textFinished;
    private TextView textPercent;
    private TextView textSize;
    private TextView textProgress;
    private Button hide;
    private TextView textfb;
    private Button cancel;
    /**
     * Location of the downloaded file: fileUri when the dialog opens already finished, otherwise
     * the "uri" extra of the success broadcast. It is null until one of these sets it.
     */
    private String uri;
    private Button upfb;

    public DlProgress(@NonNull Context context, String dlid, String title, String coverUrl, boolean hasFinish, String fileSize, String fileUri, String contentType, boolean uploadFB) {
        super(context);
        this.context = context;
        this.dlid = dlid;
        this.title = title;
        this.coverUrl = coverUrl;
        this.hasFinish = hasFinish;
        this.fileSize = fileSize;
        this.fileUri = fileUri;
        this.contentType = contentType;
        this.uploadFB = uploadFB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dl_progress);

        res = context.getResources();
        // Registering before the view lookups does no harm, because registerReceiver without a
        // handler delivers onReceive on the main thread, which only happens after onCreate
        // returns.
        initBroadcastReceiver();
        globalUtils = new GlobalDataUtils(context);
        downloadUtils = new DownloadDataUtils(context);
        progress = findViewById(R.id.progress);
        textFinished = findViewById(R.id.textFinished);
        textPercent = findViewById(R.id.textPercent);
        textSize = findViewById(R.id.textSize);
        textProgress = findViewById(R.id.textProgress);
        hide = findViewById(R.id.hide);
        textfb = findViewById(R.id.textfb);
        cancel = findViewById(R.id.cancel);
        upfb = findViewById(R.id.upfb);
        // Upload is offered only for a finished file whose contentType contains "mp4", ignoring
        // case; an unfinished one waits for the success broadcast. A null contentType also leaves
        // the button disabled.
        if (!hasFinish || !StringUtils.containsIgnoreCase(contentType, "mp4")) {
            upfb.setEnabled(false);
            upfb.setClickable(false);
        }
        // Dismisses first, then hands the stored uri to downloadUtils.uploadFB.
        upfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                downloadUtils.uploadFB(uri);
            }
        });
        // One button serves as both cancel and open; its label becomes R.string.open on success,
        // and openCancel decides the action from state.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                openCancel();
            }
        });

        // In uploadFB mode the hide button stays locked and textfb stays visible until the success
        // broadcast unlocks the button and hides the text.
        if (uploadFB) {
            hide.setClickable(false);
            hide.setEnabled(false);
            textfb.setVisibility(View.VISIBLE);
        }
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(title);

        // Already finished: the size goes into both the total and finished texts and uri comes
        // from fileUri. textPercent is left unset on this path.
        if (hasFinish) {
            state = DownloadService.STATUS_SUCCESSFUL;
            progress.setProgress(100);
            textSize.setText(fileSize);
            textFinished.setText(fileSize);
            cancel.setText(res.getString(R.string.open));
            uri = fileUri;
        } else {
            progress.setProgress(0);
        }
        textProgress.setText(state);
    }

    private void openCancel() {
        // contentType containing "video" (any case) opens MovPlayer, anything else opens
        // MusPlayer; both get isUri true, so uri is passed as a location rather than a stream URL.
        if (StringUtils.equals(state, DownloadService.STATUS_SUCCESSFUL)) {
            if (StringUtils.containsIgnoreCase(contentType, "video")) {
                Intent intent = new Intent(context, MovPlayer.class);
                intent.putExtra("videoUrl", uri);
                intent.putExtra("videoTitle", title);
                intent.putExtra("isUri", true);
                intent.putExtra("videoThumb", coverUrl);
                context.startActivity(intent);

            } else {
                Intent intent = new Intent(context, MusPlayer.class);
                intent.putExtra("audioUrl", uri);
                intent.putExtra("isUri", true);
                intent.putExtra("audioTitle", title);
                intent.putExtra("audioThumb", coverUrl);
                context.startActivity(intent);
            }
        } else if (reqid != 0) {
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction(DownloadService.DOWNLOAD_STOP);
            intent.putExtra("dlid", dlid);
            intent.putExtra("reqid", reqid);
            context.startService(intent);
        }
    }

    /**
     * Hears broadcasts for every download, so matching dlid is what ties an update to this dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() == null) {
                    return;
                }
                String dwlid = intent.getStringExtra("dlid");
                // StringUtils.equals is null-safe: a null dlid matches only a broadcast with no
                // "dlid" extra.
                if (!StringUtils.equals(dlid, dwlid)) {
                    return;
                }
                // Each matching update overwrites reqid, so a broadcast without "reqid" resets it
                // to 0 and turns off the stop request.
                reqid = intent.getLongExtra("reqid", 0);
                state = intent.getStringExtra("state");
                String msg = intent.getStringExtra("msg");
                Long size = intent.getLongExtra("size", 0);
                Long finished = intent.getLongExtra("finished", 0);
                int percent = intent.getIntExtra("percent", 0);

                // Example: percent 45 puts the bar at 45 and shows "45%"; the byte counts size and
                // finished are formatted by readableFileSize.
                progress.setProgress(percent);
                textSize.setText(globalUtils.readableFileSize(size));
                textProgress.setText(state);
                textPercent.setText(percent + "%");
                textFinished.setText(globalUtils.readableFileSize(finished));

                // The upload button is enabled only for mp4, case ignored, matching the check in
                // onCreate.
                if (StringUtils.equals(state, DownloadService.STATUS_SUCCESSFUL)) {
                    cancel.setText(res.getString(R.string.open));
                    uri = intent.getStringExtra("uri");
                    if (StringUtils.containsIgnoreCase(contentType, "mp4")) {
                        upfb.setClickable(true);
                        upfb.setEnabled(true);
                    }
                    // In uploadFB mode the upload starts by itself with the new uri, with no
                    // button press.
                    if (uploadFB) {
                        hide.setClickable(true);
                        hide.setEnabled(true);
                        textfb.setVisibility(View.GONE);
                        downloadUtils.uploadFB(uri);
                    }
                }
                // A failed state shows general_error formatted with the broadcast's "msg" extra.
                if (StringUtils.equals(state, DownloadService.STATUS_FAILED)) {
                    Toast.makeText(context, res.getString(R.string.general_error, msg), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    // Init BroadcastReceiver
    private void initBroadcastReceiver() {
        // All four actions go through the same onReceive, which tells them apart only by the
        // "state" extra.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.DOWNLOAD_UPDATE);
        intentFilter.addAction(DownloadService.DOWNLOAD_STOP);
        intentFilter.addAction(DownloadService.DOWNLOAD_START);
        intentFilter.addAction(DownloadService.DOWNLOAD_FINISH);
        context.registerReceiver(broadcastReceiver, intentFilter);
    }

    // A dialog stops only when it is dismissed, so its updates end with it.
    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration made in onCreate.
        context.unregisterReceiver(broadcastReceiver);
    }

}
