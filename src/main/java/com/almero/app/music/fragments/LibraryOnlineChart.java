/*
 * Shows an online chart or online search result as a list, loading pages on a worker thread and
 * applying the results on the main thread. doAyncQueryList opens a progress dialog and posts a
 * query to OnlineBackgroundHandler, which asks the DB manager for a chart, a further page or a
 * search, with itself as the response listener. onResponse builds a cursor from the rows already
 * shown plus the new items and posts EVENT_QUERY_COMPLETE to OnlineListHandler, which hands it to
 * afterQuery or maps the error code in showMMClientResponseErrorProcess. The adapter cursor is
 * guarded by mCursorLock and mListHandler by mListHandlerLockObject, because worker and executor
 * threads read both. Item clicks and "play all" build intents for an external streaming app, which
 * are started through delayed main-handler messages.
 */
package com.almero.app.music.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.adapter.MusicNormalAdapter;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.library.CommonThreadHandler;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyProgressDialog;
import com.almero.multimedia.api.ServiceStatusInfo;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.data.vendor.MelonFeedData;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Registers itself as the list view's item click listener in onActivityCreated, so row taps arrive
 * in onItemClick.
 */
public class LibraryOnlineChart extends LibraryBase implements AdapterView.OnItemClickListener {

	/**********************************************************************************
	 *  OnlineListHandler
	 *
	 **********************************************************************************/
	public class OnlineListHandler extends LibraryBase.MainListHandler {
		/**
		 * Online events are numbered from 6 upward so that subtracting EVENT_ONLINE_HANDLER_BASE
		 * gives an index into event_string_table; for example EVENT_LIST_UPDATE is 7 and maps to
		 * entry 1.
		 */
		public static final int EVENT_ONLINE_HANDLER_BASE = 6;
		public static final int EVENT_QUERY_COMPLETE = EVENT_ONLINE_HANDLER_BASE;
		public static final int EVENT_LIST_UPDATE = EVENT_ONLINE_HANDLER_BASE + 1;
		public static final int EVENT_MMCLIENT_SERVICE_ERROR_NOTI = EVENT_ONLINE_HANDLER_BASE + 2;
		public static final int EVENT_NORMAL_SEARCH_REQUEST = EVENT_ONLINE_HANDLER_BASE + 3;
		/**
		 * Entries must stay in the same order as the constants above, because the log line indexes
		 * this table by offset from the base.
		 */
		private final String[] event_string_table = {
				"EVENT_QUERY_COMPLETE",
				"EVENT_LIST_UPDATE",
				"EVENT_MMCLIENT_SERVICE_ERROR_NOTI",
				"EVENT_NORMAL_SEARCH_REQUEST",
				};
		/**
		 * Exclusive upper bound: it equals 10, so the range of online events is 6 to 9.
		 */
		public static final int EVENT_ONLINE_HANDLER_MAX = EVENT_NORMAL_SEARCH_REQUEST + 1;
		
		public OnlineListHandler() {
			super();
		}

		@Override
		public void handleMessage (Message msg){
			// The base handler sees every message first. The range check below then drops any code
			// this subclass does not own.
			super.handleMessage(msg);

			// Codes outside 6..9, such as 5 or 10, stop here after base handling. This also keeps
			// the table index in 0..3.
			if(msg.what < EVENT_ONLINE_HANDLER_BASE || msg.what >= EVENT_ONLINE_HANDLER_MAX)
				return;
			
			MLog.i("OnlineListHandler handleMessage:"+event_string_table[msg.what - EVENT_ONLINE_HANDLER_BASE] +"("+msg.what+") arg1:"+msg.arg1+" arg2:"+msg.arg2);

			// mListHandler is set to null in onDestroy, so messages still queued after that are
			// ignored.
			if(mListHandler != null){
				switch(msg.what){
				case EVENT_QUERY_COMPLETE:
					// arg2 carries the result code, and 0 means success. A success may still carry
					// a null cursor, which afterQuery treats as an empty result; any other code
					// goes to the error mapping.
					if(msg.arg2 == 0){
						afterQuery((Cursor) msg.obj);
					}else{
						showMMClientResponseErrorProcess(msg.arg2);
					}
					
					// The dialog is dismissed whether the query succeeded or failed. For a
					// load-more request, its dismiss listener is what releases mLoadMoreLock.
					if(mDataRecevingDialog != null){
						mDataRecevingDialog.dismiss();
					}
					break;
					
				case EVENT_LIST_UPDATE:
					if(mListAdapter != null && mListAdapter.getAdapterHelper() != null){
						mListAdapter.getAdapterHelper().notifyDataSetChanged();
					}
					break;
					
				case EVENT_MMCLIENT_SERVICE_ERROR_NOTI:
					if(msg.obj != null) {
						// arg1 is the code parsed by mServiceStatusResponseListener. -2 and -1
						// show a one-button popup whose ID later arrives in onDialogDismissed, and
						// ID 351 finishes every list there. Any other code shows a toast.
						switch(msg.arg1) {
						case -2:
							informPopupListButton(getString(R.string.TitleMMClientServerWorking), (String)msg.obj, 345);
							break;
						case -1:
							// Records the flag before the popup appears, so it is stored even if
							// the user never dismisses it.
							MusicLibraryUtils.setPreference(getActivity(), "onlineServiceEnd", true);
							informPopupListButton(getString(R.string.TitleMMClientServerExpire), (String)msg.obj, 351);
							break;
						default:
							showToast(R.string.network_error_server_message);
							synchronized(mCursorLock){
								// Closes the screen only when it has nothing to show. A list that
								// already has rows stays open with just the toast.
								if (isCursorEmpty(getCursor())) {
									getActivity().finish();
								}
							}
							break;
						}
					}
					break;
					
				case EVENT_NORMAL_SEARCH_REQUEST:
					// While a query is still marked as running, the search is deferred by
					// re-posting a copy every 50 ms. The copy is needed because the Looper
					// recycles the original message after this method returns.
					if (mListBackgroundQueryFlag) {
						MLog.i("VMusicSearchTag", "searching. retry... "); // for debug
						sendMessageDelayed(Message.obtain(msg), 50);
					} else {
						// Stores the new list info in the fragment arguments and in the adapter
						// helper, then starts a fresh query that clears the current cursor.
						LibraryCategoryInfo listInfo = (LibraryCategoryInfo) msg.obj;
						getArguments().putParcelable("com.almero.app.music.extras.listinfo", listInfo);
						mListAdapter.getAdapterHelper().changeListInfo(listInfo);
						doAyncQueryList(true);
					}
					break;
					
				}
			}
		}
	}
	 
