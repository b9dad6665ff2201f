/*
 * Keeps named counts behind a private lock: a() reports each key with its current value to the
 * subclass's a(String, int), then clears the map.
 */
package com.google.android.gms.d.j;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class t {
    private Object lock = new Object();
    private HashMap<String, AtomicInteger> counts = new HashMap<String, AtomicInteger>();

    /**
     * The callbacks run while the lock is held, so another thread calling a() waits until every
     * key has been reported and the map cleared; an empty map reports nothing.
     */
    public final void a() {
        synchronized (this.lock) {
            for (Map.Entry<String, AtomicInteger> entry : this.counts.entrySet()) {
                a(entry.getKey(), entry.getValue().get());
            }
            this.counts.clear();
        }
    }

    protected abstract void a(String key, int count);
}
