/*
 * Turns play requests from outside the list screens into playback, then closes itself. onCreate
 * reads one of three intent shapes: a custom view action with method, category and queryString
 * extras, a shortcut ACTION_VIEW, or a plain ACTION_VIEW keyed by MIME type. From it, onCreate
 * fills the shared fields mCategory, mInterfaceMode, mExtraValue and mSearchMode, shows a progress
 * dialog and binds to the playback service. onServiceConnected starts the single loader that
 * matches mInterfaceMode. Its callback then plays the items, asks whether to play all songs, or
 * offers a choice of playlists. The intent must be parsed before the service connects, and
 * onDestroy destroys the loader picked by the same mode.
 */
package com.almero.app.music.list.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.ComponentName;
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
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.ContextServiceWrapper;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.listener.IForceFinishListCallback;
import com.almero.app.music.list.listener.IMediaScannerCallback;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.QueryToMusicItemInfoLoader;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.StorageUtils;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;

import java.util.ArrayList;

/**
 * Acts as its own service connection and as a receiver for forced-finish and media-scan callbacks,
 * so any of these events can end the request.
 */
public class ExInterfaceActivity extends Activity implements DefListCommon, ServiceConnection, IForceFinishListCallback, IMediaScannerCallback{
	static final String TAG = "ExInterfaceActivity";
	
	// Interface Loader Id
	static final int LOADER_ID_SEARCH_PLAY =100; // 인터페이스 화자 검색 term + voice action 경우 사용	
	/**
	 * Shortcut requests use mMusicItemLoaderCallback's general branch, so they play with the
	 * watching flag set to true.
	 */
	static final int LOADER_ID_SHORTCUT =101;
	static final int LOADER_ID_ACTION_VIEW =102; // action view 일 경우 사용
	static final int LOADER_ID_PLAYLIST_SELECT_PLAY = 103; // playlist 병렬 검색인 경우

	// Interface mode
	static final int MODE_NONE =0;
	/**
	 * Only one mode is active per request; MODE_NONE means no loader is started once the service
	 * connects.
	 */
	static final int MODE_SEARCH_PLAY =1;
	static final int MODE_ACTION_VIEW_SHORTCUT_PLAY =2;
	static final int MODE_ACTION_VIEW_NORMAL =3;
	static final int MODE_SEARCH_PLAYLIST_PLAY =4;
	
	IMusicPlaybackService mService;
	MusicUtils.ServiceToken mServiceToken;
	PlayInterface mIPlayer;
	
	CategoryType mCategory;
	int mInterfaceMode = MODE_NONE;
	/**
	 * Bit flags OR-ed from the requested categories: title 1, album 2, artist 4, all 7. Playlist
	 * searches set 1 and use the cursor loader instead.
	 */
	int mSearchMode = 0; // loader record search mode 
	/**
	 * Carries either a list ID (playlist, album, or a shortcut playlist number) or search text. It
	 * is passed to the loader as the listID extra.
	 */
	String mExtraValue = null;
	
	boolean isRegisteredBroadCast =false;
	protected MusicListCallbackRegister mBroadcastRegister;
	
	/**
	 * Shown from onCreate until a load finishes; cancelling it finishes the activity.
	 */
	SkyProgressDialog mProgress =null;
		
