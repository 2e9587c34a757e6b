/*
 * Opens MusicLibraryList with category and list-id extras and waits for its list to show the
 * expected songs. One test dates each song one second apart, so the recently added page has a
 * fixed order. The other test looks up an album's id in the media store, opens that album's page,
 * and checks its single song and a visible header naming the album. Rows are read from skylistview
 * with ListTestSupport.rowTexts and polled with await, since the list fills asynchronously.
 */
package com.almero.app.music.library;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class MusicLibraryListTest {

    private static String rows(MusicLibraryList activity) {
        ListView list = (ListView) activity.findViewById(R.id.skylistview);
        return ListTestSupport.rowTexts(list);
    }

    /** The first-generation list screen opens on the recently added songs and lists them. */
    @Test
    public void recentlyAddedSongsAreListed() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        // The scan dates each song as it goes, so a scan crossing a second would reorder them.
        String[] newestFirst = { "First Song", "Second Song", "untagged" };
        for (int i = 0; i < newestFirst.length; i++) {
            ContentValues added = new ContentValues();
            // i counts back from now in seconds: First Song gets now, Second Song now minus 1 and
            // untagged now minus 2, giving newest first in that order.
            added.put("date_added", System.currentTimeMillis() / 1000 - i);
            RuntimeEnvironment.getApplication().getContentResolver().update(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, added, "title=?", new String[] { newestFirst[i] });
        }
        // As the playlists page opens it: the list id is the number of weeks.
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 32)
                .putExtra("com.almero.app.music.extras.listID", "2");
        final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                .setup().visible().get();
        String expected = "[First Song, Second Song, untagged]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return rows(activity);
            }
        }));
    }

    /** An album's page lists only that album's songs under a header naming the album. */
    @Test
    public void albumSongsAreListedUnderTheAlbumHeader() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        // The album's id is not fixed, so it is read from the media store's albums table by name.
        Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "album=?",
                new String[] { "Album Y" }, null);
        album.moveToFirst();
        // The id is passed as a string extra and read before the cursor is closed.
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 20)
                .putExtra("com.almero.app.music.extras.listID", String.valueOf(album.getLong(0)));
        album.close();
        final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                .setup().visible().get();
        // Album Y holds only Second Song among the scanned files.
        String expected = "[Second Song]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return rows(activity);
            }
        }));
        // The header has to be visible and carry the album's name in its main text.
        View header = activity.findViewById(R.id.albumHeaderLayout);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("Album Y", ((TextView) header.findViewById(R.id.main_text)).getText().toString());
    }
}
