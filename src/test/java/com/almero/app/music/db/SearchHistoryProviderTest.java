/*
 * Registers the search-history provider and tests SearchHistoryManager against it. words is the
 * shared reader: it returns column 1 of each row that the manager's query yields for a history
 * URI. The first test covers newest-first order, literal matching of the wildcard characters _ and
 * %, case-insensitive repeats, and that deleteAll leaves the secret-box list alone. The second
 * checks that queryHistory refuses row URIs, while deleteHistory takes a list URI plus an id.
 */
package com.almero.app.music.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.almero.app.music.db.SearchHistoryStore.SearchHistoryColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The search-history provider through SearchHistoryManager. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryProviderTest {
    private Context ctx;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SearchHistoryProvider.class, SearchHistoryStore.AUTHORITY);
        ctx = RuntimeEnvironment.getApplication();
    }

    private List<String> words(Uri uri) {
        List<String> out = new ArrayList<>();
        // Column 1 is read as the stored word; try-with-resources closes the cursor even when a
        // read fails.
        try (Cursor c = SearchHistoryManager.queryHistory(ctx, uri)) {
            while (c.moveToNext()) out.add(c.getString(1));
        }
        return out;
    }

    @Test
    public void keepsWordsNewestFirstAndRefreshesRepeats() throws Exception {
        Uri local = SearchHistoryColumns.LOCAL_URI;
        SearchHistoryManager.checkAndUpdateHistoryKeyword(ctx, local, "a_b");
        // The 2 ms pauses put each write in a later millisecond than the one before, so the
        // newest-first order below is fixed.
        Thread.sleep(2);
        SearchHistoryManager.checkAndUpdateHistoryKeyword(ctx, local, "50%");
        Thread.sleep(2);
        // '_' and '%' match literally, so these are new words...
        SearchHistoryManager.checkAndUpdateHistoryKeyword(ctx, local, "axb");
        Thread.sleep(2);
        // ...while a repeat (in any case) only moves the stored word to the top.
        SearchHistoryManager.checkAndUpdateHistoryKeyword(ctx, local, "A_B");
        // A_B moved a_b to the top but kept its stored spelling; axb and 50% follow, newest first.
        assertEquals(List.of("a_b", "axb", "50%"), words(local));

        SearchHistoryManager.addHistory(ctx, SearchHistoryColumns.SECRETBOX_URI, "hidden");
        // 3 counts only the three local words; the secret-box word is still listed afterwards.
        assertEquals(3, SearchHistoryManager.deleteAll(ctx));
        assertTrue(SearchHistoryManager.checkHistoryIsEmpty(ctx, local));
        assertEquals(List.of("hidden"), words(SearchHistoryColumns.SECRETBOX_URI));
    }

    @Test
    public void rejectsRowUris() {
        Uri row = SearchHistoryManager.addHistory(ctx, SearchHistoryColumns.ONLINE_URI, "word");
        // The first online word gets id 1 and comes back as that row's URI.
        assertEquals(SearchHistoryStore.SearchHistory.getOnlineUri(1), row);
        try {
            SearchHistoryManager.queryHistory(ctx, row);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Deleting by list URI plus id removes exactly that row.
        assertEquals(1, SearchHistoryManager.deleteHistory(ctx, SearchHistoryColumns.ONLINE_URI, 1));
    }
}
