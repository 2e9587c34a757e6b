package com.android.providers.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediaProviderTest {
    private final File folder = new File(getClass().getResource("/audio").getFile());
    private ContentResolver resolver;
    private Map<String, Long> durations;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        durations = MediaProvider.scan(RuntimeEnvironment.getApplication(), folder);
    }

    private List<String> column(Uri uri, String column, String selection, String sortOrder) {
        List<String> values = new ArrayList<String>();
        Cursor c = resolver.query(uri, new String[] { column }, selection, null, sortOrder);
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    private long songId(String title) {
        return Long.parseLong(column(Audio.Media.EXTERNAL_CONTENT_URI, "_id", "title = '" + title + "'", null).get(0));
    }

    @Test
    public void scanReadsTagsIntoSongsAlbumsArtistsGenresAndFolders() {
        Cursor c = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] { "title", "artist", "album", "track", "year", "duration", "mime_type", "_data" },
                "is_music=1", null, "title_key");
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals("First Song|Artist A|Album X|3|2012|audio/mpeg", c.getString(0) + "|" + c.getString(1)
                + "|" + c.getString(2) + "|" + c.getInt(3) + "|" + c.getInt(4) + "|" + c.getString(6));
        assertTrue(Math.abs(c.getLong(5) - 2000) < 200);
        assertEquals(Long.valueOf(c.getLong(5)), durations.get(c.getString(7)));
        c.moveToLast();
        assertEquals("untagged|<unknown>|<unknown>", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
        assertEquals(6, durations.size());

        assertEquals("[<unknown>, Album X, Album Y]", column(Audio.Albums.EXTERNAL_CONTENT_URI, "album", "album != ''", "album_key").toString());
        assertEquals("[2]", column(Audio.Artists.EXTERNAL_CONTENT_URI, "number_of_albums", "artist = 'Artist A'", null).toString());
        long jazz = Long.parseLong(column(Audio.Genres.EXTERNAL_CONTENT_URI, "_id", "name = 'Jazz'", null).get(0));
        assertEquals("[Second Song]", column(Audio.Genres.Members.getContentUri("external", jazz), "title", "is_music=1", null).toString());
        assertEquals("[" + folder.getPath() + "]", column(Uri.parse("content://media/external/audio/folders"), "_data", null, null).toString());

        long albumId = Long.parseLong(column(Audio.Media.EXTERNAL_CONTENT_URI, "album_id", "title = 'First Song'", null).get(0));
        try {
            resolver.openFileDescriptor(ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId), "r");
            fail("an album without art has no art file");
        } catch (FileNotFoundException expected) {
        }
        assertNull(resolver.query(Uri.parse("content://media/external/fs_id"), null, null, null, null));
    }

    @Test
    public void playlistReorderedByRewritingItsMembersKeepsOtherPlaylistsAndLosesDeletedSongs() {
        long[] songs = { songId("First Song"), songId("Second Song"), songId("untagged") };
        long mine = addPlaylist("Mine", songs);
        long other = addPlaylist("Other", songs);
        Uri members = Audio.Playlists.Members.getContentUri("external", mine);

        // The app reorders by deleting every member and inserting them again in the new order.
        assertEquals(3, resolver.delete(members, null, null));
        ContentValues[] reordered = new ContentValues[3];
        for (int i = 0; i < 3; i++) {
            reordered[i] = new ContentValues();
            reordered[i].put("audio_id", songs[(i + 1) % 3]);
            reordered[i].put("play_order", i);
        }
        resolver.bulkInsert(members, reordered);
        assertEquals("[Second Song, untagged, First Song]", column(members, "title", "title != ''", "play_order ASC").toString());

        resolver.delete(Audio.Media.EXTERNAL_CONTENT_URI, "_id IN (" + songs[0] + ")", null);
        assertEquals("[Second Song, untagged]", column(members, "title", null, "play_order").toString());
        assertEquals("[Second Song, untagged]", column(Audio.Playlists.Members.getContentUri("external", other), "title", null, "play_order").toString());
    }

    private long addPlaylist(String name, long[] songs) {
        ContentValues playlist = new ContentValues();
        playlist.put("name", name);
        long id = ContentUris.parseId(resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", songs[i]);
            member.put("play_order", i);
            resolver.insert(Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }
}
