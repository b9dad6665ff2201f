// Stand-in for an interface of the Play Games library, which can't be had here: empty, as the d.j classes that implement it use nothing of it.
package com.google.android.gms.games.i;

public interface a_2 {
}
