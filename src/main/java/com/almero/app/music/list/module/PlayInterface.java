/*
 * Builds a play list on a worker thread and then starts playback from the main thread. Each public
 * entry point packs its arguments into a MakePlayInfoParam and starts a Runnable, which turns a
 * cursor, a selection or a child query into a MusicItemInfo array. It wraps that array in a
 * PlayInfo that picks the start index and passes it to mMakePlayInfoCompleteListener. The listener
 * posts it to PlayHandler on the main looper, which calls playPlayer and then the caller's
 * PlayCompleteListener. terminate only makes the handler ignore later messages; worker threads
 * already running still finish.
 */
package com.almero.app.music.list.module;

import com.almero.app.music.list.DefListCommon;
import static com.almero.app.music.list.db.SelectManager.makeContentSelectInfoList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.drm.MusicDrm;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.SelectManager.ContentSelectInfo;
import com.almero.app.music.list.db.SelectManager.MakeSelectListTemplate;
import com.almero.app.music.list.db.SelectManager.SelectInfo;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.player.MusicPlaybackActivity;
import com.almero.app.music.secretbox.SecretBoxPlayer;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlayInterface {

	/**
	 * Tells the player screen who asked for playback; its ordinal travels in the "callerType"
	 * intent extra, and fromOrdinal maps it back.
	 */
	public enum PlayerCallerType {
		LIST, NOTIFICATION,	EXINTERFACE;
		/**
		 * Only LIST gives true; the result is sent as the "fromlist" extra.
		 */
		public boolean fromList() {
			switch (this) {
			case LIST:
				return true;
			default:
				return false;
			}
		}
		
		/**
		 * Maps each ordinal to its constant for fromOrdinal, which gives null for an ordinal with
		 * no constant.
		 */
		private static final SparseArray<PlayerCallerType>mSparseArrayOrdinal = new SparseArray<PlayerCallerType>();
		static {
			for(PlayerCallerType type : EnumSet.allOf(PlayerCallerType.class)) {
				mSparseArrayOrdinal.put(type.ordinal(), type);
			}
		}
		
		public static PlayerCallerType fromOrdinal(int ordinal) {
			return mSparseArrayOrdinal.get(ordinal);
		}
	}

	/**
	 * Chooses how PlayInfo finds the start index: PLAY_QUERY_CHILD uses the position as an index,
	 * and the other types look up the media ID read from the cursor.
	 */
	enum PlayType {
		PLAY, PLAY_SELECTED, PLAY_ALL, PLAY_QUERY_CHILD
	}
	
	/**
	 * Carries one request from the entry point through the worker to the handler; the handler may
	 * set mStartPlayer to true before playing.
	 */
	public static class MakePlayInfoParam {
		public PageInfoType mPageInfo;
		public Cursor mCursor;
		public Object mCursorLock;
		public int mPosition;
		public PlayType mPlayType;
		public PlayerCallerType mCallerType;
		public boolean mStartPlayer;
		public int mIntentFlag;
		public PlayCompleteListener mPlayCallback;
		public long mStartMediaID;
		
		/**
		 * No cursor and position 0, so mStartMediaID stays 0 and playback starts at index 0.
		 */
		public MakePlayInfoParam(PageInfoType pageInfo, PlayerCallerType callerType, boolean startPlayer) {
			mPageInfo = pageInfo;
			mCursor = null;
			mCursorLock = new Object();
			mPosition = 0;
			mIntentFlag = 0;
			mPlayType  = PlayType.PLAY;
			mCallerType = callerType;
			mStartPlayer = startPlayer;
			mPlayCallback = null;
		}
		
		public MakePlayInfoParam(PageInfoType pageInfo, Cursor cursor, Object cursorLock,  int position, PlayerCallerType callerType,boolean startPlayer, PlayType playType, int intentFlag, PlayCompleteListener playCallback) {
			mPageInfo = pageInfo;
			mCursor = cursor;
			// A null lock is replaced by a private object so the synchronized blocks always have a
			// monitor, though nothing else then shares it.
			mCursorLock = cursorLock == null ? new Object() : cursorLock;
			mPosition = position;
			mIntentFlag = intentFlag;
			mPlayType = playType;
			mCallerType = callerType;
			mStartPlayer = startPlayer;
			mPlayCallback = playCallback;
			
			// Reads the media ID of the chosen row now, because the rebuilt list may put that song
			// at another index. For example, position 3 stores the ID of row 3. Position 0 is
			// skipped, since PlayInfo starts at 0 anyway.
			if (mCursor != null && position != 0) {
				synchronized (mCursorLock) {
					// The caller's cursor position is saved and restored, so its own reads are not
					// disturbed.
					int tmpCursorPosition = mCursor.getPosition();
					mCursor.moveToPosition(position);
					mStartMediaID = CursorUtils.getMediaID(pageInfo.getCategoryType(), mCursor);
					mCursor.moveToPosition(tmpCursorPosition);	
				}
			}
		}		
	}

	/**
	 * Called on the worker thread once a list is built.
	 */
	interface MakePlayInfoCallback {
		void onMakePlayInfoComplele(PlayInfo playInfo, PlayType playType);
	}
	
	public interface PlayCompleteListener {
		public void onPlayResult(boolean ret, PlayInfo playInfo);
	}
	
	public static class PlayInfo {
		public final MusicItemInfo[] mList;
		public final MakePlayInfoParam mParam;
		public int mStartPosition;
		public boolean mOdfNotAvailable;
		
		public PlayInfo(MusicItemInfo[] list, MakePlayInfoParam param) {
			mStartPosition = 0;
			mOdfNotAvailable = false;
			mList = list;
			mParam = param;
			
			// A null or empty list keeps index 0 and no DRM flag; the handler then shows the
			// no-content toast.
			if ((list == null) || (list.length == 0)) return;
			
			// The start index is found by media ID, or taken as the position for a queried child
			// list. If no item matches, or the position is 0, playback starts at index 0.
			if (param.mPlayType == PlayType.PLAY_QUERY_CHILD) {
				// Example: position 5 in a 3-item list is out of range, so playback starts at 0.
				if (param.mPosition > 0 && param.mPosition < list.length) {
					mStartPosition = param.mPosition;
				}
			} else if (param.mPosition != 0) {
				// Example: the stored ID is 42 and item 42 sits at index 7 of the merged list, so
				// the start is 7. If no item has that ID, the start stays 0.
				for(int i = 0 ; i<list.length; i++) {
					if (list[i].lAudioID == param.mStartMediaID) {
						mStartPosition  = i;
						break;
					}
				}
			}
			
			// When ModelInfo.isLGUPlus() holds, a DRM song at the start index whose DRM check
			// fails sets mOdfNotAvailable, and the handler then forces the player screen open.
			if (ModelInfo.isLGUPlus()) {
				if (MusicLibraryUtils.IsDrmContents(list[mStartPosition].szData)) {
					if(!MusicLibraryUtils.IsDrmAvailable(list[mStartPosition].szData)) {
						mOdfNotAvailable = true;
					}
				}					
			}
		}
	}
	
	

	PlayHandler mHandler = null;

	IContextServiceWrapper mContextServiceWrapper;
	
	/**
	 * The wrapper must already give an activity, because PlayHandler takes its main looper from
	 * that activity's application context.
	 */
	public PlayInterface(IContextServiceWrapper wrapper) {
		mContextServiceWrapper = wrapper;
		mHandler = new PlayHandler(wrapper);
	}
	
	public void terminate() {
    	mHandler.terminate();
    }

	/**
	 * The position is 0, so a selection always starts at its first item.
	 */
	public void playSelectedSong(PageInfoType pageInfo, Collection<SelectInfo> collection, PlayerCallerType callerType, boolean startPlayer, int intentFlag, PlayCompleteListener callback) {
		new Thread(new MakePlayInfoForSelected(mContextServiceWrapper.getActivity(), 
				new MakePlayInfoParam(pageInfo, null, null, 0, callerType, startPlayer, PlayType.PLAY_SELECTED, intentFlag, callback), collection, mMakePlayInfoCompleteListener),
				"MakePlayInfoForSelected" + pageInfo.getCategoryType()).start();
	}
	
	/**
	 * startPosition is a cursor row, and it is turned into a media ID when the param is built on
	 * this thread.
	 */
	public void playSong(PageInfoType pageInfo, Cursor cursor, Object cursorLock, PlayerCallerType callerType, boolean startPlayer, int startPosition, int intentFlag, PlayCompleteListener callback) {
		Object lock = cursorLock == null ? new Object() : cursorLock;
		MLog.i("PlaySong playback:"+startPlayer);
		new Thread(new MakePlayInfo(mContextServiceWrapper.getActivity(), 
				new MakePlayInfoParam(pageInfo, cursor, lock, startPosition, callerType, startPlayer, PlayType.PLAY, intentFlag, callback), mMakePlayInfoCompleteListener),
				"MakePlayInfoForSelected" + pageInfo.getCategoryType()).start();
	}

	/**
	 * The group ID goes into the cloned page as its extra value and childID as its target playlist
	 * ID; QueryChildAndMakePlayInfo reads both back. startPostion is used directly as the list
	 * index.
	 */
	public void playQueryArtistAlbumSong(PageInfoType pageInfo, int groupID, int childID, boolean startPlayer, int startPostion, PlayCompleteListener callback) {
        PageInfoType newPageInfo = pageInfo.clone(String.valueOf(groupID));  
        newPageInfo.setTargetPlaylistID(childID);
        
        new Thread(new QueryChildAndMakePlayInfo(mContextServiceWrapper.getActivity(), new MakePlayInfoParam(newPageInfo, null, null, startPostion, PlayerCallerType.LIST,  startPlayer, PlayType.PLAY_QUERY_CHILD, 0 ,callback), mMakePlayInfoCompleteListener)).start();
	}
    
	
	
	/**
	 * Runs on the worker thread and only posts a message, so playPlayer and the callback run on
	 * the main looper.
	 */
	MakePlayInfoCallback mMakePlayInfoCompleteListener = new MakePlayInfoCallback() {
		@Override
		public void onMakePlayInfoComplele(PlayInfo playinfo, PlayType playType) {
			Message msg = mHandler.obtainMessage(PlayHandler.EVENT_PLAY, playinfo);
        	msg.sendToTarget();
		}
	};

	public static void showPlayer(Context context, PlayerCallerType callerType, boolean setNowplayingLock, int intentFlag) {
		showPlayer(context, callerType, setNowplayingLock, intentFlag, null);
	}
	/***************************
	 * Show Player Activity 
	 * With a data URI the SMARTBEAM player is opened with that data,
	 * otherwise com.almero.app.music.player.PLAYBACK_VIEWER is opened.
	 ***************************/
	public static void showPlayer(Context context, PlayerCallerType callerType, boolean setNowplayingLock, int intentFlag, Uri videoUri) {
		// Both branches put the same extras; only the action and the data URI differ.
		Intent intent = null;
		if (videoUri != null) {
			intent = new Intent("com.almero.app.music.player.SMARTBEAM").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | intentFlag);
			intent.putExtra("fromlist", callerType.fromList());
			intent.putExtra("callerType", callerType.ordinal());
			intent.putExtra("shownowplaying", setNowplayingLock);
			intent.setData(videoUri);
		} else {
			intent = new Intent("com.almero.app.music.player.PLAYBACK_VIEWER").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | intentFlag);
			intent.putExtra("fromlist", callerType.fromList());
			intent.putExtra("callerType", callerType.ordinal());
			intent.putExtra("shownowplaying", setNowplayingLock);
		}

		context.startActivity(intent);
	}
		
	/**
	 * Returns true whatever playAll does.
	 */
	public static boolean playPlayer(Context context, MusicItemInfo[] info, int start) {
		MusicUtils.playAll(context, info, start);
		return true;
	}

	
	/**
	 * Returns false when the service is null, when the list is null or empty, or when the
	 * now-playing calls throw RemoteException; otherwise true. start is not checked against the
	 * list here.
	 */
	public static boolean playPlayer(Activity context, IMusicPlaybackService service, MakePlayInfoParam param,MusicItemInfo[] list, int start, int addedIntentFlag) {
		if (service == null) {
			MLog.e("sService is Null");
			return false;
		}
		
		if ((list == null) || (list.length <= 0)) {
			MLog.e("playing List is Null");
			return false;
		}
		
		MLog.i("runPlayerPlayback() size:"+list+" start:"+start+" pageInfo:"+param.mPageInfo);
	
		switch(param.mPageInfo.getCategoryType()) {
		// Now playing reopens the list in the service and plays, without showing the player
		// screen.
		case CATEGORY_NOWPLAYING:
			try {
				if (service != null) {
					service.open(list, start);
					service.play();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				return false;
			}
			break;
		// The box's songs play in the box player, which asks for the lock and closes on a backup;
		// it opens the list itself and joins the lock monitor of the screen that opened it.
		case CATEGORY_SECRETBOX:
		case CATEGORY_SECRETBOX_SEARCH:
			context.startActivity(new Intent(context, SecretBoxPlayer.class)
					.putExtra(MusicPlaybackActivity.EXTRAS_PLAYBACK_MODE, "safebox")
					.putExtra(MusicPlaybackActivity.EXTRAS_PLAYBACK_LIST, com.almero.app.music.library.MusicLibraryUtils.fromServiceItems(list))
					.putExtra(MusicPlaybackActivity.EXTRAS_PLAYBACK_POSITION, start)
					.putExtra("from_safebox", context.getIntent().getBooleanExtra("from_safebox", false)));
			break;
		default:
			// Only when the player screen will open and the start item is DRM content is the DRM
			// error popup set to be ignored.
			if (param.mStartPlayer && MusicLibraryUtils.IsDrmContents(list[start].szData)) {
				MusicDrm.getInstance().setIgnoreErrorPopup(true);
			}
			MusicUtils.playAll(context, service, list, start);
			// The developer preference "devPlayWithPlaybackTab" also makes the player screen open,
			// even when mStartPlayer is false.
			boolean showPlayerWhenPlaybackTab = MusicLibraryUtils.getPreference(context,
					"devPlayWithPlaybackTab", false);
			if(param.mStartPlayer || showPlayerWhenPlaybackTab == true){
				showPlayer(context, param.mCallerType, false, addedIntentFlag);
			}
			break;
		}

		return true;
	}

	/**
	 * Builds the play-all list for a page's cursor, and for a non-group category it can also build
	 * it without a cursor.
	 */
	static class MakePlayInfo implements Runnable {
		Context mContext;
		MakePlayInfoCallback mCallback;
		MakePlayInfoParam mParam;
		CategoryType mCategory;

		public MakePlayInfo(Context context, MakePlayInfoParam param, MakePlayInfoCallback callback) {
			this.mContext = context;
			this.mParam = param;
			mCategory = param.mPageInfo.getCategoryType();
			this.mCallback = callback;
		}
		
		/**
		 * Holds the cursor lock for the whole build. Returns null when the cursor is empty, when
		 * the cursor is null for a group category, or for playlist and shortcut groups, because no
		 * branch matches them; the handler then shows the no-content toast.
		 */
		synchronized public MusicItemInfo[] setPlayAllList() {
			MusicItemInfo[] tracklist = null;
			synchronized (mParam.mCursorLock) {
				if(!ListUtil.isEmptyCursor(mParam.mCursor) || (mParam.mCursor == null && !mCategory.isGroup())) {
					// For album, artist and folder pages each row's group ID is collected and
					// queried in chunks of 500. Example: 1,203 rows give chunks of 500, 500 and
					// 203, so three queries are merged in row order.
					if (mParam.mPageInfo.isCategory(CategoryType.CATEGORY_ALBUM)
							|| mParam.mPageInfo.isCategory(CategoryType.CATEGORY_ARTIST)
							|| mParam.mPageInfo.isCategory(CategoryType.CATEGORY_FOLDER)) {
						
						// query the group ids in chunks of at most 500
						ArrayList<ArrayList<String>> arrPositionList = new ArrayList<ArrayList<String>> ();
						ArrayList<String> positionList = new ArrayList<String> ();
						
						for (int i = 0 ; i < mParam.mCursor.getCount() ; i++) {
							mParam.mCursor.moveToPosition(i);
							positionList.add(mCategory.getGroupID(mParam.mCursor, mParam.mCursorLock));
							if (positionList.size() >= 500) {
								arrPositionList.add((ArrayList<String>)positionList.clone());
								positionList.clear();
							}
						}
					
						// Keeps the last partial chunk, such as the 203 above.
						if (positionList.size() > 0) {
							arrPositionList.add((ArrayList<String>)positionList.clone());
							positionList.clear();
						}
						
						Cursor arrCursor[]= new Cursor[arrPositionList.size()];
						for (int i = 0 ; i< arrPositionList.size() ; i++) {
							arrCursor[i] = DBInterfaceCommon.queryTrackListFast(mContext, mCategory, arrPositionList.get(i));
						}
						
						// The merged cursor joins the chunk results in order, and closing it
						// closes every part.
						MergeCursor mergedCursor = new MergeCursor(arrCursor);
						tracklist = CursorUtils.convertCursorToList(mContext, mCategory.getChild(), mergedCursor, null);
						mergedCursor.close();
						arrPositionList.clear();
					
					} else if (!mCategory.isGroup()) {
						// With no cursor, the whole category is queried with an empty condition.
						if (mParam.mCursor == null) {
							Cursor playCursor = DBInterfaceCommon.queryTrackList(mContext, mCategory , new DBInterfaceHelper.MusicQueryWhereCondition(), -1);
							tracklist = CursorUtils.convertCursorToList(mContext, mCategory, playCursor, mParam.mCursorLock);
							if (playCursor != null) {
								playCursor.close();
							}
						} else {
							synchronized (mParam.mCursorLock) {
								tracklist = CursorUtils.convertCursorToList(mContext, mCategory, mParam.mCursor, mParam.mCursorLock);
							}
						}
					} else if (mCategory.isGroup() 
							&& !mParam.mPageInfo.isCategory(CategoryType.CATEGORY_PLAYLIST) 
							&& !mParam.mPageInfo.isCategory(CategoryType.CATEGORY_SHORTCUT)) {
						// Other group pages run one child query per row. For example, 20 rows give
						// 20 queries, merged in row order.
						Cursor arrCursor[]= new Cursor[mParam.mCursor.getCount()];
						for(int i = 0 ; i < mParam.mCursor.getCount() ; i++) {
							mParam.mCursor.moveToPosition(i);
							String groupID = mCategory.getGroupID(mParam.mCursor, mParam.mCursorLock);
							arrCursor[i] = DBInterfaceCommon.queryTrackList(mContext, mCategory.getChild(), new DBInterfaceHelper.MusicQueryWhereCondition(groupID), -1);							
						}
						MergeCursor mergedCursor = new MergeCursor(arrCursor);
						tracklist = CursorUtils.convertCursorToList(mContext, mCategory.getChild(), mergedCursor, null);
						mergedCursor.close();
					}
				}
			}
			
			return tracklist;
		}

		@Override
		public void run() {
			// Both the list and the PlayInfo are built here on the worker thread.
			mCallback.onMakePlayInfoComplele(new PlayInfo(setPlayAllList(), mParam), mParam.mPlayType);
		}
	}

	/**
	 * Plays the songs of one group, such as one artist, that were not loaded into the current
	 * list.
	 */
	public static class QueryChildAndMakePlayInfo implements Runnable {
		Context mContext;
		MakePlayInfoParam mParam;
		MakePlayInfoCallback mCallback;

		public QueryChildAndMakePlayInfo(Context context, MakePlayInfoParam param, MakePlayInfoCallback callback) {
			this.mContext = context;
			this.mParam = param;
			this.mCallback = callback;
		}

		@Override
		public void run() {
			CategoryType category = mParam.mPageInfo.getCategoryType().getChild();
			String queryID = mParam.mPageInfo.getExtraValue();
			long targetid = mParam.mPageInfo.getTartgetPlaylistID();
            DBInterfaceHelper.MusicQueryWhereCondition query=new DBInterfaceHelper.MusicQueryWhereCondition(queryID);
            // For an artist's songs, a target of 0 or more limits them to that album; a negative
            // childID keeps all the artist's songs.
            if (category.equals(CategoryType.CATEGORY_ARTIST_SONG) && targetid >= 0) {
                query.additionalWhere="album_id="+targetid;
            }
            Cursor cursor = DBInterfaceCommon.queryTrackList(mContext, category , query , -1);
            MusicItemInfo[] tmpList= CursorUtils.convertCursorToList(mContext, category, cursor, null);
            if (cursor != null) {
            	cursor.close();
            }
            mCallback.onMakePlayInfoComplele(new PlayInfo(tmpList, mParam), mParam.mPlayType);
		}
		
	}
	
	/****************************
	 * Builds the playing list from the selected items
	 ****************************/
	static class MakePlayInfoForSelected implements Runnable {
		/**
		 * The selection is turned into the play list in the order makeContentSelectInfoList hands
		 * over its items.
		 */
		Collection<SelectInfo> mSelectedList;
		Context mContext;
		MakePlayInfoParam mParam;
		MakePlayInfoCallback mCallback;
		
		public MakePlayInfoForSelected(Context context, MakePlayInfoParam param, Collection<SelectInfo> collection, MakePlayInfoCallback callback) {
			this.mContext = context;
			this.mCallback = callback;
			this.mParam = param;
			this.mSelectedList = collection;
		}

		@Override
		public void run() {
			final ArrayList<MusicItemInfo> playItemlist = new ArrayList<MusicItemInfo>();
			makeContentSelectInfoList(mSelectedList, new MakeSelectListTemplate() {
				@Override
				public void process(ContentSelectInfo contentSelectInfo) {
					playItemlist.add(contentSelectInfo.mCntInfo);					
				}
			});

			MusicItemInfo[] playList = playItemlist.toArray(new MusicItemInfo[playItemlist.size()]);
			mCallback.onMakePlayInfoComplele(new PlayInfo(playList, mParam), mParam.mPlayType);
		}

	}

	
	/**
	 * Runs on the application's main looper, so the toast, startActivity and the result callback
	 * all run on that thread.
	 */
	class PlayHandler extends Handler {
		IContextServiceWrapper mContextServiceWrapper;
		
    	public PlayHandler(IContextServiceWrapper wrapper) {
    		super(wrapper.getActivity().getApplicationContext().getMainLooper());
    		mContextServiceWrapper = wrapper;
		}
    	
    	public static final int EVENT_PLAY = 0;
    	AtomicBoolean mTerminated = new AtomicBoolean();
    	
    	
    	public void terminate() {
    		mTerminated.set(true);
    	}
 
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);

    		// After terminate, any pending play message is dropped and no callback is made.
    		if(mTerminated.get()) return;

    		switch (msg.what) {
    		case EVENT_PLAY : {
    			// A null object ends the message with no toast and no callback.
    			if (msg.obj == null) {
    				break;
    			}
    			
    			PlayInfo playInfo = (PlayInfo)msg.obj; 
    			boolean ret = false;
    			// An empty list shows a toast, and the callback still gets false.
    			if (playInfo == null || playInfo.mList == null || playInfo.mList.length <= 0) {
    				ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupNoContentToPlay);
    			} else 
    			{
    				// A start song whose DRM check failed forces the player screen open, even if
    				// the caller did not ask for it.
    				if(ModelInfo.isLGUPlus() && playInfo.mOdfNotAvailable) {
    					playInfo.mParam.mStartPlayer = true;
    				}
    				
					ret = playPlayer(mContextServiceWrapper.getActivity(), mContextServiceWrapper.getService(), playInfo.mParam, playInfo.mList, playInfo.mStartPosition, playInfo.mParam.mIntentFlag);
    			}
    			// Called after every non-null play message, with the result of playPlayer, or
    			// false when there was no list.
    			if (playInfo.mParam.mPlayCallback != null) {
    				playInfo.mParam.mPlayCallback.onPlayResult(ret, playInfo);
    			}
    			break;
    		}
    		}
    	}
	}
}
