/*
 * Wraps one SQLiteOpenHelper for band.db at schema version 1, built on the application context and
 * handed out by getInstance. onCreate makes both tables the first time the file is opened. The
 * query, insert, update and delete helpers each open the writable database and pass the call
 * straight through, so callers write their own SQL, where clauses and ContentValues. closeDb
 * closes the helper's open database.
 */
package com.gallazo.band.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of the process: sport_table holds a day's sport and sleep values in one row,
 * alarm_table the alarms keyed by id.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "band.db";
    private static final int DB_VERSION = 1;

    /**
     * Replaced whenever a different application context is passed in; it is read and written only
     * inside the synchronized getInstance.
     */
    private static DBHelper sInstance = null;
    private Context mContext = null;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // getInstance compares this stored application context to decide whether to reuse the
        // instance.
        mContext = context;
    }

    public static synchronized DBHelper getInstance(Context context) {
        // One per application, so one per process.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // One row per date, and every sport and sleep column defaults to 0, so a row inserted with
        // only sport values reads back zero sleep minutes.
        db.execSQL("create table sport_table (column_date text primary key,"
                + " column_sport_cnt integer default 0, column_sport_coalory integer default 0,"
                + " column_sport_distance integer default 0, column_sport_time integer default 0,"
                + " column_sleep_deep integer default 0, column_sleep_shallow integer default 0,"
                + " column_sleep_wakeup integer default 0)");
        db.execSQL("create table alarm_table (column_alarm_id text primary key,"
                + " column_alarm_hour integer, column_alarm_min integer, column_alarm_repeat integer)");
    }

    /**
     * Runs only when DB_VERSION rises above the file's version, and it changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor rawQuery(String sql, String[] args) {
        // getWritableDatabase opens the file and creates the tables on first use, so the first
        // call can block on disk; the caller must close the returned Cursor.
        return getWritableDatabase().rawQuery(sql, args);
    }

    public long insert(String table, ContentValues values) {
        // Returns the new row id, or -1 when the insert fails, for example on a duplicate primary
        // key.
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    public void closeDb() {
        close();
    }
}
