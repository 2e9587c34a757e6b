/*
 * Trampoline activity that opens MusicPlaybackActivity and then gets out of the way. When
 * ActivityUtils.GetBaseClassName returns a non-null name other than its own, it finishes at once
 * and starts the player with the "fromlist" extra set. Otherwise it starts the player after a 300
 * ms delay and finishes itself on the next resume after a pause.
 */
package com.almero.app.music.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.almero.app.music.utils.ActivityUtils;
import com.almero.app.music.utils.Log;

public class MusicPlaybackGate extends Activity {
    private static final String TAG = "MusicPlaybackGate";
    private boolean mActivityPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        String name = ActivityUtils.GetBaseClassName(this);
        if (name != null && !name.equals(".player.MusicPlaybackGate")) {
            finish();
            Intent playerIntent = new Intent(this,MusicPlaybackActivity.class);
            playerIntent.putExtra("fromlist",true);
            startActivity(playerIntent);
        }
        else{
            new Handler().postDelayed(mPlaybackDelay,300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        mActivityPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Finishes only after at least one pause, such as returning from the launched player,
        // rather than on the first resume.
        if(mActivityPaused){
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }
    private Runnable mPlaybackDelay = new Runnable() {
        @Override
        public void run() {
            Intent i = new Intent(MusicPlaybackGate.this, MusicPlaybackActivity.class);
            startActivity(i);
        }
    };
}
