/*
 * Plays and stops the completion sound through a SoundPool owned by each instance. The first
 * eSoundStart and the first eSoundStop each wrap their work in a new thread. After that, the same
 * Runnable is called with run() on the caller's thread. Each play stops the previous stream first
 * and then replaces any pending handler message 15 with one due in one second. After eSoundDestory
 * sets the pool to null, start and stop skip the sound work, but start still posts message 15.
 */
package com.almero.app.music.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

/**
 * Plays the completion sound from a SoundPool that holds at most one stream. The sound is loaded
 * once here, and its ID is reused by every later play; eSoundStop stops the stream that the last
 * play returned.
 */
public class ESoundPoolPlayer {

	private Handler mHandler;
	private Thread mESoundStartThread = null;
	private Thread mESoundReleaseThread = null;
	private int mSoundID;
	private int mStreamID;
	private SoundPool soundPool = null;

	public ESoundPoolPlayer(Context context, Handler handler) {
		mHandler = handler;

		if (soundPool == null) {
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			// SoundPool.load returns the ID at once and decodes the sound in the background.
			mSoundID = soundPool.load(context, R.raw.playcomplete, 1);
		}
	}

	public void eSoundStart(final Context context) {
		MLog.e("mESoundStartThread:" + mESoundStartThread);
		if (mESoundStartThread == null) {
			mESoundStartThread = new Thread(new Runnable() {
				public void run() {
					MLog.e("soundPool:" + soundPool);
					MLog.e("mSoundID:" + mSoundID + " soundPool:"
							+ soundPool);
					if (soundPool != null) {

						// With only one stream allowed, stopping the last stream first makes a
						// repeated start play the sound again from the beginning.
						soundPool.stop(mStreamID);
						// Arguments are left and right volume 1.0, priority 0, loop 0 (play once)
						// and rate 1.0 (normal speed); the returned ID is kept for eSoundStop.
						mStreamID = soundPool.play(mSoundID, (float) 1.0, (float) 1.0,
								0, 0, (float) 1.0);
					}

					mHandler.removeMessages(15);
					mHandler.sendEmptyMessageDelayed(15, 1000);
				}
			});
			mESoundStartThread.start();
		} else {
			// run() executes on the caller's thread, because a finished Thread cannot be
			// restarted.
			mESoundStartThread.run();
		}
		return;
	}

	public void eSoundDestory() {
		if (soundPool != null) {
			soundPool.unload(mSoundID);
			// Setting the field to null afterwards makes the play and stop Runnables skip their
			// SoundPool calls.
			soundPool.release();
			soundPool = null;
		}

		if (mESoundStartThread != null) {
			mESoundStartThread.interrupt();
		}
		mESoundStartThread = null;

		if (mESoundReleaseThread != null) {
			mESoundReleaseThread.interrupt();
		}
		mESoundReleaseThread = null;
	}

	public void eSoundStop() {
		if (mESoundReleaseThread == null) {
			mESoundReleaseThread = new Thread(new Runnable() {
				public void run() {
					if (soundPool != null) {
						soundPool.stop(mStreamID);
					}
				}
			});
			mESoundReleaseThread.start();
		} else {
			mESoundReleaseThread.run();
		}
		return;
	}

}
