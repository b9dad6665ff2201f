/*
 * Tests play_game session timing with two activities the test starts and stops through GameTracker
 * directly. init runs once, after an identity is written to the default preferences under the key
 * GameTracker is expected to reuse, so records carry "stored-id". One play_game, with the play
 * time in seconds, is expected 30 s after the last started activity stops. A start within those 30
 * s, or another activity still started, keeps the session going.
 */
package com.d.tyrantdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTrackerSessionTest {
    public static class SplashActivity extends Activity {
    }

    public static class MainActivity extends Activity {
    }

    private static Activity splash;
    private static Activity main;

    @Before
    public void initOnce() throws Exception {
        if (splash == null) {
            Records.start();
            // get() without setup() skips the lifecycle callbacks, so only the explicit
            // GameTracker calls report starts and stops.
            splash = Robolectric.buildActivity(SplashActivity.class).get();
            main = Robolectric.buildActivity(MainActivity.class).get();
            // An identity stored by an earlier launch is reused.
            PreferenceManager.getDefaultSharedPreferences(splash.getApplicationContext()).edit()
                    .putString("__tyrantdb__game_analysis-app__game_mobile__0__", "stored-id").commit();
            GameTracker.init(splash, "app", null, null, false);
        }
    }

    @Test
    public void playGameGoesOut30sAfterTheLastActivityStops() throws Exception {
        // Counting first lets the wait ask for one more than any play_game the other test already
        // caused.
        int before = Records.find("event", "play_game").size();
        GameTracker.onActivityStart(splash);
        Thread.sleep(1500);
        GameTracker.onActivityStop(splash);

        JSONObject record = Records.await(40000, before + 1, "event", "play_game").get(before);
        assertEquals("stored-id", record.getString("identify"));
        assertEquals("mobile", record.getJSONObject("properties").getString("identifyType"));
        // 1.5 s of play gives at least 1 whole second.
        assertTrue(record.getJSONObject("properties").getLong("play_time") >= 1);
    }

    @Test
    public void aStartWithin30sOrAnotherVisibleActivityContinuesTheSession() throws Exception {
        int before = Records.find("event", "play_game").size();
        long start = System.currentTimeMillis();
        GameTracker.onActivityStart(splash);
        Thread.sleep(1500);
        GameTracker.onActivityStop(splash);
        Thread.sleep(1000);
        // A start within 30 s continues; the splash starts the main activity, then stops.
        GameTracker.onActivityStart(splash);
        GameTracker.onActivityStart(main);
        GameTracker.onActivityStop(splash);

        // This passes 30 s after the splash stopped, yet main is still started, so no play_game
        // may go out.
        Thread.sleep(32000);
        assertEquals(before, Records.find("event", "play_game").size());

        GameTracker.onActivityStop(main);
        // The expected play time covers the whole run from the first start, gaps and waits
        // included, less one second for rounding.
        long played = (System.currentTimeMillis() - start) / 1000;
        JSONObject record = Records.await(40000, before + 1, "event", "play_game").get(before);
        assertTrue(record.getJSONObject("properties").getLong("play_time") >= played - 1);
        Thread.sleep(1000);
        assertEquals(before + 1, Records.find("event", "play_game").size());
    }
}
