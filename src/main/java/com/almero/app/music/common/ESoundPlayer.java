/*
 * Plays one bundled sound clip through a MediaPlayer that is static and so shared by all
 * instances, and sends message 15 to the caller's Handler one second after each start. The first
 * start plays on a new background thread; later starts play on the caller's thread. The player is
 * released under the class lock, either directly in eSoundDestory or through eSoundStop, and the
 * next start creates it again.
 */
package com.almero.app.music.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.almero.app.music.R;

public class ESoundPlayer {
	/**
	 * Static, so every instance shares one player; each create, start and release of it happens
	 * while holding the ESoundPlayer.class lock.
	 */
	private static MediaPlayer mESound;
	private static Thread mESoundStartThread = null;
	private static Thread mESoundReleaseThread = null;
	private Handler mHandler = null;
	
	public ESoundPlayer (Context context, Handler handler) {
		mHandler = handler;
	}

	public void eSoundStart(final Context context) {
		
		// The thread field stays non-null after that thread finishes, so only the first call after
		// construction or eSoundDestory plays on a background thread; each later call plays
		// synchronously.
		if(mESoundStartThread == null) {
			mESoundStartThread = new Thread(new Runnable() {
		        public void run() {
			    	playESound(context);
			    	// message 15: delayed e-sound start notification
			    	mHandler.removeMessages(15);
			    	// Removing message 15 before sending it leaves at most one pending, so rapid
			    	// starts collapse into one notification sent 1000 ms after the last start.
			    	mHandler.sendEmptyMessageDelayed(15, 1000);
		        }
			});
			mESoundStartThread.start();
		}
		else {
			playESound(context);
			mHandler.removeMessages(15);
			mHandler.sendEmptyMessageDelayed(15, 1000);
		}
	}

	private void playESound(Context context) {
		synchronized (ESoundPlayer.class) {
			// Creating the player lazily lets a start after eSoundStop or eSoundDestory work
			// again, because both of those set mESound to null.
			if(mESound == null) {
				mESound = MediaPlayer.create(context,R.raw.playcomplete);
			}
			mESound.start();
		}
	}

	public void eSoundDestory() {
		
		synchronized (ESoundPlayer.class) {
		if(mESound != null) {
			mESound.release();
			mESound =null;
		}
		}

		if(mESoundStartThread != null) 
			mESoundStartThread.interrupt();
		mESoundStartThread = null;

		if(mESoundReleaseThread != null) 
			mESoundReleaseThread.interrupt();
		mESoundReleaseThread = null;
	}
	public void eSoundStop() {

		// The first stop releases the player on a new thread. Later calls invoke run() directly on
		// the caller's thread, because a Thread object can only be started once.
		if(mESoundReleaseThread == null) {
			mESoundReleaseThread = new Thread(new Runnable() {
		        public void run() {

		        	synchronized (ESoundPlayer.class) {
		        	if(mESound != null) {
		        		mESound.release();
		        		mESound = null;
		        	}
		        	}
		        }
			});
			mESoundReleaseThread.start();
		}
		else {
			mESoundReleaseThread.run();
		}
	}
}
