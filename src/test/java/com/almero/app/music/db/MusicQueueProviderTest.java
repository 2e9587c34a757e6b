/*
 * Registers the queue provider under its authority and works it through MusicQueueDBManager, and
 * through a content resolver for the current song and the setting URI. The single test edits a
 * saved queue and then checks the following. A later save replaces the queue, and the DLNA queue
 * is restored separately. Only the last current song is kept, and it vanishes once its file is
 * gone. The file-name display preference is readable as a setting row.
 */
package com.almero.app.music.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The play-queue provider, through MusicQueueDBManager as the playback service uses it. */
@RunWith(RobolectricTestRunner.class)
public class MusicQueueProviderTest {
    private Context ctx;
    private ContentResolver cr;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MusicQueueProvider.class, MusicQueueStore.AUTHORITY);
        ctx = RuntimeEnvironment.getApplication();
        cr = ctx.getContentResolver();
    }

    /**
     * Every item is local, with the title plus .mp3 as its file name and a fixed album and artist;
     * only audioID, title and data path vary.
     */
    private static MusicItemInfo item(long audioID, String title, String data) {
        return new MusicItemInfo(MusicItemInfo.PLAY_LOCAL, audioID, 7, 0, 2000, 0, title, title + ".mp3",
                "Album X", "Artist A", null, data, null, 100, 1, "audio/mpeg");
    }

    private static String describe(MusicItemInfo[] queue) {
        List<String> out = new ArrayList<>();
        // Renders each item as audioID:title:rate:skipCount, so one string shows which rows
        // survived and which edits stuck.
        for (MusicItemInfo i : queue) out.add(i.getAudioID() + ":" + i.szTitle + ":" + i.getRate() + ":" + i.getSkipCount());
        return out.toString();
    }

    @Test
    public void keepsTheQueueTheDlnaQueueAndTheCurrentSong() throws Exception {
        // Only b.mp3 exists on disk; every other data path in these queues names a file that is
        // not there.
        File song = new File(ctx.getFilesDir(), "b.mp3");
        song.createNewFile();
        MusicQueueDBManager queue = new MusicQueueDBManager(ctx);
        // Three items are saved with 2, and the load below returns only the first two, 11 and 12.
        queue.saveQueue(new MusicItemInfo[] { item(11, "A", "/a.mp3"), item(12, "B", song.getPath()), item(13, "C", "/c.mp3") }, 2);
        queue.updateRate(12, 5);
        queue.updateSkipCount(12, 2);
        queue.updateSongInfo(11, "A2", "Album Y", "Artist B");
        // Rate 5 and skip count 2 stay on 12, the tag update renames 11 to A2, and the other items
        // keep 0 for both.
        assertEquals("[11:A2:0:0, 12:B:5:2]", describe(queue.loadQueue()));

        // A new save replaces the queue; the DLNA queue is kept apart.
        MusicQueueDBManager.saveDLNAQueue(ctx, new MusicItemInfo[] { item(13, "C", "/c.mp3") }, 1);
        queue.saveQueue(new MusicItemInfo[] { item(12, "B", song.getPath()) }, 1);
        assertEquals("[12:B:0:0]", describe(queue.loadQueue()));
        assertEquals("[13:C:0:0]", describe(MusicQueueDBManager.restoreDLNAToServiceQueue(ctx)));

        // One current song, the last set; none once its file is gone.
        queue.setCurrentPlayItemInfo(0, item(11, "A", "/a.mp3"));
        queue.setCurrentPlayItemInfo(1, item(12, "B", song.getPath()));
        try (Cursor c = cr.query(MusicQueueStore.MusicCurrentPlayColumns.CONTENT_URI, null, null, null, null)) {
            // Two calls leave a single row, and it holds the second item's title.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("B", c.getString(c.getColumnIndex("title")));
        }
        song.delete();
        // With b.mp3 deleted, the current-song query returns null rather than an empty cursor.
        assertNull(cr.query(MusicQueueStore.MusicCurrentPlayColumns.CONTENT_URI, null, null, null, null));

        // Outside readers learn whether the list shows file names as titles.
        Uri setting = Uri.parse("content://" + MusicQueueStore.AUTHORITY + "/setting/titleAsFilename");
        PreferenceUtils.saveDisplayFileName(ctx, true);
        try (Cursor c = cr.query(setting, null, null, null, null)) {
            c.moveToFirst();
            // The saved true preference reads back as 1 in the titleAsFilename column.
            assertEquals(1, c.getInt(c.getColumnIndex("titleAsFilename")));
        }
    }
}
