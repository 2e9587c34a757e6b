package com.almero.app.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.view.IndexedListView;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Cursor 목록에 인덱스 Seperater 를 붙인 Adapter.
 *
 */


public class SeparaterIndexedCursorAdapter extends CursorAdapter implements Indexbar.IndexChangedListener, IAdapterCommon {

    static final String TAG = "VMusicAdapterIndex";

    protected Context mContext = null;
    PageInfoType mPageInfo = null;
    Object mCursorLock = null;

    IndexSeparatorHelper mIndexSeparaterHelper = null;
    AdapterBindHelper mAdapterBinderHelper = null;

    LayoutInflater mViewInflater = null;
    int mLayoutResId = 0;

    public SeparaterIndexedCursorAdapter( Context context, PageInfoType aPageInfo, int nLayoutId, IFragmentCommon aMusicFragment, IFragmentCommonCallback aFragCallback, Object aCursorLock )
    {
        // Starts with no cursor and auto-requery off. Rows arrive through changeCursor, and the
        // index is built from notifyDataSetChanged.
        super(context, (Cursor)null, false );
        mContext = context;
        mPageInfo = aPageInfo;
        mCursorLock = aCursorLock;

        mAdapterBinderHelper = new AdapterBindHelper(context, aPageInfo, aMusicFragment, aFragCallback, aCursorLock);

        mLayoutResId = nLayoutId;
        mViewInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The helper gets this adapter and the same lock, so index building and position mapping
        // run serialized with getView and cursor swaps.
        mIndexSeparaterHelper = new IndexSeparatorHelper(context, this/*IAdapterCommon*/, mCursorLock);

    }

    /**
     * IndexBar
     */
    public Indexbar getIndexbar()
    {
        return this.mIndexSeparaterHelper.getIndexbar();
    }


    /**
     * Cursor 의 position 을 분리자가 적용된 adapter position 으로 변환
     */
    public int getInternalPosition(int aCursorPosition)
    {
        // Passes the full count with separators included, not the cursor row count.
        return mIndexSeparaterHelper.getViewPosition(aCursorPosition, getCount());
    }

    /**
     * 분리자가 적용된 adapter position 에서 cursor 의 인덱스로 변환
     */
    public int getCursorPosition(int iInternalPosition)
    {
        return mIndexSeparaterHelper.getItemPosition(iInternalPosition);
    }

