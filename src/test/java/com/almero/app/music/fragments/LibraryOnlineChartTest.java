package com.almero.app.music.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.almero.app.music.library.MusicLibraryList;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibraryOnlineChartTest {

    /** With no network the online chart page opens, says so and closes, as the code intends. */
    @Test
    public void chartWithoutNetworkSaysSoAndCloses() throws Exception {
        ListTestSupport.setUpLibraryAndService();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // The realtime chart, as the online tab opens it.
        Intent intent = new Intent().putExtra("com.almero.app.music.extras.category", 26);
        final MusicLibraryList activity = Robolectric.buildActivity(MusicLibraryList.class, intent)
                .setup().visible().get();
        String expected = "The network is not available.";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return String.valueOf(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertTrue(activity.isFinishing());
    }
}
