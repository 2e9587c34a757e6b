/*
 * Checks the tabbed MusicLibraryTabHost: its songs, albums and artists pages and its import mode.
 * Pages are found by the fragment tags the pager gives them, built from the pager's id and the
 * page index. Each list is polled with ListTestSupport.await because the pages fill
 * asynchronously. The tests cover the sorted song list, an album expanding to its songs and one of
 * them playing, a kana title listed with the others, the category submenu offered in import mode,
 * and, in landscape, an artist grid whose cells carry album art at the configured width.
 */
package com.almero.app.music.library;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.SubMenu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryTabHostTest {

    /** The main text of each row of the songs page's list (an indexed list, in a shared layout). */
    public static String songRows(MusicLibraryTabHost activity) {
        // Pager pages carry the tag android:switcher plus the pager's id and the page index, so
        // index 0 gives the songs page.
        Fragment fragment = activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.music_pager + ":0");
        // A missing page or view yields a marker string instead of throwing, so await keeps
        // polling until the page exists.
        if (fragment == null || fragment.getView() == null) return "no page";
        ListView list = (ListView) fragment.getView().findViewById(R.id.skyindexedlistview);
        // A hidden list reads as list hidden, so an empty-state screen fails the comparison
        // instead of matching an empty row list.
        if (list.getVisibility() != View.VISIBLE) return "list hidden";
        return ListTestSupport.rowTexts(list);
    }

    /**
     * The first-generation tabbed screen opens on its songs tab and lists the songs; on the albums
     * tab an album opens its songs and one plays.
     */
    @Test
    public void songsTabListsTheSongsAndAnAlbumsSongPlays() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        final MusicLibraryTabHost activity = Robolectric.buildActivity(MusicLibraryTabHost.class)
                .setup().visible().get();
        String expected = "[First Song, Second Song, untagged]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return songRows(activity);
            }
        }));

        // The albums tab: a tapped album shows its songs, and a tapped song plays.
        activity.mViewPager.setCurrentItem(1);
        // Page 1 of the pager holds the albums as an expandable list.
        final ListView albums = (ListView) activity.getFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.music_pager + ":1").getView().findViewById(R.id.skyIndexedExpandableListview);
        expected = "[<unknown>, Album X, Album Y]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.rowTexts(albums);
            }
        }));
        // The clicked group expands and adds a song row; the following assertion pins the exact
        // row order that results.
        albums.performItemClick(albums.getChildAt(2), 2, albums.getItemIdAtPosition(2));
        assertEquals("[<unknown>, Album X, First Song, Album Y]", ListTestSupport.rowTexts(albums));
        // The click at position 3 must start playback, which isPlaying is polled for because
        // playback starts asynchronously.
        albums.performItemClick(albums.getChildAt(3), 3, albums.getItemIdAtPosition(3));
        assertEquals("true", ListTestSupport.await("true", new ListTestSupport.Reading() {
            public String read() {
                return String.valueOf(MusicUtils.isPlaying());
            }
        }));
    }

    /** A song whose title begins with a kana is filed under the index and listed. */
    @Test
    public void aSongWithAKanaTitleIsListed() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        ContentValues title = new ContentValues();
        // The kana title replaces Second Song in the media store before the activity is built, so
        // the page reads the changed title.
        title.put("title", "さくら");
        RuntimeEnvironment.getApplication().getContentResolver().update(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, title, "title=?", new String[] { "Second Song" });
        final MusicLibraryTabHost activity = Robolectric.buildActivity(MusicLibraryTabHost.class)
                .setup().visible().get();
        // The kana title is listed after the two Latin titles.
        String expected = "[First Song, untagged, さくら]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return songRows(activity);
            }
        }));
    }

    /**
     * Moving songs into the safe box picks them tab by tab: the picker's category menu is the
     * first generation's own and offers the playlists too, on every page.
     */
    @Test
    public void safeBoxImportOffersEachCategoryAndPlaylists() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        // The edit mode extra opens the screen with the action mode whose menu is inspected below.
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.editMode", 1009);
        MusicLibraryTabHost activity = Robolectric.buildActivity(MusicLibraryTabHost.class, intent)
                .setup().visible().get();
        // A second of looper time lets start-up settle before the switch to page 1, and another
        // second after the switch lets the action mode follow the new page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.mViewPager.setCurrentItem(1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        CategoryPickProvider provider = (CategoryPickProvider) activity.mActionMode.getMenu()
                .findItem(R.id.category_action_provider).getActionProvider();
        // A throwaway submenu is filled by the provider's onPrepareSubMenu, the call the framework
        // makes before showing an action provider's submenu.
        SubMenu categories = activity.mActionMode.getMenu().addSubMenu("categories");
        provider.onPrepareSubMenu(categories);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < categories.size(); i++) titles.add(categories.getItem(i).getTitle().toString());
        // Five entries, ending with Playlists, are expected even on the albums page.
        assertEquals("[Songs, Albums, Artists, Genres, Playlists]", titles.toString());
    }

    /** Turned to landscape, the artists tab is a grid of artists, each shown with its albums' art. */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheArtistsTabIsAGridWithTheirAlbumArt() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        MusicLibraryTabHost activity = Robolectric.buildActivity(MusicLibraryTabHost.class).setup().visible().get();
        // Page 2 of the pager is the artists page.
        activity.mViewPager.setCurrentItem(2);
        final GridView grid = (GridView) activity.getFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.music_pager + ":2").getView().findViewById(R.id.grid_view);
        // The expected text joins the second cell's artist name with the art drawable's width, in
        // pixels, from the GridViewInnerImageViewWidth dimension.
        String expected = "Artist A " + activity.getResources().getDimensionPixelSize(R.dimen.GridViewInnerImageViewWidth);
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                // Fewer than two cells reads as a marker so polling continues; cell 1 is the one
                // checked.
                if (grid.getChildCount() < 2) return "no cells";
                View cell = grid.getChildAt(1);
                Drawable art = ((ImageView) cell.findViewById(R.id.grid_albumart)).getDrawable();
                // A missing drawable reads as no art instead of throwing.
                return ((TextView) cell.findViewById(R.id.main_text)).getText() + " "
                        + (art == null ? "no art" : art.getIntrinsicWidth());
            }
        }));
    }
}
