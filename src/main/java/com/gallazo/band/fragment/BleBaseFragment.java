package com.gallazo.band.fragment;

import android.support.v4.app.Fragment;

/**
 * A page that gets the band's replies and connection changes from its BleBaseAppCompatActivity
 * while it is attached.
 */
public class BleBaseFragment extends Fragment {
    public void response(byte cmd, byte key, byte[] value) {
    }

    public void onConnectChange(boolean isConnected) {
    }
}
