/*
 * Background POST of a JSON string. onPreExecute calls onStart on the UI thread, doInBackground
 * sends the body and reads the answer, and onPostExecute passes that text or null to onFinish back
 * on the UI thread. As an AsyncTask, each instance can be executed only once.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * API client: POSTs the JSON data to the url and hands the body of a 2xx answer to onFinish, or
 * null for any other status or a failed connection.
 */
public class SmuleDataConn extends AsyncTask<String, String, String> {

    private final Response response;
    private final String url, data, ua;

    public SmuleDataConn(Context context, String url, String data, Response response) {
        this.url = url;
        this.data = data;
        this.response = response;
        // The user agent is fetched once, on the constructing thread, and reused for the request.
        ua = new SmuleDataUtils(context).getUa();
    }

    @Override
    protected void onPreExecute() {
        response.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        Charset utf8 = Charset.forName("UTF-8");
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestProperty("User-Agent", ua);
            con.setRequestProperty("Content-Type", "application/json");
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            OutputStream os = con.getOutputStream();
            os.write(data.getBytes(utf8));
            os.close();
            // Integer division keeps the hundreds digit: 200 or 204 give 2 and go on, while 301
            // gives 3 and 404 gives 4, and both return null.
            if (con.getResponseCode() / 100 != 2) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), utf8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a newline, the last one too, so a one-line answer {} comes back
                // as {} followed by a newline.
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes what a failed read left open, and frees the connection in every case.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        response.onFinish(result);
    }

    public interface Response {
        void onStart();

        /**
         * Gets null for a non-2xx status or a failed connection, so implementations have to handle
         * that case.
         */
        void onFinish(String response);
    }
}
