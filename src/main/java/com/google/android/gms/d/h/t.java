/*
 * Long-typed setting descriptor built once on the first call to the synchronized a(); e(), d() and
 * b() each return their own key, so none of z's nulls remain.
 */
package com.google.android.gms.d.h;

public final class t extends z<Long> {
    private static t a;

    private t() {
    }

    synchronized public static t a() {
        if (a == null) {
            a = new t();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SessionsMemoryCaptureFrequencyBackgroundMs";
    }

    protected final String d() {
        return "fpr_session_gauge_memory_capture_frequency_bg_ms";
    }

    protected final String b() {
        return "sessions_memory_capture_frequency_bg_ms";
    }
}
