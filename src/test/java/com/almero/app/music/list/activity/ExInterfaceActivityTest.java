/*
 * Each test hands ExInterfaceActivity, or the older MusicLibraryExInterface, an outside request
 * and then checks what the request left behind: the titles in MusicUtils.getQueue(),
 * MusicUtils.isPlaying(), whether the screen is finishing, the latest toast or dialog, and any
 * activity it started. Three kinds of request are driven: the voice action, whose "method",
 * "queryString" and "category" extras choose what to play; ACTION_VIEW of a playlist or album URI;
 * and the intent a shortcut carries, taken from SubListActivity's shortcut picker. Before each
 * test, setUp builds the playlist "Road trip" with Second Song ahead of First Song, which is why
 * every playlist request below expects that order.
 */
package com.almero.app.music.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.widget.ListView;

import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.MusicLibraryExInterface;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.fragment.ListFragment;
import com.almero.app.music.view.SkyMusicPopupList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests from outside (the voice action, ACTION_VIEW of a playlist or an album, the
 * playlist shortcut) end with the right songs queued and playing in the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ExInterfaceActivityTest {
    /**
     * The action every voice request here carries; each request's "method" extra picks playAll or
     * searchPlay.
     */
    private static final String VOICE = "com.almero.app.music.action.view";

    /**
     * Shared by id() and playlist(); it is set in setUp.
     */
    private ContentResolver resolver;
    /**
     * The media-store id of the playlist setUp builds; the ACTION_VIEW test appends it to the
     * playlists URI.
     */
    private long roadTrip;

    @Before
    public void setUp() {
        // id() finds songs by title, so the library must be set up before the playlist below is
        // built from those titles.
        ListTestSupport.setUpLibraryAndService();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // play_order follows the argument order, so the queue for this playlist reads "[Second
        // Song, First Song]".
        roadTrip = playlist("Road trip", "Second Song", "First Song");
    }

    /**
     * Returns the _id of the first row whose column equals the value, which is bound through the
     * "?" placeholder. The value must name an existing row, because the cursor is read at its
     * first position without any check.
     */
    private long id(android.net.Uri table, String column, String value) {
        Cursor c = resolver.query(table, new String[] { "_id" }, column + " = ?", new String[] { value }, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /**
     * Inserts the playlist row, then one member for each title with play_order set to its index;
     * ("Road trip", "Second Song", "First Song") gives Second Song order 0 and First Song order 1.
     */
    private long playlist(String name, String... songs) {
        ContentValues playlist = new ContentValues();
        playlist.put("name", name);
        playlist.put("date_added", 1700000000L);
        // The insert returns a URI ending in the new row's id; the members URI for this playlist
        // is built from that id.
        long id = ContentUris.parseId(resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id(Audio.Media.EXTERNAL_CONTENT_URI, "title", songs[i]));
            member.put("play_order", i);
            resolver.insert(Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }

    /** Hands the request to the app and returns the screen once the queue holds what is expected. */
    private static ExInterfaceActivity request(Intent intent, final String expected) throws InterruptedException {
        // The queue is polled rather than read once, so the check passes whenever the service
        // fills the queue, during setup or after it.
        ExInterfaceActivity activity = Robolectric.buildActivity(ExInterfaceActivity.class, intent).setup().get();
        assertQueue(expected);
        return activity;
    }

    /**
     * On each poll the queue's titles are read again. A null queue reads as "[]", and because
     * await hands back the last reading, a failed assertion shows the queue that was actually
     * present.
     */
    private static void assertQueue(final String expected) throws InterruptedException {
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                List<String> titles = new ArrayList<String>();
                MusicItemInfo[] queue = MusicUtils.getQueue();
                for (int i = 0; queue != null && i < queue.length; i++) titles.add(queue[i].getTitle());
                return titles.toString();
            }
        }));
    }

    @Test
    public void voiceActionPlaysWhatItNames() throws Exception {
        // playAll queues all three library songs, and the screen finishes once it has handed the
        // request on.
        ExInterfaceActivity all = request(new Intent(VOICE).putExtra("method", "playAll"), "[First Song, Second Song, untagged]");
        assertTrue(MusicUtils.isPlaying());
        assertTrue(all.isFinishing());

        // "second" matches the title "Second Song", so title matching here ignores case.
        request(new Intent(VOICE).putExtra("method", "searchPlay").putExtra("queryString", "second")
                .putExtra("category", "title"), "[Second Song]");
        assertTrue(MusicUtils.isPlaying());
        // A title search leaves out the songs whose artist ("Artist A") alone holds the word.
        request(new Intent(VOICE).putExtra("method", "searchPlay").putExtra("queryString", "a")
                .putExtra("category", "title"), "[untagged]");

        // A name nothing answers to: asked whether to play all songs, the user says Yes.
        Robolectric.buildActivity(ExInterfaceActivity.class, new Intent(VOICE).putExtra("method", "searchPlay")
                .putExtra("queryString", "nothing").putExtra("category", "title")).setup();
        // The dialog is polled for, since it may appear after setup has returned.
        ListTestSupport.await("asked", new ListTestSupport.Reading() {
            public String read() {
                return ShadowAlertDialog.getLatestAlertDialog() instanceof SkyMusicPopupList ? "asked" : "";
            }
        });
        // The positive button is the Yes; accepting it queues the whole library.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertQueue("[First Song, Second Song, untagged]");

        // The first generation's interface asked for titles finds no title "artist" (only artists
        // are so named) and asks as well.
        ShadowAlertDialog.reset();
        // The dialogs were reset just before, so any SkyMusicPopupList seen now comes from this
        // request.
        Robolectric.buildActivity(MusicLibraryExInterface.class, new Intent(VOICE).putExtra("method", "searchPlay")
                .putExtra("queryString", "artist").putExtra("category", "title")).setup();
        assertEquals("asked", ListTestSupport.await("asked", new ListTestSupport.Reading() {
            public String read() {
                return ShadowAlertDialog.getLatestAlertDialog() instanceof SkyMusicPopupList ? "asked" : "";
            }
        }));
    }

    /**
     * A playlist search also ignores case: "road trip" finds "Road trip".
     */
    @Test
    public void voiceRequestForAPlaylistOrAnUnknownKindEnds() throws Exception {
        // One playlist answers to the name: it plays, and the invisible request screen goes.
        ExInterfaceActivity named = request(new Intent(VOICE).putExtra("method", "searchPlay")
                .putExtra("queryString", "road trip").putExtra("category", "playlist"), "[Second Song, First Song]");
        // This polls isFinishing until the polling deadline.
        assertTrue(ListScreensTest.await(named));
        assertTrue(MusicUtils.isPlaying());

        // A kind of search the interface doesn't know is refused, and nothing is searched.
        Intent genre = new Intent(VOICE).putExtra("method", "searchPlay")
                .putExtra("queryString", "road trip").putExtra("category", "genre");
        // The expected queue is the one the previous request left. Since request() waits only for
        // a matching queue, this shows that the genre request put nothing new into it.
        ExInterfaceActivity unknown = request(genre, "[Second Song, First Song]");
        // The refusal is a toast reading "Failed".
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
        // The first generation's interface refuses it the same way.
        ShadowToast.reset();
        // The toasts were reset before this request, so the "Failed" read next comes from
        // MusicLibraryExInterface.
        assertTrue(Robolectric.buildActivity(MusicLibraryExInterface.class, genre).setup().get().isFinishing());
        assertEquals("Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewOfAPlaylistOrAnAlbumPlaysItAndOpensItsList() throws Exception {
        // A view of the playlist's own URI with the playlist directory type queues its members in
        // play_order.
        ExInterfaceActivity playlist = request(new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(Audio.Playlists.EXTERNAL_CONTENT_URI, roadTrip),
                "vnd.android.cursor.dir/playlist"), "[Second Song, First Song]");
        assertTrue(MusicUtils.isPlaying());
        // Besides playing, the request opens SubListActivity with the playlist-song category and
        // the playlist id as a decimal string in the listID extra.
        Intent list = shadowOf(playlist).getNextStartedActivity();
        assertEquals(SubListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(CategoryType.CATEGORY_PLAYLIST_SONG.ordinal(), list.getIntExtra("com.almero.app.music.extras.category", -1));
        assertEquals(String.valueOf(roadTrip), list.getStringExtra("com.almero.app.music.extras.listID"));

        // Album Y holds only Second Song, hence the one-song queue below.
        long albumY = id(Audio.Albums.EXTERNAL_CONTENT_URI, "album", "Album Y");
        ExInterfaceActivity album = request(new Intent(Intent.ACTION_VIEW).setDataAndType(
                ContentUris.withAppendedId(Audio.Albums.EXTERNAL_CONTENT_URI, albumY),
                "vnd.android.cursor.dir/album"), "[Second Song]");
        // The album request opens the same sub-list screen, with the album-song category and the
        // album's id.
        list = shadowOf(album).getNextStartedActivity();
        assertEquals(CategoryType.CATEGORY_ALBUM_SONG.ordinal(), list.getIntExtra("com.almero.app.music.extras.category", -1));
        assertEquals(String.valueOf(albumY), list.getStringExtra("com.almero.app.music.extras.listID"));
    }

    @Test
    public void shortcutMadeFromThePlaylistListPlaysThePlaylist() throws Exception {
        // The home screen's "add shortcut" picker lists the playlists; the user picks Road trip.
        // (Its rows are not drawn: drawing waits for AdapterBindHelper's text colours, main-ui.)
        SubListActivity picker = Robolectric.buildActivity(SubListActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).create().start().resume().get();
        final ListView playlists = (ListView) ((ListFragment) picker.getCurrentFragment()).getListView();
        // The rows are found through the adapter's cursor, because they are never drawn.
        // String.valueOf(null) reads "null" until the row shows up.
        ListTestSupport.await("Road trip", new ListTestSupport.Reading() {
            public String read() {
                return String.valueOf(ListScreensTest.rowNamed(playlists, "name", "Road trip") < 0 ? null : "Road trip");
            }
        });
        int row = ListScreensTest.rowNamed(playlists, "name", "Road trip");
        // rowNamed gives a ListView position that counts header views, which is the position
        // performItemClick expects.
        playlists.performItemClick(null, row, playlists.getItemIdAtPosition(row));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Road trip", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The shortcut's own intent is replayed into ExInterfaceActivity, and it queues the
        // playlist in play_order.
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        request(shortcut, "[Second Song, First Song]");
        assertTrue(MusicUtils.isPlaying());
    }
}
