/*
 * A started service that enqueues downloads with the system DownloadManager and reports their
 * progress as DOWNLOAD_UPDATE broadcasts. On a DOWNLOAD_START intent carrying a dlid and JSON
 * data, onStartCommand reuses an id from downloadList or from a DownloadManager row whose
 * description is the dlid; otherwise request enqueues a new download with the dlid as its
 * description. startDownload then polls that row on a new thread. A DOWNLOAD_STOP intent removes
 * the DownloadManager row and the map entry. downloadManager and downloadList are set in onCreate
 * and shared by these paths, and the map lives only as long as this service instance.
 */
package com.dm.singkaraokesmule.dmutils;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {
    /**
     * Action strings for incoming intents (START, STOP) and for the progress broadcast (UPDATE).
     */
    public static String DOWNLOAD_START = "DOWNLOAD_START";
    public static String DOWNLOAD_STOP = "DOWNLOAD_STOP";
    public static String DOWNLOAD_FINISH = "DOWNLOAD_FINISH";
    public static String DOWNLOAD_UPDATE = "DOWNLOAD_UPDATE";

    /**
     * Values of the "state" extra in each DOWNLOAD_UPDATE broadcast, one per DownloadManager
     * status.
     */
    public static String STATUS_PENDING = "STATUS_PENDING";
    public static String STATUS_RUNNING = "STATUS_RUNNING";
    public static String STATUS_PAUSED = "STATUS_PAUSED";
    public static String STATUS_SUCCESSFUL = "STATUS_SUCCESSFUL";
    public static String STATUS_FAILED = "STATUS_FAILED";

    private Context context;
    private DownloadManager downloadManager;

    /**
     * Maps dlid to a DownloadManager id this instance enqueued. Only successful enqueues are
     * stored, and STOP removes the entry.
     */
    private HashMap<String, Long> downloadList;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service itself is the Context the polling threads use for sendBroadcast.
        context = this;

        downloadList = new HashMap<>();

        downloadManager = (DownloadManager)
                getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so clients reach this service only through startService intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent with no action is ignored. START_NOT_STICKY below means the system does not
        // recreate the service after killing it unless start intents are pending.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (StringUtils.equals(action, DOWNLOAD_START)) {
                String dlid = intent.getStringExtra("dlid");

                // Lookup order: this map, then any DownloadManager row whose description is dlid,
                // then a new enqueue. Only a successful new enqueue is stored in the map.
                Long request = downloadList.get(dlid);
                if (downloadList.get(dlid) == null) {
                    request = checkId(dlid);
                    if (request == null) {
                        String data = intent.getStringExtra("data");
                        request = request(dlid, data);
                        if (request != 0) {
                            downloadList.put(dlid, request);
                        }
                    }
                }

                // This runs on every START, including when the dlid was already known, so a
                // repeated START begins another polling thread for the same id.
                startDownload(request);

            } else if (StringUtils.equals(action, DOWNLOAD_STOP)) {
                // reqid is the DownloadManager id that DOWNLOAD_UPDATE broadcasts carry, and a
                // missing extra reads as 0, which skips the stop. DownloadManager.remove cancels
                // the download and deletes its row, which also ends any polling thread for it on
                // its next query.
                long reqid = intent.getLongExtra("reqid", 0);
                String dlid = intent.getStringExtra("dlid");

                if (reqid != 0L) {
                    downloadManager.remove(reqid);
                    downloadList.remove(dlid);

                }
            }

        }

        return START_NOT_STICKY;
    }

    /**
     * Polls one DownloadManager row every 200 ms on a new thread and sends a DOWNLOAD_UPDATE for
     * each poll that finds the row. The loop ends after the broadcast for STATUS_SUCCESSFUL or
     * STATUS_FAILED, or silently once the row is gone; pending, running and paused keep it going.
     * No reference to the thread is kept, so removing the row is what ends it from outside.
     */
    private void startDownload(final Long request) {
        final DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(request);
        //start a thread that polls the download status and broadcasts updates
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean downloading = true;
                // Declared outside the loop so the last computed percent is sent again on polls
                // where the sizes are not both positive.
                int progress = 0;
                while (downloading && !Thread.interrupted()) {
                    Cursor cursor = downloadManager.query(query);

                    //will take us to first row of data in returned data
                    //if there are no results, it returns false
                    if (cursor.moveToFirst()) {
                        //get column index of returned result(i.e. STATUS index)
                        int idx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        //will return an integer that can be used to compare against the status
                        //constants
                        int status = cursor.getInt(idx);

                        int reasonIdx = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                        int reason = cursor.getInt(reasonIdx);

                        int uriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                        String fileuri = cursor.getString(uriIdx); //get row value from the column

                        int sizeIdx = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        long filesize = cursor.getLong(sizeIdx);

                        int downIdx = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        long downloaded = cursor.getLong(downIdx);

                        int titleidx = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                        String title = cursor.getString(titleidx);

                        int descIdx = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
                        String desc = cursor.getString(descIdx);

                        // Keeps the text before the first space of the description. request sets
                        // the description to the dlid itself, so for a dlid without spaces this is
                        // the whole dlid.
                        String dlid = desc.split(" ")[0];

                        String strReason = "";
                        Intent intent = new Intent(DOWNLOAD_UPDATE);
                        intent.putExtra("dlid", dlid);
                        intent.putExtra("reqid", request);
                        intent.putExtra("title", title);

                        boolean updateSize = false;
                        // Adding 0.5 before the int cast rounds to the nearest percent. For
                        // example, 333 of 1000 bytes gives 33.3 + 0.5 = 33.8, cast to 33, and 335
                        // of 1000 gives 34.0, cast to 34. Size, finished and percent are refreshed
                        // only when both counts are positive.
                        if (filesize > 0 & downloaded > 0) {
                            updateSize = true;
                            double d = (downloaded * 100.0 / filesize) + 0.5;
                            progress = (int) d;
                        }

                        switch (status) {
                            case DownloadManager.STATUS_PENDING:
                                intent.putExtra("state", STATUS_PENDING);
                                intent.putExtra("msg", "");
                                intent.putExtra("size", updateSize ? filesize : 0);
                                intent.putExtra("finished", updateSize ? downloaded : 0);
                                intent.putExtra("percent", progress);
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                intent.putExtra("state", STATUS_RUNNING);
                                intent.putExtra("msg", "");
                                intent.putExtra("size", updateSize ? filesize : 0);
                                intent.putExtra("finished", updateSize ? downloaded : 0);
                                intent.putExtra("percent", progress);
                                break;
                            case DownloadManager.STATUS_FAILED:
                                // A failure ends polling. size, finished and percent are sent as
                                // 0, and msg holds the reason name, or an empty string for a
                                // reason code not listed.
                                downloading = false;
                                switch (reason) {
                                    case DownloadManager.ERROR_CANNOT_RESUME:
                                        strReason = "ERROR_CANNOT_RESUME";
                                        break;
                                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                        strReason = "ERROR_DEVICE_NOT_FOUND";
                                        break;
                                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                        strReason = "ERROR_FILE_ALREADY_EXISTS";
                                        break;
                                    case DownloadManager.ERROR_FILE_ERROR:
                                        strReason = "ERROR_FILE_ERROR";
                                        break;
                                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                        strReason = "ERROR_HTTP_DATA_ERROR";
                                        break;
                                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                        strReason = "ERROR_INSUFFICIENT_SPACE";
                                        break;
                                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                        strReason = "ERROR_TOO_MANY_REDIRECTS";
                                        break;
                                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                        strReason = "ERROR_UNHANDLED_HTTP_CODE";
                                        break;
                                    case DownloadManager.ERROR_UNKNOWN:
                                        strReason = "ERROR_UNKNOWN";
                                        break;
                                    default:
                                        break;
                                }
                                intent.putExtra("state", STATUS_FAILED);
                                intent.putExtra("msg", strReason);
                                intent.putExtra("size", 0);
                                intent.putExtra("finished", 0);
                                intent.putExtra("percent", 0);
                                break;
                            // downloading stays true here, so a paused download keeps being
                            // polled; msg names the pause reason.
                            case DownloadManager.STATUS_PAUSED:
                                switch (reason) {
                                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                                        strReason = "PAUSED_QUEUED_FOR_WIFI";
                                        break;
                                    case DownloadManager.PAUSED_UNKNOWN:
                                        strReason = "PAUSED_UNKNOWN";
                                        break;
                                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                                        strReason = "PAUSED_WAITING_FOR_NETWORK";
                                        break;
                                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                                        strReason = "PAUSED_WAITING_TO_RETRY";
                                        break;
                                    default:
                                        break;
                                }
                                intent.putExtra("state", STATUS_PAUSED);
                                intent.putExtra("msg", strReason);
                                intent.putExtra("size", updateSize ? filesize : 0);
                                intent.putExtra("finished", updateSize ? downloaded : 0);
                                intent.putExtra("percent", progress);
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                downloading = false;
                                intent.putExtra("state", STATUS_SUCCESSFUL);
                                intent.putExtra("msg", "");
                                intent.putExtra("size", updateSize ? filesize : 0);
                                intent.putExtra("finished", updateSize ? downloaded : 0);
                                intent.putExtra("percent", progress);
                                // Only the successful update carries the local file URI, in the
                                // "uri" extra.
                                intent.putExtra("uri", fileuri);
                                break;
                            default:
                                break;
                        }

                        // An implicit broadcast with action DOWNLOAD_UPDATE, so only receivers
                        // registered for that action string get it.
                        context.sendBroadcast(intent);

                    } else {
                        // The row for this id is gone, for example after DOWNLOAD_STOP removed it,
                        // so the loop ends without a final broadcast.
                        downloading = false;
                    }
                    cursor.close();

                    try {
                        // An interrupt during sleep raises InterruptedException, which clears the
                        // interrupted flag. The loop's Thread.interrupted check therefore sees
                        // false and polling continues.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns 0 when data is not valid JSON or lacks one of the four keys, and broadcasts the
     * failure for dlid. That 0 is not stored in downloadList.
     */
    private Long request(String dlid, String data) {
        Long id = 0L;
        try {
            JSONObject json = new JSONObject(data);
            String url = json.getString("url");
            String title = json.getString("title");
            String filename = json.getString("filename");
            String mime = json.getString("mime");

            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(title);
            // The dlid is the description that checkId, DownloadDataUtils lookups and the polling
            // thread's dlid extra all read back.
            request.setDescription(dlid);
            // Saves under the public Downloads directory with the given filename, shows a
            // notification and lets the media scanner index the file.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setMimeType(mime);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.allowScanningByMediaScanner();

            //add request to download manager
            //will return us unique download id for enqueued download request
            id = downloadManager.enqueue(request);

        } catch (JSONException e) {
            // getString throws JSONException for a missing key, and new JSONObject throws it for
            // malformed data; both paths land here.
            e.printStackTrace();
            context.sendBroadcast(new Intent(DOWNLOAD_UPDATE).putExtra("dlid", dlid)
                    .putExtra("state", STATUS_FAILED).putExtra("msg", e.getMessage()));
        }

        return id;
    }

    /**
     * Id of the first DownloadManager row whose description is dlid, ignoring case, or null when
     * none matches.
     */
    private Long checkId(String dlid) {
        //get downloaded
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                int descIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
                int indexId = cursor.getColumnIndex(DownloadManager.COLUMN_ID);

                //retrieve unique downloadId within DownloadManager (generated value per instance)
                long idDl = cursor.getLong(indexId);

                String desc = cursor.getString(descIndex);
                if (StringUtils.equalsIgnoreCase(desc, dlid)) {
                    // Closed before this early return because a match skips the close after the
                    // loop.
                    cursor.close();
                    return idDl;
                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;

    }

}
