package com.google.android.gms.d.j;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects counts per key; a() reports each one and then clears them all.
 */
public abstract class t {
    private Object a = new Object();
    private HashMap<String, AtomicInteger> b = new HashMap<String, AtomicInteger>();

    public final void a() {
        // Holding the lock while both reporting and clearing means no count is reported twice.
        synchronized (this.a) {
            for (Map.Entry<String, AtomicInteger> entry : this.b.entrySet()) {
                a(entry.getKey(), entry.getValue().get());
            }
            this.b.clear();
        }
    }

    protected abstract void a(String key, int count);
}
