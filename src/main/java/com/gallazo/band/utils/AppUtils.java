/*
 * Three static lookups through an Android Context: the package manager gives this app's version
 * name, the Wi-Fi service gives the current connection's MAC string, and the contacts provider's
 * phone lookup gives the display name for a number. Each falls back to an empty string in the
 * failure cases it checks, rather than throwing.
 */
package com.gallazo.band.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.util.Log;

/**
 * Facts about the app and the phone: the installed version, the Wi-Fi MAC and contact names.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package data; only versionName is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getVersionName", e);
            return "";
        }
    }

    public static String getWifiMacAddr(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // A missing Wi-Fi manager yields ""; otherwise the value from the current connection info
        // is returned as is.
        return wifiManager == null ? "" : wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * The display name of the contact with this number, or "" when none is found.
     */
    public static String getDisplayNameByNumber(Context context, String number) {
        String name = "";
        // Uri.encode escapes the number so characters such as '+' or '#' stay inside one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Only DISPLAY_NAME is projected, so column 0 read below is that name.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            // When several contacts match, only the first row's name is kept; no match leaves "".
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }
}
