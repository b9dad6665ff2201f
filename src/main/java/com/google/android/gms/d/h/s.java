/*
 * Long-typed setting descriptor held as one lazily created instance, since the private constructor
 * leaves the synchronized a() as the only way in; it overrides all three of z's key getters,
 * including b().
 */
package com.google.android.gms.d.h;

public final class s extends
        z<Long> {
    private static s a;

    private s() {
    }

    synchronized public static s a() {
        if (a == null) {
            a = new s();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SessionsCpuCaptureFrequencyBackgroundMs";
    }

    protected final String d() {
        return "fpr_session_gauge_cpu_capture_frequency_bg_ms";
    }

    protected final String b() {
        return "sessions_cpu_capture_frequency_bg_ms";
    }
}
