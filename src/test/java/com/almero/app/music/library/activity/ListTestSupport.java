package com.almero.app.music.library.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;

import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.module.albumart.AlbumartExtracter;
import com.almero.app.music.service.MusicPlaybackService;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the list screens' tests share: the media store filled from src/test/resources/audio (three
 * songs: "First Song" and "Second Song" by Artist A, and "untagged"), and the playback service
 * that MusicUtils binds to.
 */
public final class ListTestSupport {
    private ListTestSupport() {
    }

    public static MusicPlaybackService setUpLibraryAndService() {
        return setUpLibraryAndService(new File(ListTestSupport.class.getResource("/audio").getFile()));
    }

    public static MusicPlaybackService setUpLibraryAndService(File folder) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        freshWorkers();
        for (Map.Entry<String, Long> e : MediaProvider.scan(app, folder).entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getKey()),
                    new ShadowMediaPlayer.MediaInfo(e.getValue().intValue(), 0));
        }
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));
        return service;
    }

    /**
     * The query and album-art workers are process singletons that the Application's onTerminate
     * stops for good; Robolectric calls it after every test, so each test starts them afresh.
     */
    private static void freshWorkers() {
        try {
            for (Class<?> c : new Class<?>[] { QueryFactory.class, AlbumartExtracter.class }) {
                Field instance = c.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
                Field terminated = c.getDeclaredField("mTerminated");
                terminated.setAccessible(true);
                ((AtomicBoolean) terminated.get(null)).set(false);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The current page's list, laid out on a phone-sized screen. */
    public static RecyclerView currentList(ListBaseActivity activity) {
        return listIn(((Fragment) activity.getFragment()).getView());
    }

    /** The list of a fragment's view, laid out on a phone-sized screen. */
    public static RecyclerView listIn(View page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The main text of each row a first-generation list shows, laid out on a phone-sized screen. */
    public static String rowTexts(ListView list) {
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

    /** The main text of each row shown. */
    public static List<String> mainTexts(RecyclerView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.list_adapter_main_text);
            if (t != null) texts.add(t.getText().toString());
        }
        return texts;
    }

    /** Something read off the screen or the store, as text. */
    public interface Reading {
        String read();
    }

    /**
     * Loaders and helpers work on their own threads: reads until the expected text shows, for at
     * most ten seconds, and returns the last reading.
     */
    public static String await(String expected, Reading reading) throws InterruptedException {
        String value = reading.read();
        for (int i = 0; i < 200 && !expected.equals(value); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            value = reading.read();
        }
        return value;
    }
}