	/**********************************************************************************
	 *  OnlineBackgroundHandler
	 *
	 **********************************************************************************/
	public class OnlineBackgroundHandler extends Handler implements AbstractMultimediaClient.OnResponseListener{
		/**
		 * Background events start at 0, so event_string_table is indexed by msg.what directly.
		 */
		public static final int ONLINE_BACKGROUND_EVENT_BASE = 0;
		public static final int ONLINE_BACKGROUND_EVENT_QUIT_SYNC = ONLINE_BACKGROUND_EVENT_BASE;
		public static final int ONLINE_BACKGROUND_EVENT_QUERY_LIST = ONLINE_BACKGROUND_EVENT_QUIT_SYNC + 1;
		private final String[] event_string_table = {
				"ONLINE_BACKGROUND_EVENT_QUIT_SYNC",
				"ONLINE_BACKGROUND_EVENT_QUERY_LIST",
				};
		public static final int ONLINE_BACKGROUND_EVENT_MAX = ONLINE_BACKGROUND_EVENT_QUERY_LIST+1;

		/**
		 * Monitor for the handshake between clearMessage on the main thread and the QUIT_SYNC
		 * message on the worker thread.
		 */
		private Object mWorkerProcessingLock = new Object();

		MusicDBManager mDBInterface;

		public OnlineBackgroundHandler(Looper looper, MusicDBManager dbInterface){
			super(looper);
			mDBInterface = dbInterface;
		}

		/**
		 * Called from onDestroyView. It drops all pending work, queues QUIT_SYNC and blocks until
		 * the worker handles it, so any query already in progress on the worker finishes before
		 * the fragment tears down. wait() releases the monitor, which lets the worker acquire it
		 * and notify.
		 */
		public void clearMessage(){
			MLog.i("OnlineBackgroundHandler clearMessage()");
			synchronized (mWorkerProcessingLock) {
				// A null token removes every pending callback and message on this handler.
				removeCallbacksAndMessages(null);
				sendEmptyMessage(ONLINE_BACKGROUND_EVENT_QUIT_SYNC);
				MLog.w("Waiting OnlineBackgroundHandler Over");
				try{
					mWorkerProcessingLock.wait();
				}catch(InterruptedException ex){
					ex.printStackTrace();
				}
			} 
		}

		@Override
		public void handleMessage (Message msg){
			super.handleMessage(msg);

			MLog.d("OnlineBackgroundHandler handleMessage:"+msg.what+" arg1:"+msg.arg1+" arg2:"+msg.arg2);
			// The guard keeps unknown codes from indexing past the table; they are still logged by
			// the line above.
			if(msg.what < ONLINE_BACKGROUND_EVENT_MAX)
				MLog.d("OnlineBackgroundHandler handleMessage:"+event_string_table[msg.what] +"("+msg.what+") arg1:"+msg.arg1+" arg2:"+msg.arg2);

			// onDestroyView sets mLoaderHandler to null only after clearMessage returns, so
			// QUIT_SYNC still passes this check and reaches notifyAll.
			if(mLoaderHandler != null){

				switch(msg.what){

				case ONLINE_BACKGROUND_EVENT_QUIT_SYNC:{
					synchronized (mWorkerProcessingLock){
						// Wakes the main thread blocked in clearMessage.
						mWorkerProcessingLock.notifyAll();
					}
				}break;

				case ONLINE_BACKGROUND_EVENT_QUERY_LIST:{
					// arg1 is the list category and arg2 the number of rows already loaded, which
					// is 0 for a fresh query.
					int category = msg.arg1;
					int startPosition = msg.arg2;
					int resultCode = 0;
					// Category 29 is the search. An empty search text posts a successful null
					// result at once without contacting the service, and afterQuery then handles
					// the null cursor.
					if(category == 29){
						if(mDBInterface != null){
							if (TextUtils.isEmpty(mListInfo.getExtraValue())) {
					    		Message mainHandlerMsg = mListHandler.obtainMessage(OnlineListHandler.EVENT_QUERY_COMPLETE, 0, 0);
					    		mainHandlerMsg.obj = null;
					    		mListHandler.sendMessage(mainHandlerMsg);
							} else {
								resultCode = mDBInterface.searchMelonChart(mListInfo.getExtraValue(), this);
							}
						}
					}else{
						if(mDBInterface != null){
							// A start position of 0 fetches the first page; anything larger
							// continues from that offset. For example, with 50 rows loaded the
							// scroll listener sends arg2 = 50 and the request for more rows begins
							// there.
							if(startPosition <= 0){
								// getMMClientChartType throws for any category that is not one of
								// the three charts, so only chart categories may reach this
								// branch.
								resultCode = mDBInterface.requestMelonChart(getMMClientChartType(category), this);
							}else{
								resultCode = mDBInterface.requestMoreMelonChart(getMMClientChartType(category), startPosition, this);
							}
						}
					}
					
					// Only a negative code is reported from here, as a completed query with the
					// code in arg2; showMMClientResponseErrorProcess maps it (for example -1
					// becomes the network-unavailable toast). For other codes the result is
					// expected through onResponse.
					if(resultCode < 0){
						synchronized (mListHandlerLockObject) {
							if(mListHandler != null){
					    		Message mainHandlerMsg = mListHandler.obtainMessage(OnlineListHandler.EVENT_QUERY_COMPLETE, 0, resultCode);
					    		mainHandlerMsg.obj = null;
					    		mListHandler.sendMessage(mainHandlerMsg);
							}
						}
					}
				}break;
				}
			}
		}


		////////////////////////////////////////////////////
		// OnResponseListener
		////////////////////////////////////////////////////
		@Override
		public void onResponse(Object feedItem, int resultCode) {
			
			// Responses are dropped once the DB manager reports that the chart request is no
			// longer active.
			if(mDBInterface == null || !mDBInterface.isMelonChartActive()) return;

			MLog.i("onResponse + resultCode = " + resultCode);
			synchronized (mListHandlerLockObject) {
				if(mListHandler != null){
					// Starts as a success with arg2 = 0. The branches below either attach a cursor
					// or leave obj null.
					Message mainHandlerMsg = mListHandler.obtainMessage(OnlineListHandler.EVENT_QUERY_COMPLETE, 0, 0);
					// resultCode 1 is the only success. Any other code is sent with arg2 = -2,
					// which showMMClientResponseErrorProcess turns into the failure toast.
					if(resultCode == 1){
						ArrayList<FeedItem> items = null;
						FeedData feedData = (FeedData) feedItem;
						if(feedData != null)
							items = feedData.getFeedItems();
						
						// When nothing is received, a success with a null cursor is sent.
						// afterQuery then shows the no-contents view for search, and for other
						// categories shows a toast and finishes.
						if(items == null || items.size() == 0){
							mainHandlerMsg.obj = null;
							mainHandlerMsg.arg2 = 0; // 검색 결과 없음
						}else{
							// Under the cursor lock, builds the new cursor from a copy of the rows
							// currently shown together with the received items. This lets a
							// load-more response extend the list rather than replace it.
							synchronized(mCursorLock){
								// If the adapter is already gone, obj stays null and the response
								// is treated as an empty success.
								if (mListAdapter != null) {
									Cursor originCursor = getCursor();
									ArrayListCursor copyCursor= null;
									
									copyCursor = MusicDBInfo.CopyMelonCursor(originCursor);
									
									mainHandlerMsg.obj = MusicLibraryUtils.makeMelonCursor(copyCursor, items, (ArrayList) feedData.getItems()); 
								}
							}
						}
					}else{
						mainHandlerMsg.obj = null;
						mainHandlerMsg.arg2 = -2;
					}
					mListHandler.sendMessage(mainHandlerMsg);
				}
			}
		}
		////////////////////////////////////////////////////
	}

