/*
 * Adapts a Cursor to rows of one list layout, inflating each row and handing setup and binding to
 * AdapterBindHelper with the normal view and bind types. The caller passes in a cursor lock, which
 * is also given to the bind helper. Drawing, item-id lookups and data-change notifications run
 * while holding that lock, so code that reads or swaps the cursor under the same lock cannot run
 * between them. The cm methods implement IAdapterCommon with one-to-one position mapping. The
 * index bar hooks return null or do nothing.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class NormalCursorAdapter extends CursorAdapter implements IAdapterCommon {

	static final String TAG = "VMusicAdapterNormal";

	protected  Context		mContext		= null;

	int 	mLayoutResId;
	/**
	 * Lock object owned by the caller and shared with AdapterBindHelper; getView, both notify
	 * methods and getItemId synchronize on it.
	 */
	Object mCursorLock;

	LayoutInflater mViewInflater;
	AdapterBindHelper mAdapterBinderHelper;
	PageInfoType mPageInfo = null;

	public NormalCursorAdapter(Context context,
			PageInfoType pageInfo, int resID,
			IFragmentCommon fragment, IFragmentCommonCallback fragmentCallback,
			Object cursorLock) {
		// Starts with no cursor and without auto-requery, so rows appear only after a cursor is
		// supplied through cmChangeCursor.
		super(context, null, false);
		mContext = context;
		mPageInfo = pageInfo;
		mCursorLock = cursorLock;
		mLayoutResId = resID;
		mViewInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdapterBinderHelper = new AdapterBindHelper(
				context, pageInfo, fragment, fragmentCallback, cursorLock);
	}

	/**
	 * CursorAdapter moves the cursor to the position and then calls newView or bindView; holding
	 * the lock keeps another thread from moving or replacing the cursor mid-bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent){

		synchronized(mCursorLock){
			return super.getView(position, convertView, parent);
		}
	}

	public void notifyDataSetChanged() {
		MLog.i(TAG, "notifyDataSetChanged");
		synchronized (mCursorLock) {
			super.notifyDataSetChanged();
		}
	}

	public void notifyDataSetInvalidated() {
		MLog.i(TAG, "notifyDataSetInvalidated");
		synchronized (mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}

	@Override
	public long getItemId(int iInternalPosition) {
		
		synchronized (mCursorLock) {
			// In the UBOX search category the stable id is read from the "fileID" column, and
			// otherwise from "_id". If the cursor is null or closed, or the column lookup returns
			// -1, control falls through to CursorAdapter's own id.
			if (mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH)){
				synchronized (mCursorLock) {
					Cursor cursor = (Cursor)getItem(iInternalPosition);
					if (cursor != null && !cursor.isClosed()) {
						int coloumnId = cursor.getColumnIndex("fileID");
						if(coloumnId >= 0)

							return cursor.getLong(coloumnId);
					}
				}
			}
			else{
				Cursor cursor = (Cursor)getItem(iInternalPosition);
				if (cursor != null && !cursor.isClosed()) {
					int coloumnId = cursor.getColumnIndex("_id");
					if(coloumnId >= 0)
						return cursor.getLong(coloumnId);
				}			
			}
		}
		
		return super.getItemId(iInternalPosition);
	}

	/**
	 * No separator rows exist in this adapter, so view positions and cursor positions are the same
	 * number both ways.
	 */
	public int cmGetViewPosition(int cursorPosition) {
		return cursorPosition;
	}

	public int cmGetItemPosition(int position) {
		return position;
	}

	/**
	 * Returns -1 when no cursor is set, which lets callers tell "no cursor" from an empty one.
	 * cmGetCount instead returns CursorAdapter's count, which is 0 in that case.
	 */
	public int cmGetItemCount() {
		return getCursor() == null ? -1 : getCursor().getCount();
	}

	public int cmGetCount(){
		return getCount();	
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

	public void cmChangeCursor(Cursor cursor){
		changeCursor(cursor);
	}

	/**
	 * The row is inflated without being attached to the parent, because the list attaches it
	 * itself. A null context yields a null view.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;

		if (context != null) {
			view = mViewInflater.inflate(mLayoutResId, parent, false);

			mAdapterBinderHelper.newView(view,
				AdapterViewType.NORMAL_VIEW , AdapterBindType.NORMAL, mPageInfo);
		}
		return view;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		mAdapterBinderHelper.bindView(
			view, cursor, AdapterViewType.NORMAL_VIEW, AdapterBindType.NORMAL, mPageInfo);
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
	
	/**
	 * Drops the inflater, so newView must not be reached after this call.
	 */
	public void cmClearAll() {
		mViewInflater = null;
	}

	/**
	 * This adapter has no index separators or index bar: callers get null, and the reset does
	 * nothing.
	 */
	public 	IndexSeparatorHelper cmGetIndexSeperaterHelper(){return null;}
	
	public 	Indexbar cmGetIndexBar(){return null;}

	public  void cmResetIndexbarPosition() {return;}
}
