/*
 * Walks the two-step profile flow. The sex screen, with girl chosen, starts the height and weight
 * screen for request 0 with sex extra 0. Two ruler drags then set height 175 and weight 55.
 * Finishing stores the three values in SPUtils, sends a (2, 0x10) frame to the FakeBand and closes
 * with RESULT_OK. The sex screen finishes once that result is handed back.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.gallazo.band.R;
import com.gallazo.band.stub.FakeBand;
import com.gallazo.band.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Sex, then height and weight: stored, sent to the band, and both screens close. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final FakeBand mBand = FakeBand.start(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() {
        mBand.stop();
    }

    @Test
    public void girlHeightWeightStoredSentAndBothScreensClose() throws Exception {
        SexSettingActivity sex = Robolectric.buildActivity(SexSettingActivity.class).setup().get();
        sex.findViewById(R.id.btn_girl).performClick();
        sex.findViewById(R.id.btn_next).performClick();
        ShadowActivity.IntentForResult next = shadowOf(sex).getNextStartedActivityForResult();
        assertEquals(0, next.requestCode);
        // The default of 1 means a missing extra fails; 0 is the value the girl button yields.
        assertEquals(0, next.intent.getIntExtra("sex", 1));

        HeightWeightSettingActivity hw = Robolectric.buildActivity(HeightWeightSettingActivity.class,
                next.intent).setup().get();
        // +5 ticks raises the height and -5 lowers the weight; the results asserted are 175 and
        // 55.
        SetSportTargetActivityTest.drag(hw.findViewById(R.id.rulerView_height), 5);
        SetSportTargetActivityTest.drag(hw.findViewById(R.id.rulerView_weight), -5);
        assertEquals("175", ((TextView) hw.findViewById(R.id.tv_height)).getText().toString());
        hw.findViewById(R.id.btn_finish).performClick();

        SPUtils sp = SPUtils.Instance(hw);
        assertEquals(0, sp.getData("profile_sex", 1));
        assertEquals(175, sp.getData("profile_height", 0));
        assertEquals(55, sp.getData("profile_weight", 0));
        // Waits for the frame to arrive first, since it is sent asynchronously, then compares its
        // bytes.
        assertTrue(FakeBand.await(() -> mBand.last((byte) 2, (byte) 0x10) != null));
        // 175 and 55 are the frame's last two bytes; 175 needs a cast because it is above the
        // signed byte limit of 127.
        assertArrayEquals(new byte[]{2, 0x10, 4, 0, 20, (byte) 175, 55}, mBand.last((byte) 2, (byte) 0x10));
        assertEquals(Activity.RESULT_OK, shadowOf(hw).getResultCode());
        assertTrue(hw.isFinishing());

        // The result is handed to the sex screen by hand, with no data.
        shadowOf(sex).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertTrue(sex.isFinishing());
    }
}
