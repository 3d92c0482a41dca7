/*
 * Each task sends one request on AsyncTask's background thread and reads only the first JSONObject
 * passed to execute. The connection is released in finally once it has been opened, whether the
 * JSON lookup, the write or the response read fails.
 */
package com.galratix.aigis.common.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs param "body" as JSON to param "url". The answer's status code is the result, or -1 when
 * the request failed; a failure is logged, never thrown.
 */
public class HttpAsyncTask extends AsyncTask<JSONObject, Void, Integer> {
    private static final String TAG = "Aqualead";

    @Override
    protected Integer doInBackground(JSONObject... params) {
        HttpURLConnection connection = null;
        try {
            // getString throws JSONException when "url" is missing, and an empty params array
            // throws ArrayIndexOutOfBoundsException. Both land in the catch below and give -1.
            connection = (HttpURLConnection) new URL(params[0].getString("url")).openConnection();
            // Connect and read each give up after 30 seconds, which surfaces as an IOException and
            // a -1 result.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            // The body stream is closed before getResponseCode, which then waits for the server's
            // answer.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[0].getString("body").getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            Log.d(TAG, "HttpAsyncTask: " + status);
            return status;
        } catch (IOException | JSONException | RuntimeException e) {
            Log.w(TAG, "HttpAsyncTask failed", e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
