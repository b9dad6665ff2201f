/*
 * Drives TyrantDbTracker directly and gives each test its own account, so its records can be told
 * apart in the shared collector by their index. The tests check that identify and event records go
 * out in call order under one identity, and that nothing is sent before an identity exists. They
 * also check that the identity survives clearing the default preferences, that debug mode adds
 * -debug to the index, and that a send made while the collector is down is retried until it
 * returns.
 */
package com.d.tyrantdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TyrantDbTrackerTest {
    private Context context;

    @Before
    public void startCollector() throws Exception {
        Records.start();
        context = RuntimeEnvironment.getApplication();
    }

    private TyrantDbTracker tracker(String account, boolean debugMode) {
        TyrantDbTracker tracker = new TyrantDbTracker();
        // The account becomes each record's index (plus -debug in debug mode), and "mod" becomes
        // its module field.
        tracker.init(context, account, "mod", "cat", debugMode);
        return tracker;
    }

    private static JSONObject properties(String key, Object value) throws Exception {
        return new JSONObject().put(key, value);
    }

    @Test
    public void recordsArePostedInCallOrder() throws Exception {
        TyrantDbTracker tracker = tracker("solo", false);
        tracker.autoIdentify(properties("step", 1));
        tracker.trackEvent("first", properties("step", 2));
        tracker.trackEvent("second");
        tracker.identifyProperties(properties("step", 3));

        // Two identify records, from autoIdentify and from identifyProperties, both under the one
        // identity that autoIdentify made.
        List<JSONObject> records = Records.await(2, "identify", "\"index\":\"solo\"");
        String identify = records.get(0).getString("identify");
        assertEquals("mod", records.get(0).getString("module"));
        assertEquals(1, records.get(0).getJSONObject("properties").getInt("step"));
        assertEquals(identify, records.get(1).getString("identify"));
        assertEquals(3, records.get(1).getJSONObject("properties").getInt("step"));
        List<JSONObject> events = Records.find("event", "\"index\":\"solo\"");
        assertEquals("first", events.get(0).getString("name"));
        assertEquals("second", events.get(1).getString("name"));
        assertEquals(identify, events.get(1).getString("identify"));
        assertTrue(tracker.hasIdentify());
    }

    @Test
    public void nothingIsSentBeforeAnIdentify() throws Exception {
        TyrantDbTracker tracker = tracker("early", false);
        tracker.trackEvent("too-early");
        tracker.identifyProperties(properties("too", "early"));
        // The event and properties sent before this are expected to be dropped rather than held:
        // only in-time and this identify arrive.
        tracker.identify("id-1", null);
        tracker.trackEvent("in-time");

        Records.await(1, "event", "\"index\":\"early\"", "in-time");
        assertEquals(1, Records.find("event", "\"index\":\"early\"").size());
        assertEquals(1, Records.find("identify", "\"index\":\"early\"").size());
    }

    @Test
    public void identityComesBackFromLocalStorageAfterAReinstall() throws Exception {
        tracker("kept", false).identify("kept-id", properties("launch", 1));
        // Clearing the default preferences acts like a reinstall; the identity is then expected
        // back from LocalStorage.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();

        TyrantDbTracker tracker = tracker("kept", false);
        assertTrue(tracker.hasIdentify());
        tracker.autoIdentify(properties("launch", 2));
        List<JSONObject> records = Records.await(2, "identify", "\"index\":\"kept\"");
        assertEquals("kept-id", records.get(1).getString("identify"));
    }

    @Test
    public void debugModeSendsToTheDebugIndex() throws Exception {
        tracker("game", true).autoIdentify(properties("debug", true));
        Records.await(1, "identify", "\"index\":\"game-debug\"");
    }

    @Test
    public void aSendIsRetriedUntilTheCollectorIsUp() throws Exception {
        Records.stop();
        tracker("late", false).identify("late-id", null);
        Thread.sleep(3000);
        // Records.start reuses the port kept from the first start, so the tracker's url reaches
        // the new collector after 3 s of failed sends.
        Records.start();
        Records.await(1, "identify", "\"index\":\"late\"");
    }
}
