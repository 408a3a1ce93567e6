/*
 * Tests the sport target screen against a FakeBand and holds helpers that other activity tests
 * reuse. drag moves a ruler with touch events, loseLink turns Bluetooth off and drops the band's
 * GATT link, and relink turns Bluetooth on and reruns the band service's start. Connected, a
 * 20-tick drag stores 10000 under sport_target and sends it. Disconnected, a -10-tick drag is
 * stored nowhere but is sent after relink. setUp waits for the link before each test.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.gallazo.band.R;
import com.gallazo.band.stub.FakeBand;
import com.gallazo.band.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ruler's target is sent to the band, and stored only while connected. */
@RunWith(RobolectricTestRunner.class)
public class SetSportTargetActivityTest {
    private Application mApp = RuntimeEnvironment.getApplication();
    private FakeBand mBand = null;
    private SetSportTargetActivity mActivity = null;

    @Before
    public void setUp() throws Exception {
        mBand = FakeBand.start(mApp);
        mActivity = Robolectric.buildActivity(SetSportTargetActivity.class).setup().get();
        assertTrue(FakeBand.await(() -> mActivity.isConnected()));
    }

    @After
    public void tearDown() {
        mBand.stop();
    }

    @Test
    public void connectedTargetIsStoredAndSent() throws Exception {
        drag(mActivity.findViewById(R.id.rulerView_target), 20);
        mActivity.findViewById(R.id.btn_finish).performClick();

        assertEquals(10000, SPUtils.Instance(mApp).getData("sport_target", 0));
        assertTrue(FakeBand.await(() -> mBand.last((byte) 2, (byte) 5) != null));
        // 10000 is 0x2710, so the target travels in the last two bytes, high byte first.
        assertArrayEquals(new byte[]{2, 5, 2, 0x27, 0x10}, mBand.last((byte) 2, (byte) 5));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void withoutLinkTargetIsSentOnReconnectButNotStored() throws Exception {
        loseLink();
        assertFalse(mActivity.isConnected());
        drag(mActivity.findViewById(R.id.rulerView_target), -10);
        mActivity.findViewById(R.id.btn_finish).performClick();

        // A default of -1 proves nothing was written while the link was down.
        assertEquals(-1, SPUtils.Instance(mApp).getData("sport_target", -1));
        relink(mBand);
        assertTrue(FakeBand.await(() -> mBand.last((byte) 2, (byte) 5) != null));
        // 0x1B58 is 7000, the value the -10-tick drag produced and held until the link came back.
        assertArrayEquals(new byte[]{2, 5, 2, 0x1B, 0x58}, mBand.last((byte) 2, (byte) 5));
    }

    /** Drags the ruler by whole ticks; a positive count drags left, to larger values. */
    static void drag(View ruler, int ticks) {
        float x = ruler.getWidth() / 2f;
        // The helper takes one tick as 10 dp and scales it by density to pixels; at density 1, 20
        // ticks is 200 px.
        float dx = ticks * 10 * ruler.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up over 100 ms take the finger from the centre to centre minus dx, so
        // positive ticks move left.
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - dx, 10, 0));
    }

    /** Bluetooth goes off and the band's link drops. */
    static void loseLink() {
        BluetoothAdapter adapter = adapter();
        shadowOf(adapter).setEnabled(false);
        // Status 0 with STATE_DISCONNECTED on the band's address reports a dropped link to the
        // app's GATT callback.
        shadowOf(adapter.getRemoteDevice(FakeBand.ADDRESS)).simulateGattConnectionChange(0,
                BluetoothProfile.STATE_DISCONNECTED);
        // Idling runs the main-thread disconnect callbacks before the caller checks the state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bluetooth comes back and the system starts the band service again. */
    static void relink(FakeBand band) {
        shadowOf(adapter()).setEnabled(true);
        // Calls onStartCommand on the running service with a null intent, flags 0 and start id 2,
        // so its start-up path runs again without a new instance.
        band.service().onStartCommand(null, 0, 2);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }
}
