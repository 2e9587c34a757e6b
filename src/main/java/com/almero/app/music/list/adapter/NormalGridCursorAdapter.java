/*
 * Adapts a Cursor to grid cells, inflating the given layout per cell and handing setup and binding
 * to AdapterGridBindHelper with the grid bind type. When built with the index scroller enabled, it
 * also owns an IndexSeparatorHelper. Each notifyDataSetChanged rebuilds that helper's index data
 * from the current cursor's title column, and onIndexChanged scrolls the grid to the separator
 * position for a touched index entry. Drawing, folder id lookups and notifications synchronize on
 * the caller's cursor lock, which both helpers also receive. Position mapping is one-to-one, and
 * cmClearAll releases the inflater and the index helper's state.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterGridBindHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class NormalGridCursorAdapter extends CursorAdapter implements IAdapterCommon, Indexbar.IndexChangedListener
{
	static final String TAG = "NormalGridCursorAdapter";

	Context mContext;
	Object mCursorLock;
	/**
	 * Created only when the index scroller is enabled and null otherwise, so every use is guarded
	 * by mIsIndexScroller or a null check.
	 */
	IndexSeparatorHelper mIndexSeparaterHelper;
	/**
	 * The field has the same name as its type; where the name could mean either, Java takes the
	 * variable, so the AdapterGridBindHelper.newView and .bindView calls below go to this
	 * instance.
	 */
	AdapterGridBindHelper AdapterGridBindHelper;
	int mLayoutResId;
	/**
	 * Fixed at construction and never changed, so the presence of mIndexSeparaterHelper is decided
	 * once.
	 */
	boolean mIsIndexScroller;
	PageInfoType mPageInfo;

	LayoutInflater mViewInflater;

	public NormalGridCursorAdapter(Context context,
			PageInfoType pageInfo, int resID, boolean isIndexScroller,
			IFragmentCommon fragment, IFragmentCommonCallback fragmentCallback,
			Object cursorLock) {
		super(context, null, false);
		MLog.d(TAG, "NormalGridCursorAdapter");

		mContext = context;
		mCursorLock = cursorLock;
		mLayoutResId = resID;
		mIsIndexScroller = isIndexScroller;
		mPageInfo = pageInfo;
		mViewInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The bind helper also receives this adapter, along with the same cursor lock used here.
		AdapterGridBindHelper = new AdapterGridBindHelper(context, pageInfo, this, fragment, fragmentCallback, cursorLock);
		
		if (mIsIndexScroller) {
			mIndexSeparaterHelper = new IndexSeparatorHelper(context, false, this, cursorLock);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		MLog.i(TAG, "getView() position:" + position);
		synchronized(mCursorLock) {
			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * CursorAdapter follows a non-null swap with notifyDataSetChanged, which rebuilds the index
	 * data below. A null swap is followed by notifyDataSetInvalidated, which does not rebuild, so
	 * for null the index data is rebuilt here before the swap.
	 */
	public void changeCursor(Cursor cursor) {
		MLog.d(TAG, "changeCursor()");

		if (mIsIndexScroller) {
			if (cursor == null) mIndexSeparaterHelper.buildIndexBarInformation(cursor, mPageInfo.getTitleColumn());
		}
		super.changeCursor(cursor);
	}

	public void notifyDataSetChanged() {
		MLog.i(TAG, "notifyDataSetChanged");

		// The index data is rebuilt before super notifies observers, so the redrawn grid and its
		// index bar both reflect the same cursor.
		synchronized (mCursorLock) {
			if (mIsIndexScroller) {
				mIndexSeparaterHelper.buildIndexBarInformation(getCursor(), mPageInfo.getTitleColumn());
			}

				super.notifyDataSetChanged();
			
		}
	}

	public void notifyDataSetInvalidated() {
		MLog.i(TAG, "notifyDataSetInvalidated");

		synchronized (mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}

	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		MLog.i(TAG, "newView()");

		View view = null;

		if (context != null) {
			view = mViewInflater.inflate(mLayoutResId, parent, false);
			AdapterGridBindHelper.newView(view, AdapterViewType.NORMAL_VIEW,AdapterBindType.GRID, mPageInfo);
		}

		return view;
	}	

	public void bindView(View view, Context context, Cursor cursor) {
		MLog.i(TAG, "bindView()");


		AdapterGridBindHelper.bindView(view, cursor, AdapterViewType.NORMAL_VIEW, AdapterBindType.GRID, mPageInfo);
	}	
	/**
	 * Folder cells take their id from the "bucket_id" column. Every other category, or a null
	 * cursor, uses CursorAdapter's default id.
	 */
	@Override
	public long getItemId(int iInternalPosition) {
		if (mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_FOLDER)) {
			synchronized (mCursorLock) {			
				Cursor cursor = (Cursor)getItem(iInternalPosition);
				if (cursor != null) {
					return cursor.getLong(cursor.getColumnIndex("bucket_id"));
				}
			}
		}		
		return super.getItemId(iInternalPosition);
	}

	public Indexbar getIndexbar() {
		// The index helper only exists when the index scroller is enabled
		return mIndexSeparaterHelper == null ? null : mIndexSeparaterHelper.getIndexbar();
	}

	public IndexSeparatorHelper getIndexHelper() {
		return mIndexSeparaterHelper;
	}
	
	/**
	 * Used only when the index scroller is on. For example, if the helper maps the touched section
	 * and character to position 12, the grid is moved with setSelection(12) and true is returned.
	 * A negative position, a null view or a disabled scroller returns false.
	 */
	@Override
	public boolean onIndexChanged(AbsListView absListView, int section, char character, Object object) {
		int iSeperatorPos = 0;
		
		if (mIsIndexScroller) {
			iSeperatorPos = mIndexSeparaterHelper.getSeperaterPosition(section, character);	
			if (absListView != null && iSeperatorPos >= 0) {
				MLog.i("iSeperatorPos:" + iSeperatorPos + " index:" + section + " ch:" + character); 				
				absListView.setSelection(iSeperatorPos);
				return true;
			}
		}
		return false;
	}	

	public void cmChangeCursor(Cursor cursor){
		changeCursor(cursor);
	}
 
 	public PageInfoType cmGetPageInfo() {
		return mPageInfo;
	}

	public void cmSetPageInfo(PageInfoType pageInfo) {
		mPageInfo = pageInfo;
	}

	public AdapterViewType cmGetViewType(int position) {
		return AdapterViewType.NORMAL_VIEW;
	}

	public int cmGetViewPosition(int cursorPosition) {
		return cursorPosition;
	}

	public int cmGetItemPosition(int position) {
		return position;
	}

	/**
	 * Returns -1 when no cursor is set, rather than the 0 that cmGetCount reports.
	 */
	public int cmGetItemCount() {
		return getCursor() == null ? -1 : getCursor().getCount();
	}

	public int cmGetCount(){
		return  getCount();
	}

	public void cmNotifyDataSetChanged() {
		notifyDataSetChanged();
	}

	public Cursor cmGetItem(int viewPosition){
		return (Cursor)getItem(viewPosition);
	}

	public Cursor cmGetCursor() {
		return getCursor();
	}

	public Object cmGetCursorLock() {
		return mCursorLock;
	}

	public Indexbar cmGetIndexBar() {
		return mIndexSeparaterHelper == null ? null : mIndexSeparaterHelper.getIndexbar();
	}
	
	public 	IndexSeparatorHelper cmGetIndexSeperaterHelper() {
		return mIndexSeparaterHelper;
	}
	
	/**
	 * Drops the inflater, so newView must not run afterwards, and releases the index helper's
	 * state when one exists.
	 */
	public void cmClearAll() {
		mViewInflater = null;
		if (mIndexSeparaterHelper != null) {
			mIndexSeparaterHelper.clearAll();
		}
	}

	/**
	 * No index bar position is kept here, so there is nothing to reset.
	 */
	public void cmResetIndexbarPosition() {
		return;
	}
	
}
