/*
 * Runs the playback activity and, only when bSafeboxMode is set, reports each lifecycle callback
 * to the shared SafeBoxLifeCycleMonitor. Each callback calls super first and then forwards to the
 * monitor. The monitor identifies this activity by a tag built from its hash code.
 */
package com.almero.app.music.safebox;

import android.content.Intent;
import android.os.Bundle;

import com.almero.app.music.player.MusicPlaybackActivity;

public class SafeBoxPlayer extends MusicPlaybackActivity
{
	/**
	 * Assigned only in onCreate and only in safebox mode, so every later forward depends on
	 * bSafeboxMode having been true at onCreate.
	 */
	private SafeBoxLifeCycleMonitor mSafeBoxLifeCycleMonitor;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor = SafeBoxLifeCycleMonitor.getInstance();
			mSafeBoxLifeCycleMonitor.registerOnCreate(this, getSafeBoxTag(), true);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor.onRestoreInstanceState(this, getSafeBoxTag(), savedInstanceState);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor.onRestart(this, getSafeBoxTag());
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor.registerOnStart(this, getSafeBoxTag());
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor.registerOnStop(this, getSafeBoxTag());

			// Runs only when the stop is not part of finishing this activity.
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
	public void onDestroy()
	{
		super.onDestroy();

		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor.registerOnDestroy(this, getSafeBoxTag());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (bSafeboxMode) {
			mSafeBoxLifeCycleMonitor.onActivityResult(this, requestCode, resultCode, data, getSafeBoxTag());
		}
	}
	
	/**
	 * The tag has the form SAFEBOX_PLAYER_TAG + ":" + hashCode(), so two live player instances
	 * report under different tags.
	 */
	private String getSafeBoxTag() {
		return SafeBoxLifeCycleMonitor.SAFEBOX_PLAYER_TAG + ":" + String.valueOf(hashCode());
	}
}
