/*
 * Builds a playlist in the media store and makes a home-screen shortcut to it through the detail
 * screen's create-shortcut picker. It then opens the shortcut and checks that the playlist plays
 * in its stored order. The shortcut intent goes to MusicStarter, and the intent that MusicStarter
 * starts is fed to ShortCutActivity, so both steps of the launch run. songId reads the store, and
 * queueTitles reads the service's queue. The queue is polled rather than read once, because
 * playback starts after ShortCutActivity's setup returns.
 */
package com.almero.app.music.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.support.v7.widget.RecyclerView;

import com.almero.app.music.MusicStarter;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.MusicItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {

    /**
     * Precondition: a song with exactly this title exists, since the first row is read without
     * checking what moveToFirst returned.
     */
    private static long songId(ContentResolver resolver, String title) {
        Cursor c = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, "title = ?", new String[] { title }, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private static String queueTitles() {
        List<String> titles = new ArrayList<String>();
        MusicItemInfo[] queue = MusicUtils.getQueue();
        // A null queue reads as "[]", so polling before the service has a queue cannot fail on it.
        for (int i = 0; queue != null && i < queue.length; i++) titles.add(queue[i].getTitle());
        return titles.toString();
    }

    @Test
    public void playlistShortcutIsMadeAndOpeningItPlaysThePlaylist() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues playlist = new ContentValues();
        playlist.put("name", "Road trip");
        playlist.put("date_added", 1700000000L);
        // The URI returned by the insert ends in the new playlist's id, which is used to build its
        // members URI.
        long id = ContentUris.parseId(resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, playlist));
        String[] songs = { "Second Song", "First Song" };
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put("audio_id", songId(resolver, songs[i]));
            // play_order is the loop index, so Second Song comes first and the queue must keep
            // that order rather than title order.
            member.put("play_order", i);
            resolver.insert(Audio.Playlists.Members.getContentUri("external", id), member);
        }

        // The home screen's "add shortcut" picker.
        ListDetailActivity picker = Robolectric.buildActivity(ListDetailActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().visible().get();
        // Idles 600 ms of looper time so the picker's list has loaded before it is laid out and
        // read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView playlists = ListTestSupport.currentList(picker);
        List<String> names = ListTestSupport.mainTexts(playlists);
        // The row is found by its text, so Road trip's place among the other playlists does not
        // matter.
        playlists.getChildAt(names.indexOf("Road trip")).performClick();
        // The picker finishes with RESULT_OK, naming the shortcut after the playlist and carrying
        // a launch intent aimed at MusicStarter.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Road trip", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MusicStarter.class.getName(), shortcut.getComponent().getClassName());

        // Opening the shortcut: the launcher hands it to ShortCutActivity, which plays the list.
        MusicStarter starter = Robolectric.buildActivity(MusicStarter.class, shortcut).setup().get();
        // The intent that MusicStarter started is the one ShortCutActivity is built from, and that
        // screen queues the playlist.
        Robolectric.buildActivity(ShortCutActivity.class, shadowOf(starter).getNextStartedActivity()).setup();
        String expected = "[Second Song, First Song]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return queueTitles();
            }
        }));
        assertTrue(MusicUtils.isPlaying());
    }
}
