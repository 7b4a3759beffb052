package net.lannetec.solitaire.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.util.Random;

/**
 * Debug logging for the ad module. When debugging is on, messages are
 * written to the log and shown as toasts.
 */
public class AdLog {
    /**
     * Off by default, so log calls cost nothing until setDebug(true) is called.
     */
    private static boolean debug = false;

    /**
     * Shared random source for ad decisions; seeded from the clock so each run draws differently.
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * The toast is posted to the UI thread because callers include the background download thread.
     * activity must be non-null when debug is on.
     */
    public static void log(final Activity activity, final String message) {

        if (debug) {
            Log.d("adModule", message);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void setDebug(boolean debug) {
        AdLog.debug = debug;
    }
}
