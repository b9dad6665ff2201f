// Stand-in for Crashlytics' earlier native sessions, which can't be had here: built from the session folders and keeping them.
package com.crashlytics.android.c;

import java.io.File;
import java.util.TreeSet;

public class p {
    public final TreeSet<File> sessions;

    public p(TreeSet<File> sessions) {
        this.sessions = sessions;
    }
}
