/*
 * Checks that init with the last argument true makes GameTracker ask for WRITE_EXTERNAL_STORAGE
 * with request code 154. It also checks that no identify goes out until a result with that code
 * arrives.
 */
package com.d.tyrantdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GameTrackerPermissionTest {
    @Test
    public void reportsWaitForTheStoragePromptWithCode154() throws Exception {
        Records.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameTracker.init(activity, "app", null, null, true);

        ShadowActivity.PermissionsRequest request = null;
        // The request comes some time after init returns, so it is polled every 100 ms for up to
        // 10 s.
        for (int i = 0; i < 100 && request == null; i++) {
            Thread.sleep(100);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        assertEquals(154, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);

        Thread.sleep(1000);
        // A grant under request code 1 must be ignored, which leaves the identify held.
        GameTracker.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { 0 });
        Thread.sleep(1500);
        assertEquals(0, Records.find("identify").size());

        GameTracker.onRequestPermissionsResult(154, request.requestedPermissions, new int[] { 0 });
        Records.await(1, "identify", "\"identifyType\":\"mobile\"");
    }
}
