/*
 * Playback screen that, when the inherited safe-box mode flag is set, reports each lifecycle step
 * to a SecretBoxLifeCycleMonitor under a tag unique to this instance. In that mode it also closes
 * itself when the finger bumper closes or a music backup is requested. In every mode it registers
 * for list callbacks in onCreate and unregisters them in onDestroy.
 */
package com.almero.app.music.secretbox;

import android.content.Intent;
import android.os.Bundle;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.listener.IFingerBumperCallback;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.player.MusicPlaybackActivity;

public class SecretBoxPlayer extends MusicPlaybackActivity implements
                                                                   IFingerBumperCallback {
    private SecretBoxLifeCycleMonitor mSafeBoxLifeCycleMonitor;

    MusicListCallbackRegister mBroadcastRegister;

    @Override
    public void onCreate(Bundle icicle) {

        // The theme has to be set before super.onCreate builds the views. With the black theme
        // neither style is applied, and the activity keeps its declared theme.
        if (ModelInfo.isWhiteTheme()) {
            setTheme(R.style.Theme_SkyMusicList_WhitePT_NoActionbar);
        } else if (!ModelInfo.isBlackTheme()) {
            setTheme(R.style.Theme_SkyMusicList_Holo_NoActionbar);
        }

        super.onCreate(icicle);
        // bSafeboxMode is read after super.onCreate. The monitor is only obtained here, so every
        // later use is guarded by the same flag.
        if(bSafeboxMode){
            boolean fromSecretBoxApp = getIntent().getBooleanExtra("from_safebox", false);
            mSafeBoxLifeCycleMonitor = SecretBoxLifeCycleMonitor.getInstance(fromSecretBoxApp);
            mSafeBoxLifeCycleMonitor.registerOnCreate(this, getSafeBoxTag(), true);

        }

        mBroadcastRegister = new MusicListCallbackRegister(this, 2048, this);
        mBroadcastRegister.register();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.onRestoreInstanceState(this, getSafeBoxTag(), savedInstanceState);
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.onRestart(this, getSafeBoxTag());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.registerOnStart(this, getSafeBoxTag());
        }
    }

    @Override
    public void onResume() {
        // Reported before super.onResume, unlike the other hooks, which report after the
        // superclass step.
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.setKeyguardWallpaper(this,true);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.registerOnStop(this, getSafeBoxTag());

            // forceFinishWhenAllLifeCycleBG is called only when the activity stops without
            // finishing, for example when it is moved to the background.
            if (!isFinishing()) {
                mSafeBoxLifeCycleMonitor.forceFinishWhenAllLifeCycleBG();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.registerOnDestroy(this, getSafeBoxTag());
        }

        // Unregistered in every mode, matching the unconditional register in onCreate.
        mBroadcastRegister.unregister();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(bSafeboxMode){
            mSafeBoxLifeCycleMonitor.onActivityResult(this, requestCode, resultCode,
                    intent, getSafeBoxTag());
        }

    }

    private String getSafeBoxTag() {
        // Adding hashCode gives each open player its own key with the monitor, for example two
        // instances usually yield two distinct tags.
        return SecretBoxLifeCycleMonitor.SAFEBOX_PLAYER_TAG+":"+this.hashCode();
    }

    @Override
    public void onFingerBumperStateChange(boolean isOpened) {
        if(bSafeboxMode){
            // Finishes only on a close event in safe-box mode; an open event is ignored.
            if(!isOpened){
                finish();
            }
        }
    }

    @Override
    public void onSecretboxBackupRequest(Intent intent) {
        String app = intent.getStringExtra("app");
        // Only a request whose "app" extra is "music" finishes the screen. A missing extra gives
        // null, which fails the check.
        if ("music".equals(app)) {
            if(bSafeboxMode){
                finish();
            }
        }
    }

}
