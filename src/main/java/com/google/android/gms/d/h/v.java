/*
 * Float-typed setting descriptor kept as a single lazily created instance; it overrides e(), d()
 * and b(), so all three of z's key getters return a key.
 */
package com.google.android.gms.d.h;

public final class v extends z<Float> {
    private static v a;

    private v() {
    }

    synchronized public static v a() {
        if (a == null) {
            a = new v();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SessionSamplingRate";
    }

    protected final String d() {
        return "fpr_vc_session_sampling_rate";
    }

    protected final String b() {
        return "sessions_sampling_percentage";
    }
}
