/*
 * Long-typed setting descriptor held as one lazily built instance; only e() and d() are
 * overridden, so b() still returns null.
 */
package com.google.android.gms.d.h;

public final class x extends z<Long> {
    private static x a;

    private x() {
    }

    synchronized public static x a() {
        if (a == null) {
            a = new x();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.TraceEventCountForeground";
    }

    protected final String d() {
        return "fpr_rl_trace_event_count_fg";
    }
}
