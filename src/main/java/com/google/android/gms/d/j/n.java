/*
 * Final class with no members implementing games h.a_2.
 */
package com.google.android.gms.d.j;

public final class n implements com.google.android.gms.games.h.a_2 {

}
