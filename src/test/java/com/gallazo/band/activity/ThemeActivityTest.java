/*
 * Seeds theme 4 in SPUtils, opens ThemeActivity and checks that gold is the marked item. Tapping
 * pink marks only pink, stores theme 3, finishes the activity and starts MainActivity in a new,
 * cleared task. A MainActivity built from that intent, with a FakeBand started first, must resolve
 * colorPrimary to pink_primary.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;

import com.gallazo.band.R;
import com.gallazo.band.stub.FakeBand;
import com.gallazo.band.utils.SPUtils;
import com.gallazo.band.view.ThemeItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped theme is stored, marked alone and worn by the restarted MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * Stays null until the second half, so tearDown skips stop when the test fails before the band
     * starts.
     */
    private FakeBand mBand = null;

    @After
    public void tearDown() {
        if (mBand != null) {
            mBand.stop();
        }
    }

    @Test
    public void pinkAfterGoldIsStoredMarkedAloneAndWornByMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The assertions pair the stored value 4 with gold and 3 with pink.
        SPUtils.Instance(app).saveData("theme", 4);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        ThemeItemView gold = activity.findViewById(R.id.theme_gold);
        ThemeItemView pink = activity.findViewById(R.id.theme_pink);
        assertTrue(gold.isSelect());
        assertFalse(pink.isSelect());

        pink.performClick();
        assertTrue(pink.isSelect());
        assertFalse(gold.isSelect());
        assertFalse(((ThemeItemView) activity.findViewById(R.id.theme_light)).isSelect());
        assertFalse(((ThemeItemView) activity.findViewById(R.id.theme_night)).isSelect());
        assertEquals(3, SPUtils.Instance(app).getData("theme", 0));
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Exactly these two flags must be set; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());

        // The band starts only now, just before MainActivity, which starts the band service.
        mBand = FakeBand.start(app);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        TypedValue primary = new TypedValue();
        // resolveRefs true follows any references, so data holds the final colour value.
        assertTrue(restarted.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true));
        assertEquals(app.getResources().getColor(R.color.pink_primary), primary.data);
    }
}
