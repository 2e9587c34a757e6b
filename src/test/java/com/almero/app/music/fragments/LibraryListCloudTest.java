package com.almero.app.music.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.cloud.MusicCloudReceiver;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.library.MusicLibraryTabHost;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.stub.cloudbox.CloudBoxApp;
import com.almero.stub.cloudbox.CloudBoxServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The cloud box as a user meets it: on a phone of the box's carrier, signed in to the box app,
 * the cloud tab of the library lists the box's songs, and tapping one streams it from the box
 * through the playback service; signing out of the box app takes the box's songs off the list and
 * the queue.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LibraryListCloudTest {
    private CloudBoxServer mServer;

    @After
    public void tearDown() {
        System.clearProperty("almero.multimedia.https");
        if (mServer != null) mServer.stop();
    }

    @Test
    public void cloudTabListsTheBoxAndPlaysASongFromIt() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        byte[] first = Files.readAllBytes(Paths.get(getClass().getResource("/audio/first.mp3").toURI()));
        mServer = new CloudBoxServer("box-1")
                .add(new CloudBoxServer.Song("1001", "first.mp3", "Cloud One", "Box Artist", "Box Album", 3, 128,
                        20240101120000L, first))
                .add(new CloudBoxServer.Song("1002", "second.mp3", "Cloud Two", "Box Artist", "Box Album", 3, 128,
                        20240102120000L, new byte[] {1, 2, 3}))
                .start(0);
        mServer.trustOnThisMachine();
        System.setProperty("almero.multimedia.https", mServer.address());

        // The box's carrier, with the box switched on, read when the app starts; on Wi-Fi.
        app.getSharedPreferences("musicLibraryPreference", 0).edit()
                .putInt("devSelectedVendor", ModelInfo.LGUPlus)
                .putLong("devFunctionmask_music3.0_changed", ModelInfo.USE_UPLUS_BOX_ENABLE).commit();
        app.onCreate();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final MusicPlaybackService service = ListTestSupport.setUpLibraryAndService();
        CloudBoxApp boxApp = new CloudBoxApp("box-1", 3600000L).register(app);

        MusicLibraryTabHost activity = Robolectric.buildActivity(MusicLibraryTabHost.class).setup().visible().get();
        // The library opens on its songs tab (the pager settles on it 200 ms after start); then the
        // user picks the box's tab, the first.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.getActionBar().setSelectedNavigationItem(0);
        final Fragment page = activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.music_pager + ":0");
        String expected = "[Cloud One, Cloud Two]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return rows(page);
            }
        }));

        // The player streams what the box serves at the song's URL with the session.
        String url = "https://" + mServer.address() + "/file?ID=1001&SESSION_ID=box-1";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ListView list = (ListView) page.getView().findViewById(R.id.cloudlistview);
        for (int i = 0; i < list.getChildCount(); i++) { // the rows under their index letter
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.main_text);
            if (t != null && "Cloud One".contentEquals(t.getText())) list.performItemClick(list.getChildAt(i), i, 0);
        }
        assertEquals("Cloud One true", ListTestSupport.await("Cloud One true", new ListTestSupport.Reading() {
            public String read() {
                return service.getTrackName() + " " + service.isPlaying();
            }
        }));
        assertEquals(url, service.getPath());
        try (InputStream in = new URL(service.getPath()).openStream()) {
            assertArrayEquals(first, in.readAllBytes());
        }

        // The account signs out of the box app: the box's songs leave the list and the queue.
        // (On a phone the screen's receiver hears it before the app's manifest receiver, which
        // Robolectric registered first: it is put behind.)
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof MusicCloudReceiver) {
                app.unregisterReceiver(w.getBroadcastReceiver());
                app.registerReceiver(w.getBroadcastReceiver(), w.getIntentFilter());
            }
        }
        final Uri queue = MusicQueueStore.MusicQueueColumns.CONTENT_URI;
        assertEquals(2, app.getContentResolver().query(queue, null, null, null, null).getCount());
        boxApp.signOut(app);
        assertEquals("list hidden 0", ListTestSupport.await("list hidden 0", new ListTestSupport.Reading() {
            public String read() {
                return rows(page) + " " + app.getContentResolver().query(queue, null, null, null, null).getCount();
            }
        }));
        List<String> commands = new ArrayList<String>();
        for (Intent started : shadowOf(app).getAllStartedServices()) commands.add(started.getStringExtra("command"));
        assertTrue(commands.contains("clearQueue"));
    }

    private static String rows(Fragment page) {
        if (page == null || page.getView() == null) return "no page";
        ListView list = (ListView) page.getView().findViewById(R.id.cloudlistview);
        if (list.getVisibility() != View.VISIBLE) return "list hidden";
        return ListTestSupport.rowTexts(list);
    }
}
