/*
 * Manages a secondary list panel shown beside the parent fragment's list or grid, and fills it
 * with the contents of one group. Expanding attaches the panel, configures the page info and
 * header, creates a cursor adapter and starts an asynchronous query. onQueryComplete then hands
 * the cursor to the adapter, or closes the panel if the result is empty. close detaches the
 * adapter, closes the cursor, removes the panel and restores the grid's column width. mCursorLock
 * is handed to every adapter, selection, playback and rearrange helper, so cursor swaps and reads
 * are serialized. Expected order is construct, expand (possibly repeatedly), then close.
 */
package com.almero.app.music.list.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.NormalCursorAdapter;
import com.almero.app.music.list.adapter.SeparaterArtistAlbumCursorAdapter;
import com.almero.app.music.list.adapter.SeparaterIndexedCursorAdapter;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.DetailedGridHeaderBar;
import com.almero.app.music.list.component.ListDragTouchIntercepter;
import com.almero.app.music.list.component.view.ArrangeListView;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.module.RearrangePlaylist;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Acts as the click, long-click, query-completion, drop and rearrange-completion listener for the
 * panel, and as the fragment and pager callback, so all events for the child list meet in one
 * object.
 */
class ChildListViewManager
        implements
        View.OnClickListener, AdapterView.OnItemClickListener, QueryFactory.OnQueryCompleteListener,
        ArrangeListView.DropListener, IFragmentCommonCallback,
        IViewPagerCallback, RearrangePlaylist.RearrangeCompleteListener, AdapterView.OnItemLongClickListener {

    Context                 mContext;
    absBaseFragment         mParentFragment;
    SelectManager           mSelectManager;
    QueryFactory            mQueryFactory;
    DetailedGridHeaderBar   mExpandedChildHeader;
    
    /**
     * Set after a query is issued and cleared when it completes; it only feeds a warning and never
     * blocks a second query.
     */
    private boolean                 mQuerying = false;
    
    /**
     * Null until the first expand calls setSubListAdapter; getSubPageInfo, the click handlers and
     * close assume it has been created.
     */
    IAdapterCommon          mISubAdapter;
    /**
     * True exactly while mSubRootview is attached to mSubListviewLayer, which keeps the addView in
     * expand and the removeView in close paired.
     */
    boolean                 mExpanded = false;
    /**
     * Single monitor shared with adapters, selection toggling, playback and playlist rearranging,
     * so a cursor is not swapped while another of them is reading it.
     */
    Object                  mCursorLock = new Object();

    View                    mRootView;
    View                    mCloseSplitbar;
    ImageView               mCloseButton;
    ViewGroup               mSubListviewLayer;
    
    View                    mSubRootview;
    ListView                mSubListview;

    PageInfoType            mChildPageInfo;

    public ChildListViewManager(absBaseFragment fragment, PageInfoType childPageInfo, View root) {

        mContext = fragment.getActivity();
        mParentFragment = fragment;
        mRootView = root;

        mChildPageInfo = childPageInfo;

        // The selection manager is looked up by the selection-manager type of the child page info.
        mSelectManager = SelectManager.getInstance(mContext, mChildPageInfo.getSelectionManagerType());
        mQueryFactory = QueryFactory.getInstance(mContext);

        // The layer must be a LinearLayout in the inflated root layout, or this cast throws.
        mSubListviewLayer = (LinearLayout)mRootView.findViewById(R.id.sublist_view_layer_parent);
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // INDEXED_LIST_ADAPTER and REARRANGE_ADAPTER get their own layouts, and the three other
        // adapter types share the normal list layout; any other type leaves mSubRootview null.
        switch(mChildPageInfo.getAdapterType()) {
        case INDEXED_LIST_ADAPTER :
        	// Inflated with attachToRoot false, so the panel stays detached until expand adds it
        	// to the layer.
        	mSubRootview = vi.inflate(R.layout.list_activity_gridview_indexed_listview, mSubListviewLayer, false);
            break;
        case LIST_ADAPTER :
        	mSubRootview = vi.inflate(R.layout.list_activity_gridview_normal_listview, mSubListviewLayer, false);
        	break;
        case ALBUMDETAIL_ADAPTER :
        	mSubRootview = vi.inflate(R.layout.list_activity_gridview_normal_listview, mSubListviewLayer, false);
        	break;
        case SEPARATER_ARTIST_ADAPTER :
        	mSubRootview = vi.inflate(R.layout.list_activity_gridview_normal_listview, mSubListviewLayer, false);
        	break;
        case REARRANGE_ADAPTER :
        	mSubRootview = vi.inflate(R.layout.list_activity_gridview_arrange_listview, mSubListviewLayer, false);
        	break;
        default :
        	break;
        }
        
        if(mSubRootview != null) {
	        mSubListview = (ListView)mSubRootview.findViewById(R.id.sublistview);
	        mCloseButton= (ImageView)mSubRootview.findViewById(R.id.closebutton_sublist);
        }
        
        // On models where isHWNavi is true, the layer gets a fixed pixel width from resources and
        // fills its parent's height; the LinearLayout params assume that parent is a LinearLayout.
        if (mSubListviewLayer != null && ModelInfo.isHWNavi()) {
            int val = mContext.getResources().getDimensionPixelOffset(R.dimen.LandscapeChildListViewWidthHWNaviKey);            
            mSubListviewLayer.setLayoutParams(new LinearLayout.LayoutParams(val, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        // About SubList Header
        mExpandedChildHeader = new DetailedGridHeaderBar(
                mContext, 
                mParentFragment,
                mChildPageInfo.getCategoryType(),
                (ViewGroup)mSubRootview.findViewById(R.id.grid_header_layout)
        );

        if( mCloseButton != null)
        	mCloseButton.setOnClickListener(this);
    }
    
    // Referencing Adapter
    public IAdapterCommon getSubIAdapter() {
        return mISubAdapter;
    }

    // Referencing Listview
    public ListView getSubListview() {
        return mSubListview;
    }
    
    public PageInfoType getSubPageInfo() {
        return mISubAdapter.cmGetPageInfo();
    }

    // Expand status
    public boolean isExpanded() {
        return mExpanded;
    }
    
    /**
     * Builds a fresh adapter for the child page info, wires the list listeners and applies divider
     * and fade styling. expand calls it only on the first expansion, so re-expanding keeps the
     * same adapter.
     */
    public void setSubListAdapter() {

        switch(mChildPageInfo.getAdapterType()) {
        case INDEXED_LIST_ADAPTER:
            mISubAdapter = new SeparaterIndexedCursorAdapter(mContext, mChildPageInfo, 
                    mChildPageInfo.getAdapterViewLayoutID(), mParentFragment, mParentFragment, mCursorLock);
            
            mSubListview.setAdapter((SeparaterIndexedCursorAdapter)mISubAdapter);
            mSubListview.setOnItemClickListener(this);
            mSubListview.setOnItemLongClickListener(this);
            
            ((Indexbar.IndexScrollType)mSubListview).setScrollerType(2, true);
            break;
        case LIST_ADAPTER:
            mISubAdapter = new NormalCursorAdapter(mContext, mChildPageInfo, 
                    mChildPageInfo.getAdapterViewLayoutID(), mParentFragment, mParentFragment, mCursorLock);

            mSubListview.setAdapter((NormalCursorAdapter)mISubAdapter);
            mSubListview.setOnItemClickListener(this);
            mSubListview.setOnItemLongClickListener(this);
            break;
        case ALBUMDETAIL_ADAPTER:
            mISubAdapter = new NormalCursorAdapter(mContext, mChildPageInfo, 
                    mChildPageInfo.getAdapterViewLayoutID(), mParentFragment, mParentFragment, mCursorLock);
            
            mSubListview.setAdapter((NormalCursorAdapter)mISubAdapter);
            mSubListview.setOnItemClickListener(this);    
            mSubListview.setOnItemLongClickListener(this);
            break;
        case SEPARATER_ARTIST_ADAPTER:
            mISubAdapter = new SeparaterArtistAlbumCursorAdapter(mContext, mChildPageInfo, 
                    mChildPageInfo.getAdapterViewLayoutID(), mParentFragment, mParentFragment, mCursorLock);
            
            mSubListview.setAdapter((SeparaterArtistAlbumCursorAdapter)mISubAdapter);
            mSubListview.setOnItemClickListener(this);    
            mSubListview.setOnItemLongClickListener(this);
            break;
        // The rearrange layout supplies an ArrangeListView; registering this object as its drop
        // listener routes drag results to drop().
        case REARRANGE_ADAPTER:
        	mISubAdapter = new NormalCursorAdapter(mContext, mChildPageInfo, 
                    mChildPageInfo.getAdapterViewLayoutID(), mParentFragment, mParentFragment, mCursorLock);

            mSubListview.setAdapter((NormalCursorAdapter)mISubAdapter);
            mSubListview.setOnItemClickListener(this);    
            mSubListview.setOnItemLongClickListener(this);
            
            ((ArrangeListView)mSubListview).setOnItemClickListener(this);    
            ((ArrangeListView)mSubListview).setFastScrollEnabled(true);
            ((ArrangeListView)mSubListview).setDropListener(this);
        	break;
        default :
        	break;
        }

        // The divider, cache colour hint and zero fading edge are applied whatever the adapter
        // type.
        mSubListview.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.list_fragment_listview_divider_color)));
        mSubListview.setDividerHeight(mContext.getResources()
                .getDimensionPixelSize(R.dimen.ListViewDividerHeight));
        mSubListview.setCacheColorHint(mContext.getResources()
                .getColor(R.color.translucent_background));
        mSubListview.setFadingEdgeLength(0);        
    }
    
    /**
     * Called when the query from querySubList finishes. Calling close inside the synchronized
     * block is fine because close locks the same monitor again, and Java monitors are reentrant.
     */
    @Override
    public void onQueryComplete(Cursor c) {
        mQuerying = false;
        
        synchronized (mCursorLock) {
            // An empty result shows a "no content" toast and collapses the panel rather than
            // leaving an empty list on screen.
            if (ListUtil.isEmptyCursor(c)) {
                ListUtil.showToast(mContext, R.string.popupNoContent);
                close();
            } else {
                mISubAdapter.cmChangeCursor(c);   
                // A non-empty cursor goes to the adapter, and the parent fragment is asked to
                // refresh.
                mParentFragment.invalidateFragment(false);
            }
        }
    }

    /**
     * Issues an asynchronous query for the child category, filtered by groupID, with this object
     * as the completion listener. A call made while another query is pending is only logged and
     * still goes ahead.
     */
    public void querySubList(String groupID) {
        
        if (mQuerying) {
            MLog.w("Querying. Check Routine.");
        }
                
        MLog.d("querySubList:groupID" + groupID);
        mQueryFactory.queryContents(mParentFragment, mChildPageInfo,
                new DBInterfaceHelper.MusicQueryWhereCondition(groupID), -1, this);
        mQuerying = true;
    }
    
    /**
     * Installs the drag multi-select touch interceptor only when requested and supported by the
     * model; otherwise it clears any touch listener. The parent fragment must implement
     * IFragmentSelectable for the install branch.
     */
    public void setDragTouchIntercepter(boolean set) {
        if (set && ModelInfo.isDragMultiSelect() && mSubListview != null && mSubListview instanceof ListView) {
        	mSubListview.setOnTouchListener(new ListDragTouchIntercepter(
                    mContext, mSubListview, mISubAdapter, ((IFragmentSelectable)mParentFragment)));            
        } else {
        	mSubListview.setOnTouchListener(null);
        }
    }

    /**
     * Method for expand child. 
     */
    public void expand(DefListCommon.CategoryType childCategory, DefListCommon.ListModeType editmode, String groupID, int position) {

        // The whole expansion runs under mCursorLock, so adapter replacement and the new query are
        // not interleaved with readers of the old cursor.
        synchronized(mCursorLock) {
            MLog.i("CHILDLIST:EXPAND:" + childCategory);
            
            // First expansion: attach and show the panel, update page info and header, create the
            // adapter, then query. The page info is set before setSubListAdapter so the new
            // adapter is built with the current category and mode.
            if (mExpanded == false) {
                mSubListviewLayer.addView(mSubRootview);
                setSublistVisibility(true);
                mChildPageInfo.setExtraValue(groupID);
                mChildPageInfo.setEditMode(editmode);
                mChildPageInfo.setCategoryType(childCategory);

                // Setting for subList
                mExpandedChildHeader.update(childCategory, groupID);
                setSubListAdapter();
                mISubAdapter.cmSetPageInfo(mChildPageInfo);
                mISubAdapter.cmResetIndexbarPosition();
                querySubList(groupID);
                
                mExpanded = true;
            } else {
                mChildPageInfo.setExtraValue(groupID);
                mChildPageInfo.setEditMode(editmode);
                mChildPageInfo.setCategoryType(childCategory);

                mExpandedChildHeader.update(childCategory, groupID);
                mISubAdapter.cmSetPageInfo(mChildPageInfo);
                mISubAdapter.cmResetIndexbarPosition();
                querySubList(groupID);
            }

            // The interceptor is added only for SELECTABLE mode, and this method does not remove
            // it for other modes; close does that.
            if (editmode == DefListCommon.ListModeType.SELECTABLE) {
                setDragTouchIntercepter(true);
            }

            // With a grid parent, its columns narrow to the expanded landscape width and it
            // scrolls to the tapped position, keeping that item in view beside the panel.
            if (mParentFragment.getListView() instanceof GridView) {
                GridView gridview = (GridView)mParentFragment.getListView();
                // Setting layout for landscape
                int width = mContext.getResources()
                        .getDimensionPixelSize(R.dimen.GridViewColumnWidthLandscapeExpanded);
                gridview.setColumnWidth(width);
                gridview.setSelection(position);
            }
        }
    }
    
    /**
     * Method for close Childlist.
     */
    public void close() {
        MLog.i("closeSubList()");
        synchronized(mCursorLock) {
            MLog.i("CHILDLIST:COLLAPSE:");
            setDragTouchIntercepter(false);
            
            // The adapter is detached from the list before its cursor is swapped to null and
            // closed, so the list never draws from a closed cursor.
            if (mExpanded == true) {
            	mSubListview.setAdapter(null);
                Cursor childCursor = mISubAdapter.cmGetCursor();
                mISubAdapter.cmChangeCursor(null);
                if (childCursor != null) {
                    childCursor.close();
                }
                mExpandedChildHeader.update(null, null);
                setSublistVisibility(false);
                mExpanded = false;
                mSubListviewLayer.removeView(mSubRootview);
            }

            // This runs even when the panel was not expanded. The grid's view state is saved
            // before the column width changes and restored afterwards, so its state survives the
            // layout change. The width is chosen by the fragment's orientation.
            if (mParentFragment.getListView() instanceof GridView) {
                GridView gridview = (GridView)mParentFragment.getListView();
                SparseArray<Parcelable> backupState = new SparseArray<Parcelable>();
                gridview.saveHierarchyState(backupState);
                
                if (mParentFragment.isLandscape()) {
                    int width = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.GridViewColumnWidthLandscape);
                    gridview.setColumnWidth(width);
                } else {
                    int width = mContext.getResources()
                            .getDimensionPixelSize(R.dimen.GridViewColumnWidth);
                    gridview.setColumnWidth(width);
                }
                gridview.restoreHierarchyState(backupState);
            }
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden layer takes no space next to the parent grid.
     */
    private void setSublistVisibility(boolean visibility) {

        mSubListviewLayer.setVisibility((visibility == true)?View.VISIBLE:View.GONE);
        if (mCloseSplitbar != null) {
            mCloseSplitbar.setVisibility((visibility == true)?View.VISIBLE:View.GONE);
        }
    }
    
    /**
     * Clicks are ignored once the fragment has no activity, and on separator rows, which have no
     * item behind them.
     */
    @Override
    public void onItemClick(AdapterView<?> listview, View adapterView, int position, long id) {
        if (mParentFragment.getActivity() == null || 
                mISubAdapter.cmGetViewType(position) == IAdapterCommon.AdapterViewType.SEPARATER_VIEW) {
            return;
        }

        // In selectable mode, the row's select parameter is read from a tag on its main icon. The
        // toggle finishes asynchronously and then tells the fragment the selection changed.
        if (mChildPageInfo.isSelectable() == true) {
            CheckableImageView checkimg = (CheckableImageView)adapterView.findViewById(R.id.main_icon);
            SelectCallbackParam param = (SelectCallbackParam)checkimg.getTag(R.id.tag_id_adapter_select_id);
            if (mParentFragment instanceof absSelectableBaseFragment) {

	            AdapterBindHelper.toggleSelect(mSelectManager, (absSelectableBaseFragment)mParentFragment, param, mCursorLock, new SelectManager.AsyncSelectDoneListener() {
	                @Override
	                public void onSelectDone() {		            	
	                	((absSelectableBaseFragment)mParentFragment).onSelectChanged(true, null);
	                }
	            });
            }
        } else {            

            // When the fragment's button lock reports this click as locked, the tap is dropped to
            // suppress rapid repeat launches.
            if (mParentFragment.setButtonLock(500, 1L) == true) {
                MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
                return;
            }

            boolean launchPlayback = false;
            // The adapter maps a list position to a cursor position; separator rows make the two
            // differ.
            int cursorPosition = mISubAdapter.cmGetItemPosition(position);
            
            // Select target..
            Cursor currentCursor = CursorUtils.CopyCursor(mISubAdapter.cmGetItem(position), cursorPosition, 1, mCursorLock);            
            currentCursor.moveToFirst();
                        
            if (mChildPageInfo.isEditMode(DefListCommon.ListModeType.NORMAL)) {
                // launchPlayback becomes true when the tapped item is the one already playing in
                // the service.
                if (ListUtil.isPlayingAudioID(mParentFragment.getService(), 
                        CursorUtils.getMediaID(mChildPageInfo.getCategoryType(), currentCursor)) == true) {
                    launchPlayback = true;
                } 
                PlayInterface IPlayer = new PlayInterface(mParentFragment);
                // Playback gets the full adapter cursor and the cursor position, not the copied
                // row, so the whole child list becomes the play source. This only happens in
                // NORMAL edit mode.
                IPlayer.playSong(mChildPageInfo, mISubAdapter.cmGetCursor(), 
                        mCursorLock, PlayInterface.PlayerCallerType.LIST,
                        launchPlayback, cursorPosition, 0, null);
            }
        }
    }
    
	@Override
	public boolean onItemLongClick(AdapterView<?> listview, View view, int position, long id) {
		// A long press enters action mode, anchored on the row's main icon, only when the list is
		// not already selectable and the parent supports selection.
		if (!mChildPageInfo.isSelectable()) {
			if (mParentFragment instanceof absSelectableBaseFragment) {
				View checkimg = view.findViewById(R.id.main_icon);
				((absSelectableBaseFragment)mParentFragment).startActionMode(checkimg, true);
			}
		}
		// Returning false reports the long click as not consumed.
		return false;
	}
    
    @Override
    public void onClick(View view) {
        if (view.equals(mCloseButton)) {
            close();
        }
    }

    @Override
    public void onMTPFileModified() {}
    @Override
    public void onMTPConnected() {}
    @Override
    public void onMTPDisConnected() {}

    @Override
    public void onPlayingStatusChanged(Intent intent) {}

    @Override
    public void onPlayingQueueChanged(int queueSize) {
        
    }

    @Override
    public void onViewHierachyChanged(boolean add, View parent, View child) {
        
    }

    @Override
    public void OnUBoxSessionChanged(Intent intent) {
        
    }
    
    @Override
    public void onContentsDBChanged(boolean selfChange, Uri uri) {
        
    }
    
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        
    }

    @Override
    public void onTouchLockFreed(long mask) {}

    @Override
    public void onUserPresent() {}

    @Override
    public void onPageSelected() {
        
    }

    @Override
    public void onPageUnSelected() {
        // Moving to another pager page collapses an open panel.
        if (isExpanded()) {
            close();
        }
    }
    
    @Override
    public void onClearSelection() {}
    
    @Override
    public void onRearrangeComplete() {
        // Called after a playlist rearrange has been saved; refreshes the adapter and header.
        notifyDatasetChanged();
    }

    @Override
    public void drop(int from, int to, int mode, Object object) {

        String copied = "";
        // A drop back onto the same position with mode 0 changes nothing, so nothing is saved.
        if (from == to && mode == 0) {
            return; // No changes
        }

        // Mode 2 is reported to the user as a deletion, with separate wording for the now-playing
        // list.
        if (mode == 2) {
            if (mChildPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_NOWPLAYING)) {
                copied = mContext.getString(R.string.RearrangeDeleteNowPlayToast);
            } else {
                copied = mContext.getString(R.string.RearrangeDeleteToast);
            }
            ListUtil.showToast(mContext, copied);            
        }

        // Only regular and UBox playlist song categories are saved; for other categories a drop
        // only shows the toast.
        if (mChildPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST_SONG) ||
                mChildPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG))  {

            DefListCommon.CategoryType category = mChildPageInfo.getCategoryType();

            // if playlist contents are deleted by rearrange view, DB should be deleted.
            if (mISubAdapter.cmGetItemCount() <= 0) {
                Uri playlistMemberUri = DBInterfaceHelper.getUri(
                        category, mChildPageInfo.getExtraValue(), -1);
                mContext.getContentResolver().delete(playlistMemberUri, null, null);
            } else {
                // Otherwise the playlist is rewritten from the current cursor on a background
                // thread, and onRearrangeComplete refreshes the list afterwards.
                String parentGroupID = category.getGroupID(mISubAdapter.cmGetCursor(), mCursorLock);
                RearrangePlaylist savingPlaylist = new RearrangePlaylist(
                        mParentFragment, category, parentGroupID, mISubAdapter.cmGetCursor(), mCursorLock, this);

                new Thread(savingPlaylist, "Rearrange playlist").start();
            }
        }
    }
    
    /**
     * Refreshes the header with the same null arguments that close uses.
     */
    public void invalidateHeader() {
        
        mExpandedChildHeader.update(null, null);
    }

    /**
     * The list view is null-checked because a default adapter type never inflates one.
     */
    public void invalidateViews() {
        if (mSubListview != null) {
            mSubListview.invalidateViews();
        }        
        invalidateHeader();
    }
    
    /**
     * mISubAdapter is null-checked because it does not exist before the first expand.
     */
    public void notifyDatasetChanged() {

        if (mISubAdapter != null) {
            mISubAdapter.cmNotifyDataSetChanged();
        }

        invalidateHeader();
    }
    
    /**
     * On start, the header is refreshed the same way invalidateHeader does.
     */
    public void onStart() {
        
        mExpandedChildHeader.update(null, null);
    }
    
    public void onStop() {
        
    }

    @Override
    public void onMediaScanner(boolean start, Intent intent) {
        
    }

}
