/*
 * Follows one user playlist through its life in the UI and in the media store. It is made from the
 * playlists tab's menu and filled through the song picker. It is then reordered by drag on its
 * detail page, its songs are made favourites through the selection bar's Add-to dialog, and it is
 * emptied, renamed through PlaylistHelper and deleted. Most steps are checked both on screen,
 * through laid-out list rows, and in the store, through the content resolver. assertRows and shows
 * poll with ListTestSupport.await because writes and reloads finish on other threads. The plain
 * query is used where the test reads the store straight after a dialog click.
 */
package com.almero.app.music.library.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore.Audio;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListBaseActivity;
import com.almero.app.music.library.activity.ListDetailActivity;
import com.almero.app.music.library.activity.ListSelectActivity;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistHelperTest {

    private static List<String> query(android.net.Uri uri, String column, String sortOrder) {
        return query(uri, column, null, sortOrder);
    }

    /**
     * Reads one column from every matching row in sortOrder; no selection arguments are passed, so
     * a selection must be literal SQL such as rating > 0.
     */
    private static List<String> query(android.net.Uri uri, String column, String selection, String sortOrder) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> values = new ArrayList<String>();
        Cursor c = resolver.query(uri, new String[] { column }, selection, null, sortOrder);
        while (c.moveToNext()) values.add(c.getString(0));
        c.close();
        return values;
    }

    private static void assertRows(final String expected, final android.net.Uri uri, final String column,
            final String selection, final String sortOrder) throws InterruptedException {
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return query(uri, column, selection, sortOrder).toString();
            }
        }));
    }

    /** Types the name into the playlist-name dialog; returns its confirm button. */
    private static Button typeName(String name) {
        // Works on the most recently shown dialog, so it must run right after that dialog opens;
        // the button comes back unclicked so a caller can check whether it is enabled.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.list_dialog_editText)).setText(name);
        return dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Idling after the click runs the dialog's posted work before the store is read.
     */
    private static void enterName(String name) {
        typeName(name).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The activity's current list once its rows read as expected. */
    private static RecyclerView shows(final ListBaseActivity activity, String expected) throws InterruptedException {
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(ListTestSupport.currentList(activity)).toString();
            }
        }));
        // Fetched and laid out once more after the wait, so the caller gets rows bound to the data
        // that matched.
        return ListTestSupport.currentList(activity);
    }

    @Test
    public void playlistIsMadeFilledReorderedFavouredEmptiedRenamedAndDeleted() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        ((TabLayout) tabs.findViewById(R.id.list_activity_tab_layout)).getTabAt(3).select();
        // Tab 3 lists playlists; before any user playlist exists it shows only the default
        // section, a header and three rows.
        RecyclerView tab = shows(tabs, "[Default playlists, Recently added, Most played, Favourites]");
        // Its section header stands on a dark band: the list paints it white once a song has played.
        assertTrue(Color.luminance(((ColorDrawable) tab.getChildAt(0).getBackground()).getColor()) < 0.5f);

        shadowOf(tabs).clickMenuItem(R.id.menu_new_playlist);
        // A name that is only a space leaves confirm disabled.
        assertFalse(typeName(" ").isEnabled());
        enterName("Road trip");
        assertEquals("[Road trip]", query(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", null).toString());
        // Road trip is now the only playlist, so its _id is the first row; that id addresses its
        // members.
        long id = Long.parseLong(query(Audio.Playlists.EXTERNAL_CONTENT_URI, "_id", null).get(0));
        android.net.Uri members = Audio.Playlists.Members.getContentUri("external", id);

        // The new playlist opens the picker: two songs are checked and added.
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        // Making the playlist starts the picker; checking rows 0 and 2 and adding writes those
        // songs as members, read back here in play_order.
        assertEquals(ListSelectActivity.class.getName(), pick.getComponent().getClassName());
        ListSelectActivity select = Robolectric.buildActivity(ListSelectActivity.class, pick).setup().visible().get();
        RecyclerView songs = shows(select, "[First Song, Second Song, untagged]");
        songs.getChildAt(0).performClick();
        songs.getChildAt(2).performClick();
        select.findViewById(R.id.list_action_mode_add).performClick();
        assertRows("[First Song, untagged]", members, "title", null, "play_order");

        // The playlist's row in the playlists tab opens its songs.
        RecyclerView playlists = shows(tabs, "[Default playlists, Recently added, Most played, Favourites, My playlists, Road trip]");
        playlists.getChildAt(playlists.getChildCount() - 1).performClick();
        ListDetailActivity detail = Robolectric.buildActivity(ListDetailActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
        RecyclerView tracks = shows(detail, "[First Song, untagged]");

        // The second argument is false here, where the queue screen's test passes true; dragging
        // row 0 onto row 1 must rewrite play_order in the store.
        ItemTouchHelperCallback drag = new ItemTouchHelperCallback((ItemTouchHelperAdapter) tracks.getAdapter(), false);
        RecyclerView.ViewHolder first = tracks.getChildViewHolder(tracks.getChildAt(0));
        drag.onSelectedChanged(first, ItemTouchHelper.ACTION_STATE_DRAG);
        drag.onMove(tracks, first, tracks.getChildViewHolder(tracks.getChildAt(1)));
        drag.clearView(tracks, first);
        assertRows("[untagged, First Song]", members, "title", null, "play_order");

        // Re-read so the selection below acts on the swapped rows.
        tracks = shows(detail, "[untagged, First Song]");
        // Both are checked; the selection bar's "Add to" dialog (names dark on it) favours them.
        tracks.getChildAt(0).performLongClick();
        // Once the long click has started selection, a plain click on row 1 of the re-fetched list
        // adds it, so both songs are checked.
        ListTestSupport.currentList(detail).getChildAt(1).performClick();
        // The cart action shows a dialog fragment tagged playlist_dialog; idling lets it appear
        // before its list is read.
        detail.findViewById(R.id.list_action_mode_cart).performClick();
        ShadowLooper.idleMainLooper();
        final RecyclerView addTo = (RecyclerView) ((DialogFragment) detail.getFragmentManager()
                .findFragmentByTag("playlist_dialog")).getDialog().findViewById(R.id.recyclerView);
        String rows = "[Default playlists, Now playing, Favourites, Make new playlist, My playlists, Road trip]";
        assertEquals(rows, ListTestSupport.await(rows, new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(addTo).toString();
            }
        }));
        // Every laid-out row, headers included, must have text luminance under one half.
        for (int i = 0; i < addTo.getChildCount(); i++) assertTrue(Color.luminance(((TextView) addTo.getChildAt(i)
                .findViewById(R.id.list_adapter_main_text)).getCurrentTextColor()) < 0.5f);
        // Child 2 is the Favourites row; choosing it raises both songs' rating, so a rating > 0
        // query sorted by title lists them.
        addTo.getChildAt(2).performClick();
        assertRows("[First Song, untagged]", Audio.Media.EXTERNAL_CONTENT_URI, "title", "rating > 0", "title");
        // The playlists tab's Favourites row lists them.
        RecyclerView lists = ListTestSupport.currentList(tabs);
        // Found by its text, since the tab's rows shifted once My playlists appeared.
        lists.getChildAt(ListTestSupport.mainTexts(lists).indexOf("Favourites")).performClick();
        ListDetailActivity favourites = Robolectric.buildActivity(ListDetailActivity.class,
                shadowOf(tabs).getNextStartedActivity()).setup().visible().get();
        shows(favourites, "[First Song, untagged]");

        // Selecting both rows again and removing them through the confirm dialog leaves the
        // playlist with no members, while the playlist itself stays.
        tracks.getChildAt(0).performLongClick();
        ListTestSupport.currentList(detail).getChildAt(1).performClick();
        detail.findViewById(R.id.list_action_mode_remove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertRows("[]", members, "title", null, "play_order");

        // Called directly with the playlist id, this opens a name dialog that enterName fills,
        // after which the store holds only the new name.
        new PlaylistHelper(tabs).showPlayListEditDialog(id, R.string.QMenuRename, null);
        enterName("Night drive");
        assertEquals("[Night drive]", query(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", null).toString());

        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(id);
        // With this one id in the list, removal leaves no playlists in the store.
        PlaylistHelper.removePlayLists(tabs, ids);
        assertEquals("[]", query(Audio.Playlists.EXTERNAL_CONTENT_URI, "name", null).toString());
    }
}
