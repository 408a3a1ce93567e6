/*
 * Binds each screen of this kind to BluetoothLeService from onCreate to onDestroy. Once the binder
 * arrives, the screen registers itself with the service so the service can call back into it. The
 * service calls response() and onConnectChange(), and each call fans out to every attached
 * fragment that extends BleBaseFragment; fragments of other types are skipped. Until the
 * connection callback runs, mService is null and isConnected() reports false.
 */
package com.gallazo.band.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import com.gallazo.band.fragment.BleBaseFragment;
import com.gallazo.band.service.BluetoothLeService;

/**
 * A screen bound to BluetoothLeService: it gets the band's replies in response() and connection
 * changes in onConnectChange(), and passes both on to its attached BleBaseFragments.
 */
public class BleBaseAppCompatActivity extends BaseAppCompatActivity {
    /**
     * Set on the main thread by mConnection; it is null before binding completes and after the
     * service disconnects.
     */
    private BluetoothLeService mService = null;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ((BluetoothLeService.LocalBinder) service).getService();
            // Registering is what makes the service deliver frames and connection changes to this
            // screen; removeActivity in onDestroy undoes it.
            mService.addActivity(BleBaseAppCompatActivity.this);
            onBindService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService(new Intent(this, BluetoothLeService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a screen destroyed before binding finished, or after the service
        // went away.
        if (mService != null) {
            mService.removeActivity(this);
        }
        // Unbinding happens even if the binder never arrived, which matches the bindService call
        // made in onCreate.
        unbindService(mConnection);
        super.onDestroy();
    }

    /**
     * Called once the service is bound, so isConnected() tells the band's state from here on.
     */
    protected void onBindService() {
    }

    public boolean isConnected() {
        // Returns false while unbound, so callers need no null check of their own.
        return mService != null && mService.isConnected();
    }

    public void response(byte cmd, byte key, byte[] value) {
        // Only fragments the support fragment manager holds right now get the reply; a page not
        // yet created misses it.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BleBaseFragment) {
                ((BleBaseFragment) fragment).response(cmd, key, value);
            }
        }
    }

    public void onConnectChange(boolean isConnected) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BleBaseFragment) {
                ((BleBaseFragment) fragment).onConnectChange(isConnected);
            }
        }
    }
}
