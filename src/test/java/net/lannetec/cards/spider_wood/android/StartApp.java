package net.lannetec.cards.spider_wood.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command's host part (README): runs MainActivity under Robolectric and prints the
 * app's log. Not a test; its name keeps it out of the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws InterruptedException {
        // Prints every log line, the app's included, to the console.
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Let the main looper run while the ad config downloads.
        for (int i = 0; i < 30; i++) {
            // Thirty rounds of idle plus a 100 ms sleep give the download about three seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Destroying the activity stops billing before the run ends.
        controller.destroy();
    }
}
