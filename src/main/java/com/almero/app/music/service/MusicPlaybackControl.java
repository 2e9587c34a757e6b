/*
 * Plays a queue of MusicItemInfo entries through a MultiPlayer, and broadcasts an intent whenever
 * the play state, track metadata, queue or settings change. Callers load a queue with open(list,
 * position) and then use play, pause, next, prev and seek. next and prev only count the request
 * and post a delayed handler message, so rapid presses are merged and handled by nextProcess or
 * prevProcess on the handler's thread. openCurrent turns the current queue position into an opened
 * player source, by way of the item's media-store row and content URI. Audio focus changes, track
 * completion and volume fades all pass through mHandler, and a background thread can shrink the
 * queue to tracks whose files still exist.
 */
package com.almero.app.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.drm.MusicDrm;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.StorageUtils;
import com.almero.app.music.utils.TelephonyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class MusicPlaybackControl {
	private static final String TAG = "MusicPlaybackControl";
	
    /**
     * Broadcast actions sent by notifyChange; each intent carries only its action and no extras.
     */
    public static final String PLAYSTATE_CHANGED = "com.almero.app.music.safebox.playstatechanged";
    public static final String META_CHANGED = "com.almero.app.music.safebox.metachanged";
    public static final String QUEUE_CHANGED = "com.almero.app.music.safebox.queuechanged";
    public static final String DRM_RO_ERROR = "com.almero.app.music.safebox.drmroerror";
    public static final String SETTING_CHANGED = "com.almero.app.music.safebox.settingchanged";
    
    public static final String VERIFY_ACTION = "com.almero.app.music.safebox.musicservicecommand.verify";
    
    /**
     * Caps mHistory: when an add pushes the size past this, the oldest entry is dropped.
     */
    private static final int MAX_HISTORY_SIZE = 100;
    
    /**
     * Message codes handled by mHandler's switch.
     */
    public static final int TRACK_ENDED = 1;
    private static final int FADEDOWN = 5;
    private static final int FADEUP = 6;
    private static final int FOCUSCHANGE = 4;
    private static final int NEXT_PROCESS = 7;
    private static final int PREV_PROCESS = 8;
    private static final int RECOMPOSE_QUEUE = 9;
    
    private Context mContext;
    /**
     * Receives the simulated connect and disconnect callbacks from fakeBind and fakeUnBind.
     */
    ServiceConnection mCallback;
    private AudioManager mAudioManager;
    private PowerManager.WakeLock mWakeLock;
    private MultiPlayer mPlayer;

    private Cursor mCursor;
    /**
     * Queue index after which non-shuffle, no-repeat playback stops instead of wrapping; set by
     * open and setShuffleMode.
     */
    private int mLastPos = -1;
    /**
     * Index into mPlayList of the current track; -1 after a null queue or resetQueue.
     */
    private int mPlayPos = 0;
    private int mPlayListLen = 0;
    private MusicItemInfo[] mPlayList;
    private MusicItemInfo mPlayItem = null;
    private int mShuffleMode = 0;
    private int mRepeatMode = 0;
    private boolean mIsSupposedToBePlaying = false;
    private boolean mQuietMode = false;
    
    /**
     * Cleared by fakeUnBind; while false, an AUDIOFOCUS_GAIN message is ignored and playback does
     * not resume.
     */
    private boolean mServiceInUse = true;
    /**
     * Set only when a transient focus loss pauses active playback, so the next focus gain knows to
     * resume.
     */
    private boolean mPausedByTransientLossOfFocus = false;
    
    /**
     * Queue indexes already played in shuffle mode, newest last; prevProcess pops from the end.
     */
    private Vector<Integer> mHistory = new Vector<Integer>(MAX_HISTORY_SIZE);
    private final Shuffler mRand = new Shuffler();
    /**
     * Number of next or prev presses not yet handled, so a burst of presses moves several tracks
     * at once.
     */
    private int mNextReqCnt = 0;
    private int mPrevReqCnt = 0;
    private int mOpenFailedCounter = 0;
    /**
     * The force flag of the most recent next request, read when the delayed NEXT_PROCESS runs.
     */
    private boolean bReqForce = false;
    private boolean bWasPlaying = false;
    private Toast mToast;
    private SharedPreferences mPreferences;
    
    /**
     * Posted by fakeBind so that onServiceConnected runs later on the handler's thread, with null
     * arguments in place of a real binding.
     */
    private Runnable mFakeBinding = new Runnable() {
        @Override
        public void run() {
        	if(mCallback != null) {
            	mCallback.onServiceConnected(null, null);
        	}
        }
    };
    
    /**
     * Forwards focus changes to mHandler, so they are handled in order with the other playback
     * messages.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(final int focusChange) {
            mHandler.obtainMessage(FOCUSCHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * Sets up the wake lock, audio manager, preferences and player, and restores the saved repeat
     * and shuffle modes. The receiver registered here stays active until release unregisters it.
     */
    public MusicPlaybackControl(Context context) {
    	mContext = context;
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "VoiceRecorder");
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mPreferences = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        // The player reports through MultiPlayerListener and mHandler; only completion is acted
        // on, as TRACK_ENDED.
        mPlayer = new MultiPlayer(mContext, true, new MultiPlayerListener());
        mPlayer.setHandler(mHandler);
        mMusicDrm = MusicDrm.getInstance();
        
        reloadPreference();
        
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mContext.registerReceiver(mIntentReceiver, commandFilter);
    }
    
    /**
     * Tears down the player, wake lock, audio focus, pending messages and receiver. mPlayer is
     * left null, so later calls that use it would find no player.
     */
    public void release() {
    	if(mPlayer != null) {
	    	mPlayer.release();
	    	mPlayer = null;
    	}

    	mIsSupposedToBePlaying = false;
    	if(mWakeLock.isHeld()) {
    		mWakeLock.release();
    	}
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        // Drops any queued next, prev, fade or recompose message, so none of them runs against the
        // released player.
        mHandler.removeCallbacksAndMessages(null);
    
    	mContext.unregisterReceiver(mIntentReceiver);
    }
    
    /**
     * Marks the control as in use and simulates a service connection for the caller. It also
     * broadcasts a stop-self command to the separate music service.
     */
    public void fakeBind(ServiceConnection callback) {
    	Log.w(TAG, "fakeBind");
    	mServiceInUse = true;
    	mCallback = callback;
    	mHandler.post(mFakeBinding);
    	
    	Intent i = new Intent("com.almero.app.music.musicservicecommand.stopself");
    	mContext.sendBroadcast(i);
    }
    
    /**
     * Reverses fakeBind: cancels a connect callback that is still pending, pauses, reports the
     * disconnect and asks the music service to reload its preferences.
     */
    public void fakeUnBind() {
    	Log.w(TAG, "fakeUnBind");
    	mServiceInUse = false;
    	mHandler.removeCallbacks(mFakeBinding);
    	pause();
        if(mCallback != null) {
        	mCallback.onServiceDisconnected(null);
        }
        Intent i = new Intent("com.almero.app.music.servicecommand");
        i.putExtra("command", "reloadpreference");
        mContext.sendBroadcast(i);
    }
    
    /**
     * Replaces the queue with clones of the given items and opens the chosen track without
     * starting it. A negative position picks a random start. A null list only empties the length
     * and position; it leaves mPlayList in place.
     */
    public void open(MusicItemInfo[] list, int position) {
    	Log.w(TAG, "open(list, " + position + ") - request new playlist");

    	synchronized (this) {
    		if(list == null) {
	    		mPlayListLen = 0;
	    		mPlayPos = -1;
    		} else {
	    		addToPlayList(list);
	    		Log.w(TAG, "=>count:" + list.length);
	    		
	    		// A new queue makes old shuffle history meaningless, because its indexes would
	    		// point into the old list.
	    		mHistory.clear();
	    		if(position >= 0) {
	    			mPlayPos = position;
	    		} else {
	    			mPlayPos = mRand.nextInt(mPlayListLen);
	    		}
	    		
	    		// Sets where non-shuffle, no-repeat playback stops: the track just before the
	    		// start. Example: with 5 tracks and position 3, mLastPos is 2, so the order runs
	    		// 3, 4, 0, 1, 2 and then stops. Position 0 or a negative position gives 4.
	    		mLastPos = position > 0 ? position -1 : mPlayListLen - 1;
	    		notifyChange(QUEUE_CHANGED);
	    		openCurrent();
    		}
    	}
	}
    
    /**
     * Clones each item, so later changes made by the caller to its array or items do not alter the
     * queue.
     */
    private void addToPlayList(MusicItemInfo[] list) {
	    int addlen = list.length;
	    mPlayList = new MusicItemInfo[addlen];
	    
	    for(int i=0; i<addlen; i++) {
	    	mPlayList[i] = list[i].clone();
	    }
	    mPlayListLen = addlen;
    }
    
    public void resetPlayItem() {
    	mPlayItem = null;
    }
    
    /**
     * Opens the current track only if it is neither open nor already failed to open, then plays it
     * if the open worked.
     */
    public void playEx() {
    	if(!mPlayer.isInitialized() && !mPlayer.isOpenFailed()) {
    		openCurrent();
    	}
    	
    	if(mPlayer.isInitialized()) {
    		play();
    	}
    }
    
    /**
     * Focus is requested on every call, even when playback then does not start. During a call only
     * a toast is shown. When the player is initialized but not yet prepared, only bWasPlaying is
     * set.
     */
    public void play() { 
    	Log.w(TAG, "play()");
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        
        if(TelephonyUtils.isPureCallState(mContext)) {
        	showMsgOnToast(R.string.popupCantPlayDuringCall, false);
        } else if(mPlayer.isPrepared()) { 
    		mPlayer.start();
            // The wake lock is acquired only when the state changes to playing, which keeps
            // acquire and release paired with pause.
            if(!mIsSupposedToBePlaying) {
	        	mWakeLock.acquire();
	        	mIsSupposedToBePlaying = true;
	        	notifyChange(PLAYSTATE_CHANGED);
            }
            // Cancels any fade-down in progress and ramps the volume back toward full.
            mHandler.removeMessages(FADEDOWN);
            mHandler.sendEmptyMessage(FADEUP);
    	} else if(mPlayer.isInitialized()){
        	Log.w(TAG, "=> player is not prepared!!");
        	bWasPlaying = true;
    	}
    }
    
    /**
     * Releases the wake lock and broadcasts PLAYSTATE_CHANGED only when the state changes from
     * playing to paused.
     */
    public void pause() {
    	Log.w(TAG, "pause()");
    	if(mPlayer.isPrepared()) {
    		mPlayer.pause();
       		
        	if(mIsSupposedToBePlaying) {
            	if(mWakeLock.isHeld()) {
            		mWakeLock.release();
            	}
            	mIsSupposedToBePlaying = false;
            	notifyChange(PLAYSTATE_CHANGED);
        	}
    	} else if(mPlayer.isInitialized()) {
    		Log.w(TAG, "=> player is not prepared!!");
    	}
    }

    public void stop() {
        stop(true);
    }

    /**
     * Stops the player and closes the cursor of the current track. openCurrent passes false, so
     * switching tracks does not broadcast a paused state.
     */
    private void stop(boolean remove_status_icon) {
        if (mPlayer.isInitialized()) {
            mPlayer.stop();
        }
        if(mCursor != null) {
        	mCursor.close();
        	mCursor = null;
        }
        
        if (remove_status_icon) {
        	setPlaying(false);
        }
    }
    
    /**
     * Sets the player's source and checks isInitialized to tell whether the source was accepted.
     * On failure it shows a toast naming the current item and clears the playing state.
     */
    public void open(String path) {
    	Log.w(TAG, "open(" + path + ")");
    	
        if(path != null) {
	        synchronized(this) {
		        mPlayer.setDataSource(path);
		    	if (mPlayer.isInitialized()) {
		    		//success case
		    	} else {
		    		Log.e(TAG, "=>fail to initialize!!");
		    		//show fail popup
		    		showErrorMsgOnToast();
		    		
		    		if (mIsSupposedToBePlaying) {
		    			mIsSupposedToBePlaying = false;
		    			notifyChange(PLAYSTATE_CHANGED);
		    		}
		   	    }
	        }
        }
    }
    
    /**
     * Clamps pos to the range 0 to duration. A target within the last 500 ms also queues
     * next(false), which runs about 50 ms later; the seek on the current player still happens
     * first. Returns -1 when no source is loaded.
     */
    public long seek(long pos) {
    	Log.w(TAG, "seek(" + pos + ")");
    	long seek;
        if(mPlayer.isInitialized()) {
            if (pos < 0) pos = 0;
            if (pos > mPlayer.duration()) pos = mPlayer.duration();
            if (pos > mPlayer.duration() - 500) {
            	next(false);
            }
            seek =  mPlayer.seek(pos);
        } else {
            seek = -1;
        }
        return seek;
    }
    
    /**
     * Returns clones, so callers cannot change the queue's items.
     */
    public MusicItemInfo[] getQueue() {
        synchronized (this) {
            int len = mPlayListLen;
            MusicItemInfo[] list = new MusicItemInfo[len];
            for (int i = 0; i < len; i++) {
            	list[i] = mPlayList[i].clone();
            }
            return list;
        }
    }
    
    /**
     * Returns a clone of the item, or null when the queue is empty or the position is out of
     * range.
     */
    public MusicItemInfo getQueueAt(int position) {
        synchronized(this) {
        	MusicItemInfo item = null;
        	if(mPlayList != null && mPlayListLen > 0) {
        		if(position >= 0 && position < mPlayListLen) {
        			item = mPlayList[position].clone();
        		}
        	}
        	return item;
        }
    }

    /**
     * Jumps to pos, reopens it, and plays if forced or if playback was running. The guard checks
     * the current mPlayPos, not the requested pos.
     */
    public void setQueuePosition(int pos, boolean bForceToPlay ) {
    	Log.w(TAG, "setQueuePosition(" + pos + ")");
        if(mPlayPos < 0 || mPlayPos >= mPlayListLen)  {
            return ;
        }
        synchronized(this) {
            // In shuffle mode the departing position goes into history, so prev can return to it.
            if(mShuffleMode == 1) {
                mHistory.add(mPlayPos);
                if (mHistory.size() > MAX_HISTORY_SIZE) {
                    mHistory.removeElementAt(0);
                }
                mPlayPos = pos;
            } else {
                mPlayPos = pos;
            }
            
            // The play state is read before openCurrent, because openCurrent stops the player.
            boolean bWasPlaying = isPlaying();
            openCurrent();
            if(bForceToPlay || bWasPlaying) {
                play();

            }
        }
    }
    
    /**
     * Moves mPlayPos for a next request and returns whether there is a track to open. count only
     * matters in sequential mode; shuffle makes a single random pick whatever the count.
     */
    private boolean moveNextPosition(boolean force, int count) {
    	Log.w(TAG, "moveNextPosition(" + force + ", " + count + ")");
    	boolean ret = false;
    	// Repeat-one without force keeps the same position, so the current track replays.
    	if(mRepeatMode == 1 && !force) {
            if(mPlayPos >= 0) {
        	    ret = true;
            }
        } else if(mShuffleMode == 1) {
            // Pick random next song
            if(mPlayPos >= 0) {
                mHistory.add(mPlayPos);
            }
            
            // Once the history passes the cap, its oldest entry is dropped.
            if(mHistory != null && mHistory.size() > MAX_HISTORY_SIZE) {
            	mHistory.removeElementAt(0);
            }

            // Builds a table of queue indexes and marks each index found in history as -1;
            // numUnplayed counts the entries that remain.
            int numTracks = mPlayListLen;
            int[] tracks = new int[numTracks];
            for(int i=0;i < numTracks; i++) {
                tracks[i] = i;
            }

            int numHistory = mHistory.size();
            int numUnplayed = numTracks;
            for(int i=0;i < numHistory; i++) {
                int idx = mHistory.get(i).intValue();
                if(idx < numTracks && tracks[idx] >= 0) {
                    numUnplayed--;
                    tracks[idx] = -1;
                }
            }

            // if we have unplayed tracks left, pick one at random
            if(numUnplayed <= 0) {
                // When every track has been played, repeat-all or force restarts from the whole
                // queue; otherwise shuffle ends.
                if(mRepeatMode == 2 || force) {
                    //pick from full set
                    numUnplayed = numTracks;
                    for (int i=0;i < numTracks; i++) {
                        tracks[i] = i;
                    }
                } else {
                    // all done
                	Log.w(TAG, "=>Shuffle : everything's already been played!!");
                	return false;
                }
            }

            // Chooses the (skip+1)-th unplayed entry. Example: tracks [0,-1,2,-1,4] with skip 1:
            // the scan reaches 0 (skip becomes 0), then 2 (skip becomes -1), and stops, so the
            // track is 2.
            int skip = mRand.nextInt(numUnplayed);
            int cnt = -1;
            while (true) {
                while (tracks[++cnt] < 0)
                    ;
                skip--;
                if (skip < 0) {
                    break;
                }
            }
            mPlayPos = cnt;
            ret = true;
        } else if(mPlayPos == mLastPos && mRepeatMode == MusicPlaybackService.REPEAT_NONE && !force) {
        	//we're at the end of the list
        	Log.w(TAG, "=>we're at the end of the list!!");
        } else {
        	// Advances by count, and returns to 0 instead of wrapping modulo the length. Example:
        	// 10 tracks at position 8 with count 3 gives 0; at position 2 it gives 5.
        	mPlayPos = mPlayPos + count < mPlayListLen ? mPlayPos + count : 0;;
        	ret = true;
        }
    
    	return ret;
    }
    
    /**
     * Counts the press and restarts a 50 ms timer, so a burst of presses becomes one NEXT_PROCESS
     * with mNextReqCnt equal to the number of presses. A forced press during a call, or any press
     * while storage is unmounted, is dropped.
     */
    public void next(boolean force) {
    	Log.w(TAG, "next(" + force + ")");
    	if(mPlayListLen <= 0) {
    		Log.d(TAG, "No play queue");
    		return;
    	}
    	
    	if(TelephonyUtils.isPureCallState(mContext)) {
    		if(force) {
    			return;	
    		}
    	}
    	
        if(!StorageUtils.isMounted()) {
        	showMsgOnToast(R.string.UnableToPlayByStorage, false);
        	return;
        } else {
        	mNextReqCnt++;
        	bReqForce = force;
        	// The play state is recorded only on the first press of a burst; later presses keep
        	// that value.
        	bWasPlaying = mNextReqCnt == 1 ? isPlaying() : bWasPlaying;
        	mHandler.removeMessages(NEXT_PROCESS);
        	mHandler.sendEmptyMessageDelayed(NEXT_PROCESS, 50);
        }
    }
    
    /**
     * Runs on the handler's thread. It moves, opens and plays the new track, and on a failed open
     * retries the following track after 100 ms. Once mOpenFailedCounter reaches the queue length,
     * every track has failed in turn, and playback stops.
     */
    private void nextProcess() {
    	Log.w(TAG, "nextProcess()");
    	if(moveNextPosition(bReqForce, mNextReqCnt)) {
	        openCurrent();
	        mNextReqCnt = 0;
	    	if (mPlayer.isInitialized()) {
				if(mOpenFailedCounter > 0) {
					mOpenFailedCounter = 0;
				} 
	            play();
	    	} else {
	    		mOpenFailedCounter++;
	    		if(mOpenFailedCounter >= mPlayListLen) {
	    			Log.e(TAG, "No more next item to play!!!");
	    			stop(false);
	    			showMsgOnToast(R.string.popupNoContentToPlay, false); 
	    		} else {
	    			Log.w(TAG, "=>mOpenFailedCounter:" + mOpenFailedCounter);
	    			
					// While a DRM rights update is pending and available, no retry is scheduled,
					// and the DRM_RO_ERROR flow takes over.
					if(mMusicDrm.isAvailableROUpdate() && mMusicDrm.IsNeedToRoUpdate()) {
						//wait for RO download
					} else {
		    			mNextReqCnt = 1;
		            	mHandler.removeMessages(NEXT_PROCESS);
		            	mHandler.sendEmptyMessageDelayed(NEXT_PROCESS, 100);
					}
	    		}
	    	}
    	} else {
        	// There was nowhere to move, so the playing state is cleared and listeners are told.
        	if(mIsSupposedToBePlaying) {
	            mIsSupposedToBePlaying = false;
	            notifyChange(PLAYSTATE_CHANGED);
        	}
        	mNextReqCnt = 0;
    	}
    }

    /**
     * Unlike next, this is dropped during a call whether forced or not. A press without force more
     * than 5 s into the track only restarts that track. Other presses are merged over 100 ms into
     * PREV_PROCESS.
     */
    public void prev(boolean force) {
    	Log.w(TAG, "prev(" + force + ")");
    	if(mPlayListLen <= 0) {
    		Log.d(TAG, "No play queue");
    		return;	
    	}
    	
    	if(TelephonyUtils.isPureCallState(mContext)) {
    		return;
    	}
    	
        if(!StorageUtils.isMounted()) {
        	showMsgOnToast(R.string.UnableToPlayByStorage, false);
        	return;
        } else {
            if(!force && mPlayer != null && mPlayer.isInitialized() && mPlayer.position() >= 5000) {
                //If we're more than five seconds in, rewind to the beginning of the track
                //Otherwise, fall through into prevProcess();
                seek(0);
                play();
                return;
            }
            
        	mPrevReqCnt++;
        	bWasPlaying = mPrevReqCnt == 1 ? isPlaying() : bWasPlaying;
        	mHandler.removeMessages(PREV_PROCESS);
        	mHandler.sendEmptyMessageDelayed(PREV_PROCESS, 100);
        }
    }
    
    /**
     * Shuffle mode steps back through history. Sequential mode steps back by the merged press
     * count, and goes to the last track if that would pass index 0. Example: at position 1 with
     * two presses, 1-2 is negative, so it goes to mPlayListLen-1.
     */
    private void prevProcess() {
    	if(mShuffleMode == 1) {
            // Go to previously-played track and remove it from the history
            int histsize = mHistory.size();
            if(histsize == 0) {
                // nothing to go back to: notify and restart the current track
            	showMsgOnToast(R.string.shuffle_very_firstsong, false);
            	seek(0);
                return;
            }
            Integer pos = mHistory.remove(histsize - 1);
            mPlayPos = pos.intValue();
        } else {
        	mPlayPos = mPlayPos - mPrevReqCnt >= 0 ? mPlayPos - mPrevReqCnt : mPlayListLen -1;
        }
    	mPrevReqCnt = 0;
        
        openCurrent();
        play();
    }
    
    /**
     * Looks up the item's media-store row by audio ID and copies it into a separate cursor, so the
     * query cursor can be closed at once. Returns the copy on its first row, or null when there is
     * no row or the copy failed.
     */
    private Cursor getCursorForId(MusicItemInfo item) {
		Cursor c = null;
		String id = String.valueOf(item.getAudioID());
		
		Cursor tc = mContext.getContentResolver().query(
				ContentUtils.getUri(item),
				null,
				MediaStore.Audio.Media._ID + "=" + id,
				null, null);
		try {
			c = CursorUtils.CopyCursor(tc, null);
		} catch (Exception e) {
			e.printStackTrace();
		}    		

		if(tc != null) tc.close();
		
		if (c != null && c.getCount() > 0) {  
			c.moveToFirst();  
		} else {
			Log.w(TAG, "No valid Records for the cursor !!");
			c = null;
		}        	

		return c;
    }
    
    /**
     * Stops the current track, then opens the item at mPlayPos. META_CHANGED is broadcast even
     * when the position is out of range and nothing was opened.
     */
    private void openCurrent() {
    	Log.w(TAG, "openCurrent()-" + mPlayPos);
    	stop(false);

    	if(mPlayListLen > 0 && mPlayPos < mPlayListLen) {
    		mPlayItem = mPlayList[mPlayPos];
    		if(ContentUtils.isStreaming(mPlayItem)) {
    			openStreaming(mPlayItem);
    		} else { 
    			openLocalFile(mPlayItem);
    		}
    	} else {
    		Log.e(TAG, "=>pos:" + mPlayPos + ", len:" + mPlayListLen + ", list:" + mPlayList);
    	}
    	
    	//new track info notity
    	notifyChange(META_CHANGED);
    }
    
    /**
     * Only on models selected by ModelInfo, the file's DRM rights are verified first. A failed
     * check clears the playing state, then either asks for a rights update or shows an error. The
     * player is opened only when the media-store row exists; the cursor is kept in mCursor until
     * the next stop.
     */
    private void openLocalFile(MusicItemInfo item) {
    	if(item != null) {
    	    if(ModelInfo.isLGUPlus()) {
    			mMusicDrm.verify(item.getData());
    	    	if(mMusicDrm.isROVerifyFailed()) {
    				setPlaying(false);
    				if(mMusicDrm.IsNeedToRoUpdate() && mMusicDrm.isAvailableROUpdate()) {
    					notifyChange(DRM_RO_ERROR);
    				} else {
    					showErrorMsg();
    				}
    				return;
    			}
    	    }
    		
	    	synchronized (this) {
	    		mCursor = getCursorForId(item);
	    		if(mCursor != null) {
		    		// The source passed to the player is the item's content URI followed by
		    		// /audioID.
		    		open(ContentUtils.getUri(item) + "/" + item.getAudioID());
	    		}
	        }
    	}
    }
    
    private void openStreaming(MusicItemInfo item) {
    }
    
    
    /**
     * Broadcasts a bare intent whose action is the change type; receivers query the getters for
     * the details.
     */
    private void notifyChange(String what) {
       	Log.i(TAG, "notifyChange(" + what + ")");
        Intent i = new Intent(what);
        mContext.sendBroadcast(i);
    }
    
    public int getAudioSessionId() {
        return mPlayer.getAudioSessionID();
    }

    public long getAudioId() {
    	return mPlayItem == null ? -1 : mPlayItem.getAudioID();
    }

    public String getTrackName() {
    	return mPlayItem == null ? null : mPlayItem.getTitle();
    }
    
    public String getAlbumName() {
    	return mPlayItem == null ? null : mPlayItem.getAlbum();
    }

    public String getArtistName() {
    	return mPlayItem == null ? null : mPlayItem.getArtist();
    }
    
    public int getQueuePosition() {
    	return mPlayPos;
    }
    
    public int getQueueLength() {
    	return mPlayListLen;
    }
    
    public String getDataPath() {
    	return mPlayItem == null ? null : mPlayItem.getData();
    }
   
    /**
     * Saving happens only when the mode actually changes. Turning shuffle off resets mLastPos to
     * the track before the current one, so sequential playback runs one full lap from the current
     * track.
     */
    public void setShuffleMode(int shufflemode) {
        if(mShuffleMode != shufflemode) {
        	Log.w(TAG, "setShuffleMode(" + shufflemode + ")");
        	synchronized (this) {
        		mShuffleMode = shufflemode;
	            if(mShuffleMode == MusicPlaybackService.SHUFFLE_NONE) {
	            	mLastPos = mPlayPos > 0 ? mPlayPos - 1 : mPlayListLen -1;
	            }
	            savePreference();
	        }
	    }
    }
    
    public int getShuffleMode() {
        return mShuffleMode;
    }
    
    private void setRepeatMode(int repeatmode) {
        if(mRepeatMode != repeatmode) {
        	Log.w(TAG, "setRepeatMode(" + repeatmode + ")");
            synchronized (this) {
            	mRepeatMode = repeatmode;
            	savePreference();
            }
        }
    }
    
    public int getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * Flips between 0 and 1; any other stored value is left as it is. SETTING_CHANGED is broadcast
     * either way.
     */
    public void toggleShuffle() {
    	Log.d(TAG, "toggleShuffle()");
	    int shuffle = getShuffleMode();
	    if (shuffle == 1) {
	        setShuffleMode(0);
	        showMsgOnToast(R.string.shuffle_off_notif, false);
	    } else if (shuffle == 0) {
	        setShuffleMode(1);
	        showMsgOnToast(R.string.shuffle_on_notif, false);
	    }
		notifyChange(SETTING_CHANGED);
    }
    
    /**
     * Cycles 0 to 2 to 1 and back to 0; any value other than 0 or 2 goes to 0.
     */
    public void toggleRepeat() {
    	Log.d(TAG, "toggleRepeat()");
        int repeat = getRepeatMode();
        if (repeat == 0) {
            setRepeatMode(2);
        	showMsgOnToast(R.string.repeat_all_notif, false);
        } else if(repeat == 2) {
            setRepeatMode(1);
        	showMsgOnToast(R.string.repeat_current_notif, false);
        } else {
            setRepeatMode(0);
        	showMsgOnToast(R.string.repeat_off_notif, false);
        }
		notifyChange(SETTING_CHANGED);
    }
    
    /**
     * Reports 0 for the duration and -1 for the position while the player is not prepared.
     */
    public long duration() {
        return mPlayer.isPrepared() ? mPlayer.duration() : 0;
    }

    public long position() {
        return mPlayer.isPrepared() ? mPlayer.position() : -1;
    }
    
    /**
     * Reports the intended state kept by this class, not a query of the player.
     */
    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }
        
    /**
     * Completion is posted as TRACK_ENDED, so that it is handled on the handler's thread.
     */
    class MultiPlayerListener implements MultiPlayer.OnMultiPlayerListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            //currently not in use
        }
        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            //currently not in use
        }
        @Override
        public void onCompletion(MediaPlayer mp) {
            mHandler.sendEmptyMessage(TRACK_ENDED);
        }
        @Override
        public void onMediaServerDied(MediaPlayer mp) {
            //currently not in use
        }
    }
    
    private void savePreference() {
        Log.w(TAG, "savePreference()");

    	SharedPreferences.Editor ed = mPreferences.edit(); 
        ed.putInt("repeatmode", mRepeatMode);
        ed.putInt("shufflemode", mShuffleMode);
        ed.apply();
    }
    
    /**
     * Values outside the known modes fall back to 0: repeat keeps only 0, 1 or 2, and shuffle only
     * 0 or 1.
     */
    private void reloadPreference() {
    	//current state is not saved!!
        int repmode = mPreferences.getInt("repeatmode", 0);
        if (repmode != 2 && repmode != 1) {
        	repmode = 0;
        }
        mRepeatMode = repmode;

        int shufmode = mPreferences.getInt("shufflemode", 0);
        if (shufmode != 1) {
        	shufmode = 0;
        }
        mShuffleMode = shufmode;
    }
    
    /**
     * Picks a message by model and DRM error code, with the track title prefixed, and falls back
     * to the playback_failed message. Nothing is shown in quiet mode. On the second model path no
     * popup appears when the DRM layer asks to ignore errors. Network problems there also reset
     * the pending rights update.
     */
    private void showErrorMsg() {
        if(!mQuietMode) {
        	Log.e(TAG, "showErrorMsg()");
        	int DrmError = 0;
        	String title = mPlayItem.getTitle();
        	
        	if(ModelInfo.isSKTelecom()) {
        		if(ContentUtils.isDCFFileType(mPlayItem.getData())) {
        			DrmError = mPlayer.getErrorDRM();
        			Log.e(TAG, "=>SKT DRM errorcode:" + DrmError);
        		}
        		
        		if (DrmError == -2011) {
        			showMsgOnToast(R.string.DRMError_Bad_DCF_Inform, title);
        		} else if (DrmError == -2012) {
        			showMsgOnToast(R.string.DRMError_Device_Not_Registered, title);
        		} else if (DrmError == -2013) {
        			showMsgOnToast(R.string.DRMError_Date_Expired, title);
       		    } else if (DrmError == -2014) {
       		    	showMsgOnToast(R.string.DRMError_Invalid_Ownership, title);
        		} else if (DrmError == -2015) {
        			showMsgOnToast(R.string.DRMError_Not_Valid_Time, title);
        		} else if (DrmError == -2016) {
        			showMsgOnToast(R.string.DRMError_Invalid_Allowable_Service, title);
        		} else if (DrmError == -2017) {
        			showMsgOnToast(R.string.DRMError_Not_Valid_AuthTime, title);
        		} else if (DrmError == -2018) {
        			showMsgOnToast(R.string.DRMError_Invalid_ServiceTime, title);
        		} else {
        			showMsgOnToast(R.string.playback_failed, title);
        		}
        	} else if(ModelInfo.isLGUPlus()) {
	    	    if (mMusicDrm.isROVerifyFailed()) {
	    			if(mMusicDrm.isIgnoreErrorPopup()) {
	    				return;
	    			}
	    			
	    			if(TelephonyUtils.isAirPlaneMode(mContext)) {
	    				showMsgOnToast(R.string.AirPlaneMode, title);
	    				mMusicDrm.resetRoUpdate();
	    			} else if(TelephonyUtils.isRoaming(mContext)) {
	    				showMsgOnToast(R.string.AbroadRoamingArea, title);
	    				mMusicDrm.resetRoUpdate();
	    			} else if(TelephonyUtils.isNetworkDisable(mContext)) {
	    				showMsgOnToast(R.string.NotSupportNetwork, title);
	    				mMusicDrm.resetRoUpdate();
	    			} else {
		    			DrmError = mMusicDrm.getErrorCode();
		    			Log.e(TAG, "=>LGU DRM errorcode:" + DrmError);
		    			if (DrmError == -1) {
		    				showMsgOnToast(R.string.DRMError_Bad_DCF_Inform, title);
		    			} else if (DrmError == -2) {
		    				showMsgOnToast(R.string.DrmCertifyNotValid, title);
		        		} else if (DrmError == -3) {
		        			showMsgOnToast(R.string.DrmRoFail, title);
		        		} else if (DrmError == -4) {
		        			showMsgOnToast(R.string.DrmRoinitiateFail, title);
		       		    } else if (DrmError == -5) {
		       		    	showMsgOnToast(R.string.DrmRoexpiredFail, title);
		        		} else if (DrmError == -6) {
		        			showMsgOnToast(R.string.DrmRoapFail, title);
		        		} else if (DrmError == -7) {
		        			showMsgOnToast(R.string.DrmConnectServerFail, title);
		        		} else if (DrmError == -8) {
		        			showMsgOnToast(R.string.DrmMusicFirst, title);
		        		} else if (DrmError == -9) {
		        			showMsgOnToast(R.string.DrmCertifyNotValid, title);
		        		} else if (DrmError == -10) {
		        			showMsgOnToast(R.string.DrmGetRoFail, title);
		        		} else if (DrmError == -11) {
		        			showMsgOnToast(R.string.DrmGetVFail, title);
		        		} else if (DrmError == -12) {
		        			showMsgOnToast(R.string.DrmContentsFail, title);
		        		} else {
		        			showMsgOnToast(R.string.playback_failed, title);
		        		}
	    			}
	    	    } else {
        			showMsgOnToast(R.string.playback_failed, title);
	        	}
        	} else {
    			showMsgOnToast(R.string.playback_failed, title);
        	}
        }
    }
    
    /**
     * Builds a message with the quoted file name on the first line and the resource text below it.
     */
    private void showMsgOnToast(int tokenID, String filename) {
   		showMsgOnToast("\"" +  filename + "\"" + "\n" + mContext.getString(tokenID));
    }
    
    private void showErrorMsgOnToast() {
    	showMsgOnToast(R.string.playback_failed, true);
    }
    
    /**
     * When bFilename is set, the current item's display title is quoted above the resource text;
     * mPlayItem must then be set. Quiet mode suppresses the message.
     */
    private void showMsgOnToast(int tokenID, boolean bFilename) {
    	String msg;
    	
    	if(!mQuietMode) {
    		if(bFilename) {
    			msg = "\"" +  mPlayItem.getDisaplyTitle() + "\"" + "\n" +
    		    		  				mContext.getString(tokenID);
    		} else {
    			msg = mContext.getString(tokenID);
    		}
    		showMsgOnToast(msg);
    	}
    }
    
    /**
     * Posts to the handler so the toast is built and shown on its thread. One Toast is reused, so
     * a new message replaces the text of the one on screen.
     */
    private void showMsgOnToast(String msg) {
    	final String showMsg = msg;
    	
    	mHandler.post(
    		new Runnable() {
    			public void run() {
    				if (mToast == null) {
    					mToast = MusicUtils.makeTextToast(mContext, "", Toast.LENGTH_SHORT);
    				}
    				if (mToast != null) {
    					mToast.setText(showMsg);
    					mToast.show();
    				}
	       		}
    	    }
    	);
    }

    /**
     * A random source that does not return the same value twice in a row when interval exceeds 1.
     * If Random.nextInt throws, as it does for an interval of 0 or less, it returns 0. open and
     * the shuffle pick share the same instance.
     */
    private static class Shuffler {
        private int mPrevious;
        private Random mRandom = new Random();
        
        public int nextInt(int interval) {
            int ret;
            do {
                try {
                    ret = mRandom.nextInt(interval);
                } catch (Exception e) {
                    ret = 0;
                    break;
                }
            } while (ret == mPrevious && interval > 1);
            mPrevious = ret;
            return ret;
        }
    };

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * this object. It serializes track completion, focus changes, fades, merged next and prev
     * presses, and queue recomposition.
     */
    final Handler mHandler = new Handler() {
    	// The current fade level, changed only by the FADEUP and FADEDOWN steps and by a
    	// focus-gain resume.
    	float mCurrentVolume = 1.0f;
      @Override
      public void handleMessage(Message msg) {
	      switch (msg.what) {
	      	case TRACK_ENDED:
	      		// Repeat-one replays from the start. Otherwise the wake lock is released and the
	      		// state cleared before advancing, and play() acquires both again if the next track
	      		// opens.
	      		if(mRepeatMode == 1) {
	              	seek(0);
	    	        play();
	      		} else {
	                if(mWakeLock.isHeld()) {
	                    mWakeLock.release();
	                }
	                setPlaying(false);
	                
	                next(false);
	      		}
	          break;
	          
	      	case FOCUSCHANGE:
	      		switch(msg.arg1) {
	      		case AudioManager.AUDIOFOCUS_GAIN:
	      			Log.w(TAG, "AudioFocus: received AUDIOFOCUS_GAIN");
	      			if(!mServiceInUse) {
	      				Log.w(TAG, "=>safebox control is not in use");
	      				break;
	      			}
	      			
	          		// Resumes at full volume only when a transient loss caused the pause.
	          		// Otherwise it just fades the volume back up.
	          		if(!isPlaying() && mPausedByTransientLossOfFocus) {
	      				mPausedByTransientLossOfFocus = false;
	          			mCurrentVolume = 1f;
	          			mPlayer.setVolume(mCurrentVolume);
	          			play();
	          		} else {
	                    mHandler.removeMessages(FADEDOWN);
	                    mHandler.sendEmptyMessage(FADEUP);
	          		}
	          		break;
	      		case AudioManager.AUDIOFOCUS_LOSS:
	      			Log.w(TAG, "AudioFocus: received AUDIOFOCUS_LOSS");
	      			if(isPlaying()) {
	      				// A permanent loss clears the resume flag, so a later gain does not
	      				// restart playback.
	      				mPausedByTransientLossOfFocus = false;
	      			}
	      			pause();
	      			break;
	      		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	      			Log.w(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
	      			// Pause MediaPlayback
	      			if(isPlaying()) {
	      				mPausedByTransientLossOfFocus = true;
	      			}
	      			pause();
	      			break;
	      		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	      			Log.w(TAG, "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
	      			// Lower the volume
	                mHandler.removeMessages(FADEUP);
	                mHandler.sendEmptyMessage(FADEDOWN);
	      			break;
	      		default:
	      			Log.w(TAG, "Unknown audio focus change code");
	      		}
	      		break;
	          
	      	case FADEDOWN:
	      		// Lowers the volume by 0.05 every 10 ms down to a floor of 0.2: from 1.0 that
	      		// takes about 16 steps, or roughly 160 ms.
	      		mCurrentVolume -= .05f;
              if (mCurrentVolume > .2f) {
                  mHandler.sendEmptyMessageDelayed(FADEDOWN, 10);
              } else {
                  mCurrentVolume = .2f;
              }
              mPlayer.setVolume(mCurrentVolume);
              break;
		      case FADEUP:
	              // Raises the volume by 0.05 every 10 ms up to 1.0; each step applies the new
	              // value to the player.
	              mCurrentVolume += .05f;
	              if (mCurrentVolume < 1.0f) {
	            	  mHandler.sendEmptyMessageDelayed(FADEUP, 10);
	              } else {
	            	  mCurrentVolume = 1.0f;
	              }
	              mPlayer.setVolume(mCurrentVolume);
		          break;
	        	case NEXT_PROCESS:
	        		nextProcess();
	        		break;
        		case PREV_PROCESS:
	        		prevProcess();
	        		break;
	        		
	        	case RECOMPOSE_QUEUE:
	        		// Runs under the object lock, because verifyTracks fills newArray and reads
	        		// mPlayList under the same lock.
	        		synchronized(MusicPlaybackControl.this) {
	        			recomposeQueue(newArray, mPlayItem.getAudioID());
	        		}
	        		break;
	      }
      }
    };
    
    /**
     * Pauses when the audio output is about to become noisy, as the platform broadcasts for an
     * output change.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                pause();
            }
        }
    };
    
    /**
     * Filled by the verification thread with the queue items still present, and read by
     * recomposeQueue.
     */
    ArrayList<MusicItemInfo> newArray = new ArrayList<MusicItemInfo>();
    private Object mVerifySyncObject = new Object();
    /**
     * Set by each verifyTracks call and cleared once a verification thread takes the locks. If it
     * is set again while that thread walks the queue, the thread returns early and leaves the
     * queue unchanged.
     */
    private boolean mVeriryReady = false;
    
    /**
     * Starts a thread that keeps only the queue items still valid: streaming items, and local
     * items whose media-store path exists on disk. When any item is dropped, it posts
     * RECOMPOSE_QUEUE.
     */
    public void verifyTracks(boolean bShowMsg) {
    	mVeriryReady = true;
    	
    	if(bShowMsg) {
    		showMsgOnToast(R.string.nowplay_reconfigurating, false);	
    	}
    	
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The outer lock lets only one verification run at a time; the inner lock keeps
				// the queue from changing while it is read.
				synchronized(mVerifySyncObject) {
				synchronized(MusicPlaybackControl.this) {
					if(mPlayList == null || mPlayList.length == 0) return;
					
					Log.w(TAG, "verifyTracks()-1");
					newArray.clear();
					mVeriryReady = false;
					
					Hashtable<Long, String> verifyDBTable = new Hashtable<Long, String>();
					// Queries every row for the URI of the first item, and maps column 0 (the ID)
					// to column 1 (the path) for the lookups below.
					Cursor cursor = mContext.getContentResolver().query(
							ContentUtils.getUri(mPlayList[0]), 
							ContentUtils.getColumns(mPlayList[0]), 
							null, null, null);
					for(int i=0; cursor != null && i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);
						
						verifyDBTable.put(cursor.getLong(0), cursor.getString(1));
					}
					
					if(cursor != null) {
						cursor.close();
					}
					
					for(int j=0; j<mPlayListLen; j++) {
						if(mPlayList[j] != null) {
							if(mVeriryReady) {
								mVeriryReady = false;
								Log.w(TAG, "=>stop verifying caused by next request");
								return;
							}
							
							if(ContentUtils.isStreaming(mPlayList[j])) {
								newArray.add(mPlayList[j]);
							} else {
								if(verifyDBTable.containsKey(mPlayList[j].getAudioID())) {
									String szPath = verifyDBTable.get(mPlayList[j].getAudioID());
									if(!TextUtils.isEmpty(szPath)) {
										File file = new File(szPath);
										if(file.exists()) {
											newArray.add(mPlayList[j]);
										} else {
									    	Log.d(TAG, mPlayList[j].szTitle + " is no file + (" + file.getAbsolutePath() + ")");
										}
									}
								} else {
							    	Log.d(TAG, mPlayList[j].szTitle + " is not in db");
								}
							}
						}
					}
					
					// Recomposition is posted only when something was removed; an unchanged queue
					// sends no message.
					if(newArray.size() < mPlayListLen) {
	                    mHandler.removeMessages(RECOMPOSE_QUEUE);
	                    mHandler.sendEmptyMessage(RECOMPOSE_QUEUE);
					} 
					Log.w(TAG, "verifyTracks()-2");
				}
				}
			}
		});
		t.start();
    }
    
    /**
     * Replaces the queue with the verified items and broadcasts QUEUE_CHANGED. If the playing
     * audio ID is still present, that track continues and only mPlayPos and mPlayItem move.
     * Otherwise the first track is opened, and played if playback was running. An empty result
     * clears the whole queue.
     */
    private void recomposeQueue(ArrayList<MusicItemInfo> newArray, long playingID) {
    	Log.w(TAG, "recomposeQueue()");
    	
		showMsgOnToast(R.string.nowplay_updated, false);
		
    	if(newArray == null || newArray.size() == 0) {
    		resetQueue();
    		return;
		}
    		
		Log.w(TAG, "=>old:" + mPlayListLen + ", new:" + newArray.size());
		mPlayList = new MusicItemInfo[newArray.size()];
		newArray.toArray(mPlayList);
		mPlayListLen = mPlayList.length;
		mPlayPos = 0;
		boolean bKeepPlaying = false;
		// The loop runs to the end, so when the ID appears twice the last match wins.
		for(int i=0; i<mPlayListLen; i++) {
			if(playingID == mPlayList[i].getAudioID()) {
				mPlayPos = i;
				bKeepPlaying = true;
			} 
		}
		
		notifyChange(QUEUE_CHANGED);
		
		if(bKeepPlaying) {
    		mPlayItem = mPlayList[mPlayPos];
    	} else {
    		boolean wasPlaying = isPlaying();
    		openCurrent();
    		if(wasPlaying) {
    			play();	
    		}
    	}
    }

    /**
     * Does nothing when there is no queue; otherwise it stops playback, clears the playing state
     * and empties the queue.
     */
    private void resetQueue() {
    	if(mPlayList != null) {
			stop(true);
			mPlayList = null;
			mPlayPos = -1;
			mPlayListLen = 0;
			notifyChange(QUEUE_CHANGED);
    	}
    }
    
    /**
     * Broadcasts PLAYSTATE_CHANGED only when the flag actually changes; the wake lock is not
     * touched here.
     */
    private void setPlaying(boolean bPlaying) {
    	if(bPlaying) {
    		if(!mIsSupposedToBePlaying) {
		    	mIsSupposedToBePlaying = true;
		    	notifyChange(PLAYSTATE_CHANGED);
    		} 
    	} else {
        	if(mIsSupposedToBePlaying) {
        		mIsSupposedToBePlaying = false;
		    	notifyChange(PLAYSTATE_CHANGED);
        	}
    	}
    }
    
    /**
     * Shared DRM helper, used for rights checks and error codes on models selected by ModelInfo.
     */
    private MusicDrm mMusicDrm;
}
