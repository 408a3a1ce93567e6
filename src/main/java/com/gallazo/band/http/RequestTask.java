/*
 * Downloads the body of a single URL with HttpURLConnection, using 10-second connect and read
 * timeouts. The body is read fully into memory and decoded as UTF-8. Only a 200 status yields a
 * body; other statuses and IO errors are logged and give null. onPostExecute forwards the result
 * to the callback given to the constructor.
 */
package com.gallazo.band.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 请求任务: runs an HTTP GET off the main thread and hands the body (null on any failure) to
 * the callback on the main thread.
 *
 * @ClassName RequestTask
 */

public class RequestTask extends AsyncTask<String, Void, String> {
    private static final String TAG = "RequestTask";
    /**
     * The limit applies separately to connecting and to each blocking read, so a slow transfer can
     * take longer than this overall.
     */
    private static final int TIMEOUT_MS = 10000;

    private RequestTaskInterface mCallback;

    public RequestTask(RequestTaskInterface callback) {
        mCallback = callback;
    }

    /**
     * Fetches urls[0]; a non-200 answer counts as a failure.
     */
    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the status line, so a connect
            // timeout surfaces here as an IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "request " + urls[0] + " answered " + conn.getResponseCode());
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                // read returns -1 at the end of the stream; each chunk of up to 4096 bytes is
                // appended as it arrives.
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "request " + urls[0] + " failed", e);
            return null;
        } finally {
            // conn is still null when building the URL or opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread after doInBackground returns.
        mCallback.postExecute(s);
    }
}
