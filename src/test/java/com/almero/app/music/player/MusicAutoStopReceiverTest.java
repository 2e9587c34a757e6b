/*
 * Drives the auto-stop receiver directly through its two alarms: a warning intent with ready set,
 * then a stop intent with it cleared. The stored AutoStop choice in the musicLibraryPreference
 * file is the shared state. The warning leaves that choice as it is and sends nothing. The stop
 * sends one pause broadcast and resets the choice to 0.
 */
package com.almero.app.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The player menu's auto-stop alarm warns a minute early, then pauses playback. */
@RunWith(RobolectricTestRunner.class)
public class MusicAutoStopReceiverTest {
    @Test
    public void warningThenStopPausesPlaybackAndClearsTheChoice() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        // The value 2 serves only as a marker: the test checks that it survives the warning and
        // reads 0 after the stop.
        prefs.edit().putInt("AutoStop", 2).commit();
        MusicAutoStopReceiver receiver = new MusicAutoStopReceiver();

        receiver.onReceive(app, new Intent(app, MusicAutoStopReceiver.class).putExtra("ready", true));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(2, prefs.getInt("AutoStop", -1));

        receiver.onReceive(app, new Intent(app, MusicAutoStopReceiver.class).putExtra("ready", false));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.almero.app.music.musicservicecommand.pause", sent.get(0).getAction());
        assertEquals(0, prefs.getInt("AutoStop", -1));
    }
}
