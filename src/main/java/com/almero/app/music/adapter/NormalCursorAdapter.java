/*
 * Base cursor adapter for music library lists and grids. The constructor picks a row layout
 * resource from the category info. newView inflates that layout and calls the onCreatedView hook,
 * and bindView forwards each row to the onBindView hook; both hooks are empty here for subclasses
 * to fill in. getItemId reads a row id from a column chosen by category, some branches under the
 * shared cursor lock. AdapterHandler runs notifyDataSetChanged or onContentChanged from queued
 * messages.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;

public abstract class NormalCursorAdapter extends CursorAdapter implements AdapterUtil.AdapterHandlerInterface, AdapterUtil.AdapterCommon{

    static final String TAG = "VMusicAdapterTag";

    LibraryCategoryInfo mListInfo;
    int mChildResID = 0;
    Object mCursorLock;

    protected Context mContext = null;
    protected Resources mResource;

    AbsListView mListView;

    long mLastRefreshTime = 0;
    long mRefreshTimeLap = 0;
    long MIN_REFRESH_TIME_LAP = 1000;

    /**
     * Each adapter owns one handler, and the handler reaches the adapter only through a weak
     * reference, so queued messages do not keep the adapter alive.
     */
    AdapterHandler mAdapterHandler = new AdapterHandler(this);	
	
    // static handler
    public static class AdapterHandler extends Handler {
        WeakReference<NormalCursorAdapter> mAdapterRef;
        static final int MESSAGE_NOTIFY_DATASET_CHANGED = 1;
        static final int MESSAGE_CONTENTS_CHANGED = 2;
    	
        public AdapterHandler(NormalCursorAdapter adapter){
            mAdapterRef = new WeakReference<NormalCursorAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case MESSAGE_NOTIFY_DATASET_CHANGED:
                    // Nothing happens if the adapter has been collected or has no context.
                    // Exceptions are printed instead of thrown, so a failing refresh does not
                    // crash the handler's thread.
                    if(mAdapterRef.get() == null || mAdapterRef.get().mContext == null) {
                    } else {
                        try {
                            MLog.d("## Handler delayed notifyDataSetChanged");
                            mAdapterRef.get().notifyDataSetChanged();
                        } catch(Exception e) {
                            e.printStackTrace();
                        } 
                    }
                    break;
                case MESSAGE_CONTENTS_CHANGED:
                    if(mAdapterRef.get() == null || mAdapterRef.get().mContext == null) {
                    } else {
                        try {
                            MLog.d("## Handler delayed onContentChanged");
                            mAdapterRef.get().onContentChanged();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }

    public NormalCursorAdapter(Context context, LibraryCategoryInfo listInfo, boolean autoRequery, boolean isGridView){
        // The adapter starts with no cursor, so it shows no rows until a cursor is supplied
        // through CursorAdapter's cursor-changing methods.
        super(context, null, autoRequery);
        mChildResID = -1;
        // The adapter keeps the clone rather than the caller's instance.
        mListInfo = listInfo.clone();
        if(isGridView){
            mChildResID = AdapterUtil.getGridLayoutResourceID(mListInfo);
        }else{
            mChildResID = AdapterUtil.getListLayoutResourceID(mListInfo, false);
        }
        MLog.v( TAG, "ResID:" + mChildResID + " category:" + mListInfo.getCategoryType() + " editMode:" + mListInfo.getEditMode() + " isGridView:" + isGridView );
        mContext = context;
        mResource = mContext.getResources();
    }
    
    public NormalCursorAdapter(Context context, LibraryCategoryInfo listInfo, boolean autoRequery, Object cursorLock){
        // This constructor always passes false for isGridView, so it always uses the list layout.
        this(context, listInfo, autoRequery, false);
        mCursorLock = cursorLock;
    }
    
    public void changeListInfo(LibraryCategoryInfo newListInfo, boolean expadableListChildView){
        // Unlike the constructor, this stores the given instance as is. It always picks a list
        // layout, even if the adapter was built for a grid.
        mListInfo = newListInfo;
        mChildResID = AdapterUtil.getListLayoutResourceID(mListInfo, expadableListChildView);
    }

    public void setView(ListView view){
        mListView = view;
    }
    public void setView(GridView view){
        mListView = view;
    }
    
    public void clearAll(){
        // Only the resources reference is dropped; the context, cursor and handler are kept.
        mResource = null;
    }

    @Override
    public long getItemId(int iInternalPosition) {

        // The categories are tested in order and the first match wins. Folder rows use bucket_id,
        // search-box rows use fileID, safe-box rows use _id, and all three read under mCursorLock.
        if(mListInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER)){
            synchronized(mCursorLock) {
                Cursor c = (Cursor)getItem(iInternalPosition);
                if(c != null)
                    return c.getLong( c.getColumnIndex("bucket_id"));
            }
        } else if(mListInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX)){
        	synchronized(mCursorLock) {
        		Cursor c = (Cursor)getItem(iInternalPosition);
        		if(c != null){
        			return c.getLong(c.getColumnIndex("fileID"));
        			}
        		}
        } else if(mListInfo.isSafeBoxCategory()) {
            synchronized(mCursorLock) {
                Cursor c = (Cursor)getItem(iInternalPosition);
                if(c != null)
                    return c.getLong( c.getColumnIndex("_id"));
            }
	} else if(mListInfo.isOnlineChartCategory()
		|| (mListInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH) &&	mListInfo.isSearchMode(8))){
            // online items carry their id as a string
            Cursor c = (Cursor)getItem(iInternalPosition);
            if(c != null) {
                // The id is stored as text and parsed, so "12345" gives 12345. A non-numeric or
                // missing value throws NumberFormatException, and the position is then returned
                // instead; position 3 gives id 3.
                String strId = c.getString( c.getColumnIndex(MusicDBInfo.COLUMN_MM_CLIENT_ITEMID));
                try {
                    return Long.valueOf(strId);
                } catch(NumberFormatException e) {
                    e.printStackTrace();
                    return iInternalPosition;
                }
            }
        } else {
            Cursor c = (Cursor)getItem(iInternalPosition);
            // A closed cursor or a missing _id column (getColumnIndex returns -1) falls through to
            // the default below.
            if( c != null && !c.isClosed() ) {
                int idx = c.getColumnIndex("_id");
                if(idx >= 0)
                    return c.getLong(idx);
            }
        }

        // Reached when no branch returned, for example when getItem gave null; CursorAdapter's own
        // id lookup is used then.
        return super.getItemId(iInternalPosition);
    }

    public int getCategoryType(){
        return mListInfo.getCategoryType();
    }    
    
    public int getEditMode(){
        return mListInfo.getEditMode();
    }
    
    public LibraryCategoryInfo getListInfo() {
        return mListInfo;
    }
    
    public Object getCursorLock(){
        return mCursorLock;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = null;
        if(context != null){
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false, so the list view attaches the row itself; passing the parent
            // still lets the layout params apply.
            v = vi.inflate(mChildResID, parent, false);
            // View type and adapter type are always 0 here, and bindView also passes isExpanded as
            // false. Subclasses that use several types must call the hooks themselves.
            onCreatedView(context, v, 0, 0, mListInfo);
        }
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        onBindView( context, view, cursor, 0, 0, mListInfo, false);
    }

    /**
     * Empty by default, so rows stay as inflated unless a subclass overrides this or onBindView.
     */
    @Override
    public void onCreatedView(Context context, View v, int iViewType, int adapterType, LibraryCategoryInfo listInfo) {
    }
    
    @Override
    public void onBindView(Context context, View v, Cursor c, int iViewType, int adapterType, LibraryCategoryInfo listInfo, boolean isExpanded) {
    }

}
