/*
 * A MusicIndexAdapter variant that forwards view creation and binding first to the superclass and
 * then to the given MusicAdapterHandler. It also builds each row while holding the lock object
 * passed to the constructor.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.library.LibraryCategoryInfo;

public class CloudNormalAdapter extends MusicIndexAdapter {
	MusicAdapterHandler mHandler = null;
	 
	/**
	 * The superclass receives null rather than the cursor argument, and the handler is kept here
	 * for the forwarding below.
	 */
	public CloudNormalAdapter(Context context, MusicAdapterHandler handler, Cursor cursor, LibraryCategoryInfo listInfo,  Object cursorLock){
    	super(context, handler, null, listInfo, cursorLock);
    	mHandler = handler;
    }
	
	@Override
    public void onCreatedView(Context context, View view, int iViewType, int adapterType, LibraryCategoryInfo listInfo) {
    	super.onCreatedView(context, view, iViewType, adapterType, listInfo);
		mHandler.onCreatedView(context, view, iViewType, adapterType, listInfo);
    }

	@Override
    public void onBindView(Context context, View view, Cursor cursor, int iViewType, int adapterType, LibraryCategoryInfo listInfo, boolean isNowPlay) {
    	super.onBindView(context, view, cursor, iViewType, adapterType, listInfo, isNowPlay);
    	mHandler.onBindView(context, view, cursor, iViewType, adapterType, listInfo, isNowPlay);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // While a row is being built, no other code synchronizing on this same lock object can
        // run.
        synchronized( mCursorLock ){
    		return super.getView(position, convertView, parent);
        }
    }
	
}
