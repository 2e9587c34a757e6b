/*
 * Drives the search screen with typed hidden codes and checks where each one leads. typeInSearch
 * builds the search intent, runs SubListActivity under Robolectric, sets the query on the action
 * bar's SearchView and drains the main looper so the screen reacts. Each test first calls
 * ListTestSupport.setUpLibraryAndService. The server code must close the search and start an
 * activity with the RO_SERVER action, whose spinner choice is stored in the rights preferences and
 * announced in a toast. The clean-up code must close the search with no started activity and no
 * toast.
 */
package com.almero.app.music.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.SearchView;
import android.widget.Spinner;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.activity.SubListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The hidden codes typed in the search box reach the rights-server picker and the rights clean-up. */
@RunWith(RobolectricTestRunner.class)
public class LGUDRMHiddenTest {

    /** Opens the search screen as the list's search button does, and types code into it. */
    private SubListActivity typeInSearch(String code) {
        // The category and list mode go in as enum ordinals, and the list id is left empty.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SubListActivity.class)
                .putExtra("com.almero.app.music.extras.category", DefListCommon.CategoryType.CATEGORY_SEARCH.ordinal())
                .putExtra("com.almero.app.music.extras.searchMode", 7)
                .putExtra("com.almero.app.music.extras.editMode", DefListCommon.ListModeType.NORMAL.ordinal())
                .putExtra("com.almero.app.music.extras.listID", "");
        SubListActivity screen = Robolectric.buildActivity(SubListActivity.class, search).setup().visible().get();
        // Draining the looper first runs the setup work the activity posted, so the query reaches
        // a screen that is ready.
        ShadowLooper.idleMainLooper();
        ((SearchView) screen.getActionBar().getCustomView()).setQuery(code, false);
        // The query is set with submit false, so the code takes effect from the text change alone;
        // this drain runs what that change posts before the caller checks isFinishing.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void serverCodeOpensThePickerWhichKeepsTheChoice() {
        ListTestSupport.setUpLibraryAndService();
        Application app = RuntimeEnvironment.getApplication();
        SubListActivity screen = typeInSearch("##3695#");
        // The search screen closes itself once it recognises the code.
        assertTrue(screen.isFinishing());

        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals("com.almero.app.music.drm.RO_SERVER", picker.getAction());
        LGUDRMHiddenActivity activity = Robolectric.buildActivity(LGUDRMHiddenActivity.class, picker).setup().get();
        ((Spinner) activity.findViewById(R.id.DrmServerSpinner)).setSelection(1);
        ShadowLooper.idleMainLooper();

        // The index is read with a default of 0, so reading 1 shows the choice was written rather
        // than defaulted.
        assertEquals(1, app.getSharedPreferences(LGUDRMHiddenActivity.DRM_PREFERENCE, Context.MODE_PRIVATE)
                .getInt(LGUDRMHiddenActivity.DRM_SERVER_IDX, 0));
        assertEquals("Rights server: Test server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cleanCodeLeavesTheSearchWithoutTheRightsLibrary() {
        ListTestSupport.setUpLibraryAndService();
        // The carrier's native rights library is absent here, as on most phones: nothing is
        // cleaned, no toast is shown, and nothing is started.
        assertTrue(typeInSearch("##1475#").isFinishing());
        // A null from getNextStartedActivity means no activity was started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(null, ShadowToast.getLatestToast());
    }
}
