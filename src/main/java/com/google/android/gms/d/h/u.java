/*
 * Long-typed setting descriptor created lazily behind a synchronized accessor; it supplies all
 * three keys, and the b() name differs from d() in more than its prefix.
 */
package com.google.android.gms.d.h;

public final class u extends z<Long> {
    private static u a;

    private u() {
    }

    synchronized public static u a() {
        if (a == null) {
            a = new u();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SessionsMaxDurationMinutes";
    }

    protected final String d() {
        return "fpr_session_max_duration_min";
    }

    protected final String b() {
        return "sessions_max_length_minutes";
    }
}
