/*
 * Exercises the selection mode of ListTabActivity's songs tab against real files. The test copies
 * the bundled audio resources into a temporary folder, builds the library from them, grants
 * WRITE_SETTINGS and registers one app for ACTION_SEND_MULTIPLE of audio. It then selects rows
 * with select and runs overflow entries with choose, idling after each step. Sharing two rows must
 * give a chooser carrying two stream URIs, setting one row as ringtone must change the default
 * ringtone, and deleting a row must remove both its entry and its file. Finally, the playlists
 * tab's selection bar must hide the cart button.
 */
package com.almero.app.music.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ListTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {
    @Rule
    public TemporaryFolder music = new TemporaryFolder();

    private ListTabActivity activity;

    /**
     * 600 ms of main-looper time lets delayed UI work run between steps.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    /** Checks the songs at the given rows of the songs tab (a long press starts the selection). */
    private void select(int... rows) {
        // The long press on the first given row enters selection mode, and the remaining rows are
        // toggled with plain clicks; at least one row must be passed.
        ListTestSupport.currentList(activity).getChildAt(rows[0]).performLongClick();
        for (int i = 1; i < rows.length; i++) {
            ListTestSupport.currentList(activity).getChildAt(rows[i]).performClick();
        }
    }

    /** Picks an entry of the selection bar's overflow menu. */
    private void choose(int menuId) {
        activity.findViewById(R.id.list_action_mode_menu).performClick();
        // The latest popup is the one the menu button just opened. Its listener is called directly
        // instead of tapping an item view.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(menuId);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    @Test
    public void selectedSongsAreSharedSetAsRingtoneAndDeleted() throws Exception {
        File[] songs = new File(getClass().getResource("/audio").getFile()).listFiles();
        for (File song : songs) Files.copy(song.toPath(), new File(music.getRoot(), song.getName()).toPath());
        ListTestSupport.setUpLibraryAndService(music.getRoot());
        // Writing the default ringtone needs this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // An app that receives shared songs.
        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "com.example.mail";
        mailer.activityInfo.name = "com.example.mail.Compose";
        // The entry is registered for a multi-send of any audio type, which is the intent the
        // share entry is expected to offer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*"), mailer);
        activity = Robolectric.buildActivity(ListTabActivity.class).setup().visible().get();
        idle();

        select(0, 1);
        choose(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());

        // After the share, row 1 alone is selected for the ringtone.
        select(1);
        choose(R.id.menu_ringtone);
        // The default ringtone URI is queried for its title column to name the song it points at.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
        Cursor song = activity.getContentResolver().query(ringtone, new String[] { "title" }, null, null, null);
        song.moveToFirst();
        assertEquals("Second Song", song.getString(0));
        song.close();

        select(0);
        activity.findViewById(R.id.list_action_mode_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Row 0 was First Song, so the list keeps the other two titles after the delete.
        String expected = "[Second Song, untagged]";
        assertEquals(expected, ListTestSupport.await(expected, new ListTestSupport.Reading() {
            public String read() {
                return ListTestSupport.mainTexts(ListTestSupport.currentList(activity)).toString();
            }
        }));
        // The file is checked in the temporary folder, so the test sees the deletion reach the
        // disk and not only the list.
        assertFalse(new File(music.getRoot(), "first.mp3").exists());

        // The playlists tab shares the bar: its selection shows no "Add to", which its menu lacks.
        ((TabLayout) activity.findViewById(R.id.list_activity_tab_layout)).getTabAt(3).select();
        idle();
        // Row 1 of the playlists list is long-pressed to open that tab's selection bar.
        ListTestSupport.currentList(activity).getChildAt(1).performLongClick();
        assertEquals(View.GONE, activity.findViewById(R.id.list_action_mode_cart).getVisibility());
    }
}
