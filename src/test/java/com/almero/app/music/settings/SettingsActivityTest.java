/*
 * Opens SettingsActivity as the library does, through LaunchActivity.startSettings from a
 * ListTabActivity, then taps preference rows and checks each effect outside the settings screen.
 * The effects checked are the shared preferences file "musicLibraryPreference", PreferenceUtils,
 * list and player titles, a "headsetplay" service command after a headset broadcast, the tab-list
 * summary, a scheduled auto-stop alarm and the audio-effect intent. tap finds a preference's row
 * by identity in the list adapter and clicks it. The second test stores a value before opening the
 * screen, so the checkbox must read it from storage.
 */
package com.almero.app.music.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.library.ListDialog;
import com.almero.app.music.library.MusicLibraryTabHost;
import com.almero.app.music.library.MusicLibraryTabHostTest;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.player.MusicPlaybackActivityTest;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** A tap on a setting's row; taps closer than a second count as one. */
    private static void tap(SettingsActivity settings, String key) {
        // Moving the clock a whole second first keeps consecutive tap calls out of the one-second
        // window.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by reference to the Preference object, and the click passes its
            // adapter index as both position and id.
            if (rows.getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        // Handlers posted by the click run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static SettingsActivity open() {
        ListTabActivity tabs = Robolectric.buildActivity(ListTabActivity.class).setup().get();
        LaunchActivity.startSettings(tabs, true);
        // Robolectric records the started activity rather than launching it, so the test builds
        // SettingsActivity from that same intent and its extras.
        Intent intent = shadowOf(tabs).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Each setting reaches the app: file names as titles, play on headset plug-in, the
     * data-network warning, the tab list, the auto-stop timer and the audio-effect panel.
     */
    @Test
    public void settingsReachTheApp() {
        MusicPlaybackService service = ListTestSupport.setUpLibraryAndService();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        SettingsActivity settings = open();

        tap(settings, "list_display_filename");
        assertTrue(PreferenceUtils.isDisplayAsFilename());
        ListTabActivity library = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        // 600 ms lets the library's list load before its rows are read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // With file names shown, the first row reads first.mp3 instead of First Song.
        assertEquals("[first.mp3, second.flac, untagged.mp3]",
                ListTestSupport.mainTexts(ListTestSupport.currentList(library)).toString());
        MusicPlaybackActivity player = MusicPlaybackActivityTest.openPlayerFromTheLibrary();
        // The player's title must equal the file name of the playing track's path.
        assertEquals(new File(service.getDataPath()).getName(),
                ((TextView) player.findViewById(R.id.playback_title)).getText().toString());
        // A fresh start with the setting saved: the first generation's songs tab lists file names too.
        AdapterUtil.setDisplayTitleOption(false);
        // The in-memory option was just reset to false, so file names on the fresh tab host must
        // come from the saved setting.
        app.onCreate();
        assertEquals("[first.mp3, second.flac, untagged.mp3]", MusicLibraryTabHostTest.songRows(
                Robolectric.buildActivity(MusicLibraryTabHost.class).setup().visible().get()));

        tap(settings, "headset_plug_auto_play");
        app.sendBroadcast(new Intent("android.media.AUDIO_HEADSET_PLUGED"));
        ShadowLooper.idleMainLooper();
        List<Intent> started = shadowOf(app).getAllStartedServices();
        // Only the last started service is checked, as earlier tests in setup also start services.
        assertEquals("headsetplay", started.get(started.size() - 1).getStringExtra("command"));

        // The default of true means this also passes when the key was never written; the next tap
        // must write false.
        assertTrue(prefs.getBoolean("connect_data_notification", true));
        tap(settings, "connect_data_notification");
        assertFalse(prefs.getBoolean("connect_data_notification", true));

        assertEquals("Songs, Albums, Artists, Playlists, Folders", settings.findPreference("category_view_items").getSummary());
        tap(settings, "category_view_items");
        ListDialog tabs = (ListDialog) settings.getFragmentManager().findFragmentByTag("fragment_dialog_test");
        RecyclerView tabRows = ListTestSupport.listIn(tabs.getDialog().getWindow().getDecorView());
        // The unchecked Genres row's name reads dark on the light dialog.
        assertTrue(Color.luminance(((TextView) tabRows.getChildAt(5).findViewById(R.id.list_adapter_main_text))
                .getCurrentTextColor()) < 0.5f);
        // Child 1 is Albums; clicking it unchecks it, so after OK the summary drops Albums and
        // keeps the other four.
        tabRows.getChildAt(1).performClick();
        ((AlertDialog) tabs.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Songs, Artists, Playlists, Folders", settings.findPreference("category_view_items").getSummary());

        tap(settings, "auto_stop");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The picked item's index, 1, is what is stored.
        assertEquals(1, prefs.getInt("auto_stop", 0));
        assertEquals("10 minutes until playback stops.", ShadowToast.getTextOfLatestToast());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm warning = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm fires 9 × 60 × 1000 = 540000 ms from now, one minute before the ten-minute
        // stop the toast announces.
        assertEquals(9 * 60 * 1000, warning.getTriggerAtMs() - SystemClock.elapsedRealtime());

        ComponentName panel = new ComponentName("com.almero.app.musicfx", "com.almero.app.musicfx.EffectPanel");
        // Registering an activity with the OEM panel action lets the effect intent resolve to
        // something.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(panel);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(panel,
                new IntentFilter("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL_OEM"));
        tap(settings, "audio_effect");
        Intent effects = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The panel must receive the service's audio session, not the default of -1.
        assertEquals(service.getAudioSessionId(), effects.getIntExtra("android.media.extra.AUDIO_SESSION", -1));
    }

    /**
     * The data-network warning can also be turned off from the warning itself ("don't ask
     * again"); the setting then shows it off.
     */
    @Test
    public void settingShowsTheWarningTurnedOffFromTheWarning() {
        ListTestSupport.setUpLibraryAndService();
        // commit writes synchronously, so the value is stored before the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE)
                .edit().putBoolean("connect_data_notification", false).commit();
        SettingsActivity settings = open();
        assertFalse(((CheckBoxPreference) settings.findPreference("connect_data_notification")).isChecked());
    }
}
