/*
 * Base activity for the music list screens: onCreate builds the page info from the launching
 * intent and saved preference, registers broadcast callbacks and, on models that use it, a
 * cloud-session receiver, binds the playback service and checks external storage. onDestroy undoes
 * those steps under the same conditions. When the service connects, the binder goes to the mini
 * player and to the fragments on screen. Cloud-session broadcasts update the shared session ID and
 * report to subclasses through triggerForCloud with a reason code. Subclasses supply that method
 * plus getCurrentFragment and getCurrentFragments.
 */
package com.almero.app.music.list.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.R;
import com.almero.app.music.cloud.CloudSession;
import com.almero.app.music.cloud.SessionFactory;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.component.MenuTable;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.fragment.ListFragment;
import com.almero.app.music.list.fragment.MiniPlayerFragment;
import com.almero.app.music.list.listener.IForceFinishListCallback;
import com.almero.app.music.list.listener.IPlayStatusCallback;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.CommonThreadHandler;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.multimedia.common.UPlusData;
import com.almero.multimedia.common.UPlusSessionData;

/**
 * Abstract because triggerForCloud and the fragment lookups of IListActivity are left to
 * subclasses; the activity is its own ServiceConnection, so onCreate passes this to the bind call.
 */
public abstract class BaseListActivity extends AppCompatActivity implements IListActivity, DefListCommon, IPlayStatusCallback, IForceFinishListCallback,
		ServiceConnection, MiniPlayerFragment.MiniPlayerCallback {

	private static final String TAG = "BaseListActivity";

	/**
	 * Static, so every instance sees one value; the cloud receiver sets it on success and nulls it
	 * on a failed response.
	 */
	protected static String mUPlusSessionID = null;

	protected static boolean mISFromSetting = false;

	/**
	 * Created and registered in onCreate; onDestroy unregisters it only while
	 * isBroadcastRegistered is true.
	 */
	protected MusicListCallbackRegister mBroadcastRegister;
	/**
	 * Null-checked before each use here; it gets the service on connect and null on disconnect.
	 */
	protected IMiniPlayer mMiniPlayer;
	protected ComponentVisibilityControl mComponentVisibilityControl;
	/**
	 * Returned by bindToService in onCreate and handed back to unbindFromService in onDestroy,
	 * then cleared.
	 */
	MusicUtils.ServiceToken mServiceToken;	// service 연결 interface
	/**
	 * Written in onServiceConnected and onServiceDisconnected and read in getService, all under
	 * synchronized(this).
	 */
	IMusicPlaybackService mService;

    // topmost page id information
    PageInfoType mPageInfo;
    /**
     * Created in onCreate and cleared in onDestroy.
     */
    protected MenuTable mQuickMenuInfo;
	/**
	 * While true, onStart skips the cloud session setup.
	 */
	boolean mFromWidgetStartPending = false;
	MenuTable mMenuTable = new MenuTable();	// Popup menu 정보 및 생성 table

	/**
	 * Keeps onDestroy from unregistering receivers that onCreate did not register, or
	 * unregistering them twice.
	 */
	private boolean isBroadcastRegistered = false;
    /**
     * True from onStart until onStop.
     */
    protected boolean isActivityStarted = false;

	/**
	 * The latest popup; showing a new one dismisses the old, and onDestroy dismisses whatever
	 * remains.
	 */
	private SkyMusicPopupList mDialog = null;
	/**
	 * Null-checked before use; onDestroy empties its queue and nulls it, and MainHandler nulls it
	 * on clearMessage and on the quit message.
	 */
	MainHandler mHandler = null;
	// uplus box용 session 설정 interface
    private CloudSession mCloudSessionControl = null;
	// uplus box용 broadcast receiver
	private BroadcastReceiver mCloudListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fetched again on every broadcast, so the receiver works even if initUPlusBox never
			// ran and the field is still null.
			mCloudSessionControl = SessionFactory.getCloudSessionInstance(0, getApplicationContext());
			String action = intent.getAction();
			int req_status = 0;
			boolean isSuccess = false;
			// session 요청에 대한 응답 브로드캐스트
			if( "lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID".equals(action) ) {
	    		// RESPONSE_EXTRA_RESULT
				isSuccess = intent.getBooleanExtra("extra_result", false);
				// Success path; the hold time is a duration in milliseconds, turned into an
				// absolute expiry, e.g. a hold of 600000 received at time T expires at T + 600000.
				if( isSuccess ) {
	                // RESPONSE_EXTRA_SESSION_ID session ID
	    			mUPlusSessionID = intent.getCharSequenceExtra("extra_session_id").toString();
	                // RESPONSE_EXTRA_SESSION_HOLD_TIME session이 유지가 되는 시간(단위:msec)
	    			long holdtime = intent.getLongExtra("extra_session_hold_time", 0);
	    			// session이 유효한 시간
	    			holdtime += System.currentTimeMillis();
					UPlusSessionData data = UPlusSessionData.getSessionInstance(mUPlusSessionID, holdtime, System.currentTimeMillis());
					mCloudSessionControl.setSession(data);
					// Subclasses are told about the new session (reason -100) only when the saved
					// request status is 2; any other status stores the session silently.
					SharedPreferences prefs = getSharedPreferences("cloud_reqstatus_pref", Context.MODE_PRIVATE);
					req_status = prefs.getInt("key_cloud_sessionid_req_status", 0);
					if( req_status == 2 ) {
						triggerForCloud(mUPlusSessionID, -100);
					}
				}
				else{
					// A failed response drops the shared session ID and reports reason -101 with a
					// null ID.
					mUPlusSessionID = null;
					triggerForCloud(mUPlusSessionID, -101);
				}
			}
	    	// uplus box에서 session 변경에 대한 브로드 캐스트
			else if( "lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED".equals(action) ){
	    		// RESPONSE_EXTRA_SESSION_CHANGED_STATE 0:valid, 1:invalid
    			UPlusData.UBOX_BROADCAST_RECEIVED = true;
				// A missing status extra defaults to 1, so it takes the invalid-session path.
				switch(intent.getIntExtra("extra_status", 1)){
		    		case 0:
		    			// RESPONSE_EXTRA_SESSION_ID session ID
		    			mUPlusSessionID = intent.getCharSequenceExtra("extra_session_id").toString();
		                // RESPONSE_EXTRA_SESSION_HOLD_TIME session이 유지가 되는 시간(단위:msec)
		    			long holdtime = intent.getLongExtra("extra_session_hold_time", 0);
		    			// session이 유효한 시간
		    			holdtime += System.currentTimeMillis();
		    			// If the broadcast repeats the stored session, only reason -1 is sent and
		    			// nothing is saved; a different ID is stored with its new expiry and sent
		    			// with reason 2.
		    			String savedSession = (String) mCloudSessionControl.getSession();
		    			if(savedSession != null && mUPlusSessionID.equals(savedSession)){
		    				triggerForCloud(mUPlusSessionID, -1);
		    			} else {
							UPlusSessionData data = UPlusSessionData.getSessionInstance(mUPlusSessionID, holdtime, System.currentTimeMillis());
							mCloudSessionControl.setSession(data);
			    			triggerForCloud(mUPlusSessionID, 2);
		    			}
		    			break;
		    		case 1:
		    			// UPlus Box의 session이 변경되었기 때문에 초기화를 한다.
		    			mCloudSessionControl.sessionInit();
		    			// Every cloud song row is removed, with no selection.
		    			getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
		    			//Cloud 콘텐츠 재생중일 때 Cloud DB를 삭제하면 문제가 발생할 수 있으므로, 재생정지 처리
		    			ContentResolver cr = context.getContentResolver();
		    			// Only the first queue row's contentsType is read; when it is 3 the
		    			// service is told to clear its queue and the queue table is emptied as
		    			// well.
		    			Cursor curMusicQueue = cr.query(MusicQueueStore.MusicQueueColumns.CONTENT_URI, new String[] { "contentsType" }, null, null, null);
		    			if (curMusicQueue != null && curMusicQueue.moveToFirst()) {
		    				int contentType = curMusicQueue.getInt(curMusicQueue.getColumnIndex("contentsType"));
		    				if (contentType == 3) {
		    					Intent commandService = new Intent(context, MusicPlaybackService.class);
		    					commandService.setAction("com.android.music.musicservicecommand");
		    					commandService.putExtra("command", "clearQueue");
		    					context.startService(commandService);
		    					context.getContentResolver().delete(MusicQueueStore.MusicQueueColumns.CONTENT_URI, null, null);
		    				}
		    			}
						// The cursor is closed whether or not it had a row.
						if ( curMusicQueue != null ) curMusicQueue.close();
		    			// Reason 1 with a null ID tells subclasses the session was reset.
		    			req_status = 1;
		    			triggerForCloud(null, req_status);
		    			break;
				}
			}
		}
	};

    /**
     * The steps run before super.onCreate; mPageInfo must be loaded here because
     * onConfigurationChanged, onForceFinish and getCurrentPageInfo read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		CommonThreadHandler.allocInstance(this);
		
		// Asks the widget list screen to close before this list opens.
		sendBroadcast(new Intent("com.almero.app.music.action.FINISH_WIDGETLIST"));
        // Hardware volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mQuickMenuInfo = new MenuTable();
		// If the activity has no intent, mPageInfo stays null.
		loadIntentAndPreference();               						        // 1. Activity 초기 실행 정보

        // register broadcast receiver
        int mask = 4481;
		// The mask chooses which callbacks this activity receives; onForceFinish acts on the
		// values 64, 128 and 256.
		mBroadcastRegister = new MusicListCallbackRegister(this, mask, this);
		mBroadcastRegister.register();
		// Registered under the same isUplusBoxUse check that onDestroy unregisters it under.
		if( ModelInfo.isUplusBoxUse() == true ){
			ListUtils.registerCloudListener(this, mCloudListener);
		}
		// Set once both receivers are registered, so onDestroy knows to undo them.
		isBroadcastRegistered = true;
		// The service arrives in onServiceConnected; until then getService() is null.
		mServiceToken = MusicUtils.bindToService(this, this);

        /**
         * 외장 SDCard 유무에 따라 팝업동작
         */
        String externalStorageState = MusicLibraryUtils.getExternalStorageState();
        MLog.debugD(TAG, "external storage state: " + externalStorageState);
        // Any state other than mounted shows a popup chosen by the state (removed, shared,
        // anything else); dismissing it finishes the activity, but onCreate itself continues.
        if (! externalStorageState.equals(Environment.MEDIA_MOUNTED)) {
            if (externalStorageState.equals(Environment.MEDIA_REMOVED)) {
			    MLog.w("Environment.MEDIA_REMOVED.");
                showPopupAndFinsih(R.string.popupNoSDCard);
            } else if (externalStorageState.equals(Environment.MEDIA_SHARED)) {
			    MLog.w("Environment.MEDIA_SHARED.");
                showPopupAndFinsih(R.string.popupBusySDCard);
            } else {
				MLog.w("R.string.popupNotAccessibleSDCard.");
                showPopupAndFinsih(R.string.popupNotAccessibleSDCard);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
	    isActivityStarted = true;
        // The cloud session is prepared only when no widget start is pending, the model flag is
        // set and the saved tab positions include the cloud category.
        if( mFromWidgetStartPending == false && ModelInfo.isLGUPlus() == true && ListTabItemInfo.getCategoryPosition(this).contains(CategoryType.CATEGORY_UBOX.ordinal()) ) {
            initUPlusBox();
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Closes any active search UI when the screen is no longer visible.
        if ( searchManager != null ) {
            searchManager.stopSearch();
        }
        isActivityStarted = false;
        super.onStop();

    }

    @Override
    protected void onDestroy() {
	    if(mDialog != null){
		    mDialog.dismiss();
	    }
	    // Both receivers are removed under the same checks that registered them in onCreate.
	    if( isBroadcastRegistered == true ){
			mBroadcastRegister.unregister();
			if( ModelInfo.isUplusBoxUse() == true ){
				ListUtils.unregisterCloudListener(this, mCloudListener);
			}
			isBroadcastRegistered = false;
	    }
	    if(mHandler != null){
	    	// Pending messages are dropped before the handler reference goes, so none run after
	    	// destroy.
	    	mHandler.removeCallbacksAndMessages(null);
	    }
	    mHandler = null;
	    MusicUtils.unbindFromService(mServiceToken);
	    mServiceToken = null;
		// Releases the instance allocated at the start of onCreate.
		CommonThreadHandler.clearInstance();
	    if( mQuickMenuInfo != null ) mQuickMenuInfo.clear();
        super.onDestroy();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Assumes mPageInfo was set in onCreate; it keeps the new screen layout bits.
		super.onConfigurationChanged(newConfig);
        // save following information down when the configuration is changed
        mPageInfo.setScreenLayout(newConfig.screenLayout);
	}

    /**
     * The base answer is always false; screens that track a current fragment override it.
     */
    public boolean isCurrentFragment(Fragment fragment) {
        return false; // not current fragment
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return for request 3, the current fragment is told to requery with 1; the cast
        // assumes that fragment implements IFragmentCommon.
        if ( requestCode == 3 ) {
            IFragmentCommon IFragment = (IFragmentCommon) getCurrentFragment();
            if ( IFragment != null ) {
                IFragment.requestQueryList(1);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Rebuilds the options menu each time it opens so items reflect current state.
		invalidateOptionsMenu();
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPlayingStatusChanged(Intent intent) {
		MLog.debugI(TAG, "onPlayingStatusChanged()");
		if (mMiniPlayer != null)
			mMiniPlayer.onPlayingStatusChanged(intent);
	}

	/**
	 * Only logs here.
	 */
	@Override
	public void onPlayingQueueChanged(int queueSize) {
		MLog.debugI(TAG, "onPlayingQueueChanged()");
	}

	@Override
	public void onForceFinish(int mast, Intent intent) {
		// 64 and 128 always finish; 256 finishes only when the current page is a search page;
		// other values are ignored.
		switch(mast){
		case 64:
		case 128:
			finish();
			break;

		case 256:
			CategoryType category = getCurrentPageInfo().getCategoryType();
			MLog.i("category:"+category);
			if( category.isSearch() == true ){
				finish();
			}
			break;
		}
	}

    /**
     * load parameters from Intent and previous setting information
     */
    private void loadIntentAndPreference() {
		// Four cases: shortcut creation, text search, media search, or a normal launch built from
		// extras and the saved category.
		Intent intent = getIntent();
		// Search mode used when no narrower media focus matches.
		int searchMode = 7;
		String listID;

		if (intent != null) {
			MLog.debugD(TAG, "loadIntentAndPreference() " + getIntent().getAction());

			if ( Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction()) ) {
				// The shortcut page uses an empty list ID.
				mPageInfo = new PageInfoType(CategoryType.CATEGORY_SHORTCUT, ListModeType.NORMAL, PickingSelectModeType.NONE, 7, "");
			} else if ( Intent.ACTION_SEARCH.equals(intent.getAction()) ) {
				String queryString = intent.getStringExtra(SearchManager.QUERY);
				// The cleaned query text becomes the list ID of a search page.
				mPageInfo = new PageInfoType(CategoryType.CATEGORY_SEARCH, ListModeType.NORMAL,
						PickingSelectModeType.NONE, 7, MusicLibraryUtils.getTextString(queryString));
				// force finish, if search result is activated
				sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT"));
			} else if ( MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(intent.getAction()) ) {
				String title = intent.getStringExtra(SearchManager.QUERY);
				String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
				String song = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
				String mime = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
				String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
				boolean fromPlayback = intent.getBooleanExtra("extras.searchFromPlayback", false);
				int cntsType = intent.getIntExtra("extras.searchCntsType", 0);

				// The list ID starts as the query; from playback a non-null artist replaces it
				// (mode 4); otherwise the focus picks song (1), album (2) or artist (4) when that
				// extra exists. For example, focus audio/mpeg with title X gives list ID from X
				// and mode 1.
				listID = MusicLibraryUtils.getTextString(title);
				if (fromPlayback) {
					if (artist != null) {
						listID = MusicLibraryUtils.getTextString(artist);
						searchMode = 4;
					}
				} else {
					if ( mime != null && mime.startsWith("audio/") && song != null ) {
						listID = MusicLibraryUtils.getTextString(song);
						searchMode = 1;
					} else if ( mime != null && mime.equals(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE) ) {
						if ( album != null ) {
							listID = MusicLibraryUtils.getTextString(album);
							searchMode = 2;
						}
					} else if ( mime != null && mime.equals(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE) && artist != null ) {
						listID = MusicLibraryUtils.getTextString(artist);
						searchMode = 4;
					}
				}
				MLog.debugD(TAG, "## mime = " + mime + " / artist = " + artist + " / song = " + song + " / album = " + album +" / title = " + song);
				MLog.debugD(TAG, "## queryString = " + title + " / queryString trim = " + listID + " / mSearchMode = " + searchMode);
				CategoryType category;
				// A search from playback with content type 3 opens the cloud search category
				// instead.
				if (fromPlayback && cntsType == 3) {
					category = CategoryType.CATEGORY_UBOX_SEARCH;
				} else {
				    category = CategoryType.CATEGORY_SEARCH;
				}
				mPageInfo = new PageInfoType(category, ListModeType.NORMAL,
                        PickingSelectModeType.NONE, 7, listID);
				// force finish, if search result is activated
				sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT"));
			} else {
				// The saved category (song by default) is only the fallback; the category extra
				// overrides it when present.
				CategoryType category = CategoryType.fromOrdinal(MusicLibraryUtils.getPreference(this, "com.almero.app.music.preference.category", CategoryType.CATEGORY_SONG.ordinal()));
				category = CategoryType.fromOrdinal(intent.getIntExtra("com.almero.app.music.extras.category", category.ordinal()));
				// Edit mode, picker mode, search mode (default 7) and list ID come from extras;
				// the list ID is null when the extra is absent.
				mPageInfo = new PageInfoType(category, ListModeType.fromOrdinal(intent.getIntExtra("com.almero.app.music.extras.editMode", ListModeType.NORMAL.ordinal())),
						PickingSelectModeType.fromOrdinal(intent.getIntExtra("com.almero.app.music.extras.pickerMode", PickingSelectModeType.NONE.ordinal())),
						intent.getIntExtra("com.almero.app.music.extras.searchMode", 7), intent.getStringExtra("com.almero.app.music.extras.listID"));

                // Target playlist fields are read only in selectable picker mode; a missing ID
                // becomes -1 and the target category defaults to playlist.
                if (mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER)) {
                    mPageInfo.setTargetPlaylistID(intent.getLongExtra("com.almero.app.music.extras.targetPlaylistID", -1));
                    mPageInfo.setTargetPlaylistName(intent.getStringExtra("com.almero.app.music.extras.targetPlaylistName"));
                    mPageInfo.setTargetCategory(CategoryType.fromOrdinal(intent.getIntExtra("com.almero.app.music.extras.targetCategory", CategoryType.CATEGORY_PLAYLIST.ordinal())));
                }
			}
		} 
    }

    /**
     * handle popup display and finish activity
     *
     * @param resID
     */
    protected void showPopupAndFinsih(int resID) {
	    // dismiss previous popup if other popup is invoked
	    if (mDialog != null)
		    mDialog.dismiss();
	    // The dismiss callback finishes the activity, on the UI thread, only when the dismissed
	    // dialog has this dialog ID.
	    mDialog = ListUtils.showSkyInformPopupList(this, getString(resID), 345, 2,
			    new ListUtils.OnDialogInformationCallback() {
				    @Override
				    public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
					    if (dialog_id == 345) {
						    BaseListActivity.this.runOnUiThread(new Runnable() {
							    @Override
							    public void run() {
								    BaseListActivity.this.finish();
							    }
						    });
					    }
				    }
			    }, null);
    }

    /**
     * handle popup display
     *
     * @param resID
     */
    protected void showPopupAndNothing(int resID) {
        if (mDialog != null)
            mDialog.dismiss();
        // A different dialog ID and an empty dismiss callback, so closing this popup leaves the
        // activity open.
        mDialog = ListUtils.showSkyInformPopupList(this, getString(resID), 347, 2,
                new ListUtils.OnDialogInformationCallback() {
                    @Override
                    public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
                    }
                }, null);
    }

    /**
     * for upplusbox
     */
    protected void initUPlusBox() {
        mCloudSessionControl = SessionFactory.getCloudSessionInstance(0, getApplicationContext());
        // A new session is requested only when the current one is not valid.
        if (! mCloudSessionControl.isValidSession()) {
            mCloudSessionControl.refreshSession();
        }
    }

    /**
     * used in subclass for trigger
     * @param id
     * @param reason
     */
    protected abstract void triggerForCloud(Object id, int reason);

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        synchronized (this) {
            // The binder is wrapped under the same lock getService reads with.
            mService = IMusicPlaybackService.Stub.asInterface(service);
        }
        // The mini player gets the service and redraws at once.
        if (mMiniPlayer != null) {
            mMiniPlayer.setIService(mService);
            mMiniPlayer.updateMiniPlayer();
        }
        // The fragments shown now hear of the service; later ones read it through getService().
        Fragment[] fragments = getCurrentFragments();
        // getCurrentFragments may return null before any fragment exists.
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                // A fragment that implements both types gets both calls.
                if (fragment instanceof IFragmentCommonCallback) {
                    ((IFragmentCommonCallback) fragment).onServiceConnected(className, service);
                }
                if (fragment instanceof ListFragment) {
                    ((ListFragment) fragment).OnServiceConnected(mService);
                }
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        synchronized (this) {
            // From here getService returns null until the service connects again.
            mService = null;
        }
        if (mMiniPlayer != null) {
            mMiniPlayer.setIService(null);
        }
    }

    /**
     * The mini player was shown (true) or hidden (false). Screens with a bar next to it override
     * this.
     */
    @Override
    public void onMiniPlayerChangeVisiblity(boolean show) {
        MLog.debugI(TAG, "onMiniPlayerChangeVisiblity(" + show + ")");
    }

    /**
     * The now playing list was opened (true) or closed (false) from the mini player; the mini
     * player stays hidden while it is open.
     */
    @Override
    public void onNowplayingList(boolean start) {
        MLog.debugI(TAG, "onNowplayingList(" + start + ")");
        if (mMiniPlayer != null) {
            // The mini player is active only while the now playing list is closed.
            mMiniPlayer.activate(!start);
        }
    }

    /**
     * A list scrolled far enough to show (true) or hide (false) the bars around it.
     */
    protected void onShowHideComponentByFragmentScroll(boolean isShow) {
        // Nothing happens when the screen has no visibility control.
        if (mComponentVisibilityControl != null) {
            if (isShow) {
                mComponentVisibilityControl.show();
            } else {
                mComponentVisibilityControl.hide();
            }
        }
    }

    /**
     * The screen's own bottom bar (tab bar, picker commands), or the default bottom layer.
     */
    public View getActivityBottomLayer() {
        // Falls back to the default layer unless a subclass overrides it.
        return getActivityDefaultBottomLayer();
    }

    /**
     * The action-mode command layer every list layout holds at its bottom.
     */
    protected View getActivityDefaultBottomLayer() {
        // Returns null if the current layout lacks that view.
        return findViewById(R.id.list_actionmode_command_layer);
    }

    @Override
    public IMusicPlaybackService getService() {
        synchronized (this) {
            // Null until the service connects and after it disconnects.
            return mService != null ? mService : null;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public PageInfoType getCurrentPageInfo() {
        return mPageInfo;
    }

    /**
     * Inner handler that runs the quit and options-menu events on the thread whose looper it uses.
     */
    class MainHandler extends Handler {

    	public static final int MAIN_EVENT_BASE = 0;
    	/**
    	 * Bounds the event name table so log lookups stay in range.
    	 */
    	public static final int MAIN_EVENT_MAX = 3;

    	public static final int MAIN_EVENT_QUIT_SYNC                     = MAIN_EVENT_BASE +0;
    	public static final int MAIN_EVENT_OPTIONSMENU_INVALIDATE    	   = MAIN_EVENT_BASE +1;

    	boolean mMediaScanStarted = false;

    	/**
    	 * Shared by clearMessage and the quit case so clearing mHandler is not interleaved.
    	 */
    	private Object mWorkerProcessingLock = new Object();

    	/**
    	 * Indexed by msg.what for logging only.
    	 */
    	private final String[] event_string_table = {
    		"MAIN_EVENT_QUIT_SYNC",
    		"MAIN_EVENT_OPTIONSMENU_INVALIDATE",
    		"MAIN_EVENT_SECRETBOX_MEDIASCANNING"
    	};

    	/**
    	 * Drops every pending message, queues the quit event and detaches the handler from the
    	 * activity.
    	 */
    	public void clearMessage() {
    		MLog.i("MainHandler clearMessage()");
    		synchronized ( mWorkerProcessingLock ) {
    			removeCallbacksAndMessages(null);
    			sendEmptyMessage(MAIN_EVENT_QUIT_SYNC);
    			mHandler = null;
    		}
    	}

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);

    		MLog.w("MainHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);

    		// Names are logged only for values below MAIN_EVENT_MAX, which keeps the table index
    		// in range.
    		if( msg.what < MAIN_EVENT_MAX) {
    			MLog.d( "MainHandler handleMessage:" + event_string_table[msg.what]  + "(" + msg.what + ") arg1:" +msg.arg1 + " arg2:" +msg.arg2);
    		}

    		// Events are acted on only while the activity still holds a handler.
    		if (mHandler != null) {
    			switch(msg.what) {
    				case MAIN_EVENT_QUIT_SYNC:
    					synchronized(mWorkerProcessingLock) {
    						mHandler = null;
    					}
    					MLog.i("receive MAIN_EVENT_QUIT_SYNC" );
    					break;

    				case MAIN_EVENT_OPTIONSMENU_INVALIDATE:
    					invalidateOptionsMenu();
    					break;

    				default:

    					break;
    			}
    		}
    	}
    }
}
