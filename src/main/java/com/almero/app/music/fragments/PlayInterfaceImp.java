/*
 * Turns a play request from a library list into background work that builds a MusicItemInfo array,
 * then passes the resulting Future to ListNormalModeImp inside a GetPlaylistAndPlayMessageFormat.
 * The instance play methods each choose a Callable, submit it to the shared executor from
 * ExecutorServiceAllocHelper, and then call sendMessageGetPlaylistAndPlay. The static
 * runPlayerPlayback takes a finished list and either opens it in the playback service or starts a
 * player activity, reporting the outcome as one of the PLAY_INTERFACE_ERROR codes. Tasks that read
 * a list cursor hold a lock object supplied by the caller while they do so.
 */
package com.almero.app.music.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.RemoteException;

import com.almero.app.music.R;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.drm.MusicDrm;
import com.almero.app.music.fragments.ListNormalModeImp.AsyncPlayInfomation;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicLife;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Binds one library list fragment to the play pipeline; only the static members can be used
 * without an instance.
 */
public class PlayInterfaceImp implements MusicLibraryCommon {
    static final String TAG = "PlayInterfaceImp";
    
    /**
     * getActivity and getService return null when this is null, but the play methods call it
     * directly, so it must be set before they run.
     */
    LibraryBase mListFragment;
    /**
     * When this is null, both sendMessageGetPlaylistAndPlay overloads send nothing, although the
     * play methods have already submitted their task to the executor.
     */
    ListNormalModeImp mListNormalModeImp;

    public PlayInterfaceImp(LibraryBase listFragment, ListNormalModeImp f) {
        mListFragment = listFragment;
        mListNormalModeImp = f;
    }

    public Activity getActivity() {
    	return (mListFragment == null)? null: mListFragment.getActivity();
    }

    public IMusicPlaybackService getService() {
    	return (mListFragment == null)? null: mListFragment.getService();
    }

    /**
     * Carries everything the receiver needs to finish a play request: the category, the start
     * index, whether to open the playback screen, the pending list Future, and the string
     * resources for the progress message.
     */
    public static class GetPlaylistAndPlayMessageFormat {
        public int mPlayingCategory;
        public int mPlayIndex;
        public boolean mStartPlayback;
        public Future<AsyncPlayInfomation> mGetPlaylistFuture;
        public int mMessageTitleResID;
        public int mMessageResID;
        /**
         * This short form falls back to the default progress title and message strings.
         */
        public GetPlaylistAndPlayMessageFormat(int playingCategory, 
                int playIndex, boolean startPlayback,
                Future<AsyncPlayInfomation> getPlaylistFuture) {
            super();
            mPlayingCategory = playingCategory;
            mPlayIndex = playIndex;
            mStartPlayback = startPlayback;
            mGetPlaylistFuture = getPlaylistFuture;
            mMessageTitleResID = R.string.progressTitlePrepare;
            mMessageResID = R.string.progressPlaying;
        }
        public GetPlaylistAndPlayMessageFormat(int playingCategory, 
                int playIndex, boolean startPlayback,
                Future<AsyncPlayInfomation> getPlaylistFuture,
                int messageTitleResID, int messageResID) {
            super();
            mPlayingCategory = playingCategory;
            mPlayIndex = playIndex;
            mStartPlayback = startPlayback;
            mGetPlaylistFuture = getPlaylistFuture;
            mMessageTitleResID = messageTitleResID;
            mMessageResID = messageResID;
        }
    }

    /**
     * Reads the "devPlayWithPlaybackTab" preference on every call and ORs it into startPlayback,
     * so a true preference forces the playback screen; for example startPlayback false with the
     * preference true sends true.
     */
    public void sendMessageGetPlaylistAndPlay(int playingCategory, int playIndex,
            Future<AsyncPlayInfomation> getPlaylistFuture, boolean startPlayback,
            boolean visibleFlag, boolean cancelable) {
        if (mListNormalModeImp != null) {
        	boolean force_launch_playback = MusicLibraryUtils.getPreference(mListFragment.getActivity(), "devPlayWithPlaybackTab", false);
        	mListNormalModeImp.sendMessageGetPlaylistAndPlay(new GetPlaylistAndPlayMessageFormat(
                    playingCategory, playIndex, (force_launch_playback || startPlayback), getPlaylistFuture),
                    visibleFlag, cancelable);
        }
    }
    
