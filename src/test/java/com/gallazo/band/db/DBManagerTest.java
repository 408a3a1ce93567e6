/*
 * Checks DBManager's storage of day records and alarms on the Robolectric application context.
 * Sport and sleep records for one date share a single day row, alarms are keyed by id, missing
 * dates come back as empty records, and null input is refused. Each test gets a fresh DBManager
 * from setUp, which tearDown closes. countDays reads the row count through DBHelper directly,
 * below DBManager, to see how many day rows exist.
 */
package com.gallazo.band.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.gallazo.band.data.AlarmItem;
import com.gallazo.band.data.SleepData;
import com.gallazo.band.data.SportData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
    /**
     * Dates are "yyyy-MM-dd" strings, and this text is the key that getSportData and getSleepData
     * look up.
     */
    private static final String DATE = "2024-05-01";
    private DBManager mDb;

    @Before
    public void setUp() {
        mDb = new DBManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mDb.closeDb();
    }

    @Test
    public void sportAndSleepShareOneRowAlarmsKeyedById() {
        SportData sport = new SportData();
        sport.mDate = DATE;
        sport.mSportCount = 5000;
        mDb.saveSportData(sport);
        SleepData sleep = new SleepData();
        sleep.mDate = DATE;
        sleep.mDeepSleep = 120;
        sleep.mShallowSleep = 200;
        sleep.mWakeup = 15;
        mDb.saveSleepData(sleep);
        // The second sport save comes after the sleep save, so the sleep checks below show that
        // rewriting the sport columns leaves the sleep columns of the same row in place.
        sport.mSportCount = 6000;
        sport.mCalory = 210;
        sport.mDistance = 3500;
        sport.mAcitiveTime = 45;
        mDb.saveSportData(sport);

        SportData gotSport = mDb.getSportData(DATE);
        assertEquals(DATE, gotSport.mDate);
        assertEquals(6000, gotSport.mSportCount);
        assertEquals(210, gotSport.mCalory);
        assertEquals(3500, gotSport.mDistance);
        assertEquals(45, gotSport.mAcitiveTime);
        SleepData gotSleep = mDb.getSleepData(DATE);
        assertEquals(120, gotSleep.mDeepSleep);
        assertEquals(200, gotSleep.mShallowSleep);
        assertEquals(15, gotSleep.mWakeup);
        // Sport and sleep for 2024-05-01 sit in one sport_table row, not two.
        assertEquals(1, countDays());

        AlarmItem alarm = new AlarmItem();
        alarm.id = "1714550000000";
        alarm.hour = 7;
        mDb.saveAlarm(alarm);
        alarm.hour = 8;
        // Saving again with the same id replaces the entry instead of adding one, so the list
        // holds one item with hour 8.
        mDb.saveAlarm(alarm);
        ArrayList<AlarmItem> alarms = mDb.getAlarmList();
        assertEquals(1, alarms.size());
        assertEquals(8, alarms.get(0).hour);
        mDb.deleteAlarm(alarm);
        assertEquals(0, mDb.getAlarmList().size());

        mDb.deleteSportData(DATE);
        // deleteSportData removes the whole day row, as the count of 0 shows, so the sleep fields
        // stored in that row go with it.
        assertEquals(0, countDays());
    }

    /** The fragments tell "no record" by an empty mDate. */
    @Test
    public void dateWithoutRowComesBackEmpty() {
        SportData sport = new SportData();
        sport.mDate = DATE;
        mDb.saveSportData(sport);

        // A date with no row yields an object whose mDate is "", not null.
        assertEquals("", mDb.getSportData("2024-05-02").mDate);
        assertEquals("", mDb.getSleepData("2024-05-02").mDate);
        // A null date still returns an object rather than null.
        assertNotNull(mDb.getSportData(null));
        assertEquals("", mDb.getSleepData("").mDate);
    }

    @Test
    public void alarmListReadsEveryFieldAsStored() {
        // alarm() casts to byte, and 23, 59, 0x7F and 0x41 all fit a signed byte, so they read
        // back unchanged; the list then keeps the saving order, a before b.
        mDb.saveAlarm(alarm("a", 23, 59, 0x7F));
        mDb.saveAlarm(alarm("b", 0, 5, 0x41));

        ArrayList<AlarmItem> list = mDb.getAlarmList();
        assertEquals(2, list.size());
        AlarmItem a = list.get(0);
        AlarmItem b = list.get(1);
        assertEquals("a", a.id);
        assertEquals(23, a.hour);
        assertEquals(59, a.min);
        assertEquals(0x7F, a.repeat);
        assertEquals("b", b.id);
        assertEquals(0, b.hour);
        assertEquals(5, b.min);
        assertEquals(0x41, b.repeat);
    }

    @Test
    public void nullArgumentsAreRefused() {
        assertFalse(mDb.saveSportData(null));
        assertFalse(mDb.saveSleepData(null));
        assertFalse(mDb.saveAlarm(null));
        assertFalse(mDb.deleteAlarm(null));
        assertFalse(mDb.deleteSportData(null));
        // An empty date is refused just like null.
        assertFalse(mDb.deleteSportData(""));
    }

    private static AlarmItem alarm(String id, int hour, int min, int repeat) {
        AlarmItem item = new AlarmItem();
        item.id = id;
        item.hour = (byte) hour;
        item.min = (byte) min;
        item.repeat = (byte) repeat;
        return item;
    }

    private static int countDays() {
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table.
        Cursor cursor = DBHelper.getInstance(RuntimeEnvironment.getApplication())
                .rawQuery("select count(*) from sport_table", null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }
}
