/*
 * Starts BluetoothLeService as a started service, so it keeps running apart from this screen's
 * binding. At launch it asks for the location, phone state, SMS, contacts and storage permissions
 * in one request. A three-page ViewPager shows SportFragment, SleepFragment and SleepFragment2 in
 * that order. Because this screen extends BleBaseAppCompatActivity, band replies reach whichever
 * of these pages are attached. The options menu opens the remind, sport target, profile, theme and
 * about screens.
 */
package com.gallazo.band.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.gallazo.band.R;
import com.gallazo.band.fragment.SleepFragment;
import com.gallazo.band.fragment.SleepFragment2;
import com.gallazo.band.fragment.SportFragment;
import com.gallazo.band.service.BluetoothLeService;

/**
 * The launcher: starts the band service and shows the sport, sleep and sleep chart pages.
 */
public class MainActivity extends BleBaseAppCompatActivity {
    /**
     * All five are asked for together in a single request with request code 0.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Starting the service calls onStartCommand, which is where scanning for the band begins;
        // the binding made by the superclass does not call it.
        startService(new Intent(this, BluetoothLeService.class));
        ActivityCompat.requestPermissions(this, PERMISSIONS, 0);

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // All three pages stay attached, so each gets the band's replies.
        viewPager.setOffscreenPageLimit(2);
        // FragmentPagerAdapter calls getItem only when a page has no fragment yet, so each page is
        // built once and then reused.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new SportFragment();
                }
                // Any position other than 0 and 1 gets SleepFragment2; with getCount at 3, that is
                // only position 2.
                return position == 1 ? new SleepFragment() : new SleepFragment2();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true; any other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_remind:
                startActivity(new Intent(this, RemindActivity.class));
                return true;
            case R.id.menu_target:
                startActivity(new Intent(this, SetSportTargetActivity.class));
                return true;
            case R.id.menu_profile:
                // Profile editing starts at the sex screen.
                startActivity(new Intent(this, SexSettingActivity.class));
                return true;
            case R.id.menu_theme:
                startActivity(new Intent(this, ThemeActivity.class));
                return true;
            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
