// Stand-in for the Crashlytics NDK kit's native crash handler, which can't be had here: handed in by the caller.
package com.crashlytics.android.ndk;

import android.content.res.AssetManager;

interface d_2 {
    boolean a(String path, AssetManager assets);
}
