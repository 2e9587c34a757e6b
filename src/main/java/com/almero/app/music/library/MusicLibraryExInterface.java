/*
 * Turns an outside play request into playback, then closes; it shows no screen of its own beyond a
 * progress dialog and popups. onCreate reads the intent, which can be the custom view action with
 * method, category and queryString extras, or ACTION_VIEW from a shortcut or with a playlist or
 * album MIME type. From it, onCreate fills mInterfaceMode, mCategoryType, mExtraValue and
 * mSearchMode, then binds to the playback service. onServiceConnected reads those fields to start
 * at most one loader, and its result handler plays the items, asks the user, or shows a playlist
 * chooser. A media scan broadcast or a media eject finishes the activity at any point, and
 * onDestroy tears down whatever the mode started.
 */
package com.almero.app.music.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.db.MusicItemInfoLoader;
import com.almero.app.music.fragments.ListNormalModeImp;
import com.almero.app.music.fragments.PlayInterfaceImp;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;

import java.util.ArrayList;

public class MusicLibraryExInterface extends Activity implements MusicLibraryCommon, ServiceConnection {
	
	static final String TAG = "VMusicInterfaceTag";
	
	//mInterfaceMode
	static final int MODE_NONE = 0;
	/**
	 * Each non-NONE mode has a matching loader ID below. onServiceConnected and onDestroy both
	 * pick the loader from mInterfaceMode, so a new mode needs a branch in each.
	 */
	static final int MODE_SEARCH_PLAY = 1;
	static final int MODE_ACTION_VIEW_SHORTCUT_PLAY = 2;
	static final int MODE_ACTION_VIEW_NORMAL = 3;
	static final int MODE_SEARCH_PLAYLIST_PLAY = 4;
	
	static final int LOADER_ID_SEARCH_PLAY = 100;
	static final int LOADER_ID_SHORTCUT = 101;
	static final int LOADER_ID_ACTION_VIEW = 102;
	static final int LOADER_ID_PLAYLIST_SELECT_PLAY = 103; 
	
	IMusicPlaybackService mService;
	MusicUtils.ServiceToken mServiceToken;	
	
	/**
	 * Stays MODE_NONE when the request was refused or was handled directly, as with
	 * playCurrentSong, so that no loader is started.
	 */
	int mInterfaceMode = MODE_NONE;
	int mCategoryType = 0;
	/**
	 * Bit mask of search fields built from the category words; it is sent to the search loader as
	 * the searchMode argument.
	 */
	int mSearchMode = 0;
	/**
	 * List key handed to the loaders: a playlist or album ID, the cleaned search text, or the
	 * empty string for shortcuts with no list.
	 */
	String mExtraValue = null;
	
	/**
	 * Guards the unregister calls in onDestroy, since the early return for media scanning skips
	 * registration.
	 */
	boolean isRegisteredBroadCast = false;
	boolean isCallFromHistory = false;
	
	SkyProgressDialog mProgress = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Allocated here and freed in onDestroy, so that PlayPlaylistSong tasks have an executor
        // for the activity's whole life.
        ExecutorServiceAllocHelper.allocExcutor();
        
        if( Global.isShowMediaScanning()&&MusicUtils.isMediaScanning(this)){
            showPopupAndFinsih(R.string.popupMediaScanningFail);
            return;
        }
        	
        Intent intent = getIntent();
        if( intent != null ) {
        	// True when the launch came from the recent-apps list, because the flag bit is set in
        	// the launch flags.
        	isCallFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0;
        	
    		if( "com.almero.app.music.action.view".equals(intent.getAction())) {
        		MLog.i(TAG,"############# Start With ACTION_SKYMUSIC_VIEW #############");
        		loadIntentVoiceAction(intent);
        	}else if( Intent.ACTION_VIEW.equals(intent.getAction())) {
        		MLog.i(TAG,"############# Start With ACTION_VIEW #############");
        		
        		boolean isShortCut = intent.getBooleanExtra("player_if_from_shortcut", false);
        		
        		if( isShortCut ) {
        			loadIntentShortcut(intent);
        		} else {
        			loadIntentActionView(intent);	
        		}        			
				
        	}
        
		}
        // These run even after a load method has called finish(), because finish() only schedules
        // the close; the rest of onCreate still executes.
        ListUtils.registerMediaScannerReceiver(MusicLibraryExInterface.this, mMediaScanReceiver);
        ListUtils.registerUnMountReceiver(MusicLibraryExInterface.this, mUnMountListener);
        isRegisteredBroadCast = true;
		
