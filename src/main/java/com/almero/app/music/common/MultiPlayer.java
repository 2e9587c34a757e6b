/*
 * Wraps one MediaPlayer for the playback service and tracks two flags: whether a source loaded
 * without error (mIsInitialized) and whether a background prepare is still pending (mPrepare).
 * setDataSource prepares synchronously. setDataSourceAsync prepares in the background, marks the
 * state as buffering in preferences and arms a 60 s timeout message, which the prepared,
 * completion and error listeners and stop() cancel. Player events become Handler messages, or
 * Runnables taken by index from an ArrayRunnable, using indices defined in MusicPlaybackService.
 * setHandler must be called before anything that posts a message, because mHandler starts as null.
 */
package com.almero.app.music.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.util.Log;

import com.almero.app.music.library.MusicLibrarySetting;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MultiPlayer {
	public static final String TAG = "MultiPlayer";
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Set after a source loads without an exception; cleared by stop(), by a server-died error and
     * by a failed load.
     */
    private boolean mIsInitialized = false;
    /**
     * True between prepareAsync and onPrepared; while it is set, duration() returns -1 and seek()
     * does nothing.
     */
    private boolean mPrepare = false;
    /**
     * When true as onPrepared runs, message 14 is sent instead of running the open-complete
     * Runnable; each async load and each onPrepared reset it to false.
     */
    private boolean mStreamNoPlay = false;
    private PowerManager.WakeLock mWakeLock;
    private Handler mHandler;
    private int errorCodeExt2 = 0;
    /**
     * Private copy of the caller's Runnables, filled in the constructor at the same indices.
     */
    private ArrayRunnable mAR = new ArrayRunnable(new ArrayList<Runnable>());

    private Context mContext = null;

    /**
     * Last buffering percent from onBufferingUpdate, reset to 0 on each load.
     */
    private int mPercent = 0;

    public MultiPlayer(Context context, ArrayRunnable ar) {
    	mContext = context;
        // Wake mode 1 is the value of PowerManager.PARTIAL_WAKE_LOCK, so the player holds a
        // partial wake lock while it plays.
        mMediaPlayer.setWakeMode(context, 1);
        if (ar != null) {
        	for (int i = 0; i < ar.size(); i++) { 
        		mAR.add(ar.getRunable(i), i);
        	}
        }
    }

    public MultiPlayer(Context context) {
    	mContext = context;
        mMediaPlayer.setWakeMode(context, 1);
    }
    
    /**
     * Writes "false" to the lpa.decode system property only when the devMenuEnable preference is
     * true and isLPAForceOff returns false; in every other case the property is left unchanged,
     * and "true" is never written. The initial values of the locals are always overwritten.
     */
    private void checkLPAMode() {
    	boolean devMode		= true;
    	boolean fLPAMode	= false;
    	String szLPAMode	= "true";
    	
    	devMode	= MusicLibraryUtils.getPreference(mContext, "devMenuEnable", false);
    	fLPAMode	= MusicLibrarySetting.isLPAForceOff(mContext);
    	
    	if ( devMode == true && fLPAMode == false ) {
    		szLPAMode	= "false";
    	
    		MLog.w("<<<<< LPA MODE : " + szLPAMode + ">>>>>>");
	        SystemProperties.set("lpa.decode", szLPAMode);
    	}
    }

    public void setDataSourceAsync(String path) {
        MLog.w("MultiPlayer:setDataSourceAsync()");
        try {
            // reset returns the player to the idle state, so setDataSource is legal whatever state
            // the previous track left it in.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(preparedlistener);
            mMediaPlayer.setOnInfoListener(infoListener);
            mMediaPlayer.setOnBufferingUpdateListener(bufferingUpadateListener);
            // Set before prepareAsync so that onPrepared, which may arrive on another thread,
            // finds the async load still pending.
            mPrepare = true;
            mStreamNoPlay = false;
            checkLPAMode();
            mMediaPlayer.prepareAsync();
            
        } catch (final IOException | IllegalArgumentException e) {
            mIsInitialized = false;
            return;
        }
        
        // Completion and error listeners are attached only when the load got past prepareAsync
        // without an exception.
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(errorListener);
        mIsInitialized = true;
    }

    public void setDataSourceAsync(Context context, String path) {
        setDataSourceAsync(path);
       
        mPercent = 0;
        // The buffering state and timeout are set only when the async load was accepted.
        if (mIsInitialized == true) {
        	try {
        		SharedPreferences listPreference = context.getSharedPreferences("musicLibraryPreference", 0);
        		SharedPreferences.Editor ed = listPreference.edit();
        		ed.putString("com.almero.app.music.preference.playstate", "buffering");
        		ed.apply();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	// message 16: timeout while preparing the stream
        	mHandler.removeMessages(16);
        	// 60 * 1000 = 60000 ms before message 16 fires, unless onPrepared, onCompletion,
        	// onError or stop() removes it first.
        	mHandler.sendEmptyMessageDelayed(16, 60 * 1000);
     	}
    }

    public void setDataSource(Context context, String path) {
        Log.w(TAG, "MultiPlayer:setDataSource(" + path + ")-START");
        try {
        	MLog.w("=>reset");
            mMediaPlayer.reset();
            MLog.w("=>setOnPreparedListener");
            // Clears the prepared listener that an earlier async load attached, so it is not
            // active during this synchronous load.
            mMediaPlayer.setOnPreparedListener(null);
            MLog.w("=>setDataSource");
            if (path.startsWith("content://")) {
                mMediaPlayer.setDataSource(context, Uri.parse(path));
            } else {
                mMediaPlayer.setDataSource(path);
            }
            MLog.w("=>setAudioStreamType");
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            MLog.w("=>prepare");
            checkLPAMode();
            mMediaPlayer.prepare();
        } catch (final Exception ex) {
            mIsInitialized = false;
            // Records the DRM error code for getErrorCode(); the value is kept until the next
            // failed load overwrites it.
            errorCodeExt2 = getErrorCode_DRM(mMediaPlayer);
            ex.printStackTrace();
            return;
        }
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(errorListener);
        mIsInitialized = true;
        // The synchronous prepare has finished, so duration() and seek() act at once.
        mPrepare = false;
        mPercent = 0;
        MLog.w("MultiPlayer:setDataSource()-STOP");
    }
  
    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPrepare() {
        return mPrepare;
    }
    
    public void setStreamNoPlay(boolean noPlay) {
    	mStreamNoPlay = noPlay;
    }

    public void start() {
	    Log.w(TAG, TAG + ":start()");
	    checkLPAMode();
        mMediaPlayer.start();
    }

    public void stop() {
        // After reset the player has no source, so a setDataSource call is needed before it can
        // start again.
        mMediaPlayer.reset();
        mIsInitialized = false;
        mPrepare = false;
        mHandler.removeMessages(16); 
    }

    public void release() {
        stop();
        if (mAR != null) {
        	// The audio-effect shutdown Runnable runs before the player is released; its
        	// exceptions are only logged, so the release still happens.
        	if (mAR.getRunable(MusicPlaybackService.ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX) != null) {
        		try {
        			mAR.getRunable(MusicPlaybackService.ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX).run();
        		} catch (Exception  e) {
        			MLog.e("exception :" + String.valueOf(e));
        		}
            }
        }
        mMediaPlayer.release();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }
    
    public void setWakeLock(PowerManager.WakeLock lock) {
        mWakeLock = lock;
    }

    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
	        Log.w(TAG, TAG + ":onCompletion()");
            // The timed acquire keeps the device awake for at most 30000 ms while the handler
            // handles end of track.
            if (mWakeLock != null)
                mWakeLock.acquire(30000);
            // 16: prepare timeout, 1: track ended, 2: delayed e-sound start
            mHandler.removeMessages(16);
            mHandler.sendEmptyMessage(1);
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessageDelayed(2, 1000); 
        }
    };

    MediaPlayer.OnPreparedListener preparedlistener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

	        Log.w(TAG, TAG + ":onPrepared()");
	        mHandler.removeMessages(16);
		    	// Acts only on a prepare started by setDataSourceAsync and clears the flag first,
		    	// so one load triggers its open-complete work once.
		    	if (mPrepare == true) {
		    		mPrepare = false;
			    	if(mStreamNoPlay == false) {
			    		if (mAR != null) {
			    			if (mAR.getRunable(MusicPlaybackService.ARRAYRUN_OPENCOMPLETE_IDX) != null) {
			    				mAR.getRunable(MusicPlaybackService.ARRAYRUN_OPENCOMPLETE_IDX).run();
				            }
			            }
		            } else {
		            	// message 14: stream opened without starting playback
		            	mHandler.sendEmptyMessage(MusicPlaybackService.SET_SEEKPOSITION);
		            }
			    	mStreamNoPlay = false;
        }
    }
    };

    
    MediaPlayer.OnBufferingUpdateListener bufferingUpadateListener = new MediaPlayer.OnBufferingUpdateListener() {

		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			Log.e(TAG, "bufferingUpadateListener()  percent:" + percent);
			mPercent = percent;
		}
	};
	
    MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "infoListener()  what:" + what + "  extra:" + extra);
			// Messages 17, 18 and 19 are each removed before being sent, so at most one of each is
			// pending; returning false reports the info event as not handled.
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				mHandler.removeMessages(17);
				mHandler.sendEmptyMessage(17);
				break;
				
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				mHandler.removeMessages(18);
				mHandler.sendEmptyMessage(18);
				break;

            // 703: network bandwidth info
            case 703:
				mHandler.removeMessages(19);
				mHandler.sendEmptyMessage(19);
				break;
			}
			return false;
		}
	};
	    
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
        	mHandler.removeMessages(16);
        	switch (what) {
	        	// After the media server dies, the effects are turned off and the player is
	        	// released before the server-died Runnable runs; mMediaPlayer still refers to the
	        	// released object afterwards.
	        	case MediaPlayer.MEDIA_ERROR_SERVER_DIED: 
		        	Log.e(TAG, "MediaPlayer.MEDIA_ERROR_SERVER_DIED");
		        	mIsInitialized = false;
		        	mPrepare = false;
		        	requestCallback(MusicPlaybackService.ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX);
		        	mMediaPlayer.release();
		        	requestCallback(MusicPlaybackService.ARRAYRUN_SERVERDIE_MEDIAPLAYER_IDX);
		        	break;
		        default:
		        	Log.e(TAG, "MediaPlayer.onError(" + what + ", " + extra + ")");
		        	// Any other error runs the toast Runnable, then stop() resets the player and
		        	// cancels the timeout. Returning true tells MediaPlayer the error was handled,
		        	// so the completion listener is not also called.
		        	requestCallback(MusicPlaybackService.ARRAYRUN_SHOWTOAST_ERROR_IDX);
		        	stop();    
		        	break;
		    }
            return true;
        }
    };

    /**
     * Runs the Runnable at the given index when one is present and prints any exception, so a
     * failing callback does not stop the error handling that follows it.
     */
    private void requestCallback (Integer arrayrun_id) {
    	if (mAR != null) {
 			if (mAR.getRunable(arrayrun_id) != null) {
 				try {
                     mAR.getRunable(arrayrun_id).run(); 
                 } catch (Exception  e) {
                     e.printStackTrace();
                 }
 			}
		}
    }
    
    public long duration() {
    	// Returns -1 while an async prepare is pending, because the duration is not known before
    	// onPrepared.
    	return mPrepare?-1:mMediaPlayer.getDuration();
    }

    public long position() {
        return mMediaPlayer.getCurrentPosition();
    }

    public long seek(long whereto) {
    	// During a pending prepare the seek is dropped and -1 is returned; otherwise, for example,
    	// 5000 seeks to 5000 ms and 5000 is returned. The cast to int means values above
    	// Integer.MAX_VALUE do not keep their value.
    	if(mPrepare == true)
    		whereto = -1;
    	else
    		mMediaPlayer.seekTo((int) whereto);
    	return whereto;
    }

    public void setVolume(float vol) {
        mMediaPlayer.setVolume(vol, vol);
    }
    
    public int getAudioSessionID() {
    	return mMediaPlayer.getAudioSessionId();
    }
    
    /**
     * Looks up getErrorCode_DRM on MediaPlayer by reflection, since it is not part of the standard
     * class. If the call succeeds, the result is the returned value plus 1009, so 3 gives 1012;
     * any failed lookup or call gives 0.
     */
    private int getErrorCode_DRM(MediaPlayer player) {
    	int errcode = 0;
        Class<MediaPlayer>mediaPlayerClass = MediaPlayer.class;

    	try {
	    	Method m =  mediaPlayerClass.getMethod("getErrorCode_DRM");
	    	Log.e(TAG, "getErrorCode m:" + m);
	    	if (m != null) {
	        	int e = (Integer)m.invoke(player);
	        	Log.e(TAG, "errcode e:" + e);
	        	errcode = e + 1009;
	    	}
    	} catch (Exception e) {
    		Log.e(TAG, "Method Call Fail : MediaPlayer.class@getErrorCode_DRM");
	    	e.printStackTrace();
	    	errcode = 0;
        }
    	return errcode;
    }
    public int getErrorCode() {
        return errorCodeExt2;
    }
    /**
     * Returns the last value from onBufferingUpdate, 0 until the first update of the current load.
     */
    public int buffering_percent() {
		return mPercent;
    	
    }
}
