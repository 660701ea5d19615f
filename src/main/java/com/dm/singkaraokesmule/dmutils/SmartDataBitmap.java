/*
 * Downloads an image from a URL on a background thread and hands the decoded Bitmap, or null, to a
 * callback on the main thread together with a message. The constructor checks the context and
 * link, and doInBackground repeats that check, so bad input skips the network but still reaches
 * the callback. errorMsg holds the last failure, tagged "#1" to "#4", and stays null when nothing
 * failed.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A class for get bitmap
 */
public class SmartDataBitmap extends AsyncTask<Bitmap, Void, Bitmap> {

    /**
     * User agent taken from GlobalDataUtils at construction and sent with the request.
     */
    private String ua;
    private Context context;
    private String link;
    private onBitmapResponse bitmapResponse;
    private String TAG = getClass().getSimpleName();
    private String errorMsg;

    public interface onBitmapResponse {
        void onBitmapComplete(Bitmap bitmap, String msg);
    }

    public SmartDataBitmap(Context context, String link, onBitmapResponse bitmapResponse) {
        this.context = context;
        this.link = link;
        this.bitmapResponse = bitmapResponse;
        GlobalDataUtils globalUtils = new GlobalDataUtils(context);
        ua = globalUtils.getUA();

        if (context == null || link == null || link.isEmpty())
            errorMsg = "#1 context or link null";
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        Bitmap bitmap = null;
        if (context != null && link != null && !link.isEmpty()) {
            HttpURLConnection httpConn = null;
            try {
                URL url = new URL(link);
                httpConn = (HttpURLConnection) url.openConnection();
                // SET USER AGENT
                httpConn.setRequestProperty("User-Agent", ua);
                httpConn.setRequestProperty("Connection", "Keep-Alive");
                // START-CONNECT
                httpConn.connect();
                // RESPONSE
                int response = httpConn.getResponseCode();
                InputStream in = httpConn.getInputStream();

                // A status other than 200 records "#2" with the code. getInputStream throws for
                // error statuses such as 404, so those usually end in the "#4" branch instead.
                if (response == HttpURLConnection.HTTP_OK && in != null)
                    // SET BITMAP
                    bitmap = BitmapFactory.decodeStream(in);
                else
                    errorMsg = "#2 stream null or status " + response;
                if (in != null)
                    in.close();

            } catch (MalformedURLException e) {
                errorMsg = "#3 " + e.getMessage();
            } catch (IOException e) {
                errorMsg = "#4 " + e.getMessage();
            } finally {
                // Runs whether the download succeeded or threw, and releases the connection.
                if (httpConn != null)
                    httpConn.disconnect();
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Called in every case. The message is the class name, a space and errorMsg, so a success
        // yields "SmartDataBitmap null".
        bitmapResponse.onBitmapComplete(bitmap, TAG + " " + errorMsg);
    }
}