		if(mProgress != null) mProgress.dismiss();
		mProgress =ListUtils.ProgressLoadingDialogStart(MusicLibraryExInterface.this, 
				getString(R.string.progressTitlePrepare), getString(R.string.progressPlaying), false, null);
		// Backing out of the progress dialog abandons the request by closing the activity.
		mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();				
			}
		});
        
        // The loaders start only once this binding connects, so mService is already set when the
        // result handlers pass it to runPlayerPlayback.
        mServiceToken = MusicUtils.bindToService(MusicLibraryExInterface.this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
    	if( isRegisteredBroadCast ) {
    		
    		ListUtils.unregisterMediaScannerReceiver(MusicLibraryExInterface.this, mMediaScanReceiver);
            ListUtils.unregisterUnMountReceiver(MusicLibraryExInterface.this, mUnMountListener);
		}
    	MusicUtils.unbindFromService(mServiceToken);
    	
    	// Only the loader for the current mode can have been started, so only that one is
    	// destroyed.
    	if( mInterfaceMode == MODE_SEARCH_PLAY )
    		getLoaderManager().destroyLoader(LOADER_ID_SEARCH_PLAY);
    	else if( mInterfaceMode == MODE_SEARCH_PLAYLIST_PLAY )
    		getLoaderManager().destroyLoader(LOADER_ID_PLAYLIST_SELECT_PLAY);
    	else if( mInterfaceMode == MODE_ACTION_VIEW_SHORTCUT_PLAY )
    		getLoaderManager().destroyLoader(LOADER_ID_SHORTCUT);
    	else if( mInterfaceMode == MODE_ACTION_VIEW_NORMAL )
    		getLoaderManager().destroyLoader(LOADER_ID_ACTION_VIEW);
    	
    	ExecutorServiceAllocHelper.freeExcutor();
        super.onDestroy();
    }

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMusicPlaybackService.Stub.asInterface( service );
		// Both loader callbacks read the category and list key from this bundle. For the playlist
		// search, the list key carries the search text.
		Bundle args = new Bundle();
		args.putInt("com.almero.app.music.extras.category", mCategoryType);
		args.putString("com.almero.app.music.extras.listID", mExtraValue);
		
		if( mInterfaceMode == MODE_SEARCH_PLAY ) {
			// searchMode is added only for the search loader; the other loaders pass -1 in its
			// place.
			args.putInt("com.almero.app.music.extras.searchMode", mSearchMode);
			getLoaderManager().initLoader(LOADER_ID_SEARCH_PLAY, args, mMusicItemLoaderCallback);
		}
		else if( mInterfaceMode == MODE_SEARCH_PLAYLIST_PLAY ) {
			getLoaderManager().initLoader(LOADER_ID_PLAYLIST_SELECT_PLAY, args, mCursorLoaderCallback);
		}
		else if(mInterfaceMode == MODE_ACTION_VIEW_SHORTCUT_PLAY) {
			getLoaderManager().initLoader(LOADER_ID_SHORTCUT, args, mMusicItemLoaderCallback);
		}
		else if(mInterfaceMode == MODE_ACTION_VIEW_NORMAL) {
			getLoaderManager().initLoader(LOADER_ID_ACTION_VIEW, args, mMusicItemLoaderCallback);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
	
	/**
	 * Keeps one Toast and changes its text, so a new message replaces the shown one instead of
	 * queueing another.
	 */
	protected void showToast(int resid){
		if(mToast == null){
			mToast = Toast.makeText(MusicLibraryExInterface.this, "",Toast.LENGTH_SHORT);
		}
		mToast.setText(resid);
		mToast.show();
	}
	protected void showToast(String msg){
		if(mToast == null){
			mToast = Toast.makeText(MusicLibraryExInterface.this, "",Toast.LENGTH_SHORT);
		}
		mToast.setText(msg);
		mToast.show();
	}
	
	/**
	 * Shows an information popup and closes the activity once that popup is dismissed. The same
	 * ID, 345, is given to the popup and checked in the callback, so only this popup's dismissal
	 * triggers finish().
	 */
	protected void showPopupAndFinsih(int resID){		
		if(mDialog != null) mDialog.dismiss();
		
		mDialog = ListUtils.showSkyInformPopupList(MusicLibraryExInterface.this,
				                             getString(resID),
				                             345,
				                             2,
				new ListUtils.OnDialogInformationCallback() {
					
					@Override
					public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
						
						 if(dialog_id ==  345) { 
							 runOnUiThread(new Runnable() {
								 @Override
								 public void run() {
									 finish(); 									
								 } 
							  });
							 
						 }
					}
		}, null);
	}
	
	SkyMusicPopupList mAskPopupList = null;
    /**
     * Shows a yes/no popup, replacing any earlier one, and returns it so the caller can attach a
     * cancel listener. Only DIALOG_Q_VOICEACTION_SEARCH_NONE has handlers: Yes plays everything
     * and No closes.
     */
    public SkyMusicPopupList askPopupList(String title, String msg, int _popupListID, Object object) {
    	if( mAskPopupList != null ) { mAskPopupList.dismiss(); }        	
    	mAskPopupList = ListUtils.showSkyAskPopupList(MusicLibraryExInterface.this, 
    												  title, 
    												  msg, 
    												  _popupListID, 
    												  new ListUtils.OnDialogQuestionCallback() {
					
					@Override
					public void onDialogYesSelected(DialogInterface dialog, int dialog_id,
							View checkbox_layout) {
						switch( dialog_id ) {
							case Global.DIALOG_Q_VOICEACTION_SEARCH_NONE: {
								// call() runs directly on the UI thread here rather than on the
								// executor, so the play list is ready before playback is started
								// with category 1.
								PlayInterfaceImp.AsyncPlayCursorTask playAllWork = new PlayInterfaceImp.AsyncPlayCursorTask(MusicLibraryExInterface.this);
								 ListNormalModeImp.AsyncPlayInfomation playinfo = playAllWork.call();
								 
								 PlayInterfaceImp.runPlayerPlayback(MusicLibraryExInterface.this, 
			        							   mService, 
			        							   1, 
			        							   playinfo.mPlayList,
			        							   playinfo.mStartPosition, 
			        							   true, 
			        							   Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			        			// Turning off the transition animation hides this activity's exit
			        			// behind the player screen that has just been launched.
			        			overridePendingTransition(0,0);
			        			finish();
								break;
							}
						}
						
					}
					
					@Override
					public void onDialogNoSelected(DialogInterface dialog, int dialog_id, View checkbox_layout) {
						switch( dialog_id ) {
						case Global.DIALOG_Q_VOICEACTION_SEARCH_NONE: {
							finish();
							break;
						}
					}			
						
					}
		}, null, false);
    	
    	// The caller's object is tagged onto both buttons. askPlayAll passes null, which leaves
    	// the tags empty.
    	Button yesview = mAskPopupList.getButton(DialogInterface.BUTTON_POSITIVE);
    	if( yesview != null ) {
    		yesview.setTag(object);
    	}
    	
    	Button noview = mAskPopupList.getButton(DialogInterface.BUTTON_NEGATIVE);
    	if( noview != null ) {
    		noview.setTag(object);
    	}
    	
    	return mAskPopupList;
    }
    
    /**
     * Only ACTION_MEDIA_EJECT closes the activity; any other action this receiver gets is just
     * logged.
     */
    protected BroadcastReceiver mUnMountListener = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			String action = intent.getAction();
			MLog.w("mSDCardRemoveListener:"+action);
			if(action != null && action.equals(Intent.ACTION_MEDIA_EJECT)){
				MLog.i(action + " DB_TYPE_OEM_CONTENTS");
				finish();
			}
		}
	};
	/**
	 * Any non-null broadcast closes the activity whatever its action, since a running media scan
	 * makes the pending query results unreliable.
	 */
	protected BroadcastReceiver mMediaScanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				MLog.w("VMusicMediaScanTag","mMediaScanReceiver Action:"+action);
				
				finish();	
			}
		}
	};
	
	/**
	 * Used only by the playlist-name search, MODE_SEARCH_PLAYLIST_PLAY. Any other ID makes
	 * onCreateLoader return null.
	 */
	LoaderManager.LoaderCallbacks<Cursor> mCursorLoaderCallback =
			new LoaderManager.LoaderCallbacks<Cursor>() {
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			Loader<Cursor> lodaer = null;
			int categoryType = args.getInt("com.almero.app.music.extras.category");
			String extraValue = args.getString("com.almero.app.music.extras.listID");
			
			MLog.i(TAG, "onCreateLoader id:"+ id);
			MLog.i(TAG, "categoryType:"+LibraryCategoryInfo.getCategoryString(categoryType) );
			MLog.i(TAG, "extraValue:"+extraValue);
			
			if( id == LOADER_ID_PLAYLIST_SELECT_PLAY ) {
				MLog.i(TAG, "id:"+LOADER_ID_PLAYLIST_SELECT_PLAY);
				// The playlist table is queried as a whole with no list key; filtering is done by
				// the LIKE clause on the name column.
				Uri uri = MusicDBInfo.getUri(categoryType, null, -1);
		        String projection[]= MusicDBInfo.getProjection(categoryType);
		        String orderBy = MusicDBInfo.getDefaultOrderby(categoryType);
		        
		        String name = "name";
		        String where = "";
		        String searchWord = "";
		        String tempSearchWord;
		        
		        String words[] = MusicLibraryUtils.getSearchWords(extraValue, false);
				int i=0;		  
		        StringBuilder returnString = new StringBuilder();
		        // Each word is wrapped in % and the words are joined with nothing between them. If
		        // getSearchWords returns rock and live, the pattern becomes %rock%%live%, which
		        // matches names holding rock followed later by live.
		        while(words!= null && i<words.length){
		        	returnString.append("%"+words[i]+"%");
		        	i++;
		        }
		        tempSearchWord = returnString.toString().trim();
		        
		        searchWord += tempSearchWord;
		        
		        // the search pattern is passed as a bound argument
		        where += "("+ name + " LIKE ? ESCAPE '#'" + ")";
					        		        			        
		        lodaer = new CursorLoader(MusicLibraryExInterface.this, uri, projection, where, new String[] { searchWord }, orderBy);
				
			}						
			
			return lodaer;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			if( loader.getId() ==  LOADER_ID_PLAYLIST_SELECT_PLAY ) {
				if( cursor != null && cursor.getCount() == 1){
					cursor.moveToFirst();
					ExecutorServiceAllocHelper.getExecutor().execute(new PlayPlaylistSong(MusicLibraryExInterface.this, cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID))));
				}else if( cursor != null && cursor.getCount() > 1){
					if(mProgress != null) mProgress.dismiss();					
					setTabSelectDialog(cursor);					
				}else{
					askPlayAll();
					if(mProgress != null) mProgress.dismiss();
				}
			}
			else {
				if(mProgress != null) mProgress.dismiss();
			}						
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
		}
	};
	
	/**
	 * Row for the playlist chooser. toString returns the title because ArrayAdapter with
	 * simple_list_item_1 shows each item's toString().
	 */
	class PlaylistItem {
		public String mTitle;
		public int mId;
		public PlaylistItem(int _id, String title) {
			mTitle = title;
			mId = _id;
		}
		@Override
		public String toString() {
			return mTitle;
		}
	}
	
	/**
	 * Serves the search, shortcut and ACTION_VIEW modes. Each loads MusicItemInfo rows for
	 * mCategoryType filtered by mExtraValue.
	 */
	LoaderManager.LoaderCallbacks<MusicItemInfo[]> mMusicItemLoaderCallback =
			new LoaderManager.LoaderCallbacks<MusicItemInfo[]>() {

		@Override
		public Loader<MusicItemInfo[]> onCreateLoader(int id, Bundle args) {
			MusicItemInfoLoader loader = null;
			int categoryType = args.getInt("com.almero.app.music.extras.category");
			// The args never carry editMode, so 1000 is always used. That matches the editMode
			// that the ACTION_VIEW branch below passes to MusicLibraryList.
			int editMode = args.getInt("com.almero.app.music.extras.editMode", 1000);
			String extraValue = args.getString("com.almero.app.music.extras.listID");
			
			MLog.i(TAG, "onCreateLoader id:"+ id);
			MLog.i(TAG, "categoryType:"+LibraryCategoryInfo.getCategoryString(categoryType) );
			MLog.i(TAG, "extraValue:"+extraValue);
			
			if( id == LOADER_ID_SEARCH_PLAY ) {
				int searchMode = args.getInt("com.almero.app.music.extras.searchMode");
				MLog.i(TAG, "searchMode:"+searchMode);							
				
				// The search branch differs from the other branch only in passing searchMode to
				// getDefaultWhere; the other branch passes -1.
				Uri uri = MusicDBInfo.getUri(categoryType, extraValue, -1);
		        String projection[]= MusicDBInfo.getProjection(categoryType);
		        String orderBy = MusicDBInfo.getDefaultOrderby(categoryType);
		    	String where = MusicDBInfo.getDefaultWhere(categoryType, editMode, searchMode, extraValue, true);
		    	
		    	loader = new MusicItemInfoLoader(MusicLibraryExInterface.this, categoryType , uri, projection, where, null, orderBy);
			} else {
				Uri uri = MusicDBInfo.getUri(categoryType, extraValue, -1);
		        String projection[]= MusicDBInfo.getProjection(categoryType);
		        String orderBy = MusicDBInfo.getDefaultOrderby(categoryType);
		    	String where = MusicDBInfo.getDefaultWhere(categoryType, editMode, -1, extraValue, true);
		    	
		    	loader = new MusicItemInfoLoader(MusicLibraryExInterface.this, categoryType, uri, projection, where, null, orderBy);
			}
			
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<MusicItemInfo[]> loader, MusicItemInfo[] item) {
			boolean bReturnToUI = true;
			if( loader.getId() == LOADER_ID_SEARCH_PLAY ) {
				if( item != null && item.length != 0 ) {
					PlayInterfaceImp.runPlayerPlayback(MusicLibraryExInterface.this, 
														   mService, 
														   mCategoryType, 
														   item, 
														   0, 
														   true, 
														   Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					overridePendingTransition(0,0);
					finish();
				}
				else {
					askPlayAll();
				}				
			}
			else {
				// For ACTION_VIEW the player is started with return-to-UI off, because the list
				// screen opened below is meant to take its place.
				if( loader.getId() == LOADER_ID_ACTION_VIEW ) bReturnToUI = false;
				if( item != null && item.length != 0 ) {
					PlayInterfaceImp.runPlayerPlayback(MusicLibraryExInterface.this, 
														   mService, 
														   mCategoryType, 
														   item, 
														   0, 
														   bReturnToUI, 
														   Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
					overridePendingTransition(0,0);
				}
				else {
					showToast(R.string.popupNoContentToPlay);
				}
				
				// open the list of the viewed item
				if( loader.getId() == LOADER_ID_ACTION_VIEW ) {
					// An empty key means there is no list to open, so only playback, if any,
					// happens.
					if( !TextUtils.isEmpty(mExtraValue)) {
						Intent intent = new Intent(loader.getContext(), MusicLibraryList.class);
						intent.putExtra("com.almero.app.music.extras.category", mCategoryType);
						intent.putExtra("com.almero.app.music.extras.editMode", 1000);
						intent.putExtra("com.almero.app.music.extras.listID", mExtraValue);
						// NEW_TASK is set because the intent is built from the loader's context.
						// CLEAR_TOP reuses an existing list screen instead of stacking a second
						// one.
						intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
						startActivity(intent);
						overridePendingTransition(0,0);
					}
				}
				finish();
			}
			
			// Runs on every path. When askPlayAll has just shown its popup, this removes the
			// progress dialog that sat over it.
			if(mProgress != null) mProgress.dismiss();
		}

		@Override
		public void onLoaderReset(Loader<MusicItemInfo[]> loader) {
			
		}
		
	};
    
	/**
	 * Plays one playlist by ID off the UI thread. It is started from the single-match case of the
	 * playlist search and from the chooser's item click.
	 */
	class PlayPlaylistSong implements Runnable{
        int mPlaylistID = 0;
        Activity mActivity = null;
        
        public PlayPlaylistSong(Activity activiy, int playlistID) {
        	mPlaylistID = playlistID;
        	mActivity = activiy;
        }
        
		@Override
		public void run() {			
	        // Reads the playlist's tracks with category 23 and the playlist ID as list key, then
	        // converts them using mCategoryType, which the playlist search left at 6.
	        Cursor mMusicListCursor = MusicDBManager.queryTrackList(mActivity, 
	    	                                                        23, 
	    	                                                        1000, 
	    	                                                        -1, 
	    	                                                        String.valueOf(mPlaylistID),
	    	                                                        -1);
	        MusicItemInfo item[] = MusicLibraryUtils.convertCursorToList(mActivity, mCategoryType, mMusicListCursor, null);
	        
	        // The tracks are already copied into the MusicItemInfo array, so the cursor can be
	        // closed before playback starts.
	        if( mMusicListCursor != null  ) {
	        	mMusicListCursor.close();
	        }			
	        
	        PlayInterfaceImp.runPlayerPlayback(mActivity,
	        				  mService, 
															   mCategoryType, 
															   item, 
															   0, 
															   true,
															   Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        
	        // Dialogs must be touched on the UI thread, and this runnable runs on an executor
	        // thread.
	        mActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(mProgress != null) mProgress.dismiss();					
				}
			});
	        
	        
	        // Drops the activity reference once the work is done, so the finished task no longer
	        // holds it.
	        mActivity = null;
		}		
	}
	
	/**********************************************************
	 *                          Intent  
	 **********************************************************/
	Toast mToast = null;
	SkyMusicPopupList mDialog = null;
	/**
	 * Handles the custom view action. method picks the mode: playAll and playPlaylist search with
	 * category 1 or 23, searchPlay parses queryString and category, and playCurrentSong resumes
	 * the current queue at once. Any other or missing method fails with a toast and finishes.
	 */
	private void loadIntentVoiceAction(Intent intent) {
		String method = intent.getStringExtra("method");
		String category = intent.getStringExtra("category");
		String queryString = intent.getStringExtra("queryString");
		
		MLog.w(TAG, "Interface Action Sky Music View Intent [method: "+method+" /category: "+category+"/queryString: "+queryString+"]");
		
		// pause the current playback first
		Intent command = new Intent(this, MusicPlaybackService.class);
		command.setAction("com.android.music.musicservicecommand");
		command.putExtra("command", "pause");
		startService(command);
		
		
		if (!TextUtils.isEmpty(method) && method.equals("playAll")){
			// playAll leaves mExtraValue null and mSearchMode 0, so the search loader runs with no
			// search text.
			mCategoryType = 1;
			mInterfaceMode = MODE_SEARCH_PLAY;
			MLog.i(TAG, "Interface, Playall");
		}
		else if (!TextUtils.isEmpty(method) && method.equals("playPlaylist")){
			mCategoryType = 23;
			mInterfaceMode = MODE_SEARCH_PLAY;
			
			MLog.i(TAG, "Interface, Play Playlist");
		}
		else if (!TextUtils.isEmpty(method) && method.equals("searchPlay")){
			mCategoryType = 29;
			if (!TextUtils.isEmpty(queryString) && !TextUtils.isEmpty(category)) { //1. queryString과 category가 모두 들어왔을 경우
				// The search only runs when the library has content; a count of 0 toasts and
				// finishes with mode left at MODE_NONE.
				final int count = MusicDBManager.getContentsCount(this, true, null);
		        if( count != 0 ) {
		        	mInterfaceMode = MODE_SEARCH_PLAY;
		        	mExtraValue = MusicLibraryUtils.getTextString(queryString);
		        	// Trim and lower-case come before the split, so an input like "Artist, Album"
		        	// becomes the words artist and album once each part is trimmed. Empty parts,
		        	// as from ",,", are skipped in the loop below.
		        	category = category.trim();
		        	category = category.toLowerCase();
		        	String[] categories;
		        	
		        	// A category of only spaces trims to length 0 and gives no words, so the loop
		        	// never runs and the search goes ahead with mSearchMode 0.
		        	if( category.length() > 0 )
		        		categories = category.split(",");
		        	else
		        		categories = new String[0];

		        	ArrayList<String> categoryList = new ArrayList<String>();
		        	for( int i=0; i < categories.length; ++i ) {
		        		if( !TextUtils.isEmpty(categories[i])) {
		        			categoryList.add(categories[i].trim());	
		        		}
		        	}
		        	
		        	MLog.d(TAG,"categories:"+categoryList.toString());
		        	
		        	// Search bits are ORed together. "artist,album" gives 4|2 = 6 and
		        	// "title,album" gives 1|2 = 3. "all" assigns 7 and drops bits set before it.
		        	// "playlist" sets mode 1, switches to the playlist loader and stops the loop.
		        	// Any other word shows a failure toast, calls finish() and stops the loop.
		        	for( String splitedCategory : categoryList) {
		                if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("playlist")){
		                	// The playlist search switches to category 6 and the cursor loader.
		                	// Words after playlist are not read because of the break.
		                	mCategoryType = 6;
		                	mSearchMode = 1;
		                	mInterfaceMode = MODE_SEARCH_PLAYLIST_PLAY;
		                	break;
		                }
		                else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("all"))
		                	mSearchMode  = 7;
		                else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("artist"))
							mSearchMode |= 4;
		                else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("album"))
							mSearchMode |= 2;
		                else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("title"))
		                	mSearchMode |= 1;
		                else {
		                	showToast(R.string.popupFail);
		                	// Nothing is searched for a request that is refused.
		                	mInterfaceMode = MODE_NONE;
							finish();
							break;
		                }                
		                
		                MLog.i(TAG, "Interface Search Play: "+ categoryList.toString() + " category search title '" + mExtraValue + "'"+" And Play");
		            }
		        	
		        	MLog.d(TAG,"mCategoryType:"+mCategoryType+" mSearchMode:"+mSearchMode);
		        }
		        else{
					showToast(R.string.popupNoContentToPlay);
					finish();
		        }
			}
			else{ //2. queryString이나 category가 없을 경우
				showToast(R.string.popupFail);
				finish();				
			}				
		}
		else if (!TextUtils.isEmpty(method) && method.equals("playCurrentSong")){
			// Nothing is loaded here. The player is opened and told to play its existing queue,
			// and the activity finishes whether or not there was content.
			final int count = MusicDBManager.getContentsCount(this, true, null);
	        if( count > 0 ) {
				PlayInterfaceImp.launchPlayback(MusicLibraryExInterface.this, 
            			Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
	     	   
				MLog.i(TAG, "Interface, Play current Queue");
				command = new Intent(this, MusicPlaybackService.class);
				command.setAction("com.android.music.musicservicecommand");
				command.putExtra("command", "play");
				startService(command);
	        }
	        else{
				showToast(R.string.popupNoContentToPlay);
	        }				
			finish();
		}
		else {
			showToast(R.string.popupFail);
			finish();
		}
	}

	/**
	 * Handles a home-screen shortcut. It checks that the shortcut still points at the same
	 * playlist, then maps the playlist ID to a category and list key for the shortcut loader.
	 */
	private void loadIntentShortcut(Intent intent) {
    	if( intent != null ) {
    		// Overwritten on every accepted path below. It only holds its value when the shortcut
    		// is refused and the activity finishes.
    		mCategoryType = intent.getIntExtra("player_if_category_type", 23);

			mExtraValue = String.valueOf(-1);
			// -99 is the default when the extra is absent; that ID gets no special branch and so
			// falls into the plain playlist case.
			int playlistID = intent.getIntExtra("player_if_shortcut_playlist_id", -99);
			String playlistAddedTime = intent.getStringExtra("player_if_shortcut_playlist_added_time");			
			String playlistAddedTimeOrigin = MusicDBInfo.getPlaylistAddedTime(MusicLibraryExInterface.this, playlistID);
			MLog.i(TAG, "playlistAddedTime = " + playlistAddedTime + " playlistAddedTime compare=" + playlistAddedTimeOrigin);
			MLog.i(TAG, "playlistID = " + playlistID + " playListID name="+ MusicDBInfo.getPlaylistName(MusicLibraryExInterface.this, playlistID));

			// The added time stored in the shortcut must equal the playlist's current one, or both
			// must be null. A deleted or recreated playlist fails this and shows the no-content
			// toast.
			if( (playlistAddedTime == null && playlistAddedTimeOrigin == null) || (playlistAddedTime != null && playlistAddedTime.equals(playlistAddedTimeOrigin)) ) {

				if( MusicUtils.isMediaScanning(MusicLibraryExInterface.this)== false ){

					mInterfaceMode = MODE_ACTION_VIEW_SHORTCUT_PLAY;
					// The negative IDs each map to their own fixed category and key. Any other ID
					// is a real playlist: for example ID 12 gives category 23 and key "12".
					if( playlistID == -6 ) {
						mCategoryType = 1;
						mExtraValue = "";
					} 
					else if( playlistID == -3 ) {
						mCategoryType = 34;
						mExtraValue = "";
					} 
					else if( playlistID == -4 ) {
						mCategoryType = 32;
						mExtraValue = String.valueOf(2);
					}
					else if( playlistID == -5 ) {
						mCategoryType = 33;
						mExtraValue = "";
					}
					else {
						mCategoryType = 23;
						mExtraValue = String.valueOf(playlistID);
					}

				} else {
					Toast.makeText(MusicLibraryExInterface.this, R.string.popupMediaScanningFailDB, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else {
				Toast.makeText(MusicLibraryExInterface.this, R.string.popupNoContentToPlay, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
    
    /**
     * Asks whether to play everything after a search found nothing. Cancelling the popup, like
     * pressing No, closes the activity.
     */
    private void askPlayAll() { 
		mAskPopupList = askPopupList(getString(R.string.Confirm), 
											getString(R.string.popupVoiceActionSearchNone), 
											Global.DIALOG_Q_VOICEACTION_SEARCH_NONE, null);
    	
	 if( mAskPopupList != null ) {
		 mAskPopupList.setOnCancelListener(new DialogInterface.OnCancelListener() {

			 @Override
			 public void onCancel(DialogInterface dialog) {
				finish();	
			 }
		  });
		 }
	}
    
    /**
     * Handles a plain ACTION_VIEW. The MIME type picks playlist (category 23) or album (category
     * 20) and the extras key to read. The list ID comes from that extra, or else from the last
     * segment of the data URI; a URI ending in /42 gives key "42".
     */
    private void loadIntentActionView(Intent intent) {
    	if( intent != null ) {
    		String mimeTypePlayList = "vnd.android.cursor.dir/playlist";
    		String mimeTypeAlbum = "vnd.android.cursor.dir/album";
    		Bundle extras = intent.getExtras();
    		String type = intent.getType();
    		Uri uri = intent.getData();
    		String key = null;
    		Object listID = null;    		
    		
			MLog.i(TAG,"Intent.ACTION_VIEW type ="+type);
    		MLog.i(TAG,"Intent.ACTION_VIEW uri ="+uri);
			
    		if( type != null && type.equals(mimeTypePlayList) ) {
    			key = "playlist";
    			mCategoryType = 23;

    		}
    		else if( type != null && type.equals(mimeTypeAlbum) ) {
    			key = "album";
    			mCategoryType = 20;
    		}
    		else {  
    			// An unknown type sets category 1 and finishes, but the code below still runs. key
    			// stays null, so only the data URI can supply an ID.
    			mCategoryType = 1;
    			Toast.makeText(MusicLibraryExInterface.this, R.string.popupNoContentToPlay, Toast.LENGTH_SHORT).show();
    			finish();
    		}
    		
    		if( extras != null ) {
    			if( key != null ) {
    				// Bundle.get is used because the ID may arrive as a number or a string;
    				// String.valueOf below turns either into text.
    				listID = extras.get(key);
    				MLog.i("key:"+key+" value:"+listID);
    			}
    		}
    		
    		if( listID == null ) {
    			if( uri != null )
    				listID = uri.getLastPathSegment();    				
    		}
    		
    		if( listID != null ) {
    			mExtraValue = String.valueOf(listID);
    			mInterfaceMode = MODE_ACTION_VIEW_NORMAL;
    		}
    		else {
    			Toast.makeText(MusicLibraryExInterface.this, R.string.popupNoContentToPlay, Toast.LENGTH_SHORT).show();
    			finish();
    		}
    		
    		MLog.i(TAG,"Intent.ACTION_VIEW listID = "+listID+" mSortType = "+mCategoryType);
    	}
	}
    
	/**
	 * Shows the matching playlists in a chooser dialog; tapping one plays it through
	 * PlayPlaylistSong, and cancelling the dialog closes the activity.
	 */
	private void setTabSelectDialog(Cursor cursor) {
		
        AlertDialog.Builder mListDialog = new AlertDialog.Builder(this);
        final ArrayAdapter<PlaylistItem> arrayAdapter;
        
        mListDialog.setTitle(getString(R.string.Playlists));        
        
		ArrayList<PlaylistItem> playlistItem = new ArrayList<PlaylistItem>();
		
		// The rows are copied out of the loader's cursor into PlaylistItem objects, so the list
		// does not depend on that cursor staying open.
		for( int i=0; i<cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			int id = MusicDBInfo.getCursorInt(cursor, MediaStore.Audio.Playlists._ID);
			String title = MusicDBInfo.getCursorString(cursor, MediaStore.Audio.Playlists.NAME);
			playlistItem.add(new PlaylistItem(id, title));
		}
		
		ListView listView = new ListView(this);
		arrayAdapter = new ArrayAdapter<PlaylistItem>(this,android.R.layout.simple_list_item_1, playlistItem);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				PlaylistItem item = arrayAdapter.getItem(position);				
				if( item != null ) {
					ExecutorServiceAllocHelper.getExecutor().execute( new PlayPlaylistSong(MusicLibraryExInterface.this, item.mId));
				}
			}
		});
		
        mListDialog.setView(listView);
        mListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();					
				}
			});
        mListDialog.show();
        
	}
    
}
