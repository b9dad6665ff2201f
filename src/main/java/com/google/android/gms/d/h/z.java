/*
 * Base class whose three key getters all return null until a subclass overrides them.
 */
package com.google.android.gms.d.h;

class z<T> {
    String e() {
        return null;
    }

    String d() {
        return null;
    }

    String b() {
        return null;
    }
}
