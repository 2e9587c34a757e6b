package com.almero.app.music.library;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicLibraryListTest {

    private static String rows(MusicLibraryList activity) {
        ListView list = (ListView) activity.findViewById(R.id.skylistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.main_text);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts.toString();
    }

    /** The first-generation list screen opens on the recently added songs and lists them. */
    @Test
    public void recentlyAddedSongsAreListed() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        // As the playlists page opens it: the list id is the number of weeks.
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 32)
                .putExtra("com.almero.app.music.extras.listID", "2");
        final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                .setup().visible().get();
        String expected = "[First Song, Second Song, untagged]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return rows(activity);
            }
        }));
    }
}
