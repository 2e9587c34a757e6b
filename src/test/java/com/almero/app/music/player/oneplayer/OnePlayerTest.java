/*
 * Tests the floating wheel-key player, which the playback service puts over the screen as windows.
 * Actions arrive as the phone sends them: a broadcast, after which send hands the service intent
 * it started to the service by hand. The window manager's recorded views show what is on screen.
 * The count rises by one after the first action, and by two after the guide's close button and a
 * second action. It returns to its starting value on exit.
 */
package com.almero.app.music.player.oneplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.alwaysontop.AlwaysOnTopManager;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.player.MusicPlaybackActivityTest;
import com.almero.app.music.service.MusicPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OnePlayerTest {

    /**
     * Runs posted work and advances the main looper clock by 600 ms.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** What the phone's wheel key does: the broadcast, which reaches the service as a command. */
    private static void send(MusicPlaybackService service, String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action));
        idle();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // The last recorded service intent is delivered to onStartCommand by hand, with the number
        // of started intents as its start id; this throws if the broadcast started no service.
        service.onStartCommand(started.get(started.size() - 1), 0, started.size());
        idle();
    }

    private static List<View> windows(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns the views the shadow window manager holds; the test treats the last one as the
        // newest window.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /**
     * Wheel-key overlay: the first time, the key shows a guide, whose close button opens
     * the floating player over the screen; it shows the song and pauses it; the exit action
     * closes it.
     */
    @Test
    public void wheelKeyShowsTheGuideThenTheFloatingPlayer() {
        // The service's base context is given an AlwaysOnTopManager under the "alwaysontop" name,
        // so a lookup of that service through it returns this instance.
        MusicPlaybackService service = ListTestSupport.setUpLibraryAndService(MusicPlaybackActivityTest.SONGS);
        ((ShadowContextImpl) Shadow.extract(service.getBaseContext()))
                .setSystemService("alwaysontop", new AlwaysOnTopManager());
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        idle();
        // Playing the first song gives the floating player something to show.
        ListTestSupport.currentList(tabs).getChildAt(0).performClick();
        idle();
        // The window count before any wheel action is the baseline for the checks below.
        int shown = windows(service).size();

        send(service, OnePlayer.ACTION);
        List<View> guide = windows(service);
        assertEquals(shown + 1, guide.size());
        // The guide is the newest window; its exit button is tapped before the second action.
        guide.get(guide.size() - 1).findViewById(R.id.oneplayer_help_exit_btn).performClick();
        send(service, OnePlayer.ACTION);
        assertTrue(OnePlayer.getInstance().isShowing());
        List<View> player = windows(service);
        assertEquals(shown + 2, player.size());
        View wheel = player.get(player.size() - 1);
        assertEquals("Spoken Song", ((TextView) wheel.findViewById(R.id.oneplayer_title)).getText().toString());
        assertEquals("Artist B", ((TextView) wheel.findViewById(R.id.oneplayer_artist)).getText().toString());

        // The floating player's play-pause button pauses the song in the service.
        wheel.findViewById(R.id.oneplayer_playpausebtn).performClick();
        assertFalse(service.isPlaying());

        // The exit action hides the player and brings the window count back to the baseline.
        send(service, OnePlayer.ACTION_EXIT);
        assertFalse(OnePlayer.getInstance().isShowing());
        assertEquals(shown, windows(service).size());
    }
}
