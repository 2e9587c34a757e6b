/*
 * Shows cursor rows interleaved with album separator rows. It uses the row list that
 * ArtistAlbumSeparatorHelper builds from the cursor, not the cursor directly. Each row is a
 * Hashtable: "seperator_type" picks normal or separator, "cursor_position" points back into the
 * cursor, and separator rows carry "album", "album_id" and "artist_id". changeCursor,
 * notifyDataSetChanged and onContentChanged rebuild that list under the shared cursor lock before
 * the base class notifies observers, so getCount, getItemViewType and getView read the same
 * snapshot. Rows are created and bound through AdapterBindHelper, and the IAdapterCommon methods
 * delegate to the adapter's own methods.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.ArtistAlbumSeparatorHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.utils.MLog;

import java.util.Hashtable;

public class SeparaterArtistAlbumCursorAdapter extends CursorAdapter implements IAdapterCommon {
    
    final static String TAG = "VMusicAdapterTag";

    /**
     * Layout resource inflated for normal rows (view type 0); separator rows always use the fixed
     * separator layout.
     */
    int mChildResID = 0;
    protected Context mContext = null;
    
    LayoutInflater mViewInflater;
    
    PageInfoType    mPageInfo;
    /**
     * Lock object supplied by the caller and also passed to both helpers, so cursor access and
     * list rebuilds here are serialized with theirs.
     */
    Object          mCursorLock;
    
    AdapterBindHelper mAdapterBinderHelper;
    /**
     * Owns the internal row list; every position the list view passes in is an index into this
     * list, not into the cursor.
     */
    ArtistAlbumSeparatorHelper mInternalSeparaterHelper;
    
    /**
     * The base starts with no cursor and autoRequery off, so rows only appear once a cursor is
     * passed to changeCursor.
     */
    public SeparaterArtistAlbumCursorAdapter(Context c, PageInfoType pageinfo, int id, IFragmentCommon page, IFragmentCommonCallback pageCallback, Object cursorLock) {
        super(c, null, false);
        
        mContext = c;
        mPageInfo = pageinfo;
        mCursorLock = cursorLock;
        mChildResID = id;
        
        mAdapterBinderHelper = new AdapterBindHelper(c, pageinfo, page, pageCallback, cursorLock);
        mInternalSeparaterHelper = new ArtistAlbumSeparatorHelper(c, cursorLock);
        mViewInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void notifyDataSetChanged() {
        
        MLog.i(TAG, "notifyDataSetChanged");
        
        // The rebuild runs under the lock before the base notifies, so observers never see a count
        // from the old row list. A null or closed cursor leaves the previous row list in place,
        // unlike changeCursor, which clears it.
        synchronized (mCursorLock) {
            
            Cursor cursor = this.getCursor();
            if(cursor != null && cursor.isClosed() == false) {
                mInternalSeparaterHelper.buildInternalList(cursor);
            }
            super.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onContentChanged() {
        // Runs when the cursor's content observer fires; the row list is rebuilt first so it
        // matches the changed data before the base handles the change.
        synchronized (mCursorLock) {
            Cursor cursor = this.getCursor();
            if(cursor != null && cursor.isClosed() == false) {
                mInternalSeparaterHelper.buildInternalList(cursor);
            }
            super.onContentChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        MLog.i(TAG, "notifyDataSetInvalidated");
        
        // Unlike notifyDataSetChanged, nothing is rebuilt here; the lock only keeps the
        // invalidation from overlapping a rebuild.
        synchronized (mCursorLock) {
            super.notifyDataSetInvalidated();
        }
    }
    
    @Override
    public void changeCursor(Cursor cursor) {
        
        // The internal list is rebuilt before super.changeCursor, which notifies observers, so
        // getCount already reflects the new cursor. A null or closed cursor clears the internal
        // list.
        synchronized (mCursorLock) {        
            if(cursor != null && cursor.isClosed() == false) {
                mInternalSeparaterHelper.buildInternalList(cursor);
            } else {
                mInternalSeparaterHelper.clearAll();
            }
            
            super.changeCursor(cursor);
        }
        
    }
    
    /**
     * Maps a list position to a cursor row through the item's "cursor_position" entry. A negative
     * position, a position at or past the row-list size (for example 5 in a 5-row list), or a null
     * item yields -1, which getView, getItemId and getItem treat as having no cursor row.
     */
    public int getCursorPosition(int iInternalPosition) {
        
        synchronized(mCursorLock) {
            
            int iCursorPosition = -1;
            
            if(iInternalPosition >= 0) {
                
                if(iInternalPosition < mInternalSeparaterHelper.getInternalListSize()) {
                    Hashtable<String, Object> table = mInternalSeparaterHelper.getInternalItem(iInternalPosition);
                    if(table != null) {
                        iCursorPosition = (Integer) table.get("cursor_position");
                    }
                }
            }
            
            return iCursorPosition;
        }
        
    }
    
    private View newView(int iViewType) {
        
        View newView = null;
        
        switch(iViewType) {
            
            // Normal rows are prepared by AdapterBindHelper as NORMAL_VIEW.
            case 0 :
            {
                newView  = mViewInflater.inflate(mChildResID, null);
                mAdapterBinderHelper.newView(newView, AdapterViewType.NORMAL_VIEW, AdapterBindType.SEPARATER_ARTIST, mPageInfo);
            }
            break;
            
            case 1:
            {
                // The separator's play button starts non-focusable; getView sets its focus per
                // page mode on each bind. A view type other than 0 or 1 returns null.
                newView = mViewInflater.inflate(R.layout.list_adapterview_subview_separator_artist_album, null);
                
                View  album_play_view = newView.findViewById(R.id.seperator_album_play);
                if(album_play_view != null) {
                    album_play_view.setFocusable(false);
                }
                
                mAdapterBinderHelper.newView(newView, AdapterViewType.SEPARATER_VIEW, AdapterBindType.SEPARATER_ARTIST, mPageInfo);
            }
            break;
        }
        
        return newView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
        
        synchronized (mCursorLock) {
            
            View view = null;
            View album_play_view = null;
            int iViewType = getItemViewType(position);
            
            // Because getViewTypeCount is 2, a recycled convertView is of the same type as this
            // position. Clearing its animation stops one left over from its previous position.
            if(convertView != null) {
                view = convertView;
                view.clearAnimation();
                
            } else {
                view = newView(iViewType);
            }
            
            if(view != null) {
                
                switch(iViewType) {
                
                    case 0 :
                    {                    
                        // The lock is reentrant, so this nested block and getCursorPosition's own
                        // lock don't deadlock.
                        synchronized (mCursorLock) {
                            Cursor cursor = getCursor();           
                            
                            int iCursorPosition = getCursorPosition(position);
                            
                            // If the mapped position is -1 or out of range, moveToPosition fails
                            // and the recycled view keeps its old content.
                            if(true == cursor.moveToPosition(iCursorPosition)) {
                                mAdapterBinderHelper.bindView(view, cursor, AdapterViewType.NORMAL_VIEW, AdapterBindType.SEPARATER_ARTIST, mPageInfo);
                            }
                        }
                    }
                    break;

                    case 1:
                    {
                        album_play_view = view.findViewById(R.id.seperator_album_play);
                        TextView text = (TextView)view.findViewById(R.id.seperator_text);
                        Button btPlay = (Button)view.findViewById(R.id.seperator_album_play) ;
                        
                        // album_play_view and btPlay are looked up by the same id, so both refer
                        // to the same play button.
                        if(text != null && btPlay != null && album_play_view != null) {
                            int albumID = -1;
                            int artistID = -1;
                            
                            String itemName = (String)mInternalSeparaterHelper.getInternalItem(position).get("album");
                            
                            albumID = ((Integer)mInternalSeparaterHelper.getInternalItem(position).get("album_id")).intValue();
                            artistID = ((Integer)mInternalSeparaterHelper.getInternalItem(position).get("artist_id")).intValue();
                            
                            text.setText(itemName);
                            
                            text.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));
                            
                            // The album and artist ids are stored as tags on the play button, so a
                            // click handler can read them from the view without the cursor.
                            btPlay.setTag(R.id.tag_id_adapter_separater_album_id, Integer.valueOf(albumID));
                            btPlay.setTag(R.id.tag_id_adapter_separater_artist_id, Integer.valueOf(artistID));
                            
                            // On selectable pages the play button is hidden, and isEnabled also
                            // disables separator rows. Otherwise the row and its text give up
                            // focus and only the button stays focusable.
                            if(mPageInfo.isSelectable() == true) {
                                album_play_view.setVisibility(View.GONE);
                                
                            } else {                                
                                album_play_view.setVisibility(View.VISIBLE);
                                view.setFocusable(false);
                                text.setFocusable(false);
                                btPlay.setFocusable(true);
                            }
                            
                            // A separator has no cursor row, so the helper is given a null cursor.
                            mAdapterBinderHelper.bindView(view, null, AdapterViewType.SEPARATER_VIEW, AdapterBindType.SEPARATER_ARTIST, mPageInfo);
                        }
                        
                    }
                    break;
                        
                    default:
                        break;
                }
                
            }
            
            return view;
        }
        
    }

    /***************************** cursor wrapper start **************************************************/
    
    @Override
    public int getCount() {
        
        // Counts internal rows, both cursor rows and separators. cmGetItemCount returns the
        // cursor's own count instead.
        return mInternalSeparaterHelper.getInternalListSize();
    }

    @Override
    public long getItemId(int position) {
        
        // The position is translated to a cursor row first. The base then reads that row's id;
        // positions with no cursor row return -1.
        int iCursorPosition = getCursorPosition(position);
        
        long iItemId = -1;
        
        if(iCursorPosition >= 0) {
            iItemId = super.getItemId(iCursorPosition);
        }
        
        return iItemId;
    }

    @Override
    public Object getItem(int position) {
        
        // The base returns the cursor moved to the mapped row, which is why cmGetItem can cast the
        // result to Cursor; a position without a cursor row yields null.
        int cursorIndex =  getCursorPosition(position);
        
        Object objReturn = null;
        
        if(cursorIndex >= 0) {
            objReturn = super.getItem(cursorIndex);
        }
        
        return objReturn;
    }   
    
    /***************************** cursor wrapper end **************************************************/
    
    /**************************** separator feature start **********************************************/

    @Override
    public int getItemViewType(int position) {
        
        synchronized(mCursorLock) {
            
            int iViewType =-1;        
            // When the helper returns no item, iViewType stays -1 and the position is treated as a
            // normal row. The result must stay within 0 and 1 to match getViewTypeCount.
            Hashtable<String, Object> table = mInternalSeparaterHelper.getInternalItem(position);
            if(table != null) {
                iViewType = (Integer) table.get("seperator_type");
            }
            
            // separator type -100 marks a separator row (view type 1), anything else is a normal row (view type 0)
            return iViewType == -100 ? 1 : 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        
        // VIEW_TYPE_NORMAL
        // VIEW_TYPE_SEPARATOR
        // => 2
        return 2;
    }
    
    @Override
    public boolean isEnabled(int position) {
        
        // Normal rows are always enabled. Separators are disabled only on selectable pages, where
        // their play button is also hidden.
        boolean bEnabled = true;
        
        switch(getItemViewType(position)) {
            
            case 0:
            {
                bEnabled = true;
            }
            break;
            
            case 1:
            {
                if(mPageInfo.isSelectable()) {
                    bEnabled = false;
                    
                } else {
                    bEnabled = true;    
                }
            }
            break;
        }
        
        return bEnabled;
    }
    
    @Override
    public boolean areAllItemsEnabled() {    
        // Must be false because isEnabled can disable separator rows.
        return false;
    }

    /**************************** separator feature end **********************************************/

    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    /**
     * getView is overridden and creates and binds rows itself, so these base CursorAdapter hooks
     * do no work.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }
    
    // implement adapter common interface start **************************************************************************************/
    
    @Override
    public void cmChangeCursor(Cursor cursor) {
        // Goes through changeCursor, so the row list is rebuilt or cleared before the base swaps
        // cursors and notifies.
        changeCursor(cursor);
    }

    @Override
    public PageInfoType cmGetPageInfo() {
        return mPageInfo;
    }

    @Override
    public void cmSetPageInfo(PageInfoType pageinfo) {
        mPageInfo = pageinfo;
    }
    
    @Override
    public AdapterViewType cmGetViewType(int position) {
        // Converts the 0 or 1 view type to an AdapterViewType by ordinal.
        return AdapterViewType.fromOrdinal(getItemViewType(position));
    }
    
    @Override
    public Cursor cmGetCursor() {
        return getCursor();
    }

    @Override
    public int cmGetViewPosition(int cursorposition) {
        throw (new IllegalArgumentException("필요 없어서 미구현, 필요하면 구현 필요."));
    }

    @Override
    public int cmGetItemPosition(int itemposition) {
        // Gives the cursor row for a list position, or -1 when the position has none.
        return getCursorPosition(itemposition);
    }

    @Override
    public int cmGetItemCount() {
        // Reports cursor rows only, or -1 when no cursor is set. cmGetCount includes separator
        // rows.
        return (getCursor() == null?-1:getCursor().getCount());
    }

    @Override
    public int cmGetCount() {
        return getCount();
    }

    @Override
    public Object cmGetCursorLock() {
        return mCursorLock;
    }

    @Override
    public void cmNotifyDataSetChanged() {
        notifyDataSetChanged();            
    }
    
    @Override
    public Cursor cmGetItem(int viewposition) {
        return (Cursor)getItem(viewposition);
    }

    @Override
    public void cmResetIndexbarPosition() {
        // nop
    }

    @Override
    public Indexbar cmGetIndexBar() {
        return null;
    }

    @Override
    public IndexSeparatorHelper cmGetIndexSeperaterHelper() {
        return null;
    }
    
    @Override
    public void cmClearAll() {
        // Empties the row list only; the cursor is kept and observers are not notified, so the
        // caller must refresh the list view afterwards.
        mInternalSeparaterHelper.clearAll();
    }

    // implement adapter common interface end **************************************************************************************/

}
