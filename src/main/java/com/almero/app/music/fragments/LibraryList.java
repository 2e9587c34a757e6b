/*
 * Shows one music library category as a plain, indexed, rearrangeable, expandable or
 * similarity-sorted list, picking the layout and adapter from the category info. Queries run off
 * the main thread in QueryListTask or MusicSimilartySort, and QueryListTask hands its cursor to
 * ListHandler as EVENT_QUERY_COMPLETE. There afterQuery gives the cursor to the adapter and
 * restores expanded groups or scroll state. Broadcast receivers and content observers debounce
 * requeries through the same handler, and mListBackgroundQueryFlag stops a second query from
 * starting while one runs. Album art loads on a worker thread in AlbumartHandler and is drawn back
 * on the main thread, and mCursorLock is held around most of the adapter's cursor swaps and
 * closes.
 */
package com.almero.app.music.fragments;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.adapter.MusicIndexAdapter;
import com.almero.app.music.adapter.MusicIndexedCursorTreeAdapter;
import com.almero.app.music.adapter.MusicNormalAdapter;
import com.almero.app.music.adapter.MusicNormalCursorTreeAdapter;
import com.almero.app.music.adapter.MusicSimilarityAdapter;
import com.almero.app.music.adapter.NormalCursorTreeAdapter;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryTabHost;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.CountAllRating;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.utils.MusicSimilartySort;
import com.almero.app.music.view.ArrangeListView;
import com.almero.app.music.view.DragCheckTouchInterceptor;
import com.almero.app.music.view.IndexbarEx;
import com.almero.app.music.view.IndexedExpandableListView;
import com.almero.app.music.view.IndexedListView;

import java.util.ArrayList;
import java.util.Stack;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implements the item, group and drag listener interfaces itself; setListAdapter attaches the ones
 * that suit the list type.
 */
