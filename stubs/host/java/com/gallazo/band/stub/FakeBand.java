package com.gallazo.band.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gallazo.band.service.BluetoothLeService;
import com.gallazo.band.service.MsgQueue;
import com.gallazo.band.utils.BleUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the band, a BLE device, on Robolectric's Bluetooth shadows. It is the device named
 * BleUtils.DEVICE_NAME that the next scan finds; it accepts the connection, offers the band's
 * GATT service, keeps every frame written to it, answers the sport and sleep requests with the
 * day's record it holds and the alarm list request with the alarms it was last sent. start() also
 * does the system's part: it creates and starts BluetoothLeService and serves its binder.
 */
public class FakeBand {
    public static final String ADDRESS = "0C:11:22:33:44:55";

    /** Every frame written to the band: cmd, key, value length, value. */
    public final List<byte[]> packets = new CopyOnWriteArrayList<>();

    private final ServiceController<BluetoothLeService> mController;
    private BluetoothGatt mGatt = null;
    private BluetoothGattCallback mAppCallback = null;
    private BluetoothGattCharacteristic mNotifyCh = null;
    private byte[] mSport = new byte[11];
    private byte[] mSleep = new byte[9];
    private byte[] mAlarms = new byte[BleUtils.ALARM_LIST_MAX * 3];

    private FakeBand(Application app) {
        MsgQueue.getInstance().clear();
        setRecord(0, 0, 0, 0, 0, 0, 0);

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(BleUtils.DEVICE_NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));

        mController = Robolectric.buildService(BluetoothLeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BluetoothLeService.class), mController.get().onBind(null));
    }

    /** Makes the band visible and starts the app's band service, which then finds and connects it. */
    public static FakeBand start(Application app) {
        FakeBand band = new FakeBand(app);
        band.mController.startCommand(0, 1);
        return band;
    }

    public BluetoothLeService service() {
        return mController.get();
    }

    public void stop() {
        mController.destroy();
        MsgQueue.getInstance().clear();
    }

    /** The record for today that the band answers sync requests with. */
    public void setRecord(int steps, int calory, int distance, int activeTime, int deep, int shallow, int wakeup) {
        Calendar cal = Calendar.getInstance();
        byte[] date = {(byte) (cal.get(Calendar.YEAR) % 100), (byte) (cal.get(Calendar.MONTH) + 1),
                (byte) cal.get(Calendar.DAY_OF_MONTH)};
        mSport = concat(date, counts(steps, calory, distance, activeTime));
        mSleep = concat(date, counts(deep, shallow, wakeup));
    }

    /** The latest frame written with this command and key, or null. */
    public byte[] last(byte cmd, byte key) {
        byte[] found = null;
        for (byte[] frame : packets) {
            if (frame[0] == cmd && frame[1] == key) {
                found = frame;
            }
        }
        return found;
    }

    /** Sends a frame to the app as a notification of the band. */
    public void notifyApp(byte cmd, byte key, byte[] value) {
        mNotifyCh.setValue(concat(new byte[]{cmd, key, (byte) value.length}, value));
        mAppCallback.onCharacteristicChanged(mGatt, mNotifyCh);
    }

    /** Runs the main looper until the condition holds; false after five seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    private void accept(final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic writeCh = new BluetoothGattCharacteristic(BluetoothLeService.WRITE_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        mNotifyCh = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mNotifyCh.addDescriptor(new BluetoothGattDescriptor(
                java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(writeCh);
        service.addCharacteristic(mNotifyCh);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(mNotifyCh);

        mGatt = gatt;
        mAppCallback = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                mAppCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                mAppCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                received(ch.getValue().clone());
                mAppCallback.onCharacteristicWrite(g, ch, status);
            }
        });
        // The link comes up a moment later, as on a real device.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shadowOf(gatt).notifyConnection(ADDRESS);
            }
        });
    }

    private void received(byte[] frame) {
        packets.add(frame);
        byte[] value = Arrays.copyOfRange(frame, 3, frame.length);
        if (frame[0] == BleUtils.CMD_SPORT_DATA && frame[1] == BleUtils.KEY_SPORT_REQ) {
            notifyApp(BleUtils.CMD_SPORT_DATA, BleUtils.KEY_SPORT_RESP, mSport);
        } else if (frame[0] == BleUtils.CMD_SPORT_DATA && frame[1] == BleUtils.KEY_SLEEP_REQ) {
            notifyApp(BleUtils.CMD_SPORT_DATA, BleUtils.KEY_SLEEP_RESP, mSleep);
        } else if (frame[0] == BleUtils.CMD_SETTING && frame[1] == BleUtils.KEY_SETTING_ALARM) {
            mAlarms = value;
        } else if (frame[0] == BleUtils.CMD_SETTING && frame[1] == BleUtils.KEY_SETTING_ALARM_LIST_REQ) {
            // 15 bytes: two header bytes, three slots of hour, minute and repeat, four spare bytes.
            byte[] list = new byte[15];
            System.arraycopy(mAlarms, 0, list, 2, mAlarms.length);
            notifyApp(BleUtils.CMD_SETTING, BleUtils.KEY_SETTING_ALARM_LIST_RESP, list);
        }
    }

    private static byte[] counts(int... values) {
        byte[] buf = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++) {
            buf[i * 2] = (byte) (values[i] >> 8);
            buf[i * 2 + 1] = (byte) values[i];
        }
        return buf;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
