/*
 * Looks up and acts on downloads held by the system DownloadManager, keyed by a dlid string that
 * DownloadService stores as each request's description. getUri and getState scan the rows for that
 * description. dldata packs the four fields DownloadService.request reads, and requestDl sends
 * that JSON in a DOWNLOAD_START intent to DownloadService, which enqueues the download and
 * broadcasts progress. uploadFB hands a finished file to another app with an explicit ACTION_SEND
 * intent.
 */
package com.dm.singkaraokesmule.dmutils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds system DownloadManager rows by their description, which is the dlid, and starts share and
 * download intents.
 */
public class DownloadDataUtils {
    private final Context context;

    public DownloadDataUtils(Context context) {
        this.context = context;
    }

    /**
     * Returns the local URI of the first row whose description is dlid, ignoring case. Matching
     * rows whose file is gone from disk are removed from DownloadManager as the scan passes them;
     * a queued row with no local URI yet is passed over. Returns null when nothing matches.
     */
    public String getUri(String dlid) {
        DownloadManager downloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);

        //get downloaded
        DownloadManager.Query query = new DownloadManager.Query();
        // The query has no filter, so rows are scanned in order until one matches or the cursor
        // ends.
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int indexId;
                int descIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
                indexId = cursor.getColumnIndex(DownloadManager.COLUMN_ID);

                //retrieve unique downloadId within DownloadManager (generated value per instance)
                long reqid = cursor.getLong(indexId);

                String desc = cursor.getString(descIndex);
                // StringUtils.equalsIgnoreCase treats two nulls as equal, so a null dlid matches a
                // row whose description is null.
                if (StringUtils.equalsIgnoreCase(desc, dlid)) {
                    int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    String localUri = cursor.getString(uriIndex);

                    // A queued row has no local URI yet: it is neither returned nor removed.
                    if (localUri == null) {
                        cursor.moveToNext();
                        continue;
                    }
                    Uri uriFile = Uri.parse(localUri);
                    File file = new File(uriFile.getPath());

                    if (file.exists()) {
                        // Closed here because this early return skips the close after the loop.
                        cursor.close();
                        return localUri;
                    } else {
                        // The stale row is deleted, so later lookups by this dlid, including
                        // DownloadService.checkId, no longer find it and a new download can be
                        // enqueued.
                        downloadManager.remove(reqid);
                    }

                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return null;

    }

    /**
     * Returns the COLUMN_STATUS of the first row whose description equals dlid ignoring case, or 0
     * when no row matches. 0 is none of the DownloadManager STATUS_ constants, so callers can tell
     * it apart from a real status. Unlike getUri, this does not check whether the file still
     * exists.
     */
    public int getState(String dlid) {
        DownloadManager downloadManager = (DownloadManager)
                context.getSystemService(Context.DOWNLOAD_SERVICE);

        //get downloaded
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int descIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);

                String desc = cursor.getString(descIndex);
                if (StringUtils.equalsIgnoreCase(desc, dlid)) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);

                    int status = cursor.getInt(columnIndex);
                    cursor.close();
                    return status;

                }

                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return 0;

    }

    /**
     * Returns File.length for the URI's path, which is 0 for a missing file, so a 0 result does
     * not separate an empty file from an absent one.
     */
    public Long fileSize(String fileUri) {
        Uri uriFile = Uri.parse(fileUri);
        File file = new File(uriFile.getPath());

        return file.length();
    }

    public void uploadFB(String fUri) {
        try {
            Uri uri = Uri.parse(fUri);
            Intent intent = new Intent();
            // The intent names an explicit component in package com.facebook.katana. When that
            // package or alias is absent, startActivity throws ActivityNotFoundException, and the
            // catch below shows the message as a toast.
            intent.setClassName("com.facebook.katana",
                    "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("video/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri fileUri = FileProvider.getUriForFile(context, "dm.singkaraokesmule.fileProvider",
                        new File(uri.getPath()));
                intent.putExtra(Intent.EXTRA_STREAM, fileUri);

            } else {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            }

            context.startActivity(intent);
        } catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null if any put throws JSONException. The keys must match the ones
     * DownloadService.request reads with getString.
     */
    public JSONObject dldata(String url, String title, String filename, String mime) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("url", url);
            jsonObject.put("title", title);
            jsonObject.put("filename", filename);
            jsonObject.put("mime", mime);
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = null;
        }

        return jsonObject;

    }

    /**
     * json is dereferenced, so a null from dldata must be checked first. dlid becomes the
     * DownloadManager description that every later lookup matches on.
     */
    public void requestDl(String dlid, JSONObject json) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(DownloadService.DOWNLOAD_START);
        intent.putExtra("dlid", dlid);
        intent.putExtra("data", json.toString());
        context.startService(intent);

    }
}
