/*
 * Drives a custom volume panel for the music stream: a main layout that slides in and out, and an
 * inner control with a seek bar, a level text and an icon for the current output route. The seek
 * bar uses ten progress units per volume step. Every volume change goes through AudioManager, then
 * the stream level is read back to refresh the text, bar and icon. Each bar refresh restarts a
 * three-second timer that hides the inner control. setContentView must run before the show, hide,
 * toggle and update methods, since they use the views it finds.
 */
package com.almero.app.music.assist;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.service.MultiPlayer;
import com.almero.app.music.utils.Log;

public class MusicVolumeControl implements SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "MusicVolumeControl";
   
    /**
     * 1 << 10 = 1024, passed to setStreamVolume alongside or instead of FLAG_SHOW_UI.
     */
    public static final int FLAG_SHOW_UI_WARNINGS = 1 << 10;
    
    private static final int VOLUME_DISPLAY_TIMEOUT = 3000;    // ms
    private Handler mHandler = new Handler();
    private ImageButton mVolumeBtn;
    private TextView mVolumeText;
    private SeekBar mSeekBar;
    private Context mContext;
    /**
     * The constructor replaces 15 with the stream's real maximum before any use.
     */
    private int mMaxVolume = 15;
    /**
     * Ten progress units per volume step, e.g. a maximum of 15 gives 150.
     */
    private int mMaxProgress = 0;
    private AudioManager mAudioManager;
    /**
     * Remembers whether the panel was shown, so setContentView restores that state when the views
     * are looked up again.
     */
    private boolean mStateMainControl = false;
    private LinearLayout mControlLayout;
    private LinearLayout mMainLayout;
    
    public MusicVolumeControl(Context context) {
        mContext = context;
        
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mMaxProgress = mMaxVolume *10;
    }
    
    public void setContentView(View mainview) {
        mSeekBar = (SeekBar) mainview.findViewById(R.id.volume_seekbar);
        mVolumeText = (TextView) mainview.findViewById(R.id.volume_step_text);
        mVolumeBtn = (ImageButton) mainview.findViewById(R.id.volume_icon_button);
        mVolumeBtn.setFocusable(false);
        mControlLayout = (LinearLayout) mainview.findViewById(R.id.volume_control_layout);
        mMainLayout = (LinearLayout) mainview.findViewById(R.id.custom_volume_panel);
        // Syncs the text, icon and bar to the current level before the listeners are attached.
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        updateVolume(volume, true);

        // Any touch on the inner control restarts the hide timer and is consumed by returning
        // true.
        mControlLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                setTimeOut();
                return true;
            }
        });
        // Re-applies the current level with FLAG_SHOW_UI, which shows the system volume UI without
        // changing the level.
        mVolumeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        volume,
                        AudioManager.FLAG_SHOW_UI
                        | FLAG_SHOW_UI_WARNINGS);
            }
        });
        if (mSeekBar != null) {
            mSeekBar.setFocusable(false);
            mSeekBar.setOnSeekBarChangeListener(this);
            mSeekBar.setMax(mMaxProgress);
        }
        // An offset of -1 skips the animation, so the restored state appears at once.
        if (mStateMainControl) {
            show(-1, 0);
        } else {
            hide(-1, 0);
        }
    }   
    
    /**
     * Opening also resyncs the bar with progress on, which arms the hide timeout.
     */
    public void toggleView() {
        if (mControlLayout.getVisibility() == View.GONE) {
            showControl();
            updateVolume(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true);
        } else {
            closeControl();
        }              
    }
    public boolean isVisible() {
    	return (mMainLayout.getVisibility() ==  View.VISIBLE) ? true : false;
    }
    public boolean isControlShow() {
        return (mControlLayout.getVisibility() == View.VISIBLE) ? true : false;
    }
    /**
     * On models using the default media volume control, only the text and icon refresh; the bar
     * and timer stay untouched.
     */
    public void update() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "update()  volume: " + volume);
        if (ModelInfo.useDefaultMediaVolumeControl()) {
            updateVolume(volume, false);
        } else {
            updateVolume(volume, true);
        }
    }
    /**
     * isplugged counts as a wired headset when choosing the icon, even if isWiredHeadsetOn reports
     * false.
     */
    public void update(boolean isplugged) {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d(TAG, "update()  isplugged: " + isplugged + ", volume: " + volume);
        if (ModelInfo.useDefaultMediaVolumeControl()) {
            updateVolume(volume, false, isplugged);
        } else {
            updateVolume(volume, true, isplugged);
        }
    }
    /**
     * A negative startOffset skips the animation; otherwise the panel slides down from 100 dp
     * above. Visibility is set at once and the animation plays over it.
     */
    public void show(long startOffset, long duration) {
        if (startOffset >= 0) {
            TranslateAnimation ani = new TranslateAnimation(
                    0, 0,
                    -100 * mContext.getResources().getDisplayMetrics().density, 0);
            ani.setStartOffset(startOffset);
            ani.setDuration(duration);
            ani.setInterpolator(new OvershootInterpolator(1.0f));
            mMainLayout.startAnimation(ani);
        }
        mMainLayout.setVisibility(View.VISIBLE);
        mStateMainControl = true;
    }
    /**
     * Closes the inner control first, so it starts collapsed the next time the panel shows; the
     * panel slides up 100 dp with an anticipate curve.
     */
    public void hide(long startOffset, long duration) {
    	closeControl();
        if (startOffset >= 0) {
            TranslateAnimation ani = new TranslateAnimation(
                    0, 0,
                    0, -100 * mContext.getResources().getDisplayMetrics().density);
            ani.setStartOffset(startOffset);
            ani.setDuration(duration);
            ani.setInterpolator(new AnticipateInterpolator(1.0f));
            mMainLayout.startAnimation(ani);
        }
        mMainLayout.setVisibility(View.GONE);
        mStateMainControl = false;
    }
    private void showControl() {
        if (mControlLayout.getVisibility() == View.GONE) {
            mControlLayout.setVisibility(View.VISIBLE);
        }
    }
    public void closeControl() {
        if (mControlLayout.getVisibility() == View.VISIBLE) {
            mControlLayout.setVisibility(View.GONE);
        }        
    }
    
    /**
     * Compares against mMaxVolume as cached at construction.
     */
    public boolean isMaxVolume() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        return (volume == mMaxVolume) ? true : false; 
    }
    public boolean isMiniVolume() {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        return (volume == 0) ? true : false; 
    }    

    /**
     * Acts only when forced or when the panel is visible, and returns true whenever it acted, even
     * at maximum. While visible it omits FLAG_SHOW_UI so the system UI does not appear over the
     * panel. The level is read back rather than trusting volume + 1. Example: at 14 of 15 with the
     * panel visible, it sets 15 and moves the bar to 150.
     */
    public boolean setVolumeUp(boolean bForce) {
        boolean result = false;
        if (bForce || isVisible()) {
            Log.d(TAG, "setVolumeUp()");
	        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        if (volume < mMaxVolume) {
	            volume += 1;
	            if (isVisible()) {
	                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, FLAG_SHOW_UI_WARNINGS);
	            } else {
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 
	            			AudioManager.FLAG_SHOW_UI | FLAG_SHOW_UI_WARNINGS);
	            }
                volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        }
	        if (isVisible()) {
	            showControl();
	            updateVolume(volume, true);
	        } else {
	            updateVolume(volume, false);
	        }
	        result = true;
        }
        return result;
    }
    
    /**
     * Mirrors setVolumeUp, but uses flags 0 while visible and FLAG_SHOW_UI otherwise, without
     * FLAG_SHOW_UI_WARNINGS.
     */
    public boolean setVolumeDown(boolean bForce) {
    	boolean result = false;
    	if (bForce || isVisible()) {
    		Log.d(TAG, "setVolumeDown()");
	        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        if (volume > 0) {
	            volume -= 1;
	            if (isVisible()) {
	                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	            } else {
	            	mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	            }
	            volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	        }
	        if (isVisible()) {
	            showControl();
	            updateVolume(volume, true);
	        } else {
	            updateVolume(volume, false);
	        }
                result = true;
            }
        return result;
    }
    
    /**
     * Ignores the panel entirely, queries the maximum afresh and always shows the system volume
     * UI.
     */
    public void setSystemVolumeUp() {        
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        if (volume < maxVolume) {
            volume += 1;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        }        
    }
    
    public void setSystemVolumeDown() {
    	 int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

         if (volume > 0) {
             volume -= 1;
             mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
         }     	
    }
    
    /**
     * On default-media-volume models the bar and timer are never touched, whatever bProgress the
     * caller passes.
     */
    private void updateVolume(int volume, boolean bProgress) {
        if (ModelInfo.useDefaultMediaVolumeControl()) {
            updateVolume(volume, false, false);
        } else {
            updateVolume(volume, bProgress, false);
        }
    }

    /**
     * Outside the both-connected case, a wired headset wins over Bluetooth, and Bluetooth wins
     * over the speaker icon.
     */
    private void updateVolume(int volume, boolean bProgress, boolean isHeadsetPlugged) {
        if (ModelInfo.useLastConnection()) {
            if ((mAudioManager.isWiredHeadsetOn() || isHeadsetPlugged) && mAudioManager.isBluetoothA2dpOn()) {
				// 1: headset, 2: bluetooth
				int lastConnection = MultiPlayer.getLastConnection();
				if (lastConnection == 1) {
                    mVolumeBtn.setImageResource(R.drawable.playback_button_volume_earphone);
                } else if (lastConnection == 2) {
                    mVolumeBtn.setImageResource(R.drawable.playback_button_volume_bluetooth);
                } else {
                    mVolumeBtn.setImageResource(R.drawable.playback_button_volume_speaker);
                }
            } else if (mAudioManager.isWiredHeadsetOn() || isHeadsetPlugged) {
                mVolumeBtn.setImageResource(R.drawable.playback_button_volume_earphone);
            } else if (mAudioManager.isBluetoothA2dpOn()) {
                mVolumeBtn.setImageResource(R.drawable.playback_button_volume_bluetooth);
            } else {
                mVolumeBtn.setImageResource(R.drawable.playback_button_volume_speaker);
            }
        } else {
            if (mAudioManager.isWiredHeadsetOn() || isHeadsetPlugged) {
                mVolumeBtn.setImageResource(R.drawable.playback_button_volume_earphone);
            } else if (mAudioManager.isBluetoothA2dpOn()) {
                mVolumeBtn.setImageResource(R.drawable.playback_button_volume_bluetooth);
            } else {
                mVolumeBtn.setImageResource(R.drawable.playback_button_volume_speaker);
            }
        }
        mVolumeText.setText(Integer.toString(volume));
        if (bProgress) {
            // Multiplying before dividing keeps integer precision: volume 7 with a maximum of 15
            // and 150 progress units gives 150*7/15 = 70.
            int barPos = mMaxProgress * volume/mMaxVolume;
            mSeekBar.setProgress(barPos);
            setTimeOut();
        }
    }
    /**
     * Removing the pending callback first keeps a single hide scheduled, three seconds after the
     * latest call.
     */
    private void setTimeOut() {
        // Decide how much time to wait to hide the volume panel
        mHandler.removeCallbacks(mHideTimeout);
        mHandler.postDelayed(mHideTimeout, VOLUME_DISPLAY_TIMEOUT);
    }
    
    private Runnable mHideTimeout = new Runnable() {
        @Override
        public void run() {
            closeControl();
        }
    };
    
    /**
     * Only user drags while the inner control is shown change the volume; the setProgress call in
     * updateVolume reports fromUser false, so it does not loop back here. Example: progress 73
     * gives 15*73/150 = 7, and the bar then snaps to 70. Without window focus the level is left
     * alone and the bar is resynced to it.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (isControlShow() && fromUser) {
            int volume;
            if (((Activity) mContext).hasWindowFocus()) {
                volume = mMaxVolume * progress / mMaxProgress;
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
 
            } else {
                volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            updateVolume(volume, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStartTrackingTouch()");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Log.d(TAG, "onStopTrackingTouch()");
    }

}
