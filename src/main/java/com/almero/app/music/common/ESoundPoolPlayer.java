/*
 * Plays the same bundled clip through a SoundPool that is created and loaded in the constructor,
 * with all state kept per instance. eSoundStart stops the previous stream, plays the clip, and
 * sends message 15 to the Handler after one second. eSoundStop stops the current stream. Once
 * eSoundDestory has unloaded and released the pool, start and stop make no sound because they
 * check soundPool for null, though start still sends the message.
 */
package com.almero.app.music.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.almero.app.music.R;
import com.almero.app.music.utils.MLog;

public class ESoundPoolPlayer {
	private Thread mESoundStartThread = null;
	private Thread mESoundReleaseThread = null;
	private SoundPool soundPool = null;
	private Handler mHandler = null;
	private int mSoundID;
	private int mStreamID;
	
	public ESoundPoolPlayer (Context context, Handler handler) {
		mHandler = handler;
		// soundPool is always null in a new instance, so this check always passes.
		if (soundPool == null) {
			// maxStreams of 1 allows only one stream from this pool at a time.
			soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
			mSoundID = soundPool.load(context, R.raw.playcomplete, 1);
		}
	}

	public void eSoundStart(final Context context) {
		MLog.e("mESoundStartThread:" + mESoundStartThread);

		// As in the MediaPlayer version, only the first start uses a new thread; later calls run
		// the same Runnable on the caller's thread through run().
		if(mESoundStartThread == null) {
			mESoundStartThread = new Thread(new Runnable() {
				public void run() {
					MLog.e("soundPool:"  + soundPool);

					MLog.e("mSoundID:" + mSoundID + " soundPool:"  + soundPool);
					if(soundPool != null) {
						// Stopping the last stream ID first makes a repeated start restart the
						// clip rather than overlap it.
						soundPool.stop(mStreamID);
						// Arguments are full left and right volume, priority 0, loop 0 (play once)
						// and rate 1.0 (normal speed); the returned stream ID is kept so stop can
						// end this play.
						mStreamID = soundPool.play(mSoundID,1.0f,1.0f,0,0,1.0f); //stereo is vol:1.0f
				    }
					// message 15: delayed e-sound start notification
					mHandler.removeMessages(15);
					mHandler.sendEmptyMessageDelayed(15, 1000);
				}
			});
			mESoundStartThread.start();
		}
		else {
			mESoundStartThread.run();
		}
	}

	public void eSoundDestory() {
		// Unloading and releasing the pool and then nulling it makes every later play or stop skip
		// the pool.
		if(soundPool != null) {
			soundPool.unload(mSoundID);
			soundPool.release();
			soundPool = null;
		}

		if(mESoundStartThread != null) 
			mESoundStartThread.interrupt();
		mESoundStartThread = null;

		if(mESoundReleaseThread != null)
			mESoundReleaseThread.interrupt();
		mESoundReleaseThread = null;
	}
	public void eSoundStop() {

		if(mESoundReleaseThread == null) {
			mESoundReleaseThread = new Thread(new Runnable() {
				public void run() {

					if(soundPool != null) {
						soundPool.stop(mStreamID);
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
