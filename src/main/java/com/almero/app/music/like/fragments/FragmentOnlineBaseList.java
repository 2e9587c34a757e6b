/*
 * Shows online search results in a list, fetching the data on background handler threads and
 * binding it to the list through a cursor adapter. startGetFirstData reuses or creates two shared
 * OnlineServiceWorker threads, binds a GetDataHandler to the data worker and a
 * ThumbnailDownloadHandler to the image worker, and then calls the subclass's startGetData.
 * GetDataHandler runs search, song-id DB lookups and lyrics requests on the worker.
 * OnlineServiceGetData reports back through FragmentMainHandler, which swaps the cursor, closes
 * progress and shows empty text, toasts or popups. Popups and toasts raised while isPopupOk is
 * false are saved and replayed in onTabPageChanged. Scrolling near the end of a list of at most
 * 100 rows shows a footer and, once scrolling stops, queues a request for more rows.
 */
package com.almero.app.music.like.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.like.OnlineServiceAdapter;
import com.almero.app.music.like.OnlineServiceDBManager;
import com.almero.app.music.like.OnlineServiceGetData;
import com.almero.app.music.like.OnlineServiceWorker;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;
import com.almero.multimedia.common.Util;

public abstract class FragmentOnlineBaseList extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener, InterfaceTabPageChange, AdapterView.OnItemLongClickListener {
	protected static final String LOGTAG = "MusicOnlineService";		//ONLINE SERVICE TAG
	
	protected final static int DEFAULT_BIGSIZE_IMAGE_LEVEL = 2;
	protected final static String DEFAULT_BIGSIZE_IMAGE_NAME = "AlbumBigImage";
	
	/*Handler's message Static*/
	private static final int MSG_QUIT_SYNC = 80;			//Handler Sync 위해 할당한 메시지ID
	/**
	 * The scroll listener puts this at the front of FragmentMainHandler's queue when scrolling
	 * stops at the end of the list. It is turned into message 11 for the worker only while items
	 * remain, and onStop removes any pending copy.
	 */
	private static final int MSG_EVENT_QUERY_MORE_ITEM = 81;
	
	/**
	 * Assigned in onAttach and again in onCreate; it is the context for dialogs, toasts,
	 * preferences and the DB manager.
	 */
	protected Activity mActivity;
	
	/*Handler's thread working class*/
	private OnlineServiceWorker mImgUpdateWorker = null;	//Album_art Handler Thread
	/**
	 * Its looper backs mGetDataHandler. It is kept in OnlineServiceWorker's static slot, so
	 * another instance can reuse it through getThread.
	 */
	private OnlineServiceWorker mGetDataWorker = null;
	
	/*ADAPTER, HANDLER Related Object*/
	protected ThumbnailDownloadHandler mThumbnailDownloadHandler = null;	//Thumbnail Create Thread's handler
	/**
	 * It is passed to OnlineServiceGetData in setGetDataInstance, so it must exist before that
	 * call. It also carries the click-unlock message 7 and load-more requests.
	 */
	protected FragmentMainHandler mFragmentMainHandler = null;
	
	/*데이터 요청 Thread*/
	protected GetDataHandler mGetDataHandler = null;
	protected OnlineServiceGetData mGetData = null;			//requesting data class
	protected OnlineServiceAdapter mAdapter = null; 		//Main Window Adapter
	
	/*Bundle and Values Related Member attribute*/
	protected Bundle mAddInfoBundle;				//추가 정보용 번들
	protected boolean mIsFromFicker = false;		//Ficker 메뉴에서 QuickSearch 시작 여부
	protected boolean mIsAdult = false;				//현재 검색하려는 곡의 성인인증 여부
	protected Resources mResources = null;			//외부 리소스 사용을 위한 객체
	
	/**
	 * Together with mGetDataWorerkSyncFlag this forms a handshake: onDestroy sets the flag, posts
	 * MSG_QUIT_SYNC and waits on this lock until the worker thread clears the flag and calls
	 * notifyAll.
	 */
	private Object mGetDataWorkerLock = new Object();		//Handler message queue 관련 변수
	private boolean mGetDataWorerkSyncFlag = true;			//Handler message queue 관련 변수
	/**
	 * Makes startGetFirstData bind threads and start the first request only once; onDestroy resets
	 * it.
	 */
	protected boolean mGetDataFirst = true;					//Thread 관련 변수
	
	protected boolean mRestartBySearch = false;			//검색에서 추가된 곡들에 대하여 refresh가 필요할 떄, true로 set
	protected boolean mIsNewSearch = false;				//새로운 검색인가?
	
	/*DB Manager*/
	private String mStrSongId = null;						//db query를 이하여 얻어진 곡 ID
	
	/*FooterProgressBar*/
	protected LinearLayout mFooterProgressBarLayout;		//footerProgress bar
	protected Cursor mFindCursor;							//Ondemand 리스트에서 클릭한 아이템의 Cursor object
	protected TextView mTextViewEmpty;
	protected SkyProgressDialog mSkyprogressBar;			//progress_bar
	protected ListView mListView = null;					//Main View ListView
	/**
	 * Created lazily in showToast and then reused, so a new message replaces the text of the shown
	 * toast instead of stacking another one.
	 */
	private Toast mToast = null;
	/**
	 * While true, FragmentMainHandler closes progress and rebinds the cursor before handling most
	 * messages. GetDataHandler case 13 clears it for the first DB-backed request, and main-handler
	 * case 6 sets it again.
	 */
	protected boolean mIsExitProgressBar = true;
	/**
	 * Starts true, so the first onTabPageChanged shows the loading dialog unless closeProgressBar
	 * has already cleared this flag.
	 */
	private boolean mHasProgressPopupSave = true;
	private boolean mHasErrorPopupSave = false;			//error popup save
	private boolean mHasDetailErrorPopup = false;			//서버에서 형식화된 메시지로 왔을 경우 popup
	private boolean mHasToastSave = false;			//using save to showing Toast message during SkyInform popup 
	
	/*For Check List state popup or Toast*/
	private boolean isPopupOk = false;						//true:show popup window
	
	/*save error popup*/
	private String mStrTitle = null;
	/**
	 * The title, body and dialog id of the last popup that could not be shown; onTabPageChanged
	 * replays them.
	 */
	private String mStrMessage = null;
	private String mToastMessage = null;
	private int mDialogId = 0;	
	
	/*리스트 타입을 int형으로 분리 */
	protected int mListType;
	
	/*식별번호*/
	protected String mItemId;
	protected String mAlbumId;
	protected String mArtistId;
	
	
	/*해당 리스트에 뿌려져야 할 String값들*/
	protected String mKeywords;
	protected String mImgUrl;
	protected String mPlayUrl;
	protected String mArtistName;
	protected String mAlbumName;
	
