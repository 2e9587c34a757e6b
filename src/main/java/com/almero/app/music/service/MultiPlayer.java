/*
 * Wraps one MediaPlayer for the music service and tracks its state in flags that callers query
 * instead of asking the player. A source is opened either by setDataSource, which prepares on the
 * caller's thread, or by setDataSourceAsync, which finishes in onPrepared. Player callbacks go to
 * OnMultiPlayerListener and also become handler messages. setHandler must be called before
 * setDataSourceAsync, stop or any callback runs, since those use mHandler. The low-power flag, the
 * Bluetooth flag and the last connection are static, so all instances share them.
 */
package com.almero.app.music.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;

import com.almero.app.music.common.ArrayRunnable;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.SystemUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MultiPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener{

	public static final String TAG = "MultiPlayer";
	private static final int MEDIA_INFO_COUNT_LOWPOWER_MODE_OBJECT = 1000;

	public static final int MEDIA_INFO_LOWPOWER = 0;
	public static final int MEDIA_INFO_NON_LOWPOWER = 1;
	
	public static final int LAST_CONNECTION_NONE = 0;
	public static final int LAST_CONNECTION_HEADPHONE = 1;
	public static final int LAST_CONNECTION_BLUETOOTH = 2;
	
	/**
	 * Starts true and is changed only by mLowPowerInfoListener.
	 */
	private static boolean mIsLowPowerMode = true;
	/**
	 * Each constructor overwrites this with the current A2DP state, so the newest instance's
	 * reading wins until setIsBTConnection changes it.
	 */
	private static boolean mBTConnection = false;
	private static int mLastConnection = MultiPlayer.LAST_CONNECTION_NONE;
	
    /**
     * The same object is reset and reused for every source; it is replaced only after the media
     * server dies.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    private Handler mHandler;
    /**
     * Filled in the constructor with the caller's runnables at the same indexes; the entry at
     * ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX runs on release and on server death.
     */
    private ArrayRunnable mAR = new ArrayRunnable(new ArrayList<Runnable>());
    /**
     * Only a successful synchronous setDataSource resets this to 0.
     */
    private int mPercent = 0;
    private boolean mIsSafeBoxMode = false;
    private boolean mIsInitialized = false;
    private boolean mPrepared = false;
    private boolean mPlaying = false;
    private boolean mOpenFailed = false;
    private int mDRMErrorCode = 0; // SKT DRM 에러 코드
    private Context mContext = null;
    private OnMultiPlayerListener mListener = null;

	MediaPlayer.OnBufferingUpdateListener bufferingUpadateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {			
			mPercent = percent;			
		}
	};

	/**
	 * Removing a pending message of the same kind before sending it keeps at most one of messages
	 * 17, 18 and 19 queued; returning false reports the info as not handled.
	 */
	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.e(TAG,"infoListener()  what:"+what+"  extra:"+extra);
			switch( what )
			{
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					mHandler.removeMessages(17);
					mHandler.sendEmptyMessage(17);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					mHandler.removeMessages(18);
					mHandler.sendEmptyMessage(18);
					break;
				case 703 : // buffering 진행 정도
					mHandler.removeMessages(19);
					mHandler.sendEmptyMessage(19);
					break;
				default :
					break;
			}
			return false;
		}
	};
	
	/**
	 * Computes the low-power flag for info code MEDIA_INFO_COUNT_LOWPOWER_MODE_OBJECT. For
	 * example, if extra is MEDIA_INFO_LOWPOWER and the system property is on but Bluetooth is
	 * connected, the result is false. Any extra other than MEDIA_INFO_LOWPOWER also gives false.
	 */
	MediaPlayer.OnInfoListener mLowPowerInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch(what) {
				case MEDIA_INFO_COUNT_LOWPOWER_MODE_OBJECT: {
					boolean temp = true;
					if(extra == MultiPlayer.MEDIA_INFO_LOWPOWER) {
						// When mContext is null, temp stays true, so low power is set without
						// checking the property, Bluetooth or Miracast.
						if(mContext != null) {
							Log.d(TAG, "LowPowerInfoListener() isLowPowerMode(previous): " + isLowPowerSystemMode());
							if(!SystemUtils.isLowPowerSystemPropertyEnabled()) {
								temp = false; 
							} else if(mBTConnection) {
								temp = false;
							} else if(SystemUtils.isMiracastPropertyEnabled()) {
								temp = false;
							} else {
								temp = true;
							}
							Log.d(TAG, "LowPowerInfoListener() isLowPowerMode(new): "+ temp);
						}
					} else {
						temp = false;
					}
					Log.w(TAG, "LowPowerInfoListener()=>session id:"+ mMediaPlayer.getAudioSessionId() +", what:" + what + ", extra:" + extra + ", isLowPower: " + temp);
					setIsLowPowerSystemMode(temp); 
				}
					break;
				default :
					break;
			}
			return false;
		}
	};

	public MultiPlayer(Context context, boolean bSafeBox, OnMultiPlayerListener listener, ArrayRunnable ar) {

		mIsSafeBoxMode = bSafeBox;
		mContext = context;
		// A partial wake lock keeps the CPU running while playback continues with the screen off.
		mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
		mListener = listener;
		if ( ar != null )
		{
			for ( int i = 0 ; i < ( ar.size() ) ; i++ ) 
			{
				mAR.add(ar.getRunable(i), i);
			}
		}
		
		AudioManager audioManager;
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mBTConnection = audioManager.isBluetoothA2dpOn();
	}

	public MultiPlayer(Context context, boolean bSafeBox, OnMultiPlayerListener listener) {

		this(context, bSafeBox, listener, null);
	}

	public MultiPlayer(Context context, OnMultiPlayerListener listener) {

		this(context, false, listener, null);
	}

	public void setDataSourceAsync( String path ){

		Log.w(TAG, "setDataSourceAsync()");
		try {
			
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();

			mIsInitialized = true;
			mPrepared = false;

		} catch (IOException ex) {
			mIsInitialized = false;
			Log.e(TAG, "setDataSourceAsync() IOException : " + ex);
			return;
		} catch (IllegalArgumentException ex) {
			mIsInitialized = false;
			Log.e(TAG, "setDataSourceAsync() IOException : " + ex);
			return;
		}

		if (mIsInitialized) {
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnInfoListener(infoListener);
			mMediaPlayer.setOnBufferingUpdateListener(bufferingUpadateListener);
			mHandler.removeMessages(16);
			mHandler.sendEmptyMessageDelayed(16, 60*1000); // 60초 Prepared Timeout
		}
	}
	
	/**
	 * Clears every state flag first, so a failed open leaves mIsInitialized false and mOpenFailed
	 * true. prepare() blocks until the source is ready.
	 */
	public void setDataSource(String path) {

		Log.d(TAG, "setDataSource(" + path + ")");
		mPlaying = false;
		mPrepared = false;
		mIsInitialized = false;
		mOpenFailed = false;
		mDRMErrorCode = 0;

		try {
			mMediaPlayer.reset();
			// Detaches the prepared listener that setDataSourceAsync may have set, since this path
			// marks itself prepared once prepare() returns.
			mMediaPlayer.setOnPreparedListener(null);
			if (path.startsWith("content://")) {
				mMediaPlayer.setDataSource(mContext, Uri.parse(path));
			} else {
				mMediaPlayer.setDataSource(path);
			}

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			if(ModelInfo.isUseHifiAudio() && !mIsSafeBoxMode) { // Hifi 모델만 적용 (Safe Box 제외)
				mMediaPlayer.setOnInfoListener(mLowPowerInfoListener);
			}
			mMediaPlayer.prepare();
			mIsInitialized = true;
			mPrepared = true;
			mPercent = 0;

			Log.e(TAG, "setDataSource() mOpenFailed : "+mOpenFailed);

		} catch (IOException ex) {
			mOpenFailed = true;
			Log.e(TAG, "setDataSource() IOException : " + ex);
		} catch (Exception ex) {
			mOpenFailed = true;
			Log.e(TAG, "setDataSource() Exception : " + ex);
			// A DRM error code is read only for exceptions other than IOException, and only on SKT
			// models; in all other cases it stays 0.
			if(ModelInfo.isSKTelecom()) {
				mDRMErrorCode = getDrmErrorSKT(mMediaPlayer);
			}
		}

		// The completion and error listeners are attached whether or not the open succeeded.
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Looks up a public no-argument method by name through reflection and invokes it on the
	 * player. Any failure, including a missing method, yields 0, which reads the same as no error.
	 */
	private int getDrmErrorSKT(MediaPlayer player) {
		int errcode = 0;  
		Class<MediaPlayer> pl= MediaPlayer.class;
		try{
			Method m = pl.getMethod("getErrorCode_DRM");
			if(m != null){
				errcode = (Integer)m.invoke(player);
				Log.e(TAG, "=>erorr code:"+ errcode);
			}        	 
		}catch(Exception e){
			errcode = 0;
			Log.w(TAG, "getDrmErrorSKT() exception:"+ e);
		}
		return errcode;
	}

	public void start() {

		Log.d(TAG, "start()");
		mMediaPlayer.start();
		// isPlaying requires both this flag and the player's own state, so a pause or stop clears
		// the flag even if the player's state lags.
		mPlaying = true;
	}

	public void stop() {

		Log.d(TAG, "stop()");
		mPlaying = false;
		mPrepared = false;
		mIsInitialized = false;
		mOpenFailed = false;
		mDRMErrorCode = 0;
		mHandler.removeMessages(16);
		// reset() returns the player to the idle state, ready for a new data source; cancelling
		// message 16 stops a pending timeout from firing after the stop.
		mMediaPlayer.reset();
	}

	public void pause() {

		Log.d(TAG, "pause()");
		mMediaPlayer.pause();
		mPlaying = false;
	}

	/**
	 * Runs the registered audio-effect-off callback between stop and release; its exceptions are
	 * logged so that release still happens. The instance cannot play after this.
	 */
	public void release() {

		stop();
		if( ( mAR != null ) && (mAR.getRunable(MusicPlaybackService.ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX) != null) ){
			try {
				mAR.getRunable(MusicPlaybackService.ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX).run();
			} catch (Exception e) {
				MLog.e("release() exception :" + e  );
			}
		}

		mMediaPlayer.release();
	}
	
	public boolean isInitialized() {

		return mIsInitialized;
	}

	public boolean isPrepared() {

		return mPrepared;
	}

	public boolean isPreparing() {

		// True only between a successful setDataSourceAsync and onPrepared or an error.
		return (mIsInitialized && !mPrepared);
	}

	public boolean isPlaying() {

		boolean result = false;
		// The catch returns false if the player throws, for example after release.
		try {
			result = (mPlaying && mMediaPlayer.isPlaying());
		} catch ( Exception ex ){
			Log.e(TAG, "isPlaying() exception:" + ex);
		}

		return result;
	}

	public boolean isOpenFailed() {

		return mOpenFailed;
	}

	public boolean isOpenSuccess() {

		// After an async open this is already true before preparation finishes.
		return (mIsInitialized && !mOpenFailed);
	}

	public void setHandler( Handler handler ){

		mHandler = handler;
	}

	/**
	 * Runs the runnable registered at the given index, if there is one; any exception is printed
	 * and swallowed.
	 */
	private void requestCallback( Integer arrayrun_id ) {
		if(  ( mAR != null ) && (mAR.getRunable(arrayrun_id) != null) ){
			try {
				mAR.getRunable( arrayrun_id ).run();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	 } 
	
	public long duration() {
		// Returns the player's duration in milliseconds, or -1 while not prepared.
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public long position() {

		return mMediaPlayer.getCurrentPosition();
	}

	public long seek(long whereto) {

		// When not prepared the seek is skipped, but the requested position is still returned.
		if (mPrepared)
			mMediaPlayer.seekTo((int) whereto);

		return whereto;
	}

	public void setVolume(float vol) {

		mMediaPlayer.setVolume(vol, vol);
	}

	public int getAudioSessionID() {
		return mMediaPlayer.getAudioSessionId();
	}

	public int getErrorDRM() {
		return mDRMErrorCode;
	}

	public int buffering_percent(){
		return mPercent;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		Log.w(TAG, "onPrepared()");
		mHandler.removeMessages(16);
		mPrepared = true;
		if (mListener != null)
			mListener.onPrepared(mp);
	}

	/**
	 * When the media server dies, the player is released and replaced with a new one that has the
	 * wake mode but no source or listeners until the next open. The listener gets the dead player.
	 * For other errors, the listener is called only if a source was initialized, so one source
	 * reports at most one error. Returning true tells MediaPlayer the error is handled, so
	 * onCompletion is not called.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		mHandler.removeMessages(16);

		Log.e(TAG, "MediaPlayer.onError(" + what + ", " + extra + ")");
		switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				Log.e(TAG, "=>MediaPlayer.MEDIA_ERROR_SERVER_DIED:");
				mIsInitialized = false;
				mPrepared = false;
				
				//Registered Callback : ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX
				requestCallback( MusicPlaybackService.ARRAYRUN_TURNOFF_AUDIOEFFECT_IDX ); 
				mMediaPlayer.release();
				
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);

				if (mListener != null)
					mListener.onMediaServerDied(mp);
				break;
			default:
				mPrepared = false;
				if (mIsInitialized) {
					mIsInitialized = false;
					if (mListener != null)
						mListener.onError(mp, what, extra);
					
				}
				break;
		}

		return true;	/* true if the method handled the error */
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		Log.w(TAG, "onCompletion()");
		if (mListener != null)
			mListener.onCompletion(mp);

		mHandler.removeMessages(16);
		mHandler.removeMessages(2);

		mHandler.sendEmptyMessageDelayed(2, 3000);
	}

	public interface OnMultiPlayerListener {

		public void onError(MediaPlayer mp, int what, int extra) ;
		public void onPrepared(MediaPlayer mp);
		public void onCompletion(MediaPlayer mp);
		public void onMediaServerDied(MediaPlayer mp);
	}

	private void setIsLowPowerSystemMode(boolean IsLowPowerMode) {
		mIsLowPowerMode = IsLowPowerMode;
	}

	public static boolean isLowPowerSystemMode() {
		return mIsLowPowerMode;
	}
	
	public static void setIsBTConnection(boolean Connection) {
		mBTConnection = Connection;
	}
	
	public static boolean getIsBTConnection(){
		Log.w(TAG, "getIsBTConnection()"+mBTConnection);
		return mBTConnection;	
	}
	
	/**
	 * Connecting always records the type. Disconnecting clears it only if it matches: with
	 * BLUETOOTH recorded, a headphone disconnect keeps BLUETOOTH, while a Bluetooth disconnect
	 * gives NONE.
	 */
	public static void setLastConnection(int connection, boolean isConnect) {
		
		if(isConnect) {
			mLastConnection = connection;
		} else {
			if(mLastConnection == connection) mLastConnection = MultiPlayer.LAST_CONNECTION_NONE; 
		}
	}
	
	public static int getLastConnection() {
		return mLastConnection;		
	}
}
