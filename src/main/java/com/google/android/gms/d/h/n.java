/*
 * Lazily created single instance of a Long-typed setting descriptor that supplies a long and a
 * short key; b() keeps z's null.
 */
package com.google.android.gms.d.h;

public final class n extends z<Long> {
    private static n a;

    private n() {
    }

    synchronized public static n a() {
        if (a == null) {
            a = new n();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.TimeLimitSec";
    }

    protected final String d() {
        return "fpr_rl_time_limit_sec";
    }
}
