/*
 * Runs the whole launch path under Robolectric with native graphics. It sets up the media and
 * settings providers, scans a music folder into the media store, registers each song's duration
 * with the shadow media player, binds the playback service and then fires the icon's launch
 * intent. Control passes from MusicStarter to PermissionCheckActivity, through the settings screen
 * and back, with each result handed in by the test, and finally to ListTabActivity. The test reads
 * the library's rows after idling the main looper. visibleTexts walks the window's view tree
 * depth-first.
 */
package com.almero.app.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.app.music.common.PermissionCheckActivity;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.service.MusicPlaybackService;
import com.android.providers.media.MediaProvider;
import com.android.providers.settings.SettingsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starting the app, and the start example of the README: the media store holds the audio files of
 * -Dmusic.dir (src/test/resources/audio by default); the user taps the icon, MusicStarter asks for
 * the storage permission, the user grants it, and the main library screen lists the songs. It
 * prints the texts the screen shows and writes a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void iconAsksForStorageThenOpensTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted before any app code runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(SettingsProvider.class, "settings");
        // When set, the music.dir property replaces the bundled audio resource folder. The exact
        // row check further down applies only to the bundled folder.
        File music = new File(System.getProperty("music.dir", getClass().getResource("/audio").getFile()));
        // Each key becomes a shadow media player data source and each value its duration, with a
        // preparation delay of 0. Preparing any scanned song then has known media info.
        Map<String, Long> songs = MediaProvider.scan(app, music);
        for (Map.Entry<String, Long> e : songs.entrySet()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(e.getKey()),
                    new ShadowMediaPlayer.MediaInfo(e.getValue().intValue(), 0));
        }
        // The service is created directly and its binder registered with the shadow application,
        // so a bindService call for MusicPlaybackService is answered with this instance's binder.
        MusicPlaybackService service = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicPlaybackService.class), service.onBind(new Intent()));

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start and resume. The shadow records the startActivityForResult call
        // for the permission screen instead of starting it, and the next line reads it back.
        ActivityController<MusicStarter> starter = Robolectric.buildActivity(MusicStarter.class, launcher).setup();
        Intent ask = shadowOf(starter.get()).getNextStartedActivityForResult().intent;
        assertEquals(PermissionCheckActivity.class.getName(), ask.getComponent().getClassName());

        // On a first start the permission screen explains and leads to the app's settings, where
        // the user allows storage and comes back.
        PermissionCheckActivity check = Robolectric.buildActivity(PermissionCheckActivity.class, ask).setup().get();
        // Idling the main looper after the click lets any work posted by the click run before the
        // started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(check).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Plays the part of the user allowing storage in settings. The grant must come before the
        // result is delivered, since the permission screen finishes on that result, as the next
        // assertion shows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(check).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(check.isFinishing());
        // The permission screen's own result code is passed back to MusicStarter as the answer to
        // its original request, so the code that screen sets decides whether the library opens.
        shadowOf(starter.get()).receiveResult(ask, shadowOf(check).getResultCode(), null);

        Intent main = shadowOf(starter.get()).getNextStartedActivity();
        assertEquals(ListTabActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(starter.get().isFinishing());

        // visible attaches the window so the views get measured and laid out. The 600 ms idle then
        // advances the main looper's clock, so rows posted after resume are present before they
        // are read.
        ListTabActivity library = Robolectric.buildActivity(ListTabActivity.class, main).setup().visible().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        List<String> rows = ListTestSupport.mainTexts(ListTestSupport.currentList(library));
        List<String> shown = new ArrayList<String>();
        visibleTexts(library.getWindow().getDecorView(), shown);
        System.out.println("The screen shows: " + shown);
        // Titles are known only for the bundled folder; with any other folder the texts are just
        // printed.
        if (System.getProperty("music.dir") == null) {
            assertEquals("[First Song, Second Song, untagged]", rows.toString());
        }

        View window = library.getWindow().getDecorView();
        // The bitmap takes the laid-out window's size, and createBitmap rejects a zero width or
        // height, so the visible call above is needed.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // Written relative to the process's working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Collects non-empty TextView texts depth-first, in child order. A view that is not VISIBLE is
     * skipped along with its whole subtree, and an empty TextView adds nothing.
     */
    private static void visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
