package com.google.android.gms.d.j;

public final class r implements com.google.android.gms.games.j.b_2 {

}
