/*
 * Fetches the app's remote configuration text with one signed GET request in the background and
 * passes the body, or null, to a Response callback. The signature is computed in the constructor
 * from the current Unix time and the nganjuk_key resource, so the time it carries is when the
 * object was built, not when it runs. onStart fires on the main thread before the request and
 * onFinish after it.
 */
package com.dm.singkaraokesmule.dmutils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.dm.singkaraokesmule.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

import wong.nganjuk.sakti.NganjukUtils;

public class SmartDataConfig extends AsyncTask<String, String, String> {

    private final Response response;
    /**
     * Both are fixed at construction, and the signature forms the whole query string of the
     * request URL.
     */
    private final String ua, signature;
    private final Context context;


    public SmartDataConfig(Context context, Response response) {
        this.context = context;
        this.response = response;

        GlobalDataUtils globalUtils = new GlobalDataUtils(context);
        NganjukUtils nganjukUtils = new NganjukUtils(context);

        String unixTime = globalUtils.stringUnixTime();
        ua = globalUtils.getUA();
        String nganjukKey = context.getResources().getString(R.string.nganjuk_key);

        signature = nganjukUtils.getSignature(unixTime, nganjukKey);
    }

    @Override
    protected void onPreExecute() {
        response.onStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpURLConnection con = null;
        try {
            URL url = new URL("https://apps.config-host.example/smule/smule_api_v1.5.php?" + signature);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-Agent", ua);
            // Sends the app's package name in the X-Client-Name header alongside the user agent.
            con.setRequestProperty("X-Client-Name", context.getApplicationContext().getPackageName());
            con.setReadTimeout(15000);
            con.setConnectTimeout(15000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.connect();

            // The name lookup and the StandardCharsets constant give the same UTF-8 charset; the
            // constant exists only from API 19.
            Charset charset = Charset.forName("UTF-8");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                charset = StandardCharsets.UTF_8;

            int httpCode = con.getResponseCode();

            // Only codes 200 to 209 count as success, because the decimal text must start with
            // "20". For example, 204 passes but 210 does not. Other codes fall through to null.
            if (StringUtils.startsWith(String.valueOf(httpCode), "20")) {
                InputStream is = con.getInputStream();

                BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset), 8192);
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line is rejoined with "\n", so a non-empty body always ends with a
                    // newline, and "\r\n" endings become "\n".
                    sb.append(line + "\n");
                }

                is.close();

                return sb.toString();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes what a failed read left open, and frees the connection in every case.
            if (con != null)
                con.disconnect();
        }
        // Reached on a code outside 200 to 209 and on IOException, so onFinish gets null in both
        // cases.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        this.response.onFinish(response);
    }

    public interface Response {
        void onStart();

        void onFinish(String response);
    }
}
