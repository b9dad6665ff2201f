/*
 * Prepares a device with the phone-state permission, a known telephony id and a known Android id.
 * It then calls GameTracker.init with a null context, an empty app id, a 257-character app id, a
 * valid id and a second valid id. Only the first valid call is expected to send anything. That is
 * one identify whose identity is the MD5 of the telephony id followed by the Android id, indexed
 * under game_analysis- plus the app id, with the device details filled in.
 */
package com.d.tyrantdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTrackerInitTest {
    @Test
    public void initSendsDeviceIdentifyAndLaterInitsSendNothing() throws Exception {
        Records.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");

        GameTracker.init(null, "app", "ch", "2.0", false);
        GameTracker.init(activity, "", "ch", "2.0", false);
        GameTracker.init(activity, new String(new char[257]).replace('\0', 'a'), "ch", "2.0", false);
        GameTracker.init(activity, "app", "ch", "2.0", false);
        GameTracker.init(activity, "other", "ch", "2.0", false);

        JSONObject record = Records.await(1, "identify").get(0);
        // md5("imei-1" + "android-1")
        assertEquals("d169fd7e89af0234dec84e9135c620cb", record.getString("identify"));
        assertEquals("game_analysis-app", record.getString("index"));
        JSONObject properties = record.getJSONObject("properties");
        assertEquals("mobile", properties.getString("identifyType"));
        assertEquals("Android", properties.getString("device"));
        assertEquals("ch", properties.getString("channel"));
        // width is expected to be the longer side of the screen.
        assertTrue(properties.getInt("width") >= properties.getInt("height"));
        assertTrue(properties.getString("system_version").startsWith("Android "));
        assertEquals("2.0", properties.getString("ver"));
        assertEquals("1.9.2", properties.getString("ga_ver"));
        assertEquals("imei-1", properties.getString("device_id2"));
        assertEquals("android-1", properties.getString("device_id3"));
        // The install uuid and the persist uuid are expected to match.
        assertEquals(properties.getString("install_uuid"), properties.getString("persist_uuid"));
        for (String key : new String[] { "device_name", "provider", "network" }) {
            assertTrue(key, properties.getString(key).length() > 0);
        }

        // The wait lets any record from the rejected or repeated calls arrive before counting;
        // none may, and no event may arrive either.
        Thread.sleep(1500);
        assertEquals(1, Records.find("identify").size());
        assertEquals(0, Records.find("event").size());
    }
}
