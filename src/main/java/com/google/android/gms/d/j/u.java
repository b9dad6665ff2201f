/*
 * Holds a t in an atomic reference; a() flushes it if one is present and does nothing while the
 * reference is null.
 */
package com.google.android.gms.d.j;

import java.util.concurrent.atomic.AtomicReference;

public abstract class u {
    private final AtomicReference<t> counter = new AtomicReference<>();

    public final void a() {
        t eventCounterBase = this.counter.get();
        if (eventCounterBase != null) {
            eventCounterBase.a();
        }
    }
}
