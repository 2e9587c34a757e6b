package com.almero.app.music.secretbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.db.SecretBoxProvider;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.activity.ListScreensTest;
import com.almero.app.music.list.activity.SecretBoxListActivity;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.service.MusicPlaybackService;
import com.android.providers.media.MediaProvider;
import com.android.providers.settings.SettingsProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The secret box. The safe-box app (outside) asks to hide songs and to back them up; its
 * lock screen answers as the user does. The box and the default music folder are temporary
 * folders.
 */
@RunWith(RobolectricTestRunner.class)
public class SecretBoxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private File music;
    private File box;
    private String[] saved;
    private MusicPlaybackService service;

    @Before
    public void setUp() throws Exception {
        saved = new String[] { SecretBoxManager.SAFEBOX_PATH, SecretBoxManager.SAFEBOX_PATH_TMP, SecretBoxManager.DEST_DEFAULT_PATH };
        box = new File(tmp.getRoot(), "box");
        SecretBoxManager.SAFEBOX_PATH = SecretBoxManager.SAFEBOX_PATH_TMP = box.getPath();
        SecretBoxManager.DEST_DEFAULT_PATH = new File(tmp.getRoot(), "default").getPath();
        // The lock monitors live as long as the process; each test starts with none.
        ReflectionHelpers.setStaticField(SecretBoxLifeCycleMonitor.class, "sInstanceActivity", null);
        ReflectionHelpers.setStaticField(SecretBoxLifeCycleMonitor.class, "sInstanceSecretBox", null);
        app = RuntimeEnvironment.getApplication();
        music = tmp.newFolder("music");
        for (File f : new File(getClass().getResource("/audio").getFile()).listFiles()) {
            Files.copy(f.toPath(), new File(music, f.getName()).toPath());
        }
        service = ListTestSupport.setUpLibraryAndService(music);
        Robolectric.setupContentProvider(SecretBoxProvider.class, MusicDBStore.SECRETBOX_AUTHORITY);
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
    }

    @After
    public void tearDown() {
        SecretBoxManager.SAFEBOX_PATH = saved[0];
        SecretBoxManager.SAFEBOX_PATH_TMP = saved[1];
        SecretBoxManager.DEST_DEFAULT_PATH = saved[2];
    }

    /**
     * Hands the commands the app started to the transfer service, as the system does: one service
     * for the batch, created afresh as after the last one stopped.
     */
    private void runTransfers() {
        SecretBoxTransferService transfers = Robolectric.buildService(SecretBoxTransferService.class).create().get();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            if (SecretBoxTransferService.class.getName().equals(i.getComponent().getClassName())) {
                transfers.onStartCommand(i, 0, 1);
            }
        }
    }

    /** What the outside safe-box app asks: hide these songs. */
    private void hide(File... songs) {
        for (File song : songs) {
            app.sendBroadcast(new Intent("com.almero.app.music.secretbox.send").putExtra("_data", song.getPath()));
        }
        ShadowLooper.idleMainLooper();
        runTransfers();
    }

    /** The backup run of the box rows with these titles, as requestBackupAll queues it for all. */
    private void backUp(String... titles) {
        queueBackup(1, 1, titles);
        runTransfers();
    }

    /** Queues chunk partialPos of totalCount of a backup, with the box rows of these titles. */
    private void queueBackup(int partialPos, int totalCount, String... titles) {
        ArrayList<SafeBoxTransferItem> items = new ArrayList<>();
        for (String title : titles) {
            try (Cursor c = app.getContentResolver().query(MusicDBStore.SecretBox.getContentUri(), null, "title=?", new String[] { title }, null)) {
                c.moveToFirst();
                items.add(new SafeBoxTransferItem(c.getLong(c.getColumnIndex("_id")), c.getInt(c.getColumnIndex("_size")),
                        c.getString(c.getColumnIndex("_data")), title));
            }
        }
        app.startService(new Intent(app, SecretBoxTransferService.class).putExtra("command", 3)
                .putExtra("selectedList", items).putExtra("partialPos", partialPos).putExtra("TotalCount", totalCount));
    }

    private String titles(Uri uri) {
        List<String> out = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, "title")) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        return out.toString();
    }

    private String boxTitles() {
        return titles(MusicDBStore.SecretBox.getContentUri());
    }

    private List<String> sent() {
        List<String> actions = new ArrayList<>();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        synchronized (all) { // the transfer threads add to this synchronized list
            for (Intent i : all) actions.add(i.getAction());
        }
        return actions;
    }

    private void installLockScreen() {
        ComponentName lockScreen = new ComponentName("com.almero.app.safebox", "com.almero.app.safebox.Lock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(lockScreen);
        IntentFilter filter = new IntentFilter("com.almero.app.safebox.lockscreen");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(lockScreen, filter);
    }

    @Test
    public void hidesPlaysLocksAndBacksUp() throws Exception {
        File first = new File(music, "first.mp3");
        hide(first);
        assertEquals("[First Song]", ListTestSupport.await("[First Song]", this::boxTitles));
        assertEquals("[Second Song, untagged]", titles(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        assertFalse(first.exists());
        assertTrue(new File(box, "first.mp3").exists());

        // The box player plays the hidden song from the box.
        MusicItemInfo[] songs = new MusicItemInfo[1];
        try (Cursor c = app.getContentResolver().query(MusicDBStore.SecretBox.getContentUri(), null, null, null, null)) {
            c.moveToFirst();
            songs[0] = new MusicItemInfo(c, MusicItemInfo.PLAY_SECRET);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MusicDBStore.SecretBox.getContentUri() + "/" + c.getLong(0)),
                    new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
        Intent play = new Intent(app, SecretBoxPlayer.class)
                .putExtra(MusicPlaybackActivity.EXTRAS_PLAYBACK_MODE, "safebox")
                .putExtra(MusicPlaybackActivity.EXTRAS_PLAYBACK_LIST, songs);
        ActivityController<SecretBoxPlayer> controller = Robolectric.buildActivity(SecretBoxPlayer.class, play).setup();
        SecretBoxPlayer player = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals("First Song", service.getTrackName());
        assertTrue(service.isPlaying());

        // Back from the background it asks for the lock; the user passes it.
        installLockScreen();
        controller.pause().stop().restart().start().resume();
        Intent lock = shadowOf(player).getNextStartedActivityForResult().intent;
        assertEquals("com.almero.app.safebox.lockscreen", lock.getAction());
        shadowOf(player).receiveResult(lock, Activity.RESULT_OK, null);
        assertFalse(player.isFinishing());

        // The safe-box app asks for a backup: the player closes, the song goes back where it was
        // and the app hears that the backup is done.
        app.sendBroadcast(new Intent("com.almero.app.safebox.backup.start").putExtra("app", "music"));
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
        runTransfers();
        assertEquals("true", ListTestSupport.await("true", () -> String.valueOf(sent().contains("com.almero.app.safebox.backup.ok"))));
        assertEquals("[]", boxTitles());
        assertTrue(first.exists());
        assertFalse(new File(box, "first.sif").exists());
    }

    @Test
    public void safeBoxAppListsTheBoxAndATappedSongPlaysFromIt() throws Exception {
        hide(new File(music, "first.mp3"));
        assertEquals("[First Song]", ListTestSupport.await("[First Song]", this::boxTitles));
        String song;
        try (Cursor c = app.getContentResolver().query(MusicDBStore.SecretBox.getContentUri(), new String[] { "_id" }, null, null, null)) {
            c.moveToFirst();
            song = MusicDBStore.SecretBox.getContentUri() + "/" + c.getLong(0);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // The safe-box app opens the box's list, its lock already passed.
        Intent open = new Intent(app, SecretBoxListActivity.class).putExtra("from_safebox", true)
                .putExtra("com.almero.app.music.extras.category", CategoryType.CATEGORY_SECRETBOX.ordinal());
        ActivityController<SecretBoxListActivity> controller = Robolectric.buildActivity(SecretBoxListActivity.class, open)
                .setup();
        SecretBoxListActivity screen = controller.get();
        ListView list = (ListView) screen.getCurrentFragment().getView().findViewById(R.id.skylistview);
        assertEquals("[First Song]", ListTestSupport.await("[First Song]", () -> ListScreensTest.rows(list, "title").toString()));

        // A tapped song opens the box player, which plays it from the box.
        installLockScreen();
        list.performItemClick(null, ListScreensTest.rowNamed(list, "title", "First Song"), 0);
        assertEquals("true", ListTestSupport.await("true", () -> String.valueOf(shadowOf(screen).peekNextStartedActivityForResult() != null)));
        Intent play = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SecretBoxPlayer.class.getName(), play.getComponent().getClassName());
        controller.pause();
        ActivityController<SecretBoxPlayer> player = Robolectric.buildActivity(SecretBoxPlayer.class, play).setup();
        controller.stop();
        assertEquals("First Song", ListTestSupport.await("First Song", service::getTrackName));
        assertEquals(song, service.getPath());
        assertTrue(service.isPlaying());

        // A backup request closes the player; the list behind it, in the same lock, asks for none.
        app.sendBroadcast(new Intent("com.almero.app.safebox.backup.start").putExtra("app", "music"));
        ShadowLooper.idleMainLooper();
        assertTrue(player.get().isFinishing());
        player.pause();
        controller.restart().start().resume();
        player.stop().destroy();
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // Back from the background it asks for the lock; a user who fails it closes the list.
        controller.pause().stop().restart().start().resume();
        Intent lock = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.almero.app.safebox.lockscreen", lock.getAction());
        shadowOf(screen).receiveResult(lock, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backingUpOneSongLeavesEveryOtherFileAlone() throws Exception {
        // Two songs named alike but for the extension, from two folders.
        File other = new File(music, "other");
        other.mkdirs();
        File flac = new File(other, "first.flac");
        Files.copy(new File(music, "second.flac").toPath(), flac.toPath());
        MediaProvider.scan(app, flac);
        long size = flac.length();
        hide(new File(music, "first.mp3"), flac);
        assertEquals("[First Song, Second Song]", ListTestSupport.await("[First Song, Second Song]", this::boxTitles));

        // Backing up one keeps what the box needs to list the other after its catalogue is lost.
        backUp("First Song");
        assertEquals("1", ListTestSupport.await("1", () -> String.valueOf(Collections.frequency(sent(), "com.almero.app.safebox.backup.ok"))));
        app.getContentResolver().delete(MusicDBStore.SecretBox.getContentUri(), null, null);
        SecretBoxTransferService.startSafeBoxScanning(app);
        runTransfers();
        assertEquals("[Second Song]", ListTestSupport.await("[Second Song]", this::boxTitles));

        // Its folder can't be made again: it goes to the default folder, beside a same-named file.
        deleteAll(music);
        Files.write(music.toPath(), new byte[] { 1 });
        File dest = new File(SecretBoxManager.DEST_DEFAULT_PATH);
        dest.mkdirs();
        Files.write(new File(dest, "first.flac").toPath(), new byte[] { 2 });
        backUp("Second Song");
        assertEquals("2", ListTestSupport.await("2", () -> String.valueOf(Collections.frequency(sent(), "com.almero.app.safebox.backup.ok"))));
        assertEquals(1, new File(dest, "first.flac").length());
        assertEquals(size, new File(dest, "first#.flac").length());
    }

    @Test
    public void aBackupInTwoChunksWhoseFirstFailsIsReportedFailed() throws Exception {
        hide(new File(music, "first.mp3"), new File(music, "second.flac"));
        assertEquals("[First Song, Second Song]", ListTestSupport.await("[First Song, Second Song]", this::boxTitles));

        // The first chunk's song has lost its box file; the second chunk's song goes back.
        assertTrue(new File(box, "first.mp3").delete());
        queueBackup(1, 2, "First Song");
        queueBackup(2, 2, "Second Song");
        runTransfers();
        assertEquals("[First Song]", ListTestSupport.await("[First Song]", this::boxTitles));
        assertEquals("[com.almero.app.safebox.backup.fail]", ListTestSupport.await("[com.almero.app.safebox.backup.fail]",
                () -> sent().stream().filter(a -> a.startsWith("com.almero.app.safebox.backup.")).collect(Collectors.toList()).toString()));
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteAll(c);
        f.delete();
    }
}
