package com.almero.app.music.library.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListTabActivityTest {

    @Before
    public void setUp() {
        ListTestSupport.setUpLibraryAndService();
    }

    @Test
    public void tabsListTheLibraryAndAnAlbumOpensItsSongs() {
        ListTabActivity activity = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.list_activity_tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Songs", tabs.getTabAt(0).getText().toString());
        assertEquals("[First Song, Second Song, untagged]", ListTestSupport.mainTexts(ListTestSupport.currentList(activity)).toString());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView albums = ListTestSupport.currentList(activity);
        assertEquals("[<unknown>, Album X, Album Y]", ListTestSupport.mainTexts(albums).toString());

        albums.getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        FragmentInfo info = detail.getParcelableExtra("bundle.key.fragment");
        assertEquals(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, info.getCategory());
    }
}
