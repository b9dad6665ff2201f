/*
 * Server-side binder base that registers itself as the local interface for its descriptor and
 * routes each incoming call code to a(), which subclasses override and which returns false by
 * default.
 */
package com.google.android.gms.d.j;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class f extends Binder implements IInterface {
    private static q a;

    protected f(String descriptor) {
        attachInterface(this, descriptor);
    }

    /**
     * Subclasses handle call codes here; returning false reports the code as unhandled to the
     * binder.
     */
    protected boolean a(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean handled;
        // Codes above LAST_CALL_TRANSACTION are system transactions, such as the descriptor query,
        // which Binder answers; if it returns false, a() is still tried.
        if (code > LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException when the caller's interface token does not match, so a()
            // sees only call codes stamped with this descriptor.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        return a(code, data, reply, flags);
    }
}
