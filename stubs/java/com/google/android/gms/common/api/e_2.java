// Stand-in for the Play services API client base, which can't be had here: takes what d.j.w hands it and does nothing more.
package com.google.android.gms.common.api;

import android.app.Activity;

public class e_2<O> {
    /**
     * Checks no argument, unlike Play services, which rejects a null activity.
     */
    public e_2(Activity activity, com.google.android.gms.common.api.a_2<O> api, O options, e_2.a_2 settings) {
    }

    /** The client's settings. */
    public static class a_2 {
        /** The default settings. */
        public static final a_2 a = new a_2();
    }
}
