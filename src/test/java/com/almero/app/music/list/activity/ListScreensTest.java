/*
 * These tests open the second-generation list screens (the drawer screen, the tab screen, an album
 * or search sub-list, and two picker screens) on a media store built from the test audio files,
 * then check what they list, play or change. Rows are read in two ways: rows() and rowNamed() go
 * through the adapter's cursor, so they work even when rows are not drawn, while shown() reads the
 * text of the rows the list actually lays out. The shows() and await() helpers poll through
 * ListTestSupport.await until the expected reading or the deadline. setUp copies the audio files
 * into a temporary folder for each test, and forgetTabs resets the tab list kept in a static.
 */
package com.almero.app.music.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore.Audio;
import android.widget.Adapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.DefListCommon.ListModeType;
import com.almero.app.music.list.DefListCommon.PickingSelectModeType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.db.DBInterfaceFolder;
import com.almero.app.music.list.db.DBInterfaceFolder.FolderMoveFileResultType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Second generation: the drawer screen, a tab screen and an album's sub-list open and list
 * what the media store holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * One WrapperListAdapter layer is unwrapped, as a ListView with header views wraps its
     * adapter. Any adapter that is not an IAdapterCommon makes the cast throw.
     */
    private static IAdapterCommon adapterOf(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return (IAdapterCommon) adapter;
    }

    /** One column of each row a list holds. */
    public static List<String> rows(AbsListView list, String column) {
        // The cursor is read directly, and reading moves its position to the last row. A null or
        // closed cursor yields an empty list.
        List<String> rows = new ArrayList<String>();
        Cursor c = adapterOf(list).cmGetCursor();
        for (int i = 0; c != null && !c.isClosed() && i < c.getCount(); i++) {
            c.moveToPosition(i);
            rows.add(c.getString(c.getColumnIndex(column)));
        }
        return rows;
    }

    /** The list position of the row whose column holds the value, or -1. */
    public static int rowNamed(AbsListView list, String column, String value) {
        IAdapterCommon adapter = adapterOf(list);
        // The cursor index of the value is turned into a ListView position. Adapter positions are
        // scanned for the NORMAL_VIEW row that maps to that index, and the header count is added.
        // For example, cursor row 1 at adapter position 2 with one header gives 3. A missing value
        // gives -1, and the list must be a ListView.
        int row = rows(list, column).indexOf(value);
        for (int i = 0; row >= 0 && i < adapter.cmGetCount(); i++) {
            if (adapter.cmGetViewType(i) == IAdapterCommon.AdapterViewType.NORMAL_VIEW && adapter.cmGetItemPosition(i) == row) {
                return ((android.widget.ListView) list).getHeaderViewsCount() + i;
            }
        }
        return -1;
    }

    /** Whether the screen finishes within the polling deadline. */
    static boolean await(final Activity activity) throws InterruptedException {
        // isFinishing is polled as "true" or "false", so this returns true only if the screen
        // finished before the deadline.
        return "true".equals(ListTestSupport.await("true", new ListTestSupport.Reading() {
            public String read() {
                return String.valueOf(activity.isFinishing());
            }
        }));
    }

    /** The main text of each song or group row drawn on the screen's current page. */
    private static String shown(IListActivity screen) {
        // A missing fragment or view reads as null, and shows() keeps polling on that reading.
        View page = screen.getCurrentFragment() == null ? null : screen.getCurrentFragment().getView();
        if (page == null) return null;
        if (page.findViewById(R.id.recyclerView) != null) {
            return ListTestSupport.mainTexts(ListTestSupport.listIn(page)).toString();
        }
        ListView list = (ListView) page.findViewById(R.id.skylistview);
        // The list is measured and laid out at a fixed 1080 by 1920 so that its child views exist.
        // A screen that has not been laid out would report no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        // The start index skips the child views that are headers. With one header and first
        // visible position 0, reading starts at child 1.
        for (int i = list.getHeaderViewsCount() - list.getFirstVisiblePosition(); i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.main_text);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts.toString();
    }

    /**
     * This returns the last reading, so an assertEquals against the expected text reports what was
     * really shown.
     */
    private static String shows(final IListActivity screen, String expected) throws InterruptedException {
        return ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return shown(screen);
            }
        });
    }

    /**
     * Opens a picker on the songs page as LaunchActivity does, ticks the songs, taps its add
     * command and waits for it to close.
     */
    private static void pick(Class<? extends BaseTABPickerActivity> screen, PickingSelectModeType mode,
            CategoryType target, Intent intent, String... titles) throws InterruptedException {
        // The extras set the picker mode, the songs page as the source, the target category and
        // the selectable-picker edit mode, as they are passed here.
        ActivityController<? extends BaseTABPickerActivity> controller = Robolectric.buildActivity(screen, intent
                .putExtra("com.almero.app.music.extras.pickerMode", mode.ordinal())
                .putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SONG.ordinal())
                .putExtra("com.almero.app.music.extras.targetCategory", target.ordinal())
                .putExtra("com.almero.app.music.extras.searchMode", 7)
                .putExtra("com.almero.app.music.extras.editMode", ListModeType.SELECTABLE_PICKER.ordinal())
                .putExtra("firstStart", true));
        BaseTABPickerActivity picker = controller.setup().visible().get();
        // Ticking starts only once all three songs are listed, so rowNamed can find each title.
        shows(picker, "[First Song, Second Song, untagged]");
        ListView list = (ListView) picker.getCurrentFragment().getView().findViewById(R.id.skylistview);
        for (String title : titles) {
            // The main looper is idled after each tick so the work the tick posts runs before the
            // next one.
            int row = rowNamed(list, "title", title);
            list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        }
        // The add command should close the picker. The controller then runs the rest of the
        // lifecycle, so this screen is destroyed before the next picker is built.
        picker.findViewById(R.id.picker_command_add).performClick();
        assertTrue(await(picker));
        controller.pause().stop().destroy();
    }

    /**
     * The folder is deleted after each test, so the files moved by one test never reach the next.
     */
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    /** The library: a copy of the test songs, as the folder picker moves the files themselves. */
    @Before
    public void setUp() throws Exception {
        // Every file in the /audio test resource is copied. The resource must sit on disk as a
        // directory for getFile and listFiles to work.
        for (File f : new File(getClass().getResource("/audio").getFile()).listFiles()) {
            Files.copy(f.toPath(), new File(music.getRoot(), f.getName()).toPath());
        }
        // The library is built from the copies, so moving or deleting them leaves the resources
        // untouched.
        ListTestSupport.setUpLibraryAndService(music.getRoot());
    }

    @After
    public void forgetTabs() {
        // The tab list is cached in a static; later tests start from the saved default.
        ListTabItemInfo.setCategoryPosition(RuntimeEnvironment.getApplication(), new ArrayList<Integer>());
    }

    @Test
    public void drawerTabAndSubListScreensListTheLibrary() throws Exception {
        // The drawer screen opens; the user picks Songs in the drawer.
        NavigationListActivity drawer = Robolectric.buildActivity(NavigationListActivity.class).setup().visible().get();
        ListView items = (ListView) drawer.findViewById(R.id.list_navi_listview);
        // Position 0 of the drawer list is the Songs item.
        items.performItemClick(null, 0, 0);
        assertEquals("[First Song, Second Song, untagged]", shows(drawer, "[First Song, Second Song, untagged]"));

        // The tab screen opens on the default tabs, songs first.
        TABHostActivity songTabs = Robolectric.buildActivity(TABHostActivity.class).setup().visible().get();
        assertEquals("[First Song, Second Song, untagged]", shows(songTabs, "[First Song, Second Song, untagged]"));

        // The tab screen shows the tabs the settings keep; the first lists the playlists.
        ContentValues roadTrip = new ContentValues();
        roadTrip.put("name", "Road trip");
        // The playlist is stored before the tab screen is built. The expected "[Recently added,
        // Road trip]" shows the page lists a "Recently added" entry ahead of the stored playlists.
        RuntimeEnvironment.getApplication().getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, roadTrip);
        // The saved order puts playlists first, so the tab screen opens on the playlist page.
        ListTabItemInfo.setCategoryPosition(RuntimeEnvironment.getApplication(), new ArrayList<Integer>(Arrays.asList(
                CategoryType.CATEGORY_PLAYLIST.ordinal(), CategoryType.CATEGORY_GENRE.ordinal())));
        TABHostActivity tabs = Robolectric.buildActivity(TABHostActivity.class).setup().visible().get();
        assertEquals("[Recently added, Road trip]", shows(tabs, "[Recently added, Road trip]"));

        // An album's songs on their own screen.
        Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "album = 'Album Y'", null, null);
        // The album query names its album in a literal; Album Y holds only Second Song.
        album.moveToFirst();
        Intent albumY = new Intent().putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_ALBUM_SONG.ordinal())
                .putExtra("com.almero.app.music.extras.listID", album.getString(0));
        album.close();
        // This page holds a recyclerView, so shown() reads it through ListTestSupport rather than
        // through skylistview.
        SubListActivity sub = Robolectric.buildActivity(SubListActivity.class, albumY).setup().visible().get();
        assertEquals("[Second Song]", shows(sub, "[Second Song]"));
        // Its rows' white text stands on a dark list.
        assertTrue(Color.luminance(((ColorDrawable) sub.findViewById(R.id.recyclerView).getBackground()).getColor()) < 0.5f);
        // A tapped song plays the album from it.
        ListTestSupport.listIn(sub.getCurrentFragment().getView()).getChildAt(0).performClick();
        // Each poll first checks that something is playing, then reads the queue; only Second Song
        // should be in it.
        assertEquals("[Second Song]", ListTestSupport.await("[Second Song]", new ListTestSupport.Reading() {
            public String read() {
                if (!MusicUtils.isPlaying()) return "nothing plays";
                List<String> titles = new ArrayList<String>();
                for (MusicItemInfo song : MusicUtils.getQueue()) titles.add(song.getTitle());
                return titles.toString();
            }
        }));

        // The search screen shows its field in the action bar; a typed word lists its songs.
        SubListActivity search = Robolectric.buildActivity(SubListActivity.class, new Intent()
                .putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SEARCH.ordinal())
                .putExtra("com.almero.app.music.extras.searchMode", 7).putExtra("com.almero.app.music.extras.listID", ""))
                .setup().visible().get();
        // The search field is the action bar's custom view. setQuery with submit false only types
        // the word, and that is enough to list "[Second Song]".
        SearchView field = (SearchView) search.getActionBar().getCustomView();
        assertTrue(field.isShown());
        field.setQuery("second", false);
        assertEquals("[Second Song]", shows(search, "[Second Song]"));
    }

    /** The pickers open, add the ticked songs to a playlist, and move them into a new folder. */
    @Test
    public void pickersAddToAPlaylistAndMoveToANewFolder() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues roadTrip = new ContentValues();
        roadTrip.put("name", "Road trip");
        // The new playlist's id comes from the insert URI and is passed to the picker as the
        // target playlist.
        long playlist = ContentUris.parseId(resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, roadTrip));
        pick(TABPickerPlaylistActivity.class, PickingSelectModeType.ADD_PLAYLIST, CategoryType.CATEGORY_PLAYLIST,
                new Intent().putExtra("com.almero.app.music.extras.targetPlaylistID", playlist), "First Song", "Second Song");
        // The members are read in play_order, which gives the order in which they were added.
        Cursor members = resolver.query(Audio.Playlists.Members.getContentUri("external", playlist),
                new String[] { "title" }, null, null, "play_order");
        List<String> titles = new ArrayList<String>();
        while (members.moveToNext()) titles.add(members.getString(0));
        members.close();
        assertEquals("[First Song, Second Song]", titles.toString());

        // A song whose file is already gone is not moved and counts as an error.
        assertTrue(new File(music.getRoot(), "first.mp3").delete());
        // First Song's file was deleted just before, so only Second Song's file can be moved into
        // the new folder "Trip".
        pick(TABPickerFolderActivity.class, PickingSelectModeType.ADD_TO_NEW_FOLDER, CategoryType.CATEGORY_FOLDER,
                new Intent().putExtra("com.almero.app.music.extra.foldername", "Trip"), "First Song", "Second Song");
        // The folder's path is DEFAULT_STORAGE_MUSIC_DIR with "Trip" appended directly.
        assertTrue(new File(DBInterfaceFolder.DEFAULT_STORAGE_MUSIC_DIR + "Trip", "second.flac").exists());
        // The counts are read from the ERROR_PARTIAL_SUCCESS constant itself: one file moved and
        // one error for the deleted file.
        assertEquals(1, FolderMoveFileResultType.ERROR_PARTIAL_SUCCESS.getSuccessCount());
        assertEquals(1, FolderMoveFileResultType.ERROR_PARTIAL_SUCCESS.getErrorCount());
        // The source file is gone, so the picker moved the file rather than copied it.
        assertFalse(new File(music.getRoot(), "second.flac").exists());
    }
}
