/*
 * Empty interface with no members; e_2 in this package keeps a static field of this type.
 */
package com.google.android.gms.d.i;

public interface g {
}
