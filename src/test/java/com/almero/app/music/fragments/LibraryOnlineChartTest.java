/*
 * Runs the online chart pages of MusicLibraryList against a local OnlineFeedServer, whose address
 * reaches the app through the almero.multimedia.http system property. setUp saves the current
 * vendor and starts a server with two songs charted in the reverse of their id order. tearDown
 * restores that vendor, clears the property and stops whichever server mServer holds at the end.
 * startAppWithVendor has to run before an activity is built. Each test polls rows or counts
 * through ListTestSupport.await, because the chart loads asynchronously.
 */
package com.almero.app.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.library.MusicLibraryList;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.stub.online.OnlineFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;


/**
 * The online charts as a user meets them: with the carrier set by the devSelectedVendor
 * preference, the online chart page lists the chart the online-feed stand-in holds, ranked;
 * without a network it says so.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryOnlineChartTest {
    /**
     * The running feed server; chartLoadsItsNextPageAtTheEnd replaces it, so tearDown stops the
     * replacement.
     */
    private OnlineFeedServer mServer;
    /**
     * The vendor in effect before the test, put back in tearDown so later tests start with it.
     */
    private int mVendor;

    @Before
    public void setUp() throws Exception {
        mVendor = ModelInfo.getVendor();
        // The realtime chart lists 102 before 101, so the page must rank Low Tide first; a list in
        // insertion order would fail the test.
        mServer = new OnlineFeedServer()
                .add(new OnlineFeedServer.Song("101", "High Tide", "Sea Choir", "a1", "Coast", "al1", 200))
                .add(new OnlineFeedServer.Song("102", "Low Tide", "Sea Choir", "a1", "Coast", "al1", 190))
                .chart(OnlineFeedServer.REALTIME, "102", "101")
                .start(0);
        System.setProperty("almero.multimedia.http", mServer.address());
    }

    @After
    public void tearDown() {
        startAppWithVendor(mVendor);
        System.clearProperty("almero.multimedia.http");
        mServer.stop();
    }

    @Test
    public void realtimeChartPageListsTheChart() throws Exception {
        // The same chart is checked under two carriers. Each pass restarts the app with its vendor
        // and rebuilds the library before building a fresh activity.
        for (int vendor : new int[] {ModelInfo.SKTelecom, ModelInfo.OllehKT}) {
            startAppWithVendor(vendor);
            ListTestSupport.setUpLibraryAndService();
            Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 26);
            final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                    .setup().visible().get();
            // The prefixes are the chart ranks, starting at 1 for the first id in the chart.
            String expected = "[1.Low Tide, 2.High Tide]";
            assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
                public String read() {
                    return rows(activity);
                }
            }));
        }
    }

    /** Scrolled to its end, the chart page loads the chart's next page (a page holds 20 songs). */
    @Test
    public void chartLoadsItsNextPageAtTheEnd() throws Exception {
        OnlineFeedServer server = new OnlineFeedServer();
        String[] ids = new String[25];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(200 + i);
            server.add(new OnlineFeedServer.Song(ids[i], "Song " + (i + 1), "Sea Choir", "a1", "Coast", "al1", 200));
        }
        mServer.stop();
        // The chart takes all 25 ids in order. At 20 songs a page, that gives a first page of 20
        // and a second of 5.
        mServer = server.chart(OnlineFeedServer.REALTIME, ids).start(0);
        System.setProperty("almero.multimedia.http", mServer.address());
        startAppWithVendor(ModelInfo.OllehKT);
        ListTestSupport.setUpLibraryAndService();
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 26);
        final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                .setup().visible().get();
        final ListView list = (ListView) activity.findViewById(R.id.skylistview);
        ListTestSupport.Reading count = new ListTestSupport.Reading() {
            public String read() {
                rows(activity);
                return String.valueOf(list.getCount());
            }
        };
        // Only the first page has loaded at this point, so the count must settle at 20 before the
        // drag.
        assertEquals("20", ListTestSupport.await("20", count));
        // The user drags the list up and lets go.
        long down = SystemClock.uptimeMillis();
        // The loop sends a DOWN at y 1500, then MOVEs at 1200, 900, 600 and 300, timed 0, 30, 60,
        // 90 and 120 ms after the down, so the finger travels 1200 pixels upward.
        for (int y = 1500, action = MotionEvent.ACTION_DOWN; y >= 300; y -= 300, action = MotionEvent.ACTION_MOVE) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + (1500 - y) / 10, action, 500, y, 0));
        }
        // The release lands at the last move's point 200 ms after the down, which completes the
        // gesture; a count of 25 then shows the second page's five songs were appended.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 500, 300, 0));
        assertEquals("25", ListTestSupport.await("25", count));
    }

    /** With no network the online chart page opens, says so and closes, as the code intends. */
    @Test
    public void chartWithoutNetworkSaysSoAndCloses() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        // Clearing both the Wi-Fi and the mobile info leaves the connectivity manager with no
        // network of either type.
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The realtime chart, as the online tab opens it.
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 26);
        final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                .setup().visible().get();
        String expected = "The network is not available.";
        // String.valueOf turns a null toast text into the string null, so polling goes on until
        // the toast appears.
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return String.valueOf(ShadowToast.getTextOfLatestToast());
            }
        }));
        // After its toast, the page has finished itself.
        assertTrue(activity.isFinishing());
    }

    // The carrier preference is read when the app starts.
    private static void startAppWithVendor(int vendor) {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the vendor is stored before onCreate reads it.
        app.getSharedPreferences("musicLibraryPreference", 0).edit().putInt("devSelectedVendor", vendor).commit();
        // Calling onCreate again on the running application makes it pick up the new preference.
        app.onCreate();
    }

    private static String rows(MusicLibraryList activity) {
        ListView list = (ListView) activity.findViewById(R.id.skylistview);
        return ListTestSupport.rowTexts(list);
    }
}