	/**********************************************************************************
	 *  ChartPlayAll
	 *
	 **********************************************************************************/
	class ChartPlayAll implements Callable<Intent>{

		/**
		 * The adapter's live cursor at the moment the menu item was chosen. call() reads it under
		 * mCursorLock because the main thread may swap it in the meantime.
		 */
		Cursor mCursor = null;
		Future<Intent> mFuture;
		/**
		 * Released by setFuture once the Future from the executor has been stored.
		 */
		CountDownLatch mLatch = null;

		public void setFuture(Future<Intent> f){
			mFuture = f;
			mLatch.countDown();
		}

		public ChartPlayAll(Cursor c){
			mCursor = c;
			mLatch = new CountDownLatch(1);
		}

		@Override
		public Intent call() {
			String strList = new String();
			Cursor c = mCursor;

			if(c != null){
				synchronized(mCursorLock) {				
					for(int i=0;i<c.getCount();i++){
						c.moveToPosition(i);
						strList = strList + MusicDBInfo.getCursorString(c, MusicDBInfo.COLUMN_MM_CLIENT_ITEMID);
						if(c.getCount() != i+1){
							strList = strList + ",";
						}
					}
				}
			}

			// Streaming intent for an external app, carrying the joined ID list and fixed menu and
			// type extras.
			Intent melonLaunch = new Intent("com.iloen.melon.MELON_START_STREAMING_ACTION");
			melonLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			melonLaunch.addCategory(Intent.CATEGORY_DEFAULT);
			melonLaunch.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_SONGID", strList);
			melonLaunch.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_MENUID", "2079");
			melonLaunch.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_CTYPE", "1");
			// When an activity resolves the intent, it is posted to the main handler with what
			// code 1 after 300 ms. Otherwise a toast is shown and a store page intent is posted
			// instead.
			if(getActivity().getPackageManager().resolveActivity(melonLaunch, 0) != null){
				synchronized(mListHandlerLockObject){
					if(mListHandler != null){
						Message msg = mListHandler.obtainMessage(1, melonLaunch);
						mListHandler.sendMessageDelayed(msg,300);
					}
				}
			}
			else{
				// The toast must run on the UI thread, because call() runs on an executor thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(getString(R.string.Melon) +" "+ getString(R.string.popupMMClientFailToLaunchApplication));
					}
				});
				Intent melonMarket = new Intent(Intent.ACTION_VIEW);
				melonMarket.setData(Uri.parse("market://details?id=com.iloen.melon"));
				
