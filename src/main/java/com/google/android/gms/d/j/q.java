/*
 * Empty interface; f in this package holds a static field of this type.
 */
package com.google.android.gms.d.j;

public interface q {
}
