/*
 * Scans for the band by advertised name, connects over GATT, finds the fff0 service and turns on
 * notifications on fff1. It then sends bind or login plus a time sync and marks itself connected.
 * Frames are written by one static writer thread that takes MsgQueue items and waits until a
 * service instance is connected. It writes each frame and waits up to 3 seconds for the write
 * callback before taking the next item. Notified frames are split into cmd, key and value and
 * posted on the main thread to every registered screen. A disconnect closes the GATT and starts a
 * new scan, and onCreate sets a five-minute repeating alarm aimed at WakeReceiver.
 */
package com.gallazo.band.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.gallazo.band.activity.BleBaseAppCompatActivity;
import com.gallazo.band.receiver.WakeReceiver;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.SPUtils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the link to the band: scans for BleUtils.DEVICE_NAME, connects, identifies the phone,
 * writes every MsgQueue item as one frame (cmd, key, value length, value) and hands every frame
 * the band notifies to the bound screens on the main thread.
 */
public class BluetoothLeService extends Service {
    private static final String TAG = "BluetoothLeService";

    /**
     * The band's service; the notify and write characteristics below belong to it.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE into it
     * makes the band send notifications.
     */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final long WAKE_INTERVAL = 5 * 60 * 1000;
    /**
     * Upper bound on waiting for onCharacteristicWrite; after it the writer moves on whether or
     * not the callback came.
     */
    private static final long WRITE_TIMEOUT = 3 * 1000;

    /**
     * MsgQueue has one consumer per process: the writer thread, which writes through the service
     * that is running and connected.
     */
    private static final Object sLock = new Object();
    /**
     * Accessed only under sLock; onDestroy clears it only if it still holds that instance, so an
     * older instance's teardown cannot clear a newer one.
     */
    private static BluetoothLeService sService = null;
    /**
     * Started at most once per process; it outlives service instances and writes through whichever
     * one is in sService.
     */
    private static Thread sWriter = null;

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Iterated on the main thread; copy-on-write means a screen added or removed during a delivery
     * loop does not disturb it.
     */
    private final List<BleBaseAppCompatActivity> mActivities = new CopyOnWriteArrayList<>();
    /**
     * Starts with no permits; each write callback adds one and each write waits for one.
     */
    private final Semaphore mWriteDone = new Semaphore(0);

    private BluetoothAdapter mAdapter = null;
    private BluetoothGatt mGatt = null;
    private BluetoothGattCharacteristic mWriteCh = null;
    private boolean mScanning = false;
    /**
     * volatile because it is written from GATT callback threads and read from the writer thread
     * and from screens.
     */
    private volatile boolean mConnected = false;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getAdapter gives null on devices without Bluetooth, and connect() checks for that before
        // scanning.
        mAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
        synchronized (sLock) {
            sService = this;
            // A later service instance reuses the running writer, which is waiting on sLock and
            // will pick up the new sService.
            if (sWriter == null) {
                sWriter = new Thread(sWriterTask, "ble-writer");
                sWriter.start();
            }
        }

