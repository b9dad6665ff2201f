/*
 * Float-typed setting descriptor cached in a static field; the class is final, so its protected
 * accessor is reachable only from this package, and b() stays null.
 */
package com.google.android.gms.d.h;

public final class o extends z<Float> {
    private static o a;

    private o() {
    }

    synchronized protected static o a() {
        if (a == null) {
            a = new o();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.NetworkRequestSamplingRate";
    }

    protected final String d() {
        return "fpr_vc_network_request_sampling_rate";
    }
}
