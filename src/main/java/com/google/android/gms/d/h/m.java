/*
 * Long-valued setting descriptor kept as one lazily created instance; it overrides e() and d()
 * with its two key strings, while b() stays null.
 */
package com.google.android.gms.d.h;

public final class m extends z<Long> {
    private static m a;

    private m() {
    }

    synchronized public static m a() {
        if (a == null) {
            a = new m();
        }
        return a;
    }

    protected final String e() {
        return "com.google.firebase.perf.NetworkEventCountBackground";
    }

    protected final String d() {
        return "fpr_rl_network_event_count_bg";
    }
}
