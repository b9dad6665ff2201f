/*
 * Final class with no members that implements games e.a.b_2.
 */
package com.google.android.gms.d.j;

public final class k implements com.google.android.gms.games.e.a.b_2 {

}