	/**
	 * Serves the three loaders that yield MusicItemInfo arrays: search play, shortcut and plain
	 * action view.
	 */
	LoaderManager.LoaderCallbacks<MusicItemInfo[]> mMusicItemLoaderCallback = new LoaderManager.LoaderCallbacks<MusicItemInfo[]>() {
		@Override
		public Loader<MusicItemInfo[]> onCreateLoader(int id,
				Bundle args) {
			MLog.debugI(TAG, "mMusicItemLoaderCallback onCreateLoader()");
			
			// Bundle.getInt returns 0 when the key is absent, which happens only if mCategory was
			// null; in that case the mode is MODE_NONE and no loader is created.
			int catgoryType = args.getInt("com.almero.app.music.extras.category");
			CategoryType category = CategoryType.fromOrdinal(catgoryType);
			int editModeType = args.getInt("com.almero.app.music.extras.editMode", ListModeType.NORMAL.ordinal());
			String extraValue  = args.getString("com.almero.app.music.extras.listID");
			
			MLog.i(TAG,"onCreateLoader id:"+id);
			MLog.i(TAG,"categoryType:"+category);
			MLog.i(TAG,"extraValue:"+extraValue);

			QueryToMusicItemInfoLoader loader = null;
			
			// Search play filters by the mSearchMode flags copied into the bundle by
			// onServiceConnected.
			if(id == LOADER_ID_SEARCH_PLAY ){
				int searchMode = args.getInt("com.almero.app.music.extras.searchMode");
				
				MLog.i(TAG,"searchMode:"+searchMode);
				
				Uri uri = DBInterfaceHelper.getUri(category, extraValue, -1);
				String[] projection = DBInterfaceHelper.getProjection(category);
				String orderBy = DBInterfaceHelper.getDefaultOrderby(category);
				
				String selection = DBInterfaceHelper.getDefaultWhere(category, new DBInterfaceHelper.MusicQueryWhereCondition(true,false, searchMode,extraValue,""));
				
				loader = new QueryToMusicItemInfoLoader(ExInterfaceActivity.this,category,uri,projection,selection,null,orderBy);
				
			}else {
				// Shortcut and action-view loads build the same query; only the search category
				// widens the filter to all fields.
				Uri uri = DBInterfaceHelper.getUri(category, extraValue, -1);
				String[] projection = DBInterfaceHelper.getProjection(category);
				String orderBy = DBInterfaceHelper.getDefaultOrderby(category);
				
				// search category searches all fields
				String selection = DBInterfaceHelper.getDefaultWhere(category,
						new DBInterfaceHelper.MusicQueryWhereCondition(true,false, (category == CategoryType.CATEGORY_SEARCH) ? 7 : 0,extraValue,""));
				
				loader = new QueryToMusicItemInfoLoader(ExInterfaceActivity.this,category,uri,projection,selection,null,orderBy);
			}
			
			return loader;
		}

		@Override
		public void onLoadFinished(
				Loader<MusicItemInfo[]> loader,
				MusicItemInfo[] item) {
			
			MLog.debugI(TAG, "mMusicItemLoaderCallback onLoadFinished()");

			// An empty search result does not end the request: askPlayAll offers to play every
			// song, and that dialog finishes the activity.
			if(loader.getId() == LOADER_ID_SEARCH_PLAY){
				
				if (item == null || item.length == 0) {
					askPlayAll();
				} else {
					PageInfoType tmpPageInfo = new PageInfoType(mCategory, ListModeType.NORMAL, PickingSelectModeType.NONE, 1, "");
					
					// Playback starts from the first item of the loaded array.
					PlayInterface.playPlayer(ExInterfaceActivity.this, mService, new PlayInterface.MakePlayInfoParam(tmpPageInfo,PlayInterface.PlayerCallerType.EXINTERFACE,true),
							item,0,0);
					overridePendingTransition(0,0);
					finish();
				}
			} else {
				
				// Only action-view requests pass false as the watching flag; shortcut requests
				// keep true.
				boolean isWatching = true;
				
				if(loader.getId() == LOADER_ID_ACTION_VIEW){
					isWatching = false;
				}
				
				if (item == null || item.length == 0) {
					showToast(R.string.popupNoContentToPlay);
				} else {
					// action view loader 일 경우 similar 처리 
					if(loader.getId() == LOADER_ID_ACTION_VIEW && !TextUtils.isEmpty(mExtraValue)){
						Intent startPageIntent = new Intent(loader.getContext(), SubListActivity.class);
						startPageIntent.putExtra("com.almero.app.music.extras.category", mCategory.ordinal());
						startPageIntent.putExtra("com.almero.app.music.extras.listID", mExtraValue);
						startPageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(startPageIntent);
						
						overridePendingTransition(0,0);
						
					}
					
					PageInfoType tmpPageInfo = new PageInfoType(mCategory, ListModeType.NORMAL, PickingSelectModeType.NONE, 0, "");
					PlayInterface.playPlayer(ExInterfaceActivity.this, mService, new PlayInterface.MakePlayInfoParam(tmpPageInfo,PlayInterface.PlayerCallerType.EXINTERFACE,isWatching),
							item,0,0);
					overridePendingTransition(0,0);
				}
				// Both the empty and the played case end here; only the search branch can leave
				// the activity open for a question.
				finish();
			}
			
			// Dismissed after every load; in the empty-search case the play-all question stays on
			// screen.
			if(mProgress != null){
				mProgress.dismiss();
			}	
		}



		@Override
		public void onLoaderReset(Loader<MusicItemInfo[]> arg0) {
		}	
	};
	
