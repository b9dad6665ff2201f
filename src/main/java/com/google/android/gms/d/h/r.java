package com.google.android.gms.d.h;

public final class r extends
        z<Long> {
    private static r a;

    private r() {
    }

    synchronized public static r a() {
        if (a == null) {
            a = new r();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.SessionsCpuCaptureFrequencyForegroundMs";
    }

    protected final String d() {
        return "fpr_session_gauge_cpu_capture_frequency_fg_ms";
    }

    protected final String b() {
        return "sessions_cpu_capture_frequency_fg_ms";
    }
}
