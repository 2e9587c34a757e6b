/*
 * Before each test it starts a local HTTPS box server holding two songs, points the multimedia
 * client at the server through the almero.multimedia.https system property, and creates and
 * initialises the app's session; after each test it clears the property and stops the server. The
 * first test registers the box app, lets its broadcast give the session an id, fetches the song
 * list with that id, reads a song's file by URL and checks that signing out clears the session.
 * requestSongs is the shared path for list requests. It builds a fresh cloud client, registers a
 * listener that stores the response and code, and polls until a code arrives.
 */
package com.almero.app.music.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.cloud.CloudCreator;
import com.almero.multimedia.cloud.UPlusBox;
import com.almero.multimedia.common.CloudGenericData;
import com.almero.multimedia.data.vendor.UPlusFeedData;
import com.almero.multimedia.query.vendor.UPlusFeedQuery;
import com.almero.stub.cloudbox.CloudBoxApp;
import com.almero.stub.cloudbox.CloudBoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The cloud-box session from the box app's broadcast (kept by the app's
 * MusicCloudReceiver), the box's song list and a song's file, through the app's session and the
 * multimedia cloud client against the stand-ins. The JDK's TLS (the box's HTTPS) runs in place of
 * Robolectric's Conscrypt.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UPlusBoxSessionTest {
    /**
     * The bytes the server serves for f1; the download is compared with them byte for byte.
     */
    private static final byte[] SONG_FILE = {'I', 'D', '3', 4, 0, 0};

    private Context mContext;
    private CloudBoxServer mServer;
    private UPlusBoxSession mSession;
    /**
     * The listener writes this field and requestSongs reads it once its wait ends.
     */
    private Object mResponse;
    /**
     * 0 means no answer yet, so requestSongs only ends its wait early for a non-zero code.
     */
    private int mCode;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        // The second song has no album, and the list check later expects that title to come back
        // as null.
        mServer = new CloudBoxServer("box-session-1")
                .add(new CloudBoxServer.Song("f1", "first.mp3", "First", "Box Artist", "Box Album", 125, 320,
                        20240101120000L, SONG_FILE))
                .add(new CloudBoxServer.Song("f2", "second.mp3", "Second", "Box Artist", null, 98, 192,
                        20240102120000L, new byte[] {1, 2, 3}))
                .start(0);
        mServer.trustOnThisMachine();
        System.setProperty("almero.multimedia.https", mServer.address());
        mSession = (UPlusBoxSession) SessionFactory.getCloudSessionInstance(SessionFactory.TYPE_UPLUSBOX, mContext);
        mSession.sessionInit();
    }

    @After
    public void tearDown() {
        // Cleared so that later tests in the same JVM do not reach a server that has stopped.
        System.clearProperty("almero.multimedia.https");
        mServer.stop();
    }

    @Test
    public void sessionFromTheBoxAppListsTheBoxSongsAndServesTheirFiles() throws Exception {
        CloudBoxApp boxApp = new CloudBoxApp("box-session-1", 3600000L).register(mContext);
        // Registering the box app alone leaves the session without an id. refreshSession asks for
        // one, and the id is only there after the main looper is idled.
        assertFalse(mSession.isValidSession());
        mSession.refreshSession();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSession.isValidSession());
        assertEquals("box-session-1", mSession.getSession());

        UPlusFeedData data = (UPlusFeedData) requestSongs((String) mSession.getSession());
        // 1 is the code of a successful list response; the refused case below gets 2001.
        assertEquals(1, mCode);
        assertEquals(2, data.getTotal());
        assertEquals("Y", data.getChange());
        List<UPlusFeedData.FileList> songs = data.getItems();
        assertEquals("First", songs.get(0).getSongTitle());
        assertEquals("Box Artist", songs.get(0).getArtistName());
        // The duration comes back as text, "125" for the first song.
        assertEquals("125", songs.get(0).getDuration());
        assertNull(songs.get(1).getAlbumTitle());
        // The session id is appended to the listed download URL before the URL is opened.
        try (InputStream in = new URL(songs.get(0).getDownLoadURL() + "&SESSION_ID=box-session-1").openStream()) {
            assertArrayEquals(SONG_FILE, in.readAllBytes());
        }
        UPlusFeedQuery download = new UPlusFeedQuery(mContext, "box-session-1");
        download.setQueryType(CloudGenericData.UPLUS_MUSIC_SIMPLE_DOWNLOAD);
        download.setId(songs.get(0).getSongID());
        assertTrue(download.makeRequestQuery().startsWith("https://"));

        // Signing out in the box app also reaches the session through the main looper, which
        // leaves it with no id.
        boxApp.signOut(mContext);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mSession.getSession());
    }

    @Test
    public void aSessionTheBoxDoesNotKnowIsRefused() throws Exception {
        // An id the server does not hold gets the response "no session" and code 2001.
        assertEquals("no session", requestSongs("old-session"));
        assertEquals(2001, mCode);
    }

    private Object requestSongs(String session) throws InterruptedException {
        UPlusBox box = (UPlusBox) new CloudCreator(1, mContext).createCloud();
        box.initCloud();
        // Reset before sending, so a code from an earlier call cannot end this wait early.
        mCode = 0;
        box.setOnResonseListener(new AbstractMultimediaClient.OnResponseListener() {
            public void onResponse(Object response, int code) {
                mResponse = response;
                mCode = code;
            }
        });
        box.requestSongs(session, 0);
        // Waits up to 500 rounds of 10 ms, about five seconds, and idles the main looper each
        // round so a listener posted there can run. After a timeout it returns whatever response
        // was last stored.
        for (int i = 0; i < 500 && mCode == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return mResponse;
    }
}
