package com.google.android.gms.d.j;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of a binder interface; subclasses handle calls by overriding a().
 */
public class f extends Binder implements IInterface {
    private static q a;

    protected f(String descriptor) {
        // Registers this object as the local interface for the descriptor.
        attachInterface(this, descriptor);
    }

    /**
     * Returns false, meaning "not handled", unless a subclass handles the code.
     */
    protected boolean a(int i, Parcel parcel, Parcel parcel2, int i2) {
        return false;
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        boolean handled;
        // Codes above 0xFFFFFF are system transactions and go to Binder; all others must carry the
        // descriptor.
        if (i > 16777215) {
            handled = super.onTransact(i, parcel, parcel2, i2);
        } else {
            // Throws SecurityException when the caller's interface token differs from this
            // descriptor.
            parcel.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        if (handled) {
            return true;
        }
        return a(i, parcel, parcel2, i2);
    }
}
