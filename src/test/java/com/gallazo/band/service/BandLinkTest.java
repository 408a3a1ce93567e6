/*
 * Checks the link between the app's band service and FakeBand: the bind or login handshake, the
 * frames that BleUtils commands produce, reminders raised by phone events, and the wake alarm that
 * restarts the service. setUp connects a band before each test, and tearDown stops it. connect()
 * treats the link as ready only once the service reports a connection and the time setting frame
 * has reached the band. Frames are read through received(), which waits for the latest frame with
 * a given command and key and strips its three-byte header.
 */
package com.gallazo.band.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import com.gallazo.band.data.AlarmItem;
import com.gallazo.band.receiver.WakeReceiver;
import com.gallazo.band.stub.FakeBand;
import com.gallazo.band.utils.AppUtils;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.MD5;
import com.gallazo.band.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BandLinkTest {
    private Application mApp;
    private FakeBand mBand;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mBand = connect();
    }

    @After
    public void tearDown() {
        mBand.stop();
    }

    private FakeBand connect() throws Exception {
        final FakeBand band = FakeBand.start(mApp);
        assertTrue(FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for the time setting frame as well as the connected flag means the
                // handshake frames are already written when a test starts sending commands.
                return band.service().isConnected()
                        && band.last(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_TIME) != null;
            }
        }));
        return band;
    }

    /** Waits until the band got a frame with this cmd and key, and returns its value. */
    private byte[] received(final byte cmd, final byte key) throws Exception {
        FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mBand.last(cmd, key) != null;
            }
        });
        byte[] frame = mBand.last(cmd, key);
        assertNotNull(frame);
        // Byte 2 is the value length, so it must equal the frame length minus the three header
        // bytes (cmd, key, length); for example, a 2-byte target makes a 5-byte frame with
        // frame[2] == 2.
        assertEquals(frame.length - 3, frame[2]);
        return Arrays.copyOfRange(frame, 3, frame.length);
    }

    @Test
    public void firstConnectionBindsThenLaterOnesLogIn() throws Exception {
        // The id the band gets is the first 10 bytes of the MD5 hex string of the phone's wifi MAC
        // address.
        byte[] uid = Arrays.copyOf(MD5.md5ForString(AppUtils.getWifiMacAddr(mApp)).getBytes(), 10);
        assertArrayEquals(uid, received(BleUtils.CMD_BIND, BleUtils.KEY_BIND_REQ));
        // A first connection sends a bind request and no login request; the time setting value
        // that follows is 6 bytes.
        assertNull(mBand.last(BleUtils.CMD_BIND, BleUtils.KEY_LOGIN_REQ));
        assertEquals(6, received(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_TIME).length);

        mBand.stop();
        mBand = connect();
        // After a reconnect, the same id arrives as a login request and no bind request is sent.
        assertArrayEquals(uid, received(BleUtils.CMD_BIND, BleUtils.KEY_LOGIN_REQ));
        assertNull(mBand.last(BleUtils.CMD_BIND, BleUtils.KEY_BIND_REQ));
    }

    @Test
    public void commandsReachTheBandAsOnePacketEach() throws Exception {
        BleUtils.setSportTarget(10000);
        // 10000 is 0x2710 and is sent high byte first, as 0x27 then 0x10.
        assertArrayEquals(new byte[]{0x27, 0x10}, received(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_TARGET));
        BleUtils.setOutsitRemind(false);
        assertArrayEquals(new byte[]{2}, received(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_OUTSIT));
        BleUtils.setPowerOff();
        assertEquals(0, received(BleUtils.CMD_POWER_OFF, BleUtils.KEY_POWER_OFF).length);
        BleUtils.setProfile(1, 175.9f, 300f);
        // The floats arrive as single bytes: 175.9 is cut to 175, and 300 wraps to 44 (300 − 256).
        assertArrayEquals(new byte[]{1, 20, (byte) 175, 44}, received(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_PROFILE));

        ArrayList<AlarmItem> alarms = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            AlarmItem item = new AlarmItem();
            item.hour = (byte) i;
            item.min = (byte) (i * 10);
            item.repeat = (byte) i;
            alarms.add(item);
        }
        BleUtils.setAlarm(alarms);
        // Four alarms are set, but the frame carries only the first three, each as hour, minute
        // and repeat.
        assertArrayEquals(new byte[]{1, 10, 1, 2, 20, 2, 3, 30, 3},
                received(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_ALARM));

        // Counting packets from here shows that each of the three calls below writes exactly one
        // packet.
        int before = mBand.packets.size();
        BleUtils.findDevice();
        BleUtils.syncSleepData();
        BleUtils.enterUpgradeMode();
        // The upgrade request is posted last; once it has arrived, the count check covers all
        // three calls.
        assertEquals(0, received(BleUtils.CMD_UPGRADE, BleUtils.KEY_UPGRADE_REQ).length);
        // Each call is one packet, written in the order posted.
        assertEquals(before + 3, mBand.packets.size());
        assertEquals(BleUtils.CMD_REMIND, mBand.packets.get(before)[0]);
        // The sleep sync request is the second packet; FakeBand answers it with a notification to
        // the app, which adds no packet.
        assertEquals(BleUtils.KEY_SLEEP_REQ, mBand.packets.get(before + 1)[1]);
    }

    @Test
    public void phoneEventsBecomeRemindersWhileTheirSwitchIsOn() throws Exception {
        NotifyService notifyService = Robolectric.setupService(NotifyService.class);
        // A notification posted by a messaging app's package produces a reminder trigger with
        // value 2.
        notifyService.onNotificationPosted(new android.service.notification.StatusBarNotification(
                "com.tencent.mobileqq", "com.tencent.mobileqq", 1, null, 0, 0, new android.app.Notification(),
                android.os.Process.myUserHandle(), null, 0));
        assertArrayEquals(new byte[]{2}, received(BleUtils.CMD_REMIND, BleUtils.KEY_REMIND_TRIGGER));

        mApp.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        // An incoming SMS broadcast produces a trigger with value 4.
        awaitRemind(new byte[]{4});

        // Registering Contacts under the contacts authority lets the ringing number be looked up;
        // the call reminder is the call event key followed by the name the provider returns.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550100");
        mApp.sendBroadcast(ring);
        awaitRemind(new byte[]{BleUtils.KEY_REMIND_EVENT_CALL, 'A', 'l', 'i', 'c', 'e'});

        // With the "remind_sms" and "remind_call" preferences off, neither event sends a reminder.
        // The only new packet is find-device, which is awaited so that the count is read after all
        // three events have been handled.
        SPUtils.Instance(mApp).saveData("remind_sms", false);
        SPUtils.Instance(mApp).saveData("remind_call", false);
        int before = mBand.packets.size();
        mApp.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        mApp.sendBroadcast(ring);
        BleUtils.findDevice();
        received(BleUtils.CMD_REMIND, BleUtils.KEY_REMIND_FIND_WATCH);
        assertEquals(before + 1, mBand.packets.size());
    }

    private void awaitRemind(final byte[] value) throws Exception {
        assertTrue(FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest trigger frame counts, so an earlier reminder cannot satisfy the
                // wait; the notification step has already written one, so frame is not null here.
                byte[] frame = mBand.last(BleUtils.CMD_REMIND, BleUtils.KEY_REMIND_TRIGGER);
                return Arrays.equals(value, Arrays.copyOfRange(frame, 3, frame.length));
            }
        }));
    }

    @Test
    public void wakeBroadcastOnTheServiceScheduleRestartsTheService() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm wake = alarms.peekNextScheduledAlarm();
        // The next scheduled alarm repeats, since its interval is above zero; firing it delivers
        // its broadcast, and idling lets the receiver start BluetoothLeService.
        assertTrue(wake.getIntervalMs() > 0);
        alarms.fireAlarm(wake);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());

        // WakeReceiver ignores any other action, so no service start follows.
        new WakeReceiver().onReceive(mApp, new Intent("other"));
        assertNull(shadowOf(mApp).getNextStartedService());
    }

    /** The phone's contacts: every number belongs to Alice. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor rejects a row whose length differs from the column count, so this query
            // only works for a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Alice"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