	/*Vendor type : Melon or Olleh*/
	protected int mVendorType;
	
	/*Object in_coming from the main list*/
	protected long mAudioId; 								
	
	protected int mTabType;
	
	/**
	 * Called once from startGetFirstData, only after mGetDataHandler and mThumbnailDownloadHandler
	 * are bound to worker loopers.
	 */
	protected abstract void startGetData();
	
	/**
	 * Handles results and control messages on the looper of the thread that constructs it, because
	 * the no-argument Handler constructor binds to that thread.
	 */
	public class FragmentMainHandler extends Handler {

        /**
         * Recomputed on each message 10 from the adapter cursor's row count. When true, a failure
         * replaces the list with empty text; when false, rows are still visible and only a toast
         * appears.
         */
        private boolean mFlagPrevDataEmpty = true;

        public FragmentMainHandler() {
            super();
        }

        /**
         * Clears the outer mFragmentMainHandler field, which is the handler that onDestroy passes
         * in.
         */
        public void clearMessage() {
            if (mFragmentMainHandler != null) {
                mFragmentMainHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // For every message except 9, 10 and load-more, a completed request closes progress
            // and pushes the data object's current cursor into the adapter before the specific
            // case runs.
            if (mIsExitProgressBar) {
                if ((msg.what != 10) && (msg.what != 9) && (msg.what != MSG_EVENT_QUERY_MORE_ITEM)) {
                    closeProgressBar();
                    if (mGetData != null)
                        if (mAdapter != null) {
                            mAdapter.changeCursor(mGetData.getCursor());
                        }
                }
            }
            switch (msg.what) {
                // A page arrived: the item count is advanced and scroll loading is unlocked again.
                case 3:
                    if (mGetData != null) {
                        mGetData.setAndPlusCurrentItemCount();    //현재 아이템 수 세팅
                    }
                    mLoadMoreLock = false;
                    break;
                // An empty result locks further loading and shows the empty-search text.
                case 4:
                    mLoadMoreLock = true;
                    setEmptyTextView(R.string.online_empty_search);
                    break;
                // The song-id DB lookup finished. The id goes to the adapter only if rows exist,
                // the next page is then requested on the worker, and automatic progress closing is
                // restored.
                case 6:
                    if (mGetData != null && mGetData.getDataArraySize() > 0) {
                        if (mAdapter != null)
                            mAdapter.onCompleteDBQuerySongID(mStrSongId);
                    }
                    mGetDataHandler.obtainMessage(11).sendToTarget();
                    mIsExitProgressBar = true;
                    break;
                case 7:
                    mClickLock = false;
                    break;
                // Service-status reply. With a body, arg1 -2 shows popup 345, and arg1 -1 stores
                // the service-end preference and shows popup 351, whose dismissal finishes the
                // whole list. Any other arg1 only shows a toast.
                case 9:
                    closeProgressBar();
                    if (mFlagPrevDataEmpty) {
                        setEmptyTextView(R.string.online_empty_search);
                    }
                    String strBody;
                    if (msg.obj != null) {
                        strBody = msg.obj.toString();
                        Log.w(LOGTAG, "Service Status Message = " + strBody);
                        String strTitle;
                        switch (msg.arg1) {
                            case -2:
                                strTitle = getString(R.string.TitleMMClientServerWorking);
                                popupServiceStatusMessageDialog(strTitle, strBody, 345);
                                break;
                            case -1:
                                MusicLibraryUtils.setPreference(mActivity, "onlineServiceEnd", true);
                                strTitle = getString(R.string.TitleMMClientServerExpire);
                                popupServiceStatusMessageDialog(strTitle, strBody, 351);
                                break;
                            default:
                                showToast(getString(R.string.network_error_server_message));
                                break;
                        }
                    } else {
                        // Without a body, the toast text is chosen by vendor type; values other
                        // than 1 and 2 get the generic server message.
                        switch (mVendorType) {
                            case 1:
                                strBody = getString(R.string.online_service_service_status_not_found_melon);
                                break;
                            case 2:
                                strBody = getString(R.string.online_service_service_status_not_found_olleh);
                                break;
                            default:
                                strBody = getString(R.string.network_error_server_message);
                                break;

                        }
                        showToast(strBody);
                    }
                    break;
                // Error report. arg1 101 or 103 starts a service-status request (type 99) on the
                // worker and breaks before closeProgressBar, so the loading dialog stays up.
                case 10:
                    if (getCursor() != null && getCursor().getCount() > 0) {
                        mFlagPrevDataEmpty = false;
                    } else {
                        mFlagPrevDataEmpty = true;
                    }
                    if ((msg.arg1 == 101) || msg.arg1 == 103) {
                        Log.w(LOGTAG, "START GET SERVICE STATUS");
                        mGetDataHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A local copy lets the worker run read the field once, so the
                                // null check still holds if onDestroy clears mGetData meanwhile.
                                OnlineServiceGetData getData = mGetData;
                                if (getData != null) {
                                    getData.requestSearch(99);
                                }
                            }
                        });
                        break;
                    }
                    closeProgressBar();
                    String strErrorMsg = null;
                    // Cases that set strErrorMsg fall through to the block below. For example, 102
                    // with no earlier rows shows empty text plus a toast, while 102 with rows
                    // shows only the toast.
                    switch (msg.arg1) {
                        case -11:
                        case 104:
                            setEmptyTextView(R.string.online_service_query_error_message);
                            break;
                        case -10:
                            showToast(getString(R.string.toastNetworkUnavailable));
                            break;
                        case 102:
                            strErrorMsg = getString(R.string.online_social_no_data_message);
                            break;
                        case 200:
                            if (mListType == 92 && msg.obj != null && msg.obj.toString().equals("-1007")) {
                                setEmptyTextView(R.string.online_service_lyrics_copyright_end);
                                break;
                            }
                            if (mFlagPrevDataEmpty) {
                                setEmptyTextView(R.string.online_empty_search);
                                break;
                            } else {
                                showToast(getString(R.string.network_error_server_message));
                                break;
                            }
                        default:
                            strErrorMsg = getString(R.string.network_error_server_message);
                            break;
                    }
                    if (strErrorMsg != null) {
                        if (!mFlagPrevDataEmpty) {
                            showToast(strErrorMsg);
                        } else {
                            setEmptyTextView(R.string.online_empty_search);
                            showToast(strErrorMsg);
                        }
                    }
                    break;
                // Requests more only while the server total is positive and above the loaded
                // count. For example, total 50 and current 20 sends 11; current 50 sets the lock,
                // and loading stops.
                case MSG_EVENT_QUERY_MORE_ITEM:
                    if (mGetData != null && (mGetData.getTotalItemCount() > 0) && (mGetData.getCurrentItemCount() < mGetData.getTotalItemCount())) {
                        if (mGetDataHandler != null) {
                            mGetDataHandler.obtainMessage(11).sendToTarget();
                        }
                    } else {
                        mLoadMoreLock = true; // No Item
                    }
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
	 * Runs on the data worker's looper, so every case here calls OnlineServiceGetData or the DB
	 * manager off the thread that owns the list.
	 */
	class GetDataHandler extends Handler {
		
