/*
 * Manages session directories under a "native" folder inside the file store's directory. a()
 * creates that folder if needed, then a new subdirectory named with the decimal form of a long
 * from w, and returns null if either mkdir fails. b() lists that folder's subdirectories, skipping
 * plain files, in descending name order.
 */
package com.crashlytics.android.ndk;

import c.a.a.a.a.b.w;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

class e_2 implements b_2 {
    private final c.a.a.a.a.f.a_2 fileStore;
    private static final FileFilter directoriesOnly = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };

    public e_2(c.a.a.a.a.f.a_2 fileStore) {
        this.fileStore = fileStore;
    }

    private static TreeSet<File> listDirectories(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] dirs = dir.listFiles(directoriesOnly);
            // Sorted by name in descending order
            TreeSet<File> dirSet = new TreeSet<>(new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Reversed operands give descending order by string, not by number: "9" sorts
                    // before "12" because '9' is greater than '1'.
                    return rhs.getName().compareTo(lhs.getName());
                }
            });
            dirSet.addAll(Arrays.asList(dirs));
            return dirSet;
        } else {
            // A missing or non-directory path yields an empty set rather than null.
            return new TreeSet<>();
        }
    }

    private File nativeDirectory() {
        return new File(this.fileStore.a(), "native");
    }

    @Override
    public File a() {
        File nativeDir = nativeDirectory();
        if (!nativeDir.isDirectory() && !nativeDir.mkdir()) {
            return null;
        } else {
            File sessionDir = new File(nativeDir, Long.toString(new w().a()));
            // mkdir returns false when a directory of that name already exists, so a repeated name
            // gives null instead of reusing it.
            if (!sessionDir.mkdir()) {
                return null;
            } else {
                return sessionDir;
            }
        }
    }

    @Override
    public TreeSet<File> b() {
        return listDirectories(nativeDirectory());
    }

}
