/*
 * Drives the alarm screens in Robolectric against a FakeBand. The list opens AlarmSettingActivity
 * for an add (request 101) or an edit (request 100), and the setting screen opens a repeat-day
 * picker. Each result is handed back by hand with receiveResult. After each change, check compares
 * the database, the list adapter and the last frame the band received. setUp waits for the list to
 * report a connection, and each test stops its band afterwards.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gallazo.band.R;
import com.gallazo.band.data.AlarmItem;
import com.gallazo.band.db.DBManager;
import com.gallazo.band.stub.FakeBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Alarms added, edited and deleted: stored, shown, sent whole; at most three; band list. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Started as a field initialiser, so the band is up before setUp builds the list activity.
     */
    private final FakeBand mBand = FakeBand.start(RuntimeEnvironment.getApplication());
    private AlarmListActivity mList = null;

    @Before
    public void setUp() throws Exception {
        mList = Robolectric.buildActivity(AlarmListActivity.class).setup().get();
        // Waits for the link so that later sends can reach the band.
        assertTrue(FakeBand.await(() -> mList.isConnected()));
    }

    @After
    public void tearDown() {
        mBand.stop();
    }

    @Test
    public void addEditDeleteAreStoredShownAndSent() throws Exception {
        mList.findViewById(R.id.btn_title_add).performClick();
        IntentForResult add = shadowOf(mList).getNextStartedActivityForResult();
        assertEquals(101, add.requestCode);
        AlarmSettingActivity setting = open(add);
        pickTime(setting, 7, 30);
        setting.findViewById(R.id.layout_repeat).performClick();
        IntentForResult days = shadowOf(setting).getNextStartedActivityForResult();
        AlarmRepeatSelectActivity repeat = Robolectric.buildActivity(AlarmRepeatSelectActivity.class,
                days.intent).setup().get();
        ListView dayList = repeat.findViewById(R.id.lv_alarm_repeat);
        // Items 0 and 6 are picked, and the asserted mask 0x41 is bits 0 and 6 set: 1 + 64.
        dayList.performItemClick(dayList.getChildAt(0), 0, 0);
        dayList.performItemClick(dayList.getChildAt(6), 6, 0);
        repeat.findViewById(R.id.btn_title_finish).performClick();
        assertEquals(0x41, shadowOf(repeat).getResultIntent().getByteExtra("repeat", (byte) 0));
        // The picker's result is fed to the setting screen, as it would be on return.
        shadowOf(setting).receiveResult(days.intent, Activity.RESULT_OK, shadowOf(repeat).getResultIntent());
        close(setting, R.id.btn_title_ok, add);
        check(7, 30, 0x41);

        ((ListView) mList.findViewById(R.id.lv_alarm)).performItemClick(null, 0, 0);
        // Tapping row 0 with a null view, on the line above, starts an edit request for the one
        // stored alarm.
        IntentForResult edit = shadowOf(mList).getNextStartedActivityForResult();
        assertEquals(100, edit.requestCode);
        setting = open(edit);
        pickTime(setting, 8, 5);
        close(setting, R.id.btn_title_ok, edit);
        check(8, 5, 0x41);

        ((ListView) mList.findViewById(R.id.lv_alarm)).performItemClick(null, 0, 0);
        // A delete also starts from a row tap; the setting screen's delete button closes it, and
        // check() with no arguments then expects an empty store and a frame with no alarm values.
        IntentForResult del = shadowOf(mList).getNextStartedActivityForResult();
        close(open(del), R.id.btn_delete, del);
        check();
    }

    @Test
    public void fourthAddIsRefusedAndBandListReplacesShown() throws Exception {
        // Three adds with the screen's default values fill the list up to the limit.
        for (int i = 0; i < 3; i++) {
            mList.findViewById(R.id.btn_title_add).performClick();
            IntentForResult add = shadowOf(mList).getNextStartedActivityForResult();
            close(open(add), R.id.btn_title_ok, add);
        }
        mList.findViewById(R.id.btn_title_add).performClick();
        // A fourth add starts no screen at all and only shows the alarm_max_tips toast.
        assertNull(shadowOf(mList).getNextStartedActivityForResult());
        assertEquals(mList.getString(R.string.alarm_max_tips), ShadowToast.getTextOfLatestToast());

        // The band pushes a frame for (2, 4) whose payload holds 6 and 45 at indices 2 and 3, and
        // row 0 must then show 6:45.
        mBand.notifyApp((byte) 2, (byte) 4, new byte[]{0, 0, 6, 45, 0x1F, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // Idling lets the main-thread handler deliver the pushed frame before the row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("6:45", row(0));
    }

    private static AlarmSettingActivity open(IntentForResult request) {
        return Robolectric.buildActivity(AlarmSettingActivity.class, request.intent).setup().get();
    }

    private static void pickTime(AlarmSettingActivity setting, int hour, int min) {
        setting.findViewById(R.id.layout_time).performClick();
        // Idling shows the time dialog so that getLatestDialog can find it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The TimePicker is taken as the first child of the dialog's custom frame.
        TimePicker picker = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setHour(hour);
        picker.setMinute(min);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the callbacks of the positive button before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void close(AlarmSettingActivity setting, int button, IntentForResult request) {
        setting.findViewById(button).performClick();
        // The setting screen's result goes back to the list with RESULT_OK, as it would when the
        // screen closes.
        shadowOf(mList).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
    }

    private String row(int position) {
        ListView list = mList.findViewById(R.id.lv_alarm);
        // getView with a null convertView builds a fresh row, which reads what the adapter would
        // draw without any layout pass.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_time))
                .getText().toString();
    }

    /** The one alarm (hour, minute, repeat), or none, is in the database, the list and the band. */
    private void check(int... alarm) throws Exception {
        ArrayList<AlarmItem> stored = new DBManager(mList).getAlarmList();
        // Each alarm takes three values, so alarm.length / 3 is the expected count, 0 or 1.
        assertEquals(alarm.length / 3, stored.size());
        assertEquals(alarm.length / 3, ((ListView) mList.findViewById(R.id.lv_alarm)).getAdapter().getCount());
        // The expected frame is 2, 2, 9, then hour, minute and repeat at indices 3 to 5, then
        // zeros; check(7, 30, 0x41) expects {2, 2, 9, 7, 30, 0x41, 0, ...}.
        final byte[] frame = {2, 2, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        if (alarm.length > 0) {
            AlarmItem item = stored.get(0);
            assertEquals(Arrays.toString(alarm), Arrays.toString(new int[]{item.hour, item.min, item.repeat}));
            assertEquals(alarm[0] + ":" + alarm[1], row(0));
            frame[3] = (byte) alarm[0];
            frame[4] = (byte) alarm[1];
            frame[5] = (byte) alarm[2];
        }
        // Polls until the latest frame recorded for key bytes (2, 2), which are also the frame's
        // first two bytes, equals the expected one.
        assertTrue(FakeBand.await(() -> Arrays.equals(frame, mBand.last((byte) 2, (byte) 2))));
    }
}