	/**
	 * Only handles LOADER_ID_PLAYLIST_SELECT_PLAY; any other ID gets a null loader from
	 * onCreateLoader.
	 */
	LoaderManager.LoaderCallbacks<Cursor> mCursorLoaderCallback = new LoaderManager.LoaderCallbacks<Cursor>(){

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			MLog.debugI(TAG, "mCursorLoaderCallback onCreateLoader()");
			
			int catgoryType = args.getInt("com.almero.app.music.extras.category");
			CategoryType category = CategoryType.fromOrdinal(catgoryType);
			String extraValue  = args.getString("com.almero.app.music.extras.listID");
			
			MLog.i(TAG,"onCreateLoader id:"+id);
			MLog.i(TAG,"categoryType:"+category);
			MLog.i(TAG,"extraValue:"+extraValue);

			CursorLoader loader = null;
			
			if(id == LOADER_ID_PLAYLIST_SELECT_PLAY ){
				MLog.i(TAG,"id:"+LOADER_ID_PLAYLIST_SELECT_PLAY );
				
				// The playlist URI is built without a list ID, so all playlists are queried and
				// narrowed by name.
				Uri uri = DBInterfaceHelper.getUri(category, null, -1);
				String[] projection = DBInterfaceHelper.getProjection(category);
				String orderBy = DBInterfaceHelper.getDefaultOrderby(category);
				
				// For example, words "road" and "trip" become the pattern "%road%%trip%", which
				// matches names containing both in that order. With no words the pattern stays
				// empty and only empty names match.
				String[] searchWords = MusicLibraryUtils.getSearchWords(extraValue, false);
				
				StringBuilder selection = new StringBuilder();
				
				// builds a LIKE pattern: %word1%%word2%...
				String val ="";
				for(int i=0; searchWords != null &&  i<searchWords.length; i++){
					selection.append("%"+searchWords[i]+"%");
				}
				
				if(selection != null && searchWords != null && searchWords.length > 0){
					val  = selection.toString().trim();
				}
				
				// The builder is reused for the WHERE clause itself; the pattern goes in as a bind
				// argument rather than into the SQL text.
				selection = new StringBuilder();
				selection.append( "(name LIKE ? ESCAPE '#')");
				
				loader = new CursorLoader(ExInterfaceActivity.this,uri,projection,""+selection,new String[] { val },orderBy);
			}
			return loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader,
				Cursor cursor) {
			MLog.debugI(TAG, "mCursorLoaderCallback onLoadFinished()");
			if(loader.getId() == LOADER_ID_PLAYLIST_SELECT_PLAY){
				
				// One matching playlist plays at once, several open a chooser, and none or a null
				// cursor leads to the play-all question.
				if ( cursor != null && cursor.getCount() == 1) {
					
					cursor.moveToFirst();
					// The query runs on a worker thread, and that thread dismisses the progress
					// dialog and finishes the activity. The projection must include the playlist
					// _ID column.
					new Thread(new PlayPlaylistSong(ExInterfaceActivity.this,cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID)) ),"ExInterface.PlayPlaylistSong.one").start();
					
				} else if( cursor != null && cursor.getCount() > 1 ) {
					
					if(mProgress != null){
						mProgress.dismiss();
					}
					
					setTabSelectDialog(cursor);
					
				}else {
					askPlayAll();
					
					if(mProgress != null){
						mProgress.dismiss();
					}
				}
			}else {
				if(mProgress != null){
					mProgress.dismiss();
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) {
		}
	
	};
	

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MLog.debugI(TAG,"onCreate()");
		super.onCreate(savedInstanceState);

		// Returning here skips broadcast registration and service binding, so onDestroy finds
		// mBroadcastRegister null. The popup finishes the activity when it is dismissed.
		if (StorageUtils.isMediaScanning(this)) {
			showPopupAndFinsih(R.string.popupMediaScanningFail);
			return;
		}
		
		Intent intent = getIntent();
		
		// With any other action, or no intent, the mode stays MODE_NONE and no loader starts after
		// binding.
		if( intent != null ){
			if ( "com.almero.app.music.action.view".equals(intent.getAction()) ) {
				MLog.debugI(TAG,"->Start With ACTION_SKYMUSIC_VIEW");
				loadIntentVoiceAction(intent); 
			} else if (Intent.ACTION_VIEW.equals(intent.getAction())) { 				
				boolean isShortCut = intent.getBooleanExtra("player_if_from_shortcut", false);
				MLog.debugI(TAG,"->Start With ACTION_VIEW(shortcut:"+isShortCut+")");
				if(isShortCut){
					loadIntentShortcut(intent);
				}else {
					loadIntentActionView(intent);					
				}				
			}
		}	
		
		// The activity receives forced-finish and media-scan callbacks from here on; both simply
		// finish it.
		mBroadcastRegister = new MusicListCallbackRegister(this,1024, this);
		mBroadcastRegister.register();
		
		isRegisteredBroadCast  = true;
		
		if(mProgress != null){
			mProgress.dismiss();
		}
		
		// Shown even if intent parsing already called finish(), since the parsers do not return
		// early to onCreate.
		mProgress= ListUtils.ProgressLoadingDialogStart(this, getString(R.string.progressTitlePrepare), getString(R.string.progressPlaying), false,
				null);
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						ExInterfaceActivity.this.finish();
					}
				});
		
		// Loaders start only after this bind completes, in onServiceConnected.
		mServiceToken = MusicUtils.bindToService(this, this);
		
		
	}

	
	
	@Override
	protected void onStart() {
		MLog.debugI(TAG,"onStart()");
		super.onStart();
		
	}
	
	@Override
	protected void onStop() {
		MLog.debugI(TAG,"onStop()");
		
		super.onStop();		
	}

	@Override
	protected void onDestroy() {
		MLog.debugI(TAG,"onDestroy()");
		
		if(mBroadcastRegister != null){
			mBroadcastRegister.unregister();
		}
		
		MusicUtils.unbindFromService(mServiceToken);
		
		// Destroys only the loader that onServiceConnected started for the same mode; a mode reset
		// to MODE_NONE destroys none.
		if( mInterfaceMode == MODE_SEARCH_PLAY){
			getLoaderManager().destroyLoader(LOADER_ID_SEARCH_PLAY); 
		}else if( mInterfaceMode == MODE_SEARCH_PLAYLIST_PLAY){
			getLoaderManager().destroyLoader(LOADER_ID_PLAYLIST_SELECT_PLAY); 
			
		} else if (mInterfaceMode == MODE_ACTION_VIEW_SHORTCUT_PLAY) {
			getLoaderManager().destroyLoader(LOADER_ID_SHORTCUT);
			
		} else if(mInterfaceMode == MODE_ACTION_VIEW_NORMAL){
			getLoaderManager().destroyLoader(LOADER_ID_ACTION_VIEW);			
		}		
		
		super.onDestroy();
		
	}


	/**
	 * Any scan start or scan finish ends the request, because the query results could be stale.
	 */
	@Override
	public void onMediaScanner(boolean isMediaScanning, Intent intent) {
		finish();
		
	}


	@Override
	public void onForceFinish(int mast, Intent intent) {
		finish();		
	}
		
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		MLog.debugI(TAG,"onServiceConnected()");
		// The binder is wrapped first because the loader callbacks pass mService to the player.
		mService = IMusicPlaybackService.Stub.asInterface(service);
		
		Bundle args = new Bundle();
		// mCategory is null only on paths that leave the mode at MODE_NONE, so no loader reads the
		// missing key.
		if(mCategory != null){
			args.putInt("com.almero.app.music.extras.category", mCategory.ordinal());
		}
		
		args.putString("com.almero.app.music.extras.listID", mExtraValue);		
	
		// The shortcut and action-view loaders share one callback but use separate IDs, which that
		// callback uses to tell them apart.
		if(mInterfaceMode == MODE_SEARCH_PLAY ){
			args.putInt("com.almero.app.music.extras.searchMode", mSearchMode);
			getLoaderManager().initLoader(LOADER_ID_SEARCH_PLAY, args, mMusicItemLoaderCallback);
			
		}else if(mInterfaceMode == MODE_SEARCH_PLAYLIST_PLAY){
			getLoaderManager().initLoader(LOADER_ID_PLAYLIST_SELECT_PLAY, args, mCursorLoaderCallback);
				
		}else if (mInterfaceMode == MODE_ACTION_VIEW_SHORTCUT_PLAY) { 
			getLoaderManager().initLoader(LOADER_ID_SHORTCUT, args, mMusicItemLoaderCallback);
			
		}else if(mInterfaceMode == MODE_ACTION_VIEW_NORMAL){
			getLoaderManager().initLoader(LOADER_ID_ACTION_VIEW, args, mMusicItemLoaderCallback);
		}	
		
		// mIPlayer is used only when the user answers yes to the play-all question, which happens
		// after this point.
		mIPlayer  = new PlayInterface(new ContextServiceWrapper(this, mService));		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Later playback calls receive a null service after a disconnect.
		mService = null;
	}	
	
	
	/**
	 * Shows the message through ListUtil; the overload below does the same for literal text.
	 */
	protected void showToast(int resid){
		ListUtil.showToast(this, resid);
	}
	
	protected void showToast(String msg){
		ListUtil.showToast(this, msg);
	}
	

	Toast mToast =null;
	
	SkyMusicPopupList mDialog = null;
	/**
	 * Replaces any open information popup. Dismissing popup 345 finishes the activity, posted to
	 * the UI thread.
	 */
	protected void showPopupAndFinsih(int resID){
		
		if(mDialog!= null){
			mDialog.dismiss();
		}
		mDialog= ListUtils.showSkyInformPopupList(this, 
				getString(resID), 
				345, 2,
				new ListUtils.OnDialogInformationCallback() {


			@Override
			public void onDialogDismissed(DialogInterface dialog, int dialog_id) {

				switch (dialog_id) {
				case 345:
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ExInterfaceActivity.this.finish();
						}

					});

					break;
				}
			}
		}, null
				);
	}

	SkyMusicPopupList mAskPopupList = null;
	/**
	 * Replaces any open question popup. For ID 310, yes plays all songs and no finishes the
	 * activity; other IDs do nothing on either button.
	 */
	public SkyMusicPopupList askPopupList(String title, String msg, int _popupListID, Object object) {
		
		if(mAskPopupList != null) {
			mAskPopupList.dismiss();
		} 
		
		mAskPopupList = ListUtils.showSkyAskPopupList(this, title,
				msg, _popupListID,
				
				new ListUtils.OnDialogQuestionCallback() {
					@Override
						public void onDialogYesSelected(
								DialogInterface dialog, int dialog_id, View btnView) {
						
						switch (dialog_id) {
							case 310: {
								
								PageInfoType tmpPageInfo = new PageInfoType(CategoryType.CATEGORY_SONG,
										ListModeType.NORMAL,
										PickingSelectModeType.NONE, 0, "");													
								// No song list or cursor is passed, so the whole song category
								// plays. The activity finishes on the result, whether or not
								// playback succeeded.
								mIPlayer.playSong(tmpPageInfo, null, null, PlayInterface.PlayerCallerType.EXINTERFACE,
										true, 0, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, 
										new PlayInterface.PlayCompleteListener() {


											@Override
											public void onPlayResult(boolean isSuccess,	PlayInterface.PlayInfo playInfo) {
												ExInterfaceActivity.this.overridePendingTransition(0,0);
												finish();
											}

										});
							} break;
							
						}
					}
					@Override
					public void onDialogNoSelected(DialogInterface dialog,
							int _id, View btnView) {
						switch (_id) {
						case 310:
							finish();
							break;
						}
					}
					
				}, null, false);
		
		// The caller's object is attached as a tag on both buttons; askPlayAll passes null.
		Button contextBtn = mAskPopupList.getButton(DialogInterface.BUTTON_POSITIVE);
		if(contextBtn != null){
			contextBtn.setTag(object);
		}
		
		Button canBtn = mAskPopupList.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(canBtn != null){			
			canBtn.setTag(object);
		}
		
		return mAskPopupList;
	}

	/**
	 * Maps the method extra to a mode: playAll and playPlaylist search-play with no search text;
	 * searchPlay parses categories; playCurrentSong resumes the queue and finishes. Any other
	 * method is refused.
	 */
	private void loadIntentVoiceAction(Intent intent){
		String method = intent.getStringExtra("method");
		String category = intent.getStringExtra("category");
		String queryString = intent.getStringExtra("queryString");
		
		MLog.w("VMusicInterfaceTag", "Interface Action Sky Music View Intent [method: "+method+" /category: "+category+"/queryString: "+queryString+"]");
		
		// The pause command is sent before the method is checked, so refused requests also pause
		// playback.
		Intent pause = new Intent(this,
				MusicPlaybackService.class);
		pause.setAction("com.android.music.musicservicecommand");
		pause.putExtra("command",
				"pause");
		startService(pause);
		
		if(!TextUtils.isEmpty(method) && method.equals("playAll")){
			mCategory = CategoryType.CATEGORY_SONG;
			mInterfaceMode = MODE_SEARCH_PLAY;
			MLog.i("VMusicInterfaceTag", "Interface, Playall");
		}else if(!TextUtils.isEmpty(method) && method.equals("playPlaylist")){
			mCategory = CategoryType.CATEGORY_PLAYLIST_SONG;
			mInterfaceMode = MODE_SEARCH_PLAY;
			MLog.i("VMusicInterfaceTag", "Interface, Play Playlist");
		}else if(!TextUtils.isEmpty(method) && method.equals("searchPlay")){
			mCategory = CategoryType.CATEGORY_SEARCH;
			if(!TextUtils.isEmpty(queryString) && !TextUtils.isEmpty(category)){
				
				// The search is attempted only when the library holds music; otherwise the request
				// ends with a toast.
				if( DBInterfaceCommon.getMusicCount(this, true, new DBInterfaceCommon.GetCountOptionParams()) != 0){
					
					mInterfaceMode = MODE_SEARCH_PLAY;
					mExtraValue = MusicLibraryUtils.getTextString(queryString);
					
					String[] categories;
					// For example, " Artist, Album " is lowercased and split into "artist" and "
					// album", then trimmed to "artist" and "album". Empty pieces are dropped.
					if(category.trim().length() >0 ){
						categories  = category.trim().toLowerCase().split(",");
					}else {
						categories = new String[0];
					}
					
					ArrayList<String> categoryList = new ArrayList<String>();
					for(int i=0; i < categories.length; i ++){
						if( !TextUtils.isEmpty( categories[i]) ){
							categoryList.add(categories[i].trim());
						}
					}
					MLog.d("VMusicInterfaceTag", "categories:"+categoryList.toString());
					// "playlist" overrides everything and stops the loop, so "artist,playlist"
					// becomes a playlist search. "all" overwrites earlier flags with 7, and later
					// flags leave 7 unchanged.
					for( String splitedCategory : categoryList ) {
						if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("playlist") ){
							mCategory = CategoryType.CATEGORY_PLAYLIST;
							mSearchMode = 1;
							mInterfaceMode = MODE_SEARCH_PLAYLIST_PLAY;
							break;
							
						}else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("all") ){
							mSearchMode = 7;
						}else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("artist") ){
							// Flags combine across the list. For example, "artist,album" gives 4 |
							// 2 = 6, and "album,title" gives 2 | 1 = 3.
							mSearchMode |= 4;
						}else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("album") ){
							mSearchMode |= 2;
						}else if(!TextUtils.isEmpty(splitedCategory) && splitedCategory.equals("title") ){
							mSearchMode |= 1;
						}else {
							showToast(R.string.popupFail);
							// Nothing is searched for a request that is refused.
							mInterfaceMode = MODE_NONE;
							finish();
							 break;
						}
						
						MLog.i("VMusicInterfaceTag", "Interface Search Play: "+categoryList.toString()+" category search title '"+mExtraValue+"' And Play");						
					}
					
					MLog.d("VMusicInterfaceTag", "mCategoryType:"+mCategory+" mSearchMode:"+mSearchMode );
										
				}else{
					showToast(R.string.popupNoContentToPlay);
					finish();
				}				
			}else{
				showToast(R.string.popupFail);
				finish();
			}			
		}else if(!TextUtils.isEmpty(method) && method.equals("playCurrentSong")) {
			// The player is brought to the front and the play command resumes the current queue;
			// the activity finishes in both outcomes.
			if (DBInterfaceCommon.getMusicCount(this, true, new DBInterfaceCommon.GetCountOptionParams()) > 0) {
			    PlayInterface.showPlayer(
			    		this,
						PlayInterface.PlayerCallerType.EXINTERFACE,
						false, Intent.FLAG_ACTIVITY_NEW_TASK 													
								| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);				 
				
				MLog.i("VMusicInterfaceTag", "Interface, Play current Queue");
				Intent play = new Intent(this,
						MusicPlaybackService.class);
				play.setAction("com.android.music.musicservicecommand");
				play.putExtra("command",
						"play");
				startService(play);

			} else {
				showToast(R.string.popupNoContentToPlay);
			}
			
			finish();
		}else{
			showToast(R.string.popupFail);
			finish();
		}
	}
	
	/**
	 * Validates a playlist shortcut and maps its stored ID to a category. Negative IDs stand for
	 * built-in lists, and any other ID is a real playlist.
	 */
	private void loadIntentShortcut(Intent intent){
		MLog.debugD(TAG, "loadIntentShortcut()");
		
		// Defaults to playlist songs with list ID -1 until the checks below choose the real
		// target.
		mCategory = CategoryType.fromOrdinal(intent.getIntExtra("player_if_category_type", CategoryType.CATEGORY_PLAYLIST_SONG.ordinal()));
		mExtraValue =	String.valueOf(-1);

		
		int playlistID = intent.getIntExtra("player_if_shortcut_playlist_id", -99);
		String playlistAddedTime = intent.getStringExtra("player_if_shortcut_playlist_added_time");
		
		// A shortcut counts as valid only when the added time stored in it matches the playlist's
		// current one, or both are null. A playlist removed and recreated under the same ID
		// therefore fails the check.
		String playlistAddedTimeOrigin = DBInterfacePlaylist.getPlaylistAddedTime(this, playlistID);
		
		MLog.debugD(TAG, "->Category:"+mCategory);
		MLog.debugD(TAG, "->playlistID:"+playlistID+". name:"+DBInterfacePlaylist.getPlaylistName(mCategory, this, playlistID));
		MLog.debugD(TAG, "->TimeAdded:"+playlistAddedTime+", TimeOrigin:"+playlistAddedTimeOrigin);
		
		// the shortcut is valid only if the playlist still has the same added time
		if((playlistAddedTime == null && playlistAddedTimeOrigin == null) 
				|| (playlistAddedTime != null && playlistAddedTime.equals(playlistAddedTimeOrigin) ) ){		
			
			// Scanning is checked again here because the database is read during scans only with a
			// warning to the user.
			if (!StorageUtils.isMediaScanning(this)){
				mInterfaceMode = MODE_ACTION_VIEW_SHORTCUT_PLAY;
				
				if( playlistID == -100 ){ // all songs
					mCategory = CategoryType.CATEGORY_SONG;
					mExtraValue = "";					
				} else if(playlistID ==  -3){ // podcasts
					mCategory = CategoryType.CATEGORY_PODCAST;
					mExtraValue = "";
					
				} else if(playlistID ==  -4){ // recently added
					mCategory = CategoryType.CATEGORY_RECENTLY_ADDED;
					mExtraValue ="";
				} else if(playlistID ==  -5){ // most played
					mCategory = CategoryType.CATEGORY_MOSTPLAYED;
					mExtraValue = "";
				} else if(playlistID ==  -6){ // favorites
					mCategory = CategoryType.CATEGORY_FAVORITES;
					mExtraValue =""; 
				} else {
					mCategory = CategoryType.CATEGORY_PLAYLIST_SONG;
					mExtraValue =	String.valueOf(playlistID);
				}		
			}else{
				ListUtil.showToast(this, R.string.popupMediaScanningFailDB);
				finish();
			}
		}else{
			ListUtil.showToast(this, R.string.popupNoContentToPlay);
			finish();
		}
		
		
	}

	/**
	 * Uses popup ID 310, which askPopupList handles as play all on yes and finish on no;
	 * cancelling also finishes.
	 */
	private void askPlayAll() {
		mAskPopupList = askPopupList(getString(R.string.Confirm),
				getString(R.string.popupVoiceActionSearchNone), 310,
				null);
		
		if (mAskPopupList != null) {
			mAskPopupList.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					ExInterfaceActivity.this.finish();
				}
			});
		}
	}
	
	/**
	 * Picks the category from the MIME type, then the list ID from the matching extra, or failing
	 * that from the URI's last path segment.
	 */
	private void loadIntentActionView(Intent intent){
			
		if(intent != null){
			MLog.debugI(TAG, "loadIntentActionView()");
			
			String mimeTypePlayList = "vnd.android.cursor.dir/playlist";
			String mimeTypeAlbum = "vnd.android.cursor.dir/album";
			String mimeTypeSearch = "vnd.android.cursor.dir/vega.search";
			
			Object value = null;
			String key = null;
			Bundle bundle = intent.getExtras();
			
			String mime = intent.getType();
			Uri data = intent.getData();		    
			
			MLog.i(TAG, "Intent.ACTION_VIEW type ="+mime);
			MLog.i(TAG, "Intent.ACTION_VIEW uri ="+data);
			
			// Each supported MIME type names the extra key that holds the list ID or keywords.
			if(  mime != null && mime.equals(mimeTypePlayList) ){ // 재생 목록
				key = "playlist";
				mCategory = CategoryType.CATEGORY_PLAYLIST_SONG;
				
			} else if (mime != null && mime.equals(mimeTypeAlbum)) { // 앨범
				key = "album";
				mCategory = CategoryType.CATEGORY_ALBUM_SONG;
				
			} else if (mime !=null && mime.equals(mimeTypeSearch)){ // 통합 검색
				key = "keywords";
				mCategory = CategoryType.CATEGORY_SEARCH;

			}else {
				mCategory = CategoryType.CATEGORY_SONG;
				ListUtil.showToast(this, R.string.popupNoContentToPlay);
				finish();
			}
			
			if (bundle != null && key != null) {
				value = bundle.get(key);
				
				MLog.i("key:"+key+" value:"+value);
			}
			
			// For example, a URI ending in "/playlists/12" yields "12" as the list ID.
			if( value == null && data != null){ // 외부 처리시 

				value = data.getLastPathSegment();
			}
			
			// Any non-null value is turned into text with String.valueOf, so numeric extras work
			// as well as strings.
			if (value != null) {
				mExtraValue = String.valueOf(value);
				mInterfaceMode = MODE_ACTION_VIEW_NORMAL;
				
			} else {
				ListUtil.showToast(this, R.string.popupNoContentToPlay);
				finish();
			}			
			
			MLog.i(TAG, "Intent.ACTION_VIEW listID = "+value+" mSortType = "+mCategory);
		}
	}

	/**
	 * Queries and converts a playlist's songs off the UI thread, then starts playback. The
	 * progress dialog is dismissed and the request ends back on the UI thread.
	 */
	class PlayPlaylistSong implements Runnable{
		
		int mPlaylistID =0;

		Activity mActivity  = null;

		public PlayPlaylistSong(Activity activiy, int playlistID){
			mPlaylistID = playlistID;
			mActivity  = activiy;
		}

		@Override
		public void run() {
			MLog.debugI(TAG, "PlayPlaylistSong run()");
			
			// The playlist ID is turned into text for the where condition; -1 is passed as the
			// final argument.
			Cursor songCursor = DBInterfaceCommon.queryTrackList(mActivity, CategoryType.CATEGORY_PLAYLIST_SONG, new DBInterfaceHelper.MusicQueryWhereCondition(String.valueOf(mPlaylistID)), -1);
			
			MusicItemInfo[] list  =	CursorUtils.convertCursorToList(mActivity, CategoryType.CATEGORY_PLAYLIST_SONG, songCursor, null);

			// Closed after conversion because the array holds everything needed for playback.
			if(songCursor != null){
				songCursor.close();
			}
			
			// The page info uses the activity's current mCategory, not the playlist-song category
			// used for the query.
			PageInfoType tmpPageInfo = new PageInfoType(mCategory, ListModeType.NORMAL, PickingSelectModeType.NONE, 0, "");
			// Called from the worker thread; only the dialog dismissal and finish are posted to
			// the UI thread.
			PlayInterface.playPlayer(mActivity, mService, new PlayInterface.MakePlayInfoParam(tmpPageInfo,PlayInterface.PlayerCallerType.EXINTERFACE,true),
							list,0,0);
			
			mActivity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					if(mProgress != null){
						mProgress.dismiss();
					}
					// The request ends once it plays, as on the other play paths.
					ExInterfaceActivity.this.finish();
				}
			});
			// Drops the activity reference so the finished runnable does not hold it.
			mActivity = null;
		}
	}
	
	/**
	 * Pairs a playlist ID with its name; toString returns the name so the ArrayAdapter rows show
	 * it.
	 */
	class PlaylistItem{
		
		public PlaylistItem(int _id,String title) {
			mTitle = title;
			mId = _id;
		}

		public String mTitle;
		public int mId;
		
		@Override
		public String toString() {
			return mTitle;
		}
	}
	
	/**
	 * Copies every cursor row into PlaylistItem objects before the dialog shows, so the list does
	 * not read the cursor afterwards.
	 */
	private void setTabSelectDialog(Cursor cursor) {
		
		AlertDialog.Builder mListDialog = new AlertDialog.Builder(this);
		mListDialog.setTitle(getString(R.string.Playlists));
		
		ArrayList<PlaylistItem> playlistItem  = new ArrayList<ExInterfaceActivity.PlaylistItem>();
		
		for( int i =0; i < cursor.getCount();i ++){
			cursor.moveToPosition(i);
			
			// Reads by column name, so the playlist projection must include _ID and NAME.
			int id = CursorUtils.getCursorInt(cursor, MediaStore.Audio.Playlists._ID);
			String title = CursorUtils.getCursorString(cursor, MediaStore.Audio.Playlists.NAME);

			playlistItem.add(new PlaylistItem(id, title));
		}
				
		ListView listView = new ListView(this);
		final ArrayAdapter arrayAdapter;
		arrayAdapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,playlistItem);
		listView.setAdapter(arrayAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				
				PlaylistItem item = (PlaylistItem)arrayAdapter.getItem(position);
				if(item != null){
					// Each tap starts a new worker; the dialog is not dismissed here, and the
					// worker finishes the activity once playback starts.
					new Thread(new PlayPlaylistSong(ExInterfaceActivity.this, item.mId ), "ExInterface.PlayPlaylistSong").start() ;
				}
				
			}
		});
		mListDialog.setView(listView);
		
		// Backing out of the chooser ends the request without playing.
		mListDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				ExInterfaceActivity.this.finish();
			}
		});
		mListDialog.show();
	}
	
	
	
}
