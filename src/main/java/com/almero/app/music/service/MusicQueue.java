/*
 * Keeps the music player's play queue: an ordered list of tracks, the playing position within it,
 * and the repeat and shuffle modes. Every change to the list is written to the queue database
 * through MusicQueueDBManager, and the position, modes and a hex-encoded history go to
 * SharedPreferences; reloadQueue and reloadMode read that state back. Track changes go through
 * setPosition, which also records the current item in the database and saves the position. When
 * FEATURE_FIX_SHUFFLE_LIST is set, shuffle walks a fixed order built by composeShuffleList;
 * otherwise it picks random unplayed tracks and records them in a history. Remove and verify
 * methods report their effect through a flag value that returnVal reads.
 */
package com.almero.app.music.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicQueueDBManager;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.Log;

import java.io.File;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicQueue {
	private static final String TAG = "MusicQueue";
	
	public static final int FAIL = -1;
	public static final int OK = 0;
	
	/**
	 * Bit flags that can be OR-ed together into mReturnVal, so one removal can report both a
	 * changed queue and a changed current item (value 3).
	 */
	public static final int PLAYITEM_CHANGED = 1;
	public static final int QUEUE_CHANGED = 2;
	
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;
	
	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_NORMAL = 1;
	
	/**
	 * Static, so a new message cancels the toast shown by any MusicQueue instance.
	 */
	private static Toast mToast = null;
	
	/** When set, shuffle order follows a list composed from the queue database. **/
	private boolean FEATURE_FIX_SHUFFLE_LIST = true;
	/**
	 * Only the non-fixed shuffle path trims mHistory to this size.
	 */
	private static final int MAX_HISTORY_SIZE = 100;
	
	CopyOnWriteArrayList<MusicItemInfo> mPlayList;

	/**
	 * Holds queue positions, not audio IDs. In fixed shuffle mode it is the whole shuffle order,
	 * indexed by mRandPos; otherwise it is a stack of positions already played.
	 */
	private Vector<Integer> mHistory = new Vector<Integer>(MAX_HISTORY_SIZE);
	
	private MusicItemInfo mPlayItem = null;
	private MusicItemInfo mDummyItem = null;
	private int mPlayPos = -1;
	/**
	 * Index that counts as the end of the list for the no-repeat stop check; it is compared with
	 * mPlayPos in normal order and with mRandPos in fixed shuffle.
	 */
	private int mLastPos = -1;
	private int mRandPos = -1;
	private final Shuffler mRand = new Shuffler();
	private MusicQueueDBManager mQueueDBManager = null;
	private Context mContext;
	private SharedPreferences mPreferences;
	
	private int mShuffleMode = SHUFFLE_NONE;
	private int mRepeatMode = REPEAT_NONE;
	/**
	 * Result flags of the last remove or verify call; each of those calls resets it first.
	 */
	private int mReturnVal;
	
	/**
	 * Digit table used by saveQueue to write history entries in hex.
	 */
	private final char hexdigits[] = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' 
        };
	Cursor mRCursor;
	
	/**
	 * Starts with an empty list and position -1; nothing persisted is read until reloadQueue or
	 * reloadMode is called.
	 */
	MusicQueue(Context cntx, SharedPreferences prefs) {
		mPlayList = new CopyOnWriteArrayList<MusicItemInfo>();
		mQueueDBManager = new MusicQueueDBManager(cntx);
		mPreferences = prefs;
		mContext = cntx;
		mDummyItem = new MusicItemInfo();
	}
	
	/**
	 * A null list leaves the queue empty and saves nothing. Otherwise it persists the list and
	 * jumps to position with reset, so a negative position picks a random start.
	 */
	public void setQueue(MusicItemInfo[] list, int position) {
		mPlayList.clear();
        if (list != null) {
        	Log.d(TAG, "setQueue(list)");
            for (int i = 0; i < list.length; i++) {
            	mPlayList.add(list[i]);
            }
            saveQueue();
            setPosition(position, true);
        }
	}

	/**
	 * Items are matched by audio ID only, and the first match wins.
	 */
	public int indexInQueue(MusicItemInfo item) {
		int result = -1;
		
		for (int i = 0; i < mPlayList.size(); i++) {
			if ( item.getAudioID() == mPlayList.get(i).getAudioID()) {
				result = i;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * An out-of-range position, such as -1, appends the tracks at the end. The shuffle order is
	 * rebuilt after the database save, because composeShuffleList reads its order from the
	 * database.
	 */
	public void addQueue(MusicItemInfo[] list, int position) {
        if (list != null) {
        	Log.d(TAG, "addQueue(list, " + position + ")" );
        	CopyOnWriteArrayList<MusicItemInfo> newlist = new CopyOnWriteArrayList<MusicItemInfo>();
        	int newlength = list.length;
            for (int i = 0; i < newlength; i++) {
            	newlist.add(list[i]);
            }
            if(position >= 0 && position < mPlayList.size()){
            	mPlayList.addAll(position, newlist);
            }else{
            	mPlayList.addAll(newlist);
            }
            saveQueue();
            composeShuffleList();
        }
	}
	
	/**
	 * If pos is the playing position, the new item becomes mPlayItem, so getItem reflects the
	 * update at once.
	 */
	public void updateTrack(int pos, MusicItemInfo item) {
		Log.i(TAG, "updateTrack(" + pos + ")" );
		mPlayList.set(pos, item);
		if (mQueueDBManager != null) {
			mQueueDBManager.updateSongInfo(item.getAudioID(), item.getTitle(), item.getAlbum(), item.getArtist());
		}

		if (getPos() == pos) {
			if (item != null) {
				mPlayItem = item;
				mQueueDBManager.setCurrentPlayItemInfo(mPlayPos, item);
        	} else {
        		mQueueDBManager.setCurrentPlayItemInfo(-1, new MusicItemInfo());
			}
		}
		
		saveQueue();
	}
	
	/**
	 * Removes the range from first inclusive to last exclusive; removeAll drops every element
	 * equal to a collected item. The current track is then found again by audio ID, because its
	 * index may have moved.
	 */
	public int removeTracks(int first, int last) {
		mReturnVal = 0;
 		long playAudioID = (mPlayItem != null) ? mPlayItem.getAudioID() : -1;
 		int removePos = first;
 		CopyOnWriteArrayList<MusicItemInfo> removeList = new CopyOnWriteArrayList<MusicItemInfo>();
 		
 		for( int i=first; i<last; i++){
 			Log.d(TAG, "->remove: " + i + "." + mPlayList.get(i).getTitle());
			removeList.add(mPlayList.get(i));
 		}
 		
 		if(removeList.size() > 0){
 			mPlayList.removeAll(removeList);
			saveQueue();
			composeShuffleList();
			mReturnVal = QUEUE_CHANGED;
 		}
 		
 		boolean toSkip = false;
 		for(int i=0;i<mPlayList.size();i++){
 			if(playAudioID == mPlayList.get(i).getAudioID()) {
				setPosition(i);
				toSkip = true;
				break;
			}
 		}
 		
 		if(!toSkip){
 			// The current track was removed, so play moves to the slot where the range began;
 			// setPosition falls back to 0 if that slot is now past the end.
 			setPosition(removePos);
 			mReturnVal |= PLAYITEM_CHANGED;
 		}
 		
 		return removeList.size(); 		
 	}
	
	/**
	 * Removes only the first entry with this audio ID and returns 1, or 0 if none matched.
	 */
	public int removeTrack(long audioid) {
		mReturnVal = 0;
 		long playAudioID = (mPlayItem != null) ? mPlayItem.getAudioID() : -1;
 		int removePos = 0;
 		int reduction = 0;

 		for(int i=0;i<mPlayList.size();i++){
 			if(audioid == mPlayList.get(i).getAudioID()) {
 				Log.d(TAG, "->remove: " + i + "." + mPlayList.get(i).getTitle());
 				removePos = i;
 				reduction += 1;
 				mPlayList.remove(i);
 				saveQueue();
 				composeShuffleList();
 				mReturnVal = QUEUE_CHANGED;
 				break;
 			}
 		}
 		
 		boolean toSkip = false;
 		for(int i=0;i<mPlayList.size();i++){
 			if(playAudioID == mPlayList.get(i).getAudioID()) {
				setPosition(i);
				toSkip = true;
				break;
			}
 		}
 		
 		if(!toSkip){
 			setPosition(removePos);
 			mReturnVal = PLAYITEM_CHANGED;
 		}
 		
 		return reduction;
 	}
	
	/**
	 * newPos counts down once for each removed item before the playing position, so it lands on
	 * the item that followed the current one. Example: playing position 5 and removal of positions
	 * 1, 2 and 5 gives newPos 3, which holds the item that was at 6. Returns the new queue length,
	 * not the number removed.
	 */
	public int removeTrack(long[] list) {
		mReturnVal = 0;
 		long playAudioID = (mPlayItem != null) ? mPlayItem.getAudioID() : -1;
 		int newPos = mPlayPos;
 		CopyOnWriteArrayList<MusicItemInfo> removeList = new CopyOnWriteArrayList<MusicItemInfo>();
 		
 		for(int i=0;i<mPlayList.size();i++){
 			for(int k=0;k<list.length;k++){
 				if(list[k] == mPlayList.get(i).getAudioID()) {
 					Log.d(TAG, "->remove: " + i + "." + mPlayList.get(i).getTitle());
 					removeList.add(mPlayList.get(i));
 					if(i < mPlayPos){
 						newPos -= 1;
 					}
 					break;
 				}
 			}
 		}
 		
 		if(removeList.size() > 0){
 			mPlayList.removeAll(removeList);
			saveQueue();
			composeShuffleList();
			mReturnVal = QUEUE_CHANGED;
 		}
 		
 		boolean toSkip = false;
 		for(int i=0;i<mPlayList.size();i++){
 			if(playAudioID == mPlayList.get(i).getAudioID()) {
				setPosition(i);
				toSkip = true;
				break;
			}
 		}
 		
 		if(!toSkip){
 			setPosition(newPos);
 			mReturnVal |= PLAYITEM_CHANGED;
 		}
 		
 		return mPlayList.size(); 		
 	}
	
	
	/**
	 * Same lookup as getPos(long): index of the first match, or -1.
	 */
	public int findPosById(long audioid) {
 		for(int i=0;i<mPlayList.size();i++){
 			if(audioid == mPlayList.get(i).getAudioID()) {
 				return i;
 			}
 		}
 		return -1;
	}
	
 	 /**
 	  * Clears only the in-memory state; mPlayItem and the persisted queue stay as they were.
 	  */
 	 public void resetQueue() {
     	Log.d(TAG, "resetQueue()");
		   mPlayList.clear();
		   mPlayPos = -1;
		   mHistory.clear();
		   
	   }
	 
	 /**
	  * Returns null for an empty queue rather than an empty array; the array holds the list's own
	  * item objects.
	  */
	 public MusicItemInfo[] getQueueArray() {
		 MusicItemInfo[] list;
		 
	     if (mPlayList.size() > 0) {
	    	 int length = mPlayList.size();
	    	 list = new MusicItemInfo[length];
	    	 mPlayList.toArray(list);
	     } else {
	    	 list = null;
	     }
	     
	     return list;
	 }
	 
	 /**
	  * Unlike getQueueArray, each element is a clone, so callers can change them without touching
	  * the queue.
	  */
	 public MusicItemInfo[] getQueue() {
		 synchronized ( mPlayList ){
			 MusicItemInfo[] list;

			 Log.d(TAG, "getQueue() ->length:" + mPlayList.size());
			 if (mPlayList.size() > 0) {
				 list = new MusicItemInfo[mPlayList.size()];
				 for (int i = 0; i < mPlayList.size(); i++) {
					 list[i] = mPlayList.get(i).clone();
				 }
			 } else {
				 list = null;
			 }
			 return list;
		 }
	 }
  	 
	 /**
	  * Returns the shared placeholder item when nothing is playing, so the result is never null.
	  */
	 public MusicItemInfo getItem() {
		 synchronized ( mPlayList ){
		 MusicItemInfo item;
		 		 
		 if (mPlayItem != null) {
				 item = mPlayItem;
	     } else {
		     item = mDummyItem;}
		 
		 return item;
		 }
	 }
	 
	 /**
	  * Out-of-range positions, including -1, also give the placeholder item.
	  */
	 public MusicItemInfo getItem(int pos) {
		 MusicItemInfo item;
		 
		 if (pos >= 0 && pos < mPlayList.size()) {
			 item = mPlayList.get(pos);
		 } else {
			 item = mDummyItem;
		 }
		 
		 return item;
	 }
	 
	 public int getPos(long audioid) {
		 for (int i = 0; i < mPlayList.size(); i++) {
			 if(audioid == mPlayList.get(i).getAudioID()){
				 return i;
			 }
		 }
		 
		 return -1;
	 }
	 
	 public int getPos() {
		 return mPlayPos;
	 }
	
	 public int getLength() {
		 synchronized ( mPlayList ){
			 return mPlayList.size();
		 }
	 }
	 
	 public int getShuffleMode() {
		 return mShuffleMode;
	 }
	 
	 public int getRepeatMode() {
		 return mRepeatMode;
	 }
	 
	 public int returnVal(){
		 return mReturnVal;
	 }
	 
	 /**
	  * Rebuilding the shuffle order after the move puts the new position first in the order and
	  * restarts mRandPos at 0.
	  */
	 public void updatePosition(int pos){
		 synchronized ( mPlayList ){
			 setPosition(pos);
		 }
		 composeShuffleList();
	 }
	 
	 /**
	  * Invalid positions fall back to 0, or to -1 when the queue is empty, so mPlayPos is always
	  * -1 or a valid index afterward. The chosen item is written to the database and the position
	  * to preferences on every call.
	  */
	 public void setPosition(int pos) {
		 Log.d(TAG, "setPosition(" + pos + ") on list with size " + mPlayList.size());
		 if (pos >= 0 && pos < mPlayList.size()) {
			 mPlayItem = mPlayList.get(pos);
			 mPlayPos = pos;
		 } else {
			if( mPlayList.size() > 0 ) {
			 	mPlayItem = mPlayList.get(0);
			 	mPlayPos = 0;
			 	Log.d(TAG, "->pos:0, size:" + mPlayList.size() );
			}  else {
			 	mPlayItem = null;
			 	mPlayPos = -1;
			 	Log.e(TAG, "->pos:-1, size:" + mPlayList.size() );	
			}
		 }
		 
		 if (mPlayItem != null) {
			 mQueueDBManager.setCurrentPlayItemInfo(mPlayPos, mPlayItem);
		 } else {
			 mQueueDBManager.setCurrentPlayItemInfo(-1, new MusicItemInfo());
		 }
		 savePosition();
	 }
	 
	 /**
	  * With reset, the played history is cleared and a negative position chooses a random track.
	  * On an empty list the random draw fails, Shuffler returns 0, and setPosition then gives -1.
	  */
	 public void setPosition(int position, boolean reset) {
		 if(reset) {
			 mHistory.clear();
			 int pos;
			 if( position >= 0 )
				 pos = position;
			 else
				 pos = mRand.nextInt(mPlayList.size());
			 
			 setPosition(pos);
			 
			 // The end of the normal order is the last index.
			 mLastPos = mPlayList.size() - 1;
		 } else {
			 setPosition(position);
		 }
	 }
	 
	 /**
	  * Stored values outside the known constants fall back to REPEAT_NONE and SHUFFLE_NONE.
	  */
	 public void reloadMode() {
		Log.d(TAG, "reloadMode()" );
        int repmode = mPreferences.getInt("repeatmode", REPEAT_NONE);
        if ( repmode != REPEAT_ALL && repmode != REPEAT_CURRENT ) { 
            repmode = REPEAT_NONE;
        }
        mRepeatMode = repmode;

        int shufmode = mPreferences.getInt("shufflemode", SHUFFLE_NONE);
        if ( shufmode != SHUFFLE_NORMAL ) {
            shufmode = SHUFFLE_NONE;
        }
        mShuffleMode = shufmode;
        Log.d(TAG, "->repeat:" + mRepeatMode + ", shuffle:" + mShuffleMode );
	 }
	 
	 /**
	  * Negative seek positions are not written, so the last stored value stays.
	  */
	 public void saveSeekPos(long seekpos) {
		SharedPreferences.Editor ed = mPreferences.edit();
        if (seekpos >= 0) {
            ed.putLong("seekpos", seekpos);
        }
        ed.apply();
	 }
	 
	 private void saveMode() {
	    Log.d(TAG, "saveMode()->" + mRepeatMode + ", " + mShuffleMode);
	    SharedPreferences.Editor ed = mPreferences.edit();
        ed.putInt("repeatmode", mRepeatMode);
        ed.putInt("shufflemode", mShuffleMode);
        ed.apply();
	}
	 
	private void savePosition() {
		Log.d(TAG, "savePosition()->" + mPlayPos );
		SharedPreferences.Editor ed = mPreferences.edit();
        ed.putInt("curpos", mPlayPos);
        ed.apply();
	 }
	
	 /**
	  * Writes the full list to the database and stores curpos and the history in preferences, all
	  * under the list lock.
	  */
	 private void saveQueue() {
		 synchronized ( mPlayList ){
			 Log.d(TAG, "saveQueue()->length:" + mPlayList.size());
			 mQueueDBManager.saveQueue(getQueueArray(), mPlayList.size());
		
			 SharedPreferences.Editor ed = mPreferences.edit();
			 StringBuilder q = new StringBuilder();
			 int len = mHistory.size();
			 q.setLength(0);
			 // Each entry is written in hex with the low digit first and ends with ';'. Example:
			 // 26 becomes 'a' (26 & 0xf = 10), then '1' (26 >>> 4 = 1), giving "a1;".
			 for (int i = 0; i < len; i++) {
				 int n = mHistory.get(i);
				 if (n == 0) {
					 q.append("0;");
				 } else {
					 while (n != 0) {
						 int digit = n & 0xf;
						 n >>>= 4;
						 q.append(hexdigits[digit]);
					 }
					 q.append(";");
				 }
			 }
			 ed.putInt("curpos", mPlayPos);
			 ed.putString("history", q.toString());
			 ed.apply();
		 }
	 }
	 
	 /**
	  * Rebuilds the list from the database, then restores the position and history from
	  * preferences.
	  */
	 public void reloadQueue() {
		 int pos;
		 int qlen, i, shift = 0, n = 0;
		 String q;
		 MusicItemInfo[] list;

		 synchronized ( mPlayList ){
			 Log.d(TAG, "reloadQueue()-start");
			 mPlayList.clear();
			 if (mQueueDBManager != null) {
				 list = mQueueDBManager.loadQueue();

				 for (i = 0; i < list.length; i++) {
					 mPlayList.add(list[i]);
				 }
			 }                                    

			 if (mPlayList.size() > 0) {
				 pos = mPreferences.getInt("curpos", 0);
				 // A stored position that does not fit the loaded list empties the whole queue
				 // instead of guessing a position.
				 if (pos < 0 || pos >= mPlayList.size()) {
					 Log.e(TAG, "->queue length:" + mPlayList.size() + ", pos:" + pos);
					 mPlayList.clear();
				 } else {
					 Log.d(TAG, "->queue length:" + mPlayList.size());
					 // Reset clears mHistory, so the parse below starts from empty.
					 setPosition(pos, true);

					 q = mPreferences.getString("history", "");
					 if (q != null) {
						 qlen = q.length();
					 } else {
						 qlen = 0;
					 }

					 // Reverses the saveQueue encoding: each hex digit is shifted left by a
					 // further 4 bits. Example: "a1;" gives 10 + (1 << 4) = 26. Any entry past the
					 // end of the list, or any character that is not a hex digit, discards the
					 // whole history.
					 if (qlen > 1) {
						 n = 0;
						 shift = 0;
						 mHistory.clear();
						 for (i=0; i<qlen; i++) {
							 char c = q.charAt(i);
							 if (c == ';') {
								 if (n >= mPlayList.size()) {
									 mHistory.clear();
									 break;
								 }
								 mHistory.add(n);
								 n = 0;
								 shift = 0;
							 } else {
								 if (c >= '0' && c <= '9') {
									 n += ((c - '0') << shift);
								 } else if (c >= 'a' && c <= 'f') {
									 n+= ((10 + c - 'a') << shift);
								 } else {
									 // bogus history data
									 mHistory.clear();
									 break;
								 }
								 shift += 4;
							 }
						 }
					 }
				 }
			 }
		 }
		 Log.d(TAG, "->history length:" + mHistory.size());
		 
		 // A restored history whose size does not match the list cannot serve as a fixed shuffle
		 // order, so it is rebuilt.
		 if (mShuffleMode == SHUFFLE_NORMAL) {
			 if (mPlayList.size() != mHistory.size()) {
				 composeShuffleList();
			 }
		 }
		 Log.d(TAG, "reloadQueue()-stop");
		 
	 }
	 
	 /**
	  * Drops local tracks that are no longer in the content provider or whose file is gone, then
	  * places the position on the current track again.
	  */
	 public void verifyQueue() {
		 if (mPlayList.size() > 0) {
			 synchronized ( mPlayList ){
				 boolean toSkip = true;
				 int newPos = mPlayPos;
				 Log.d(TAG, "verifyQueue()-start");
				 mReturnVal = 0;
				 long playAudioID = (mPlayItem != null) ? mPlayItem.getAudioID() : -1;
				 Hashtable<Long, String> verifyDBTable = new Hashtable<Long, String>();

				 	try {
				 		// The query URI and columns come from the first queue item only. Column 0
				 		// is read as the ID key and column 1 as a string value.
				 		Cursor cursor = mContext.getContentResolver().query(ContentUtils.getUri(mPlayList.get(0)), ContentUtils.getColumns(mPlayList.get(0)), null, null, null);
						
						for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
							cursor.moveToPosition(i);
							verifyDBTable.put(cursor.getLong(0), cursor.getString(1));
						}

						if ( cursor != null ) {
							cursor.close();
						}
					} catch(SecurityException e) {
						e.printStackTrace();
						return;
					} catch(NullPointerException err) {
						err.printStackTrace();
					}

				CopyOnWriteArrayList<MusicItemInfo> removeList = new CopyOnWriteArrayList<MusicItemInfo>();
				for(int i=0;i<mPlayList.size();i++){
					MusicItemInfo item = mPlayList.get(i);
					// Streaming items are kept without any check. A local item is removed if its
					// ID is missing from the query result or its data path does not exist on disk.
					if( !ContentUtils.isStreaming(item)) { // streaming items are not verified
						if(!verifyDBTable.containsKey(item.getAudioID())){
							removeList.add(item);
						} else {
							File file = new File(item.getData());
							if(!file.exists()){ //File not exist
								removeList.add(item); 
							}
						}
					}
				}

				if(removeList.size() > 0 ){
					Log.d(TAG, "->" + removeList.size() + " items are removed!!");
					mPlayList.removeAll(removeList);
					saveQueue();
					mReturnVal = QUEUE_CHANGED;
				}

				// If the current track survived but its index moved, QUEUE_CHANGED is set again.
				if(removeList.size() > 0 ){
					toSkip = false;
					for(int i=0;i<mPlayList.size();i++){
						if(playAudioID == mPlayList.get(i).getAudioID()) {
							toSkip = true;
							setPosition(i);
							if (newPos != i) {
								mReturnVal |= QUEUE_CHANGED;
							}
							break;
						}
					}
				}

				// The current track was removed, so play stays at the old index, which setPosition
				// moves to 0 if it is now past the end.
				if(!toSkip){
					Log.d(TAG, "->current play item does not exist, caused it's been removed!!");
					setPosition(newPos);
					mReturnVal |= PLAYITEM_CHANGED;
				}
				Log.d(TAG, "verifyQueue()-stop");
				return;
			 }
		 }
	 }
	 
	 /**
	  * Builds the fixed shuffle order: the current position first, then the position column of
	  * each row from loadQueue(true), in the order the rows are returned. mRandPos goes back to 0,
	  * so playing starts from the current track.
	  */
	 private void composeShuffleList() {
		 // The end index is reset even when shuffle is off.
		 mLastPos = mPlayList.size() - 1;
		 if (mShuffleMode == SHUFFLE_NORMAL) {
			 	Log.d(TAG, "composeShuffleList()-1");
				 mHistory.clear();
				 mHistory.add(mPlayPos);
				 mRandPos = 0;
				 mRCursor = mQueueDBManager.loadQueue(true);
				 if(mRCursor != null && mRCursor.getCount() > 0){
					 while (mRCursor.moveToNext()){
						 int pos = mRCursor.getInt(mRCursor.getColumnIndex("position"));
						 // The current position is skipped so it does not appear twice in the
						 // order.
						 if( pos != mPlayPos)
							 mHistory.add(pos);
					 }
				 }
				 Log.d(TAG, "->size:" + mHistory.size() );
				 if(mRCursor != null){
					 mRCursor.close();
					 mRCursor = null;
				 }
				 Log.d(TAG, "composeShuffleList()-2");
		 	}
 	 }
	 
	 /**
	  * Reloads the list from the database but keeps the current index; setPosition clamps it if
	  * the list got shorter.
	  */
	 public void refreshQueue() {
		 int i;
		 MusicItemInfo[] list;
		 
		 synchronized ( mPlayList ){
			Log.d(TAG, "refreshQueue()" );
			mPlayList.clear();
			if (mQueueDBManager != null) {
				list = mQueueDBManager.loadQueue();

				for (i = 0; i < list.length; i++) {
					mPlayList.add(list[i]);
				}
			}

			setPosition(mPlayPos);
		 }
	 }

	 /**
	  * In fixed shuffle it steps back one slot in the shuffle order and wraps from the first slot
	  * to the last. Otherwise it moves to the previous index and wraps from 0 to the last track.
	  */
	 public void moveToPrev() {
		 int pos;
		Log.d(TAG, "moveToPrev()" );

		if (FEATURE_FIX_SHUFFLE_LIST) {
			if (mShuffleMode == SHUFFLE_NORMAL) {
				if (mPlayList.size() != mHistory.size()) {
					// A size mismatch means the order is stale, for example after a restore, so it
					// is rebuilt before indexing.
					composeShuffleList();
				}
				mRandPos = (mRandPos - 1) >= 0 ? (mRandPos - 1) : (mHistory.size() - 1);
				pos = mHistory.get(mRandPos);
			} else {
				pos = (mPlayPos - 1) >= 0 ? (mPlayPos - 1) : (mPlayList.size() - 1);
			}

			setPosition(pos);
		} else {
			if (mShuffleMode == SHUFFLE_NORMAL) {
				final int histsize = mHistory.size();
				if ( histsize == 0 ) {
					showMsgOnToast(mContext.getString(R.string.shuffle_very_firstsong));
				} else {
					// In the other mode, going back pops the most recently played position from
					// the history, and a toast is shown when nothing is left.
					Integer pos2 = mHistory.remove(histsize - 1);
					setPosition(pos2);
				}
			} else {
				setPosition(mPlayPos - 1 >= 0 ? mPlayPos - 1 : mPlayList.size() - 1);
			}
		}
	 }
	 
	 /**
	  * Returns false when play should stop: the list ended with repeat off and force not set, or
	  * every shuffled track has been played. Without force, REPEAT_CURRENT keeps the position and
	  * only replaces -1 with 0.
	  */
	 public boolean moveToNext(boolean force, int delta) {
		 boolean result = true;
		 int pos;
		 Log.d(TAG, "moveToNext(" + force + ", " + delta + "), mPlayPos: " + mPlayPos + ", mLastPos: " + mLastPos);
		 
		 if (mRepeatMode == REPEAT_CURRENT && !force) {
			 if (mPlayPos < 0) {
				 setPosition(0);
				 result = false;
			 }
		 } else {
			 if (FEATURE_FIX_SHUFFLE_LIST) {
				 if (mShuffleMode == SHUFFLE_NORMAL) {
					 if (mPlayList.size() != mHistory.size()) {
						 composeShuffleList();
					 }
					 // At the last shuffle slot with no repeat, the order is rewound to its start
					 // and false is returned, so the next play begins from the first shuffled
					 // track.
					 if (mRandPos == mLastPos && mRepeatMode == REPEAT_NONE && !force) {
						 Log.d(TAG, "=>we're at the end of the list!!");
						 mRandPos = 0;
						 pos = mHistory.get(mRandPos);
						 setPosition(pos);
						 result = false;
					 } else  {
						 // Stepping past the end of the order wraps to slot 0. Example: 5 slots,
						 // mRandPos 4, delta 1 gives slot 0.
						 mRandPos = (mRandPos + delta) < mHistory.size() ? (mRandPos + delta) : 0;
						 pos = mHistory.get(mRandPos);
						 setPosition(pos);
					 }
				 } else {
					 // Normal order uses the same rule on plain indexes: past the last index wraps
					 // to 0, and the end without repeat returns false.
					 if (mPlayPos == mLastPos && mRepeatMode == REPEAT_NONE && !force) {
						 Log.d(TAG, "=>we're at the end of the list!!");
						 setPosition(0);
						 result = false;
					 } else  {
						 pos = (mPlayPos + delta) < mPlayList.size() ? (mPlayPos + delta) : 0;
						 setPosition(pos);
					 }
				 }
			 } else {
				 if (mShuffleMode == SHUFFLE_NORMAL) {
					 // The track being left is recorded before the next one is chosen, and the
					 // oldest entry is dropped once the history holds more than MAX_HISTORY_SIZE
					 // positions.
					 if (mPlayPos >=0 ) {
						 mHistory.add(mPlayPos);
					 }
					 if (mHistory != null && mHistory.size() > MAX_HISTORY_SIZE) {
						 mHistory.removeElementAt(0);
					 }
					 final int numTracks = mPlayList.size();
					 int[] tracks = new int[numTracks];
					 int i = 0;
					 for (i = 0; i < numTracks; i++) {
						 tracks[i] = i;
					 }

					 final int numHistory = mHistory.size();
					 int numUnplayed = numTracks;
					 // Marks played positions as -1. Entries at or beyond the track count are
					 // ignored, and duplicates count only once.
					 for (i = 0; i < numHistory; i++) {
						 final int idx = mHistory.get(i).intValue();
						 if (idx < numTracks && tracks[idx] >= 0) {
							 numUnplayed--;
							 tracks[idx] = -1;
						 }
					 }

					 // when every track has been played, start over only if repeating all or forced
					 if (numUnplayed <= 0) {
						 // With every track played, repeat-all or force clears the marks;
						 // otherwise the history is cleared, play goes back to 0, and false is
						 // returned.
						 if (mRepeatMode == REPEAT_ALL || force) {
							 numUnplayed = numTracks;
							 for (i = 0; i < numTracks; i++) {
								 tracks[i] = i;
							 }
						 } else {
							 Log.w(TAG, "=>Shuffle : everything's already been played!!");
							 mHistory.clear();
							 setPosition(0);
							 return false;
						 }
					 }

					 // skip selects the n-th unplayed track in index order. Example: 4 tracks with
					 // 1 and 3 played gives tracks [0,-1,2,-1] and 2 unplayed; skip 1 passes index
					 // 0 and stops at index 2.
					 int skip = mRand.nextInt(numUnplayed);
					 int cnt = -1;
					 while (true) {
						 while (tracks[++cnt] < 0)
							 ;

						 if (--skip < 0) {
							 break;
						 }
					 }

					 setPosition(cnt);
				 } else if (mPlayPos == mLastPos && mRepeatMode == REPEAT_NONE && !force) {
					 Log.d(TAG, "=>we're at the end of the list!!");
					 setPosition(0);
					 result = false;
				 } else {
					 pos = mPlayPos + delta < mPlayList.size() ? (mPlayPos + delta) : 0;
					 setPosition(pos);
				 }
			 }

		 }

		 return result;
	 }
	 
	 public long getRating() {
		 return (mPlayItem != null) ? mPlayItem.getRate() : 0;
	 }
	 
	 /**
	  * Returns false when nothing is playing. Otherwise the rating is written to the item, the
	  * shared media database and the queue database.
	  */
	 public boolean setRating(long rating) {
		boolean result = true;
		
		if (mPlayItem == null) {
			result = false;
		} else {	
			// A nonzero rating is stored as the current time in seconds, not as the value passed
			// in; 0 clears it.
			long rating_value = rating == 0 ? 0 : ListUtil.getCurrentTimeSec();
			Log.d(TAG, "setRating(" + rating_value + ")");
			mPlayItem.setRate(rating_value);
			DBInterfaceCommon.updateRating(mContext, mPlayItem.lAudioID, mPlayItem.nCntType, rating_value);
			if (mQueueDBManager != null) {
				mQueueDBManager.updateRate(mPlayItem.lAudioID, rating_value);
				mQueueDBManager.setCurrentPlayItemInfo(mPlayPos, mPlayItem);
			}
		}
			
		return result;
	 }
	 
	 /**
	  * Returns false and saves nothing if the mode is unchanged. Turning shuffle on under the
	  * fixed-list feature builds a new order that starts from the current track.
	  */
	 public boolean setShuffleMode(int shufflemode) {
        if (mShuffleMode == shufflemode) {
        	return false;	// already set            
        } else {
        	Log.w(TAG, "setShuffleMode("+shufflemode+")");
        	
        	mShuffleMode = shufflemode;
        	if (mShuffleMode == SHUFFLE_NONE) {
        		mLastPos = mPlayList.size() -1;
           	}
        	
        	if ( FEATURE_FIX_SHUFFLE_LIST ) {
        		if (mShuffleMode == SHUFFLE_NORMAL ) {
        			composeShuffleList();
        		}
        		mLastPos = mPlayList.size() - 1;
        	}
        	saveMode();
        	return true;
        }
	 }
	 
	 /**
	  * Returns false and saves nothing if the mode is unchanged.
	  */
	 public boolean setRepeatMode(int repeatmode) {
		 if (mRepeatMode == repeatmode) {
			 return false;
		 } else {
			 Log.w(TAG, "setRepeatMode("+repeatmode+")");
			 mRepeatMode = repeatmode;
			 saveMode();
			 return true;
		 }
	 }
	 
	 /**
	  * Any exception from the play-count update is printed and ignored, so playback is not stopped
	  * by it.
	  */
	 public void addPlayCount() {
		try {
			if (mPlayItem != null) {
				DBInterfaceCommon.updatePlaycount(mContext, mPlayItem.getAudioID());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	 }
	 
	 /**
	  * Random source that avoids returning the same value twice in a row when the interval is
	  * larger than 1.
	  */
	 private static class Shuffler {
			private Random mRandom = new Random();
			private int mPrevious;

			public int nextInt(int interval) {
				int ret;
				while (true) {
					try {
						ret = mRandom.nextInt(interval);
					} catch (Exception e) {
						ret = 0;
						break;
					}

					if (ret != mPrevious || interval <= 1) {
						break;
					}
				}
				mPrevious = ret;
				return ret;
			}
		}

	 /**
	  * Cancels any toast already shown, so messages replace each other instead of queueing.
	  */
	 private void showMsgOnToast(String msg) {
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = MusicUtils.makeTextToast(mContext, "", Toast.LENGTH_SHORT);
			if (mToast != null) {
				mToast.setText(msg);
				mToast.show();
			}
		}
	 
	 
}
