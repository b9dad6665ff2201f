/*
 * Long-typed setting descriptor whose private constructor and synchronized a() yield one shared
 * instance; e(), d() and b() all return keys instead of z's null defaults.
 */
package com.google.android.gms.d.h;

public final class w extends z<Long> {
    private static w a;

    private w() {
    }

    synchronized public static w a() {
        if (a == null) {
            a = new w();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SessionsMemoryCaptureFrequencyForegroundMs";
    }

    protected final String d() {
        return "fpr_session_gauge_memory_capture_frequency_fg_ms";
    }

    protected final String b() {
        return "sessions_memory_capture_frequency_fg_ms";
    }
}