    /**
     * Behaves like the overload above but lets the caller choose the progress title and message
     * strings, as playMusicLifeSong does.
     */
    public void sendMessageGetPlaylistAndPlay(int playingCategory, int playIndex,
            Future<AsyncPlayInfomation> getPlaylistFuture, boolean startPlayback,
            int messageTitleResID, int messageResID, boolean visibleFlag, boolean cancelable) {
        if (mListNormalModeImp != null) {
        	boolean force_launch_playback = MusicLibraryUtils.getPreference(mListFragment.getActivity(), "devPlayWithPlaybackTab", false);
        	mListNormalModeImp.sendMessageGetPlaylistAndPlay(new GetPlaylistAndPlayMessageFormat(
                    playingCategory, playIndex, (force_launch_playback || startPlayback), getPlaylistFuture,
                    messageTitleResID, messageResID), visibleFlag, cancelable);
        }
    }
    
    /**
     * Same as the two-argument form with no extra intent flags.
     */
    public static void launchPlayback(Context context) {
    	launchPlayback(context, 0);
	}
    
    /**
     * CLEAR_TOP is always set, and addedFlag is ORed on top of it, so callers can only add flags,
     * never remove this one.
     */
    public static void launchPlayback(Context context, int addedFlag) {
		Intent playbackIntent = new Intent("com.almero.app.music.player.PLAYBACK_VIEWER");
        playbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|addedFlag);
        context.startActivity(playbackIntent);
    }

    /**
     * Plays rows of a song-type cursor starting at playIndex; a group category throws, and a null
     * or empty cursor does nothing. The cursor is not closed here or by the submitted task.
     */
    public void playSongPlayback(int categoryType, int playIndex, boolean startPlayback,
            Cursor playingCursor, Object cursorLock) {
    	if (LibraryCategoryInfo.isGroupCategory(categoryType)) {
            throw new IllegalArgumentException("Not support Group Category");
        }
    	if (playingCursor != null && playingCursor.getCount() > 0) {
    	    mListFragment.setButtonLock(500, 1);
    	    Future<AsyncPlayInfomation> getPlaylistFuture = null;
    	    // The now-playing category is converted by AsyncPlayQueueTask; every other song
    	    // category uses AsyncPlayCursorTask.
    	    if (categoryType == MUSICLIB_CATEGORY_NOWPLAYING) {
    	        getPlaylistFuture = ExecutorServiceAllocHelper.getExecutor().submit(
                    new AsyncPlayQueueTask(getActivity(), categoryType, playIndex, playingCursor, cursorLock));
    	    } else {
    	        getPlaylistFuture = ExecutorServiceAllocHelper.getExecutor().submit(
                    new AsyncPlayCursorTask(getActivity(), categoryType, playIndex, playingCursor, cursorLock));
    	    }
    	    // The progress message is shown only for large lists; 300 rows keeps it hidden and 301
    	    // shows it. Uplus box song categories always show it and also make it cancelable.
    	    boolean visibleMessage = (playingCursor.getCount() > 300) ? true : false;
            boolean cancelable = false;
            if (LibraryCategoryInfo.isUplusBoxSongCategory(categoryType)) {
                visibleMessage = true;
                cancelable = true;
            }
        	sendMessageGetPlaylistAndPlay(categoryType, playIndex, getPlaylistFuture, startPlayback, visibleMessage, cancelable);
    	}
    }
    
    
    /**
     * Like playSongPlayback, but the now-playing category is also rejected, and cursorClose hands
     * the cursor to the task, which closes it after conversion. An empty cursor is closed here
     * whatever cursorClose says, a null one is ignored, and the progress message is never shown.
     */
    public void playCurosrPlayback(int categoryType, int playIndex, boolean startPlayback,
            Cursor playingCursor, Object cursorLock, boolean cursorClose) {
        if ( LibraryCategoryInfo.isGroupCategory(categoryType)
        						|| (categoryType == MUSICLIB_CATEGORY_NOWPLAYING)){
            throw new IllegalArgumentException("Not support Group Category");
        }
        
        if (playingCursor != null && playingCursor.getCount() > 0) {
            mListFragment.setButtonLock(500, 1);
            Future<AsyncPlayInfomation> getPlaylistFuture = null;
            getPlaylistFuture = ExecutorServiceAllocHelper.getExecutor().submit(
                new AsyncPlayCursorTask(getActivity(), categoryType, playIndex, playingCursor, cursorLock, cursorClose));
            sendMessageGetPlaylistAndPlay(categoryType, playIndex, getPlaylistFuture, startPlayback, false, false);
        } else if (playingCursor != null && playingCursor.getCount() == 0) {
        	playingCursor.close();
        }
    }
    
    
    /**
     * Plays every track of one group from index 0; listInfo.child(groupId) runs before the group
     * check, and the message uses the child's category type, not the group's.
     */
    public void playGroupPlayback(LibraryCategoryInfo listInfo, String groupId, boolean startPlayback) {
    	LibraryCategoryInfo childListInfo = listInfo.child(groupId);
    	
    	if (!listInfo.isGroupCategory()) {
            throw new IllegalArgumentException("Not support Song Category");
        }
    	
    	Callable<AsyncPlayInfomation> playGroupWork =
                new playChildTask(getActivity(), childListInfo, 0);
        Future<AsyncPlayInfomation> getPlaylistFuture =
                ExecutorServiceAllocHelper.getExecutor().submit(playGroupWork);
        sendMessageGetPlaylistAndPlay(childListInfo.getCategoryType(), 0, getPlaylistFuture, startPlayback, false, false);
    }
    
    /**
     * For a group list, PlayAllTask merges the tracks of every group row, and the progress message
     * is always shown; for a song list, this falls through to playSongPlayback at index 0.
     */
    public void playAllPlayback(LibraryCategoryInfo listInfo, boolean startPlayback, Cursor playingCursor, Object cursorLock) {
			if (listInfo.isGroupCategory()) {
					Callable<AsyncPlayInfomation> playAllWork =
							new PlayAllTask(mListFragment, listInfo, playingCursor, 0, cursorLock);
					Future<AsyncPlayInfomation> getPlaylistFuture =
							ExecutorServiceAllocHelper.getExecutor().submit(playAllWork);
					sendMessageGetPlaylistAndPlay(listInfo.getCategoryType(), 0, getPlaylistFuture, startPlayback, true, false);
			} else {
				playSongPlayback(listInfo.getCategoryType(), 0, startPlayback, playingCursor, cursorLock);            
			}
    }
    
	/**
	 * AsyncPlayCursorTask(Context) runs its library query in the constructor, so the query happens
	 * on the calling thread; category 1 here matches the category that constructor sets.
	 */
	public void playAll() {
        Callable<AsyncPlayInfomation> playAllWork =
                        new AsyncPlayCursorTask(getActivity());
        Future<AsyncPlayInfomation> getPlaylistFuture =
                        ExecutorServiceAllocHelper.getExecutor().submit(playAllWork);
        sendMessageGetPlaylistAndPlay(
                        1, 0, getPlaylistFuture,
                        true, false, false);
			
		}
	
	/**
	 * MusicLife serves as the list builder here; category 22 is sent with startPlayback false, so
	 * the playback screen opens only if the preference forces it.
	 */
	public void playMusicLifeSong(int groupType, int subType) {
        Callable<AsyncPlayInfomation> playMusicLifesWork =
                        new MusicLife(getActivity(), groupType, subType);
        Future<AsyncPlayInfomation> getPlaylistFuture =
                        ExecutorServiceAllocHelper.getExecutor().submit(playMusicLifesWork);
        sendMessageGetPlaylistAndPlay(
                        22, 0, getPlaylistFuture,
                        false, R.string.progressTitleMusicLife, R.string.progressMusicLife, true, false);
    }

    /**
     * The result codes of runPlayerPlayback; SERVICE_EXCEPTION can only come from the now-playing
     * branch.
     */
    static final int PLAY_INTERFACE_ERROR_SUCCESS = 0;
    static final int PLAY_INTERFACE_ERROR_NO_ACTIVITY = -1;
    static final int PLAY_INTERFACE_ERROR_NO_SERVICE = -2;
    static final int PLAY_INTERFACE_ERROR_SERVICE_EXCEPTION = -3;
    static final int PLAY_INTERFACE_ERROR_NO_LIST = -4;
    /**
     * Defaults to opening the playback screen, with no extra intent flags.
     */
    public static int runPlayerPlayback(Activity activity, IMusicPlaybackService service, int categoryType, MusicItemInfo[] musiclist,
						int startIndex) {
    	return runPlayerPlayback(activity, service, categoryType, musiclist, startIndex, true, 0);
    }

    public static int runPlayerPlayback(Activity activity, IMusicPlaybackService service, int categoryType, MusicItemInfo[] musiclist,
			int startIndex, boolean startPlayback) {
    	return runPlayerPlayback(activity, service, categoryType, musiclist, startIndex, startPlayback, 0);
    }
    /**
     * Checks run in order and the first failure wins: activity, then service, then a non-empty
     * list. Otherwise the list goes down one of three branches. startIndex is not range-checked,
     * so it must be a valid index into musiclist.
     */
    public static int runPlayerPlayback(Activity activity, IMusicPlaybackService service, int categoryType, MusicItemInfo[] musiclist,
        int startIndex, boolean startPlayback, int addedFlag) {
		int result = PLAY_INTERFACE_ERROR_SUCCESS;
		if(activity == null) {
			MLog.e("activity is Null");
			result = PLAY_INTERFACE_ERROR_NO_ACTIVITY;
		}
		else if (service == null) {
			MLog.e("sService is Null");
			result = PLAY_INTERFACE_ERROR_NO_SERVICE;
		}
		else if (musiclist == null || musiclist.length <= 0) {
			MLog.e("playing List is Null");
			result = PLAY_INTERFACE_ERROR_NO_LIST;
		}
		else {
			MLog.i("runPlayerPlayback() size:" + musiclist.length + " start:"+startIndex);
			// Now-playing lists are opened in the service and played at once; no activity is
			// started, and startPlayback and addedFlag are ignored.
			if(categoryType == MUSICLIB_CATEGORY_NOWPLAYING)
			{
				try {
					if(service != null) {
						service.open(MusicLibraryUtils.toServiceItems(musiclist), startIndex);
						service.play();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
					result = PLAY_INTERFACE_ERROR_SERVICE_EXCEPTION;
                }
            } else if (LibraryCategoryInfo.isSafeBoxCategory(categoryType)) {
                Intent playbackIntent = new Intent("com.almero.app.music.safebox.PLAYBACK_VIEWER");
                playbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | addedFlag);
                playbackIntent.putExtra("com.almero.app.music.extras.playback.mode", "safebox");
                playbackIntent.putExtra("com.almero.app.music.extras.playback.list", musiclist);
                playbackIntent.putExtra("com.almero.app.music.extras.playback.position", startIndex);
                activity.startActivityForResult(playbackIntent, 3);
            } else {
            	// The DRM error popup is suppressed only when the playback screen will open and
            	// the start item is DRM content; startPlayback is checked first, so
            	// musiclist[startIndex] is read only in that case.
            	if(startPlayback && MusicLibraryUtils.IsDrmContents(musiclist[startIndex].szData)) {
            		MusicDrm.getInstance().setIgnoreErrorPopup(true);
            	}
            	
                MusicUtils.playAll(activity, service, MusicLibraryUtils.toServiceItems(musiclist), startIndex);
                // Reset unconditionally once playAll returns, so the suppression covers only that
                // call.
                MusicDrm.getInstance().setIgnoreErrorPopup(false);
                if (startPlayback) {
            		Intent playbackIntent = new Intent("com.almero.app.music.player.PLAYBACK_VIEWER");
                    playbackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | addedFlag);
            		activity.startActivity(playbackIntent);
            	}
            }
		}
		return result;
	}
    
    /**
     * Builds a now-playing list from the caller's cursor, holding the caller's lock during
     * conversion, and returns it with the unchanged start index.
     */
    public static class AsyncPlayQueueTask implements Callable<AsyncPlayInfomation> {
        int mCategory;
        int mStartIndex;
        Cursor mCursor;
        Object mCursorLock;
        Context mContext;
        
        public AsyncPlayQueueTask(Context context, int category, int startIndex, Cursor cursor, Object cursorLock) {
            super();
            mCategory = category;
            mStartIndex = startIndex;
            mContext = context;
            mCursor = cursor;
            mCursorLock = cursorLock;
        }

        @Override
        public AsyncPlayInfomation call() {
            MusicItemInfo[] tmpList = MusicLibraryUtils.convertCursorToList(mContext, mCategory, mCursor, mCursorLock);
            if (tmpList != null) {
                // Reads tmpList[0] and tmpList[mStartIndex], so a non-null list must be non-empty
                // and contain the start index.
                if (tmpList[0].getCntsType() == 1) {
                	// 시작 곡을 조회한 뒤 Cursor는 바로 닫음
                    Cursor playCursor = MusicDBManager.queryTrackList(mContext, 1, 1000, -1,
                                                    String.valueOf(tmpList[mStartIndex].nAudioID), 1);
                    if (playCursor != null) {
                        playCursor.close();
                    }
                }
            }
            // Clears the context and cursor references so the finished task no longer holds them.
            mContext = null;
            mCursor = null;
            return new AsyncPlayInfomation(tmpList, mStartIndex);
        }
    }

    /**
     * Builds a song list from a cursor while holding mCursorLock. Depending on the constructor,
     * the cursor is the caller's or a query of its own.
     */
    public static class AsyncPlayCursorTask implements Callable<AsyncPlayInfomation> {
        int mCategory;
        int mStartIndex;
        Cursor mCursor;
        Cursor mPlayAllLocalCursor; // PlayAll 용 Local Cursor
        Object mCursorLock;
        Context mContext;
        /**
         * Only the six-argument constructor sets this; when true, call closes the caller's cursor
         * after conversion.
         */
        boolean isCloseCursor = false;

        /**
         * Queries the whole local song library right away, on the thread that builds the task.
         * With a null context, mCursor stays null and call returns null. A new private lock object
         * is used because no other code shares this cursor.
         */
        public AsyncPlayCursorTask(Context context) {
            /* PlayAll Query 전체 Local Song 조회 */
            String[] projection = null;
            String where = null;
            String sortOrder = null;
            where = MusicDBInfo.getDefaultWhere(1, 1000, -1, null, true);
            projection = MusicDBInfo.getProjection(1);
            sortOrder = MusicDBInfo.getDefaultOrderby(1);
            if (context != null) {
                mPlayAllLocalCursor = context.getContentResolver().query(MusicDBInfo.getUri(1, null, -1), projection, where, null, sortOrder);
                mCursor = mPlayAllLocalCursor;
            }

            mContext = context;
            mCategory = 1;
            mStartIndex = 0;
            mCursorLock = new Object();
        }
        
        public AsyncPlayCursorTask(Context context, int category, int startIndex, Cursor cursor, Object cursorLock, boolean closeCursor) {
            super();
            mContext = context;
            mCategory = category;
            mStartIndex = startIndex;
            mCursor = cursor;
            mCursorLock = cursorLock;
            isCloseCursor = closeCursor;
        }
        
        public AsyncPlayCursorTask(Context context, int category, int startIndex, Cursor cursor, Object cursorLock) {
            this(context,category, startIndex,cursor, cursorLock, false);
        }


        @Override
        public AsyncPlayInfomation call() {
        	AsyncPlayInfomation ret = null;
            MusicItemInfo[] tmpList = null;
            int indexDivider = 0;
            synchronized(mCursorLock) {
                // A null cursor returns null without building a list.
                if (mCursor == null) return ret;
                // With the artist separator adapter on and category 21, rows before the start
                // position whose seperator_type is -100 are counted, and the returned start index
                // is lowered by that count. For example, start 5 with separators at rows 0 and 3
                // gives 3.
                if (Global.isArtistSeperatorAdapter()) {
                    if (mCategory == 21) {
                        // 시작 위치 앞의 구분자 수만큼 시작 인덱스를 보정
                        for (int index = 0; index < mStartIndex; index++) {
                            mCursor.moveToPosition(index);
                            if (MusicDBInfo.getCursorInt(mCursor, "seperator_type") == -100) {
                                indexDivider++;
                            }
                        }
                    }
                }
                tmpList = MusicLibraryUtils.convertCursorToList(mContext, mCategory, mCursor, null);
            }

            // Local Cursor close
            if(mPlayAllLocalCursor != null) {
                mPlayAllLocalCursor.close();
            }
            
            if(isCloseCursor && mCursor != null) {
                mCursor.close();
            }
            
            mCursor = null;
            mContext = null;
            // The start index is mStartIndex minus the separator count, which is 0 unless the
            // adjustment above ran.
            ret = new AsyncPlayInfomation(tmpList, mStartIndex-indexDivider);
            return ret;
        }
    }

    /**
     * Builds the track list of one group by querying with the child info's category, edit mode,
     * search mode and extra value. It returns null if the context is null, and closes its own
     * cursor after conversion.
     */
    public static class playChildTask implements Callable<AsyncPlayInfomation> {
        Context mContext;
        LibraryCategoryInfo mChildListInfo;
        int mStartPosition;
        
        public playChildTask(Context context, LibraryCategoryInfo childListInfo, int startPosition) {
            super();
            mContext = context;
            mChildListInfo = childListInfo;
            mStartPosition = startPosition;
        }

        @Override
        public AsyncPlayInfomation call() {
            if(mContext == null)
                return null;
            Cursor playcursor = MusicDBManager.queryTrackList(mContext, 
                    mChildListInfo.getCategoryType(),
                    mChildListInfo.getEditMode(),
                    mChildListInfo.getSearchMode(),
                    mChildListInfo.getExtraValue(),
                    -1);
            MusicItemInfo[] tmpList = 
                MusicLibraryUtils.convertCursorToList(mContext, mChildListInfo.getCategoryType(), playcursor, null);
            if (playcursor != null) {
                playcursor.close();
            }
            mContext = null;
            // The start position passes through unchanged; playGroupPlayback always supplies 0.
            return new AsyncPlayInfomation(tmpList, mStartPosition);
        }
    }
    
    /**
     * Builds one list that joins the tracks of every group row in a group-category cursor. The
     * cursor itself stays open and belongs to the caller.
     */
    static class PlayAllTask implements Callable<AsyncPlayInfomation> {
        Cursor mCursor;
        LibraryCategoryInfo mListInfo;
        int mStartPosition;
        Object mCursorLock;
        LibraryBase mListFragment;
        
        public PlayAllTask(LibraryBase listFragment, LibraryCategoryInfo listInfo, Cursor cursor, int startPosition, Object cursorLock) {
            super();
            mCursor = cursor;
            mListFragment = listFragment;
            mListInfo = listInfo.clone();
            mStartPosition = startPosition;
            mCursorLock = cursorLock;
        }

        
        private MusicDBManager getDBInterface() {
        	return mListFragment.getDBInterface();
        	}
        
        private Activity getActivity() {
        	return mListFragment == null? null: mListFragment.getActivity();
        	}
        
        /**
         * Locks both this task and the caller's cursor lock, and returns null for a null or empty
         * cursor. It also returns null for group categories 6 and 35 and for any category outside
         * the two branches below.
         */
        public synchronized MusicItemInfo[] setPlayAllList(LibraryCategoryInfo listInfo, Cursor cursor){
            MusicItemInfo[] newList = null;
            MLog.i(TAG, "#### Make Song List Start");
            synchronized(mCursorLock) {
                if (cursor == null || cursor.getCount() == 0){
                    return newList;
                }
                
                // Album, artist, rating and folder groups are queried in batches of at most 500
                // group IDs; 1203 rows, for example, give batches of 500, 500 and 203, and so
                // three track cursors.
                if(listInfo.isCategory(MUSICLIB_CATEGORY_ALBUM)
                        || listInfo.isCategory(MUSICLIB_CATEGORY_ARTIST)
                        || listInfo.isCategory(MUSICLIB_CATEGORY_RATING)
                        || listInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)){
                    // 그룹 ID를 500개 단위로 나누어 조회
                    final ArrayList<ArrayList<String>> arrPositionList = new ArrayList<ArrayList<String>>();
                    final ArrayList<String> groupID = new ArrayList<String>();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        groupID.add(listInfo.getGroupIDFromCursor(cursor));
                        if(groupID.size() >= 500) {
                            // A clone is stored because groupID is cleared and reused for the next
                            // batch.
                            arrPositionList.add((ArrayList<String>) groupID.clone());
                            groupID.clear();
                        }
                    }
                    // Flushes the last partial batch, which holds whatever is left after the final
                    // group of 500.
                    if(groupID.size() > 0) {
                        arrPositionList.add((ArrayList<String>) groupID.clone());
                        groupID.clear();
                    }
                    
                    Cursor[] arrCursor  = new Cursor[arrPositionList.size()];
                    for(int i = 0; i < arrPositionList.size(); i++) {
                        arrCursor[i] = getDBInterface().queryTrackListFast(listInfo.getCategoryType(), arrPositionList.get(i));
                    }
                    
                    // MergeCursor reads its cursors one after another, so tracks follow the batch
                    // and group order, and closing it also closes every batch cursor.
                    MergeCursor cur = new MergeCursor(arrCursor);
                    newList = MusicLibraryUtils.convertCursorToList(getActivity(), listInfo.getChildCategoryType(), cur, null);
                    cur.close();
                    arrPositionList.clear();
                } else if (listInfo.isGroupCategory() 
                		&& listInfo.isNotCategory(6)
                		&& listInfo.isNotCategory(35)) {
                    // Other group categories get one query per group row, built from that row's
                    // child info, so the number of queries equals the row count.
                    Cursor[] arrCursor  = new Cursor[cursor.getCount()];
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        {
                            String groupID = listInfo.getGroupIDFromCursor(cursor);
                            MLog.i(TAG, "#### ["+groupID+"] Query List START");
                            arrCursor[i] = getDBInterface().queryList(listInfo.child(groupID));
                        }
                    }
                    
                    MergeCursor cur = new MergeCursor(arrCursor);
                    newList = MusicLibraryUtils.convertCursorToList(getActivity(), listInfo.getChildCategoryType(), cur, null);
                    cur.close();
                }            
                
                return newList;
            }
        }
        
        @Override
        public AsyncPlayInfomation call() {
            MLog.i(TAG, "playAllTask call!!");
            AsyncPlayInfomation ret = null;
            if (mCursor != null) {
                MusicItemInfo[] tmpList = setPlayAllList(mListInfo, mCursor); ;
                mCursor = null;
                mListFragment = null;
                ret = new AsyncPlayInfomation(tmpList, mStartPosition);
            }
            return ret;
        }
    }
}
