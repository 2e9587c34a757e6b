/*
 * Shows a playlist cursor as a flat list, adding a header row before the first row when its _id is
 * negative, and another where ids turn from negative to non-negative. buildIndexBarInformation
 * walks the cursor once and fills mInternalList with one Hashtable per visible row, each holding
 * its cursor position; separator entries hold -1. getCount, getItemViewType, getCursorPosition and
 * getItem all read that list, and getView uses it either to bind a cursor row or to label a
 * separator through AdapterBindHelper. mCursorLock guards both the list and the cursor. The list
 * must be rebuilt through changeCursor or notifyDataSetChanged before the list view reads
 * positions, or positions and cursor rows drift apart.
 */
package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.module.QuerySimilartySort;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * <pre>
 * - 플레이리스트 목록에 기본 플레이리스트(음수 id)와 일반 플레이리스트 사이의 Separator 를 붙인 Adapter.
 * </pre>
 */
public class SeparaterPlaylistCursorAdapter extends CursorAdapter implements IAdapterCommon {

    protected Context mContext = null;
    PageInfoType mPageInfo = null;
    Object mCursorLock = null;
    AdapterBindHelper mAdapterBinderHelper = null ;

    /**
     * Key under which each entry stores its cursor row index; separator entries store -1 here,
     * which is what makes getItemViewType return 1 for them.
     */
    protected static final String CURSOR_POSITION = "cursor_position";
    /**
     * One entry per visible row in display order, separators included; getCount reads its size, so
     * it has to be rebuilt whenever the cursor changes.
     */
    ArrayList<Hashtable<String, Object>> mInternalList = new ArrayList<Hashtable<String, Object>>();

    LayoutInflater mViewInflater = null;

    int mLayoutResId = 0;

