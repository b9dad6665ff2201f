// Stand-in for the Crashlytics NDK kit's session folder source, which can't be had here: declares what ndk.e_2 implements.
package com.crashlytics.android.ndk;

import java.io.File;
import java.util.TreeSet;

interface b_2 {
    File a();

    TreeSet<File> b();
}
