package com.d.tyrantdb.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.d.tyrantdb.GameTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the device and the player for ExampleGameActivity. Run it against the collector:
 * mvn -q test -Dtest=PlayExample -Dtyrantdb.url=http://127.0.0.1:PORT/
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {
    @Test
    public void play() throws Exception {
        ActivityController<ExampleGameActivity> controller =
                Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity activity = controller.get();

        // The device: the player allows the storage prompt.
        Thread.sleep(1000);
        // Grant first, then answer with code 154. This matches a player accepting the tracker's
        // storage prompt, and only code 154 releases the waiting identify.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(154,
                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                new int[] { PackageManager.PERMISSION_GRANTED });

        // The game: a player logs in, picks a server, levels up and pays.
        GameTracker.setUser("player-1", GameTracker.UserType.TGTTypeRegistered,
                GameTracker.Gender.TGTSexFemale, 20, "Player One");
        GameTracker.setServer("server-1");
        GameTracker.setLevel(1);
        GameTracker.setLevel(2);
        // Level 3 rises by one from 2, so it carries cost_time. The pause gives that time a
        // visible size.
        Thread.sleep(2000);
        GameTracker.setLevel(3);
        // payOrder charges at once. startOrder charges only when finishOrder follows.
        GameTracker.payOrder("order-1", "gems", 600, "CNY", 60, "card");
        GameTracker.startOrder("order-2", "coins", 300, "CNY", 30, "card");
        GameTracker.finishOrder("order-2");

        // The player leaves; play_game goes out 30 s later.
        controller.pause().stop();
        // Keeps the JVM alive past the 30 s delay, so play_game reaches the collector before the
        // run ends.
        Thread.sleep(35000);
    }
}
