// Stand-in for the Crashlytics NDK kit's native handler, which can't be had here: declares what ndk.a_2 implements.
package com.crashlytics.android.ndk;

import com.crashlytics.android.c.p;

interface f {
    boolean a();

    p b();
}
