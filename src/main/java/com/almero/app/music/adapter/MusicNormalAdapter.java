/*
 * Cursor adapter that runs the base class's view creation and binding first and then forwards the
 * same callbacks to a MusicAdapterHandler, with getView and both notify calls holding the
 * caller-supplied cursor lock.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

public class MusicNormalAdapter  extends NormalCursorAdapter {
	
	private MusicAdapterHandler mHandler;

	/**
	 * This constructor always enables auto-requery; the other lets the caller choose.
	 */
	public MusicNormalAdapter(Context context, MusicAdapterHandler Handler,
							  LibraryCategoryInfo listInfo, Object cursorLock) {
		
		super(context, listInfo, true, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicNormalAdapter");
		mHandler = Handler;
	}
	
	public MusicNormalAdapter(Context context, MusicAdapterHandler Handler,
							  LibraryCategoryInfo listInfo, boolean autoRequery, Object cursorLock) {
		
		super(context, listInfo, autoRequery, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicNormalAdapter");
		mHandler = Handler;
	}
	

	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		// The base setup runs first, so the handler works on a view the base class has already
		// prepared.
		super.onCreatedView(context, view, viewType, parentPosition,listInfo);
		mHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}	
	
	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int parentPosition, LibraryCategoryInfo listInfo, boolean isDirty) {
		super.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
		mHandler.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
	}
	
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Holding the shared lock while a row is built keeps other code that takes the same lock
		// from changing the cursor mid-bind.
		synchronized (mCursorLock) {
			return super.getView(position,  convertView, parent);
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