		/*from the Activity*/
		private boolean isFirstTime  = true;
		
		public void clearMessage(){
			if(mGetDataHandler !=null){
				mGetDataHandler.removeCallbacksAndMessages(null);
			}
		}
		
		public GetDataHandler(Looper mLooper){
			super(mLooper);
		}
		
		/**
		 * Type 31 keys the DB manager by mItemId, and type 30 by mAudioId only when it is 0 or
		 * more. The song id is read in either case and stored in mStrSongId, which main-handler
		 * case 6 later reads.
		 */
		private void QuerySongIdInDB(int queryType){
			if(mActivity !=null){
				if(queryType == 31){
					if(mItemId !=null)
					OnlineServiceDBManager.getDBManagerInstance().setDBManager(mActivity, mItemId, mListType);
				}
				else if(queryType == 30){
					if(mAudioId >= 0)
					OnlineServiceDBManager.getDBManagerInstance().setDBManager(mActivity,String.valueOf(mAudioId), mListType);
				}
				
				/*get sing_id form DB*/
				 mStrSongId = OnlineServiceDBManager.getDBManagerInstance().getQueryDBForSongId(queryType);
			}
		}
		
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// Plain page request for the fragment's list type.
			case 11:
				if(mGetData != null){
					mGetData.requestSearch(mListType);
				}
				
				break;
			// Looks up a stored song id for mItemId. If one is found, it is handed over and the
			// search starts; otherwise message 8 carries mItemId to the main handler, which has no
			// case 8 in this switch and lets it reach default.
			case 12:
				QuerySongIdInDB(31);
				if(mStrSongId !=null && mGetData != null){
					mGetData.onCompleteDBQuerySongID(mStrSongId);
					mGetData.requestSearch(mListType);
				}
				else{
					if(mFragmentMainHandler !=null){
						Message msgLyric = mFragmentMainHandler.obtainMessage(8, mItemId);
						mFragmentMainHandler.sendMessage(msgLyric);
					}
				}
				break;
			// For a new search the DB lookup is skipped, and mStrSongId keeps any earlier value.
			// The first run with an id requests 97 and stops the next result from closing
			// progress; later runs request the list type.
			case 13:
				OnlineServiceGetData getData = mGetData;
				if(getData == null){
					break;
				}
				if(!getIsNewSearch()){
					QuerySongIdInDB(30);
				}
				if(mStrSongId !=null && isFirstTime){
					getData.onCompleteDBQuerySongID(mStrSongId);
					getData.requestSearch(97);
					isFirstTime = false;
					mIsExitProgressBar = false;
				}
				else{
					getData.requestSearch(mListType);
				}
				break;
				
			// Saves the ItemId stored by onItemClick into the DB, keyed by mAudioId, when the
			// bundle still exists.
			case 14:
					if(mAddInfoBundle != null){
						OnlineServiceDBManager.getDBManagerInstance().setDBManager(mActivity,String.valueOf(mAudioId),mListType);
						OnlineServiceDBManager.getDBManagerInstance().writeSongIdInDB(mAddInfoBundle.getString("ItemId"));
					}
				break;
				
			// Lyrics request for the item id in msg.obj, which startShowWebLyrics posts, sent as
			// request type 98.
			case 15:
				if(mGetData != null){
					mGetData.onSetWebLyricsQueryItemID((String)msg.obj);
					mGetData.requestSearch(98);
				}
				break;
			
			// onDestroy clears the queue before posting this, so reaching it means the worker is
			// idle. Clearing the flag under the lock and notifying all waiters releases the
			// blocked onDestroy.
			case MSG_QUIT_SYNC:
				synchronized (mGetDataWorkerLock) {
					mGetDataWorerkSyncFlag = false;
					mGetDataWorkerLock.notifyAll();
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Becoming the visible tab allows popups again and replays, in order, a saved loading dialog,
	 * toast and error popup, clearing each saved flag after use.
	 */
	@Override
	public void onTabPageChanged() {
		/*Async popup show Toast*/
        setisPopupOk(true);
        /*save popup proc*/
        if(gethasProgressPopupSave())
        {
            startLoadProgress();
            sethasProgressPopupSave(false);
        }

        /*save toast proc*/
        if(gethasToastSave()){
            showToast(mToastMessage);
            sethasToastSave(false);
        }

        /*save popup proc*/
        if(gethasErrorPopupSave()){
            // The detail flag set by popupServiceStatusMessageDialog picks the titled one-button
            // dialog over the plain error popup.
            if(gethasDetailErrorPopup() == false)
            {
                popupErrorMessageDialog(mStrMessage, mDialogId);
            } else {
                popupServiceStatusMessageDialog(mStrTitle, mStrMessage, mDialogId);
            }
            sethasErrorPopupSave(false);
        }
		/* Enable rear touch events on the list */
		if (mListView != null && Global.isRearTouchSupport()) {
			MusicLibraryUtils.setDisableRearTouchEvent(mListView,false);
		}
	}
	
	@Override
	public void onTabPageUnselected() {
		// From now on, popups and toasts are stored for replay instead of being shown.
		setisPopupOk(false);
		
		/* Disable rear touch events on the list */
        if (mListView != null && Global.isRearTouchSupport()) {
        	MusicLibraryUtils.setDisableRearTouchEvent(mListView, true);
        }
	}

	@Override
	public void onReplaceFragment(boolean isRestart, boolean isNewSearch) {
		// Both flags are read later: a restart skips worker shutdown in onDestroy, and a new
		// search skips the DB lookup in GetDataHandler case 13.
		setRestartBySearch(isRestart);
		setIsNewSearch(isNewSearch);
		
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A retained instance keeps its handlers, data and adapter across activity recreation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);

        mActivity = getActivity();
        mResources = mActivity.getResources();
        mAddInfoBundle =  new Bundle();
	}
	
	/*inherit by sub class(online android service)*/
	protected void setGetDataInstance(){
		// Argument values must be read before construction, since they are passed into
		// OnlineServiceGetData.
		getBundle();
		mGetData = new OnlineServiceGetData(mActivity, mFragmentMainHandler, mKeywords, mVendorType, mItemId, mArtistId, mImgUrl, mAlbumId);
	}
	
