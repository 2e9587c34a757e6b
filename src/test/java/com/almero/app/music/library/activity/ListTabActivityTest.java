/*
 * Walks the tab screen through the three test songs. It checks the five tabs and the rows of the
 * songs and albums tabs, then opens an album's detail page and plays it. It then edits a song
 * title through the content resolver and reads the Folders tab. The @Before step fills the media
 * store and binds the playback service before each test. Lists fill asynchronously, so the test
 * idles the main looper after each tab change and polls with ListTestSupport.await where a loader
 * reloads.
 */
package com.almero.app.music.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.FragmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListTabActivityTest {

    @Before
    public void setUp() {
        ListTestSupport.setUpLibraryAndService();
    }

    @Test
    public void tabsListTheLibraryAndAnAlbumOpensItsSongs() throws Exception {
        ListTabActivity activity = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        // Idling runs the posted work that fills the first tab's list before it is measured and
        // read.
        ShadowLooper.idleMainLooper();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.list_activity_tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText().toString());
        // All three scanned files are listed, the file without tags under the title untagged.
        assertEquals("[First Song, Second Song, untagged]", ListTestSupport.mainTexts(ListTestSupport.currentList(activity)).toString());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView albums = ListTestSupport.currentList(activity);
        // Songs without an album share one <unknown> row ahead of the named albums, which puts
        // Album X at child 1.
        assertEquals("[<unknown>, Album X, Album Y]", ListTestSupport.mainTexts(albums).toString());

        // The click only records an intent; the test reads its FragmentInfo extra and builds the
        // detail page from that same intent.
        albums.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        FragmentInfo info = detail.getParcelableExtra("bundle.key.fragment");
        assertEquals(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, info.getCategory());

        // The album's page lists its songs, and its menu plays them all (the page binds the
        // service half a second after it starts).
        final ListDetailActivity album = Robolectric.buildActivity(ListDetailActivity.class, detail).setup().visible().get();
        // Advancing 600 ms of looper time passes the 500 ms delay, so the service is bound before
        // play-all is clicked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("[First Song]", ListTestSupport.await("[First Song]", new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(ListTestSupport.currentList(album)).toString();
            }
        }));
        shadowOf(album).clickMenuItem(R.id.menu_play_all);
        // Play-all on a one-song album leaves a queue of exactly that song, and playback running.
        assertEquals(1, MusicUtils.getQueue().length);
        assertEquals("First Song", MusicUtils.getQueue()[0].getTitle());
        assertTrue(MusicUtils.isPlaying());

        // Its sub-header counts the songs once, also when the list loads again after a title edit.
        final TextView subHeader = (TextView) album.findViewById(R.id.list_fragment_sub_header_title);
        assertEquals("Artist A (1 song)", subHeader.getText().toString());
        ContentValues title = new ContentValues();
        title.put("title", "First Song edited");
        // The update goes straight to the store behind the page's loader, and the test then waits
        // until the list shows the new title.
        album.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title, "title = ?",
                new String[] { "First Song" });
        assertEquals("[First Song edited]", ListTestSupport.await("[First Song edited]", new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(ListTestSupport.currentList(album)).toString();
            }
        }));
        // Same text as before the edit: the second load must not raise the count.
        assertEquals("Artist A (1 song)", subHeader.getText().toString());

        // The Folders tab gives each folder's own path, not its parent's.
        tabs.getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        View folder = ListTestSupport.currentList(activity).getChildAt(0);
        // Only the first folder row is read; its sub text must end in the scanned resources
        // folder's own name.
        assertTrue(((TextView) folder.findViewById(R.id.list_adapter_sub_text)).getText().toString().endsWith("/audio"));
    }
}
