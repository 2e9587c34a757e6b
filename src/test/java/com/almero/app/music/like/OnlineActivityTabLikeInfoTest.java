package com.almero.app.music.like;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.library.MusicLibraryTabHost;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.stub.online.OnlineFeedServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The "like" screen as a user meets it: on a phone of an online carrier, a song's
 * context menu in the library offers the online service; the screen it opens lists the songs the
 * online-feed stand-in holds that match the song's title, and on its video tab the matching videos.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineActivityTabLikeInfoTest {
    private OnlineFeedServer mServer;

    @After
    public void tearDown() {
        System.clearProperty("almero.multimedia.http");
        if (mServer != null) mServer.stop();
    }

    @Test
    public void songMenuOpensTheOnlineMatchesOfTheSong() throws Exception {
        mServer = new OnlineFeedServer()
                .add(new OnlineFeedServer.Song("301", "First Song", "Artist A", "a1", "Album X", "al1", 200))
                .add(new OnlineFeedServer.Song("302", "Low Tide", "Sea Choir", "a2", "Coast", "al2", 190))
                .add(new OnlineFeedServer.Song("303", "First Song (Live)", "Artist A", "a1", "Live", "al3", 230))
                .add(new OnlineFeedServer.Video("v1", "First Song video", "Artist A", "2012-03-01", 200,
                        "http://video/v1"))
                .add(new OnlineFeedServer.Video("v2", "Tide video", "Sea Choir", "2013-04-02", 190, "http://video/v2"))
                .start(0);
        System.setProperty("almero.multimedia.http", mServer.address());
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("musicLibraryPreference", 0).edit()
                .putInt("devSelectedVendor", ModelInfo.SKTelecom).commit();
        app.onCreate();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ListTestSupport.setUpLibraryAndService();

        // The songs tab of the library; a long press on "First Song" and its online-service item.
        MusicLibraryTabHost library = Robolectric.buildActivity(MusicLibraryTabHost.class).setup().visible().get();
        final Fragment songs = library.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.music_pager + ":0");
        String shown = "[First Song, Second Song, untagged]";
        assertEquals(shown, ListTestSupport.await(shown, new ListTestSupport.Reading() {
            public String read() {
                return songs.getView() == null ? "no page"
                        : texts((ListView) songs.getView().findViewById(R.id.skyindexedlistview), R.id.main_text);
            }
        }));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView list = (ListView) songs.getView().findViewById(R.id.skyindexedlistview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.main_text);
            if (t != null && "First Song".contentEquals(t.getText())) list.getChildAt(i).performLongClick();
        }
        ShadowLooper.idleMainLooper();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (app.getString(R.string.QMenuShareOnlineService).equals(items.getItem(i).toString())) {
                menu.getListView().performItemClick(null, i, 0);
            }
        }
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(library).getNextStartedActivity();

        OnlineActivityTabLikeInfo screen = open(opened);
        String expected = "[First Song, First Song (Live)]";
        assertEquals(expected, ListTestSupport.await(expected, matches(screen)));

        // The user taps a match; looking the song up again lists the match tapped first. While
        // the lookup's worker finds the rows, the list holds only rows it was told of (or its next
        // layout throws).
        ListView rows = (ListView) screen.findViewById(R.id.skylikebaselist);
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        OnlineActivityTabLikeInfo again = open(opened);
        Thread.sleep(1000);
        rows = (ListView) again.findViewById(R.id.skylikebaselist);
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        expected = "[First Song (Live), First Song]";
        assertEquals(expected, ListTestSupport.await(expected, matches(again)));

        // Its second tab, the video search, lists the videos of the song.
        ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        assertEquals("[First Song video]", ListTestSupport.await("[First Song video]", matches(screen)));
        // Its row reads the upload date and the uploader.
        assertEquals("[2012-03-01_Artist A]",
                texts((ListView) screen.findViewById(R.id.skylikebaselist), R.id.SubText));
    }

    private static OnlineActivityTabLikeInfo open(Intent intent) {
        ActivityController<OnlineActivityTabLikeInfo> like =
                Robolectric.buildActivity(OnlineActivityTabLikeInfo.class, intent).create();
        // Robolectric's TabHost selects no tab as it is added; a phone's selects the first.
        ((TabHost) like.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
        return like.start().resume().visible().get();
    }

    /** The main text of each row on the screen's current tab. */
    private static ListTestSupport.Reading matches(final OnlineActivityTabLikeInfo screen) {
        return new ListTestSupport.Reading() {
            public String read() {
                View page = screen.findViewById(R.id.skylikebaselist);
                return page == null ? "no page" : texts((ListView) page, R.id.MainText);
            }
        };
    }

    private static String texts(ListView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(id);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts.toString();
    }
}