	/*List and ADapter setting ListFragment을 대신한 구현*/
	protected void setListAndAdapter(){
		// Requires mGetData and mListView. The adapter is built once, and the footer is added only
		// when none exists, so calling this again adds no second footer; the footer is not
		// selectable.
		if(mAdapter == null) {
			mAdapter = new OnlineServiceAdapter(this,mGetData.getCursor(), mListType, mVendorType);
		}
		if(mListView.getFooterViewsCount() <= 0 ){
			LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflater.inflate(R.layout.like_list_footer_bottom, null);
			mFooterProgressBarLayout = (LinearLayout)footerView.findViewById(R.id.online_loading_footer_progressbar_layout);
			
			mListView.addFooterView(footerView, null, false);
		}
		mListView.setOnItemLongClickListener(this);
		mListView.setOnScrollListener(mLoadMoreLisenter);
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The first data request starts here; empty text recorded earlier is shown again on the
		// new view.
		startGetFirstData();
		if(mFlagNoData){
			setEmptyTextView(mEmptyDataType);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// Empty text is reapplied because the view may have been rebuilt while mFlagNoData stayed
		// set.
		if(mFlagNoData && mTextViewEmpty != null){
			setEmptyTextView(mEmptyDataType);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Drops a queued load-more request and closes any open popup while the fragment is not
		// visible.
		if(mFragmentMainHandler !=null){
			mFragmentMainHandler.removeMessages(MSG_EVENT_QUERY_MORE_ITEM);
		}
		if(mPopupList !=null){
			mPopupList.dismiss();
		}
		super.onStop();
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		
		// Pending requests are cancelled first, so no result is posted into handlers that are
		// about to be cleared.
		if(mGetData != null) {
			mGetData.cancelGetData(mListType);
			mGetData.destroyGetDataInstance();
		}
			
		/*thread 관련 종료 처리 부분*/
		if(!getRestartBySearch() && (mListType == 90 || mListType == 91)){
			if(mGetDataWorker != null && mGetDataWorker.getLooper() != null ){
				/*wait until the data worker has handled the quit message*/
				if(OnlineServiceWorker.getIsUsedThreadCount() == 1){
					if(mGetDataHandler !=null){
						// The while loop rechecks the flag after each wake, so the wait ends only
						// when the worker's MSG_QUIT_SYNC case has cleared it; an interrupt is
						// logged and the wait continues.
						synchronized(mGetDataWorkerLock){
							mGetDataWorerkSyncFlag = true;
							mGetDataHandler.clearMessage();
							mGetDataHandler.sendEmptyMessage(MSG_QUIT_SYNC);
							while(mGetDataWorerkSyncFlag){
								try {
									mGetDataWorkerLock.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// Clearing the static slot makes a later getThread fail, so the next fragment
					// builds new workers through makeThread.
					if(mGetDataWorker !=null){
						mGetDataWorker.stopWorker();
						mGetDataWorker = null;
						OnlineServiceWorker.setmGetDataWorker(null);
					}
					
					if(mGetDataHandler !=null){
						mGetDataHandler.clearMessage();
						mGetDataHandler = null;
					}
					if(mThumbnailDownloadHandler != null){
						mThumbnailDownloadHandler.destroy();
						mThumbnailDownloadHandler.removeCallbacksAndMessages(null);
						mThumbnailDownloadHandler = null;
					}
					
					if(mImgUpdateWorker !=null){
						mImgUpdateWorker.stopGetImageWorker();
						mImgUpdateWorker = null;
						OnlineServiceWorker.setmImgUpdateWorker(null);
					}
					
					if(mFragmentMainHandler !=null){
						mFragmentMainHandler.clearMessage();
						mFragmentMainHandler = null;
					}
					//DB Close
					OnlineServiceDBManager.getDBManagerInstance().closeDBManager();
				}
			}
		}
		
		// The thumbnail handler is destroyed in every case; when the branch above already ran,
		// this field is already null.
		if(mThumbnailDownloadHandler != null){
			mThumbnailDownloadHandler.destroy();
			mThumbnailDownloadHandler.removeCallbacksAndMessages(null);
			mThumbnailDownloadHandler = null;
		}
		if(mGetData !=null){
			mGetData.clearMemory();	
			mGetData = null;
		}
		if(mAdapter != null) {
			
			// The adapter's cursor is cleared before the adapter and list references are dropped.
			mAdapter.changeCursor(null);
			mListView = null;
			mAdapter = null;
			

			if(mFindCursor !=null){
				mFindCursor.close();
				mFindCursor = null;
			}
		}
		if(mAddInfoBundle !=null){
			mAddInfoBundle.clear();
			mAddInfoBundle = null;
		}

		// Lets startGetFirstData run again if this instance is reused.
		mGetDataFirst = true;
        mToast = null;
		super.onDestroy();
	}
	
	/**
	 * Reuses running workers if both exist, otherwise creates them, and starts data only when
	 * handlers were bound. The first-time flag is cleared even on failure, so a failed setup is
	 * not retried.
	 */
	protected void startGetFirstData() {
		if(mGetDataFirst) {
			if(getThread()) {
				startGetData();
			}else {
				if(makeThread()){
					startGetData();
				}
			}
			mGetDataFirst = false;
		}
	}
	
	protected boolean makeThread(){
		boolean flagResult = false;
		// New workers go into the static slots first and are read back, so other instances can
		// find them through getThread.
		OnlineServiceWorker.setmImgUpdateWorker(new OnlineServiceWorker("OnlineService Image Worker"));
		OnlineServiceWorker.setmGetDataWorker(new OnlineServiceWorker("OnlineService Data Worker"));
		mImgUpdateWorker = OnlineServiceWorker.getmImgUpdateWorker();
		mGetDataWorker = OnlineServiceWorker.getmGetDataWorker();
		if(mImgUpdateWorker != null && mGetDataWorker != null){
			// Level 2 matches the getAlbumArt(2, ...) lookups in the album-art listener.
			mThumbnailDownloadHandler = new ThumbnailDownloadHandler(mActivity, 2, mImgUpdateWorker.getLooper());
			mThumbnailDownloadHandler.setOnAlbumartDoneListener(mFragmentAlbumartUpdateDoneListener);
			mGetDataHandler = new GetDataHandler(mGetDataWorker.getLooper());
			flagResult = true;
		}
		
		return flagResult;
	}

	/**
	 * Binds to existing static workers without creating any, returning false when either slot is
	 * empty.
	 */
	protected boolean getThread() {
		boolean flagResult = false;
		mImgUpdateWorker =  OnlineServiceWorker.getmImgUpdateWorker();
		mGetDataWorker =  OnlineServiceWorker.getmGetDataWorker();
		if(mImgUpdateWorker != null && mGetDataWorker != null){
			mThumbnailDownloadHandler = new ThumbnailDownloadHandler(mActivity, 2, mImgUpdateWorker.getLooper());
			mThumbnailDownloadHandler.setOnAlbumartDoneListener(mFragmentAlbumartUpdateDoneListener);
			mGetDataHandler = new GetDataHandler(mGetDataWorker.getLooper());
			flagResult = true;
		}
		
		return flagResult;
	}
	
	private Cursor getCursor() {
		// Null when no adapter exists yet or after onDestroy.
		return mAdapter!= null? mAdapter.getCursor():null;
	}

	protected void startLoadProgress() {
		// With network, any showing dialog is replaced, and cancelling the new one finishes the
		// activity. Without network, popup 345 is shown, or saved if the tab is not selected.
		if(Util.chkNetworkEnable(mActivity))
		{
			if(mSkyprogressBar != null) {
				if(mSkyprogressBar.isShowing()) {
					mSkyprogressBar.dismiss();
				}
			}


			mSkyprogressBar = ListUtils.ProgressLoadingDialogStart(mActivity, getString(R.string.progressTitleGetWebData), getString(R.string.progressGetWebData), true, null);
			mSkyprogressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mSkyprogressBar.dismiss();
                    mActivity.finish();
                }
            });
			} else {
			popupErrorMessageDialog(getString(R.string.popupNetworkUnavailable), 345);
			
		}
	}
	

	protected void closeProgressBar() {
		
		/*progress popup save exit*/
		sethasProgressPopupSave(false);
		
		/*progress popup about app list close*/
		if(mSkyprogressBar != null) {
			if(mSkyprogressBar.isShowing()) {
				mSkyprogressBar.dismiss();
			}
		}
		
		// Hiding a visible footer ends a load-more request, so scroll loading is unlocked again.
		if(mFooterProgressBarLayout != null && mFooterProgressBarLayout.getVisibility() == LinearLayout.VISIBLE ){
			Log.e("testtest", "mFooterProgressBar: "+mFooterProgressBarLayout.getVisibility());
			mFooterProgressBarLayout.setVisibility(LinearLayout.GONE);
			mLoadMoreLock = false;
		}
	}
	
	protected void getBundle(){
		// getArguments must not be null. Missing keys give 0, null or false.
		Bundle b = getArguments();
		mListType = b.getInt("ListType");
		mVendorType = b.getInt("VendorType");
		mItemId =  b.getString("ItemId");
		mArtistId =  b.getString("ArtistId");
		mArtistName =  b.getString("ArtistName");
		mAlbumName = b.getString("AlbumName");
		mKeywords = b.getString("SearchWord");
		mImgUrl = b.getString("ImgUrl");
		mPlayUrl = b.getString("PlayUrl");
		mAlbumId =  b.getString("AlbumId");
		mAudioId = b.getLong("audioIdRec");
		mIsFromFicker = b.getBoolean("PICKER_LIST");
		mIsAdult = b.getBoolean("IsAdultOk");
		mIsNewSearch = b.getBoolean("newSearch");
	}
	
	/**
	 * While true, no footer appears and no more rows are requested. It is set when a request is
	 * sent, on an empty result, and when the server total is reached; message 3 and
	 * closeProgressBar clear it.
	 */
	private boolean mLoadMoreLock = false;
	
	private AbsListView.OnScrollListener mLoadMoreLisenter = new AbsListView.OnScrollListener() {
		
		// These hold the last values from onScroll, because onScrollStateChanged receives no
		// positions.
		int mFirstVisibleItem;
		int mVisibleItemCount;
		int mTotalItemCount;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch(scrollState){
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(mLoadMoreLock == false){
					// Example: first 40, visible 10, total 50 gives 50 >= 50, and 50 < 101. If the
					// server total is at least 50, a load-more message goes to the front of the
					// queue.
					if((mFirstVisibleItem + mVisibleItemCount) >= mTotalItemCount 
							&& mTotalItemCount > 0
							&& mTotalItemCount < 101 ){ //응답결과로 받은 데이터 전체수가 100보다 크면 현재 100 개로 제한
						if(mGetData.getTotalItemCount() >= mTotalItemCount){
							if(Util.chkNetworkEnable(mActivity)){
								if(mFragmentMainHandler !=null){
									mLoadMoreLock = true;
									mFragmentMainHandler.removeMessages(MSG_EVENT_QUERY_MORE_ITEM);
									Message msg = mFragmentMainHandler.obtainMessage(MSG_EVENT_QUERY_MORE_ITEM);
									mFragmentMainHandler.sendMessageAtFrontOfQueue(msg);
								}
							}
							else{
								showToast(getString(R.string.toastNetworkUnavailable));
							}
						}
						else{ //전체 데이터 수가 전체 검색된 수 보다 크면 더이상 새로운 요청은 없음
								mLoadMoreLock = true;
						}
					}
				}
				
				break;
				
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if(mLoadMoreLock == false){
					// During a drag, coming within two rows of the end only shows the footer; the
					// request waits for idle.
					if(  ((mFirstVisibleItem + mVisibleItemCount) + 2) >= mTotalItemCount
							&& mTotalItemCount > 0
							&& mTotalItemCount < 101 ){ //응답결과로 받은 데이터 전체수가 100보다 크면 현재 100 개로 제한
						if(mGetData.getTotalItemCount() >= mTotalItemCount)
							setFooterViewIfEnable();
					}
				}
			break;
			default:
			break;
			}
		}
		@Override 
		public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
			this.mFirstVisibleItem = firstVisibleItem;
			this.mVisibleItemCount = visibleItemCount; 
			this.mTotalItemCount = totalItemCount;
			// The same two-row check as touch scrolling, run on every scroll callback, shows the
			// footer as the end comes near.
			if(mLoadMoreLock == false){
				if(((mFirstVisibleItem + mVisibleItemCount) + 2) >= mTotalItemCount && mTotalItemCount > 0 
						&& mTotalItemCount < 101 ){ //응답결과로 받은 데이터 전체수가 100보다 크면 현재 100 개로 제한
					if(mGetData.getTotalItemCount() >= mTotalItemCount){
						setFooterViewIfEnable();
					}
				}
			}
		}
	};
	
	private void setFooterViewIfEnable(){

		// The footer is shown only with network available and only when it is hidden.
		if(Util.chkNetworkEnable(mActivity) ) {
			if(mFooterProgressBarLayout != null && mFooterProgressBarLayout.getVisibility() == LinearLayout.GONE) {
				mFooterProgressBarLayout.setVisibility(LinearLayout.VISIBLE);
			}
			
		}
	}

    /*listener used by create albumort*/
    private ThumbnailDownloadHandler.OnAlbumartUpdateDoneListener mFragmentAlbumartUpdateDoneListener = new ThumbnailDownloadHandler.OnAlbumartUpdateDoneListener(){

        // Called when an image download finishes and moved to the UI thread. Rows are recycled, so
        // the view's tag is compared with the finished key before the bitmap is set.
        @Override
        public void onAlbumArtUpdate(final ThumbnailDownloadHandler.ParamGetAlbumart passedParam) {
        	final Activity  listFragmentActivity = mActivity;
            listFragmentActivity.runOnUiThread(new Runnable(){
            	
            	public void run(){
            		
            		
            		ThumbnailDownloadHandler.ParamGetAlbumart viewParams = (ThumbnailDownloadHandler.ParamGetAlbumart) passedParam.mAlbumView.getTag();
            		
            		
            		// A matching key takes the cached level-2 bitmap. List type 92 dims it, using
            		// the older int alpha before API 16 and the float 0.3 from API 16 on.
            		if(viewParams != null && viewParams.szKey != null && viewParams.szKey.equals((passedParam.szKey))){
            			
            			Bitmap albumArt = ThumbnailDownloadHandler.getAlbumArt(2, passedParam.szKey);
            			if(albumArt != null){
	            			passedParam.mAlbumView.setImageBitmap(albumArt);
	            			if(mListType == 92) {
	            				if(Build.VERSION.SDK_INT   < Build.VERSION_CODES.JELLY_BEAN){
	            					viewParams.mAlbumView.setAlpha(70);
	            				}
	            				else {
	            					viewParams.mAlbumView.setAlpha(0.3f);
	            				}
	            				
	            			}
            			}
            		}
            		else if(viewParams != null) //유효하지 않은 데이터인경우
            		{
            			// The view now shows another key: that key's cached bitmap is used, or its
            			// download is queued again when nothing is cached.
            			Bitmap currentBitmap = ThumbnailDownloadHandler.getAlbumArt(2, viewParams.szKey);
            			
            			if(currentBitmap != null){
            				viewParams.mAlbumView.setImageBitmap(currentBitmap);
            				if(mListType == 92) {
            					if(Build.VERSION.SDK_INT   < Build.VERSION_CODES.JELLY_BEAN){
	            					viewParams.mAlbumView.setAlpha(70);
	            				}
	            				else {
	            					viewParams.mAlbumView.setAlpha(0.3f);
	            				}
	            			}
            			}
            			else if(mThumbnailDownloadHandler != null) //백그라운드의 요청을 다시 넣을 경우, 별개로 처리해야함
            			{
            				mThumbnailDownloadHandler.enQueueAlbumUrl(viewParams);
            			}
            		}
            	}
            });
        }
    };

    /*=======================================================================*/
    //				Pading for exception problem popup save
    /*=======================================================================*/
    protected void popupErrorMessageDialog(String msgBody, int dialog_id) {
    	// Any open popup is dismissed first, so at most one is kept in mPopupList. If popups are
    	// not allowed, the body and id are saved; with no activity nothing happens.
    	if(mPopupList !=null){
    		mPopupList.dismiss();
    	}
    	
    	if(getisPopupOk() && mActivity !=null ){
    		mPopupList = ListUtils.showSkyInformPopupList(mActivity, msgBody, dialog_id, 2, mOnDialogInformationCallback, null);
    	}
    	else if(!getisPopupOk() && mActivity !=null){
    				sethasErrorPopupSave(true);
    				mStrMessage = msgBody;
    				mDialogId = dialog_id;
    	}
    	
    }
    
    /**
     * Shows a titled one-button dialog whose cancel finishes the activity; when not allowed, it
     * saves the title, body and id and marks the detail form for replay.
     */
    protected void popupServiceStatusMessageDialog(String strTitle, String strDetailErrorMsg, int dialog_id) {
    	if(mPopupList !=null){
    		mPopupList.dismiss();
    	}
    	
    	
    	if(getisPopupOk() && mActivity !=null){
    		mPopupList = ListUtils.showSkyInformOneButtonPopupList(mActivity, strTitle, strDetailErrorMsg, getString(R.string.Confirm), dialog_id, mOnDialogInformationCallback, null);
    		mPopupList.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mActivity.finish();
                }
            });
    	}
    	else if(!getisPopupOk() && mActivity !=null){
    		sethasErrorPopupSave(true);
    		mStrTitle = strTitle;
			mStrMessage = strDetailErrorMsg;
			mDialogId = dialog_id;
			sethasDetailErrorPopup(true);
    	}
    }

