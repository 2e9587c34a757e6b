/*
 * Registers the secret box provider under MusicDBStore.SECRETBOX_AUTHORITY and reaches it through
 * the SafeBox list URI. One test inserts two rows, only the first with a real three-byte file, and
 * checks four things: the form of the row URI, that an update on a row URI touches only that row,
 * that the file opens through the provider, and that deleting by row removes one row. The other
 * test checks that insert rejects both a row URI and an unknown path, naming the URI in the
 * message.
 */
package com.almero.app.music.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The secret box's catalogue provider, reached through MusicDBStore.SafeBox / SecretBox. */
@RunWith(RobolectricTestRunner.class)
public class SecretBoxProviderTest {
    private ContentResolver cr;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(SecretBoxProvider.class, MusicDBStore.SECRETBOX_AUTHORITY);
        cr = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Sets only title and _data, and returns the new row's URI.
     */
    private Uri insert(String title, String data) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("_data", data);
        return cr.insert(MusicDBStore.SafeBox.getContentUri(), v);
    }

    @Test
    public void storesRowsAndServesTheirFiles() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.mp3");
        try (FileOutputStream out = new FileOutputStream(f)) { out.write(new byte[] {1, 2, 3}); }

        Uri row = insert("First", f.getPath());
        insert("Second", "/nowhere/b.mp3");
        // Dropping the trailing id from the returned row URI gives the SecretBox list URI, so a
        // row inserted through SafeBox comes back under the SecretBox form.
        assertEquals(MusicDBStore.SecretBox.getContentUri(), Uri.parse(row.toString().replaceAll("/\\d+$", "")));

        // A row URI narrows the caller's selection: an OR inside it cannot reach the other row.
        ContentValues v = new ContentValues();
        v.put("rating", 5);
        // On a list URI, 1=1 would match both rows. The count of 1 and the single rating=5 row
        // found below show that the row's id still limits the update.
        assertEquals(1, cr.update(row, v, "title=? OR 1=1", new String[] {"x"}));
        try (Cursor c = cr.query(MusicDBStore.SafeBox.getContentUri(), null, "rating=5", null, null)) {
            assertEquals(1, c.getCount());
        }

        // The player streams a hidden song through the provider.
        // (not closed: closing a descriptor needs java.io opened to Robolectric on Java 17)
        ParcelFileDescriptor pfd = cr.openFileDescriptor(row, "r");
        // A size of 3 matches the bytes written to a.mp3, so the descriptor opens the row's _data
        // file.
        assertEquals(3, pfd.getStatSize());

        // Rebuilds the row URI on SafeBox from the parsed id; one row is deleted and Second
        // remains.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(MusicDBStore.SafeBox.getContentUri(), ContentUris.parseId(row)), null, null));
        try (Cursor c = cr.query(MusicDBStore.SafeBox.getContentUri(), null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void rejectsInsertOnRowAndUnknownUris() {
        Uri row = insert("Only", "/x.mp3");
        // Each URI must fail with IllegalArgumentException whose message contains that URI's text.
        for (Uri u : new Uri[] {row, Uri.parse("content://" + MusicDBStore.SECRETBOX_AUTHORITY + "/other")}) {
            try {
                cr.insert(u, new ContentValues());
                fail("insert into " + u);
            } catch (IllegalArgumentException expected) {
                assertTrue(expected.getMessage().contains(u.toString()));
            }
        }
    }
}
