/*
 * Checks that backing up the whole secret box gathers only rows from the secret box's own
 * provider. The test fills the media store by scanning the bundled audio folder and registers the
 * secret box provider. It inserts one hidden song into that provider, then inspects the service
 * intent that requestBackupAll started.
 */
package com.almero.app.music.list.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.SecretBoxProvider;
import com.almero.app.music.secretbox.SecretBoxTransferService;
import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBInterfaceHelperTest {

    /** The secret box categories read the secret box's own table, not the media store's songs. */
    @Test
    public void secretBoxBackupTakesOnlyTheSecretBoxSongs() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Scanned songs give the media store rows of its own, so a selected list of exactly one
        // shows they were left out.
        MediaProvider.scan(app, new File(getClass().getResource("/audio").getFile()));
        Robolectric.setupContentProvider(SecretBoxProvider.class, MusicDBStore.SECRETBOX_AUTHORITY);
        ContentValues hidden = new ContentValues();
        hidden.put("title", "Hidden");
        hidden.put("_data", "/data/safe_contents/Music/hidden.mp3");
        app.getContentResolver().insert(MusicDBStore.SecretBox.getContentUri(), hidden);

        assertTrue(SecretBoxTransferService.requestBackupAll(app));
        // The backup request is checked through the service intent it started, which carries a
        // command value and the selected list.
        Intent backup = shadowOf(app).getNextStartedService();
        assertEquals(3, backup.getIntExtra("command", -1));
        assertEquals(1, ((List<?>) backup.getSerializableExtra("selectedList")).size());
    }
}
