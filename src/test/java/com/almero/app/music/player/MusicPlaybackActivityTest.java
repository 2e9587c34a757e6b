/*
 * End-to-end tests of the full-screen player, opened from the library list the way a user opens
 * it. Each test sets up the library and playback service over the bundled player folder and opens
 * the player through openPlayerFromTheLibrary. It then drives buttons, keys, surfaces and dialogs,
 * and reads back service state, views and recorded intents. Work posted to the main looper runs
 * only when a test idles it, so actions are followed by idle before their results are checked.
 * OnePlayerTest and MusicPropertiesActivityTest reuse SONGS, and the latter also reuses
 * openPlayerFromTheLibrary.
 */
package com.almero.app.music.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.vts.motion.VTSAPI;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.httpserver.MuiscStreamingBeam;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.service.MusicPlaybackService;
import com.android.providers.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackActivityTest {
    /** Two ten-second songs by Artist B on Album Z: "Spoken Song", and "Sung Song" with lyrics. */
    public static final File SONGS = new File(MusicPlaybackActivityTest.class.getResource("/player").getFile());

    /**
     * Runs the main looper's queued work and advances its clock by 600 ms, so posts delayed within
     * that window also run; without this a check would still see the old state.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads a TextView's current text by id; a cast failure results if the id names another kind
     * of view.
     */
    private static String text(MusicPlaybackActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * The user plays the first song of the library and taps it again, which opens the player
     * through its PLAYBACK_VIEWER action.
     */
    public static MusicPlaybackActivity openPlayerFromTheLibrary() {
        // Registered first so the screens built below find a settings provider.
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        idle();
        // The first tap on the top row starts that song; idling lets playback begin and the list
        // redraw before the second tap.
        ListTestSupport.currentList(tabs).getChildAt(0).performClick();
        idle();
        // Tapping the row now playing opens the player; the started intent is taken from the list
        // activity's record.
        ListTestSupport.currentList(tabs).getChildAt(0).performClick();
        Intent open = shadowOf(tabs).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        // Resolving through the package manager checks that the intent maps to
        // MusicPlaybackActivity by the manifest, as the system would route it.
        assertEquals(MusicPlaybackActivity.class.getName(),
                app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The player is built with that same intent, so it starts with exactly what the list sent.
        MusicPlaybackActivity player = Robolectric.buildActivity(MusicPlaybackActivity.class, open)
                .setup().visible().get();
        idle();
        return player;
    }

    /** The full-screen player shows the song and its time and drives playback. */
    @Test
    public void showsTheSongAndItsTimeAndDrivesPlayback() throws Exception {
        // The returned service is the one the player drives, so its state can be asserted
        // directly.
        MusicPlaybackService service = ListTestSupport.setUpLibraryAndService(SONGS);
        MusicPlaybackActivity player = openPlayerFromTheLibrary();
        assertEquals("Spoken Song", text(player, R.id.playback_title));
        assertEquals("Artist B", text(player, R.id.playback_artist));
        assertEquals("Album Z", text(player, R.id.playback_album));
        // Both songs last ten seconds, so the total shows the time string for 10.
        assertEquals(MusicUtils.makeTimeString(player, 10), text(player, R.id.playback_totaltime));
        // The streaming-beam test screen serves the file of the song now playing.
        ActivityController<MuiscStreamingBeam> beam = Robolectric.buildActivity(MuiscStreamingBeam.class).setup();
        // The beam screen's content is a single text view; its lines are read as text, with the
        // port on the second line and the playing file's path at the end.
        String served = ((TextView) ((ViewGroup) beam.get().findViewById(android.R.id.content)).getChildAt(0))
                .getText().toString();
        // The text must end with the service's data path on its own line; the second line, parsed
        // next, reads "port " and a number, e.g. "port 8080" gives 8080.
        assertTrue(served, served.endsWith("\n" + service.getDataPath()));
        // Each fetch over that port ends with the whole file, even for a client with a small
        // receive window that starts reading only once the beam has written all and closed.
        int port = Integer.parseInt(served.split("\n")[1].substring("port ".length()));
        // The expected bytes come straight from the file the service is playing.
        byte[] file = Files.readAllBytes(new File(service.getDataPath()).toPath());
        // Two fetches show that the port keeps serving after the first connection closes.
        for (int fetch = 0; fetch < 2; fetch++) {
            try (Socket client = new Socket()) {
                // Setting a 1 KB receive buffer before connecting keeps the window small, so the
                // beam's writes back up while the client is not yet reading.
                client.setReceiveBufferSize(1024);
                client.connect(new InetSocketAddress("localhost", port));
                client.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes("US-ASCII"));
                // Sleeping before any read puts the beam's writes ahead of the client's reads.
                Thread.sleep(300);
                byte[] answer = client.getInputStream().readAllBytes();
                // The answer begins with response headers, so only its last file.length bytes are
                // compared; an answer shorter than the file makes copyOfRange throw on a negative
                // start.
                assertArrayEquals(file, Arrays.copyOfRange(answer, answer.length - file.length, answer.length));
            }
        }
        beam.destroy();

        // The play-pause button toggles: this tap pauses, and the second tap below resumes.
        player.findViewById(R.id.playback_pause).performClick();
        assertFalse(service.isPlaying());
        SeekBar bar = (SeekBar) player.findViewById(R.id.playback_seekbar);
        // The seek is driven through start tracking, a progress change and stop tracking, the
        // order a drag would deliver them in.
        player.onStartTrackingTouch(bar);
        bar.setProgress(500);
        player.onStopTrackingTouch(bar);
        idle();
        // Progress 500 on a ten-second song lands mid-song; the service reports 5076 ms and the
        // current-time label shows the string for 5 seconds.
        assertEquals(5076, service.position());
        assertEquals(MusicUtils.makeTimeString(player, 5), text(player, R.id.playback_curtime));
        player.findViewById(R.id.playback_pause).performClick();
        assertTrue(service.isPlaying());

        player.findViewById(R.id.playback_next).performClick();
        idle();
        assertEquals("Sung Song", text(player, R.id.playback_title));
        player.findViewById(R.id.playback_prev).performClick();
        idle();
        assertEquals("Spoken Song", text(player, R.id.playback_title));

        // The repeat button steps through modes from the starting one: the first tap gives
        // REPEAT_ALL, the second REPEAT_CURRENT.
        player.findViewById(R.id.playback_repeat).performClick();
        assertEquals(MusicPlaybackService.REPEAT_ALL, service.getRepeatMode());
        player.findViewById(R.id.playback_repeat).performClick();
        assertEquals(MusicPlaybackService.REPEAT_CURRENT, service.getRepeatMode());

        player.findViewById(R.id.playback_shuffle).performClick();
        // The shuffle tap's effect arrives as a service intent, which Robolectric records without
        // running; the last one is handed to onStartCommand by hand before the mode is checked.
        List<Intent> started = shadowOf(player).getAllStartedServices();
        Intent shuffle = started.get(started.size() - 1);
        service.onStartCommand(shuffle, 0, 2);
        assertEquals(MusicPlaybackService.SHUFFLE_NORMAL, service.getShuffleMode());
    }

    /** A surface the album view draws on: a bitmap, as the screen's surface would show it. */
    static final class BitmapHolder implements SurfaceHolder {
        /**
         * Both lockCanvas overloads draw into this 480 by 480 bitmap, matching getSurfaceFrame, so
         * the test reads drawn pixels back from it.
         */
        final Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        /**
         * Callbacks, size, type, format and screen settings are ignored; only the canvas and the
         * frame take part in drawing.
         */
        public void addCallback(Callback callback) { }
        public void removeCallback(Callback callback) { }
        public boolean isCreating() { return false; }
        public void setType(int type) { }
        public void setFixedSize(int width, int height) { }
        public void setSizeFromLayout() { }
        public void setFormat(int format) { }
        public void setKeepScreenOn(boolean screenOn) { }
        public Canvas lockCanvas() { return new Canvas(bitmap); }
        /**
         * The dirty rect is ignored; the whole bitmap is drawable.
         */
        public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
        /**
         * Nothing is posted, since the drawing already sits in the bitmap.
         */
        public void unlockCanvasAndPost(Canvas canvas) { }
        public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 480); }
        /**
         * No real Surface backs this holder, so getSurface returns null.
         */
        public Surface getSurface() { return null; }
    }

    /**
     * The album view draws a placeholder for a song without art; the lyrics button shows
     * the lyrics of the file's tag, or says there are none.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsTheArtPlaceholderAndShowsTheLyricsOfTheTag() throws Exception {
        ListTestSupport.setUpLibraryAndService(SONGS);
        final MusicPlaybackActivity player = openPlayerFromTheLibrary();
        MusicPlaybackView view = (MusicPlaybackView) player.findViewById(R.id.playback_view);
        final BitmapHolder surface = new BitmapHolder();
        // The view is handed the bitmap surface through the created and changed calls the system
        // would make, sized 480 by 480.
        view.surfaceCreated(surface);
        view.surfaceChanged(surface, 0, 480, 480);
        // The placeholder drawable's top-left pixel, as a hex string, is the colour expected at
        // the surface centre, (240, 240).
        final String placeholder = Integer.toHexString(BitmapFactory.decodeResource(player.getResources(),
                R.drawable.full_noimage_music).getPixel(0, 0));
        // The check goes through await with the expected value and a reading of the centre pixel,
        // rather than a single read at this point.
        assertEquals(placeholder, ListTestSupport.await(placeholder, new ListTestSupport.Reading() {
            public String read() {
                return Integer.toHexString(surface.bitmap.getPixel(240, 240));
            }
        }));
        view.surfaceDestroyed(surface);

        final View lyrics = player.findViewById(R.id.playback_lyrics_layout);
        player.findViewById(R.id.playback_lyrics_button).performClick();
        // For the first song the lyrics panel must be shown together with its info layout; the
        // reading maps that state to the string "no lyrics".
        assertEquals("no lyrics", ListTestSupport.await("no lyrics", new ListTestSupport.Reading() {
            public String read() {
                return lyrics.isShown() && player.findViewById(R.id.lyrics_info_layout).isShown() ? "no lyrics" : "";
            }
        }));

        // The panel stays open across the skip; the second song's tag lyrics, two lines, must then
        // appear in it.
        player.findViewById(R.id.playback_next).performClick();
        idle();
        assertEquals("Sung Song", text(player, R.id.playback_title));
        assertEquals("La la la\nSecond line", ListTestSupport.await("La la la\nSecond line", new ListTestSupport.Reading() {
            public String read() {
                return lyrics.isShown() ? text(player, R.id.playback_lyrics) : "";
            }
        }));
        // A second tap on the lyrics button hides the panel again.
        player.findViewById(R.id.playback_lyrics_button).performClick();
        assertFalse(lyrics.isShown());
    }

    /** The preset setting of the device's audio-effect app: EQ on, preset 3. */
    public static class EffectSettings extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns the same single row, whatever the URI or selection: this app's
         * package with EQ on and a settings string holding curPreset=3, which the Cancel check
         * later expects back.
         */
        public Cursor query(Uri uri, String[] p, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {"package_name", "eq_setting", "eq_onoff"});
            c.addRow(new Object[] {"com.almero.app.music", "bass=0;curPreset=3", "1"});
            return c;
        }
        /**
         * Writes and type lookups do nothing and return null or 0.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Returns the most recent broadcast the application recorded; with none sent, get(-1) throws.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Volume keys move the music stream; the EQ button lists the effect app's presets with
     * the current one checked, applies a choice at once, and Cancel puts the old preset back.
     */
    @Test
    public void eqPresetsApplyAtOnceAndCancelRevertsThem() {
        ListTestSupport.setUpLibraryAndService(SONGS);
        MusicPlaybackActivity player = openPlayerFromTheLibrary();
        // Hardware volume keys are bound to the music stream while the player is open.
        assertEquals(AudioManager.STREAM_MUSIC, player.getVolumeControlStream());

        player.findViewById(R.id.playback_eq).performClick();
        // With no effect app present, the EQ button shows a not-installed toast instead of the
        // presets.
        assertEquals(player.getString(R.string.SettingNotInstalledAudioEffectApp), ShadowToast.getTextOfLatestToast());

        Application app = RuntimeEnvironment.getApplication();
        ComponentName panel = new ComponentName("com.almero.app.musicfx", "com.almero.app.musicfx.EffectPanel");
        // The effect app is made to look installed in three steps: an activity answering the EQ
        // panel action, a running effect service, and the effect settings provider under its
        // authority.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(panel);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(panel,
                new IntentFilter("com.almero.musicfx.audiofx.action.START_EQ_PANEL"));
        ActivityManager.RunningServiceInfo effects = new ActivityManager.RunningServiceInfo();
        effects.service = new ComponentName("com.almero.app.musicfx",
                "com.almero.app.musicfx.audiofx.AudioEffectManageService");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(effects));
        Robolectric.setupContentProvider(EffectSettings.class, "com.almero.app.musicfx.db.audioeffectprovider");

        player.findViewById(R.id.playback_eq).performClick();
        // Now the EQ button opens a list dialog of presets.
        AlertDialog presets = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = presets.getListView();
        // The checked row is the preset the provider reported, curPreset=3, shown with the
        // Acoustic title.
        assertEquals(player.getString(R.string.presetEqualizerTitleAcoustic),
                rows.getItemAtPosition(rows.getCheckedItemPosition()));
        assertEquals(player.getString(R.string.presetEqualizerTitleRock), rows.getItemAtPosition(16));
        // Tapping row 16, Rock, broadcasts preset number 15 with EQ on, and the EQ button is
        // marked selected.
        shadowOf(presets).clickOnItem(16);
        Intent set = lastBroadcast();
        assertEquals("com.almero.music.player.action.SET_PRESET", set.getAction());
        assertEquals(15, set.getIntExtra("key_preset_number", -1));
        assertTrue(set.getBooleanExtra("key_eq_onoff", false));
        assertTrue(player.findViewById(R.id.playback_eq).isSelected());

        // Cancel broadcasts the preset read at opening, 3, again, undoing the choice.
        presets.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, lastBroadcast().getIntExtra("key_preset_number", -1));
    }

    /**
     * Motion gestures: with the phone's motion settings on, the player starts the camera
     * gesture engine while it has focus; a hand passing left skips, right goes back, covering
     * pauses (each also lights the LED where there is one); losing focus stops the engine.
     */
    @Test
    public void cameraGesturesSkipGoBackAndPause() {
        MusicPlaybackService service = ListTestSupport.setUpLibraryAndService(SONGS);
        ContentResolver settings = RuntimeEnvironment.getApplication().getContentResolver();
        // The motion settings are on before the player opens and gains focus.
        Settings.Secure.putInt(settings, "motion_recognization_enable", 1);
        Settings.Secure.putInt(settings, "motion_recog_music", 1);
        MusicPlaybackActivity player = openPlayerFromTheLibrary();
        // Focus is given by hand, and the looper runs a full second, so the engine is running
        // before any gesture is sent.
        player.onWindowFocusChanged(true);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        // Gesture codes 0, 1 and 2 give next, previous and pause, as the title and playing checks
        // after each one show.
        VTSAPI.gesture(0);
        idle();
        assertEquals("Sung Song", text(player, R.id.playback_title));
        VTSAPI.gesture(1);
        idle();
        assertEquals("Spoken Song", text(player, R.id.playback_title));
        VTSAPI.gesture(2);
        idle();
        assertFalse(service.isPlaying());

        // Losing focus shuts the engine down, leaving VTSAPI.running null.
        player.onWindowFocusChanged(false);
        idle();
        assertEquals(null, VTSAPI.running);
    }

    /**
     * Seek overlay: the wheel key opens it at the current position; volume keys step a
     * second at a time (never before the start); releasing the wheel key hands the target second
     * back, where the player seeks.
     */
    @Test
    public void wheelKeyOverlayStepsThePositionBySeconds() {
        MusicPlaybackService service = ListTestSupport.setUpLibraryAndService(SONGS);
        MusicPlaybackActivity player = openPlayerFromTheLibrary();
        // Pausing first holds the position still, so the start read next matches what the overlay
        // receives.
        player.findViewById(R.id.playback_pause).performClick();
        long start = service.position();

        // Pressing KEYCODE_PAN_WHEEL opens the overlay for a result, carrying the current position
        // in milliseconds.
        player.onKeyDown(DetailControllerActivity.KEYCODE_PAN_WHEEL,
                new KeyEvent(KeyEvent.ACTION_DOWN, DetailControllerActivity.KEYCODE_PAN_WHEEL));
        ShadowActivity.IntentForResult open = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(start, open.intent.getLongExtra(DetailControllerActivity.EX_DATA_POS, -1));
        // The overlay is built from that exact intent, so it starts from the same position.
        DetailControllerActivity overlay = Robolectric.buildActivity(DetailControllerActivity.class, open.intent)
                .setup().get();
        // The key sequence is fixed: two volume-down steps followed by four volume-up steps.
        int[] keys = {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP};
        for (int key : keys) {
            overlay.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        overlay.onKeyUp(DetailControllerActivity.KEYCODE_PAN_WHEEL,
                new KeyEvent(KeyEvent.ACTION_UP, DetailControllerActivity.KEYCODE_PAN_WHEEL));
        // The expected second is the whole seconds of start plus three; e.g. a start of 600 ms
        // gives (600 + 3000) / 1000 = 3. The overlay returns it as its result code.
        int second = (int) ((start + 3000) / 1000);
        assertEquals(second, shadowOf(overlay).getResultCode());

        // The overlay's result is passed back to the player by hand, with the second as the result
        // code; the player then seeks to second times 1000 ms, e.g. 3000 for second 3.
        shadowOf(player).receiveResult(open.intent, second, shadowOf(overlay).getResultIntent());
        idle();
        assertEquals(second * 1000L, service.position());
    }
}
