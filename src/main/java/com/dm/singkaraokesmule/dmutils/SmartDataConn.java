/*
 * Sends one HTTP request to a given URL in the background and reports the status code and result
 * to a Response callback. When the data string is non-null it is POSTed as UTF-8; otherwise the
 * request is a GET. Redirects are not followed: a 3xx answer returns its Location header instead
 * of a body.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * A class for get web response from specified url
 */
public class SmartDataConn extends AsyncTask<String, String, String> {

    private final Response response;
    private final String ua, data, smartUrl;
    private Charset utf8;
    /**
     * Written in doInBackground and read in onPostExecute; it stays 0 when no response code
     * arrived.
     */
    private int httpCode = 0;


    public SmartDataConn(Context context, String url, String data, Response response) {
        this.smartUrl = url;
        this.data = data;
        this.response = response;

        GlobalDataUtils globalUtils = new GlobalDataUtils(context);
        ua = globalUtils.getUA();

        utf8 = Charset.forName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            utf8 = StandardCharsets.UTF_8;
    }

    @Override
    protected void onPreExecute() {
        response.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection con = null;
        try {
            URL url = new URL(smartUrl);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", ua);
            con.setReadTimeout(10000);
            con.setConnectTimeout(15000);

            // Null data selects GET, while an empty string still makes a POST with an empty body.
            // The method is set before getOutputStream, as HttpURLConnection requires.
            if (data != null) {
                con.setRequestMethod("POST");
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, utf8));
                writer.write(data);
                writer.flush();
                writer.close();
                os.close();
            } else
                con.setRequestMethod("GET");

            con.setInstanceFollowRedirects(false);
            con.connect();

            httpCode = con.getResponseCode();

            // Only codes 200 to 209 count as success, because the decimal text must start with
            // "20". For example, 201 passes and 210 does not.
            if (StringUtils.startsWith(String.valueOf(httpCode), "20")) {
                InputStream is = con.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, utf8), 8192);
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                is.close();

                return sb.toString();
            } else if (StringUtils.startsWith(String.valueOf(httpCode), "30")) {
                return con.getHeaderField("Location");
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes what a failed read left open, and frees the connection in every case.
            if (con != null)
                con.disconnect();
        }
        // Other codes and IOExceptions end here, so onFinish gets null. httpCode stays 0 if the
        // failure came before any status arrived.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        this.response.onFinish(httpCode, response);
    }

    public interface Response {
        void onStart();

        void onFinish(int httpCode, String response);
    }
}
