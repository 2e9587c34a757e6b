/*
 * Expandable-list adapter whose group and child view building and whose notifications all run
 * while holding the shared cursor lock. Its view callbacks run the base class's handling first and
 * then pass the same arguments to the handler stored by the base class as mAdapterHandler.
 */
package com.almero.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

public class MusicNormalCursorTreeAdapter extends NormalCursorTreeAdapter {

	ExpandableListView mListView;

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		// Group and child views read the cursor, so they are built under the same lock that guards
		// cursor changes.
		synchronized (mCursorLock) {
			return super.getGroupView(groupPosition, isExpanded, convertView, parent);
		}
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		synchronized (mCursorLock) {
			return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}
	}
	
	@Override 
	public void notifyDataSetChanged() {
		synchronized (mCursorLock) {
			// Delegates to the base class's one-argument overload with false instead of the
			// no-argument super version.
			notifyDataSetChanged(false);
		}
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		synchronized (mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}

	public MusicNormalCursorTreeAdapter(Activity context, MusicAdapterHandler Handler, LibraryCategoryInfo listInfo, Cursor cursor, Object cursorLock) {
		// The handler goes to the base class, which keeps it as mAdapterHandler for the callbacks
		// below.
		super(context, Handler, listInfo, cursor, cursorLock, true);
		MLog.d("VMusicAdapterTag", "MusicNormalAdapter");
	}
	
	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		super.onCreatedView(context, view, viewType, parentPosition, listInfo);
		mAdapterHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}	
	
	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int parentPosition, int groupPosition, LibraryCategoryInfo listInfo, boolean isDirty) {
		super.onBindView(context, view, cursor, viewType, parentPosition, groupPosition, listInfo, isDirty);
		// The base binding runs before the handler's, and the handler receives the same group and
		// parent positions.
		mAdapterHandler.onBindView(context, view, cursor, viewType, parentPosition, groupPosition, listInfo, isDirty);
	}
	
	public void setListView(ExpandableListView listView) {
		mListView = listView;
	}
}
