/*
 * Builds MainActivity with a FakeBand running and checks three things. The first started service
 * is BluetoothLeService. The support fragment manager holds SportFragment, SleepFragment and
 * SleepFragment2 in that order. Each of five menu items starts its own activity. The band is
 * started before each test and stopped after it.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.gallazo.band.R;
import com.gallazo.band.fragment.SleepFragment;
import com.gallazo.band.fragment.SleepFragment2;
import com.gallazo.band.fragment.SportFragment;
import com.gallazo.band.service.BluetoothLeService;
import com.gallazo.band.stub.FakeBand;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private FakeBand mBand;

    @Before
    public void setUp() {
        mBand = FakeBand.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mBand.stop();
    }

    @Test
    public void startsServiceShowsThreePagesAndMenuOpensEachScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(BluetoothLeService.class.getName(),
                shadow.getNextStartedService().getComponent().getClassName());

        List<Class<?>> pages = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            pages.add(page.getClass());
        }
        List<Class<?>> expected = new ArrayList<>();
        expected.add(SportFragment.class);
        expected.add(SleepFragment.class);
        expected.add(SleepFragment2.class);
        // List equality checks both order and count, so an extra or reordered page fails.
        assertEquals(expected, pages);

        int[] items = {R.id.menu_remind, R.id.menu_target, R.id.menu_profile, R.id.menu_theme, R.id.menu_about};
        // screens[i] pairs with items[i], so the two arrays must keep the same length and order.
        Class<?>[] screens = {RemindActivity.class, SetSportTargetActivity.class, SexSettingActivity.class,
                ThemeActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadow.clickMenuItem(items[i]);
            // getNextStartedActivity takes the intent off the queue, so each click's start is read
            // once; a click that starts nothing fails the test.
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }
}
