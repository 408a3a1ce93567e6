/*
 * Robolectric tests of the about screen's upgrade check against a local UpgradeServer that serves
 * a folder. When the folder offers a newer version, the button's label changes, and a tap
 * downloads the APK into the app's downloads directory and starts an installer view intent. With
 * no server, or with a version.json naming 1.0, the button keeps its check label and a tap toasts
 * the newest message. mServer holds the one server a test starts, and tearDown stops it.
 */
package com.gallazo.band.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.gallazo.band.R;
import com.gallazo.band.stub.FakeBand;
import com.gallazo.band.stub.UpgradeServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();
    private UpgradeServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void newerVersionDownloadsAndOpensInstaller() throws Exception {
        // The stubs/upgrade folder, relative to the working directory, supplies the newer version
        // and band-1.1.apk.
        serve(new File("stubs/upgrade"));
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Button button = activity.findViewById(R.id.btn_upgrade);
        // The label is polled because the check answers asynchronously.
        assertTrue(FakeBand.await(() -> "Upgrade to 1.1".equals(button.getText().toString())));

        button.performClick();
        // A one-slot array lets the lambda keep the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        assertTrue(FakeBand.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        File apk = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "band-1.1.apk");
        // Equal lengths show that the whole file was copied from the stub folder into the
        // downloads directory.
        assertEquals(new File("stubs/upgrade/band-1.1.apk").length(), apk.length());
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        // The view intent's data must point at the downloaded file itself.
        assertEquals(apk.getPath(), started[0].getData().getPath());
    }

    /** Server down, then a server naming the installed version: both leave the "newest" tap. */
    @Test
    public void noNewerVersionTapToastsNewest() throws Exception {
        // This first pass runs before serve, so nothing is listening on the port.
        assertTapToastsNewest();

        // The second pass serves a version.json naming 1.0, so the server answers but offers
        // nothing newer.
        File folder = mTmp.newFolder();
        Files.write(new File(folder, "version.json").toPath(),
                "{\"version\":\"1.0\",\"url\":\"band-1.0.apk\"}".getBytes(StandardCharsets.UTF_8));
        serve(folder);
        assertTapToastsNewest();
    }

    private void serve(File folder) throws Exception {
        // Port 18086 is fixed, so each server has to be stopped in tearDown before another test
        // binds it.
        mServer = new UpgradeServer(18086, folder);
        mServer.start();
    }

    private void assertTapToastsNewest() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The check runs on AsyncTask's serial executor: once a later task there has run, its
        // answer is posted, and idle() delivers it.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // Waits up to 15 seconds; a timeout throws TimeoutException and fails the test.
        after.get(15, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();

        Button button = activity.findViewById(R.id.btn_upgrade);
        // After the answer is delivered, the label must still be the plain check text.
        assertEquals(activity.getString(R.string.check_upgrade), button.getText().toString());
        button.performClick();
        assertEquals(activity.getString(R.string.newest), ShadowToast.getTextOfLatestToast());
    }
}
