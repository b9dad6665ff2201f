// Stand-in for the Play Games API entry, which can't be had here: holds the API token and its options class for d.j.w.
package com.google.android.gms.games;

public final class b_2 {
    /** The games API token. */
    public static final com.google.android.gms.common.api.a_2<b_2.a_2> d =
            new com.google.android.gms.common.api.a_2<b_2.a_2>();

    /** The games API options. */
    public static final class a_2 {
    }
}
