package net.lannetec.cards.spider_wood.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import net.lannetec.solitaire.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugLog"))
            if (item.msg.contains(text))
                return true;
        return false;
    }

    @Test
    public void startSetsModulesGoingAndDestroyStopsBilling() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(logged("Query inventory was successful."));
        Field listener = AdManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        assertSame(activity, listener.get(AdManager.getInstance()));

        controller.destroy();
        activity.billingManager.purchase("after_destroy", "payload");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
