/*
 * Forwards the activity's lifecycle to GameTracker: onCreate starts tracking for the app, onStart
 * and onStop mark the activity as shown and hidden, and permission results are handed on.
 */
package com.d.tyrantdb.example;

import android.app.Activity;
import android.os.Bundle;

import com.d.tyrantdb.GameTracker;

/**
 * A minimal game Activity, calling GameTracker as a game does.
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the last argument true, GameTracker asks for storage access with request code 154
        // and holds its reports until that answer comes back.
        GameTracker.init(this, "example-app", "example-channel", "1.0", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameTracker.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameTracker.onActivityStop(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameTracker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
