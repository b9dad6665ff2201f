// Stand-in for the Play services API token, which can't be had here: names an API and its client type.
package com.google.android.gms.common.api;

public final class a_2<O> {
    /** A client of an API. */
    public interface b_2 {
    }
}
