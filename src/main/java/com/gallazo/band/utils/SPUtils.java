/*
 * Keeps one shared wrapper around a private SharedPreferences file, with overloads that write and
 * read booleans, ints and strings by key. Writes go through apply(), so they reach the in-memory
 * map at once and the file later.
 */
package com.gallazo.band.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's settings in one SharedPreferences file.
 */
public class SPUtils {
    private static final String SP_NAME = "band_settings";

    /**
     * Rebuilt by Instance when it is missing or when its stored context is not the caller's
     * application context.
     */
    private static SPUtils sInstance = null;
    private Context mContext = null;
    private SharedPreferences mSp = null;

    private SPUtils(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads cannot both see null and build separate wrappers.
     */
    public static synchronized SPUtils Instance(Context context) {
        // One per application, so one per process.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SPUtils(context.getApplicationContext());
        }
        return sInstance;
    }

    public void saveData(String key, boolean value) {
        // apply() returns before the file is written, but a getData right after already sees the
        // new value.
        mSp.edit().putBoolean(key, value).apply();
    }

    public void saveData(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void saveData(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public boolean getData(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    /**
     * SharedPreferences throws ClassCastException if the key holds a value of another type.
     */
    public int getData(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public String getData(String key, String defValue) {
        return mSp.getString(key, defValue);
    }
}
