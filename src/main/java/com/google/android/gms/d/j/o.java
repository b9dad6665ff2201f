/*
 * Memberless final class that implements games i.a_2.
 */
package com.google.android.gms.d.j;

public final class o implements com.google.android.gms.games.i.a_2 {

}
