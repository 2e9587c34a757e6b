/*
 * Drives the search screen against the three-song store that ListTestSupport fills, opening it
 * three ways: from the tab screen's menu, from the player's artist search and from the system
 * search intent. The private helpers poll through ListTestSupport.await, because loaders fill the
 * lists off the main thread, and compare the main texts of the laid-out rows with an expected
 * string. Results come from the activity's current fragment. History comes from a separate
 * fragment, looked up by the search-history category's tag.
 */
package com.almero.app.music.library.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListSearchActivityTest {

    /**
     * Finds the history fragment by the tag made from the search-history category's name, so it
     * can only be read once that fragment is added; the test reads it only after the empty query
     * has shown the history container.
     */
    private static RecyclerView history(ListSearchActivity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(
                FragmentInfo.Category.CATEGORY_SEARCH_HISTORY.toString());
        return ListTestSupport.listIn(fragment.getView());
    }

    /**
     * On a timeout, await returns the last reading rather than throwing, so a failed assertion
     * shows what the list really held.
     */
    private static void assertResults(String expected, final ListSearchActivity activity) throws InterruptedException {
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(ListTestSupport.currentList(activity)).toString();
            }
        }));
    }

    private static void assertHistory(String expected, final ListSearchActivity activity) throws InterruptedException {
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(history(activity)).toString();
            }
        }));
    }

    @Test
    public void wordsFindSongsAlbumsAndArtistsAndAreKeptInTheHistoryUntilCleared() throws Exception {
        // The store is filled and the service bound before any activity is built, so the screens'
        // first queries already see the test songs.
        ListTestSupport.setUpLibraryAndService();
        // The main screen's search entry opens this screen.
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().get();
        // Robolectric only records the started intent; the test resolves it to check its target
        // class, and builds the search screen from separate intents below.
        shadowOf(tabs).clickMenuItem(R.id.menu_goto_search);
        Intent open = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ListSearchActivity.class.getName(), tabs.getPackageManager().resolveActivity(open, 0).activityInfo.name);

        // The player's search of the playing artist.
        Intent mediaSearch = new Intent(MediaStore.INTENT_ACTION_MEDIA_SEARCH)
                .putExtra("extras.searchFromPlayback", true)
                .putExtra(MediaStore.EXTRA_MEDIA_ARTIST, "Artist A");
        // setup and visible run the lifecycle and attach the window, which the visibility check
        // and the row layout depend on.
        ListSearchActivity activity = Robolectric.buildActivity(ListSearchActivity.class, mediaSearch).setup().visible().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_list_container).getVisibility());
        // The playback extras name only an artist, so the one matching artist appears under its
        // section header with a count of 1.
        assertResults("[Artists (1), Artist A]", activity);

        activity.mSearchView.setQuery("album", true);
        // Both album titles contain the word, so the header counts 2 over both rows.
        assertResults("[Albums (2), Album X, Album Y]", activity);
        activity.mSearchView.setQuery("second", true);
        assertResults("[Songs (1), Second Song]", activity);
        // An empty query that is not submitted brings back the history, newest first; the artist
        // search from the player is not in it.
        activity.mSearchView.setQuery("", false);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_history_container).getVisibility());
        assertHistory("[second, album]", activity);

        // The header button of the history list empties it.
        activity.findViewById(R.id.list_fragment_header_button).performClick();
        assertHistory("[]", activity);

        // The system search hands its query over.
        Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "first");
        // A fresh screen built for ACTION_SEARCH reads SearchManager.QUERY and shows its results
        // without any typing.
        activity = Robolectric.buildActivity(ListSearchActivity.class, search).setup().visible().get();
        assertResults("[Songs (1), First Song]", activity);
    }
}
