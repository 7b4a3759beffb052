/*
 * Tests the ad module's config download against a local AdConfigServer, and its rules for
 * fullscreen ads, banners, the listener and debug logging. setUp shortens the retry delay and
 * starts a MainActivity, which also starts the singleton manager. The download tests point the
 * static configUrl at their server, start their own AdManager and poll its downloaded flag and
 * networks list. The rule tests fill fullscreenChances and bannerConfigs by hand and fix
 * AdLog.random with roll. configUrl, retryDelay, AdLog.random and the enabled flag are static, so
 * their values carry over into later tests in the same JVM.
 */
package net.lannetec.solitaire.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;

import net.lannetec.cards.spider_wood.android.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        // 50 ms instead of 60 s, so the retry test sees several attempts within its waits.
        AdConfig.retryDelay = 50;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String sampleConfig() throws Exception {
        // The path is relative to the working directory, so the tests need to run from the folder
        // that holds stubs/.
        return new String(Files.readAllBytes(Paths.get("stubs/adconfig.json")), "UTF-8");
    }

    private static void useServerAt(int port) {
        AdConfig.configUrl = "http://localhost:" + port + "/config";
    }

    private static void awaitUsableConfig(AdManager manager) throws InterruptedException {
        // Polls up to 200 times 50 ms, about 10 s. A download that yields no known network does
        // not count as usable.
        for (int i = 0; i < 200 && !(manager.downloaded && !manager.networks.isEmpty()); i++)
            Thread.sleep(50);
        assertTrue(manager.downloaded && !manager.networks.isEmpty());
    }

    private static Random roll(final int value) {
        // nextInt ignores its bound and returns value, which fixes every roll.
        return new Random() {
            public int nextInt(int bound) {
                return value;
            }
        };
    }

    @Test
    public void downloadFillsConfigFromServer() throws Exception {
        // An entry without a chance is skipped; the rest of the config still loads.
        AdConfigServer server = new AdConfigServer(0, sampleConfig().replace("{\"id\": \"onUndo\",",
                "{\"id\": \"onPause\"}, {\"id\": \"onUndo\","));
        try {
            useServerAt(server.getPort());
            AdManager manager = new AdManager();
            manager.start2((AdListener) activity);
            awaitUsableConfig(manager);

            assertEquals(1, manager.networks.size());
            assertEquals("appodeal", manager.networks.get(0).networkId);
            assertEquals("sample-app-id", manager.networks.get(0).appId);
            assertEquals("sample-dev-id", manager.networks.get(0).devId);
            assertEquals(Integer.valueOf(30), manager.fullscreenChances.get("onNewGame"));
            assertEquals(Integer.valueOf(0), manager.fullscreenChances.get("onUndo"));
            assertFalse(manager.fullscreenChances.containsKey("onPause"));
            assertEquals(Integer.valueOf(16), manager.bannerConfigs.get("menu"));
            assertEquals(Integer.valueOf(8), manager.bannerConfigs.get("game"));
            assertEquals(Integer.valueOf(-1), manager.bannerConfigs.get("settings"));
            assertTrue(manager.shouldShowFullscreen("onWin"));
            // device_id= and sdk_init= are checked only for being present, not for their values.
            for (String parameter : new String[] {"device_type=android", "module_version=1",
                    "app_id=net.lannetec.cards.spider_wood.android", "app_ver=1.0", "device_id=",
                    "sdk_init=", "software_name=Android"})
                assertTrue(server.lastQuery, server.lastQuery.contains(parameter));
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadRetriesUntilServerIsUp() throws Exception {
        // Binding port 0 gives a free port, and closing it at once makes the first download
        // attempts fail to connect.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        useServerAt(port);
        AdManager manager = new AdManager();
        manager.start2((AdListener) activity);
        // With a 50 ms retry delay, 300 ms covers several failed attempts, and downloaded must
        // still be false.
        Thread.sleep(300);
        assertFalse(manager.downloaded);

        // The server comes up on the same port, and a later retry picks it up.
        AdConfigServer server = new AdConfigServer(port, sampleConfig());
        try {
            awaitUsableConfig(manager);
        } finally {
            server.stop();
        }
    }

    @Test
    public void configWithNoKnownNetworkIsFetchedAgain() throws Exception {
        // othernet is not a network the manager knows, so networks stays empty and the download is
        // repeated.
        AdConfigServer server = new AdConfigServer(0, "{\"ad_module_active\": 1, \"ad_network\": "
                + "[{\"ad_network_id\": \"othernet\", \"app_id\": \"a\", \"dev_id\": \"d\"}]}");
        try {
            useServerAt(server.getPort());
            AdManager manager = new AdManager();
            manager.start2((AdListener) activity);
            // Waits for the first request, then gives its answer 100 ms to be parsed.
            while (server.lastQuery == null)
                Thread.sleep(10);
            Thread.sleep(100);
            assertTrue(manager.networks.isEmpty());

            // config is volatile, so the next request is answered with the sample config.
            server.config = sampleConfig();
            awaitUsableConfig(manager);
        } finally {
            server.stop();
        }
    }

    @Test
    public void fullscreenRules() {
        AdManager manager = new AdManager();
        manager.fullscreenChances.put("often", 30);
        manager.fullscreenChances.put("never", 0);
        // A roll of 0 passes every chance above 0.
        AdLog.random = roll(0);

        // With ads off nothing is shown, not even for onFire.
        AdManager.setEnabled(false);
        assertFalse(manager.shouldShowFullscreen("onFire"));
        assertFalse(manager.shouldShowFullscreen("often"));

        AdManager.setEnabled(true);
        // onFire shows without any entry in fullscreenChances, while an unknown id shows nothing.
        assertTrue(manager.shouldShowFullscreen("onFire"));
        assertFalse(manager.shouldShowFullscreen("unknown"));
        assertFalse(manager.shouldShowFullscreen("never"));
        // The roll must be below the chance: with a chance of 30, a roll of 30 fails and 29
        // passes.
        AdLog.random = roll(30);
        assertFalse(manager.shouldShowFullscreen("often"));
        AdLog.random = roll(29);
        assertTrue(manager.shouldShowFullscreen("often"));
    }

    @Test
    public void bannerPlacements() {
        AdManager manager = new AdManager();
        manager.bannerConfigs.put("top", 16);
        manager.bannerConfigs.put("bottom", 8);
        manager.bannerConfigs.put("hidden", -1);

        AdManager.setEnabled(false);
        // With ads off the result is NONE, whatever the config holds.
        assertEquals(AdManager.BannerPlacement.NONE, manager.getBannerPlacement("top"));

        AdManager.setEnabled(true);
        assertEquals(AdManager.BannerPlacement.HIDE, manager.getBannerPlacement("unknown"));
        assertEquals(AdManager.BannerPlacement.HIDE, manager.getBannerPlacement("hidden"));
        // PLACE sets the gravity, 16 here. Asking again for the placement just made gives NONE,
        // and a change to another placement gives PLACE again with that placement's gravity.
        assertEquals(AdManager.BannerPlacement.PLACE, manager.getBannerPlacement("top"));
        assertEquals(16, manager.getBannerGravity());
        assertEquals(AdManager.BannerPlacement.NONE, manager.getBannerPlacement("top"));
        assertEquals(AdManager.BannerPlacement.PLACE, manager.getBannerPlacement("bottom"));
        assertEquals(8, manager.getBannerGravity());
    }

    @Test
    public void listenerIsReplacedOnlyWithAdsOn() {
        AdListener first = (AdListener) activity;
        // Starting a second MainActivity makes it the manager's latest listener through start2.
        AdListener latest = Robolectric.buildActivity(MainActivity.class).setup().get();

        AdManager.setEnabled(false);
        // With ads off, setListener is ignored and the latest activity stays.
        AdManager.setListener(first);
        assertSame(latest, AdManager.getInstance().listener);

        AdManager.setEnabled(true);
        AdManager.setListener(first);
        assertSame(first, AdManager.getInstance().listener);
    }

    @Test
    public void debugLogWritesLogAndToastOnlyWhenOn() {
        AdLog.setDebug(true);
        try {
            AdLog.log(activity, "debug on");
        } finally {
            // The debug flag is static, so finally turns it off again.
            AdLog.setDebug(false);
        }
        AdLog.log(activity, "debug off");
        // Idling the main looper lets anything AdLog posted to it run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The first adModule entry is the debug-on message, so nothing else was logged under that
        // tag earlier in this test.
        assertEquals("debug on", ShadowLog.getLogsForTag("adModule").get(0).msg);
        assertTrue(ShadowToast.showedToast("debug on"));
        assertFalse(ShadowToast.showedToast("debug off"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("adModule"))
            assertFalse(item.msg.equals("debug off"));
    }
}
