package com.gallazo.band.stub;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallazo.band.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start, in the app's host Robolectric: brings up the band stand-in, launches MainActivity,
 * lets it connect, pulls each page to sync it as a user would, and prints what each page shows.
 * Run it with: mvn -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        final FakeBand band = FakeBand.start(RuntimeEnvironment.getApplication());
        band.setRecord(6500, 240, 4300, 55, 250, 140, 20);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isConnected();
            }
        });
        System.out.println("connected to the band: " + activity.isConnected());

        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof SwipeRefreshLayout.OnRefreshListener) {
                ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
            }
        }
        FakeBand.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return band.last((byte) 5, (byte) 1) != null && band.last((byte) 5, (byte) 4) != null;
            }
        });
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            StringBuilder text = new StringBuilder();
            collect(page.getView(), text);
            System.out.println("== " + page.getClass().getSimpleName() + ":" + text);
        }
        band.stop();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.isShown()) {
            text.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
