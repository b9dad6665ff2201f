/*
 * Empty final class that declares it implements the imported games f_2.
 */
package com.google.android.gms.d.j;

import com.google.android.gms.games.f_2;

public final class h implements f_2 {

}
