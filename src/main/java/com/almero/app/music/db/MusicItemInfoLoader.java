/*
 * Loads a MusicItemInfo array off the main thread. It queries a content URI with the stored query
 * arguments and converts the cursor with MusicLibraryUtils for the given category. mList caches
 * the last result. onStartLoading hands the cache back at once and starts a new load only when
 * there is no cache or the content changed. deliverResult refreshes the cache, and onReset clears
 * it.
 */
package com.almero.app.music.db;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

public class MusicItemInfoLoader extends AsyncTaskLoader<MusicItemInfo[]> {

    static final String TAG = "VMusicInterfaceTag";

    /**
     * Passed unchanged to ContentResolver.query; the one-argument constructor leaves them null.
     */
    Uri mUri;
    String[] mProjection;
    String mSelection;
    String[] mSelectionArgs;
    String mSortOrder;
    int mCategoryType;
    MusicItemInfo[] mList;

    @Override
    public MusicItemInfo[] loadInBackground() {

        MLog.d(TAG, "loadInBackground");

        long time = System.currentTimeMillis();
        Cursor c = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);

        if (c != null)
        {
            // The count is discarded; the call is made only for its effect on the cursor before
            // conversion.
            c.getCount();
           
            mList = MusicLibraryUtils.convertCursorToList(getContext(), mCategoryType, c, null);
            MLog.d(TAG, "convert All");

            c.close();
        }

        // Called after the cursor is closed, with the time taken just before the query started.
        MusicLibraryUtils.guarentee1SecSleep(time);

        // If the query returned null, this is whatever mList already held, possibly null.
        return mList;
    }

    @Override
    public void deliverResult(MusicItemInfo[] mlist) {

        // Results arriving after a reset are dropped; otherwise they are cached even while stopped
        // and passed on only while started.
        if ( !isReset() )
        {
            MLog.d(TAG, "deliverResult");
            mList = mlist;
            if (isStarted())
                super.deliverResult(mList);
        }
    }

    
    public MusicItemInfoLoader(Context context)
    {
        super(context);
    }
    public MusicItemInfoLoader(Context context, int categoryType, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        super(context);

        mUri = uri;
        mProjection = projection;
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
        mCategoryType = categoryType;

        MLog.d(TAG, "PlaylistLoader");
    }

    @Override
    protected void onStartLoading() {
        boolean contentChanged = takeContentChanged();
        MLog.d(TAG, "onStartLoading mList=" + mList + " takeContentChanged()=" + contentChanged); 
        if (mList != null)
            deliverResult(mList);
        if ( contentChanged || mList == null )
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        MLog.d(TAG, "onStopLoading");
        cancelLoad();
    }

    @Override
    public void onCanceled(MusicItemInfo[] mlist) {
        MLog.d(TAG, "onCanceled");
    }

    @Override
    protected void onReset() {
        super.onReset();
        MLog.d(TAG, "onReset");

        // Cancels any running load before dropping the cache, so the next start has to query
        // again.
        onStopLoading();
        mList = null;
    }

}
