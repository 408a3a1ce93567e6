/*
 * Builds ShareActivity from intents that carry a day's figures and reads its text views. The sport
 * case checks the count, the distance and the percent. It then taps Share and follows the chooser
 * to an ACTION_SEND of an image. That image's file is in the public Pictures directory and decodes
 * to a bitmap the size of the layout_content card. The sleep case checks how the total is split
 * into hours and minutes.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.gallazo.band.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The day's card is shown, and Share saves its screenshot and opens the chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    @Test
    public void sportCardIsSavedAsPngAndShared() {
        ShareActivity activity = open(new Intent().putExtra("type", "sport").putExtra("date", "2024-05-01")
                .putExtra("sport_count", 6000).putExtra("distance", 2500).putExtra("calory", 240));
        assertEquals("6000", text(activity, R.id.tv_sport_count));
        // 2500 is shown as 2.5, a division by 1000.
        assertEquals("2.5", text(activity, R.id.tv_distance));
        // Only the suffix is checked, so the label before the percent may change; 6000 at 75%
        // implies a base of 8000.
        assertTrue(text(activity, R.id.tv_process).endsWith(" 75%"));

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A file URI whose parent directory must be the public Pictures directory.
        assertEquals("file", uri.getScheme());
        File file = new File(uri.getPath());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                file.getParentFile());
        Bitmap image = BitmapFactory.decodeFile(file.getPath());
        View card = activity.findViewById(R.id.layout_content);
        // The card must be laid out, or the size comparison below would prove nothing.
        assertTrue(card.getHeight() > 0);
        assertEquals(card.getWidth(), image.getWidth());
        assertEquals(card.getHeight(), image.getHeight());
    }

    @Test
    public void sleepCardSplitsTotalIntoHoursAndMinutes() {
        ShareActivity activity = open(new Intent().putExtra("type", "sleep").putExtra("deep_sleep", 250)
                .putExtra("shallow_sleep", 160).putExtra("wakeup", 20));
        // The total includes wakeup: 250 + 160 + 20 = 430 minutes, which is 7 h 10 min.
        assertEquals("7", text(activity, R.id.tv_hour));
        assertEquals("10", text(activity, R.id.tv_min));
        assertEquals("160", text(activity, R.id.tv_shallow_sleep));
    }

    private static ShareActivity open(Intent extras) {
        return Robolectric.buildActivity(ShareActivity.class,
                extras.setClass(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
    }

    private static String text(ShareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
