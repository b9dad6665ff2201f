/*
 * Tests four helper classes through small stubs. EchoServer answers each call with the call code
 * and the string it was sent, and EchoClient writes one string and reads one back. The tests
 * expect the call to work when client and server use the same descriptor and to throw
 * SecurityException when the descriptors differ. They also expect a RemoteException thrown inside
 * a c_2 call to become the exception of the i it was given, and a t called twice to report
 * nothing.
 */
package com.google.android.gms.d.j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.games.internal.r;
import com.google.android.gms.h.i;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderAndTaskCallTest {
    private static class EchoServer extends f {
        EchoServer() {
            super("games.Echo");
        }

        @Override
        protected boolean a(int code, Parcel data, Parcel reply, int flags) {
            // The reply leads with the no-exception marker, as binder replies do, ahead of the
            // echoed text; code 7 with "hello" gives "7:hello".
            reply.writeNoException();
            reply.writeString(code + ":" + data.readString());
            return true;
        }
    }

    private static class EchoClient extends a_2 {
        EchoClient(f server, String descriptor) {
            super(server, descriptor);
        }

        String echo(String text) {
            Parcel parcel = d();
            parcel.writeString(text);
            Parcel reply = a(7, parcel);
            String result = reply.readString();
            reply.recycle();
            return result;
        }
    }

    @Test
    public void binderCallCarriesTheTokenAndGetsTheReply() {
        assertEquals("7:hello", new EchoClient(new EchoServer(), "games.Echo").echo("hello"));
    }

    @Test
    public void binderCallWithAnotherTokenIsRefused() {
        try {
            // Client and server descriptors differ here, so the call is expected to throw
            // SecurityException.
            new EchoClient(new EchoServer(), "games.Other").echo("hello");
            fail("expected a SecurityException");
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void gamesTaskCallFailsTheTaskOnARemoteException() {
        final RemoteException error = new RemoteException("gone");
        c_2<String> call = new c_2<String>() {
            @Override
            protected void a(r client, i<String> taskSource) throws RemoteException {
                throw error;
            }
        };
        i<String> taskSource = new i<String>();
        call.a((com.google.android.gms.common.api.a_2.b_2) new r(), taskSource);
        // assertSame expects the thrown exception itself, not a wrapper.
        assertSame(error, taskSource.getException());
    }

    @Test
    public void eventCounterReportsAndClearsWithoutThrowing() {
        final List<String> reported = new ArrayList<String>();
        t counter = new t() {
            @Override
            protected void a(String key, int count) {
                reported.add(key + "=" + count);
            }
        };
        counter.a();
        counter.a();
        // Two calls with nothing counted are expected to report nothing and not to throw.
        assertEquals(0, reported.size());
    }
}
