/*
 * Tests the remind screen's three switches against a FakeBand. Dropping the link disables the call
 * and outsit switches, and relinking enables them again. One tap on each switch then stores false
 * under remind_call, remind_lose and remind_outsit and sends frames for (2, 0x20) and (2, 0x21).
 * The alarm item opens AlarmListActivity.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.gallazo.band.R;
import com.gallazo.band.stub.FakeBand;
import com.gallazo.band.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Switches work only while connected, are stored, and lose and outsit reach the band. */
@RunWith(RobolectricTestRunner.class)
public class RemindActivityTest {
    private final FakeBand mBand = FakeBand.start(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        mBand.stop();
    }

    @Test
    public void switchesFollowLinkAreStoredAndSent() throws Exception {
        final RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        View call = switchOf(activity, R.id.item_call);
        View lose = switchOf(activity, R.id.item_lose);
        View outsit = switchOf(activity, R.id.item_outsit);
        // loseLink and relink are the shared helpers in SetSportTargetActivityTest.
        SetSportTargetActivityTest.loseLink();
        assertFalse(call.isEnabled());
        assertFalse(outsit.isEnabled());
        SetSportTargetActivityTest.relink(mBand);
        // The switches are checked only after the activity reports the link again.
        assertTrue(FakeBand.await(() -> activity.isConnected()));
        assertTrue(call.isEnabled());
        assertTrue(outsit.isEnabled());

        call.performClick();
        lose.performClick();
        outsit.performClick();
        SPUtils sp = SPUtils.Instance(activity);
        // Passing true as the default means only a stored false passes.
        assertFalse(sp.getData("remind_call", true));
        assertFalse(sp.getData("remind_lose", true));
        assertFalse(sp.getData("remind_outsit", true));
        // This waits only for the 0x21 frame; the 0x20 frame, from the earlier lose tap, is
        // expected to be there by then.
        assertTrue(FakeBand.await(() -> mBand.last((byte) 2, (byte) 0x21) != null));
        assertArrayEquals(new byte[]{2, 0x20, 1, 0}, mBand.last((byte) 2, (byte) 0x20));
        assertArrayEquals(new byte[]{2, 0x21, 1, 2}, mBand.last((byte) 2, (byte) 0x21));

        activity.findViewById(R.id.item_alarm).performClick();
        assertEquals(AlarmListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static View switchOf(RemindActivity activity, int item) {
        // Each item layout holds its own btn_switch, so the lookup is scoped to that item.
        return activity.findViewById(item).findViewById(R.id.btn_switch);
    }
}
