package com.gallazo.band.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.gallazo.band.http.RequestTask;
import com.gallazo.band.http.RequestTaskInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Checks a version file (JSON with version, introduction, url) for a newer version, downloads the
 * found package into the app's storage and opens the installer. Subclasses give the address and
 * the installed version.
 */
public abstract class BaseUpgradeManager {
    private static final String TAG = "BaseUpgradeManager";
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    protected Context mContext;
    private String mUrl = null;

    /**
     * Answer of {@link #check}.
     */
    public interface OnFoundNewVersionInterface {
        void onFoundNewVersion(String version, String introduction, String url);

        void onNotFoundNewVersion();
    }

    public BaseUpgradeManager(Context context) {
        mContext = context;
    }

    /**
     * Address of the version file.
     */
    protected abstract String getCheckUrl();

    /**
     * Version name of the installed app, e.g. "1.0".
     */
    protected abstract String getInstalledVersion();

    /**
     * Fetches the version file and tells the listener whether it names a newer version. An
     * unreachable server or a bad body counts as no newer version.
     */
    public void check(final OnFoundNewVersionInterface listener) {
        new RequestTask(new RequestTaskInterface() {
            @Override
            public void postExecute(String s) {
                String version = null;
                String introduction = null;
                String url = null;
                if (s != null) {
                    try {
                        JSONObject json = new JSONObject(s);
                        version = json.getString("version");
                        introduction = json.optString("introduction");
                        url = json.getString("url");
                        if (!isNewer(version, getInstalledVersion())) {
                            url = null;
                        }
                    } catch (JSONException | NumberFormatException e) {
                        Log.e(TAG, "bad version info: " + s, e);
                        url = null;
                    }
                }
                if (url != null) {
                    mUrl = url;
                    listener.onFoundNewVersion(version, introduction, url);
                } else {
                    listener.onNotFoundNewVersion();
                }
            }
        }).execute(getCheckUrl());
    }

    /**
     * Downloads the package found by {@link #check} and then opens the installer.
     */
    public void download() {
        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... urls) {
                File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(dir, Uri.parse(urls[0]).getLastPathSegment());
                try (InputStream in = new URL(urls[0]).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    return file;
                } catch (IOException e) {
                    Log.e(TAG, "download " + urls[0] + " failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }.execute(mUrl);
    }

    /**
     * Whether dotted version a is newer than b, part by part as numbers ("1.10" > "1.9").
     */
    private static boolean isNewer(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
