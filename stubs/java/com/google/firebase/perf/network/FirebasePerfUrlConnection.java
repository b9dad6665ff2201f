// Stand-in for Firebase Performance's connection wrapper, which can't be had here: gives back the connection it is given, with no tracing.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        // Gives the connection back unwrapped, so nothing is traced, unlike Firebase Performance,
        // which wraps HTTP connections.
        return connection;
    }
}
