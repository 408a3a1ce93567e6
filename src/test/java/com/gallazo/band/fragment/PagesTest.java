/*
 * Drives MainActivity's pages against FakeBand, which answers sync requests with the record set in
 * setUp. setUp waits until the activity reports a connection and then takes the fragment list,
 * relying on its order: sport page, sleep page, sleep chart page. The pages use the same database
 * the tests reach through new DBManager instances. Rows a test stores therefore show up when a
 * page changes day, and rows a sync writes can be checked directly.
 */
package com.gallazo.band.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.band.R;
import com.gallazo.band.activity.MainActivity;
import com.gallazo.band.activity.ShareActivity;
import com.gallazo.band.data.SleepData;
import com.gallazo.band.data.SportData;
import com.gallazo.band.db.DBManager;
import com.gallazo.band.stub.FakeBand;
import com.jzxiang.pickerview.TimePickerDialog;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * One day in milliseconds, 86,400,000, used to step the clock back by whole days.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * Same pattern as the database keys, so formatted dates can be compared with the page's date
     * text and used for lookups.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

    private FakeBand mBand;
    private MainActivity mActivity;
    private List<Fragment> mPages;

    @Before
    public void setUp() throws Exception {
        mBand = FakeBand.start(RuntimeEnvironment.getApplication());
        // The arguments are steps, calory, distance, active time, deep sleep, shallow sleep and
        // wakeup; the sleep test's 6 h 30 min comes from 250 + 140 = 390 minutes.
        mBand.setRecord(6500, 240, 4300, 55, 250, 140, 20);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // await idles the main looper between checks so connection callbacks posted there can run;
        // asserting its result stops a failed connection from surfacing later as a text mismatch.
        assertTrue(FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.isConnected();
            }
        }));
        mPages = mActivity.getSupportFragmentManager().getFragments();
    }

    @After
    public void tearDown() {
        mBand.stop();
    }

    private String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so the view is current before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void awaitText(final Fragment page, final int id, final String expected) throws Exception {
        // On a timeout await returns false, and the assertEquals below then fails showing the text
        // actually displayed.
        FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(page, id));
            }
        });
        assertEquals(expected, text(page, id));
    }

    @Test
    public void sportPageRefreshesFromTheBandStepsDaysAndShares() throws Exception {
        SportFragment page = (SportFragment) mPages.get(0);
        final String today = mFormat.format(new Date());
        // Before any refresh, today's page shows 0 steps.
        assertEquals("0", text(page, R.id.tv_sport_count));

        page.onRefresh();
        awaitText(page, R.id.tv_sport_count, "6500");
        // The sync also stores the band's record under today's date.
        assertEquals(6500, new DBManager(mActivity).getSportData(today).mSportCount);
        assertEquals("Completed  81%", text(page, R.id.tv_process));

        // No record for the next or the previous day: the page stays and says so.
        click(page, R.id.btn_next);
        assertEquals(mActivity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        // With no row for yesterday yet, stepping back stays on today as well.
        click(page, R.id.btn_pre);
        assertEquals(today, text(page, R.id.tv_date));

        String yesterday = mFormat.format(new Date(System.currentTimeMillis() - DAY));
        SportData stored = new SportData();
        stored.mDate = yesterday;
        stored.mSportCount = 8000;
        new DBManager(mActivity).saveSportData(stored);
        // Once yesterday's row exists, stepping back moves to it and shows its 8000 steps.
        click(page, R.id.btn_pre);
        assertEquals(yesterday, text(page, R.id.tv_date));
        assertEquals("8000", text(page, R.id.tv_sport_count));

        // The band's record for today is stored but does not replace the shown day.
        new DBManager(mActivity).deleteSportData(today);
        // Today's row was just deleted, so waiting for it to reappear proves the refresh stored
        // the band's record again while the page keeps showing yesterday.
        page.onRefresh();
        assertTrue(FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !new DBManager(mActivity).getSportData(today).mDate.isEmpty();
            }
        }));
        assertEquals("8000", text(page, R.id.tv_sport_count));

        click(page, R.id.layout_date);
        TimePickerDialog picker = (TimePickerDialog) mActivity.getSupportFragmentManager()
                .findFragmentByTag(mActivity.getString(R.string.date_picker));
        // onDateSet is called directly with the dialog found by its tag; three days back has no
        // row, so steps read 0.
        page.onDateSet(picker, System.currentTimeMillis() - 3 * DAY);
        assertEquals(mFormat.format(new Date(System.currentTimeMillis() - 3 * DAY)), text(page, R.id.tv_date));
        assertEquals("0", text(page, R.id.tv_sport_count));

        click(page, R.id.btn_share);
        Intent share = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("sport", share.getStringExtra("type"));
    }

    @Test
    public void sleepPageRefreshesFromTheBandAndStepsToStoredDays() throws Exception {
        SleepFragment page = (SleepFragment) mPages.get(1);
        page.onRefresh();
        // The 390 sleep minutes from setUp display as 6 hours and 30 minutes; the wakeup value 20
        // is only checked in the database.
        awaitText(page, R.id.tv_hour, "6");
        assertEquals("30", text(page, R.id.tv_min));
        assertEquals(20, new DBManager(mActivity).getSleepData(mFormat.format(new Date())).mWakeup);

        click(page, R.id.btn_next);
        assertEquals(mActivity.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        SleepData stored = new SleepData();
        stored.mDate = mFormat.format(new Date(System.currentTimeMillis() - DAY));
        stored.mDeepSleep = 60;
        stored.mShallowSleep = 75;
        new DBManager(mActivity).saveSleepData(stored);
        click(page, R.id.btn_pre);
        assertEquals(stored.mDate, text(page, R.id.tv_date));
        // 60 + 75 = 135 minutes display as 2 hours 15 minutes.
        assertEquals("2", text(page, R.id.tv_hour));
        assertEquals("15", text(page, R.id.tv_min));
    }

    @Test
    public void sleepChartPageDrawsItsChart() throws Exception {
        Fragment page = mPages.get(2);
        ViewGroup chart = (ViewGroup) page.getView().findViewById(R.id.chart);
        assertEquals(1, chart.getChildCount());
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);

        // A new view of the same page gets the chart again, with the same ten points.
        mActivity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        mActivity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        chart = (ViewGroup) page.getView().findViewById(R.id.chart);
        assertTrue(chart.getChildAt(0) instanceof GraphicalView);
        // mCurrentSeries is private and is read by reflection; a count of ten, not twenty, shows
        // the rebuild did not add the points a second time.
        Field series = SleepFragment2.class.getDeclaredField("mCurrentSeries");
        series.setAccessible(true);
        assertEquals(10, ((XYSeries) series.get(page)).getItemCount());
    }
}
