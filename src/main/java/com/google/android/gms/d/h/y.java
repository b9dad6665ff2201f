/*
 * Long-typed setting descriptor created once by the synchronized a(); it supplies e() and d() keys
 * and leaves b() as z's null.
 */
package com.google.android.gms.d.h;

public final class y extends z<Long> {
    private static y a;

    private y() {
    }

    synchronized public static y a() {
        if (a == null) {
            a = new y();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.TraceEventCountBackground";
    }

    protected final String d() {
        return "fpr_rl_trace_event_count_bg";
    }
}
