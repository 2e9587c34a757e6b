/*
 * Loads music items on a background thread by querying the content resolver with the parameters
 * given to the constructor, then converting the rows with CursorUtils. The result is kept in mList
 * and handed out again at once on restart. A reload starts when the content-changed flag is set or
 * nothing is cached.
 */
package com.almero.app.music.list.module;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class QueryToMusicItemInfoLoader extends AsyncTaskLoader<MusicItemInfo[]> {

	MusicItemInfo[] mList;

	Uri mUri;
    String[] mProjection;
    String mSelection;
    String[] mSelectionArgs;
    String mSortOrder;
    DefListCommon.CategoryType mCategory;

    static final String TAG = "VMusicInterfaceTag";
    
    @Override
    public MusicItemInfo[] loadInBackground() {
    	MLog.d(TAG, "loadInBackground");
        long startTime = System.currentTimeMillis();
    	// A null cursor leaves mList as it was, so the previous result, or null, is returned.
    	Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
    	if(cursor != null){
    		
    		cursor.getCount();
    		mList = CursorUtils.convertCursorToList(getContext(), mCategory, cursor, null);
    		MLog.d(TAG, "convert All");
    		cursor.close();
    	}
        // Called after the cursor is closed, with the time at which the load began.
        MusicLibraryUtils.guarentee1SecSleep(startTime);
    	return mList;
    }

    @Override
    public void deliverResult(MusicItemInfo[] list) {
        // After a reset the result is dropped; while stopped it is cached but not delivered.
        if(!isReset()) {
        	MLog.d(TAG, "deliverResult");
            mList = list;
            if (isStarted()) {
                super.deliverResult(list);
            }
        }
    }

    public QueryToMusicItemInfoLoader(Context context) {
        super(context);
    }
    public QueryToMusicItemInfoLoader(Context context,DefListCommon.CategoryType category, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context);
        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mCategory = category;
    	MLog.d(TAG, "PlaylistLoader");
    }
    @Override
    protected void onStartLoading() {
    	// takeContentChanged clears the flag, so it is read once into a local.
    	boolean contentChanged = takeContentChanged();
    	MLog.d(TAG, "onStartLoading mList=" + mList + " takeContentChanged()=" + contentChanged);
        if (mList != null) {
            deliverResult(mList);
        }

        if (contentChanged || mList == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
    	MLog.d(TAG, "onStopLoading");
        // Cancels a load in progress; a cached mList survives and is delivered again on the next
        // start.
        cancelLoad();
    }

    @Override
    public void onCanceled(MusicItemInfo[] item) {
    	MLog.d(TAG, "onCanceled");
    }

    @Override
    protected void onReset() {
        super.onReset();
        MLog.d(TAG, "onReset");
        // Cancels any load, then drops the cache so the next start queries again.
        onStopLoading();

        mList = null;
    }
}
