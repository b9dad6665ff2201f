/*
 * Boolean-typed setting descriptor with a cached instance; the constructor is protected, so code
 * in this package can also create separate instances, and b() stays null.
 */
package com.google.android.gms.d.h;

public final class p extends z<Boolean> {
    private static p a;

    protected p() {
    }

    synchronized protected static p a() {
        if (a == null) {
            a = new p();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SdkEnabled";
    }

    protected final String d() {
        return "fpr_enabled";
    }
}
