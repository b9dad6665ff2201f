/*
 * Bridges an API call to a task: a() casts the generic client to games r and runs the subclass's
 * typed a(), passing any RemoteException or SecurityException to taskSource.b(e) instead of
 * letting it propagate.
 */
package com.google.android.gms.d.j;

import android.os.RemoteException;

public abstract class c_2<TResult> extends com.google.android.gms.common.api.internal.o {
    protected void a(com.google.android.gms.common.api.a_2.b_2 anyClient, com.google.android.gms.h.i taskSource) {
        // A client of any other type fails this cast with a ClassCastException, which the catch
        // below does not handle.
        com.google.android.gms.games.internal.r client = (com.google.android.gms.games.internal.r) anyClient;
        try {
            a(client, taskSource);
        } catch (RemoteException | SecurityException e) {
            taskSource.b(e);
        }
    }

    protected abstract void a(com.google.android.gms.games.internal.r client, com.google.android.gms.h.i<TResult> taskSource) throws RemoteException;
}
