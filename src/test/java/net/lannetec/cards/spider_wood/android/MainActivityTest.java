/*
 * Drives MainActivity under Robolectric and checks ads and billing by the messages logged under
 * the DebugLog tag, read back through ShadowLog. Purchases go through the activity's
 * billingManager, and the test then answers the purchase screen with RESULT_OK. The billing stub
 * takes payment only while BillingHelper.paid is true; buyPaid sets it and clears it in finally.
 * Owned purchases live in the stub's static list, so a second start within the same test sees what
 * the first one bought.
 */
package net.lannetec.cards.spider_wood.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Field;

import net.lannetec.solitaire.ads.AdManager;
import net.lannetec.solitaire.billing.helper.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Counts matching log entries, not occurrences, so a message that holds the text twice still
     * adds one.
     */
    private static int count(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugLog"))
            if (item.msg.contains(text))
                count++;
        return count;
    }

    private static boolean logged(String text) {
        return count(text) > 0;
    }

    private static MainActivity start() {
        // setup() runs create, start and resume, so billing has started and queried its inventory
        // by the time this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // Buys through MainActivity and answers with the store's purchase screen's result
    private static void buy(MainActivity activity, String sku, String payload) {
        activity.billingManager.purchase(sku, payload);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The purchase screen must carry request code 10001, and receiveResult routes the answer
        // to the activity's onActivityResult.
        assertEquals(10001, screen.requestCode);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
    }

    private static void buyPaid(String sku, String payload) {
        BillingHelper.paid = true;
        try {
            buy(start(), sku, payload);
        } finally {
            // Cleared in finally so that a failed purchase cannot leave later purchases paid.
            BillingHelper.paid = false;
        }
    }

    @Test
    public void startSetsModulesGoingAndDestroyStopsBilling() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(logged("Query inventory was successful."));
        Field listener = AdManager.class.getDeclaredField("listener");
        listener.setAccessible(true);
        // listener is private, so reflection is used to check that start2 kept this activity.
        assertSame(activity, listener.get(AdManager.getInstance()));

        controller.destroy();
        activity.billingManager.purchase("after_destroy", "payload");
        // No screen is started after destroy, which shows that billing stopped; the second stop
        // must not throw.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.billingManager.stop();
    }

    @Test
    public void unpaidPurchaseAnnouncesNoProduct() {
        buy(start(), "unpaid_item", "payload");
        assertTrue(logged("Error purchasing"));
        assertFalse(logged("Purchase successful."));
    }

    @Test
    public void paidPurchaseIsOwnedAndRestoredOnNextStart() {
        buyPaid("sword", "sword payload");
        assertTrue(logged("Product purchased, owned true: InApp [  name : sword price : null orderId : order."));
        assertTrue(logged("payload: sword payload"));

        start();
        // A fresh activity's inventory query finds the sword in the stub's owned list and reports
        // it restored.
        assertTrue(logged("Product restored, owned true: InApp [  name : sword"));
    }

    @Test
    public void paidConsumableIsConsumedThenPurchased() {
        buyPaid("gem_consumable", "gem payload");
        assertTrue(logged("Consumption successful."));
        assertTrue(logged("Product purchased, owned true: InApp [  name : gem_consumable"));

        start();
        // Consumption removed the gem from the owned list, so the next start restores nothing and
        // only the purchase message names it.
        assertEquals(1, count("name : gem_consumable"));
    }

    @Test
    public void secondPurchaseWhileOneIsOpenStarts() {
        MainActivity activity = start();
        activity.billingManager.purchase("first", "payload");
        activity.billingManager.purchase("second", "payload");
        // Both purchases open a screen, the second one read first, and no error is logged.
        assertEquals("second", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("sku"));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(logged("Error purchasing"));
    }
}
