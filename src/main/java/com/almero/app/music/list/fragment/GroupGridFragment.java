/*
 * A grid fragment that shows group categories (album, artist, genre, folder, playlist) from a
 * cursor queried through QueryFactory. The main query starts in onCreateView and is requested
 * again on start or on page selection when the cursor is invalid or empty. Bit 1 of mFlag marks a
 * query in flight so repeat requests are skipped; onQueryComplete clears it, swaps the cursor into
 * the adapter under mCursorLock and shows or hides the empty page. Item clicks toggle selection in
 * selectable mode or open a sub list activity for the group, and long clicks start action mode.
 * Invalidation goes through mListHandler as one delayed, coalesced message, and onDetach
 * unregisters callbacks and closes the cursor.
 */
package com.almero.app.music.list.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.NormalGridCursorAdapter;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.view.CheckableFrameLayout;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceDelete;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class GroupGridFragment extends absSelectableBaseFragment implements
			AdapterView.OnItemClickListener, QueryFactory.OnQueryCompleteListener,
			AdapterView.OnItemLongClickListener {
	static final String TAG = "GroupGridFragment";
	/**
	 * Created only for group categories in onCreateView; otherwise it stays null.
	 */
	ChildListViewManager mChildListHelper;
	GridView mGridview = null;
	
	public GroupGridFragment() {
		super();
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
		// The register is built in onAttach with the page's broadcast mask, because setAdapter,
		// called later from onCreateView, registers the grid with it.
		mCallbackRegister = new MusicListCallbackRegister(getActivity(),
				mPageInfo.getBroadcastMask(), mPageInfo, this);
		mCallbackRegister.register();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before onCreateView calls queryList.
		mQueryFactory = QueryFactory.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(mPageInfo.getFragmentLayoutID(), 
				container, false);
		// setAdapter must run before queryList, since onQueryComplete hands the cursor to
		// mIAdapter.
		setAdapter(v);
		createHintLayer(v);
		if (mPageInfo.getCategoryType().isGroup()==true) {
			mChildListHelper = new ChildListViewManager(this, 
					mPageInfo.getChildPageInfo(""), v);
			// The child list starts closed.
			mChildListHelper.close();
		}
		
		// query the main list (query type 1)
		queryList(1);		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	public void onStart() {
		super.onStart();
		// With a valid cursor, only the empty-page state is refreshed from the item count.
		// Otherwise the main list is queried again, which queryList skips if a query is already
		// running.
		if (ListUtil.isValidCursor(mIAdapter.cmGetCursor())) {
			drawNoContentsPage(mIAdapter.cmGetItemCount()<=0);
		} else {
			queryList(1);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		mCallbackRegister.unregister();
		// The cursor is detached from the adapter before its observer is removed and it is closed,
		// so the adapter never holds a closed cursor.
		Cursor cursor = mIAdapter.cmGetCursor();
		mIAdapter.cmChangeCursor(null);
		if (cursor != null) {
			cursor.unregisterContentObserver(mAdapterObserver);
			cursor.close();
		}
		super.onDetach();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	void setAdapter(View v) {
		MLog.d(TAG, "setAdapter()");
		mGridview = (GridView)v.findViewById(R.id.grid_view);
		// The adapter shares mCursorLock with this fragment.
		mIAdapter = new NormalGridCursorAdapter(getActivity(), mPageInfo, 
				mPageInfo.getAdapterViewLayoutID(), true, this, this, mCursorLock);
		mGridview.setAdapter((NormalGridCursorAdapter)mIAdapter);
		mGridview.setOnItemClickListener(this);
		mGridview.setOnItemLongClickListener(this);
		mGridview.setCacheColorHint(getResources().getColor(R.color.translucent_background));
		mGridview.setFadingEdgeLength(0);
		((Indexbar.IndexScrollType)mGridview).setScrollerType(2, true);
		
		mCallbackRegister.registerViewHierachyChangeListener(mGridview);
	}
	
	@Override
	public void clearAdapter() {
		// The cursor is taken before it is detached from the adapter, so it can still be closed
		// afterwards.
		Cursor cursor = mIAdapter.cmGetCursor();
		mGridview.setAdapter(null);
		mIAdapter.cmChangeCursor(null);
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	public void onPlayingStatusChanged(Intent intent) {
		super.onPlayingStatusChanged(intent);
	}

	@Override
	public void onPlayingQueueChanged(int what) {
		super.onPlayingQueueChanged(what);
	}
	

	@Override
	public void onViewHierachyChanged(boolean changedChild, View parent, View child) {
		super.onViewHierachyChanged(changedChild, parent, child);		
	}

	@Override
	public void OnUBoxSessionChanged(Intent intent) {
		super.OnUBoxSessionChanged(intent);
	}

	@Override
	public void onContentsDBChanged(boolean selfChange, Uri uri) {
		MLog.i("onContentsDBChanged selfChange:" + selfChange + " uri:" + uri);
	}
	
	@Override
	void onPageEmpty(boolean empty) {
		MLog.i("onPageEmpty isEmpty:" + empty);
	}

	@Override
	public void doCommand(int command, Object param) {
		super.doCommand(command, param);
	}

	@Override
	public void invalidateFragment(boolean datasetChanged) {
		// Pending invalidations are removed before posting, so calls within 50 ms collapse into
		// one that carries the latest flag. Example: invalidateFragment(true) followed 10 ms later
		// by invalidateFragment(false) sends only the false one, so the adapters are not notified.
		mListHandler.removeMessages(FragmentMainHandler.ListEvent.INVALIDATE_VIEWS);
		Message msg = mListHandler.obtainMessage(FragmentMainHandler.ListEvent.INVALIDATE_VIEWS,
				new FragmentMainHandler.ParamInvalidateList(mGridview, mIAdapter, mChildListHelper,
				datasetChanged));
		mListHandler.sendMessageDelayed(msg, 50L);
	}
	
	@Override
	public void onPageSelected() {
		super.onPageSelected();
		MLog.i("onPageSelected " + mPageInfo.getCategoryType());
		// A set bit 1 means a main query is already running, so no new one is started.
		if (mFlag.check(1)==false && 
				ListUtil.isEmptyCursor(mIAdapter.cmGetCursor())) {
			queryList(1);
		}

		// remove empty genres in the background
		if (mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_GENRE)) {
			// The deletion runs on its own named thread with the current cursor and mCursorLock,
			// off the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DBInterfaceDelete.deleteEmptyGenres(getActivity(), mIAdapter.cmGetCursor(), mCursorLock);
				}
			}, "DeleteGenre:" + hashCode()).start();
		}
		
		// An absent or empty rotation group id is stored as the empty string, so later reads get a
		// non-null value.
		String groupID = getArguments().getString("com.almero.app.music.extras.subactivity.rotation.groupid");
		if (TextUtils.isEmpty(groupID)) {
			getArguments().putString("com.almero.app.music.extras.subactivity.rotation.groupid", "");
		}		
	}
	
	@Override
	public void onPageUnSelected() {
		super.onPageUnSelected();
	}	
	
	@Override
	void queryList(int queryType) {
		MLog.w("queryList queryType." + queryType +
				" category:" + mPageInfo.getCategoryType() );
		// bit 1: main list query, bit 2: sub list query
		if (mFlag.check(1)) {
			MLog.w("Querying. Check Routine.");
		} else {
			if ((queryType & 1)==1) {
				// Query mode is 0 when this is the activity's current fragment and 1 otherwise.
				int queryMode = mIActivity.isCurrentFragment(this)
						? 0 : 1;
				mQueryFactory.queryContents(queryMode, this, mPageInfo, 
						new DBInterfaceHelper.MusicQueryWhereCondition(mPageInfo.getExtraValue()), -1, this);
				// The flag is set after the request is issued, and onQueryComplete clears it.
				mFlag.set(1);
			}
			if ((queryType & 2)==2) {
				// The sub list is queried only when its page info has a non-empty extra value.
				if (TextUtils.isEmpty(mChildListHelper.getSubPageInfo().getExtraValue())==false) {
					mChildListHelper.querySubList(mChildListHelper.getSubPageInfo().getExtraValue());					
				}
			}
		}
	}

	@Override
	public void onQueryComplete (Cursor cursor) {
		try {
			// The flag is cleared first, so a later queryList can run even if the code below
			// throws.
			mFlag.clear(1);
	
			MLog.d("onQueryComplete:" + cursor);
	
			synchronized (mCursorLock) {
				// The cursor is swapped while holding the shared lock, so code synchronized on
				// mCursorLock does not see the swap half done.
				mIAdapter.cmChangeCursor(cursor);
				if (cursor!=null && cursor.isClosed()==false) {
					// The requery helper is created for the first open cursor and retargeted after
					// that; the observer is registered only on open cursors.
					if (mRequery==null) {
						mRequery = new absBaseFragment.AdapterCursorRequery(cursor);
					} else {
						mRequery.setCursor(cursor);
					}
					cursor.registerContentObserver(mAdapterObserver);
				}
				if (ListUtil.isEmptyCursor(cursor)) {
					drawNoContentsPage(true);
				} else {
					drawNoContentsPage(false);
				}		
			}
		} finally {
			// Placed in finally so the parent's completion handling runs even if the swap throws.
			super.onQueryComplete(cursor);
		}
	}

	@Override
	public AbsListView getListView() {
		// The GridView serves as the list view, so shared list code works on the grid.
		return mGridview;
	}

	@Override
	public IAdapterCommon getIAdapter() {
		return mIAdapter;
	}
	
	@Override
	ChildListViewManager getChildListManager() {
		return mChildListHelper;
	}
	
	/**
	 * Toggles selection in selectable mode; otherwise opens the sub list
	 * activity for the clicked group, or shows a toast if it is empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		MLog.i("onItemClick position:" + position + " id:" + id + " view:" + v);
		// Clicks that arrive after the fragment is detached are ignored.
		if (getActivity()==null) {
			return;
		}
		
		if (mPageInfo.isSelectable()) {
			// The cell must contain a CheckableFrameLayout with id grid_layer whose tag under
			// tag_id_adapter_select_id holds the SelectCallbackParam.
			CheckableFrameLayout view = (CheckableFrameLayout)v.findViewById(R.id.grid_layer);
			SelectCallbackParam param = (SelectCallbackParam)view.getTag(
					R.id.tag_id_adapter_select_id);
			AdapterBindHelper.toggleSelect(mSelectManager, this, param, mCursorLock,
					new SelectManager.AsyncSelectDoneListener() {
						@Override
						public void onSelectDone() {
							GroupGridFragment.this.onSelectChanged(true, null);
						}
			});
		} else {
	    	// When setButtonLock returns true, the click is skipped.
	    	if (setButtonLock(500, 1L)) {
	    		MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
	    		return;
	    	}
			
	    	DefListCommon.CategoryType category = mPageInfo.getCategoryType();
			// The clicked row is copied with CursorUtils.CopyCursor and read from the copy's first
			// position, so the adapter's cursor is not moved.
			Cursor cursor = CursorUtils.CopyCursor(mIAdapter.cmGetItem(position),
					mIAdapter.cmGetItemPosition(position), 1,
					mCursorLock);
			synchronized (mCursorLock) {
				if (cursor!=null) {
					cursor.moveToFirst();
					String groupID;
					int groupCount;
					switch (category) {
					case CATEGORY_ALBUM:
					case CATEGORY_ARTIST:
					case CATEGORY_GENRE:
					case CATEGORY_FOLDER:
					case CATEGORY_PLAYLIST:
						// The group id selects the child page info. The sub list activity opens
						// only if that child query counts more than zero items; otherwise an
						// empty-list toast is shown.
						groupID = category.getGroupID(cursor, mCursorLock);
						PageInfoType pageInfoType = mPageInfo.getChildPageInfo(groupID);
						groupCount = DBInterfaceCommon.getCountList(getActivity(),
								pageInfoType.getCategoryType(), 
								pageInfoType.getExtraValue(), 
								new DBInterfaceCommon.GetCountOptionParams());
						if (groupCount > 0) {
							LaunchActivity.startSubListActivity(getActivity(),
									pageInfoType.getCategoryType(),
									pageInfoType.getExtraValue());					
						} else {
							ListUtil.showToast(getActivity(), R.string.popupEmptyList);
						}
						break;
					// Any category outside these five throws a RuntimeException.
					default:
						//should not happen
						throw new RuntimeException("GRID Fragment not support "
									+ mPageInfo.getCategoryType() + " type");
					}
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position,
			long id) {
		boolean handled = false;
		// Action mode starts on the grid cell only outside selectable mode and not for now
		// playing; otherwise returning false leaves the long click unhandled.
		if (mPageInfo.isSelectable()==false && 
				mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_NOWPLAYING)==false) {
			startActionMode(v.findViewById(R.id.grid_layer), true);
			handled = true;
		}
		return handled;
	}
}
