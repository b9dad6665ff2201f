/*
 * Activity-bound games API client that passes the Activity, b_2.d, the caller's options and
 * e_2.a_2.a to e_2's constructor and adds nothing else.
 */
package com.google.android.gms.d.j;

import android.app.Activity;

public class w extends com.google.android.gms.common.api.e_2<com.google.android.gms.games.b_2.a_2> {
    protected w(Activity activity, com.google.android.gms.games.b_2.a_2 options) {
        super(activity, com.google.android.gms.games.b_2.d, options, com.google.android.gms.common.api.e_2.a_2.a);
    }
}