    public SeparaterPlaylistCursorAdapter( Context context, PageInfoType aPageInfo, int layoutResId, IFragmentCommon aMusicFragment, IFragmentCommonCallback aFragCallback, Object aCursorLock )
    {
        // Starts with no cursor and autoRequery off, so the list is empty until changeCursor
        // supplies data.
        super(context, null, false);
        mContext = context;
        mPageInfo = aPageInfo;
        mCursorLock = aCursorLock;
        mLayoutResId = layoutResId;

        mAdapterBinderHelper = new AdapterBindHelper(context, aPageInfo, aMusicFragment, aFragCallback, aCursorLock);

        mViewInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public void notifyDataSetChanged() {
        MLog.i("notifyDataSetChanged");

        synchronized(mCursorLock)
        {

            Cursor cursor = getCursor();
            // A null or closed cursor skips the rebuild, so the list keeps its previous entries
            // while observers are still notified.
            if( cursor != null && !cursor.isClosed() )
                buildIndexBarInformation(cursor);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetInvalidated() {
        MLog.i("notifyDataSetInvalidated");
        synchronized(mCursorLock)
        {
            super.notifyDataSetInvalidated();
        }
    }

    @Override
    public void changeCursor(Cursor cursor)
    {
        synchronized(mCursorLock)
        {
            // The list is rebuilt before super.changeCursor notifies observers, so positions
            // already match the new cursor when the list view asks for them; a null cursor clears
            // the list and getCount becomes 0.
            buildIndexBarInformation(cursor);
            super.changeCursor(cursor);
        }
    }

    protected void buildIndexBarInformation(Cursor aNewCursor)
    {
        synchronized(mCursorLock)
        {
            mInternalList.clear();
            if( aNewCursor != null )
            {
                String[] columns = aNewCursor.getColumnNames();

                mInternalList.clear();
                // Starting at 0 means the first row can never trigger the -102 separator; only a
                // change from a negative id to a non-negative one does.
                int oldHeaderID = 0;
                int id = 0;
                for( int i = 0; i < aNewCursor.getCount(); ++i )
                {
                    aNewCursor.moveToPosition(i);
                    id = CursorUtils.getCursorInt(aNewCursor, "_id" );
                    // Example: ids -3, -2, 5, 7 give [sep -101, row 0, row 1, sep -102, row 2, row
                    // 3], six entries in all. If the first id is non-negative there is no -101
                    // header, and if every id is negative there is no -102 header.
                    if( i == 0 && id < 0 )
                    {
                        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
                        hashtable.put("_id", -1);
                        hashtable.put("seperator_type", -101);
                        hashtable.put(CURSOR_POSITION, -1);
                        mInternalList.add(hashtable);
                    }

                    if( oldHeaderID < 0 && id >= 0 )
                    {
                        Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
                        hashtable.put("_id", -1);
                        hashtable.put("seperator_type", -102);
                        hashtable.put(CURSOR_POSITION, -1);
                        mInternalList.add(hashtable);
                    }
                    // Copies the current row's column values into a Hashtable and tags it with its
                    // cursor index i, so each entry holds the row values together with its
                    // position.
                    Hashtable<String, Object> hashtable = QuerySimilartySort.convertCursorToHashtable(aNewCursor, columns);
                    hashtable.put(CURSOR_POSITION, i);
                    mInternalList.add(hashtable);
                    oldHeaderID = id;
                }
            }
        }
    }

    /**
     * @param iInternalPosition 분리자가 적용된 adapter position
     * @return cursor position, 분리자이면 -1
     */
    public int getCursorPosition(int iInternalPosition)
    {
        // Negative positions return -1 without touching the list; positions must be below
        // getCount(), as ArrayList.get throws otherwise.
        int iPosition = -1;
        if (iInternalPosition >= 0)
        {
            synchronized(mCursorLock) {
                Hashtable<String, Object> hashtable = mInternalList.get(iInternalPosition);
                if (hashtable != null)
                {
                    // Reads the Integer stored during the build: -1 for a separator, the cursor
                    // row index otherwise.
                    iPosition = (Integer) hashtable.get(CURSOR_POSITION);
                }
            }
        }
        return iPosition;
    }

    /**
     * @param aViewType IAdapterCommon.AdapterViewType.NORMAL_VIEW.ordinal()
     * @see com.almero.app.music.list.adapter.IAdapterCommon.AdapterViewType
     * @category CursorAdapter 확장
     * <pre>
     *  AdapterViewType 에 따라서 각각 다른 view 를 생성
     * </pre>
     */
    private View newView(int aViewType)
    {
        // Type 0 inflates the row layout passed to the constructor, and type 1 inflates the
        // separator layout; any other value yields null, which getView returns unchanged.
        View newView = null;

        switch ( aViewType )
        {
        case 0:
        {
            newView = mViewInflater.inflate( mLayoutResId, null );
            mAdapterBinderHelper.newView( newView,
                    IAdapterCommon.AdapterViewType.NORMAL_VIEW,
                    IAdapterCommon.AdapterBindType.SEPARATER_SIMILARIRTY,
                    mPageInfo );
            break;
        }
        case 1:
        {
            newView = mViewInflater.inflate( R.layout.list_adapterview_subview_separater_index, null );
            mAdapterBinderHelper.newView( newView,
                    IAdapterCommon.AdapterViewType.SEPARATER_VIEW,
                    IAdapterCommon.AdapterBindType.SEPARATER_SIMILARIRTY,
                    mPageInfo );
            break;
        }
        default :
        {
            break;
        }
        }
        return newView;
    }

    @Override
    public View getView(int cursorPosition, View convertView, ViewGroup parent)
    {
        synchronized (mCursorLock)
        {
            int iViewType = getItemViewType(cursorPosition);
            View view;
            // A recycled view is assumed to match the position's type, which relies on
            // getViewTypeCount and getItemViewType keeping the two kinds apart.
            if (convertView != null) {
                view = convertView;
                //Others - all clear
                view.clearAnimation();
            } else {
                view = newView(iViewType);
            }
            if (view == null )
            {
                return  null;
            }
            switch (iViewType) {
                case 0: {
                    // Same monitor as the outer block; Java locks are reentrant, so this does not
                    // block.
                    synchronized (mCursorLock) {
                        Cursor cursor = getCursor();
                        // Converts the adapter position to a cursor row; in the example above,
                        // position 4 maps to row 2.
                        int iMap = getCursorPosition(cursorPosition);
                        if (true == cursor.moveToPosition(iMap)) {
                            mAdapterBinderHelper.bindView(view, cursor,
                                    IAdapterCommon.AdapterViewType.NORMAL_VIEW,
                                    IAdapterCommon.AdapterBindType.SEPARATER_SIMILARIRTY,
                                    mPageInfo);

                        }
                    }
                    break;
                }
                case 1: {
                    TextView title = (TextView) view.findViewById(R.id.seperator_text);
                    if (title != null) {
                        // Separator entries carry -101 for the default-playlist header and -102
                        // for the normal-playlist header; any other value leaves the text as it
                        // was.
                        int iSeperatorType = (Integer)mInternalList.get(cursorPosition).get("seperator_type");
                        switch (iSeperatorType) {
                            case -101: {
                                title.setText(R.string.list_adapterview_separater_playlist_default);
                                break;
                            }
                            case -102: {
                                title.setText(R.string.list_adapterview_separater_playlist_normal);
                                break;
                            }
                        }
                        title.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));

                        //onBindView with Separator
                        mAdapterBinderHelper.bindView(view, null,
                                IAdapterCommon.AdapterViewType.SEPARATER_VIEW,
                                IAdapterCommon.AdapterBindType.SEPARATER_SIMILARIRTY,
                                mPageInfo);
                    }
                    break;
                }
            }
            return view;
        }
    }

    @Override
    public int getCount()
    {
        // Counts separators as well as rows and reads the built list rather than super.getCount(),
        // so it stays 0 until a cursor has been processed.
        return mInternalList.size();
    }

    @Override
    public Object getItem(int aInternalPosition)
    {
        int iCursorPosition = this.getCursorPosition(aInternalPosition);
        Object obj = null;
        // Separator positions return null instead of moving the cursor.
        if (iCursorPosition >= 0)
        {
            obj = super.getItem(iCursorPosition);
        }
        return obj;
    }



    @Override
    public int getItemViewType(int iInternalPosition) {
        // A stored cursor position of 0 or more means a data row (type 0); separators, and any
        // negative input, give type 1.
        int iIndex = getCursorPosition( iInternalPosition );
        if( iIndex >= 0 )
            return 0;
        return 1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        /*** Not Implements ***/
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
       /*** Not Implements ***/
        return null;
    }


    @Override
    public boolean isEnabled(int iInternalPosition) {
        // Separators cannot be selected; areAllItemsEnabled returning false makes the list view
        // ask this method for each position.
        switch( getItemViewType( iInternalPosition ) )
        {
        case 1 :
        {
            return false;
        }
        default :
        {
            return true;
        }
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }


    @Override
    public void cmChangeCursor(Cursor aCursor)
    {
        changeCursor(aCursor);
    }


    @Override
    public com.almero.app.music.list.PageInfoType cmGetPageInfo()
    {
        return mPageInfo;
    }


    @Override
    public void cmSetPageInfo(PageInfoType aPageInfo)
    {
        mPageInfo = aPageInfo;
    }

    @Override
    public IAdapterCommon.AdapterViewType cmGetViewType(int aViewPosition)
    {
        return IAdapterCommon.AdapterViewType.fromOrdinal(getItemViewType(aViewPosition));
    }


    @Override
    public Cursor cmGetCursor()
    {
        return getCursor();
    }

    @Override
    public Object cmGetCursorLock()
    {
        return mCursorLock;
    }


    @Override
    public int cmGetViewPosition(int aCursorPosition)
    {
        // Mapping a cursor position to a view position is not supported here and always throws.
        throw new IllegalArgumentException( "필요 없어서 미구현, 필요하면 구현 필요.");
    }


    @Override
    public int cmGetItemPosition(int aViewPosition)
    {
        return getCursorPosition(aViewPosition);
    }


    @Override
    public int cmGetItemCount()
    {
        // Returns -1 when there is no cursor, unlike 0 for an empty one; this counts cursor rows
        // only, while cmGetCount includes separators.
        return getCursor() == null ? -1 : getCursor().getCount();
    }


    @Override
    public int cmGetCount()
    {
        return getCount();
    }


    @Override
    public void cmNotifyDataSetChanged()
    {
        notifyDataSetChanged();
    }

    @Override
    public Cursor cmGetItem(int viewPosition)
    {
        return (Cursor)getItem( viewPosition );
    }

    /**
     * No index bar is used by this adapter, so there is nothing to reset, and cmGetIndexBar and
     * cmGetIndexSeperaterHelper return null.
     */
    @Override
    public void cmResetIndexbarPosition()
    {

    }

    @Override
    public Indexbar cmGetIndexBar()
    {
        return null;
    }

	@Override
	public IndexSeparatorHelper cmGetIndexSeperaterHelper()
	{
		return null;
	}

    @Override
    public void cmClearAll()
    {
        // Empties the entry list so getCount returns 0, and drops the inflater.
        mInternalList.clear();
        mViewInflater = null;
    }
}
