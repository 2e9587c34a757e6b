package com.almero.app.music.list.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.adapter.IAdapterCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 27, second generation: the drawer screen, a tab screen and an album's sub-list open and list
 * what the media store holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    private static IAdapterCommon adapterOf(AbsListView list) {
        Adapter adapter = list.getAdapter();
        if (adapter instanceof WrapperListAdapter) adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        return (IAdapterCommon) adapter;
    }

    /** One column of each row a list holds. */
    public static List<String> rows(AbsListView list, String column) {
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
        return "true".equals(ListTestSupport.await("true", new ListTestSupport.Reading() {
            public String read() {
                return String.valueOf(activity.isFinishing());
            }
        }));
    }

    /** The main text of each song or group row drawn on the screen's current page. */
    private static String shown(IListActivity screen) {
        View page = screen.getCurrentFragment() == null ? null : screen.getCurrentFragment().getView();
        if (page == null) return null;
        if (page.findViewById(R.id.recyclerView) != null) {
            return ListTestSupport.mainTexts(ListTestSupport.listIn(page)).toString();
        }
        ListView list = (ListView) page.findViewById(R.id.skylistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        for (int i = list.getHeaderViewsCount() - list.getFirstVisiblePosition(); i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.main_text);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts.toString();
    }

    private static String shows(final IListActivity screen, String expected) throws InterruptedException {
        return ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return shown(screen);
            }
        });
    }

    @Before
    public void setUp() {
        ListTestSupport.setUpLibraryAndService();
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
        items.performItemClick(null, 0, 0);
        assertEquals("[First Song, Second Song, untagged]", shows(drawer, "[First Song, Second Song, untagged]"));

        // The tab screen opens on the default tabs, songs first.
        TABHostActivity songTabs = Robolectric.buildActivity(TABHostActivity.class).setup().visible().get();
        assertEquals("[First Song, Second Song, untagged]", shows(songTabs, "[First Song, Second Song, untagged]"));

        // The tab screen shows the tabs the settings keep; the first lists the playlists.
        ContentValues roadTrip = new ContentValues();
        roadTrip.put("name", "Road trip");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, roadTrip);
        ListTabItemInfo.setCategoryPosition(RuntimeEnvironment.getApplication(), new ArrayList<Integer>(Arrays.asList(
                CategoryType.CATEGORY_PLAYLIST.ordinal(), CategoryType.CATEGORY_GENRE.ordinal())));
        TABHostActivity tabs = Robolectric.buildActivity(TABHostActivity.class).setup().visible().get();
        assertEquals("[Recently added, Road trip]", shows(tabs, "[Recently added, Road trip]"));

        // An album's songs on their own screen.
        Cursor album = RuntimeEnvironment.getApplication().getContentResolver().query(Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] { "_id" }, "album = 'Album Y'", null, null);
        album.moveToFirst();
        Intent albumY = new Intent().putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_ALBUM_SONG.ordinal())
                .putExtra("com.almero.app.music.extras.listID", album.getString(0));
        album.close();
        SubListActivity sub = Robolectric.buildActivity(SubListActivity.class, albumY).setup().visible().get();
        assertEquals("[Second Song]", shows(sub, "[Second Song]"));
        // Its rows' white text stands on a dark list.
        assertTrue(Color.luminance(((ColorDrawable) sub.findViewById(R.id.recyclerView).getBackground()).getColor()) < 0.5f);
    }
}