    /**
     * Only the latest message is saved while popups are blocked; an earlier saved text is
     * overwritten.
     */
    protected void showToast(String msg){
        if(getisPopupOk() && mActivity !=null){
            if( mToast == null ) {
                mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
            }

            if (mToast != null) {
                mToast.setText(msg);
                mToast.show();
            }
        }
        else {
            mToastMessage = msg;
            sethasToastSave(true);
        }
    }

    private int mEmptyDataType =R.string.online_empty_search;
    /**
     * Remembers that empty text was requested, so onActivityCreated and onResume can reapply it to
     * a rebuilt view.
     */
    protected boolean mFlagNoData = false;

	protected void setEmptyTextView(int string_id) {
    	// The type and flag are recorded even when the text view is missing, to be applied later.
    	mEmptyDataType = string_id;
    	mFlagNoData = true;
    	if(mTextViewEmpty != null) {
    		mTextViewEmpty.setText(mEmptyDataType);
            mTextViewEmpty.setVisibility(View.VISIBLE);
    	}
    }

    public ThumbnailDownloadHandler getOnlineAlbumartHandler(){
        // Null before worker handlers are bound and after onDestroy.
        return mThumbnailDownloadHandler;
    }

    /**
     * The single popup currently shown; each new popup dismisses the previous one first.
     */
    protected SkyMusicPopupList mPopupList = null;		//to save Skypopup window
    
