/*
 * Restarts BluetoothLeService when the app's own GRAY_WAKE_ACTION broadcast arrives; any other
 * action is ignored.
 */
package com.gallazo.band.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gallazo.band.service.BluetoothLeService;

/**
 * 唤醒蓝牙服务
 *
 * @ClassName WakeReceiver
 */

public class WakeReceiver extends BroadcastReceiver {
    private final static String TAG = "WakeReceiver";
    public static final String GRAY_WAKE_ACTION = "com.gallazo.band.ACTION_GRAY_WAKE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Calling equals on the constant means a broadcast with a null action is simply skipped.
        if (GRAY_WAKE_ACTION.equals(action)) {
            Log.i(TAG, "wake !! wake !! ");
            Intent intent1 = new Intent(context, BluetoothLeService.class);
            context.startService(intent1);
        }
    }
}