    public IndexSeparatorHelper getIndexHelper()
    {
        return mIndexSeparaterHelper;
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
        View newView = null;

        // Type 0 inflates the row layout and type 1 the separator layout. Any other type yields
        // null. Must stay in step with getItemViewType and getViewTypeCount.
        switch ( aViewType )
        {
        case 0:
        {
            newView = mViewInflater.inflate( mLayoutResId, null );
            mAdapterBinderHelper.newView( newView,
                    IAdapterCommon.AdapterViewType.NORMAL_VIEW,
                    IAdapterCommon.AdapterBindType.INDEXED,
                    mPageInfo );
            break;
        }
        case 1:
        {
            newView = mViewInflater.inflate( R.layout.list_adapterview_subview_separater_index, null );
            mAdapterBinderHelper.newView( newView,
                    IAdapterCommon.AdapterViewType.SEPARATER_VIEW,
                    IAdapterCommon.AdapterBindType.INDEXED,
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

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getView(int, android.view.View, android.view.ViewGroup)
     * @category CursorAdapter 확장
     * <pre>
     *  - Cursor 의 세팅을 기다려야 하는 구조이므로 mCursorLock 으로 lock 을 건다.
     *  - 분리자 뷰에는 해당 인덱스 문자를 출력한다.
     * </pre>
     */
    @Override
    public View getView(int cursorPosition, View convertView, ViewGroup parent)
    {
        // Despite its name, cursorPosition is the adapter position with separators counted in. The
        // lock keeps the cursor and index from being swapped or rebuilt while this view is bound.
        synchronized (mCursorLock)
        {
            int viewType = getItemViewType(cursorPosition);
            View view;
            // The ListView recycler hands back a view of the same type, so its layout already
            // matches viewType.
            if (convertView != null) {
                view = convertView;
                //Others - all clear
                view.clearAnimation();
            } else {
                view = newView(viewType);
            }
            // Stores the adapter position, not the cursor row, so code reading this tag must map
            // it with getCursorPosition.
            view.setTag(R.id.tag_id_adapter_seperater_index, cursorPosition);

            switch (viewType) {
                case 0: {
                    int iMap = getCursorPosition(cursorPosition);
                    Cursor cursor = getCursor();
                    // If the mapped row cannot be reached, binding is skipped.
                    if (true == cursor.moveToPosition(iMap)) {
                        mAdapterBinderHelper.bindView(view, cursor,
                                IAdapterCommon.AdapterViewType.NORMAL_VIEW,
                                IAdapterCommon.AdapterBindType.INDEXED,
                                mPageInfo);

                    }
                    break;
                }
                case 1: {
                    TextView title = (TextView) view.findViewById(R.id.seperator_text);
                    if (title != null) {
                        // Separator text is the single index character the helper assigned to this
                        // position.
                        char indexKey = mIndexSeparaterHelper.getIndexCharacter(cursorPosition);
                        title.setText(indexKey + "");
                        title.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));

                        //onBindView with Separator
                        mAdapterBinderHelper.bindView(view, null,
                                IAdapterCommon.AdapterViewType.SEPARATER_VIEW,
                                IAdapterCommon.AdapterBindType.INDEXED,
                                mPageInfo);
                    }
                    break;
                }
            }
            return view;
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getCount()
     * @category CursorAdapter 확장
     * <pre>
     * 실제 보여주어야 할 아이템의 갯수, 분리자 갯수를 포함한다.
     * </pre>
     */
    @Override
    public int getCount()
    {
        int iRet = super.getCount();
        // Example: 10 rows grouped under A, B and C give 13.
        return iRet + mIndexSeparaterHelper.getIndexSize();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getItem(int)
     * @category CursorAdapter 확장
     * <pre>
     *   position 은 Adapter 전체의 position 이 전달되는데, 실제로 데이터를 보여주려면
     *   cursor position 으로 변환해야 한다.
     * </pre>
     */
    @Override
    public Object getItem(int aInternalPosition)
    {
        int iCursorPosition = this.getCursorPosition(aInternalPosition);
        // CursorAdapter.getItem returns the shared cursor moved to that row, so the next call
        // changes what the caller holds.
        Object obj = super.getItem(iCursorPosition);
        return obj;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getItemId(int)
     * @category CursorAdapter 확장
     * <pre>
     *  - cursor position 대신 column 에 등록된 "_id" 값(long)을 리턴한다.
     *  - ubox 의 검색결과에서는 id 대신 fileID 가 리턴된다.
     *  - 분리자 뷰에서는 음수 값이 리턴된다.
     * </pre>
     */
    @Override
    public long getItemId(int aIternalPosition) {
        // This value is read at the adapter position as given. It is kept whenever no column value
        // below replaces it. Separator ids are negated further down so they differ from row ids,
        // though an id of 0 stays 0.
        long returnId = super.getItemId(aIternalPosition);
        synchronized (mCursorLock)
        {
            // This category returns the fileID column directly, so the separator negation below
            // never applies to it.
            if( mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH) )
            {
                // The same monitor is already held. Java monitors are reentrant, so this nested
                // block does not wait.
                synchronized (mCursorLock) {
                    Cursor cursor = (Cursor)getItem(aIternalPosition);
                    if (cursor != null) {
                        int fileIdIndex = cursor.getColumnIndex("fileID");
                        return cursor.getLong(fileIdIndex);
                    }
                }
            }
            else {
                Cursor cursor = (Cursor) getItem(aIternalPosition);
                //sqllite의 id값을 리턴한다.
                int sqlIndex = (cursor == null) ? -1 : cursor.getColumnIndex("_id");
                // Without an _id column, getColumnIndex gives -1 and the value from
                // super.getItemId is kept.
                if (cursor != null && !cursor.isClosed() && sqlIndex >= 0)
                    returnId = cursor.getLong(sqlIndex);
            }
        }

        //분리자는 음수 id 로 보정
        if( getItemViewType( aIternalPosition ) == 1 )
            return -1L * returnId;

        return returnId;
    }


    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getItemViewType(int)
     * @category CursorAdapter 확장
     */
    @Override
    public int getItemViewType(int iInternalPosition) {
        // Returns 0 for a cursor row and 1 for a separator. getView, isEnabled and getItemId
        // switch on these values.
        return mIndexSeparaterHelper.getItemViewType( iInternalPosition );
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#getViewTypeCount()
     * @category BaseAdapter interface
     * <pre>
     *  일반 뷰와 분리자 뷰, 2개 이다.
     * </pre>
     */
    @Override
    public int getViewTypeCount()
    {
        // Must cover both values getItemViewType returns, because the ListView keeps one recycle
        // pool per type.
        return 2;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
     * @category CursorAdapter 확장
     * <pre>
     *  getView 구현체에서 별도로 작업해 주기 때문에 따로 구현해주지 않는다.
     * </pre>
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        /*** Not Implements ***/
    }


    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
     * @category CursorAdapter 확장
     * <pre>
     *   getView 구현체에서 별도로 작업해 주기 때문에 따로 구현해주지 않는다.
     * </pre>
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
       /*** Not Implements ***/
        return null;
    }


    /*
     * (non-Javadoc)
     * @see android.widget.CursorAdapter#changeCursor(android.database.Cursor)
     * @category CursorAdapter 확장
     * <pre>
     *   cursor 가 null 이면 인덱스 정보를 다시 만든 뒤 cursor 를 바꾼다.
     * </pre>
     */
    @Override
    public void changeCursor(Cursor cursor)
    {
        // For a non-null cursor, CursorAdapter.changeCursor calls notifyDataSetChanged, which
        // rebuilds the index from the new cursor. For null it calls notifyDataSetInvalidated,
        // which does not, so the index is rebuilt here first.
        if( cursor == null )
            mIndexSeparaterHelper.buildIndexBarInformation(cursor, mPageInfo.getTitleColumn());
        super.changeCursor(cursor);
    }


    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetChanged()
     * @category CursorAdapter 확장
     * <pre>
     * 현재 cursor 기준으로 인덱스 정보를 다시 만든 뒤 갱신한다.
     * </pre>
     */
    public void notifyDataSetChanged() {
        // Has no @Override annotation but still overrides BaseAdapter.notifyDataSetChanged, and
        // changeCursor reaches it.
        MLog.i(TAG, "notifyDataSetChanged");
        /*
         * 인덱스 정보를 먼저 만든 뒤 갱신해야 position 이 어긋나지 않는다.
         */

        synchronized(mCursorLock)
        {
            // Both steps run under the lock, so getView and getItemId never read an index that is
            // only partly built.
            mIndexSeparaterHelper.buildIndexBarInformation(getCursor(), mPageInfo.getTitleColumn());
            super.notifyDataSetChanged();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#notifyDataSetInvalidated()
     */
    @Override
    public void notifyDataSetInvalidated() {
        MLog.i(TAG, "notifyDataSetInvalidated");
        synchronized(mCursorLock)
        {
            super.notifyDataSetInvalidated();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.almero.app.music.list.adapter.helper.Indexbar.IndexChangedListener#onIndexChanged(android.widget.AbsListView, int, char, java.lang.Object)
     * @category Indexbar	INTERFACE
     */
    @Override
    public boolean onIndexChanged(AbsListView alv, int iRealPos, char chIndex, Object aExtra)
    {
        // A negative result means the character has no separator. The selection is then left alone
        // and false is returned.
        int iSeperatorPos = mIndexSeparaterHelper.getSeperaterPosition(iRealPos, chIndex);

        boolean bResult = false;
        if (alv != null && iSeperatorPos >= 0)
        {
            // The list must be an IndexedListView. Any other AbsListView fails this cast.
            IndexedListView iv = (IndexedListView)alv;
        	int headerSize = iv.getHeaderViewsCount();
            // ListView positions count header views first. Example: 2 headers and a separator at 5
            // select position 7.
            alv.setSelection(iSeperatorPos + headerSize);
            bResult = true;
        }
        return bResult;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#isEnabled(int)
     * @category BaseAdapter
     * <pre>
     *  해당 position 상태에 따라서 선택 가능 여부를 결정한다.
     * </pre>
     */
    @Override
    public boolean isEnabled(int iInternalPosition) {
        // Separators can never be clicked or selected.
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

    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     * @category BaseAdapter interface
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Must be false, otherwise ListView skips isEnabled and lets separators be clicked.
        return false;
    }


    /*******************************************************************************************************************************************
     * @category IAdapterCommon Implements
     */
    @Override
    public void cmChangeCursor(Cursor aCursor)
    {
        changeCursor( aCursor );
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
        return IAdapterCommon.AdapterViewType.fromOrdinal( getItemViewType( aViewPosition ) );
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
        return getInternalPosition( aCursorPosition );
    }


    @Override
    public int cmGetItemPosition(int aViewPosition)
    {
        return getCursorPosition(aViewPosition);
    }


    @Override
    public int cmGetItemCount()
    {
        // Cursor rows without separators, or -1 when no cursor is set, so an empty cursor (0)
        // differs from none.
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
        // Returns the shared cursor moved to the mapped row, not a copy.
        return (Cursor)getItem( viewPosition );
    }

    @Override
    public void cmResetIndexbarPosition()
    {
        getIndexbar().clearPosition();
    }

    @Override
    public Indexbar cmGetIndexBar()
    {
        return mIndexSeparaterHelper.getIndexbar();
    }

	@Override
	public IndexSeparatorHelper cmGetIndexSeperaterHelper()
	{
		return mIndexSeparaterHelper;
	}


    @Override
    public void cmClearAll()
    {
        mIndexSeparaterHelper.clearAll();
        // After this call, getView can no longer inflate new views.
        mViewInflater = null;
    }


}
