/*
 * Builds the kit on a temporary files folder under Robolectric and records each path its handler
 * callback receives. One test seeds two numbered folders and a plain file under native/. It then
 * expects a() to succeed, the handler to get one new folder inside native/, and b() to list only
 * the two older folders, newest first. The other test expects a() to fail, with no handler call,
 * when the files folder does not exist.
 */
package com.crashlytics.android.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashSessionFoldersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> handlerPaths = new ArrayList<String>();

    private a_2 kit(final File filesDir) {
        Context context = RuntimeEnvironment.getApplication();
        return new a_2(context, (path, assets) -> handlerPaths.add(path), new e_2(() -> filesDir));
    }

    @Test
    public void startsTheHandlerInANewFolderAndGivesTheEarlierSessionsNewestFirst() throws Exception {
        File filesDir = folder.getRoot();
        assertTrue(new File(filesDir, "native/1000000000000").mkdirs());
        assertTrue(new File(filesDir, "native/1000000000002").mkdirs());
        // The plain file is expected to be left out of the earlier sessions.
        assertTrue(new File(filesDir, "native/notes.txt").createNewFile());

        a_2 kit = kit(filesDir);
        assertTrue(kit.a());
        File session = new File(handlerPaths.get(0));
        assertEquals(new File(filesDir, "native").getCanonicalFile(), session.getParentFile());
        assertTrue(session.isDirectory());

        List<String> earlier = new ArrayList<String>();
        for (File file : kit.b().sessions) {
            earlier.add(file.getName());
        }
        // The names are numbers of equal length, so 1000000000002 before 1000000000000 means
        // newest first.
        assertEquals(List.of("1000000000002", "1000000000000"), earlier);
    }

    @Test
    public void noHandlerWhenTheFolderCannotBeMade() throws Exception {
        File missing = new File(folder.getRoot(), "missing");
        assertFalse(kit(missing).a());
        assertTrue(handlerPaths.isEmpty());
        assertNull(new e_2(() -> missing).a());
    }
}
