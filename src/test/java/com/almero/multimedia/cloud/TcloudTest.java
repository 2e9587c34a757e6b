package com.almero.multimedia.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.almero.stub.cloudstorage.CloudAccountProvider;
import com.almero.stub.cloudstorage.CloudStorageServer;
import com.pelridor.core.mediacursor.PhotoMedia;
import com.skt.tcloud.lib.TCloudResultCode;
import com.skt.tcloud.lib.TcloudAPI;
import com.skt.tcloud.lib.TcloudAPIFactory;
import com.skt.tcloud.lib.database.TCloudProvider;
import com.skt.tcloud.lib.metadata.Metadata;
import com.skt.tcloud.lib.network.request.HttpResponseWrapper;

import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The cloud-storage SDK logs in with the account of the cloud app's provider, lists its
 * tags and music, and requests a download and a streaming URL, through the multimedia cloud client
 * against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class TcloudTest {
    private static final byte[] FILE = {'f', 'L', 'a', 'C', 0, 0};

    private Context mContext;
    private CloudStorageServer mServer;
    private CloudAccountProvider mAccounts;
    private final LinkedBlockingQueue<Object[]> mResponses = new LinkedBlockingQueue<Object[]>();

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        mAccounts = Robolectric.setupContentProvider(CloudAccountProvider.class, TCloudProvider.ACCOUNT_PROVIDER);
        mServer = new CloudStorageServer("listener", "secret", "1001")
                .device("cloud-1", "0", "Cloud")
                .tag("t1", "Evening")
                .add(new CloudStorageServer.Media("o1", "c1", "t1", "dusk.flac", "Dusk", "Night Band", "Late", "Jazz",
                        "3:05", "20240301100000", FILE))
                .add(new CloudStorageServer.Media("o2", "c2", "t9", "noon.mp3", "Noon", "Day Band", "Early", "Pop",
                        "2:10", "20240302100000", new byte[] {1}))
                .start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void logsInListsTagsAndMusicAndRequestsADownload() throws Exception {
        mAccounts.signIn("listener", "secret", true);
        Tcloud cloud = (Tcloud) new CloudCreator(0, mContext).createCloud();
        cloud.setOnResonseListener(new OnResponseCloudListener() {
            public void onResponse(Object result, int status) {
                mResponses.add(new Object[] {result, status});
            }
        });

        cloud.requestPlaylists();
        Object[] tags = mResponses.poll(20, TimeUnit.SECONDS);
        assertEquals(TCloudConst.REQUEST_PLAYLIST_SUCCESS, tags[1]);
        List<?> tagUris = (List<?>) tags[0];
        assertEquals(1, tagUris.size());
        assertEquals("Evening", ((Uri) tagUris.get(0)).getQueryParameter("name"));

        cloud.requestSongs();
        Object[] songs = mResponses.poll(20, TimeUnit.SECONDS);
        assertEquals(TCloudConst.REQUEST_SONG_SUCCESS, songs[1]);
        Cursor music = mContext.getContentResolver().query((Uri) songs[0], null, null, null, "title");
        assertEquals(2, music.getCount());
        music.moveToFirst();
        assertEquals("dusk.flac", music.getString(music.getColumnIndex("title")));

        cloud.requestDownload(music, 0);
        Object[] download = mResponses.poll(20, TimeUnit.SECONDS);
        assertEquals(TCloudConst.REQUEST_DOWNLOAD_SUCCESS, download[1]);
        Intent started = shadowOf((Application) mContext).getNextStartedActivity();
        ArrayList<Uri> files = started.getParcelableArrayListExtra("list");
        assertEquals("o1", files.get(0).getQueryParameter(TCloudConst.PARAM_OBJECCTID));

        TcloudAPI api = TcloudAPIFactory.createMusicAPI();
        assertEquals(TCloudResultCode.TCLOUD_RESULT_OK, api.requestMediaStreamingUrl(mContext, "o1", "/music/dusk.flac"));
        try (InputStream in = new URL(api.getMediaStreamingUrl()).openStream()) {
            assertArrayEquals(FILE, in.readAllBytes());
        }
    }

    @Test
    public void onlyTheCloudAppsAccountLogsIn() {
        assertEquals(TCloudResultCode.TCLOUD_RESULT_NOT_AUTO_LOGIN, TcloudAPIFactory.createManageAccount().login(mContext));
        mAccounts.signIn("listener", "guess", true);
        assertEquals(TCloudResultCode.TCLOUD_RESULT_RESPONSE_FAIL, TcloudAPIFactory.createManageAccount().login(mContext));
        mAccounts.signIn("listener", "secret", true);
        assertEquals(TCloudResultCode.TCLOUD_RESULT_OK, TcloudAPIFactory.createManageAccount().login(mContext));
        assertEquals("1001", TcloudAPIFactory.createManageAccount().getMemberNumber());
    }

    @Test
    public void aReplyWithoutABodyKeepsItsStatusAndHeaders() {
        BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 204, "No Content");
        reply.addHeader("tcd-sessionid", "s1");
        HttpResponseWrapper wrapper = new HttpResponseWrapper(reply);
        assertEquals(204, wrapper.getStatusCode());
        assertEquals("s1", wrapper.getHeaderMap().get("tcd-sessionid"));
    }

    @Test
    public void aBodyCutOffMidwayIsNotTakenAsComplete() {
        BasicHttpResponse reply = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        BasicHttpEntity body = new BasicHttpEntity();
        body.setContent(new SequenceInputStream(new ByteArrayInputStream("<result>".getBytes()), new InputStream() {
            public int read() throws IOException {
                throw new IOException("connection reset");
            }
        }));
        reply.setEntity(body);
        HttpResponseWrapper wrapper = new HttpResponseWrapper(reply);
        assertEquals(200, wrapper.getStatusCode());
        assertNull(wrapper.getContent());
    }

    @Test
    public void aPhotoSpecReadsTheSizeOfThePhoto() throws Exception {
        PhotoMedia photo = new PhotoMedia();
        photo.path = new File(mContext.getCacheDir(), "p.png").getPath();
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", new File(photo.path));
        assertEquals("3x2", new Metadata(photo).photoSpec.resolution);
    }
}
