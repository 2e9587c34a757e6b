/*
 * Popup that sets the music stream volume from a seek bar and the hardware volume keys, then
 * closes itself a few seconds after the last change. The seek bar has ten steps for each volume
 * level. Dragging, key presses and the initial setup all end in onProgressChanged, which turns
 * progress back into a level and applies it only when the level changes. Each progress change
 * restarts a timeout message on the handler, and dismiss clears it.
 */
package com.almero.app.music.player;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.almero.app.music.R;

public class VolumeDialog extends AlertDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {

	private static final String TAG = "VolumeDialog";

	private final int MSG_VOLUME_DISPLAY_TIMEOUT = 1;
	private final int VOLUME_CTL_SHOW_TIME = 3000;
	
	private Context mContext;
	private AudioManager mAudioManager;

	private LinearLayout mVolumeLayout;
	private ImageView mCenterImg;
	private TextView mVolumeText;
	private SeekBar mSeekBar;

	private int mMaxVolume = 15;
	private int mCurVolume = 0;
	private int mMaxProgress = 0;
	
	/**
	 * Built with no looper argument, so it runs on the thread that creates the dialog; its only
	 * job is closing the dialog when the timeout fires.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_VOLUME_DISPLAY_TIMEOUT:
				dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public VolumeDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

	    WindowManager.LayoutParams lp = getWindow().getAttributes();    
	    lp.dimAmount = 0.2f;   
	    lp.gravity = Gravity.CENTER;
	    getWindow().setAttributes(lp);  

		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Ten progress steps per volume level; with a maximum of 15 the seek bar spans 0 to 150.
		mMaxProgress = 10 * mMaxVolume;
		
		setContentView(R.layout.volume_dialog);
		
		// The views are looked up before the seek bar is set up, because setProgress below can
		// call onProgressChanged, which writes to the text and image views.
		mVolumeLayout = (LinearLayout)findViewById(R.id.volume_layout);
		mCenterImg = (ImageView)findViewById(R.id.volume_centerimg);
		mVolumeText = (TextView)findViewById(R.id.volume_value);
		mSeekBar = (SeekBar)findViewById(R.id.volume_seekbar);
		
		// Consumes clicks on the panel so they don't fall through to the dialog's touch handling
	    mVolumeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) 
			{
				
			}
	    });
		
		if(null != mSeekBar)
		{
			mSeekBar.setOnSeekBarChangeListener(this);
			mSeekBar.setMax(mMaxProgress);
			
			int curVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Maps the current level onto the seek bar, e.g. level 7 of 15 gives 7*150/15 = 70.
			int progress = (curVol * mMaxProgress) / mMaxVolume;
			
			mSeekBar.setProgress(progress);
			// At level 0 the progress stays 0 and mCurVolume is already 0, so onProgressChanged
			// would see no change; the text and mute icon are set directly instead.
			if(0 == curVol)
				updateVolumeControl();
		}
		
		setTimeOut();
	}

	public void setVolumeUp()
	{
		Log.d(TAG, "setVolumeUp()");
		if(mCurVolume < mMaxVolume)
		{
			// Jumps to the exact start of the next level's range, e.g. from level 4 of 15 to
			// (150*5)/15 = 50; at the maximum nothing happens.
			int progress = (mMaxProgress * (mCurVolume + 1)) / mMaxVolume;
			
			mSeekBar.setProgress(progress);
		}
	}
	
	public void setVolumeDown()
	{
		Log.d(TAG, "setVolumeDown()");
		if(mCurVolume > 0)
		{
			int progress = (mMaxProgress * (mCurVolume - 1)) / mMaxVolume;
			
			mSeekBar.setProgress(progress);
		}
	}
	
	private void setTimeOut()
	{
		// Dropping the pending message first makes each call restart the full countdown instead of
		// queueing a second one.
		mHandler.removeMessages(MSG_VOLUME_DISPLAY_TIMEOUT);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_VOLUME_DISPLAY_TIMEOUT), VOLUME_CTL_SHOW_TIME);
	}

	private void updateVolumeControl()
	{
		Log.d(TAG, "updateVolumeControl("+mCurVolume+")");
		mVolumeText.setText(Integer.toString(mCurVolume));
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurVolume, 0);
		
		if(0 == mCurVolume)
			mCenterImg.setBackgroundResource(R.drawable.icon_volume_mute);
		else
			mCenterImg.setBackgroundResource(R.drawable.icon_volume_02);
		
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) 
	{
		// Only touches that no view consumed get here, such as those outside the panel, and they
		// close the dialog.
		dismiss();
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{	
		int keyCode = event.getKeyCode();
		int keyAction = event.getAction();
		boolean retVal = true;

		switch(keyCode)
		{
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume keys are consumed on both press and release so they go no further; only
			// presses change the level, so holding a key repeats the step.
			if (keyAction == KeyEvent.ACTION_DOWN)
			{
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					setVolumeDown();
				}
				else
				{
					setVolumeUp();
				} 
			}
			break;
		default:
			retVal = super.dispatchKeyEvent(event);
			break;
		}

		return retVal;
	}
	
	@Override
	public void onClick(View v) {
		Log.d(TAG, "onClick()");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Log.d(TAG, "onProgressChanged("+progress+", "+fromUser+")");
		// Integer division maps ten progress values to one level, e.g. progress 73 of 150 with
		// maximum 15 gives 15*73/150 = 7, so dragging between 70 and 79 changes nothing.
		int curVol = (mMaxVolume * progress) / mMaxProgress;
		if(curVol != mCurVolume)
		{
			mCurVolume = curVol;
			updateVolumeControl();
		}
		setTimeOut();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStartTrackingTouch()");
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		Log.d(TAG, "onStopTrackingTouch()");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		return true;
	}
	
	@Override
	public void show() {
		Log.d(TAG, "show()");
		super.show();
	}

	@Override
	public void dismiss() {
		Log.d(TAG, "dismiss()");

		// Clears the pending timeout so it cannot call dismiss again after the dialog has closed.
		mHandler.removeCallbacksAndMessages(null);
		
		super.dismiss();
	}

}
