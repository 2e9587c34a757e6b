package com.almero.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

/**
 * Indexed tree adapter whose group and child views, and change notifications, all run under the
 * shared cursor lock; the handler binds after the base class.
 */
public class MusicIndexedCursorTreeAdapter extends IndexedCursorTreeAdapter {

	public MusicIndexedCursorTreeAdapter(Activity context, MusicAdapterHandler Handler, LibraryCategoryInfo listInfo, Cursor cursor, Object cursorLock) {
		super(context, Handler, listInfo, cursor, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicIndexedCursorTreeAdapter");
		initIndexBar(MusicIndexAdapter.indexCharacters());
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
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
			notifyDataSetChanged(false);
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		synchronized (mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		super.onCreatedView(context, view, viewType, parentPosition, listInfo);
		mAdapterHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}

	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int parentPosition, int groupPosition, LibraryCategoryInfo listInfo, boolean isDirty) {
		super.onBindView(context, view, cursor, viewType, parentPosition, groupPosition, listInfo, isDirty);
		mAdapterHandler.onBindView(context, view, cursor, viewType, parentPosition, groupPosition, listInfo, isDirty);
	}
}
