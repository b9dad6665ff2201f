// Stand-in for the Play services task call base, which can't be had here: declares the call that d.j.c_2 overrides.
package com.google.android.gms.common.api.internal;

public abstract class o {
    protected abstract void a(com.google.android.gms.common.api.a_2.b_2 client, com.google.android.gms.h.i taskSource);
}