    public void setisPopupOk(boolean flag){
    	isPopupOk = flag;
    }
    
    public boolean getisPopupOk(){
    	return isPopupOk;
    }

    public void sethasErrorPopupSave(boolean flag){
    	mHasErrorPopupSave = flag;
    }
    
    public boolean gethasErrorPopupSave(){
    	return mHasErrorPopupSave;
    }
    
    public void sethasDetailErrorPopup(boolean flag){
    	mHasDetailErrorPopup = flag;
    }

    public boolean gethasDetailErrorPopup(){
    	return mHasDetailErrorPopup;
    }
    
    public void sethasProgressPopupSave(boolean flag){
    	mHasProgressPopupSave= flag;
    }
    
    public boolean gethasProgressPopupSave(){
    	return mHasProgressPopupSave;
    }
    
    public void sethasToastSave(boolean flag){
    	mHasToastSave = flag;
    }
    
    public boolean gethasToastSave(){ 
    	return mHasToastSave;
    }
    
    public void setRestartBySearch(boolean restartBySearch) {
        this.mRestartBySearch = restartBySearch;
    }
    
    public boolean getIsNewSearch(){
    	return mIsNewSearch;
    }
    
    public void setIsNewSearch(boolean isNewSearch){
    	this.mIsNewSearch = isNewSearch;
    }
    
