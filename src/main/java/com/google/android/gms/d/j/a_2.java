/*
 * Client-side base for binder calls: d() obtains a request Parcel stamped with the descriptor, the
 * caller writes arguments into it, and then a() sends it and returns the reply, or b() sends it
 * and discards the reply. Both send methods recycle the request in every case, so callers must not
 * reuse it afterwards.
 */
package com.google.android.gms.d.j;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class a_2 implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected a_2(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = descriptor;
    }

    /**
     * The caller owns the returned reply and must recycle it; on failure the reply is recycled
     * here, and the exception is rethrown through sneakyThrow without being declared, even a
     * checked RemoteException.
     */
    protected final Parcel a(int code, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                this.binder.transact(code, data, reply, 0);
                reply.readException();
                return reply;
            } catch (RemoteException | RuntimeException e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public IBinder asBinder() {
        return this.binder;
    }

    protected final void b(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.binder.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    protected final Parcel d() {
        Parcel parcel = Parcel.obtain();
        // The descriptor is written first so that the receiving side's enforceInterface check, as
        // in f, can match it before it reads any arguments.
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
