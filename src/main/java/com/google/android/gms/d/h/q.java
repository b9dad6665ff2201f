/*
 * String-typed setting descriptor cached lazily by a protected, synchronized accessor; like p, it
 * has a protected constructor, and b() returns z's null.
 */
package com.google.android.gms.d.h;

public final class q extends z<String> {
    private static q a;

    protected q() {
    }

    synchronized protected static q a() {
        if (a == null) {
            a = new q();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SdkDisabledVersions";
    }

    protected final String d() {
        return "fpr_disabled_android_versions";
    }
}
