package com.almero.app.music;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.almero.app.music.common.Global;
import com.almero.app.music.common.PermissionCheckActivity;
import com.almero.app.music.library.activity.ListTabActivity;
import com.almero.app.music.library.activity.ShortCutActivity;
import com.almero.app.music.utils.IntentUtils;
import com.almero.app.music.utils.MLog;

/**
 * The app's launcher and re-entry point. It asks for the storage permission first, then opens
 * what the intent asks for: the player ("toPlayer"), a playlist shortcut
 * (music_starter_branch_command 1), or the main library screen.
 */
public class MusicStarter extends Activity {
    private static final String TAG = "MusicStarter";

    private static final int REQUEST_CODE_PERMISSION = 997;
    private static final int FROM_STARTER_ACTIVITY = 1;
    private static final String EXTRA_BRANCH_COMMAND = "music_starter_branch_command";
    private static final int BRANCH_PLAYLIST_SHORTCUT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            startRequestedScreen();
        } else {
            Intent intent = new Intent(this, PermissionCheckActivity.class);
            intent.putExtra("RequestPermission", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            intent.putExtra("RequestCode", REQUEST_CODE_PERMISSION);
            intent.putExtra(Global.FROM_SERVICE, FROM_STARTER_ACTIVITY);
            startActivityForResult(intent, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION && resultCode == Global.PERMISSION_ALL_GRANTED) {
            startRequestedScreen();
        } else {
            MLog.d(TAG, "no storage permission, resultCode: " + resultCode);
            finish();
        }
    }

    private void startRequestedScreen() {
        Intent intent = getIntent();
        if (intent.getIntExtra(EXTRA_BRANCH_COMMAND, 0) == BRANCH_PLAYLIST_SHORTCUT) {
            Intent shortcut = new Intent(this, ShortCutActivity.class);
            shortcut.putExtra(ShortCutActivity.PLAYLIST_ID, intent.getLongExtra(ShortCutActivity.PLAYLIST_ID, -99L));
            shortcut.putExtra(ShortCutActivity.PLAYLIST_TIME_ADDED, intent.getLongExtra(ShortCutActivity.PLAYLIST_TIME_ADDED, 0));
            startActivity(shortcut);
        } else if (intent.getBooleanExtra(Global.EXTRAS_START_FROM_NOTIFICATION, false)) {
            IntentUtils.gotoPlayer(this);
        } else {
            startActivity(new Intent(this, ListTabActivity.class));
        }
        finish();
    }
}
