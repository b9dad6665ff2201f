/*
 * Starts native crash capture in a new session directory and hands back the other session
 * directories. a() gets a fresh directory from the source and passes its canonical path and the
 * app's assets to the loader. b() takes the source's sorted set, removes its first entry and wraps
 * the rest in p.
 */
package com.crashlytics.android.ndk;

import android.content.Context;

import com.crashlytics.android.c.p;

import java.io.File;
import java.io.IOException;
import java.util.TreeSet;

class a_2 implements f {
    private final Context context;
    private final d_2 nativeLoader;
    private final b_2 fileSource;

    a_2(Context context, d_2 nativeLoader, b_2 fileSource) {
        this.context = context;
        this.nativeLoader = nativeLoader;
        this.fileSource = fileSource;
    }

    @Override
    public boolean a() {
        File sessionDir = this.fileSource.a();
        boolean initialized = false;
        if (sessionDir != null) {
            try {
                // getCanonicalPath can throw IOException, which is logged and leaves the result
                // false.
                initialized = this.nativeLoader.a(sessionDir.getCanonicalPath(), this.context.getAssets());
            } catch (IOException ex) {
                c.a.a.a.c_2.g().e("CrashlyticsNdk", "Error initializing CrashlyticsNdk", ex);
            }
        }
        return initialized;
    }

    @Override
    public p b() {
        TreeSet<File> sessions = this.fileSource.b();
        // Drops the newest directory
        if (!sessions.isEmpty()) {
            sessions.pollFirst();
        }
        return new p(sessions);
    }
}
