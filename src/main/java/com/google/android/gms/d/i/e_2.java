/*
 * Handler subclass whose constructors only forward to Handler's; dispatchMessage is final and just
 * calls Handler's, so subclasses cannot change how messages are dispatched.
 */
package com.google.android.gms.d.i;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class e_2 extends Handler {
    private static g a;

    public e_2() {
    }

    public e_2(Looper looper) {
        super(looper);
    }

    public e_2(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public final void dispatchMessage(Message message) {
        super.dispatchMessage(message);
    }
}
