/*
 * Plays a song from ListTabActivity's songs tab and drives the mini player. After the library and
 * service are set up and the activity is built, a tap on the first row starts playback. The test
 * then checks that the mini player is visible with the first song's title and artist. Its pause,
 * next and previous buttons must stop playback and move between the first and second songs. Every
 * step idles the main looper so delayed work lands before the check.
 */
package com.almero.app.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListMiniPlayerTest {

    private static String text(ListTabActivity activity, int id) {
        // Reads a text view of the activity by id as a plain string.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Long enough for the service's 500 ms delayed requests, shorter than a two-second song. */
    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void tappedSongPlaysAndTheMiniPlayerShowsPausesAndSkips() {
        ListTestSupport.setUpLibraryAndService();
        ListTabActivity activity = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        idle();

        RecyclerView songs = ListTestSupport.currentList(activity);
        songs.getChildAt(0).performClick();
        idle();

        assertTrue(MusicUtils.isPlaying());
        View miniPlayer = activity.findViewById(R.id.fragment_miniPlayer_container);
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("First Song", text(activity, R.id.controller_track_title));
        assertEquals("Artist A", text(activity, R.id.controller_track_artist));

        activity.findViewById(R.id.playpause_Button).performClick();
        idle();
        assertFalse(MusicUtils.isPlaying());

        activity.findViewById(R.id.next_Button).performClick();
        idle();
        // Next moves from the first song to the second, in list order.
        assertEquals("Second Song", text(activity, R.id.controller_track_title));

        activity.findViewById(R.id.prev_Button).performClick();
        idle();
        // Previous goes back to the first song.
        assertEquals("First Song", text(activity, R.id.controller_track_title));
    }
}
