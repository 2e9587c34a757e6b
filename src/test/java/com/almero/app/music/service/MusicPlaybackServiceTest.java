/*
 * Drives the playback service through its own calls and through the broadcasts and started-service
 * intents the system would deliver. setUp builds the library and service, points
 * MusicUtils.sService at the service's binder, and registers every track with ShadowMediaPlayer.
 * Each test starts a queue with playFrom, then feeds focus changes, a noisy-output broadcast, a
 * notification click or media keys. Started services are only recorded under Robolectric, so
 * deliverCommands hands their intents to onStartCommand. idle runs the main looper 600 ms after
 * each step so posted work finishes before the asserts.
 */
package com.almero.app.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almero.app.music.R;

import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.MusicItemInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Background playback, its notification, media buttons and the headset. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackServiceTest {
    private Application app;
    private MusicPlaybackService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = ListTestSupport.setUpLibraryAndService();
        // Calls that MusicUtils makes through sService, such as playAll in playFrom, then reach
        // the same instance the assertions read.
        MusicUtils.sService = IMusicPlaybackService.Stub.asInterface(service.onBind(new Intent()));
        // Songs of three minutes: the test files last two seconds, and the player skips a song
        // that starts within its last two.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        while (c.moveToNext()) {
            // Each track gets two data sources, its file path and its content URI with the row id
            // appended, because ShadowMediaPlayer matches media info by exact data source;
            // whichever form the service opens is then known.
            for (String source : new String[] {c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)),
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID))}) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(180000, 0));
            }
        }
        c.close();
    }

    private static void idle() {
        // 600 ms of looper time also runs delayed messages, not only those due now.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** The songs of the media store, in title order, as the lists hand them to the service. */
    private MusicItemInfo[] songs() {
        List<MusicItemInfo> items = new ArrayList<MusicItemInfo>();
        // Sorting by title fixes positions: 0 is First Song, 1 is Second Song, 2 is untagged.
        Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, MediaStore.Audio.Media.TITLE);
        while (c.moveToNext()) {
            items.add(new MusicItemInfo(c, MusicItemInfo.PLAY_LOCAL));
        }
        c.close();
        return items.toArray(new MusicItemInfo[items.size()]);
    }

    private void playFrom(int position) {
        MusicUtils.playAll(app, songs(), position);
        idle();
        // Asserting right after one idle catches a start that never happened or was skipped.
        assertTrue(service.isPlaying());
    }

    @Test
    public void queueSurvivesARestartAndFocusLossOrNoisyOutputPauses() {
        // Position 1 in title order is Second Song, which the next line checks.
        playFrom(1);
        assertEquals("Second Song", service.getTrackName());

        // Another app takes the audio focus for a moment, then gives it back.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss must pause, and the following gain must resume; a permanent loss would
        // not be expected to resume.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(service.isPlaying());

        // Headphones pulled out: the system's broadcast reaches the app's receiver.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(app.getPackageName()));
        idle();
        assertFalse(service.isPlaying());

        // The process ends; a new service finds the queue and the position where they were.
        service.onDestroy();
        // Only create() runs on the new instance, so the queue and position below can only come
        // from state saved before onDestroy.
        MusicPlaybackService restarted = Robolectric.buildService(MusicPlaybackService.class).create().get();
        // Three media-store songs were queued; position 1 is the Second Song that was playing.
        assertEquals(3, restarted.getQueueLength());
        assertEquals(1, restarted.getQueuePosition());
        assertEquals("Second Song", restarted.getTrackName());
    }

    @Test
    public void notificationShowsTheTrackAndItsButtonsControlPlayback() throws Exception {
        playFrom(0);
        // The notification is the one the service posted while in the foreground for playback.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        // Applying the RemoteViews into a FrameLayout inflates real views, so the title can be
        // read and the pause button clicked.
        View status = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("First Song", ((TextView) status.findViewById(R.id.player_title)).getText().toString());

        // The pause button, tapped in the status bar, sends its command to the service.
        status.findViewById(R.id.bt_pause).performClick();
        deliverCommands();
        assertFalse(service.isPlaying());
    }

    @Test
    public void mediaButtonsToggleAndSkip() throws InterruptedException {
        playFrom(0);
        // One press is a down and an up; the second press of the same key resumes.
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(service.isPlaying());
        // NEXT from position 0 moves to position 1, Second Song.
        pressMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Second Song", service.getTrackName());
    }

    private void pressMediaButton(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // setPackage makes the broadcast reach only this app's receivers.
            Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            app.sendBroadcast(button);
            idle();
        }
        deliverCommands();
    }

    /** Hands the commands that receivers and notification buttons started to the service. */
    private void deliverCommands() {
        Intent command;
        while ((command = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are dropped, not delivered.
            if (command.getComponent().getClassName().equals(MusicPlaybackService.class.getName())) {
                service.onStartCommand(command, 0, 1);
            }
            // Idling after each command lets its posted work finish before the next one is handed
            // over.
            idle();
        }
    }
}
