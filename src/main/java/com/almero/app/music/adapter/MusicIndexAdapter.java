package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

/**
 * The indexed cursor adapter that runs the base view setup and binding first, then the handler's.
 */
public class MusicIndexAdapter extends IndexedCursorAdapter {

	private MusicAdapterHandler mHandler;

	public MusicIndexAdapter(Context context, MusicAdapterHandler Handler, Cursor cursor,
							 LibraryCategoryInfo listInfo, Object cursorLock) {
		super(context, listInfo, true, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicIndexAdapter");
		mHandler = Handler;
		if (cursor != null) {
			changeCursor(cursor);
		}
	}

	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		super.onCreatedView(context, view, viewType, parentPosition, listInfo);
		mHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}

	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int parentPosition, LibraryCategoryInfo listInfo, boolean isDirty) {
		super.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
		mHandler.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		synchronized (mCursorLock) {
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		synchronized (mCursorLock) {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		synchronized (mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}
}
