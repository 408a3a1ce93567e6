/*
 * Stores and reads per-day activity records and alarm entries through a DBHelper, using a
 * look-up-then-update-or-insert pattern so each date or alarm id keeps one row. Sport and sleep
 * values share the same sport_table row for a date, and each save writes only its own columns, so
 * both kinds of data for one day end up in a single record. Reads return new objects filled from
 * the first matching row, and deletes remove whole rows by key.
 */
package com.gallazo.band.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.gallazo.band.data.AlarmItem;
import com.gallazo.band.data.SleepData;
import com.gallazo.band.data.SportData;

import java.util.ArrayList;

/**
 * DBManager manage data save and read, include: sport data, sleep data and alarm data
 */
public class DBManager {
    Context mContext = null;
    /**
     * Taken from DBHelper.getInstance rather than constructed here, so this manager uses whatever
     * helper instance that method hands out for the context.
     */
    DBHelper mDbHelper = null;

    public DBManager(Context context) {
        mContext = context;
        mDbHelper = DBHelper.getInstance(context);
    }

    /**
     * saveSportData save sport data
     *
     * @param data sport data
     * @return true: success, false: failed
     */
    public boolean saveSportData(SportData data) {
        if (data != null) {
            String sql = "select * from sport_table where column_date=?";
            // The query only tests whether a row for this date already exists; none of its columns
            // are read.
            Cursor cursor = mDbHelper.rawQuery(sql, new String[]{data.mDate});
            // When the helper gives no cursor, nothing is written and the method falls through to
            // return false.
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put("column_date", data.mDate);
                values.put("column_sport_cnt", data.mSportCount);
                values.put("column_sport_coalory", data.mCalory);
                values.put("column_sport_distance", data.mDistance);
                values.put("column_sport_time", data.mAcitiveTime);

                // A first row means the date is already stored, so the row is updated in place;
                // otherwise a new row is inserted. The update sets only the columns in values, so
                // sleep columns already in that row are kept.
                if (cursor.moveToFirst()) {
                    mDbHelper.update("sport_table", values, "column_date=?",
                            new String[]{data.mDate});
                } else {
                    mDbHelper.insert("sport_table", values);
                }
                // The cursor is closed only after the write, and true is returned whatever update
                // or insert reported.
                cursor.close();
                return true;
            }
        }
        return false;
    }

    /**
     * saveSleepData save sleep data
     *
     * @param data sleep data
     * @return true: success, false: failed
     */
    public boolean saveSleepData(SleepData data) {
        if (data != null) {
            // Looks up the same sport_table row that saveSportData writes, keyed by date. The
            // update below sets only the date and the three sleep columns, so sport values saved
            // earlier for that day survive, while an insert leaves the sport columns to the
            // table's defaults.
            String sql = "select * from sport_table where column_date=?";
            Cursor cursor = mDbHelper.rawQuery(sql, new String[]{data.mDate});
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put("column_date", data.mDate);
                values.put("column_sleep_deep", data.mDeepSleep);
                values.put("column_sleep_shallow", data.mShallowSleep);
                values.put("column_sleep_wakeup", data.mWakeup);

                if (cursor.moveToFirst()) {
                    mDbHelper.update("sport_table", values, "column_date=?",
                            new String[]{data.mDate});
                } else {
                    mDbHelper.insert("sport_table", values);
                }
                cursor.close();
                return true;
            }
        }
        return false;
    }

    /**
     * getSportData get sport data of specify date
     *
     * @param date date
     * @return data, left unfilled if not found
     */
    public SportData getSportData(String date) {
        SportData data = new SportData();
        // A null or empty date skips the query, so the caller gets the object exactly as the
        // constructor left it.
        if (!TextUtils.isEmpty(date)) {
            String sql = "select * from sport_table where column_date=?";
            Cursor cursor = mDbHelper.rawQuery(sql, new String[]{date});
            if (cursor != null) {
                // Only the first row for the date is read. mDate is assigned only here, so an
                // unset mDate on the result means no row was found.
                if (cursor.moveToFirst()) {
                    data.mDate = date;
                    data.mSportCount = cursor
                            .getInt(cursor.getColumnIndex("column_sport_cnt"));
                    data.mCalory = cursor
                            .getInt(cursor.getColumnIndex("column_sport_coalory"));
                    data.mDistance = cursor
                            .getInt(cursor.getColumnIndex("column_sport_distance"));
                    data.mAcitiveTime = cursor
                            .getInt(cursor.getColumnIndex("column_sport_time"));
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * getSleepData get sleep data of specify date
     *
     * @param date date
     * @return data, left unfilled if not found
     */
    public SleepData getSleepData(String date) {
        SleepData data = new SleepData();
        if (!TextUtils.isEmpty(date)) {
            // Sleep values are read from sport_table, the same row that holds that date's sport
            // values.
            String sql = "select * from sport_table where column_date=?";
            Cursor cursor = mDbHelper.rawQuery(sql, new String[]{date});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    data.mDate = date;
                    data.mDeepSleep = cursor.getInt(cursor.getColumnIndex("column_sleep_deep"));
                    data.mShallowSleep = cursor.getInt(cursor.getColumnIndex("column_sleep_shallow"));
                    data.mWakeup = cursor.getInt(cursor.getColumnIndex("column_sleep_wakeup"));
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * deleteSportData delete sport data of specify date
     *
     * @param date date
     * @return true: success, false: failed
     */
    public boolean deleteSportData(String date) {
        boolean ret = true;
        if (!TextUtils.isEmpty(date)) {
            // Deleting by date removes the entire row, so sleep data saved for that day is removed
            // along with the sport data.
            mDbHelper.delete("sport_table", "column_date=?", new String[]{
                    String.valueOf(date)});
        } else {
            // Only an empty or null date yields false; a non-empty date returns true even when no
            // row matched.
            ret = false;
        }
        return ret;
    }

    /**
     * saveAlarm save alarm data
     *
     * @param alarm alarm data
     * @return true: success, false: failed
     */
    public boolean saveAlarm(AlarmItem alarm) {
        if (alarm != null) {
            String sql = "select * from alarm_table where column_alarm_id=?";
            // The alarm id is turned into a string for the selection argument; the same id then
            // keys the update or insert below.
            Cursor cursor = mDbHelper.rawQuery(sql, new String[]{String.valueOf(alarm.id)});
            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put("column_alarm_id", alarm.id);
                values.put("column_alarm_hour", alarm.hour);
                values.put("column_alarm_min", alarm.min);
                values.put("column_alarm_repeat", alarm.repeat);
                if (cursor.moveToFirst()) {
                    mDbHelper.update("alarm_table", values, "column_alarm_id=?",
                            new String[]{String.valueOf(alarm.id)});
                } else {
                    mDbHelper.insert("alarm_table", values);
                }
                cursor.close();
                return true;
            }
        }
        return false;
    }

    /**
     * getAlarmList get alarm data list
     *
     * @return alarm data list
     */
    public ArrayList<AlarmItem> getAlarmList() {
        ArrayList<AlarmItem> list = new ArrayList<>();
        String sql = "select * from alarm_table";
        // No placeholders appear in the query, so no selection arguments are passed and every
        // alarm row is returned.
        Cursor cursor = mDbHelper.rawQuery(sql, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    AlarmItem item = new AlarmItem();
                    item.id = cursor.getString(cursor.getColumnIndex("column_alarm_id"));
                    // Each column is read as an int and narrowed to a byte, keeping its low eight
                    // bits: a stored 7 comes back as 7, while a stored 200 comes back as -56.
                    item.hour = (byte) (cursor.getInt(cursor.getColumnIndex("column_alarm_hour")) & 0xFF);
                    item.min = (byte) (cursor.getInt(cursor.getColumnIndex("column_alarm_min")) & 0xFF);
                    item.repeat = (byte) (cursor.getInt(cursor.getColumnIndex("column_alarm_repeat")) & 0xFF);
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return list;
    }

    /**
     * deleteAlarm delete specify alarm data
     *
     * @param alarm alarm data
     * @return true: delete success, false: delete failed
     */
    public boolean deleteAlarm(AlarmItem alarm) {
        // The result is true for any non-null alarm, whether or not a row with its id existed.
        boolean ret = true;
        if (alarm != null) {
            mDbHelper.delete("alarm_table", "column_alarm_id=?",
                    new String[]{String.valueOf(alarm.id)});
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * closeDb close database
     */
    public void closeDb() {
        // Closing is handed to the shared helper, so this belongs after the other calls on this
        // manager.
        mDbHelper.closeDb();
    }
}
