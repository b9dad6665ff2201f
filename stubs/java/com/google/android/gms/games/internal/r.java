// Stand-in for the Play Games client, which can't be had here: a client that does nothing.
package com.google.android.gms.games.internal;

public class r implements com.google.android.gms.common.api.a_2.b_2 {
}
