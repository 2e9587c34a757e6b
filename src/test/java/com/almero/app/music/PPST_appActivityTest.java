/*
 * Drives the backup helper activity end to end. run starts the helper with a function name, a
 * source path and a target path as extras, then polls the application's recorded broadcasts until
 * the helper answers with its send_copy action. One test sizes a folder tree and then copies it.
 * The other checks the Fail answer for a missing source and for an unrecognised function. write
 * fills files with zero bytes of a given length, so the expected sizes can be summed exactly.
 */
package com.almero.app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The backup helper an outside backup tool starts. */
@RunWith(RobolectricTestRunner.class)
public class PPST_appActivityTest {
    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so files from one test never
     * show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    /** Starts the helper and waits for the one broadcast it answers with. */
    private static Intent run(String function, String fileName, String target) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Counts the broadcasts already sent, so an answer from an earlier run in the same test is
        // not taken for this run's answer.
        int before = shadowOf(app).getBroadcastIntents().size();
        Intent intent = new Intent(app, PPST_appActivity.class)
                .putExtra("funtion", function).putExtra("fileName", fileName).putExtra("targetFileName", target);
        Robolectric.buildActivity(PPST_appActivity.class, intent).create();
        // Polls up to 100 times with 50 ms pauses, about five seconds, because the helper answers
        // from its own thread rather than inside create.
        for (int i = 0; i < 100; i++) {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            synchronized (sent) { // the helper's thread adds to this synchronized list while it copies
                for (Intent b : sent.subList(before, sent.size())) {
                    if ("com.android.ppst.send_copy".equals(b.getAction())) {
                        return b;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no answer");
    }

    @Test
    public void sizesAndCopiesAFolderTree() throws Exception {
        File src = tmp.newFolder("music");
        write(new File(src, "a.mp3"), 3);
        write(new File(src, "album/b.mp3"), 5);

        Intent size = run("getSIZE", src.getPath(), null);
        assertEquals("getSize", size.getStringExtra("result"));
        // The 3 bytes of a.mp3 plus the 5 of the nested album/b.mp3 give 8, so the size includes
        // subfolders.
        assertEquals(8L, size.getLongExtra("size", 0));

        File dst = tmp.newFolder("backup");
        // The target ends in a slash, and the checks below find the tree's contents directly under
        // dst.
        Intent copy = run("copy", src.getPath(), dst.getPath() + "/");
        assertEquals("Success", copy.getStringExtra("result"));
        assertEquals(5, Files.size(new File(dst, "album/b.mp3").toPath()));
        assertTrue(new File(dst, "a.mp3").isFile());
    }

    @Test
    public void answersFailForAMissingSourceOrUnknownFunction() throws Exception {
        assertEquals("Fail", run("copy", tmp.getRoot() + "/none", tmp.getRoot() + "/x").getStringExtra("result"));
        assertEquals("Fail", run("restore", null, null).getStringExtra("result"));
    }
}
