/*
 * Tests the properties screen opened from the player menu and the tag editor behind it. It works
 * on a copy of one song in a temporary folder, so the edited tags land in a throwaway file. The
 * properties list is read through its cursor rows, the editor's fields by their numeric ids, and
 * the written file through the audiotag library. When the required title is empty, the editor
 * shows a toast naming it and reopens with what was typed.
 */
package com.almero.app.music.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.activity.ListTestSupport;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.player.MusicPlaybackActivityTest;
import com.almero.app.music.view.SkyEditText;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MusicPropertiesActivityTest {
    /**
     * A fresh folder per test, deleted afterwards by JUnit, holds the copied song, and the library
     * is built from it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Joins column 1 of every row's cursor, one line each, so checks can look for a value anywhere
     * in the list.
     */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getItemAtPosition(i);
            s.append(row.getString(1)).append('\n');
        }
        return s.toString();
    }

    /** The editor numbers its fields title 1, album 2, artist 3, genre 4, track 5 (SkyEditText ids). */
    private static SkyEditText field(View fields, int n) {
        // Ids are 12288 plus the field number, e.g. title 12289 and track 12293.
        return (SkyEditText) fields.findViewById(12288 + n);
    }

    /**
     * The player's menu opens the playing song's properties (its tags and file); the tag
     * edit writes new tags into the file through the audiotag library.
     */
    @Test
    public void showsTheSongsPropertiesAndWritesEditedTagsIntoTheFile() throws Exception {
        File song = new File(folder.getRoot(), "spoken.mp3");
        // Copying leaves the shared resource file untouched while the editor writes tags.
        Files.copy(new File(MusicPlaybackActivityTest.SONGS, "spoken.mp3").toPath(), song.toPath());
        ListTestSupport.setUpLibraryAndService(folder.getRoot());
        MusicPlaybackActivity player = MusicPlaybackActivityTest.openPlayerFromTheLibrary();
        // The menu item starts the properties activity; its intent is taken and the activity is
        // built from it.
        shadowOf(player).clickMenuItem(R.id.menu_playback_properties);
        Intent open = shadowOf(player).getNextStartedActivity();
        MusicPropertiesActivity properties = Robolectric.buildActivity(MusicPropertiesActivity.class, open)
                .setup().visible().get();

        assertEquals("Spoken Song", ((TextView) properties.findViewById(R.id.main_text)).getText().toString());
        assertEquals("Artist B", ((TextView) properties.findViewById(R.id.sub_text)).getText().toString());
        String shown = rows(properties.getListView());
        assertTrue(shown, shown.contains("Album Z"));
        // The list must carry the album and the copied file's full path.
        assertTrue(shown, shown.contains(song.getPath()));

        // The tag-edit item is selected directly, and the dialog is awaited until it shows before
        // being used.
        properties.onOptionsItemSelected(new RoboMenuItem(R.id.menu_property_tag_edit));
        ListTestSupport.await("dialog", new ListTestSupport.Reading() {
            public String read() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() ? "dialog" : "";
            }
        });
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        View fields = shadowOf(edit).getView();
        assertEquals("Spoken Song", field(fields, 1).getText().toString());
        // Clearing the title and confirming makes the editor reject the edit with a toast naming
        // title as missing.
        field(fields, 1).setText("");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("These fields: title are missing.", ShadowToast.getTextOfLatestToast());
        // The dialog opens again with what the user typed.
        edit = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is fetched again and must be showing, so the edit continues in it.
        assertTrue(edit.isShowing());
        fields = shadowOf(edit).getView();
        field(fields, 1).setText("Spoken Word");
        // A new title and track 4 are entered; the artist is left as it was.
        field(fields, 5).setText("4");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is reread through await until its title tag reads Spoken Word; a read that
        // throws yields the exception text instead, so a failed read shows in the assertion
        // message.
        assertEquals("Spoken Word", ListTestSupport.await("Spoken Word", new ListTestSupport.Reading() {
            public String read() {
                try {
                    Tag tag = AudioFileIO.read(song).getTag();
                    return tag.getFirst(FieldKey.TITLE) + "";
                } catch (Exception e) {
                    return e.toString();
                }
            }
        }));
        // The untouched artist survives the write, and the track tag holds 4.
        Tag tag = AudioFileIO.read(song).getTag();
        assertEquals("Artist B", tag.getFirst(FieldKey.ARTIST));
        assertEquals("4", tag.getFirst(FieldKey.TRACK));
    }
}
