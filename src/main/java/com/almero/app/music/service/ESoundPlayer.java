/*
 * Plays a completion sound through one MediaPlayer that every instance shares, because the player
 * and both thread references are static. The player is created on the first play and is read or
 * released only under the class lock. Each start also replaces any pending handler message 15 with
 * a new one sent one second later. The first start or stop runs its work on a new thread, and
 * later stops run on the caller's thread. eSoundDestory releases the player and clears both thread
 * references, so the next start and stop spawn new threads again.
 */
package com.almero.app.music.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.almero.app.music.R;

public class ESoundPlayer {

	private Handler mHandler;
	/**
	 * Set to null when released, so the next play builds a new player from the raw resource.
	 */
	private static MediaPlayer mESound;
	/**
	 * Whether this reference is non-null, not whether the thread is still running, decides if a
	 * new thread is spawned.
	 */
	private static Thread mESoundStartThread = null;
	private static Thread mESoundReleaseThread = null;
	
	public ESoundPlayer(Context context,Handler handler){
		mHandler = handler;
	}
	

	public void eSoundStart(final Context context){
		if( mESoundStartThread == null ){
			mESoundStartThread = new Thread(new Runnable() {
		    	public void run() {
					playESound(context);
					
					mHandler.removeMessages(15);
					mHandler.sendEmptyMessageDelayed(15,1000);					
	    		}
	    	});
			mESoundStartThread.start();
		}else{
			// After the first call, the sound is played again on the caller's thread
			// rather than on a new thread.
			playESound(context);
			mHandler.removeMessages(15);
			mHandler.sendEmptyMessageDelayed(15,1000);
		}
		return;
	}

	private void playESound(Context context){
		synchronized (ESoundPlayer.class) {
			if(mESound == null){
				mESound = MediaPlayer.create(context, R.raw.playcomplete);
			}
			mESound.start();
		}
	}

	public void eSoundDestory(){
		synchronized (ESoundPlayer.class) {
			if(mESound !=null){
				mESound.release();
				mESound = null;
			}
		}
		if(mESoundStartThread != null){
			mESoundStartThread.interrupt();
		}
		mESoundStartThread = null;
		
		if(mESoundReleaseThread != null){
			mESoundReleaseThread.interrupt();
		}
		mESoundReleaseThread = null;
	}
	
	
	public void eSoundStop() {
		if( mESoundReleaseThread==null ) {
			mESoundReleaseThread = new Thread(new Runnable() {
		    	public void run() {
					synchronized (ESoundPlayer.class) {
						if (mESound!=null) {
							mESound.release();
							mESound = null;
						}
					}
					return;
		        }
			});
			mESoundReleaseThread.start();
		}else
		{
			// A Thread cannot be started twice, so this calls run() directly and the release
			// happens synchronously on the caller's thread.
			mESoundReleaseThread.run();
		}
		
		return;
	}

}