        // The wake broadcast restarts this service if the system has killed it.
        Intent wake = new Intent(this, WakeReceiver.class).setAction(WakeReceiver.GRAY_WAKE_ACTION);
        // The same request code and FLAG_UPDATE_CURRENT give every onCreate a matching
        // PendingIntent, so setRepeating replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, wake, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + WAKE_INTERVAL, WAKE_INTERVAL, pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request retries the scan; connect() returns at once if a scan or a link is
        // already active.
        connect();
        // START_STICKY asks the system to recreate the service after killing it, which calls
        // onStartCommand again and so scans again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Drops pending deliveries and queued reconnects, so nothing reaches screens and no rescan
        // starts after this point.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanning) {
            mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
        if (mGatt != null) {
            mGatt.close();
        }
        synchronized (sLock) {
            if (sService == this) {
                sService = null;
            }
        }
        super.onDestroy();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void addActivity(BleBaseAppCompatActivity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(BleBaseAppCompatActivity activity) {
        mActivities.remove(activity);
    }

    /**
     * Scans for the band unless a scan or a connection is already under way.
     */
    private void connect() {
        // mGatt is set as soon as connectGatt is called and cleared only after a disconnect, so it
        // blocks a second scan both while connecting and while connected.
        if (mScanning || mGatt != null || mAdapter == null || !mAdapter.isEnabled()) {
            return;
        }
        BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
        // The scanner is null while Bluetooth is off; then nothing starts and mScanning stays
        // false.
        if (scanner != null) {
            mScanning = true;
            scanner.startScan(mScanCallback);
        }
    }

    private void setConnected(final boolean connected) {
        synchronized (sLock) {
            // The flag changes and notifyAll fires under sLock, so the writer thread waiting on
            // that lock rechecks the flag right away.
            mConnected = connected;
            sLock.notifyAll();
        }
        // Posted to the main thread because this is called from GATT callback threads and screens
        // update their views.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BleBaseAppCompatActivity activity : mActivities) {
                    activity.onConnectChange(connected);
                }
            }
        });
    }

    private void write(WriteData data) {
        // A null value is sent as an empty payload: cmd 0x01 and key 0x02 with no value give the
        // frame {0x01, 0x02, 0x00}.
        int length = data.value == null ? 0 : data.value.length;
        byte[] frame = new byte[length + 3];
        frame[0] = data.cmd;
        frame[1] = data.key;
        // The payload length fits in one byte, and onCharacteristicChanged reads that byte back as
        // unsigned.
        frame[2] = (byte) length;
        if (length > 0) {
            System.arraycopy(data.value, 0, frame, 3, length);
        }

        // mGatt is read once into a local because a disconnect on the main thread can null it
        // while this runs on the writer thread.
        BluetoothGatt gatt = mGatt;
        if (gatt == null || mWriteCh == null) {
            // The item has already left MsgQueue at this point, so a dropped frame is not sent
            // again.
            Log.w(TAG, "write, not connected, dropped cmd=" + data.cmd + ", key=" + data.key);
            return;
        }
        mWriteCh.setValue(frame);
        // One write at a time: the next waits until the band has taken this one.
        if (gatt.writeCharacteristic(mWriteCh)) {
            try {
                mWriteDone.tryAcquire(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.w(TAG, "write, interrupted");
            }
        }
    }

    private static final Runnable sWriterTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                // An item taken while the band is away waits for the next connection.
                MsgItem item = MsgQueue.getInstance().getEvent();
                // Each pass takes one item, waits under sLock for a connected service, then writes
                // outside the lock.
                BluetoothLeService service;
                synchronized (sLock) {
                    while (sService == null || !sService.mConnected) {
                        try {
                            sLock.wait();
                        } catch (InterruptedException e) {
                            // An interrupt while waiting ends the writer thread and drops the item
                            // in hand.
                            return;
                        }
                    }
                    service = sService;
                }
                // The write happens outside sLock, so setConnected can still run while this write
                // waits up to WRITE_TIMEOUT.
                service.write(item.getData());
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // The mScanning check ignores results delivered after stopScan; only the first device
            // whose advertised name matches is used.
            if (mScanning && BleUtils.DEVICE_NAME.equals(device.getName())) {
                Log.i(TAG, "onScanResult, found " + device.getAddress());
                mAdapter.getBluetoothLeScanner().stopScan(this);
                mScanning = false;
                // With autoConnect false this makes a direct connection attempt, whose outcome
                // arrives in onConnectionStateChange.
                mGatt = device.connectGatt(BluetoothLeService.this, false, mGattCallback);
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange, status=" + status + ", newState=" + newState);
            // STATE_CONNECTED only means the GATT link is up; screens are told later, after
            // services are found and the band is set up.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                setConnected(false);
                // Closing and rescanning run on the main thread, the same thread as connect() and
                // onStartCommand, so mScanning and mGatt change on one thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        gatt.close();
                        mGatt = null;
                        mWriteCh = null;
                        connect();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // Without the band service the link stays open but never counts as connected, so the
            // writer keeps waiting.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.w(TAG, "onServicesDiscovered, band service not found, status=" + status);
                return;
            }
            mWriteCh = service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notifyCh = service.getCharacteristic(NOTIFY_UUID);
            gatt.setCharacteristicNotification(notifyCh, true);
            BluetoothGattDescriptor descriptor = notifyCh.getDescriptor(CCC_UUID);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                // Frames from the band arrive through onCharacteristicChanged once this descriptor
                // write takes effect.
                gatt.writeDescriptor(descriptor);
            }

            // The first connection binds the phone to the band; later ones log in.
            SPUtils sp = SPUtils.Instance(BluetoothLeService.this);
            // The flag persists in preferences, and it is saved as soon as BleUtils.bind returns,
            // not after the band answers.
            if (sp.getData("band_bound", false)) {
                BleUtils.login(BluetoothLeService.this);
            } else {
                BleUtils.bind(BluetoothLeService.this);
                sp.saveData("band_bound", true);
            }
            BleUtils.syncTime();
            // Marked connected last, so the writer thread starts sending only from this point.
            setConnected(true);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Releases the writer blocked in write(), whatever the status.
            mWriteDone.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] frame = characteristic.getValue();
            if (frame == null || frame.length < 3) {
                return;
            }
            // The value length comes from byte 2 read as unsigned, so the frame {0x05, 0x01, 0x02,
            // 0x0A, 0x0B} gives the value {0x0A, 0x0B}. If byte 2 claims more bytes than the frame
            // holds, copyOfRange pads the value with zeros.
            final byte[] value = Arrays.copyOfRange(frame, 3, 3 + (frame[2] & 0xff));
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (BleBaseAppCompatActivity activity : mActivities) {
                        activity.response(frame[0], frame[1], value);
                    }
                }
            });
        }
    };
}
