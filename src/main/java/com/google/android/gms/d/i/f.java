/*
 * Holds the constants 1 and 2, plus a private array listing both.
 */
package com.google.android.gms.d.i;

public final class f {
    public static final int a = 1;
    public static final int b = 2;
    private static final int[] c = new int[]{a, b};
}