				synchronized(mListHandlerLockObject){
					if(mListHandler != null){
						Message msg = mListHandler.obtainMessage(MainListHandler.EVENT_START_ACTIVITY, melonMarket);
						mListHandler.sendMessageDelayed(msg,300);
					}
				}
				// Returns whichever intent was scheduled, either the streaming launch or the store
				// page.
				melonLaunch = melonMarket;
			}
			return melonLaunch;
		}
	}

	/**********************************************************************************
	 *  Normal MMClient Handler
	 *
	 **********************************************************************************/
	MusicAdapterHandler mListAdapter;
	/**
	 * Created in onCreate. It gets the first chance at menu preparation and handles every menu
	 * item except play-all.
	 */
	ListNormalModeImp mListNormalModeImp;

	/**
	 * Set when a load-more request starts. It is cleared only by that request's progress dialog
	 * dismiss listener, so one page is requested at a time.
	 */
	private boolean mLoadMoreLock = false;
	protected ListView mListView;
	protected SkyProgressDialog mDataRecevingDialog = null;
	/**
	 * Worker threads created in onCreateView and stopped in onDestroyView. The first worker's
	 * looper runs OnlineBackgroundHandler, and the second runs the thumbnail downloads.
	 */
	MusicWorker mMMClientWorker = null;
	MusicWorker mAlbumartDownloadWorker = null;
	ThumbnailDownloadHandler mMMClientAlbumartHandler = null;
	OnlineBackgroundHandler mLoaderHandler = null;
	long timelaps = 0;

	private EditText mSearchEditText;
	private SearchView mSearchView;

    /**
     * Submitting is handled exactly like a text change. Each normal change cancels the pending
     * search and schedules a new one 1500 ms later; for example, typing "a" then "ab" within 1.5 s
     * runs only the "ab" search.
     */
    SearchView.OnQueryTextListener mQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			MLog.d("VMusicSearchTag", "onQueryTextSubmit: " + query);
			return onQueryTextChange(query);
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			MLog.d("VMusicSearchTag", "onQueryTextChange: " + newText);
			// A few fixed query strings send a broadcast or toggle a preference and then finish
			// the activity, instead of searching.
			if (newText.equals("##1475#")) {
				Intent intent = new Intent("com.almero.app.music.action.DRM_HIDDEN_INIT");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else if (newText.equals("##3695#")) {
				Intent intent = new Intent("com.almero.app.music.action.DRM_HIDDEN_SERVER");
				getActivity().sendBroadcast(intent);
				getActivity().finish();
			} else if (newText.equals("##1#")) {
				// Flips the "devMenuEnable" preference and reports the new state in a toast.
				boolean curState = MusicLibraryUtils.getPreference(getActivity(), "devMenuEnable", false);
				MusicLibraryUtils.setPreference(getActivity(), "devMenuEnable", !curState);
				showToast("developer setting menu " + (curState ? "closed " : "opened"));
				getActivity().finish();
			} else {
				// Stores the normalized text as the list's extra value. The background handler
				// reads it for the search category.
				mListInfo.setExtraValue(MusicLibraryUtils.getTextString(newText));
				mListHandler.removeMessages(OnlineListHandler.EVENT_NORMAL_SEARCH_REQUEST);
				Message searchMsg = mListHandler.obtainMessage(OnlineListHandler.EVENT_NORMAL_SEARCH_REQUEST, mListInfo);
				mListHandler.sendMessageDelayed(searchMsg, 1500);
			}
			return true;
		}
    };

    /**
     * Returning false keeps SearchView's default close behavior.
     */
    SearchView.OnCloseListener mCloseListener = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			return false;
		}
	};

    /**
     * Handles only the search action with non-empty text, and mSearchView must exist: it hides the
     * keyboard, clears focus and consumes the event. The query itself already arrives through the
     * text listener.
     */
    TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
			MLog.d("VMusicSearchTag", "onEditorAction: " + v.getText() + " actionId: " + actionId);
			boolean bResult = false;

			if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().length() > 0 && mSearchView != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
				mSearchView.clearFocus();
				bResult = true;
			}

			return bResult;
		}
	};

	 /**
	  * onScroll records the latest positions; when scrolling settles, reaching the last row
	  * requests the next page. For example, 50 rows with first visible 42 and 8 visible gives 42 +
	  * 8 >= 50, so rows from 50 are requested. Requests stop once 100 rows are loaded.
	  */
	 private AbsListView.OnScrollListener mLoadMoreLisenter = new AbsListView.OnScrollListener() {

		int mFirstVisibleItem;
		int mVisibleItemCount;
		int mTotalItemCount;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			MLog.d("onScrollStateChanged scrollState:" + scrollState);

			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				
				if(!mLoadMoreLock){
					if (mFirstVisibleItem + mVisibleItemCount >= mTotalItemCount) {
						if (mTotalItemCount > 0 && mTotalItemCount < 100 && getCursor() != null) {
							if(Util.chkNetworkEnable(getActivity())){
								mLoadMoreLock = true;
								if(mLoaderHandler != null){
									// Calls the base version directly, skipping this class's
									// override, so the current cursor is kept and no second
									// first-page query is posted.
									LibraryOnlineChart.super.doAyncQueryList(false);
									Message msg = mLoaderHandler.obtainMessage(OnlineBackgroundHandler.ONLINE_BACKGROUND_EVENT_QUERY_LIST, mListInfo.getCategoryType(), getCursor().getCount());
									// Placed at the front of the queue so the page request runs
									// before any other queued background work.
									mLoaderHandler.sendMessageAtFrontOfQueue(msg);
								}
								if(mDataRecevingDialog != null){
									mDataRecevingDialog.dismiss();
								}
								// Unlike the dialog in doAyncQueryList, cancelling this one only
								// cancels the request and leaves the screen open.
								mDataRecevingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), getString(R.string.progressTitleGetWebData), getString(R.string.progressGetWebData), true, null);
								mDataRecevingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
									
									@Override
									public void onCancel(DialogInterface dialog) {
										mMusicDBManager.cancelMelonChart();
									}
								});
								mDataRecevingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
									
									@Override
									public void onDismiss(DialogInterface arg0) {
										// Releases the load-more lock. Dismissal happens when
										// EVENT_QUERY_COMPLETE arrives, when a new dialog replaces
										// this one, or when the view is destroyed.
										mLoadMoreLock = false;
									}
								});
							}else{
								showToast(R.string.toastNetworkUnavailable);
							}
						}
					}
				}
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			mFirstVisibleItem = firstVisibleItem;
			mVisibleItemCount = visibleItemCount;
			mTotalItemCount = totalItemCount;
		}
	};

	/**********************************************************************************
	 *  LifeCycle - onCreate
	 *
	 **********************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The normal-mode helper is shared with the play interface.
		mListNormalModeImp = ListNormalModeImp.getInstance(this, mListInfo);
		mPlayInterface = new PlayInterfaceImp(this, mListNormalModeImp);
		
		synchronized (mListHandlerLockObject){
			// Created under the lock because background threads test and use mListHandler under
			// the same lock.
			mListHandler = new OnlineListHandler();
		}
		
		// 29: online search category
		if (mListInfo.isCategory(29)) {
			// The search view is installed only for category 29 and replaces the action bar's
			// custom view.
			initSearchView();
		}
	}


	/**********************************************************************************
	 *  LifeCycle - onCreateView
	 *
	 **********************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container no view is made and no workers start. mLoaderHandler stays null, so
		// later query calls post nothing.
		if(container == null) {
			return null;
		}

		int layout_id = R.layout.fragment_list_normal;
		
		View view = inflater.inflate(layout_id, container, false);

		// Two worker threads are created each time the view is created. Both are stopped in
		// onDestroyView.
		mMMClientWorker = new MusicWorker("Multimedia Client Process Worker");
		mAlbumartDownloadWorker =  new MusicWorker("Multimedia Client Albumart Download Thread");

		mLoaderHandler = new OnlineBackgroundHandler(mMMClientWorker.getLooper(), mMusicDBManager);

		// The 2 passed here matches the first argument of getAlbumArt in
		// mAlbumartUpdateDoneListener, which reads bitmaps from the same store.
		mMMClientAlbumartHandler = new ThumbnailDownloadHandler(getActivity(), 2, mAlbumartDownloadWorker.getLooper());
		mMMClientAlbumartHandler.setOnAlbumartDoneListener(mAlbumartUpdateDoneListener);

		return view;
	}

	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		if (getView() != null) {
			mListAdapter = new MusicAdapterHandler(getActivity(), this);

			mListView = (ListView)(getView().findViewById(R.id.skylistview));

			if (mListView != null && mListAdapter != null) {
				mListView.setOnItemClickListener(this);

				// For the search category, the list layout can take focus in touch mode.
				if (mListInfo.isCategory(MUSICLIB_CATEGORY_SEARCH)) {
					View listLayoutView = getView().findViewById(R.id.list_layout);
					if (listLayoutView != null) {
						listLayoutView.setFocusableInTouchMode(true);
					}
				}

				MusicNormalAdapter NormalAdapter = new MusicNormalAdapter(getActivity(), mListAdapter, mListInfo, mCursorLock);
				// Only online chart categories load more rows on scroll.
				if (mListInfo.isOnlineChartCategory())
					mListView.setOnScrollListener(mLoadMoreLisenter);
				mListAdapter.setAdapter(NormalAdapter, mListView);
				mListView.setAdapter(NormalAdapter);
				mListView.setFastScrollEnabled(true);
				mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
				mListView.setDividerHeight(1);
				mListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
				mListView.setFadingEdgeLength(0);
				mListView.setOnHierarchyChangeListener(mOnHierarchyChangedListener);

				// Starts the first query and clears any old cursor. The rest of the setup above
				// must already be done, because the result is applied to mListAdapter.
				doAyncQueryList(true);
			}
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// Search screens return focus to the search view when the fragment resumes.
		if (mListInfo.isCategory(MUSICLIB_CATEGORY_SEARCH) && mSearchView != null && !mSearchView.hasFocus()) {
				mSearchView.requestFocus();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Hides the soft keyboard of the search field while paused.
		if (mListInfo.isCategory(MUSICLIB_CATEGORY_SEARCH) && mSearchEditText != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
		}

		super.onPause();
	}

    @Override
    public void onStop() {
        // Detaches the status listener so a late status response does not post to this fragment.
        if(mServiceStatusInfo != null) {
        	mServiceStatusInfo.setOnResponseListener(null);
        }

        super.onStop();
    }

	@Override
	public void onDestroyView() {
		// Under the cursor lock, the cursor is detached from the adapter before it is closed, so
		// no reader sees a closed cursor. getCursor returns null afterwards.
		if(mListAdapter != null){
			synchronized (mCursorLock) {
				Cursor cursor = getCursor();
				mListAdapter.changeCursor(null);
				mListAdapter.clearAll();
				mListAdapter = null;
				if(cursor != null)
					cursor.close();	
			}
		}

		// Stops thumbnail work and trims the shared cache.
		if(mMMClientAlbumartHandler != null){
			mMMClientAlbumartHandler.destroy();
			mMMClientAlbumartHandler.removeCallbacksAndMessages(null);
			CommonThreadHandler.getInstance().deleteCacheUnderSize(getActivity());
			mMMClientAlbumartHandler = null;
		}

		// Must run before the first worker is stopped: clearMessage waits for QUIT_SYNC to be
		// handled on that worker's looper, and a stopped looper would never handle it.
		if(mLoaderHandler != null){
			mLoaderHandler.clearMessage();
			mLoaderHandler = null;
		}

		if(mAlbumartDownloadWorker != null){
			mAlbumartDownloadWorker.stopWorkerNoSync();
			mAlbumartDownloadWorker = null;
		}

		if(mMMClientWorker != null){
			mMMClientWorker.stopWorkerNoSync();
			mMMClientWorker = null;
		}

		// Dismisses any progress dialog still showing before the base class destroys the view.
		if(mDataRecevingDialog != null){
			mDataRecevingDialog.dismiss();
			mDataRecevingDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		setHasOptionsMenu(false);
		
		// Cleared under the lock so background callbacks that check mListHandler under it see
		// either a live handler or null.
		synchronized (mListHandlerLockObject){
			mListHandler.clearMessage();
			mListHandler = null;
		}
		
		super.onDestroy();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		// Fast scroll is turned off during the configuration change and back on 500 ms later. The
		// runnable checks both fields because the view or handler may be gone by then.
		if(mListView != null && mListHandler != null && mListView.isFastScrollEnabled()){
			mListView.setFastScrollEnabled(false);
			
			mListHandler.postDelayed(new Runnable() {
				public void run() {
					if(mListHandler != null && mListView != null){
						mListView.setFastScrollEnabled(true);
					}
				}
			}, 500);
		}
	}

	/**********************************************************************************
	 *  Menu
	 *
	 **********************************************************************************/
	@Override
    public boolean prepareOptionsMenuInFragment(Menu menu){
		MLog.d("prepareOptionsMenuInFragment");
		
		// The normal-mode helper prepares the menu first; the base class runs only when the helper
		// returns false.
		if(mListNormalModeImp.prepareOptionsMenuInFragment(menu)){
			return true;
		}
    	return super.prepareOptionsMenuInFragment(menu);
    }

	@Override
	public boolean processOptionsMenuInFragment(MenuItem item) {
		boolean retValue = false;
		// While setButtonLock reports the lock as held, the item is consumed without action, which
		// filters repeated taps.
		if(setButtonLock(1000, 16L)){
			MLog.w("Skip TOUCHLOCK_OPTIONS_MENU");
			return true;
		}
		
		switch (item.getItemId()) {
			// Play-all runs ChartPlayAll on the activity executor. setFuture is called after
			// submit to store the Future and release the latch.
			case 2: // chart play all
				if(mListAdapter != null){
					ChartPlayAll chartPlayAll = new ChartPlayAll(getCursor());
					Future<Intent> f = mIfActivity.getExecutor().submit(chartPlayAll);
					chartPlayAll.setFuture(f);
				}
				retValue = true;
				break;

			default:
				// Other items go to the normal-mode helper with the current cursor, then to the
				// base class if the helper does not handle them.
				retValue = mListNormalModeImp.processOptionsMenuInFragment(item, getCursor());
				if(!retValue)
					retValue = super.processOptionsMenuInFragment(item);
				break;
		}
		
		return retValue;
	}

	/**********************************************************************************
	 *  OnClick
	 *
	 **********************************************************************************/
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
		
		// Uses its own lock key, so row taps are throttled separately from menu items.
		if(setButtonLock(1000, 1L)){
			MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
			return;
		}
		
		
		Cursor cursor = mListAdapter.getAdapterHelper().getItem(position);
		
		// Only normal edit mode launches anything, and only for the three chart categories and
		// search.
		if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)){
			MLog.d("onItemClick  ListItem:" + position);
			
			if (!isCursorEmpty(cursor)) {
				switch(mListInfo.getCategoryType()){
				case MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART:
				case MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART:
				case MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART:
				case MUSICLIB_CATEGORY_SEARCH:
				{
					{
						boolean isAdult = false;
						// A row whose adult-song column is 1 shows popup 347 and launches nothing.
						int index = cursor.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_IS_ADULTSONG);
						if( cursor.getInt(index) == 1)
							isAdult = true;
		
						if (isAdult) {
							informPopupList(getString(R.string.online_adult_contents_playing_message), 347, 2);
						}else{
							// When the app state is 337, only a toast naming the vendor app is
							// shown for the matching carrier build.
							if(getApplicationState() == 337){
									if(Global.isSKTelecom()){
										showToast(getString(R.string.Melon) + " " + getString(R.string.online_vendor_application_not_available));
									}
									 else if(Global.isOlleh()){
										showToast(getString(R.string.Dosirak) + " " + getString(R.string.online_vendor_application_not_available));
									}
								
							}else{
								 
								 // In this carrier branch, the intent uses a view action with a
								 // MIME type, and its extras are copied from the tapped row's
								 // cursor columns.
								 if(Global.isOlleh()){
									Intent dsrkLaunch = new Intent(Intent.ACTION_VIEW);
									dsrkLaunch.setType("application/vnd.ktmusic.player");
									dsrkLaunch.putExtra("SONG_ID", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_ITEMID));
									dsrkLaunch.putExtra("SONG_TITLE", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_TITLE));
									dsrkLaunch.putExtra("ARTIST_TITLE", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_ARTISTNAME));
									dsrkLaunch.putExtra("ABM_IMG_PATH", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_THUMBURL));
									// isAdult is false on this path because adult rows were
									// handled above, so this extra is "N".
									dsrkLaunch.putExtra("ADLT_SONG_YN", isAdult ? "Y" : "N");
									dsrkLaunch.putExtra("STREAM_SVC_YN", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DSRK_STREAM_SVC));
									dsrkLaunch.putExtra("DOWN_SVC_YN", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DSRK_DOWN_SVC));
									dsrkLaunch.putExtra("PLAY_TIME", MusicDBInfo.getCursorInt( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DURATION));
									dsrkLaunch.putExtra("ARTIST_ID", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_ARTISTID));
									dsrkLaunch.putExtra("ABM_ID", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_ALBUMID));
									dsrkLaunch.putExtra("MV_SVC_YN", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DSRK_MV_SVC));
									dsrkLaunch.putExtra("LYRICS_YN", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DSRK_LYRICS));
									dsrkLaunch.putExtra("ADLT_MV_YN", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DSRK_ADLT_MV));
									
									MLog.i("SONG_ID:"+dsrkLaunch.getStringExtra("SONG_ID"));
									MLog.i("SONG_TITLE:"+dsrkLaunch.getStringExtra("SONG_TITLE"));
									MLog.i("ARTIST_TITLE:"+dsrkLaunch.getStringExtra("ARTIST_TITLE"));
									MLog.i("ABM_IMG_PATH:"+dsrkLaunch.getStringExtra("ABM_IMG_PATH"));
									MLog.i("ADLT_SONG_YN:"+dsrkLaunch.getStringExtra("ADLT_SONG_YN"));
									MLog.i("STREAM_SVC_YN:"+dsrkLaunch.getStringExtra("STREAM_SVC_YN"));
									MLog.i("DOWN_SVC_YN:"+dsrkLaunch.getStringExtra("DOWN_SVC_YN"));
									MLog.i("PLAY_TIME:"+dsrkLaunch.getIntExtra("PLAY_TIME",0));
									MLog.i("ARTIST_ID:"+dsrkLaunch.getStringExtra("ARTIST_ID"));
									MLog.i("ABM_ID:"+dsrkLaunch.getStringExtra("ABM_ID"));
									MLog.i("MV_SVC_YN:"+dsrkLaunch.getStringExtra("MV_SVC_YN"));
									MLog.i("LYRICS_YN:"+dsrkLaunch.getStringExtra("LYRICS_YN"));
									MLog.i("ADLT_MV_YN:"+dsrkLaunch.getStringExtra("ADLT_MV_YN"));
									
									dsrkLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									// When the generic intent resolves, the first package name is
									// tried, then the second if the first does not resolve. If
									// neither resolves, a toast is shown.
									if(getActivity().getPackageManager().resolveActivity(dsrkLaunch, 0) != null){
										dsrkLaunch.setPackage("com.ktmusic.dosirak");
										if(getActivity().getPackageManager().resolveActivity(dsrkLaunch, 0) == null){
											 dsrkLaunch.setPackage("com.ktmusic.dosirakg");
										}
										
										if(getActivity().getPackageManager().resolveActivity(dsrkLaunch, 0) != null){
											Message msg = mListHandler.obtainMessage(MainListHandler.EVENT_START_ACTIVITY, dsrkLaunch);
											mListHandler.sendMessageDelayed(msg,300);
										}else{
											showToast(R.string.online_service_service_status_not_found_olleh);
										}
		
									}else{
										
										// 도시락이 setting - 응용프로그램 - 사용 안함 - 처리
										Intent checkOllehIconApp = new Intent();
										checkOllehIconApp.setPackage("com.ktmusic.dosirak");
										if(getActivity().getPackageManager().resolveActivity(checkOllehIconApp, 0) != null){
											startInstallOllehMusicApk();
										}
										else{
											Intent googleMarketOlleh = new Intent(Intent.ACTION_VIEW);
											googleMarketOlleh.setData(Uri.parse("market://details?id=com.ktmusic.dosirakg"));
											Message msg = mListHandler.obtainMessage(MainListHandler.EVENT_START_ACTIVITY, googleMarketOlleh);
											mListHandler.sendMessageDelayed(msg,300);
										}
										
										
									}
								}else 
								if(Global.isSKTelecom()){
									MusicLibraryUtils.getAppInfo(getActivity(), "com.iloen.melon");
											// Same streaming intent as ChartPlayAll, but carrying
											// only the tapped row's ID.
											Intent melonLaunch = new Intent("com.iloen.melon.MELON_START_STREAMING_ACTION");
											melonLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											melonLaunch.addCategory(Intent.CATEGORY_DEFAULT);
											melonLaunch.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_SONGID", MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_ITEMID));
											melonLaunch.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_MENUID", "2079");
											melonLaunch.putExtra("com.iloen.melon.MELON_START_STREAMING_ACTION_EXTRA_CTYPE", "1");
												
											if(getActivity().getPackageManager().resolveActivity(melonLaunch, 0) != null){
												if(mListHandler != null){
													Message msg = mListHandler.obtainMessage(MainListHandler.EVENT_START_ACTIVITY, melonLaunch);
													mListHandler.sendMessageDelayed(msg,	300);
												}
												}
											else{
												// When the streaming app is missing, the row's
												// default play URL, if it has one, is opened
												// directly.
												showToast(getString(R.string.Melon) + " " + getString(R.string.popupMMClientFailToLaunchApplication));
												String mmClientUrl = MusicDBInfo.getCursorString( cursor, MusicDBInfo.COLUMN_MM_CLIENT_DEFAULTPLAYURL);
												if(!TextUtils.isEmpty(mmClientUrl)){
													Intent melon = new Intent(Intent.ACTION_VIEW);
													melon.setData(Uri.parse(mmClientUrl));
													startActivity(melon);
												}
											}
								}else if(Global.isLGUPlus()){
								
								}
							}
						}
					}
				}
				break;
				}
			}
		
		}
	}

	/**********************************************************************************
	 *  DIALOG - onDialogDismiss
	 *
	 **********************************************************************************/
	
    @Override
	public void onDialogDismissed (DialogInterface dialog, int dialogId){
		MLog.d("onDialogDismiss  dialogId:" + dialogId);
		
		switch(dialogId){
		 // Popup 351 is the one shown for arg1 -1 in OnlineListHandler. Dismissing it broadcasts a
		 // finish-all action and closes this screen.
		 case 351:
			 getActivity().sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_ALL"));
			 getActivity().finish();
			 break;
		
		 case Global.DIALOG_I_ERROR_QUIT:
			getActivity().finish();
			break;
		 default:
		 
		}
	}

	/**********************************************************************************
	 *  Query
	 *
	 **********************************************************************************/
	@Override
	protected void doAyncQueryList(boolean isClearAdapter){
		MLog.d("doAyncQueryList(isClearAdapter:"+isClearAdapter+")");
		// The base class runs first. A clearing query then detaches and closes the current cursor
		// under the lock, so the response starts from an empty list.
		super.doAyncQueryList(isClearAdapter);
		
		if(isClearAdapter){
			synchronized (mCursorLock) {
				Cursor cursor = getCursor();
				if(cursor != null && !cursor.isClosed()){	
					if(mListAdapter != null)
						mListAdapter.changeCursor(null);
					cursor.close();	
				}			
			}
		}

		if(mDataRecevingDialog != null){
			mDataRecevingDialog.dismiss();
		}
		// Replaces any previous dialog. Cancelling this one cancels the request and finishes the
		// activity.
		mDataRecevingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), getString(R.string.progressTitleGetWebData), getString(R.string.progressGetWebData), true, null);
		mDataRecevingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mMusicDBManager.cancelMelonChart();
				getActivity().finish();
			}
		});
		// Always requests from position 0. mLoaderHandler is null when onCreateView returned no
		// view.
		if(mLoaderHandler != null){
			mLoaderHandler.obtainMessage(OnlineBackgroundHandler.ONLINE_BACKGROUND_EVENT_QUERY_LIST, mListInfo.getCategoryType(), 0).sendToTarget();
		}
	}

	/**********************************************************************************
	 *  Albumart
	 *
	 **********************************************************************************/
	public void enQueueAlbumURI(ThumbnailDownloadHandler.ParamGetAlbumart viewParams){
		MLog.d("enQueueAlbumURI");
		// Ignored once onDestroyView has released the thumbnail handler.
		if(mMMClientAlbumartHandler != null){
			mMMClientAlbumartHandler.enQueueAlbumUrl(viewParams);
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////
	// Albumart Done Notification
	///////////////////////////////////////////////////////////////////////////////////////////
	private ThumbnailDownloadHandler.OnAlbumartUpdateDoneListener mAlbumartUpdateDoneListener = new ThumbnailDownloadHandler.OnAlbumartUpdateDoneListener(){
		@Override
		public void onAlbumArtUpdate(final ThumbnailDownloadHandler.ParamGetAlbumart params) {
			final ThumbnailDownloadHandler.ParamGetAlbumart passedParam = params;
			// Runs on the UI thread. The image view may have been recycled for another row, so its
			// current tag is compared with the finished key. A match draws the cached bitmap;
			// otherwise the view's current row is drawn if cached, or its request is queued again.
			getActivity().runOnUiThread(new Runnable() {
				public void run() { 
					ThumbnailDownloadHandler.ParamGetAlbumart viewParams = (ThumbnailDownloadHandler.ParamGetAlbumart)passedParam.mAlbumView.getTag();
					if(viewParams != null && viewParams.szKey != null && viewParams.szKey.equals(passedParam.szKey)){
						Bitmap bm = ThumbnailDownloadHandler.getAlbumArt(2, passedParam.szKey);
						if(bm != null){
							MLog.v("Draw 111 AlbumID="+passedParam.szKey+"  szUrl="+passedParam.szURL);
							passedParam.mAlbumView.setImageBitmap(bm);
						}
					}else if(viewParams != null){
						Bitmap bm = ThumbnailDownloadHandler.getAlbumArt(2, viewParams.szKey);
						if(bm != null){
							MLog.v("Draw 222 AlbumID="+viewParams.szKey+"  szUrl="+viewParams.szURL);
							viewParams.mAlbumView.setImageBitmap(bm);
						}
						else{
							MLog.v("reEnQueue AlbumID="+viewParams.szKey+"  szUrl="+viewParams.szURL);
							if(mMMClientAlbumartHandler != null){
								mMMClientAlbumartHandler.enQueueAlbumUrl(viewParams);
							}
						}
					}
				}
			});			
		}
	};
	
	/**
	 * Maps the three chart categories to 20, 21 and 22; for example, the daily chart becomes 21.
	 * Any other value throws a RuntimeException.
	 */
	public static int getMMClientChartType(int categoryType){
		int chartType = 0;

		if(categoryType == MUSICLIB_CATEGORY_MMCLIENT_REALTIME_CHART){
			chartType = 20;
		}else if(categoryType == MUSICLIB_CATEGORY_MMCLIENT_DAILY_CHART){
			chartType = 21;
		}else if(categoryType == MUSICLIB_CATEGORY_MMCLIENT_WEEKLY_CHART){
			chartType = 22;
		}else{
			throw new RuntimeException("getMMClientChartType | Not Support categoryType:"+categoryType);
		}
		return chartType;
	}

	/**
	 * Maps a result code to a toast, then finishes when the list is empty. Code 1 returns without
	 * a toast. Code 103 on one carrier build starts a service status request and returns early if
	 * it was accepted; the answer then arrives through mServiceStatusResponseListener. Any
	 * unlisted code throws.
	 */
	public void showMMClientResponseErrorProcess(int errono) {
		int resID = 0;
		switch(errono)
		{
		// -2 is the code onResponse sends for any non-success result.
		case -2:
			resID = R.string.popupFail;
			break;

		case -1:
		case 101:
			resID = R.string.toastNetworkUnavailable;
			break;
		case 102:
		case 200:
			resID = R.string.online_social_no_data;
			break;
		case 103:
			if(Global.isSKTelecom()){
				// Can't Play Error Handle
				mServiceStatusInfo = new ServiceStatusInfo(getActivity(), 1);
				if(mServiceStatusInfo != null) {
					mServiceStatusInfo.setOnResponseListener(mServiceStatusResponseListener);
					// When the request is not accepted, execution falls through to the
					// network-unavailable toast.
					boolean isOk = mServiceStatusInfo.request();
					if (isOk) return;

					resID = R.string.toastNetworkUnavailable;
				}				
			}else{
				// Network Error Handle
				resID = R.string.network_error_server_message;
			}
			break;
		case 104:
			resID = R.string.popupFail;
			break;

		case 1:
			return;
			
		default:
			throw new RuntimeException("Not Support showMMClientResponseErrorToast:("+errono+")");
		}

		showToast(resID);
		
		// Closes the screen only when no rows are shown; a partly loaded list stays open.
		synchronized (mCursorLock) {
			boolean isEmpty = isCursorEmpty(getCursor());
			if(isEmpty)
				getActivity().finish();
		}
	}

	protected void informPopupListButton(String szTitle, String szMessage, int _popupListID){

		// Dismisses any popup already showing, so only one is open at a time.
		if (mInformPopupList != null)
			mInformPopupList.dismiss();

		mInformPopupList = ListUtils.showSkyInformOneButtonPopupList(getActivity(), szTitle, szMessage, getString(R.string.Confirm), _popupListID, this, null);
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	// Service Status Response
	///////////////////////////////////////////////////////////////////////////////////////////
    ServiceStatusInfo mServiceStatusInfo = null;
    /**
     * Sends a default error notice (arg1 0, fixed text) that leads to the network error toast. On
     * one carrier build, the code and message are taken from the first feed item instead; if
     * parsing fails, the default is kept. For example, code "-1" gives arg1 -1 and the expiry
     * popup.
     */
    AbstractMultimediaClient.OnResponseListener mServiceStatusResponseListener = new AbstractMultimediaClient.OnResponseListener() {

		@Override
		public void onResponse(Object data, int code) {

			MLog.i("mServiceStatusInfo code:"+code);

			FeedData feedData = (FeedData)data;
			if (feedData != null && mListHandler != null) {
				synchronized (mListHandlerLockObject) {
					Message msg = mListHandler.obtainMessage(OnlineListHandler.EVENT_MMCLIENT_SERVICE_ERROR_NOTI, 0, 0, "????????.");
	
					if(Global.isSKTelecom()){
						ArrayList<FeedItem> mfd = feedData.getFeedItems();
						if (mfd != null && mfd.size() > 0) {
							MelonFeedData.Contents ct = (MelonFeedData.Contents) mfd.get(0);
							if(ct != null) {
								try {
									int errorCode = Integer.parseInt(ct.getNotifyMessageCode());
									msg = mListHandler.obtainMessage(OnlineListHandler.EVENT_MMCLIENT_SERVICE_ERROR_NOTI, errorCode, 0, ct.getNotifyMessage());
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						}
					}
					MLog.i("mServiceStatusInfo code:"+msg.arg1 + " msg:" + msg.obj);
					mListHandler.sendMessage(msg);
				}
			}
		}
	};

	@Override
	public Cursor getCursor(){
		// Returns null once onDestroyView has dropped the adapter.
		return mListAdapter != null ? mListAdapter.getListCursor() : null;
	}
	
	@Override
	public void invalidateListview(){
		if(mListView != null)
			mListView.invalidateViews();
	}

	@Override
	public void invalidateMainList(){
		if(mListView != null)
			mListView.invalidateViews();
	}
	
	@Override
	public void datasetChangeMainList() {
		if(mListAdapter != null && mListAdapter.getAdapterHelper() != null){
			mListAdapter.getAdapterHelper().notifyDataSetChanged();
		}
	}

	protected void afterQuery(Cursor newCursor){
		
		MLog.i("##### AfterQuery ==> " + newCursor);
		// A null cursor means no result. The search category shows the no-contents view; other
		// categories show a toast and finish.
		super.afterQuery();
		
		if (newCursor == null) {
			if(mListInfo.isCategory(MUSICLIB_CATEGORY_SEARCH)) {
				drawNoContentsTextView(false);
			} else {
				showToast(R.string.popupEmptyList);
				getActivity().finish();
			}
		} else {
			MLog.d("newCursor:"+newCursor.toString()+"  cursorCount:"+newCursor.getCount());
			// This method owns the cursor until it is handed to the adapter, so it closes the
			// cursor when no adapter, activity interface or DB manager is available.
			if (mListAdapter == null) {
				newCursor.close();
			} else if (mIfActivity == null || mMusicDBManager == null) {
				newCursor.close();
			} else {
				synchronized (mCursorLock) {
					mListAdapter.changeCursor(newCursor);

					// When the swapped-in cursor has no rows, the no-contents view is drawn and
					// the activity is finished.
					boolean isEmptyCursor = isCursorEmpty(getCursor());
					if(isEmptyCursor){
							drawNoContentsTextView(true);
							getActivity().finish();
					}
				}
			}
		}
	}

	private void startInstallOllehMusicApk(){
		// Shows a confirmation popup and keeps it in mAskPopupList.
		mAskPopupList = askPopupList(getString(R.string.Confirm), getString(R.string.online_download_confirm_message), Global.DIALOG_Q_OLLEH_DOWNLOAD_APP, null);
	}

	/*****************************************
	 * Util 함수
	 *****************************************/
	private int getApplicationState(){
		// Returns 336 for builds without a matching carrier. In one carrier build, a 338 from the
		// first package is replaced by the second package's state when that is 337 or 336; for
		// example, 338 then 337 gives 337, so a row tap only shows a toast.
		int state = 336;
		if(Global.isSKTelecom()){
			state = MusicUtils.getApplicationState(getActivity(), "com.iloen.melon");
		}
		else if(Global.isOlleh()){
			
			state = MusicUtils.getApplicationState(getActivity(), "com.ktmusic.dosirak");
			if(state == 338){
				// fall back to the state of the other Dosirak package
				int stateG = MusicUtils.getApplicationState(getActivity(), "com.ktmusic.dosirakg");
				if(stateG == 337){
					state = 337;
				}
				else if(stateG == 336){
					state = 336;
				}
			}
			
		}
		return state;
	}
	
	private void initSearchView() {
		// Installs an expanded, focusable SearchView as the action bar's custom view and takes its
		// searchable info from the activity. It then finds the inner text field and attaches the
		// listeners.
		SearchManager searchManager = (SearchManager)getActivity().getSystemService(Context.SEARCH_SERVICE);

		mSearchView = new SearchView(getActivity());
		getActivity().getActionBar().setCustomView(mSearchView);

		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		mSearchView.setSuggestionsAdapter(null);
		mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchView.onActionViewExpanded();
		mSearchView.setFocusable(true);
		mSearchView.setFocusableInTouchMode(true);

		setEditTextInSearchView(mSearchView, 0);

		mSearchView.setOnQueryTextListener(mQueryTextListener);
		mSearchView.setOnCloseListener(mCloseListener);
	}

	/**
	 * Descends only through SearchView and LinearLayout children. The first EditText found gets
	 * the editor listener and the saved query.
	 */
	private void setEditTextInSearchView(View view, int indent) {
		if(view instanceof SearchView) {
			SearchView v = (SearchView)view;
			for(int i = 0; i < v.getChildCount(); i++) {
				setEditTextInSearchView(v.getChildAt(i), i);
			}

		} else if(view instanceof LinearLayout) {
			LinearLayout ll = (LinearLayout)view;
			for(int i = 0; i < ll.getChildCount(); i++) {
				setEditTextInSearchView(ll.getChildAt(i), i);
			}

		} else if(view instanceof EditText) {
			mSearchEditText = (EditText) view;
			mSearchEditText.setOnEditorActionListener(mOnEditorActionListener);
			setDefaultSearchWord(mSearchEditText);
		}
	}

	/**
	 * Prefills the saved query and puts the caret at its end; for example, "abc" sets the
	 * selection to 3. An empty value leaves the field untouched.
	 */
	private void setDefaultSearchWord(EditText et) {
		String queryText = mListInfo.getExtraValue();
		if (!TextUtils.isEmpty(queryText)) {
			et.setText(queryText);
			et.setSelection(queryText.length());
		}
	}
}