public class LibraryList extends LibraryBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
	ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener,
	ArrangeListView.DropListener, ArrangeListView.RemoveListener
{
	/**
	 * Concrete list view found in setListAdapter; its runtime type (IndexedListView,
	 * ArrangeListView, ExpandableListView or IndexedExpandableListView) decides which casts and
	 * group calls below are valid.
	 */
	protected ListView mListView = null;
	/**
	 * Wraps the concrete adapter and reaches the current cursor; null before setListAdapter and
	 * after onDestroyView, which makes doAyncQueryList return at once and afterQuery close
	 * incoming cursors.
	 */
	protected MusicAdapterHandler mListAdapter = null;
	/**
	 * Last raw cursor a QueryListTask produced, kept so onDestroy can close it if it is still
	 * open.
	 */
	protected Cursor mManagingCursor = null;
	/**
	 * Set once in onDestroy; a QueryListTask that sees it true returns without querying or posting
	 * a result.
	 */
	protected Boolean mManagingOver = false;
	
	/**
	 * Requery run posted by the MTP receiver; it is always removed before being posted again, so a
	 * burst of MTP events leads to one query 2000 ms after the last.
	 */
	Runnable mQueryWork = new Runnable() {
		@Override
		public void run() {
			if(mListHandler != null){
				MLog.d(" ## MTP LIST Update ReQuery ## ");
				doAyncQueryList(false);
			}				 
		}
	};
	
	BroadcastReceiver mFileMediaProviderUpdate = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){

			// Intents without an action are ignored before any string compare.
			if(intent == null || intent.getAction() == null)
				return;
			
			String mtpAction = intent.getAction(); 
			MLog.d(" ## mtpAction ## " + mtpAction);
			if(mtpAction.equals("android.mtp.action.MTP_DELETE_FILE") || mtpAction.equals("android.mtp.action.MTP_INSERT_FILE") || 
				mtpAction.equals("android.mtp.action.MTP_UPDATE_FILE"))
			{
				// Only a list whose cursor exists but has no rows is requeried from here; removing
				// the pending run first makes a burst of broadcasts coalesce into a single query.
				if(mListAdapter != null && mListAdapter.getAdapterHelper() != null && mListAdapter.getAdapterHelper().getCursor() != null && mListAdapter.getAdapterHelper().getCount() == 0	){
					mListHandler.removeCallbacks(mQueryWork);
					mListHandler.postDelayed(mQueryWork, 2000);
				}
				// Edit-select screens and the similarity-sorted list are closed with a busy toast
				// while MTP is connected.
				if((mListInfo.isEditSelectableMode() || mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT)) && MusicUtils.isMtpConnected(getActivity())){
					showToast(R.string.popupBusyMTP);
					getActivity().finish();
				}
                // Saved expand positions for this category are dropped because file changes can
                // shift the rows they point at; the flag then lets mMediaProviderUpdate requery
                // the folder category on the next provider change.
                if(mPageInfo != null && mListInfo != null)
                    mPageInfo.removeExpandPosition(mListInfo.getCategoryType());
				mMTPContentsChanges = true;
			}
		}
	};
	
	/**
	 * Set by an MTP broadcast and cleared when mMediaProviderUpdate schedules a folder-category
	 * requery, so folder lists requery only for provider changes that follow MTP activity.
	 */
	boolean mMTPContentsChanges = false;
	/**
	 * Each branch removes any pending EVENT_DO_ASYNC_QUERY before sending a new delayed one, so
	 * several provider changes within the delay produce a single query.
	 */
	ContentObserver mMediaProviderUpdate = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			
			// Category 6 requeries on any provider change after 400 ms.
			if(mListHandler != null && mListInfo.isCategory(6)){
				MLog.v(" ## UPDATE MUSICLIB_CATEGORY_PLAYLIST CONTENTS selfChange ##" + selfChange + " uri" + uri + " category:" +  mListInfo.getCategoryString() + " editMode:" + mListInfo.getEditmodeString());
				mListHandler.removeMessages(ListHandler.EVENT_DO_ASYNC_QUERY);
				mListHandler.sendEmptyMessageDelayed(ListHandler.EVENT_DO_ASYNC_QUERY, 400);
			}
			
			// The folder category requeries only after an MTP event has set mMTPContentsChanges,
			// and each such event triggers one requery.
			if(mListHandler != null && mMTPContentsChanges && mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)){
				MLog.v(" ## UPDATE MUSICLIB_CATEGORY_GROUP_FOLDER CONTENTS selfChange ##" + selfChange + " uri" + uri + " category:" +  mListInfo.getCategoryString() + " editMode:" + mListInfo.getEditmodeString());
				mListHandler.removeMessages(ListHandler.EVENT_DO_ASYNC_QUERY);
				mListHandler.sendEmptyMessageDelayed(ListHandler.EVENT_DO_ASYNC_QUERY, 400);
				mMTPContentsChanges = false;
			}

			if(mListHandler != null && mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT)){
				MLog.v(" ## UPDATE MUSICLIB_CATEGORY_SIMILARITY_SORT CONTENTS selfChange ##" + selfChange + " uri" + uri + " category:" +  mListInfo.getCategoryString() + " editMode:" + mListInfo.getEditmodeString());
				// The similarity list requeries only while the activity is visible and only for a
				// change on SimilarityUri; any other change, or one while hidden, sets
				// mDelayedContentsUpdate, which onStart turns into a requery 500 ms later.
				if(mActivityVisible && MusicSimilartySort.SimilarityUri.equals(uri)){
					mListHandler.removeMessages(ListHandler.EVENT_DO_ASYNC_QUERY);
					mListHandler.sendEmptyMessageDelayed(ListHandler.EVENT_DO_ASYNC_QUERY, 500);	
				}else{
					mDelayedContentsUpdate = true;
				}
			}
		}
	};
	
	/**
	 * Observer for cloud playlist data; it acts only for category 11, with the same 400 ms
	 * debounce as the media observer.
	 */
	ContentObserver mCloudDBProviderUpdate = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			
			if(mListHandler != null && mListInfo.isCategory(11)){
				MLog.v(" ## Cloud CONTENTS selfChange ## " + selfChange + " category:" +  mListInfo.getCategoryString() + " editMode:" + mListInfo.getEditmodeString());
				mListHandler.removeMessages(ListHandler.EVENT_DO_ASYNC_QUERY);
				mListHandler.sendEmptyMessageDelayed(ListHandler.EVENT_DO_ASYNC_QUERY, 400);
			}
		}
	};
	
	/**
	 * Main-thread handler for the list; the base handler's handleMessage runs first, and the cases
	 * here act only while mListHandler is set.
	 */
	public class ListHandler extends LibraryBase.MainListHandler
	{	
		public static final int EVENT_DRAW_ALBUMART = 6;
		public static final int EVENT_QUERY_COMPLETE = 7;
		public static final int EVENT_LIST_UPDATE = 8;
		public static final int EVENT_RESTORE_GROUP = 9;
		public static final int EVENT_SELECT_GROUP = 10;
		public static final int EVENT_COLLAPSE_GROUP = 11;
		public static final int EVENT_DO_ASYNC_QUERY = 12;
		public static final int EVENT_COUNTDOWN_LATCH_RELEASE = 13;
		public static final int EVENT_DRAW_ALBUMART_SECRET = 14;
		/**
		 * Events 6 through 14 belong to this handler; BASE and MAX bound the range used to index
		 * event_string_table for logging.
		 */
		public static final int EVENT_LIST_HANDLER_BASE = EVENT_DRAW_ALBUMART;
		public static final int EVENT_LIST_HANDLER_MAX = EVENT_DRAW_ALBUMART_SECRET + 1;
		/**
		 * Names are indexed by msg.what minus EVENT_LIST_HANDLER_BASE, so EVENT_DO_ASYNC_QUERY
		 * (12) maps to index 6, the seventh name; the order must follow the constants.
		 */
		private final String event_string_table[] = {
			"EVENT_DRAW_ALBUMART",
			"EVENT_QUERY_COMPLETE",
			"EVENT_LIST_UPDATE",
			"EVENT_RESTORE_GROUP",
			"EVENT_SELECT_GROUP",
			"EVENT_COLLAPSE_GROUP",
			"EVENT_DO_ASYNC_QUERY",
			"EVENT_COUNTDOWN_LATCH_RELEASE",
			"EVENT_DRAW_ALBUMART_SECRET",
		};
		
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// Messages outside 6..14 come from the base handler and are not logged here, which
			// keeps the table index in range.
			if(mListInfo != null && msg.what >= EVENT_LIST_HANDLER_BASE && msg.what < EVENT_LIST_HANDLER_MAX)
				MLog.d("ListHandler " + mListInfo.getCategoryString() + " handleMessage:" + event_string_table[msg.what - EVENT_LIST_HANDLER_BASE]+"("+msg.what+") arg1:"+msg.arg1+" arg2:"+msg.arg2);
				
			if(mListHandler != null){
				switch(msg.what)
				{
					case EVENT_DRAW_ALBUMART:
					{
						if(msg.obj != null)
						{
							// arg1 holds the album ID the extraction was for, and the icon's tag
							// holds the album the row shows now.
							MusicAdapterHandler.ViewHolder vh_albumart = (MusicAdapterHandler.ViewHolder)msg.obj;
							long album_id = (Long)vh_albumart.mainIcon.getTag();
							// A mismatch means the row was rebound while extraction ran, so the
							// art for the tag's album is drawn from cache or its extraction is
							// queued instead of showing the earlier album.
							if(album_id != msg.arg1)
							{
								MLog.w("VMusicAlbumartTag", "## EVENT_DRAW_ALBUMART Fail ##");
								MLog.w("VMusicAlbumartTag", "## album_id = " + album_id + "   msg.arg1 = " + msg.arg1);
								
								Bitmap bmp = MusicAlbumArt.ListAlbumArt.getAlbumartCache(album_id);
								if(bmp == null){								
									extractAlbumartInBackground((int)album_id, vh_albumart);
								} else {
									if(vh_albumart.mainIcon != null) vh_albumart.mainIcon.setImageBitmap(bmp);
								}
							}
							else
							{
								// With a matching tag the art is read from the list album-art
								// cache; nothing is drawn when the cache has no entry.
								Bitmap bmp = MusicAlbumArt.ListAlbumArt.getAlbumartCache(album_id);
								if(vh_albumart.mainIcon != null && bmp != null) vh_albumart.mainIcon.setImageBitmap(bmp);
							}
						}
						break;
					}
					case EVENT_COUNTDOWN_LATCH_RELEASE:
					{
						// Posted 10 ms after a query result is applied; counts the latch down once
						// and drops it, releasing tasks waiting in waitLatch.
						MLog.d("start tuning COUTDOWN " + mListInfo.getCategoryString());
						if(mLatch != null) {
							mLatch.countDown();
							mLatch = null;
						}
						break;
					}
					case EVENT_DO_ASYNC_QUERY:
					{
						doAyncQueryList(false);
						break;
					}
					case EVENT_DRAW_ALBUMART_SECRET:
					{
						if(msg.obj != null)
						{
							// Same check as EVENT_DRAW_ALBUMART but keyed by file path: the branch
							// is taken when the icon's tag is not the same String reference as the
							// requested path, and art comes from the OnlineServiceAlbumArt cache
							// the worker fills.
							SecretContentsAlbumartParam param = (SecretContentsAlbumartParam)msg.obj;
							String realPath = (String)param.mViewHolder.mainIcon.getTag();
							
							if(realPath != param.mPath)
							{
								MLog.w("VMusicAlbumartTag", "## EVENT_DRAW_ALBUMART Fail ##");
								MLog.w("VMusicAlbumartTag", "## realPath = " + realPath + " param.mPath = " + param.mPath);
								Bitmap bmp = MusicAlbumArt.OnlineServiceAlbumArt.get(realPath, -1);
								if(bmp == null){								
									extractAlbumartInBackground(realPath, param.mViewHolder);
								} else {
									if(param.mViewHolder.mainIcon != null) param.mViewHolder.mainIcon.setImageBitmap(bmp);
								}
							}
							else
							{
								Bitmap bmp = MusicAlbumArt.OnlineServiceAlbumArt.get(realPath, -1);
								if(param.mViewHolder.mainIcon != null && bmp != null) param.mViewHolder.mainIcon.setImageBitmap(bmp);
							}
						}
						break;
					}
					case EVENT_QUERY_COMPLETE:
					{
						// obj is null when the task produced no cursor, which afterQuery treats as
						// an empty list.
						afterQuery((Cursor)msg.obj);
						// The latch is released only after this fragment's cursor is applied, so
						// waiting tasks query after it or after their 800 ms timeout.
						if(mLatch != null && mLatch.getCount() > 0)
						{
							mListHandler.sendEmptyMessageDelayed(ListHandler.EVENT_COUNTDOWN_LATCH_RELEASE, 10);
						}
						
						if(mLoadingDialog != null && mLoadingDialog.isShowing()){
							mLoadingDialog.dismiss();
						}
						
						// Clearing the flag re-enables doAyncQueryList; until then every request
						// to it is dropped.
						synchronized (this) {
							mListBackgroundQueryFlag = false;
						}
						break;
					}
					case EVENT_LIST_UPDATE:
					{
						// Rebinds rows to the current cursor without a requery.
						if(mListAdapter != null && mListAdapter.getAdapterHelper() != null)
							mListAdapter.getAdapterHelper().notifyDataSetChanged();
						break;
					}
					case EVENT_RESTORE_GROUP:
					{
						// Re-expands the groups saved in mPageInfo for this category.
						restoreGroup((ExpandableListView)mListView, mListHandler);
						break;
					}
					case EVENT_SELECT_GROUP:
					{
						MLog.i("select Group : " + msg.arg1);
						// A negative group index is ignored, and only expandable list views are
						// scrolled.
						if(msg.arg1>=0 && (mListView instanceof ExpandableListView || mListView instanceof IndexedExpandableListView))
							((ExpandableListView)mListView).setSelectedGroup(msg.arg1);
						break;
					}
					case EVENT_COLLAPSE_GROUP:
					{
						// collapseGroupAll sends these from a background thread, so the collapse
						// itself runs here on the main thread.
						if(msg.arg1>=0 && mListView != null && (mListView instanceof IndexedExpandableListView || 
																			mListView instanceof ExpandableListView))
							((ExpandableListView)mListView).collapseGroup(msg.arg1);
						break;
					}
				}
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.i(mListInfo.getCategoryString() + " OnCreate");

		// A useless fragment is removed at once with commitAllowingStateLoss, which also works
		// after state has been saved; mFragmentWillBeRemove makes onCreateView return no view.
		if(isUselessFragment()){
			FragmentTransaction tr = getFragmentManager().beginTransaction();
			tr.remove(this);
			tr.commitAllowingStateLoss();
			mFragmentWillBeRemove = true;
			MLog.i(mListInfo.getCategoryString() + " removing Fragment");
		}else{
			// The worker thread and its handler exist only for categories with album art, and
			// extractAlbumartInBackground needs that handler, so it applies only to such lists.
			if(mListInfo.hasAlbumartList()){
				mAlbumartExtractWorker = new MusicWorker("LIST:" + mListInfo.getCategoryString() + " Albumart Extract Thread");		
				mAlbumartExtractHandler = new AlbumartHandler(mAlbumartExtractWorker.getLooper());
				mAlbumartExtractHandler.removeCallbacksAndMessages(null);
			}
		}
		
		if(getActivity() != null && getActivity().getContentResolver() != null){
			if(mListInfo.isNeedMediaProviderObserver()){
				// While the media scanner runs the media observer is not registered;
				// stopMediaScanning registers it when the scan ends.
				if(!MusicUtils.isMediaScanning(getActivity())) 
					registContentsObserver(mMediaProviderUpdate);
			} else if(mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)){
				registContentsObserver(mCloudDBProviderUpdate);
			}
		}
		
		// MTP and play-status receivers are registered for every category, the safe-box transfer
		// listener only when that feature is on; onDestroy unregisters them.
		ListUtils.registerMTPListener(getActivity(), mFileMediaProviderUpdate);
		ListUtils.registerStatusListener(getActivity(), mPlayStatusListener);
		
		if(Global.isSafeBoxEnable())
			ListUtils.registerSafeBoxTransferListener(getActivity(), mSafeBoxTransferListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState)
	{
		View view = null;
		if(container != null){
			int layout_id = R.layout.fragment_list_normal;
			// LIST_ARTIST_ALBUM has no case and keeps fragment_list_normal, the same layout
			// LIST_NORMAL uses, which matches the skylistview lookup setListAdapter does for both.
			switch(mListInfo.getListType()){
				case LIST_NORMAL: MLog.d("fragment_list_normal()"); layout_id = R.layout.fragment_list_normal; break;
				case LIST_REARRANGE: MLog.d("fragment_list_rearrange()"); layout_id = R.layout.fragment_list_rearrange; break;
				case LIST_EXPANDED_NORMAL: MLog.d("fragment_list_expanded_normal()"); layout_id = R.layout.fragment_list_expanded_normal; break;
				case LIST_EXPANDED_INDEXED: MLog.d("fragment_list_expanded_indexed()"); layout_id = R.layout.fragment_list_expanded_indexed; break;
				case LIST_INDEXED: MLog.d("fragment_list_indexed()");layout_id = R.layout.fragment_list_indexed; break;
				case LIST_SIMILARITY_SORT: MLog.d("fragment_list_normal()"); layout_id = R.layout.fragment_list_normal; break;
			}
			
			// A fragment marked for removal returns a null view, so getView() stays null and
			// setListAdapter makes no adapter.
			if(mFragmentWillBeRemove){
				MLog.e(mListInfo.getCategoryString() + " useless Fragment view is Null");
			}else{
				view = inflater.inflate(layout_id, container, false);
			}
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		MLog.i(mListInfo.getCategoryString() + " onActivityCreated");
		// setListAdapter needs the view made in onCreateView, so it runs first; the first query
		// follows and does nothing if no adapter was made.
		setListAdapter();
		doAyncQueryList(false);
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public void onStart()
	{
		MLog.i(mListInfo.getCategoryString() + " onStart");
		// A live cursor from before a stop is kept and only the empty-state text refreshed;
		// otherwise the list is requeried.
		if(!isCursorActive(getCursor())){
			doAyncQueryList(false);
		} else {		
			if(mListAdapter != null && mListAdapter.getAdapterHelper() != null)
				drawNoContentsTextView(mListAdapter.getAdapterHelper().getCount() == 0);
		}
		
		if(mListInfo.isCategory(MUSICLIB_CATEGORY_RATING)){
			// The rating category asks for fresh rating counts on every start.
			CountAllRating.requestCountAllRating(getActivity());
		}
		
		MLog.i("mDelayedListviewUpdate:"+mDelayedListviewUpdate);
		// Deferred redraw and deferred requery are each consumed once here; the requery uses the
		// same 500 ms debounce as the observer.
		if(mDelayedListviewUpdate){
			mDelayedListviewUpdate = false;
			invalidateListview();
		}
		
		if(mDelayedContentsUpdate){
			mDelayedContentsUpdate = false;
			MLog.v(" ## Pending Update ## category:" +  mListInfo.getCategoryString() + " editMode:" + mListInfo.getEditmodeString());
			mListHandler.removeMessages(ListHandler.EVENT_DO_ASYNC_QUERY);
			mListHandler.sendEmptyMessageDelayed(ListHandler.EVENT_DO_ASYNC_QUERY, 500);	
		}
		super.onStart();
	}

	
	@Override
	public void onResume() {		

		// On devices with rear touch, it is enabled only for the fragment the activity reports as
		// current.
		if(Global.isRearTouchSupport()){
			if(mIfActivity.isCurrentFragment(this)){
				MLog.w(mListInfo.getCategoryString() + " Rear Touch On");
				MusicLibraryUtils.setDisableRearTouchEvent(mListView, false);
			}else{
				MLog.w(mListInfo.getCategoryString() + " Rear Touch Off");
				MusicLibraryUtils.setDisableRearTouchEvent(mListView, true);
			}
		}

		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStop()
	{
		MLog.i(mListInfo.getCategoryString() + " onStop");
		
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		MLog.i(mListInfo.getCategoryString() + " onDestroyView");
		
		if(mListAdapter != null)
		{
			// The cursor is detached from the adapter before it is closed, so nothing reads it
			// after close; mListAdapter becomes null, so later query results are closed in
			// afterQuery.
			synchronized(mCursorLock){
				Cursor cursor = getCursor();
				mListAdapter.changeCursor(null);
				mListAdapter.clearAll();
				mListAdapter = null;
				// ExpandableListView rejects setAdapter(ListAdapter), so the null must be passed
				// as an ExpandableListAdapter.
				if(mListView instanceof ExpandableListView)
					((ExpandableListView)mListView).setAdapter((ExpandableListAdapter)null);
				else
					mListView.setAdapter(null);
				if(cursor != null) cursor.close();
			}
		}
		super.onDestroyView();
	}

	
	@Override
	public void onDestroy()
	{
		MLog.i(mListInfo.getCategoryString() + " onDestroy");
		// clearMessage blocks until the worker thread has handled EVENT_BG_SYNC_FINISH, so no
		// extraction is running when the worker is stopped next.
		if(mAlbumartExtractHandler != null){
			mAlbumartExtractHandler.clearMessage();
			mAlbumartExtractHandler = null;
		}
		if(mAlbumartExtractWorker != null){
			mAlbumartExtractWorker.stopWorkerNoSync();
			mAlbumartExtractWorker = null;
		}

		// The cloud observer is unregistered for the cloud playlist category, the media observer
		// for every other category.
		if(getActivity() != null && getActivity().getContentResolver() != null){
			if(mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST))
				unRegistContentsObserver(mCloudDBProviderUpdate);
			else
				unRegistContentsObserver(mMediaProviderUpdate);
		}
		ListUtils.unregisterMTPListener(getActivity(), mFileMediaProviderUpdate);
		ListUtils.unregisterStatusListener(getActivity(), mPlayStatusListener);

		if(Global.isSafeBoxEnable())
			ListUtils.unregisterSafeBoxTransferListener(getActivity(), mSafeBoxTransferListener);

		// Setting mManagingOver makes query tasks that have not reached their query return early,
		// and the last cursor a task produced is closed if still open.
		synchronized (mManagingOver) {
			mManagingOver = true;
			if(mManagingCursor != null && mManagingCursor.isClosed() == false)
				mManagingCursor.close();
		}
		
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the song list saves state here: its first visible position and view hierarchy state
		// go into mPageInfo, and restoreGroup applies and removes that entry after the next query.
		if(mListInfo.isCategory(MUSICLIB_CATEGORY_SONG) && mListView != null) {
			SparseArray<Parcelable> listViewState = new SparseArray<Parcelable>();
			mListView.saveHierarchyState(listViewState);
			mPageInfo.clearAndPushExpandPosition(mListInfo.getCategoryType(),new LibraryPageInfo.PageInfo(mListView.getFirstVisiblePosition(), listViewState));
		}
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		MLog.d("onConfigurationChanged  newConfig:" + newConfig.toString());
		// A popup list that is showing is laid out again for the new configuration.
		reDrawPopupList();
	}
	
	@Override
	public void onPageSelected(){
		super.onPageSelected();
		
		// A page whose adapter has no cursor or no rows is requeried with the old cursor cleared,
		// unless a query is already running.
		if(mListAdapter != null && mListAdapter.getAdapterHelper() != null && 
				(mListAdapter.getAdapterHelper().getCursor() == null || mListAdapter.getAdapterHelper().getCount() == 0) && !mListBackgroundQueryFlag)
		{
			MLog.w(" Check Update Cursor, Requery !! ");
			doAyncQueryList(true);
		}
		
		// With the devNowPlayingTab preference on, the now-playing list requeries each time its
		// page is selected.
		if(mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)){
			boolean enableNowplayingTab = MusicLibraryUtils.getPreference(getActivity(), 
					"devNowPlayingTab", false);
			
			if(enableNowplayingTab){
				doAyncQueryList(true);
			}
		}
		
		if(Global.isRearTouchSupport()){
			MLog.w(mListInfo.getCategoryString() + " Rear Touch On");
			MusicLibraryUtils.setDisableRearTouchEvent(mListView, false);
		}
	}
	
	@Override
	public void onPageUnSelected(){
		super.onPageUnSelected();
		
		// Expanded groups are collapsed 200 ms after leaving the page, on a pool thread;
		// collapseGroupAll posts the collapses to mListHandler.
		if(mListView != null && (mListView instanceof ExpandableListView || mListView instanceof IndexedExpandableListView)){	
			ExecutorServiceAllocHelper.getExecutor().execute(new Runnable() {
				public void run() {
					MusicLibraryUtils.ThreadSleep(200);
					
					collapseGroupAll((ExpandableListView)mListView, mListInfo.getCategoryType(),mListInfo.getEditMode());
				}
			});
		}
		
		if(Global.isRearTouchSupport()){
			MLog.w(mListInfo.getCategoryString() + " Rear Touch Off");
			MusicLibraryUtils.setDisableRearTouchEvent(mListView, true);
		}
	}
	
	public boolean onItemLongClick(AdapterView<?> adapter, View adapterView, int position, long id)
	{
		// Returning false leaves the long click unconsumed, so the context menu registered in
		// normal edit mode can still open.
		MusicLibraryUtils.setHapticFeedBack(adapterView, 0);
		return false;
	}
	
	
	public void onItemClick(AdapterView<?> adapter, View adapterView, int position, long id)
	{		
		// Only gives haptic feedback; no other click handling happens here.
		MusicLibraryUtils.setHapticFeedBack(adapterView, 3);
	}
	
	public boolean onChildClick(ExpandableListView lsitview, View adapterView, int groupPosition, int childPosition, long id)
	{
		
		// Child clicks are not consumed.
		return false;
	}
	
	public boolean onGroupClick(ExpandableListView listview, View adapterView, int groupPosition, long id)
	{
		// Returning true consumes the click, so in an expanded indexed list a group of view type 1
		// never expands; every other group gets the default expand handling.
		if(mListAdapter !=null && mListAdapter.getAdapterHelper() != null){
			if(mListAdapter.getAdapterHelper().isExpandedIndexedList()){
				NormalCursorTreeAdapter adapter = mListAdapter.getAdapterHelper().getCursorTreeAdapter();
				if(adapter != null){
					int viewType = adapter.getGroupType(groupPosition);
					if(viewType == 1){//MusicIndexedCursorTreeAdapter.VIEW_TYPE_INDEX : protected so..
						return true;
					}
				}
			}
		}
		return false;
	}
	

	public void onGroupExpand(int groupPosition) 
	{	
		// mListAdapter must be set here, since a group can only expand after setListAdapter has
		// attached this listener.
		int childCount = mListAdapter.getAdapterHelper().getChildCount(groupPosition);
		MLog.i("onGroupExpand groupPosition:" + groupPosition + " childCount:" + childCount);
		
		synchronized (mCursorLock) {
			Cursor groupCursor = mListAdapter.getAdapterHelper().getItem(groupPosition);
			
			// A group with no children is collapsed right away and reported with a toast instead
			// of opening empty.
			if(childCount == 0){
				((ExpandableListView)mListView).collapseGroup(groupPosition);
				showToast(R.string.popupEmptyList);
			} else if(groupCursor != null){
				
				String sublistID = mListInfo.getGroupIDFromCursor(groupCursor);
				String extraVal = sublistID;
				// The child list uses a clone of this category's info: child category 32 gets
				// extra value "2", 33 and 34 get none, and any other child category gets the
				// group's ID.
				int childCategory = mListInfo.getChildCateogry(sublistID);
				if(childCategory == 32){
					extraVal = String.valueOf(2);
				}else if(childCategory == 34 || 
						childCategory == 33){
					extraVal = null;
				}
				
				LibraryCategoryInfo childListInfo = mListInfo.clone(childCategory);
				childListInfo.setExtraValue(extraVal);
				// The expansion is recorded with cursor row, group position and group ID, which
				// restoreGroup uses after the next query.
				LibraryPageInfo.PageInfo newPageInfo = new LibraryPageInfo.PageInfo(groupCursor.getPosition(),groupPosition, sublistID,childListInfo);
				mPageInfo.clearAndPushExpandPosition(mListInfo.getCategoryType(), newPageInfo);
			}
			// When the cursor is on its last row the group is moved to the top with
			// setSelectedGroup, bringing its new children into view.
			if(groupCursor != null && groupCursor.isLast())
				((ExpandableListView)mListView).setSelectedGroup(groupPosition);
		}
	}
	
	public void onGroupCollapse(int groupPosition)
	{
		MLog.i("onGroupCollapse groupPosition:" + groupPosition);
		// Removes the saved entry at the position getManagedPosition returns for this group.
		if(mPageInfo != null) mPageInfo.removeExpandPosition(mListInfo.getCategoryType(),mListAdapter.getAdapterHelper().getManagedPosition(groupPosition));
	}
	
	protected void restoreGroup(ListView _listView, MainListHandler handler)
	{		
		// Expandable lists re-expand groups from saved cursor rows; the song list restores its
		// saved view state instead.
		if(handler != null && (mListView instanceof IndexedExpandableListView || mListView instanceof ExpandableListView)) {

			ExpandableListView listView = (ExpandableListView)_listView;
			int recentPosition = -1;
			LibraryPageInfo.PageInfo recentPageInfo = mPageInfo.getRecentExpandInfo(mListInfo.getCategoryType());
			// Saved positions are cursor rows, which can differ from group positions;
			// getInternalListPosition converts them and yields 0 for adapters without a cursor
			// tree.
			if(recentPageInfo != null) recentPosition = getInternalListPosition(recentPageInfo.mCursorPosition);
			
			MLog.i("VMusicRotationInfoTag", "recentPageInfo:"+recentPageInfo+" recentPosition:"+recentPosition);
			// A cloned stack is popped, so the saved positions stay in mPageInfo for later
			// restores.
			Stack<LibraryPageInfo.PageInfo> stack = mPageInfo.getClonedPositionStack(mListInfo.getCategoryType());
			
			if(stack != null){
                while (!stack.empty()) {
                    LibraryPageInfo.PageInfo groupPageInfo = stack.pop();

                    int realPosition = getInternalListPosition(groupPageInfo.mCursorPosition);

                    Cursor cursor = getCursor();
                    synchronized (mCursorLock) {
                        if (groupPageInfo != null && cursor.moveToPosition(groupPageInfo.mCursorPosition)) {
                            if (!listView.isGroupExpanded(realPosition)) {
                                String listID = mListInfo.getGroupIDFromCursor(cursor);
                                MLog.i("VMusicRotationInfoTag", "expand : position recorver:" + realPosition
                                        + " listID:" + listID + " groupPageInfo.mListID:" + groupPageInfo.mListID);
                                // The group is expanded only if its row still has the saved ID, so
                                // a row shifted by changed contents is not opened in its place.
                                if (!TextUtils.isEmpty(groupPageInfo.mListID) && groupPageInfo.mListID.equals(listID)) {
                                    listView.expandGroup(realPosition);
                                }
                                // The most recently expanded group is also scrolled to.
                                if (realPosition == recentPosition) {
                                    MLog.i("VMusicRotationInfoTag", "select recentPosition:" + recentPageInfo);
                                    listView.setSelectedGroup(recentPosition);
                                }
                            } else if (listView.isGroupExpanded(realPosition) && mListAdapter.getAdapterHelper().getChildCount(realPosition) == 0) {
                                MLog.i("VMusicRotationInfoTag", "collapse : position recorver:" + realPosition);
                                listView.collapseGroup(realPosition);
                            }
                        }
                    }
				}
			}
		} else if(_listView != null && mListInfo.isCategory(MUSICLIB_CATEGORY_SONG)) {
			// Hierarchy state saved in onSaveInstanceState is applied once, and its entry removed.
			LibraryPageInfo.PageInfo recentPageInfo = mPageInfo.getRecentExpandInfo(mListInfo.getCategoryType());
			if(recentPageInfo != null){
				MLog.w("recentPageInfo.mListViewState:"+recentPageInfo.mListViewState);
				if(recentPageInfo.mListViewState != null)
					_listView.restoreHierarchyState(recentPageInfo.mListViewState);
				mPageInfo.removeExpandPosition(mListInfo.getCategoryType(),recentPageInfo);
			}
		}
	}
	
	protected void collapseGroupAll(ExpandableListView listView,int category, int editMode){
		if(listView != null && listView.getExpandableListAdapter() != null)
		{
			// Group state is read on the caller's thread, one EVENT_COLLAPSE_GROUP is posted per
			// expanded group, and all saved expand positions for the category are cleared.
			int groupCount = listView.getExpandableListAdapter().getGroupCount();
			for(int i = 0; i < groupCount; i++)
			{
				if(listView == null) break;
				if(listView.isGroupExpanded(i))
				{
					Message msg = mListHandler.obtainMessage(ListHandler.EVENT_COLLAPSE_GROUP, i, 0);
					mListHandler.sendMessage(msg);
				}
			}
			mPageInfo.removeExpandPosition(mListInfo.getCategoryType());
		}
	}
	
	public void showToastAndProcess(int dialogID, int messageId, Object data){
		// The base handling runs first, then this switch acts on the dialog ID.
		super.showToastAndProcess(dialogID, messageId, data);
		
		switch(dialogID)
		{
			case 336:{
				// In a search category with no items left the empty-list handling runs and the
				// switch ends; otherwise control falls through into the 360 handling.
				if(mListInfo.isCategory(MUSICLIB_CATEGORY_SEARCH) && MusicDBManager.getCountList(getActivity(), mListInfo) == 0){
					emptyListProcess(mListInfo.getCategoryType(), false);
					break;
				}
			}
			
			case 360:{
				// Rating-song lists are redrawn, and expanded indexed lists rebind to their
				// cursor.
				if(mListAdapter != null && mListAdapter.getAdapterHelper() != null){
					if(mListInfo.isCategory(MUSICLIB_CATEGORY_RATING_SONG)){
						mListView.invalidate();
					}
					
					if(mListAdapter.getAdapterHelper().isExpandedIndexedList())
						mListAdapter.getAdapterHelper().notifyDataSetChanged();
				}
				break;	
			}
			
			// These dialogs end with the activity finishing.
			case 344:
			case 345:
			case 346:{
				if(getActivity() != null) getActivity().finish();
				break;
			}
			
			// Dialog 351 also broadcasts FINISH_LIST_ALL before this activity finishes.
			case 351: {
				if(getActivity() != null){
					getActivity().sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_ALL"));
					getActivity().finish();
				}
				break;
			}
		}
	}
	
	public void onDialogDismissed(DialogInterface dialog, int dialogId) {		
		
		MLog.d("onDialogDismiss  dialogId:" + dialogId);
		// Dismissing dialog 344, 345, 346 or 351 has the same result as its processing in
		// showToastAndProcess, so the activity finishes either way.
		switch(dialogId)
		{	
			case 344:
			case 345:
			case 346:{
				if(getActivity() != null) getActivity().finish();
				break;
			}
			case 351: {
				if(getActivity() != null){
					getActivity().sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_ALL"));
					getActivity().finish();
				}
				break;
			}
		}
	}
	
	protected void setListAdapter()
	{
		MLog.d("setListAdapter() getView():"+getView());
		// Without the fragment view no list or adapter is made, and mListAdapter stays null.
		if(getView() != null){
			switch(mListInfo.getListType())
			{
				case LIST_INDEXED:
				{
					mListView = (IndexedListView)getView().findViewById(R.id.skyindexedlistview);
					mListView.setOnItemClickListener(this);
					// Each branch pairs a MusicAdapterHandler with a concrete adapter that shares
					// mCursorLock, and gives that same adapter to both the handler and the view.
					mListAdapter = new MusicAdapterHandler(getActivity(), this);
					MusicIndexAdapter IndexAdapter = new MusicIndexAdapter(getActivity(), mListAdapter, null, mListInfo, mCursorLock);	
					mListAdapter.setAdapter(IndexAdapter, mListView);
					mListView.setAdapter(IndexAdapter);
					break;
				}
				case LIST_NORMAL:
				case LIST_ARTIST_ALBUM:
				{
					mListView = (ListView)getView().findViewById(R.id.skylistview);
					mListView.setOnItemClickListener(this);
					
					if(mListInfo.isSearchCategory()){
						View listLayoutView = getView().findViewById(R.id.list_layout);
						if(listLayoutView != null)
							listLayoutView.setFocusableInTouchMode(true);
					}
					mListAdapter = new MusicAdapterHandler(getActivity(), this);
					MusicNormalAdapter NormalAdapter = new MusicNormalAdapter(getActivity(), mListAdapter, mListInfo, mCursorLock);	
					mListAdapter.setAdapter(NormalAdapter, mListView);
					mListView.setAdapter(NormalAdapter);
					break;
				}
				case LIST_REARRANGE:
				{
					mListView = (ArrangeListView)getView().findViewById(R.id.skyrearrangelistview);
					mListAdapter = new MusicAdapterHandler(getActivity(), this);
					MusicNormalAdapter RearrangeAdapter = null;
					
					// Only the now-playing list gets click, fast-scroll, drop and remove
					// listeners; other rearrange lists take no item clicks here.
					if(mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)){	
						RearrangeAdapter = new MusicNormalAdapter(getActivity(), mListAdapter, mListInfo, false,  mCursorLock);	
						((ArrangeListView)mListView).setOnItemClickListener(this);
						((ArrangeListView)mListView).setFastScrollEnabled(true);
						((ArrangeListView)mListView).setDropListener(this);
						((ArrangeListView)mListView).setRemoveListener(this);
					}else{
						RearrangeAdapter = new MusicNormalAdapter(getActivity(), mListAdapter, mListInfo,  mCursorLock);	
					}
					mListAdapter.setAdapter(RearrangeAdapter, mListView);
					mListView.setAdapter(RearrangeAdapter);
					break;
				}
				case LIST_EXPANDED_NORMAL:
				{
					mListView = (ExpandableListView)getView().findViewById(R.id.skyExpandableListview);
					mListAdapter = new MusicAdapterHandler(getActivity(), this);
					MusicNormalCursorTreeAdapter CursorTreeAdapter = new MusicNormalCursorTreeAdapter(getActivity(), mListAdapter, mListInfo, null, mCursorLock);	
		
					// The tree adapter keeps the list view, and group click, child click, expand
					// and collapse events come back to this fragment.
					CursorTreeAdapter.setListView((ExpandableListView)mListView);
					mListAdapter.setAdapter(CursorTreeAdapter, mListView);
					((ExpandableListView)mListView).setAdapter(CursorTreeAdapter);
					((ExpandableListView)mListView).setChildDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					((ExpandableListView)mListView).setGroupIndicator(null);
					((ExpandableListView)mListView).setOnGroupClickListener(this);
					((ExpandableListView)mListView).setOnChildClickListener(this);
					((ExpandableListView)mListView).setOnGroupExpandListener(this);
					((ExpandableListView)mListView).setOnGroupCollapseListener(this);
					// For these five categories fast scroll also covers child rows.
					if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)
						|| mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)
						|| mListInfo.isCategory(MUSICLIB_CATEGORY_RATING)
						|| mListInfo.isCategory(MUSICLIB_CATEGORY_GENRE)
						|| mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER))
					{
						MusicLibraryUtils.setFastScrollIncludeChildview(mListView, true);
					}
					break;
				}
				case LIST_EXPANDED_INDEXED:
				{
					mListView = (IndexedExpandableListView)getView().findViewById(R.id.skyIndexedExpandableListview);
					mListAdapter = new MusicAdapterHandler(getActivity(), this);
					MusicIndexedCursorTreeAdapter IndexedCursorTreeAdapter = new MusicIndexedCursorTreeAdapter(getActivity(), mListAdapter, mListInfo, null,  mCursorLock);	
		
					IndexedCursorTreeAdapter.setListView((IndexedExpandableListView)mListView);
					mListAdapter.setAdapter(IndexedCursorTreeAdapter, mListView);
					((IndexedExpandableListView)mListView).setAdapter(IndexedCursorTreeAdapter);
					((IndexedExpandableListView)mListView).setChildDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					((IndexedExpandableListView)mListView).setGroupIndicator(null);
					((IndexedExpandableListView)mListView).setOnGroupClickListener(this);
					((IndexedExpandableListView)mListView).setOnChildClickListener(this);
					((IndexedExpandableListView)mListView).setOnGroupExpandListener(this);
					((IndexedExpandableListView)mListView).setOnGroupCollapseListener(this);
					break;
				}
				case LIST_SIMILARITY_SORT:
				{
					mListView = (ListView)getView().findViewById(R.id.skylistview);
					mListView.setOnItemClickListener(this);
					
					if(mListInfo.isSearchCategory()){
						View listLayoutView = getView().findViewById(R.id.list_layout);
						if(listLayoutView != null)
							listLayoutView.setFocusableInTouchMode(true);
					}
					mListAdapter = new MusicAdapterHandler(getActivity(), this);
					MusicSimilarityAdapter similaryAdapter = new MusicSimilarityAdapter(getActivity(), mListAdapter, mListInfo,  mCursorLock);	
					mListAdapter.setAdapter(similaryAdapter, mListView);
					mListView.setAdapter(similaryAdapter);
					break;
				}
			}
			
			// The second-generation lists share these layouts, where this screen's list starts
			// hidden: the list found above is the one shown, the other one is hidden.
			mListView.setVisibility(View.VISIBLE);
			// When the list found above is skylistview itself, the identity check leaves it
			// visible.
			View otherList = getView().findViewById(R.id.skylistview);
			if(otherList != null && otherList != mListView)
				otherList.setVisibility(View.GONE);

			// Scroller type 0 is used in edit-select mode, 2 for indexed list types, and 1
			// otherwise.
			if(mListView instanceof IndexbarEx.IndexScrollType){
				if(mListInfo.isEditSelectableMode())
					((IndexbarEx.IndexScrollType)mListView).setScrollerType(0,false);
				else if(mListInfo.isIndexedListType())
					((IndexbarEx.IndexScrollType)mListView).setScrollerType(2,true);
				else
					((IndexbarEx.IndexScrollType)mListView).setScrollerType(1,false);
			}
			
			// Edit-select mode uses its own divider drawable.
			if(mListInfo.isEditSelectableMode())
				mListView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_light_multi));
			else
				mListView.setDivider(getResources().getDrawable(R.drawable.pt_list_divider_holo_light));
			
			mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
			mListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
			mListView.setFadingEdgeLength(0);
			mListView.setOnHierarchyChangeListener(mOnHierarchyChangedListener);
			
			// Drag-to-select is added only with the feature flag on and in edit-select mode; the
			// context menu is registered only in normal edit mode.
			if(Global.isDragMultiSelect() && mListInfo.isEditSelectableMode())
				mListView.setOnTouchListener(new DragCheckTouchInterceptor(getActivity(), mListView, mListAdapter));
			if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) 
				registerForContextMenu(mListView);
		}
	}
	
	protected void reDrawPopupList(){
		MLog.d("reDrawPopupList()");
		if(mInformPopupList != null && mInformPopupList.isShowing())
		{
			mInformPopupList.reLayout();	
		}
	}
	
	@Override
	protected void doAyncQueryList(boolean isClearAdapter)
	{
		// Nothing happens without an adapter or while a query is running; the flag is cleared when
		// EVENT_QUERY_COMPLETE is handled, or by a task that has no handler.
		if(mListAdapter == null || mListBackgroundQueryFlag) return;
		
		super.doAyncQueryList(isClearAdapter);
		// The base call runs first; without a usable SD card no query starts and the flag stays
		// clear.
		if(!checkSDCard()) return;
		
		MLog.i("doAyncQueryList(isClearAdapter:" + isClearAdapter + ") (" + mListInfo.getCategoryString() + ")");
		// With isClearAdapter the old cursor is detached and closed before the query, so the list
		// is empty until the result arrives.
		if(isClearAdapter){
			synchronized(mCursorLock){
				if(mListAdapter != null){
					Cursor cursor = getCursor();
					if(cursor != null && !cursor.isClosed()){
						mListAdapter.changeCursor(null);
						cursor.close();
					}
				}
			}
		}
		
		synchronized(this){
			mListBackgroundQueryFlag = true;
		}
		
		// The similarity list is sorted by MusicSimilartySort on the activity's executor with a
		// loading dialog, which the EVENT_QUERY_COMPLETE case dismisses; every other category uses
		// QueryListTask.
		if(mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT)){
			MusicSimilartySort task = new MusicSimilartySort(getActivity(), mListHandler, mListInfo, 0.7f, 7);
			mIfActivity.getExecutor().execute(task);
			loadingPopupList(getString(R.string.progressTitleSortBySimilarity), getString(R.string.progressSortBySimilarity));
		}else{
			QueryListTask queryTask = new QueryListTask(getActivity(), mListHandler, mListInfo, mListHandlerLockObject);
			mIfActivity.getExecutor().execute(queryTask);
		}
	}
	
	/**
	 * Background query that posts its cursor, possibly merged behind header rows, to the handler
	 * as EVENT_QUERY_COMPLETE.
	 */
	class QueryListTask implements Runnable
	{	
		Context mContext;
		MainListHandler mHandler;
		LibraryCategoryInfo mListInfo;
		Object mHandlerLock;
		int mRetryCount = 0;
		
		public QueryListTask( Context context, MainListHandler handler, LibraryCategoryInfo listInfo, Object lock){
			
			mContext = context;
			mHandler = handler;
			// The task queries a clone of the category info taken when it is built, not the
			// fragment's live object.
			mListInfo = listInfo.clone();
			mHandlerLock = lock;
			
			mRetryCount = 0;
			// The current fragment queries first; other fragments wait on this latch
			if(mIfActivity.isCurrentFragment(LibraryList.this)){
				MLog.d("start tuning COUTDOWN LATCH START" + mListInfo.getCategoryString());
				mLatch = new CountDownLatch(1);
			}
		}	
		private void waitServiceBinding()
		{	
			// Only off the main thread: polls getService every 20 ms and carries on anyway once 51
			// sleeps (about 1020 ms) have passed with no service.
			if(Thread.currentThread() == null || !Thread.currentThread().equals(mContext.getMainLooper().getThread())){
				int retryCount = 0;
				while(getService() == null){
					MLog.w(" waiting for Service binding over.. retryCount:" + retryCount);
					if(retryCount > 50){
						MLog.w("Retry Count Over Break ");
						break;
					}
					MusicLibraryUtils.ThreadSleep(20);
					retryCount++;
				}
			}
		}
		
		private void waitLatch(){
			
			// The field is read once into a local because the handler sets it to null on release;
			// the current fragment's task and tasks with no latch never wait, and others wait at
			// most 800 ms.
			CountDownLatch latch = mLatch;
			if(mIfActivity.isCurrentFragment(LibraryList.this) || latch == null ) return;
			
			try{	
				MLog.d("start tuning LATCH WAIT" + mListInfo.getCategoryString());
				latch.await(800,TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MLog.d("start tuning LATCH RELEASED" + mListInfo.getCategoryString());
		}
		
		public void run() {
			if(mHandler != null)
			{
				MLog.d("QueryListTask RUN mCategoryType:" + mListInfo.getCategoryString() + " mListID:" + mListInfo.getExtraValue() + " mEditMode:" + mListInfo.getEditMode());
				// The result message is obtained first with obj null, so a path that reaches the
				// send without a cursor posts null, which afterQuery treats as empty.
				Message mainHandlerMsg = mHandler.obtainMessage(ListHandler.EVENT_QUERY_COMPLETE, 0, 0);

				if(mContext != null ){ 
					// After onDestroy the task stops here and posts nothing.
					synchronized(mManagingOver){
						if(mManagingOver) return ;
					}

					waitLatch();
					Cursor cursor = queryList(mMusicDBManager, mListInfo);
					// A null cursor is retried up to 5 times, 300 ms apart, with a new
					// MusicDBManager each time, except for categories 29, 30, 39 and 9; this adds
					// at most about 1500 ms of sleep. A retry queries only while the fragment has
					// an activity.
					while (cursor == null && mRetryCount < 5 && mListInfo.isNotCategory(29)
							&& mListInfo.isNotCategory(30)
							&& mListInfo.isNotCategory(39) 
							&& mListInfo.isNotCategory(9)) {
						
						MusicLibraryUtils.ThreadSleep(300);
                        if(getActivity() != null) {
                            mMusicDBManager = new MusicDBManager(getActivity(), mCursorLock);
                            cursor = queryList(mMusicDBManager, mListInfo);
                        }
						mRetryCount++;
						MLog.e("Context Changed, Query Fail Retry Count :" + mRetryCount);
					}

					// Empty genres are deleted first; if any were removed, the list is queried
					// again so they do not show.
					if(mListInfo.isCategory(MUSICLIB_CATEGORY_GENRE)){
						int removeGenreCount = mMusicDBManager.deleteEmptyGenres(getActivity(), cursor, mCursorLock);
						if(removeGenreCount > 0){
							if(cursor != null) cursor.close();
							cursor = queryList(mMusicDBManager, mListInfo);
						}
					}
					
					synchronized(mManagingOver)
					{
						// The raw query cursor is recorded so onDestroy can close it.
						mManagingCursor = cursor;
						
						// Now-playing waits for the playback service binding before the result is
						// posted.
						if(mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)){
							waitServiceBinding();
						}
						
						if(cursor != null){
							ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
							try{
								// Playlist screens in normal edit mode get header rows ahead of
								// the query rows, each only when its source has items: the cloud
								// header when that service and tab 256 are on, then headers -4, -3
								// and, with the custom database, -5, from counts for categories
								// 32, 34 and 33.
								if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST))
								{
									if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)){
										
										/* UPLUSBOX */
										if(Global.isUplusBoxUse()){
											if(Global.isTabAvailable(256)){
												//Add UPlusBox PlayList Header
												String strUplusBox = getString(R.string.uplus_box) + " " + getString(R.string.Playlists);
												cursorList.add(MusicDBInfo.makeItemCursor(-8, strUplusBox, cursor));
											}
										}
										
										if(MusicDBManager.getCountList(getActivity(), 32, 
																				1000, mListInfo.getSearchMode(), String.valueOf(2)) > 0)
										{
											cursorList.add(MusicDBInfo.makeItemCursor(-4, getString(R.string.Recentlyadded), cursor));
										}
										
										if(MusicDBManager.getCountList(getActivity(), 34, 
																				1000, mListInfo.getSearchMode(), null) > 0)
										{
											cursorList.add(MusicDBInfo.makeItemCursor(-3, getString(R.string.podcasts), cursor));
										}
										
										if (Global.isSKYCustomDB()) {
											if (MusicDBManager.getCountList(getActivity(), 33, 
																			1000, mListInfo.getSearchMode(), null) > 0)
											{
												cursorList.add(MusicDBInfo.makeItemCursor(-5, getString(R.string.MostPlayed), cursor));
											}										   	    	   
									   }
									}									
								}else if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT)){
									// PlayAll Header
									if(MusicDBManager.getContentsCount(getActivity(), true, null) > 0)
									{
										cursorList.add(MusicDBInfo.makeItemCursor(-6, getString(R.string.playall), cursor));
									}
									
									if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && MusicDBManager.getCountList(getActivity(), 33, 
																		1000, mListInfo.getSearchMode(), null) > 0)
									{
										cursorList.add(MusicDBInfo.makeItemCursor(-5, getString(R.string.MostPlayed), cursor));
									}
								}
							}
							catch (IllegalStateException e) {
								// If a count throws, the headers added before it are still used.
								e.printStackTrace();
							}
							// Headers come first and the query cursor last in the MergeCursor;
							// with no headers the cursor is posted as is. For example, a playlist
							// with recent items and podcasts posts a merge of the -4 header, the
							// -3 header and the query cursor.
							if(cursorList.size() > 0){
								cursorList.add(cursor);
								Cursor[] arrCursor = cursorList.toArray(new Cursor[cursorList.size()]);
								mainHandlerMsg.obj = new MergeCursor(arrCursor);
								cursorList.clear();
							}else{
								mainHandlerMsg.obj = cursor;
							}
						}
					}
				}
				
				MLog.d("QueryListTask Over mCategoryType:" + mListInfo.getCategoryString() + " mListID:" + mListInfo.getExtraValue() + " mainHandlerMsg.obj:"+mainHandlerMsg.obj);
				// Posted at the front of the queue so the result is handled before other list
				// messages already waiting.
				mHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
			}else{
				synchronized (this) {
					// Without a handler no result can arrive, so the in-flight flag is cleared
					// here.
					mListBackgroundQueryFlag = false;
				}
			}
		}
	}
	
	/**
	 * Pairs a row's view holder with the file path whose art is wanted, carried to the worker and
	 * back in the draw message.
	 */
	public static class SecretContentsAlbumartParam
	{
		MusicAdapterHandler.ViewHolder mViewHolder;
		String mPath;
		
		public SecretContentsAlbumartParam(MusicAdapterHandler.ViewHolder viewHolder, String path)
		{
			mViewHolder = viewHolder;
			mPath = path;
		}
	}
	
	/**
	 * Runs on the album-art worker thread: loads art into caches, then tells ListHandler to draw
	 * it.
	 */
	public class AlbumartHandler extends Handler
	{
		static final int EVENT_BG_SYNC_FINISH = 0;
		static final int EVENT_BG_EXTRACT_ALBUMART = 1;
		static final int EVENT_BG_EXTRACT_ALBUMART_SECRET = 2;
		
		/**
		 * Guards the shutdown handshake between clearMessage on the main thread and
		 * EVENT_BG_SYNC_FINISH on the worker.
		 */
		private Object mWorkerProcessingLock = new Object();
		
		public void clearMessage(){
			MLog.i("VMusicAlbumartTag", "AlbumartHandler clearMessage()");
			// Drops queued work, queues the finish event and blocks the caller until the worker
			// handles it; wait releases the lock so the worker can take it to notify.
			synchronized (mWorkerProcessingLock) {
				removeCallbacksAndMessages(null);
				sendEmptyMessage(EVENT_BG_SYNC_FINISH);
				MLog.i("Waiting AlbumartHandler Over");
				try{
					mWorkerProcessingLock.wait();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		public AlbumartHandler(Looper looper){
            super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MLog.d("VMusicAlbumartTag", "AlbumartHandler handleMessage:" + msg.what + " arg1:"+msg.arg1 + " arg2:"+msg.arg2);
			
			synchronized (mWorkerProcessingLock) {
				// Once the handshake has cleared mAlbumartExtractHandler, any remaining message is
				// ignored.
				if(mAlbumartExtractHandler == null) return;
			}
			
			switch(msg.what){
				case EVENT_BG_EXTRACT_ALBUMART:
					if(msg.obj != null){
						int albumID = msg.arg1;
						MusicAdapterHandler.ViewHolder viewHolder = (MusicAdapterHandler.ViewHolder) msg.obj;
						// Only the load happens here; the draw step later reads the album's art
						// from ListAlbumArt's cache, with arg1 carrying the album ID for its tag
						// check.
						MusicAlbumArt.ListAlbumArt.getAlbumart(getActivity(), albumID);									
						synchronized(mListHandlerLockObject) {							
							if(mListHandler != null) {
								mListHandler.obtainMessage(ListHandler.EVENT_DRAW_ALBUMART, albumID, albumID, viewHolder).sendToTarget();								
							}
						}	
						// A 170 ms pause after each item spaces out loading and the draw messages
						// it sends.
						MusicLibraryUtils.ThreadSleep(170);
					}
					break;
				case EVENT_BG_EXTRACT_ALBUMART_SECRET:
					if(msg.obj != null){
						SecretContentsAlbumartParam albumArtParam = (SecretContentsAlbumartParam)msg.obj;
						Bitmap bm = MusicAlbumArt.SafeBoxAlbumart.getAlbumart(getActivity(), albumArtParam.mPath, MusicAlbumArt.getDefaultWidth(), MusicAlbumArt.getDefaultHeight());
						// Only a non-empty bitmap is cached under the path; the draw message is
						// sent either way and draws nothing when the cache has no entry.
						if(bm !=null && bm.getByteCount() > 0){
							MusicAlbumArt.OnlineServiceAlbumArt.put(albumArtParam.mPath, bm);
						}
						
						synchronized(mListHandlerLockObject) {
							if(mListHandler != null) {
								mListHandler.obtainMessage(ListHandler.EVENT_DRAW_ALBUMART_SECRET, 0, 0,albumArtParam).sendToTarget();
							}
						}
						MusicLibraryUtils.ThreadSleep(170);
					}
					break;
				case EVENT_BG_SYNC_FINISH:
					// Last step of clearMessage: wakes the waiting caller and clears the handler
					// field, so later messages are ignored.
					synchronized (mWorkerProcessingLock) {
						mWorkerProcessingLock.notifyAll();
						mAlbumartExtractHandler = null;
						MLog.i("VMusicAlbumartTag", "AlbumartHandler Over");
					}
					break;
			}
		}
	};

	protected void afterQuery(Cursor newCursor)
	{
		super.afterQuery();
		
		MLog.i("##### AfterQuery ==> " + newCursor);
		// A null or closed cursor means no data, and the reaction depends on the category.
		if(newCursor == null || newCursor.isClosed()){
			// Now-playing: inside the tab host with the preference on, the list is just cleared;
			// otherwise a toast is shown and the activity finishes.
			if(mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)){
				drawNoContentsTextView(true);
				boolean enableNowplayingTab = MusicLibraryUtils.getPreference(getActivity(), 
						"devNowPlayingTab", false);
				if(enableNowplayingTab && getActivity() instanceof MusicLibraryTabHost){
					drawNoContentsTextView(true);
					mListAdapter.changeCursor(null);
				}else{
					showToast(R.string.popupEmptyList);
					
					if(getActivity()!= null)
						getActivity().finish();
				}
			}else if(mListInfo.isSearchCategory()){
				// Search categories only hide the empty-state text.
				drawNoContentsTextView(false);
			}else if(mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT)){
				// The similarity list toasts and finishes only when the SD card check passes.
				drawNoContentsTextView(true);
				if(checkSDCard()){
					showToast(R.string.popupNoSimilarityContent);
					if(getActivity()!= null) getActivity().finish();
				}
			}else{
				// Every other category toasts and finishes when the SD card check passes, and
				// stores 1 in the category preference.
				drawNoContentsTextView(true);
				if(checkSDCard()){
					showToast(R.string.popupEmptyList);
					if(getActivity()!= null) getActivity().finish();
					MusicLibraryUtils.setPreference(getActivity(), "com.almero.app.music.preference.category", 1);
				}
			}
		}else{
			MLog.d("newCursor:"+newCursor.toString()+"  cursorCount:"+newCursor.getCount());
			// With no adapter, as after onDestroyView, nothing will use the cursor, so it is
			// closed.
			if(mListAdapter == null){
				if(newCursor != null) newCursor.close();
			}else if(getActivity() != null && mMusicDBManager != null){
				// While a shown media scan runs the result is discarded; stopMediaScanning
				// requeries when the scan ends.
				if(Global.isShowMediaScanning() && MusicUtils.isMediaScanning(getActivity())){
					if(newCursor != null) newCursor.close();
				}else{
					// Emptiness is checked before the cursor goes to the adapter; from then on the
					// fragment reaches it through getCursor.
					boolean isEmptyCursor = isCursorEmpty(newCursor);
					
					synchronized (mCursorLock) {
						mListAdapter.changeCursor(newCursor);	
					}
					
					if(isEmptyCursor){
						drawNoContentsTextView(true);
						// Empty lists outside search run emptyListProcess, which for sub-group
						// categories shows dialog 345 and so finishes the activity.
						if(!mListInfo.isSearchCategory())
							emptyListProcess(mListInfo.getCategoryType(), true);
					}else{
						drawNoContentsTextView(false);
						// Non-empty results re-expand saved groups, or restore the song list's
						// saved view state.
						if(mListView != null && (mListView instanceof ExpandableListView || mListView instanceof IndexedExpandableListView))
						{
							restoreGroup((ExpandableListView)mListView, mListHandler);
						} else if(mListView != null && (mListInfo.isCategory(MUSICLIB_CATEGORY_SONG)))
						{
							restoreGroup(mListView, mListHandler);
						}
					}
				}
			} else {
				// Without an activity or database manager the cursor is closed unused.
				if(newCursor != null) newCursor.close();
			}
		}
	}
	
	protected void changeSearchMode(int mode){
		// Updates the category info, the activity and the adapter; no requery starts here.
		mListInfo.setSearchMode(mode);
		mIfActivity.setSearchModeChange(mode);
		mListAdapter.getAdapterHelper().changeListInfo(mListInfo);
	}
	
	@Override
	public Cursor getCursor()
	{
		// Read through the adapter, so it is null once onDestroyView has cleared mListAdapter.
		return mListAdapter != null ? mListAdapter.getListCursor() : null;
	}
	
	public ListView getListView()
	{
		return mListView;
	}
	
	public int getInternalListPosition(int cursorPosition) {
		// Converts a cursor row to a group position through the cursor-tree adapter; returns 0
		// when there is none.
		return mListAdapter != null && mListAdapter.getAdapterHelper() != null && 
				mListAdapter.getAdapterHelper().getCursorTreeAdapter() != null ? 
				mListAdapter.getAdapterHelper().getCursorTreeAdapter().getInternalPosition(cursorPosition) : 0; 
	}
	
	public void invalidateListview()
	{
		MLog.i("invalidateListview");
		// Redraws the visible rows without touching the adapter or cursor.
		if(mListView != null)
			mListView.invalidateViews();
	}
	
	public void invalidateMainList()
	{
		MLog.i("invalidateMainList");
		// Same redraw as invalidateListview.
		if(mListView != null)
			mListView.invalidateViews();
	}
	
	public void notifyInvalidateMainList(){
		MLog.i("notifyInvalidateMainList");
		// Tells the adapter's observers the data is no longer valid.
		if(mListAdapter != null && mListAdapter.getAdapterHelper() != null)
			mListAdapter.getAdapterHelper().notifyDataSetInvalidated();
	}
	
	public void datasetChangeMainList(){
		MLog.i("datasetChangeMainList");
		// Tells the adapter's observers the data changed, so rows rebind.
		if(mListAdapter != null && mListAdapter.getAdapterHelper() != null)
			mListAdapter.getAdapterHelper().notifyDataSetChanged();
	}
	
	protected void emptyListProcess(int categoryType, boolean fromAfterQuery){
		MLog.d("emptyListProcess()");
	
		int msgID = -1;
		// Search categories report no search result when called from afterQuery and no content
		// otherwise; the safe box reports no content; every other category reports an empty list.
		switch(categoryType)
		{
			case MUSICLIB_CATEGORY_SEARCH:
			case MUSICLIB_CATEGORY_SEARCH_UBOX:
			case MUSICLIB_CATEGORY_SEARCH_SAFEBOX:
			{
				msgID = fromAfterQuery ? R.string.popupNoSearchResult : R.string.popupNoContent;
				break;
			}
			
			case MUSICLIB_CATEGORY_SAFEBOX:{
				msgID = R.string.popupNoContent;
				break;
			}
			
			default:
			{
				msgID = R.string.popupEmptyList;
				break;
			}
		}
		
		// The dialog appears only for sub-group categories, and not for a search category reached
		// from afterQuery; dialog 345 then finishes the activity through showToastAndProcess.
		if(msgID != -1 && LibraryCategoryInfo.isSubGroupCategory(mListInfo.getCategoryType()) && !(mListInfo.isSearchCategory() && fromAfterQuery)){ 
			showToastAndProcess(345, msgID, null);
		}
	}
	
	public void extractAlbumartInBackground(int album_id, MusicAdapterHandler.ViewHolder viewHolder){
		// Removing the pending message for the same holder first means a recycled row extracts
		// only the album it was last bound to; Handler.removeMessages matches obj by identity. The
		// album ID goes in both args.
		mAlbumartExtractHandler.removeMessages(AlbumartHandler.EVENT_BG_EXTRACT_ALBUMART,viewHolder);
		mAlbumartExtractHandler.obtainMessage(AlbumartHandler.EVENT_BG_EXTRACT_ALBUMART, album_id, album_id, viewHolder).sendToTarget();
	}	
	public void extractAlbumartInBackground(String filepath, MusicAdapterHandler.ViewHolder viewHolder){
		mAlbumartExtractHandler.removeMessages(AlbumartHandler.EVENT_BG_EXTRACT_ALBUMART_SECRET,viewHolder);
		// The path and holder travel together in a SecretContentsAlbumartParam.
		mAlbumartExtractHandler.obtainMessage(AlbumartHandler.EVENT_BG_EXTRACT_ALBUMART_SECRET, 0, 0, new SecretContentsAlbumartParam(viewHolder, filepath)).sendToTarget();
	}
	
	public void startMediaScanning()
	{
		super.startMediaScanning();
		MLog.w("VMusicMediaScanTag", "Start MediaScanning" + mListInfo.getCategoryString());
		// When scanning is shown, the list is emptied and its cursor closed; the media observer is
		// removed for the scan, so provider changes do not requery meanwhile.
		if (Global.isShowMediaScanning() && mListAdapter != null) {
			synchronized(mCursorLock){
				Cursor cursor = getCursor();
				if(cursor != null && cursor.isClosed() == false){ 
					mListAdapter.changeCursor(null);	
					cursor.close();
				}
			}
		}
		
		if(mListInfo.isNeedMediaProviderObserver()){ 
			unRegistContentsObserver(mMediaProviderUpdate);
		}
	}
	
	public void stopMediaScanning()
	{
		super.stopMediaScanning();
		MLog.w("VMusicMediaScanTag", "Stop MediaScanning" + mListInfo.getCategoryString());
		// Requeries when the scan ends, clearing the adapter first only when scanning is shown,
		// and registers the media observer again.
		doAyncQueryList(Global.isShowMediaScanning());
		
		if(mListInfo.isNeedMediaProviderObserver()){
			registContentsObserver(mMediaProviderUpdate);
		}
	}

	/**
	 * Album-art worker thread and its handler, created in onCreate only for album-art lists and
	 * shut down in onDestroy.
	 */
	protected MusicWorker mAlbumartExtractWorker = null;
	protected AlbumartHandler mAlbumartExtractHandler = null;
	
	private boolean isUselessFragment(){
		boolean isUseless = false;
		int orientation = getResources().getConfiguration().orientation;

		// Grid category in landscape, outside edit mode 1006
		if(orientation == Configuration.ORIENTATION_LANDSCAPE &&
				mListInfo.isGridCategory() && mListInfo.isNotEditMode(1006)){
			return true;
		}
		
		// The arguments keep an earlier orientation, -1 when absent: a saved portrait with a
		// current landscape counts as changed, and the song fragment is useless if the fragment
		// manager already holds one under this ID.
		int beforeOrientation = getArguments().getInt("com.almero.app.music.extras.orientation", -1);
		
		// Orientation changed and this fragment is already attached
		if(beforeOrientation != -1 && orientation != beforeOrientation && 
				mListInfo.isCategory(MUSICLIB_CATEGORY_SONG) && getFragmentManager().findFragmentById(getId()) != null){
			isUseless = true;
		}
		
		return isUseless;
	}
	
	/* DRAG **/
	public void drop(int from, int to) 
	{
		// Drop and remove only log; the list itself is not changed here.
		MLog.i("VMusicAdapterTag", "drop from " + from + " to " + to);
	}
	
	public void remove(int which)
	{
		MLog.i("VMusicAdapterTag", "remove which " + which);
	}
	
	@Override
	void onTransferToSafeboxOver(Intent intent) {
		// After a safe-box transfer the cached similarity result is cleared and SimilarityUri
		// notified, so mMediaProviderUpdate requeries the similarity list when it is visible, or
		// marks it for onStart.
		super.onTransferToSafeboxOver(intent);
		if(Global.isSafeBoxEnable()){
			if(mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT)){
				MusicSimilartySort.clearSavedCursor();
				if(getActivity() != null && getActivity().getContentResolver() != null){
					getActivity().getContentResolver().notifyChange(MusicSimilartySort.SimilarityUri, null);
				}
			}
		}
	}
}
