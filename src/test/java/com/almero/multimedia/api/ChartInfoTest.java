package com.almero.multimedia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.client.MultimediaClient;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.data.vendor.DsrakFeedData;
import com.almero.multimedia.data.vendor.MelonFeedData;
import com.almero.multimedia.data.vendor.YtFeedData;
import com.almero.stub.online.OnlineFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * Online charts, a track's online lookup and the video search, through the multimedia
 * client against the online-feed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartInfoTest {
    private static final int REALTIME_CHART = 20;

    private Context mContext;
    private OnlineFeedServer mServer;
    private Object mResponse;
    private int mCode;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = new OnlineFeedServer();
        String[] chart = new String[25];
        for (int i = 1; i <= 25; i++) {
            mServer.add(new OnlineFeedServer.Song("s" + i, "Song " + i, "Artist " + (i % 3), "a" + (i % 3),
                    "Album " + (i % 5), "al" + (i % 5), 180 + i));
            chart[i - 1] = "s" + (26 - i);
        }
        mServer.add(new OnlineFeedServer.Song("s99", "Morning Tide", "Sea Choir", "a9", "Coast", "al9", 200)
                        .lyrics("Waves at dawn"))
                .add(new OnlineFeedServer.Video("v1", "Morning Tide (live)", "Sea Choir", "2012-03-01", 210,
                        "http://127.0.0.1/v1"))
                .chart(OnlineFeedServer.REALTIME, chart)
                .start(0);
        System.setProperty("almero.multimedia.http", mServer.address());
    }

    @After
    public void tearDown() {
        System.clearProperty("almero.multimedia.http");
        mServer.stop();
    }

    @Test
    public void chartListsPagesOnAndSearchFindsASong() throws Exception {
        for (int vendor : new int[] {1, 2}) {
            FeedData first = (FeedData) request(new ChartInfo(mContext, vendor, REALTIME_CHART));
            assertEquals(MultimediaClient.FEED_DONE, mCode);
            assertEquals(20, first.getFeedItems().size());
            assertEquals("Song 25", first.getFeedItems().get(0).getTitle());
            assertEquals(1, rank(first.getFeedItems().get(0)));

            ChartInfo more = new ChartInfo(mContext, vendor, REALTIME_CHART);
            more.getFeedQueryInstance().setStartIndex(20);
            List<FeedItem> rest = ((FeedData) request(more)).getFeedItems();
            assertEquals(5, rest.size());
            assertEquals("Song 5", rest.get(0).getTitle());
            assertEquals(21, rank(rest.get(0)));

            VideoFeed search = new VideoFeed(mContext, vendor);
            search.setKeywords("morning tide");
            List<FeedItem> found = ((FeedData) request(search)).getFeedItems();
            assertEquals(1, found.size());
            assertEquals("s99", found.get(0).getItemId());
            assertEquals("Sea Choir", found.get(0).getArtistName());
        }
    }

    @Test
    public void searchTakesTheWordsSetLast() throws Exception {
        for (int vendor : new int[] {1, 2}) {
            VideoFeed search = new VideoFeed(mContext, vendor);
            search.setKeywords("song 25");
            search.setKeywords("morning tide");
            List<FeedItem> found = ((FeedData) request(search)).getFeedItems();
            assertEquals(1, found.size());
            assertEquals("s99", found.get(0).getItemId());
        }
    }

    @Test
    public void lookupOfATrackGivesItsDetailsLyricsAlbumArtistAndVideos() throws Exception {
        MelonFeedData detail = (MelonFeedData) request(new SongDetailInfo(mContext, 1, "s99"));
        System.gc();
        assertEquals("Morning Tide", detail.getAlbumInfo().getTitle());
        assertEquals("Waves at dawn", request(new LyricsInfo(mContext, 1, "s99")));
        assertEquals("Waves at dawn", request(new LyricsInfo(mContext, 2, "s99")));
        List<FeedItem> album = ((FeedData) request(new AlbumSongListInfo(mContext, 2, "al1"))).getFeedItems();
        assertEquals(5, album.size());
        assertEquals("Song 1", album.get(0).getTitle());
        MelonFeedData albums = (MelonFeedData) request(new ArtistAlbumInfo(mContext, 1, "a1"));
        assertEquals("al1", albums.getItems().get(0).getItemId());
        assertEquals(5, albums.getItems().size());

        VideoFeed videos = new VideoFeed(mContext, 0);
        videos.setKeywords("sea choir");
        YtFeedData data = (YtFeedData) request(videos);
        assertEquals(1, data.getItems().size());
        assertEquals("Morning Tide (live)", data.getItems().get(0).getTitle());
        assertEquals("http://127.0.0.1/v1", data.getItems().get(0).getDefaultPlayUrl());
    }

    @Test
    public void endedServiceRefusesFeedsAndItsStatusSaysSo() throws Exception {
        mServer.serviceStatus(-1, "The service has ended");

        assertNull(request(new ChartInfo(mContext, 1, REALTIME_CHART)));
        assertEquals(MultimediaClient.IOEXCEPTION, mCode);

        MelonFeedData notice = (MelonFeedData) request(new ServiceStatusInfo(mContext, 1));
        MelonFeedData.Contents first = notice.getItems().get(0);
        assertEquals("-1", first.getNotifyMessageCode());
        assertEquals("The service has ended", first.getNotifyMessage());

        DsrakFeedData status = (DsrakFeedData) request(new ServiceStatusInfo(mContext, 2));
        DsrakFeedData.Service service = (DsrakFeedData.Service) status.getServiceStatus();
        assertEquals("Y", service.getServiceStatus());
        assertEquals("-1", service.getServiceStatusCode());
    }

    @Test
    public void noRequestWithoutANetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        ChartInfo chart = new ChartInfo(mContext, 1, REALTIME_CHART);
        chart.setOnResponseListener(new AbstractMultimediaClient.OnResponseListener() {
            public void onResponse(Object response, int code) {
            }
        });
        assertFalse(chart.request());
    }

    private static int rank(FeedItem item) {
        return item instanceof MelonFeedData.Contents ? ((MelonFeedData.Contents) item).getCurrentRank()
                : ((DsrakFeedData.SongList) item).getCurrentRank();
    }

    // Sends the request and runs the main looper until the client hands over its answer.
    private Object request(ClientConnectionInterface api) throws InterruptedException {
        mCode = 0;
        mResponse = null;
        api.setOnResponseListener(new AbstractMultimediaClient.OnResponseListener() {
            public void onResponse(Object response, int code) {
                mResponse = response;
                mCode = code;
            }
        });
        assertTrue(api.request());
        for (int i = 0; i < 500 && mCode == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", mCode != 0);
        return mResponse;
    }
}