    public boolean getRestartBySearch() {
        return this.mRestartBySearch;
    }
    
    protected ListUtils.OnDialogInformationCallback mOnDialogInformationCallback = new ListUtils.OnDialogInformationCallback() {
        @Override
        public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
            // Id 351 broadcasts the finish-all action and then finishes; the error-quit id
            // finishes only this activity; every other id just closes the popup.
            switch(dialog_id) {
                case 351:
                	mActivity.sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_ALL"));
                    mActivity.finish();
                    break;
                case Global.DIALOG_I_ERROR_QUIT:
                    mActivity.finish();
                    break;
                case Global.DIALOG_I_DO_NOTHING:
                    if(mPopupList!=null){
                        mPopupList.dismiss();
                    }
                	break;
                default:
                    if (mPopupList!=null){
                        mPopupList.dismiss();
                    }
            }
        }
    };
    
    @Override
	public void onCancel(DialogInterface dialog) {
		// The activity finishes with a cancelled result, used when this fragment is registered as
		// a dialog's cancel listener.
		mActivity.setResult(Activity.RESULT_CANCELED);
		mActivity.finish();
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(LOGTAG,"onItemClick");
		// A click shows the tab is in use, so popups are allowed again.
		setisPopupOk(true);
		mFindCursor = getCursor();
		// Copies the clicked row into mAddInfoBundle for startPlayerApp and GetDataHandler case
		// 14. A position the cursor cannot reach leaves the bundle unchanged.
		if((mFindCursor!=null) && (mFindCursor.moveToPosition(position))){
			mAddInfoBundle.putString("Title", mFindCursor.getString(mFindCursor.getColumnIndex("_title")));
			mAddInfoBundle.putString("ArtistName", mFindCursor.getString(mFindCursor.getColumnIndex("_artistname")));
			mAddInfoBundle.putString("AlbumName", mFindCursor.getString(mFindCursor.getColumnIndex("_albumname")));
			mAddInfoBundle.putString("ItemId", mFindCursor.getString(mFindCursor.getColumnIndex("_itemid")));
			mAddInfoBundle.putString("ArtistId", mFindCursor.getString(mFindCursor.getColumnIndex("_artistid")));
			mAddInfoBundle.putString("AlbumId", mFindCursor.getString(mFindCursor.getColumnIndex("_albumid")));
			mAddInfoBundle.putInt("VendorType", mVendorType);
			mAddInfoBundle.putString("PlayUrl", mFindCursor.getString(mFindCursor.getColumnIndex("_playurl")));
			mAddInfoBundle.putString("ImgUrl", mFindCursor.getString(mFindCursor.getColumnIndex("_albumarturl")));
			mAddInfoBundle.putLong("audioIdRec", mAudioId);
			// parseBoolean yields true only for "true" in any case; other text or null gives
			// false.
			mAddInfoBundle.putBoolean("IsAdultOk", Boolean.parseBoolean(mFindCursor.getString(mFindCursor.getColumnIndex("_adultyn"))));
		}
	}
	
	/*Much more click protection when one click at LIST view*/
	private boolean mClickLock = false;
	
	/**
	 * Returns the lock state before the call, so a caller can ignore a click when it returns true.
	 * With 500 while unlocked, it locks, message 7 unlocks after 500 ms, and it returns false; 0
	 * unlocks at once.
	 */
	protected boolean setItemClickLock(int lockTime){
		boolean lockBackUp = mClickLock;
		if(mClickLock == false && lockTime > 0){
			mClickLock = true;
			mFragmentMainHandler.sendEmptyMessageDelayed(7, lockTime); 
		}
		else if(lockTime == 0 ){
			mFragmentMainHandler.removeMessages(7);
			mClickLock = false;
		}
		
		return lockBackUp;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no click follows.
		return true;
	}
    
    protected void startPlayerApp()
    {
    	// State 337 shows a not-available toast for vendor 1 or 2. Otherwise a vendor-specific
    	// intent is built from mAddInfoBundle.
    	if(getApplicationState()== 337){
	        if(mVendorType == 1){
	        		showToast(getString(R.string.Melon) + " " + getString(R.string.online_vendor_application_not_available));
	        	}
	        	else if(mVendorType == 2){
	        		showToast(getString(R.string.Dosirak) + " " + getString(R.string.online_vendor_application_not_available));
	        }
    	}
    	else {
	    	if(mVendorType == 1){
	        	Intent intent = new Intent("com.iloen.melon.MELON_START_STREAMING_ACTION");
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        	intent.addCategory("android.intent.category.DEFAULT");
	        	intent.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_SONGID", mAddInfoBundle.getString("ItemId"));
	        	intent.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_MENUID", "2079");
	        	intent.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_CTYPE", "1");
	        	launchMelonApp(intent);
	        	
	        }
	        else if(mVendorType == 2){
	        	// Keys that onItemClick does not put read as null, or 0 for playTime.
	        	Intent intent = new Intent(Intent.ACTION_VIEW);       
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	    		intent.setType("application/vnd.ktmusic.player");
	    		Bundle b =  new Bundle();
	    		b.putString("SONG_ID",mAddInfoBundle.getString("ItemId"));
	    		b.putString("SONG_TITLE",mAddInfoBundle.getString("Title"));
	    		b.putString("ARTIST_TITLE",mAddInfoBundle.getString("ArtistName"));
	    		b.putString("ABM_IMG_PATH",mAddInfoBundle.getString("ImgUrl"));
	    		b.putString("STREAM_SVC_YN",mAddInfoBundle.getString("streamSVC"));
	    		b.putString("DOWN_SVC_YN",mAddInfoBundle.getString("donwSVC"));
	    		b.putInt("PLAY_TIME",mAddInfoBundle.getInt("playTime"));
	    		// "true" in any case gives Y; anything else, null included, gives N.
	    		if(Boolean.parseBoolean(mAddInfoBundle.getString("adultSong"))){
	    			b.putString("ADLT_SONG_YN","Y");
	    		}else{
	    			b.putString("ADLT_SONG_YN","N");
	    		}
	    		b.putString("ARTIST_ID",mAddInfoBundle.getString("ArtistId"));
	    		b.putString("ABM_ID",mAddInfoBundle.getString("AlbumId"));
	    		b.putString("MV_SVC_YN",mAddInfoBundle.getString("MVYN"));
	    		b.putString("LYRICS_YN",mAddInfoBundle.getString("lyricsYN"));
	    		b.putString("ADLT_MV_YN",mAddInfoBundle.getString("adultMVYN"));
	    		intent.putExtras(b);
	    		launchOllehApp(intent);
	    	}
    	}
    }
    
    private int getApplicationState(){
    	// Vendors other than 1 and 2 keep 336.
    	int appState = 336;
    	if(mVendorType == 1){
    		appState = MusicUtils.getApplicationState(mActivity, "com.iloen.melon");
    	}
    	else if(mVendorType == 2){
    		appState = MusicUtils.getApplicationState(mActivity, "com.ktmusic.dosirak");
    		// For vendor 2, a primary-package result of 338 is replaced by the alternate package's
    		// state only when that is 337 or 336.
    		if(appState == 338){
    			int fallbackAppState = MusicUtils.getApplicationState(mActivity, "com.ktmusic.dosirakg");
            		if(fallbackAppState == 337 ){
            			appState = 337;
            		}
            		else if(fallbackAppState == 336){
            			appState = 336;
            		}
            }
    	}
    	return appState;
	}
    
    private void launchMelonApp(Intent i){
    	// When no activity handles the intent, a toast explains and the row's PlayUrl opens
    	// instead, or the store page when PlayUrl is null.
    	if(mActivity.getPackageManager().resolveActivity(i,0) !=null){
			startActivity(i);
		}
		else{
			showToast(getString(R.string.Melon) + " " + getString(R.string.popupMMClientFailToLaunchApplication));
			String url = mAddInfoBundle.getString("PlayUrl");
			Intent melon = new Intent(Intent.ACTION_VIEW);
			if(url!=null){
				melon.setData(Uri.parse(url));
			}
			else{
				melon.setData(Uri.parse("market://details?id=com.iloen.melon"));
			}
			startActivity(melon);
		}
	}
    
    private void launchOllehApp(Intent i){
    	
			// The generic intent must resolve first. It is then pinned to the primary package,
			// falling back to the alternate one, and a toast shows if neither resolves.
			if(mActivity.getPackageManager().resolveActivity(i,0) !=null){
				i.setPackage("com.ktmusic.dosirak");
				if(mActivity.getPackageManager().resolveActivity(i,0)==null){
					i.setPackage("com.ktmusic.dosirakg");
				}
				
	        	if( mActivity.getPackageManager().resolveActivity(i,0)!= null){
	        			startActivity(i);
	        	}
	        	else{
	        		showToast(getString(R.string.online_service_service_status_not_found_olleh));
	        	}
				
			}else{
				
				// When the generic intent does not resolve, a package-only intent decides between
				// the install prompt and the store page.
				Intent checkOllehIconApp = new Intent();
				checkOllehIconApp.setPackage("com.ktmusic.dosirak");
				if(mActivity.getPackageManager().resolveActivity(checkOllehIconApp,0) !=null){
					startInstallOllehMusicApk();
				}
				else{
	            	//For OPEN Market about olleh app
					Intent googleMarketOlleh = new Intent(Intent.ACTION_VIEW);
		        	googleMarketOlleh.setData(Uri.parse("market://details?id=com.ktmusic.dosirakg"));
		        	startActivity(googleMarketOlleh);
				}
			}
	}
	
	private void startInstallOllehMusicApk(){

		// Yes starts the download request; No closes the prompt kept in mPopupList.
		ListUtils.OnDialogQuestionCallback mOnDialogQuestionCallback = new ListUtils.OnDialogQuestionCallback(){

			@Override
			public void onDialogYesSelected(DialogInterface dialog,	int dialog_id, View v) {
				downloadVendorApplication();
			}

			@Override
			public void onDialogNoSelected(DialogInterface dialog, int dialog_id, View v) {
				mPopupList.dismiss();
			}
	    };

		mPopupList = ListUtils.showSkyAskPopupList(mActivity, getString(R.string.Confirm), getString(R.string.online_download_confirm_message), 
						347, mOnDialogQuestionCallback, null, false);
	}
	
	private void downloadVendorApplication(){
		// The download broadcast is sent only when a usable SIM is reported, and only receivers
		// holding the named permission get it.
		boolean isSimAvailable = MusicLibraryUtils.isAvailableSimStatus(mActivity);
		if(isSimAvailable){
			try{
					showToast(getString(R.string.popupMMClientFailToLaunchApplicationOlleh));
					Intent intent = new Intent("com.kt.olleh.intent.action.FORCE_DOWNLOAD_RECEIVED");
					intent.putExtra("download_type", "EXT_APP");
					intent.putExtra("contents_id", "20000003052534");
					intent.putExtra("package_name", "com.ktmusic.dosirak");
					intent.putExtra("p_mode", 0);
					mActivity.sendBroadcast(intent, "com.kt.olleh.permission.DOWNLOAD");

				}catch(ActivityNotFoundException e){
					showToast(getString(R.string.online_fail_download_Application));
				}
			}
			else{
				showToast(getString(R.string.online_usim_check_not_available) + "\n" + getString(R.string.online_fail_download_Application));
			}
	}

    protected void startShowWebLyrics(String itemID){

    	// Without network only a toast appears. Otherwise a new loading dialog replaces any
    	// showing one, and cancelling it cancels the current request.
    	if(!Util.chkNetworkEnable(mActivity) )
    	{
    		showToast(getString(R.string.toastNetworkUnavailable));
    	}
    	else {
    		if(mSkyprogressBar != null) {
    			if(mSkyprogressBar.isShowing()) {
    				mSkyprogressBar.dismiss();
    			}
    		}
    		mSkyprogressBar = ListUtils.ProgressLoadingDialogStart(mActivity, getString(R.string.progressTitleGetWebData), getString(R.string.progressGetWebData), true,null);
    		mSkyprogressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mGetData.cancelGetData(mListType);
					}
			});

    		// Requires mGetDataHandler to be bound; the item id travels in obj to case 15 on the
    		// worker.
    		Message msg = mGetDataHandler.obtainMessage(15);
    		msg.obj = itemID;
    		mGetDataHandler.sendMessage(msg);
    	}
    }
}
