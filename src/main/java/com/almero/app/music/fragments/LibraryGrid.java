/*
 * Shows a music library category as a landscape grid of groups, with a side list of the selected
 * group's songs and a header showing that group's art, name and selection state. Grid and
 * side-list data are loaded by QueryListTask on the activity's executor, which posts the cursor to
 * GridHandler; the handler passes it to afterQuery or afterSubListQuery and then clears the
 * matching in-flight flag. Group artwork is fetched on a separate MusicWorker looper by
 * GridAlbumartHandler, which posts bitmaps back to GridHandler. GridHandler draws each bitmap only
 * if the target view holder still shows the same group. Cursor swaps and closes happen under
 * mCursorLock, and onDestroy sets mManagingOver so query tasks that start late stop early.
 */
package com.almero.app.music.fragments;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.adapter.MusicArtistAlbumAdapter;
import com.almero.app.music.adapter.MusicIndexAdapter;
import com.almero.app.music.adapter.MusicNormalAdapter;
import com.almero.app.music.adapter.NormalGridAdapter;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.CountAllRating;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.view.DragCheckTouchInterceptor;
import com.almero.app.music.view.IndexbarEx;
import com.almero.app.music.view.IndexedListView;
import com.almero.app.music.view.OverlapImageView;
import com.almero.app.music.view.PartialCheckBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid fragment that also handles the side-list close button, both as a click that closes the list
 * and as a drag that resizes it.
 */
public class LibraryGrid extends LibraryBase implements AdapterView.OnItemClickListener, View.OnClickListener,
		View.OnTouchListener {

	/**
	 * Describes the side list. It starts as a clone of the grid's info for its child category, and
	 * restoreGroup replaces it with the child info saved in page info.
	 */
	LibraryCategoryInfo			mChildListInfo;

	GridView				mGridView 			= null;
	NormalGridAdapter		mGridAdapter		= null;
	
	/**
	 * The side list's view, which is indexed or plain depending on the child list type chosen in
	 * setSubListAdapter.
	 */
	ListView				mSubListView		= null;
	/**
	 * Container of the side list; setSublistVisibility shows or hides it, and a drag of the close
	 * button changes its width.
	 */
	View					mSubListViewLayer 	= null;
	/**
	 * Split bar beside the side list; it is shown and hidden together with the layer.
	 */
	View					mCloseSplitBar		= null;
	ImageView				mCloseBtn			= null;

	/**
	 * Header above the side list, inflated once by displayGridHeaderView.
	 */
	protected View						mGridHeaderView		= null;
	protected TextView					mGridHeaderInfoTxt	= null;
	protected PartialCheckBox			mPartialCheckBox	= null;
	
	/**
	 * Wraps the side-list adapter; it owns the side-list cursor and remembers the selected group's
	 * cursor for the header.
	 */
	MusicAdapterHandler		mSubListAdapter		= null;
	LinearLayout			mListFragmentLayer	= null;
	/**
	 * Armed by displaySelectedInfo when no group cursor exists yet. afterQuery sends it once the
	 * grid has data so the header is drawn, and a successful displaySelectedInfo clears it.
	 */
	Message					mDelayedMessage		= null;

	/**
	 * Only onDestroy sets this to true. QueryListTask checks it before querying and returns early,
	 * and it guards the two managing cursors below.
	 */
	protected Boolean  	mManagingOver 			= false;
	/**
	 * Last grid and side-list cursors produced by query tasks, kept so onDestroy can close any
	 * that are still open.
	 */
	private Cursor   managingCursor;
	private Cursor 	managingSubCursor;
	/**
	 * Re-queries the grid without clearing the adapter. The MTP receiver posts it with a 2000 ms
	 * delay.
	 */
	Runnable mQueryWork = new Runnable() {
		@Override
		public void run() {
			if(mListHandler != null){
				MLog.d(" ## MTP GRID Update Requery## ");
				doAyncQueryGrid(false);
			}
		}
	};
	/**
	 * Reacts to MTP file delete, insert and update broadcasts; other actions and a null intent or
	 * action are ignored.
	 */
	BroadcastReceiver mFileMediaProviderUpdate = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent == null || intent.getAction() == null) return;
			String mtpAction = intent.getAction();
			MLog.d(" ## mtpAction ## " + mtpAction);
			
			if(mtpAction.equals("android.mtp.action.MTP_DELETE_FILE")
					|| mtpAction.equals("android.mtp.action.MTP_INSERT_FILE")
					|| mtpAction.equals("android.mtp.action.MTP_UPDATE_FILE")){
				// Only an empty grid is re-queried. Removing the pending callback first collapses
				// a burst of MTP events into one query, run 2000 ms after the last event.
				if(getAdapter() != null && getAdapter().getCursor() != null 
							&& getAdapter().getCursor().getCount() == 0 ) {
					mListHandler.removeCallbacks(mQueryWork);
					mListHandler.postDelayed(mQueryWork, 2000);
				}
				// In a selectable edit mode with MTP connected, the screen shows a busy toast and
				// the activity finishes.
				if(mListInfo.isEditSelectableMode() && MusicUtils.isMtpConnected(getActivity())) {
					showToast(R.string.popupBusyMTP);
					getActivity().finish();
				}
				// Drops this category's saved expand entry, so restoreGroup will not reopen a
				// group whose content may have changed.
				if(mPageInfo != null && mListInfo != null)
					mPageInfo.removeExpandPosition(mListInfo.getCategoryType());
			}
		}
	};
	
	/**
	 * Media provider changes trigger a grid re-query only for category 6 and folder grids.
	 * Removing any pending EVENT_DO_ASYNC_GRID_QUERY first debounces a burst of changes into one
	 * query 400 ms after the last change.
	 */
	ContentObserver mMediaProviderUpdate = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			MLog.v(" ## UPDATE GRID CONTENTS selfChange ## " + selfChange);
			if(mListHandler != null && mListInfo.isCategory(6)){
				mListHandler.removeMessages(GridHandler.EVENT_DO_ASYNC_GRID_QUERY);
				mListHandler.sendEmptyMessageDelayed(GridHandler.EVENT_DO_ASYNC_GRID_QUERY, 400);
			}
			if(mListHandler != null && mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)){
				mListHandler.removeMessages(GridHandler.EVENT_DO_ASYNC_GRID_QUERY);
				mListHandler.sendEmptyMessageDelayed(GridHandler.EVENT_DO_ASYNC_GRID_QUERY, 400);
			}
		}		
	};

	/**
	 * True from ACTION_DOWN until ACTION_UP on the close button; only while it is set does
	 * ACTION_MOVE resize the side list.
	 */
	boolean mEventMove = false;
	boolean mEventDown = false;
	/**
	 * Grid padding captured in setGridAdapter. setSublistVisibility restores all four when the
	 * side list closes, and keeps all but the right one when it opens.
	 */
	int mGridViewOriginalPaddingTop = 0;
	int mGridViewOriginalPaddingBottom = 0;
	int mGridViewOriginalPaddingLeft = 0;
	int mGridViewOriginalPaddingRight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In portrait the fragment removes itself at once with a commit that tolerates state loss
        // and sets mFragmentWillBeRemove; onCreateView returns null in that orientation too. Only
        // landscape instances whose list has album art get the art worker thread and its handler.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final FragmentTransaction tr = getFragmentManager().beginTransaction();
            tr.remove(this);
            tr.commitAllowingStateLoss();
            mFragmentWillBeRemove = true;
        } else {
	    	if(mListInfo.hasAlbumartList()) {
	    		mAlbumartExtractWorker = new MusicWorker("GRID:" + mListInfo.getCategoryString() + " Albumart Extract Thread");
	        	mAlbumartExtractHandler = new GridAlbumartHandler(mAlbumartExtractWorker.getLooper());
	        	// Starts the new handler with an empty queue.
	        	mAlbumartExtractHandler.removeCallbacksAndMessages(null);
	    	}
        }
        
        // The observer is not registered while the media scanner runs; stopMediaScanning registers
        // it once scanning ends.
        if(getActivity() != null && getActivity().getContentResolver() != null 
        		&& mListInfo.isNeedMediaProviderObserver() && !MusicUtils.isMediaScanning(getActivity())) {
        	registContentsObserver(mMediaProviderUpdate);
        }
        
        // The child info must exist before onActivityCreated builds the side-list adapter from it.
        mChildListInfo = mListInfo.clone(mListInfo.getChildCategoryType());
        // These registrations are undone one for one in onDestroy, with the same SafeBox feature
        // check.
        ListUtils.registerMTPListener(getActivity(), mFileMediaProviderUpdate);
		ListUtils.registerStatusListener(getActivity(), mPlayStatusListener);
		if(Global.isSafeBoxEnable()) {
			ListUtils.registerSafeBoxTransferListener(getActivity(), mSafeBoxTransferListener);
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Picks the grid layout from the grid's child list type; a type not listed keeps the
    	// normal layout.
    	int layout_id = R.layout.fragment_grid_list_normal;
    	// No view is created without a container or outside landscape, so later steps that check
    	// getView() do nothing for such an instance.
    	if ( container == null ) {
           return null;
        }

        switch(mListInfo.getChildListType()) {
        	case LIST_INDEXED:
        		MLog.d("fragment_list_indexed()");
        		layout_id  = R.layout.fragment_grid_list_indexed;
        		break;

	    	case LIST_NORMAL:
	    		MLog.d("fragment_list_indexed()");
	    		layout_id  = R.layout.fragment_grid_list_normal;
	    		break;
        }
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Inflate the layout for this fragment
            return inflater.inflate(layout_id, container, false);
        } else {
            return null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	// Order matters here: both adapters must exist before the grid query starts, and
    	// restoreGroup reuses the side-list adapter. Without a view, none of this runs.
    	if(getView() != null) {
        	setGridAdapter();
        	setSubListAdapter(mChildListInfo);
            doAyncQueryGrid(false);
        	
        	restoreGroup(mGridView);
        	
    	}
    	super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {

		// With a live cursor, only the empty-state view is refreshed, and in share and DLNA modes
		// the group header is redrawn through the handler. Otherwise a fresh grid query is
		// started.
		if(isCursorActive(getCursor())) {
			if(getAdapter()!= null && getAdapter().getCursor() != null)
				drawNoContentsTextView(getAdapter().getCursor().getCount() == 0 ? true:false);
			
			if(mListInfo.isEditMode(MUSICLIB_EDITMODE_SHARE)
				|| mListInfo.isEditMode(MUSICLIB_EDITMODE_DLNA_SELECT_PLAY)) {
				mListHandler.sendEmptyMessage(GridHandler.EVENT_SUBLIST_DISP_GROUPINFO);
			}
		} else {
			doAyncQueryGrid(false);
		}
		
    	// After a restart, an empty side list is closed unless a side-list query is still running
    	// and may still fill it.
    	if(mIsRestart && (getChildCursor() == null || getChildCursor().getCount() == 0) 
    			&& mListBackgroundSubQueryFlag == false) {
    			closeSubList();
		}

    	if(mListInfo.isCategory(MUSICLIB_CATEGORY_RATING)) {
    		CountAllRating.requestCountAllRating(getActivity());
    	}

    	// Runs a list invalidation that was deferred until the fragment starts again.
    	if(mDelayedListviewUpdate) {
    		mDelayedListviewUpdate =false;
    		invalidateListview();
    	}
    	
        super.onStart();
    }

    @Override
    public void onResume() {
		// With rear-touch support, rear touch on the grid is enabled only when this fragment is
		// the activity's current one.
		if (Global.isRearTouchSupport())
		{
			if(mIfActivity.isCurrentFragment(this)){
				MLog.w(mListInfo.getCategoryString() + " Rear Touch On");
				MusicLibraryUtils.setDisableRearTouchEvent(mGridView, false);
			} else {
				MLog.w(mListInfo.getCategoryString() + " Rear Touch Off");
				MusicLibraryUtils.setDisableRearTouchEvent(mGridView, true);
			}
		}
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
    	super.onStop();
    	
    }

    @Override
    public void onDestroyView() {
    	// Each cursor is detached from its adapter under mCursorLock before it is closed, so no
    	// view binding can read a closed cursor. The side-list handler is cleared and dropped.
    	if(getAdapter() != null){
	    	synchronized (mCursorLock) {
		    	Cursor cursor =  getAdapter().getCursor();
		    	getAdapter().changeCursor(null);
		    	mGridView.setAdapter(null);
		    	if(cursor != null)
		    		cursor.close();
			}
    	}
    	
    	if(mSubListAdapter != null) {
			synchronized(mCursorLock){
				Cursor cursor = mSubListAdapter.getAdapterHelper().getCursor();
				mSubListAdapter.getAdapterHelper().changeCursor(null);
				mSubListAdapter.clearAll();
				mSubListAdapter = null;
				mSubListView.setAdapter(null);
				if(cursor != null){
					cursor.close();
				}
			}
    	}
    	
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // clearMessage blocks until the art worker has processed its finish message. After that no
        // extraction runs, and the worker thread can be stopped.
        if(mAlbumartExtractHandler != null) {
        	mAlbumartExtractHandler.clearMessage();
        	mAlbumartExtractHandler = null;
        }

        if(mAlbumartExtractWorker != null) {
        	mAlbumartExtractWorker.stopWorkerNoSync();
        	mAlbumartExtractWorker = null;
        }
        
        // Unregisters the observer on the same condition used to register it in onCreate, except
        // for the scanning check.
        if(getActivity() != null && getActivity().getContentResolver() != null
        		&& mListInfo.isNeedMediaProviderObserver()) {
        	unRegistContentsObserver(mMediaProviderUpdate);
        }
        
        ListUtils.unregisterMTPListener(getActivity(), mFileMediaProviderUpdate);
		ListUtils.unregisterStatusListener(getActivity(), mPlayStatusListener);
		if(Global.isSafeBoxEnable()) {
			ListUtils.unregisterSafeBoxTransferListener(getActivity(), mSafeBoxTransferListener);
		}

        mGridView = null;
        mGridAdapter = null;
        
        // Closes cursors that a query task delivered but that were left open. Setting the flag
        // under the same lock keeps tasks that have not yet queried from producing new cursors.
        synchronized(mManagingOver){
        	mManagingOver  = true;
        	if(managingCursor != null && !managingCursor.isClosed()) {
        		managingCursor.close();
        	}
        	
        	if(managingSubCursor != null && !managingSubCursor.isClosed()) {
        		managingSubCursor.close();
        	}
        }

    	super.onDestroy();
    }

    @Override
	public void onPageSelected() {
		super.onPageSelected();
		// Re-queries when the grid is empty or has no cursor, but not while a grid query is
		// already in flight.
		if(getAdapter() != null && (getAdapter().getCursor() == null || getAdapter().getCursor().getCount() == 0)
				 && mListBackgroundQueryFlag == false) {
			MLog.w(" Check Update Cursor, Requery !! ");
			doAyncQueryGrid(false);
		}
		
		if (Global.isRearTouchSupport())
		{
			MLog.w(mListInfo.getCategoryString() + " Rear Touch On");
			MusicLibraryUtils.setDisableRearTouchEvent(mGridView, false);
		}
	}

    @Override
	public void onPageUnSelected() {
		super.onPageUnSelected();
		// Leaving the page always closes the side list and clears its saved expand entry.
		closeSubList();
		
		if (Global.isRearTouchSupport())
		{
			MLog.w(mListInfo.getCategoryString() + " Rear Touch Off");
			MusicLibraryUtils.setDisableRearTouchEvent(mGridView, true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}


	@Override
	public void onClick(View view) {
		// The close button is the only click target handled here; header and checkbox clicks also
		// arrive but do nothing in this class.
		if(view != null){
			if(view.equals(mCloseBtn)) {
				closeSubList();
		    }
		}
	}
	
	@Override
	void onTransferToSafeboxOver(Intent data) {
		
		super.onTransferToSafeboxOver(data);
		
		// When a transfer finishes in direction 1 and leaves the side list empty, the side list is
		// closed.
		if(Global.isSafeBoxEnable()) {
			// subListAdapter Refresh.
			if(data != null) {
		        int direction = data.getIntExtra("direction", -1);
		        String action = data.getAction();
		        if (action != null && action.equals("com.almero.app.music.safebox.transfer_finish")  
		        				&& direction == 1){
		        	Cursor cursor = getChildCursor();
		        	if(cursor == null || cursor.getCount() == 0) {
		        		closeSubList();
		    		}
		        }
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		 boolean  eventDisable  = false;
		 // Only the close button reacts. The bounds are 125 and 520 dp in px, which is 250 to 1040
		 // px at density 2.0. During a move, x is the touch converted to the parent's coordinates
		 // by adding the button's left edge. The side-list layer width becomes 1280 - x, so x =
		 // 600 gives 680 px. Move events are consumed; down and up return false, so the button's
		 // own click handling still runs.
		 float density= getResources().getDisplayMetrics().density;

		 float min_x =( 125 * density );
		 float max_x =( 520 * density );
		 ImageView view = (ImageView)v;
		 if (view != null) {
			 if(view.equals(mCloseBtn)) {
				switch(event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						// Arms resizing and brings the button above siblings; the position values
						// are only logged.
						mEventMove = true;
						view.bringToFront();
						view.requestFocus();
						MLog.d("(view.getLeft() :" + view.getLeft() + ")");
						MLog.d("(view.getX() :" + view.getX() + ")");
						MLog.d("(view.getTranslationX() :" + view.getTranslationX() + ")");
						int[] position = new int[2];
						view.getLocationOnScreen(position);
						MLog.d("(position :" + position[0]  + "," +position[1] + ")");
						break;
					case MotionEvent.ACTION_UP:
						mEventMove = false;
		                break;
					case MotionEvent.ACTION_MOVE:
						if(mEventMove)
						{
							int x = (int)event.getX() + view.getLeft();
							MLog.d("(x :" + x + ")");
							// resize the sub list only while the button stays inside the allowed range
							if(x >= min_x && x <= max_x){
								// A new LayoutParams each time; the height stays MATCH_PARENT.
								mSubListViewLayer.setLayoutParams(new LinearLayout.LayoutParams( 1280-x, ViewGroup.LayoutParams.MATCH_PARENT));
							}
						}
						eventDisable = true;
						break;
				}			
			}
		}
		return eventDisable;
	}
	protected void restoreGroup(GridView gridView) {
		// Reopens the side list saved for this category in page info, except for category 1. It
		// pushes the entry back as the only expand position, applies the saved child info to the
		// side-list adapter, starts a cleared side-list query and re-selects the saved grid
		// position.
		LibraryPageInfo.PageInfo pageInfo = mPageInfo.getRecentExpandInfo(mListInfo.getCategoryType());
		if(gridView != null && pageInfo != null && mListInfo.isNotCategory(1) ) {
			MLog.i("VMusicRotationInfoTag", "pageInfo : " + pageInfo + " subListInfo:" + pageInfo.mListInfo);
			mPageInfo.clearAndPushExpandPosition(mListInfo.getCategoryType(), pageInfo);
			mChildListInfo = pageInfo.mListInfo.clone();
			mSubListAdapter.getAdapterHelper().changeListInfo(mChildListInfo);
			doAyncQuerySubList(true, mChildListInfo);
			selectPosition(pageInfo.mCursorPosition);
		}
	}
	
	@Override
	public void showToastAndProcess(int dialogID, int messageID, Object userDataObj) {
		// The base handling runs first, then the cases below act on specific dialog IDs.
		super.showToastAndProcess(dialogID,messageID, userDataObj);
		MLog.d("showToastAndProcess:" + dialogID);
		switch(dialogID){
			// After IDs 336 or 360, the side list closes if either the side list or the grid is
			// now empty.
			case 336:
			case 360:
				MLog.d("DIALOG_I_QUICKMENU_DELETED:" + mListInfo.getCategoryString());
				if( mSubListAdapter != null && mSubListAdapter.getAdapterHelper() != null
						&& mSubListAdapter.getAdapterHelper().getCount() == 0 ){
					closeSubList();
				}

				if(getAdapter() != null && getAdapter().getCount() == 0){
					closeSubList();
				}
				break;
			// IDs 344 to 346 finish the activity.
			case 344:
			case 345:
			case 346:

				if(getActivity() != null) {
					getActivity().finish();
				}
				break;						
			// ID 351 broadcasts the FINISH_LIST_ALL action before finishing.
			case 351:
				if(getActivity() != null) {
					getActivity().sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_ALL"));
					getActivity().finish();
				}
				break;
		}
	}
	
	@Override
	public void onDialogDismissed(DialogInterface dialog,  int dialogId) {

		MLog.d("onDialogDismiss  dialogId:" + dialogId);
		// Dismissing dialogs 344 to 346 or 351 has the same finishing effect as in
		// showToastAndProcess.
		switch(dialogId){
			case 344:
			case 345:
			case 346:
			
				if(getActivity() != null) {
					getActivity().finish();
				}
				break;
		
			case 351:
				
				if(getActivity() != null) {
					getActivity().sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_ALL"));
					getActivity().finish();
				}
				break;
	
		}
	}
	
	protected void setGridAdapter() {
		MLog.d("setGridAdapter()");
    	if(getView() != null) {
	    	// The adapter starts without a cursor; doAyncQueryGrid fills it later through
	    	// afterQuery.
	    	mGridAdapter = new NormalGridAdapter(this, null, mListInfo, mCursorLock);
	    	mGridView = (GridView) getView().findViewById(R.id.grid_view);
	        mGridView.setOnItemClickListener(this);
	        mGridView.setAdapter(mGridAdapter);
	        mGridView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
	        mGridView.setFadingEdgeLength(0);
	        // Folder grids use a translucent selector instead of the default one.
	        if(mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)){
	        	mGridView.setSelector(getResources().getDrawable(R.drawable.translucent_background));
	        }
	        mGridView.setOnHierarchyChangeListener(mOnHierarchyChangedListener);
	        // Captured once here; setSublistVisibility relies on these values to undo its
	        // right-padding change.
	        mGridViewOriginalPaddingTop = mGridView.getPaddingTop();
	        mGridViewOriginalPaddingBottom = mGridView.getPaddingBottom();
	        mGridViewOriginalPaddingLeft = mGridView.getPaddingLeft();
	        mGridViewOriginalPaddingRight = mGridView.getPaddingRight();
	        
	        registerForContextMenu(mGridView);
        }
    }
    
	protected void setSubListAdapter(LibraryCategoryInfo childListInfo) {
		MLog.d("setSubListAdapter()");
		
    	if(getView() !=  null) {
    		// Looks up the side-list container, split bar and close button. With HW navigation,
    		// the container gets a fixed width from resources.
    		mSubListViewLayer = getView().findViewById(R.id.sublist_view_layer);
    		if(Global.isHWNavi()){
    			mSubListViewLayer.setLayoutParams(new LinearLayout.LayoutParams(
    					getResources().getDimensionPixelOffset(R.dimen.LandscapeChildListViewWidthHWNaviKey),ViewGroup.LayoutParams.MATCH_PARENT));
    		}
    		mCloseSplitBar  =  getView().findViewById(R.id.sublist_split_bar);
    		mCloseBtn       =  (ImageView)getView().findViewById(R.id.closebutton_sublist);		    		        
    		
    		if(mCloseBtn != null) { 
    			mCloseBtn.setOnClickListener(this);
    		}
    		
    		// For each list type a new MusicAdapterHandler wraps a type-specific adapter. Later
    		// code swaps the side-list cursor and keeps the selected group cursor through that
    		// handler.
    		switch(childListInfo.getListType()) {
	    		case LIST_INDEXED:
	    		{
	    			mSubListView = (IndexedListView) getView().findViewById(R.id.subIndexedlist_view);
	    			mSubListView.setOnItemClickListener(this);
	    			mSubListAdapter= new MusicAdapterHandler(getActivity(),this);
	    			MusicIndexAdapter IndexAdapter = new MusicIndexAdapter(getActivity(), mSubListAdapter, null, childListInfo, mCursorLock);
	    			mSubListAdapter.setAdapter(IndexAdapter, mSubListView);
	    			mSubListView.setAdapter(IndexAdapter);
	    			// Indexed lists never use fast scroll; the other types use it except in
	    			// selectable mode.
	    			mSubListView.setFastScrollEnabled(false);
	    		}
	    		break;
	
		    	case LIST_NORMAL:
		    	{
		    		mSubListView = (ListView) getView().findViewById(R.id.sublist_view);
		    		mSubListView.setOnItemClickListener(this);
		    		mSubListAdapter= new MusicAdapterHandler(getActivity(),this);
		    		MusicNormalAdapter NormalAdapter = new MusicNormalAdapter(getActivity(), mSubListAdapter, childListInfo, mCursorLock);
		    		
		    		mSubListAdapter.setAdapter(NormalAdapter, mSubListView);
		    		mSubListView.setAdapter(NormalAdapter);
		    		mSubListView.setFastScrollEnabled(childListInfo.isEditSelectableMode() ? false : true);
		    	}
		    	break;
		    	
		    	case LIST_ARTIST_ALBUM:
		    	{
		    		mSubListView = (ListView) getView().findViewById(R.id.sublist_view);
		    		mSubListView.setOnItemClickListener(this);
		    		mSubListAdapter= new MusicAdapterHandler(getActivity(),this);
		    		MusicArtistAlbumAdapter adapter = new MusicArtistAlbumAdapter(getActivity(), mSubListAdapter, childListInfo, mCursorLock, true);
		    		
		    		mSubListAdapter.setAdapter(adapter, mSubListView);
		    		mSubListView.setAdapter(adapter);
		    		mSubListView.setFastScrollEnabled(childListInfo.isEditSelectableMode() ? false : true);
		    	}
		    	break;
    		}
    		// Views that support it get scroller type 0 in selectable mode, 2 with an index for
    		// indexed child lists, and 1 otherwise.
    		if(mSubListView instanceof IndexbarEx.IndexScrollType){
    			if(childListInfo.isEditSelectableMode()) {
    				((IndexbarEx.IndexScrollType) mSubListView).setScrollerType(0, false); 
    			} else if(childListInfo.isIndexedListType()) {
    				((IndexbarEx.IndexScrollType) mSubListView).setScrollerType(2, true);
    			} else {
    				((IndexbarEx.IndexScrollType) mSubListView).setScrollerType(1, false); 
    			}
    		}
    		// The divider choice follows the grid's edit mode, not the child's.
    		if(mListInfo.isEditSelectableMode()){
				mSubListView.setDivider(getResources().getDrawable(
						R.drawable.pt_list_divider_holo_light_multi));
			}else{
				mSubListView.setDivider(getResources().getDrawable(
						R.drawable.pt_list_divider_holo_light));
			}
			mSubListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
    		mSubListView.setCacheColorHint(getResources().getColor(R.color.translucent_background));
    		mSubListView.setFadingEdgeLength(0);
    		// Drag multi-select is attached only when the feature is on and the grid is in a
    		// selectable mode.
    		if (Global.isDragMultiSelect()) {
    			if(mListInfo.isEditSelectableMode()) {
    				MLog.d("DragTouchListener.");
    				mSubListView.setOnTouchListener(new DragCheckTouchInterceptor(getActivity(), mSubListView, mSubListAdapter));
    			}
    		}
    		// The context menu is registered only when the child list is in normal edit mode.
    		if(childListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
    			registerForContextMenu(mSubListView);
    		}

    	}
    }

	protected int removeInvalidPlaylistItem(Cursor ListCursor) {
		return 0;
	}

	@Override
	protected synchronized Cursor queryList(MusicDBManager dbInterface, LibraryCategoryInfo listInfo) {
		MLog.d("queryList()");
		Cursor retCursor = null;
		if(MusicLibraryUtils.isExternalStorageReady() && dbInterface != null) {
			try {
				retCursor = dbInterface.queryList(listInfo); 
			} catch (NoSuchFieldError e) {
				e.printStackTrace();
			}
		}
		return retCursor;
	}

	protected void closeSubList() {
		MLog.i("closeSubList()");

    	// Passing -1 clears both the grid selection tag and the saved group cursor, and
    	// displaySelectedInfo(null) arms mDelayedMessage. The side-list cursor is detached before
    	// it is closed, and the expand entry is removed so restoreGroup will not reopen the group.
    	synchronized (mCursorLock) {
	    	selectPosition(-1);
	    	displaySelectedInfo(null);
	    	if(mSubListAdapter != null) {
	    		Cursor subListCursor = mSubListAdapter.getAdapterHelper().getCursor();
				if(subListCursor != null && !subListCursor.isClosed() ){
					mSubListAdapter.getAdapterHelper().changeCursor(null);
	    			subListCursor.close();
				}
				
	    		setSublistVisibility(false);
	    	}
	    	mPageInfo.removeExpandPosition(mListInfo.getCategoryType());
		}
    }

    protected void doAyncQuerySubList(boolean isClearAdapter, final LibraryCategoryInfo listInfo) {
		// Starts only when no side-list query is in flight and storage is available. GridHandler
		// clears the flag set below on EVENT_SUBLIST_QUERY_COMPLETE, or the task clears it when it
		// has no handler. With isClearAdapter set, the current cursor is detached and closed
		// first, so the list stays empty until the result arrives.
		if(mSubListAdapter != null && mListBackgroundSubQueryFlag ==false && checkSDCard()) {
		    MLog.i("doAyncQuerySubList(isClearAdapter:" + isClearAdapter + ") (" + mListInfo.getCategoryString() + ")");
		    if(isClearAdapter) {
				synchronized (mCursorLock) {
				    if(mSubListAdapter != null){
	    				final Cursor cursor =  mSubListAdapter.getAdapterHelper().getCursor();
	    				if(cursor != null && !cursor.isClosed() ){
				            mSubListAdapter.getAdapterHelper().changeCursor(null);
	    					cursor.close();
	    				}
				    }
				}
			}
			
			synchronized(this){
				mListBackgroundSubQueryFlag = true;
			}
			
			mIfActivity.getExecutor().execute(new QueryListTask(getActivity(), mListHandler, listInfo, true, mListHandlerLockObject));
        }
    }
	
	protected void doAyncQueryGrid(boolean isClearAdapter) {
		
		// Same pattern as doAyncQuerySubList for the grid. The base class's query setup always
		// runs, but the task starts only when storage is available.
		if(getAdapter() != null && mListBackgroundQueryFlag == false) {
			
			super.doAyncQueryList(isClearAdapter);
		    if(checkSDCard()){
		    	MLog.i("doAyncQueryGrid(isClearAdapter:" + isClearAdapter + ") (" + mListInfo.getCategoryString() + ")");
				if(isClearAdapter){
					synchronized (mCursorLock){
						if(getAdapter() != null){
		    				final Cursor cursor = getAdapter().getCursor();
		    				if(cursor != null && !cursor.isClosed()){
								getAdapter().changeCursor(null);
		    					cursor.close();
		    				}
						}
					}
	
				}

				synchronized(this){
					mListBackgroundQueryFlag = true;
				}
				mIfActivity.getExecutor().execute(new QueryListTask(getActivity(), mListHandler, mListInfo, mListHandlerLockObject));
		    }
		}
	}

	

	protected void emptyListProcess(int categoryType, boolean showMSG) {
	}

	/**
	 * Runs on the activity's executor. The constructor without isSubListQuery builds a grid query.
	 * The query kind picks the completion event and which managing cursor field receives the
	 * result.
	 */
	class QueryListTask implements Runnable {

		Context			mContext;
		MainListHandler	mHandler;
		LibraryCategoryInfo	mListInfo;
		Object			mHandlerLock;
		boolean			mIsSubListQuery;
		int				mRetryCount = 0;
		
		public QueryListTask(Context context, MainListHandler handler, LibraryCategoryInfo listInfo, Object lock) {
			mContext 	= context;
			mHandler 	= handler;
			mListInfo 	= listInfo;
			mHandlerLock= lock;
			mIsSubListQuery = false;
			mRetryCount = 0;
		}

		public QueryListTask(Context context, MainListHandler handler, LibraryCategoryInfo childListInfo, boolean isSubListQuery, Object lock) {
			mContext 	= context;
			mHandler 	= handler;
			mListInfo 	= childListInfo;
			mHandlerLock= lock;
			mIsSubListQuery = isSubListQuery;
			mRetryCount = 0;
		}

		@Override
		public void run() {

			if(mHandler != null) {
				MLog.d("QueryListTask RUN mCategoryType:" + mListInfo + " mIsSubListQuery:" + mIsSubListQuery);
				// The message is obtained up front. Its obj stays null when the query returns
				// nothing, and the after-query methods treat that as an empty result.
				Message mainHandlerMsg = mHandler.obtainMessage(
						mIsSubListQuery ? GridHandler.EVENT_SUBLIST_QUERY_COMPLETE : GridHandler.EVENT_QUERY_COMPLETE, 0, 0);
			
				if( mContext != null ) {
					// Once onDestroy has run, the task returns before querying and posts nothing.
					synchronized (mManagingOver) {
					if(mManagingOver) {
						return;
					}
					}
					Cursor cursor = queryList(mMusicDBManager, mListInfo);
					// The task retries up to 5 times, 300 ms apart, each time with a fresh
					// MusicDBManager built from the current activity. A failing query therefore
					// waits about 1.5 s before giving up. Category 29 is never retried.
					while(cursor == null && mRetryCount < 5
							&& mListInfo.isNotCategory(29)){
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(getActivity() != null) {
							mMusicDBManager = new MusicDBManager(getActivity(), mCursorLock);
							cursor = queryList(mMusicDBManager, mListInfo);
						}
						mRetryCount++;
						MLog.e("Context Changed, Query Fail Retry Count :" + mRetryCount);
					}
					// The result is recorded for onDestroy before it is posted.
					synchronized (mManagingOver) {
						if(mIsSubListQuery)  {
							managingSubCursor = cursor;
						} else {
							managingCursor  = cursor;
						}
							
						// For genre lists, the manager's deleteEmptyGenres runs on the result
						// cursor.
						if( mListInfo.isCategory(MUSICLIB_CATEGORY_GENRE) ) {
							mMusicDBManager.deleteEmptyGenres(getActivity(), cursor, mCursorLock);
						}
						
						
						if (cursor != null) { 
							ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
							try {
								// In normal edit mode, playlist grids collect one-row item cursors
								// ahead of the real cursor: ID -8 when its feature checks pass,
								// and IDs -4, -3 and -5 when their counts for codes 32, 34 and 33
								// are above zero. GridAlbumartHandler queries the same codes for
								// these rows' art.
								if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)) {
									if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) 
											&& Global.isUplusBoxUse() && Global.isTabAvailable(256)) {
										String extraData = getString(R.string.uplus_box) + " " + getString(R.string.Playlists);
										Cursor itemCursor = MusicDBInfo.makeItemCursor(-8, extraData, cursor);
										cursorList.add(itemCursor);
									}
									if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && MusicDBManager.getCountList(
											getActivity(), 
											32,
											1000, 
											mListInfo.getSearchMode(), 
											String.valueOf(2))
											> 0) {
										Cursor itemCursor = MusicDBInfo.makeItemCursor(-4, getString(R.string.Recentlyadded), cursor);
										cursorList.add(itemCursor);
									}
									if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && MusicDBManager.getCountList(
											getActivity(), 
											34,
											1000, 
											mListInfo.getSearchMode(), 
											null)
											> 0) {
										Cursor itemCursor = MusicDBInfo.makeItemCursor(-3, getString(R.string.podcasts), cursor);
										cursorList.add(itemCursor);
									}
									if(Global.isSKYCustomDB() && mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && MusicDBManager.getCountList(
											getActivity(), 
											33,
											1000, 
											mListInfo.getSearchMode(), 
											null)
											> 0) {
										Cursor itemCursor = MusicDBInfo.makeItemCursor(-5, getString(R.string.MostPlayed), cursor);
										cursorList.add(itemCursor);
									}
								}
							} catch(IllegalStateException e) {
								e.printStackTrace();
							}
							
							// Extra rows come first. With two extras and a 10-row playlist cursor,
							// the merged grid has 12 rows, and the real playlists start at
							// position 2.
							if(cursorList.size() > 0) {
								cursorList.add(cursor);
								Cursor[] arrCursor = new Cursor[cursorList.size()];
								cursorList.toArray(arrCursor);
								mainHandlerMsg.obj = new MergeCursor(arrCursor);
								cursorList.clear();
							} else {
								mainHandlerMsg.obj = cursor;
							}
						}
		
						MLog.d("QueryListTask Over mCategoryType:" 
								+ mListInfo.getCategoryString() + " mListID:"
								+ mListInfo.getExtraValue() + " mainHandlerMsg.obj:"
								+ mainHandlerMsg.obj);
						mHandler.sendMessage(mainHandlerMsg);
					}
				}
			}  else {
				// Without a handler no completion message will arrive, so the task clears the
				// in-flight flag itself.
				synchronized (this) {
					if(mIsSubListQuery) {
						mListBackgroundSubQueryFlag = false;
				    } else {
						mListBackgroundQueryFlag = false;
				    }
				}
			}
		}
	}
	
	protected void afterQuery(Cursor newCursor) {
		// A null or closed cursor means there is nothing to show. The empty view is drawn and, if
		// storage is present, the activity shows a toast, finishes and stores 1 in the category
		// preference.
		super.afterQuery();
		MLog.i("##### AfterQuery ==> " + newCursor);
		if(newCursor == null || newCursor.isClosed()) {
			drawNoContentsTextView(true);
			if(checkSDCard()){
				showToast(R.string.popupEmptyList);
	        	if(getActivity() != null) 
	        		getActivity().finish();
				MusicLibraryUtils.setPreference(getActivity(), "com.almero.app.music.preference.category", 1);
			}
		} else {
			MLog.d("newCursor:" + newCursor.toString() + "  cursorCount:" + newCursor.getCount());
			// A valid cursor is closed instead of shown when the adapter is gone, the activity or
			// manager is missing, or scanning is in progress with scan display on. An empty cursor
			// stays in the adapter, but only the empty view is drawn.
			if(getAdapter() == null) {
				newCursor.close();
			} else if (getActivity() != null && mMusicDBManager != null) {
	    		synchronized (mCursorLock) {
	    			if(Global.isShowMediaScanning() && MusicUtils.isMediaScanning(getActivity())){
	    				newCursor.close();
	    				return;
	    			} else {
					getAdapter().changeCursor(newCursor);
	    			if(isCursorEmpty(newCursor)){
	    				drawNoContentsTextView(true);
	    				return;
	    			}
	    			}
	    		}
				// If the side list has no saved group cursor yet, the grid position from the tag
				// is saved against the new cursor, so the header can read that group.
				if(mSubListAdapter != null && mSubListAdapter.getSelectedCursor() == null){
					Integer gridViewSelectPosition = (Integer)mGridView.getTag(R.id.TAG_GRIDVIEW_SELECT_POSITION);
					if(gridViewSelectPosition != null)
						mSubListAdapter.saveSelectedCursor(newCursor, gridViewSelectPosition);
				}
				// Sends the header redraw that displaySelectedInfo deferred while no group cursor
				// existed.
				if(mDelayedMessage != null)
					mDelayedMessage.sendToTarget();
			} else {
				newCursor.close();
			}
		}
	}
	
	protected void afterSubListQuery(Cursor newCursor) {
		MLog.i("##### afterSubListQuery ==> " + newCursor);
		// A null side-list result with storage present ends the activity, the same way an empty
		// grid result does.
		if(newCursor == null) {
			boolean cancelFlag = !checkSDCard();
			if(!cancelFlag){
				showToast(R.string.popupEmptyList);
	        	if(getActivity() != null) 
	        		getActivity().finish();
				MusicLibraryUtils.setPreference(getActivity(), "com.almero.app.music.preference.category", 1);
			}
		} else {
			MLog.d("newCursor:" + newCursor.toString() + "  cursorCount:" + newCursor.getCount());
			if(getAdapter() == null) {
				newCursor.close();
			} else if (getActivity() != null && mMusicDBManager != null)  {
	    		synchronized (mCursorLock) {
	    			// The result is dropped while scanning with scan display on. An empty result
	    			// shows a toast and closes the side list instead of opening it.
	    			if(Global.isShowMediaScanning() && MusicUtils.isMediaScanning(getActivity())){
	    				newCursor.close();
	    			} else {
		    			boolean cancelFlag  = isCursorEmpty(newCursor);
			    		if(cancelFlag){
			    			showToast(R.string.popupNoContent);
			    			newCursor.close();
			    			closeSubList();						
			    		} else {
					    	// The side list is shown first, which also narrows the grid through
					    	// its right padding, and only then gets its cursor. The grid is
					    	// redrawn and the header filled from the saved group cursor.
					    	setSublistVisibility(true);
					    	mSubListAdapter.getAdapterHelper().changeCursor(newCursor);
					    	if(mGridView != null) {
								mGridView.invalidateViews();
							}
					    	displaySelectedInfo(mSubListAdapter.getSelectedCursor());
					    	
					    	
					        // The position is read now, and the grid is scrolled to it 10 ms later
					        // on the list handler, only if both the position and the grid still
					        // exist then.
					        final Integer gridViewSelectPosition = (Integer)mGridView.getTag(R.id.TAG_GRIDVIEW_SELECT_POSITION);
					         mListHandler.postDelayed(new Runnable() {
	 							@Override
	 							public void run() {
	 								if(gridViewSelectPosition != null && mGridView != null) {
	 									mGridView.setSelection(gridViewSelectPosition);
	 								}
	 							}
	 						}, 10);
			    		}
	    			}
        		}
			}else {
				newCursor.close();
			}
		}
	}
	
	protected NormalGridAdapter getAdapter() {
		return mGridAdapter;
	}

	public int getExpandedPosition(){
		// Returns -1 when the grid is gone or no position is tagged; closeSubList also tags -1.
		Integer position = (Integer)(mGridView != null ? mGridView.getTag(R.id.TAG_GRIDVIEW_SELECT_POSITION) : -1);
		return (position != null ? position : -1);
	}
		
	@Override
	public Cursor getCursor() {
		return (getAdapter()!= null ? getAdapter().getCursor() : null);
	}
	
	/**
	 * The side list's current cursor, or null when its handler was dropped in onDestroyView.
	 */
	public Cursor getChildCursor() {
		return (mSubListAdapter != null ? mSubListAdapter.getListCursor() : null);
	}
	
	@Override
	public void invalidateListview() {
		MLog.i("invalidateListview");
		if(mSubListView != null) {
			mSubListView.invalidateViews();
		}
		
		if(mGridView !=null) {
			mGridView.invalidateViews();
		}
	}
	
	@Override
	public void invalidateMainList() {
		MLog.i("invalidateMainList");
		if(mGridView !=null) {
			mGridView.invalidateViews();
		}
		if(mSubListView != null) {
			mSubListView.invalidateViews();
		}
	}

	/**
	 * Unlike datasetChangeMainList, this tells the grid adapter its data is no longer valid rather
	 * than only changed.
	 */
	public void notifyInvalidateMainList() {
		MLog.i("notifyInvalidateMainList");
		if(getAdapter() != null) {
			getAdapter().notifyDataSetInvalidated();
		}
	}

	@Override
	public void datasetChangeMainList() {
		MLog.i("datasetChangeMainList");
		if(getAdapter() != null) {
			getAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the selected grid position in two places. The grid's tag is read back by afterQuery,
	 * afterSubListQuery and getExpandedPosition, and the side-list handler saves the grid cursor
	 * for that position, which displaySelectedInfo reads. -1 clears both.
	 */
	protected void selectPosition(int position) {
		if(mGridView != null){
			mGridView.setTag(R.id.TAG_GRIDVIEW_SELECT_POSITION, Integer.valueOf(position));
		}
		if(mSubListAdapter != null)
			mSubListAdapter.saveSelectedCursor(getCursor(), position);
		
	}
	
	/**
	 * Three states. With all children selected, the box is checked with full alpha and normal text
	 * colours. With some selected, the box is partial, the text is highlighted and the alpha is
	 * the child selection ratio. With none or no info, the box is unchecked with full alpha.
	 */
	protected void updateCheckbox(SelectManager.GroupSelectInfo groupSelectInfo, PartialCheckBox checkBoxView) {
		if(groupSelectInfo != null
				&& groupSelectInfo.isChildAllSelected()){
			if(checkBoxView!= null){
				checkBoxView.setChecked(true);
				checkBoxView.setPartialChecked(false);
			}
			updateGridHeaderViewTextColor(false);
			checkBoxView.setAlpha(1f);
		} else if(groupSelectInfo != null 
				&& groupSelectInfo.isChildSomeSelected()){
			if(checkBoxView!= null){
				checkBoxView.setChecked(false);
				checkBoxView.setPartialChecked(true);
			}
			updateGridHeaderViewTextColor(true);
			if(checkBoxView!= null){
				checkBoxView.setAlpha(groupSelectInfo.getChildSelectRatio());
			}
		} else{
			if(checkBoxView!= null){
				checkBoxView.setChecked(false);
				checkBoxView.setPartialChecked(false);
			}
			updateGridHeaderViewTextColor(false);
			if(checkBoxView!= null){
				checkBoxView.setAlpha(1f);
			}
		}
	}

	protected void displaySelectedInfo(Cursor cursor) {
		// Reads the group from the first row of the given cursor. Album grids use one cached cover
		// and other categories use stacked covers; a cache miss leaves albumart null, so
		// displayGridHeaderView shows default art and starts an extraction.
		if(cursor != null) {
			cursor.moveToFirst();
			String szGroupID = mListInfo.getGroupIDFromCursor(cursor);
			int groupID = Integer.valueOf(szGroupID);
			Bitmap[] albumart = null;
			if(mListInfo.isCategory(MUSICLIB_CATEGORY_ALBUM)){
				Bitmap artCache = MusicAlbumArt.GridAlbumart.getAlbumartCache(mListInfo.getCategoryType(), groupID);
				if(artCache != null) {
					albumart =  new Bitmap[1];
					albumart[0] = artCache;
				}
			} else {
				albumart = MusicAlbumArt.GridAlbumart.getStackedAlbumartCache(mListInfo.getCategoryType(), groupID);
			}
			
			String szGroupName = MusicDBInfo.getGroupNameFromCursor(mListInfo.getCategoryType(), cursor);
			String szSubGroupdName = null;
			// The second header line is the artist for albums and the data path for folders; for
			// other categories it is null.
			if(mListInfo.isCategory(MUSICLIB_CATEGORY_ALBUM)){
				szSubGroupdName = MusicDBInfo.getCursorString( cursor, MediaStore.Audio.Media.ARTIST);
			} else if(mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER)){
				szSubGroupdName = MusicDBInfo.getCursorString( cursor, MediaStore.Audio.Media.DATA);
			}
			
			MLog.d("displaySelectedInfo groupdID:" + groupID);
			MLog.d("albumID:" + szGroupName);
			MLog.d("szSubGroupdName:"+ szSubGroupdName);
			
			boolean hasAllSelected = false;
			SelectManager.GroupSelectInfo groupSelectInfo = null;
			// Selection info exists only in selectable modes. The flag passed on as partialSelect
			// is true when at least some children are selected.
			if(mListInfo.isEditSelectableMode()){
				SelectManager selectManager = SelectManager.getInstance(getActivity(), mListInfo.getSelectionManagerType());
				groupSelectInfo = selectManager.getGroupSelectInfo(mListInfo.getCategoryType(), cursor, getCursorLock());
				MLog.w("groupSelectInfo" + groupSelectInfo);
				if(groupSelectInfo != null){
					MLog.w(" ######: all selected: "  + groupSelectInfo.isChildAllSelected());
					MLog.w(" ######: some selected: " + groupSelectInfo.isChildSomeSelected());
					hasAllSelected = groupSelectInfo.isChildSomeSelected();
				}
			}
			displayGridHeaderView(albumart, true, szGroupName, szSubGroupdName, hasAllSelected);
			if(mPartialCheckBox != null){
				updateCheckbox(groupSelectInfo, mPartialCheckBox);
			}

			// In share and DLNA modes, the header checkbox is enabled only when the group has
			// playable songs, counted with code 1007.
			if(	(mListInfo.isEditMode(MUSICLIB_EDITMODE_SHARE) || 
				mListInfo.isEditMode(MUSICLIB_EDITMODE_DLNA_SELECT_PLAY)) && mPartialCheckBox != null)
			{
				LibraryCategoryInfo childListInfo = mListInfo.child(szGroupID);
				int availableCount = MusicDBManager.getCountList(
						getActivity(), childListInfo.getCategoryType(), 1007, childListInfo.getSearchMode(), childListInfo.getExtraValue());
				int totalCount = 0;
				if (childListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SONG)) {
					totalCount = MusicDBManager.getCountList(
							getActivity(), childListInfo.getCategoryType(), childListInfo.getEditMode(), childListInfo.getSearchMode(), childListInfo.getExtraValue());
				}

				// For example, a playlist-songs child with totalCount 5 and availableCount 0
				// disables the box, as does any child outside category 23 whose availableCount is
				// 0.
				if(   (childListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SONG)  && totalCount != 0 && availableCount == 0) ||
						(childListInfo.isNotCategory(23) && availableCount == 0)){
					mPartialCheckBox.setEnabled(false);
				}else{
					mPartialCheckBox.setEnabled(true);
				}
			}

			// The header is now drawn, so any deferred redraw is dropped.
			mDelayedMessage = null;
		} else {
			// With no group cursor, the handler message is kept so afterQuery can retry the header
			// later.
			if(cursor == null && mListHandler != null){
				mDelayedMessage = mListHandler.obtainMessage(GridHandler.EVENT_SUBLIST_DISP_GROUPINFO, 0, 0);
			}
		}
	}
	
	protected void updateGridHeaderViewTextColor(boolean partialSelect) {
    	TextView mainText = null;
	   	TextView subText = null;
	   	TextView groupInfoTxt = null;
		// Picks the text views of the header row that displayGridHeaderView shows for this
		// category: the rating row has only info text, artist, genre and playlist use the one-line
		// row, and the rest use the two-line row. Missing rows leave nulls, which
		// setGridHeaderViewTextColor skips.
		LinearLayout headerLayout  = (LinearLayout) getView().findViewById(R.id.grid_header_layout);
		if(headerLayout != null) {
			LinearLayout line1 = (LinearLayout) headerLayout.findViewById(R.id.grid_header_1line);
	    	LinearLayout line2 = (LinearLayout) headerLayout.findViewById(R.id.grid_header_2line);
	    	LinearLayout line3 = (LinearLayout) headerLayout.findViewById(R.id.grid_header_rating);
	    	if (mListInfo.isCategory(MUSICLIB_CATEGORY_RATING) && line3 != null) {
	    		groupInfoTxt = (TextView) line3.findViewById(R.id.grid_header_info_txt);
			} else if (mListInfo.isCategory(MUSICLIB_CATEGORY_ARTIST)
					|| mListInfo.isCategory(MUSICLIB_CATEGORY_GENRE)
					|| mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)) {
	    		if(line1 != null) {
	    			mainText = (TextView) line1.findViewById(R.id.main_text);
	    			groupInfoTxt = (TextView) line1.findViewById(R.id.grid_header_info_txt);
		    		}
	    	} else {
	    		if (line2 != null) {
	    			mainText = (TextView) line2.findViewById(R.id.main_text);
	    			subText = (TextView) line2.findViewById(R.id.sub_text);
	    			groupInfoTxt = (TextView) line2.findViewById(R.id.grid_header_info_txt);
    			}
	    	}
		}
		setGridHeaderViewTextColor(mainText, subText, groupInfoTxt, partialSelect);
	}
	
	
	 protected void setGridHeaderViewTextColor(TextView mainText, TextView subText, TextView infoText, boolean partialSelect) {
		 int mainTextColorResId;
		 int subTextColorResId;
		 int infoTextColorResId;
		 // Partial selection shows all three texts in the playing colour; otherwise main and sub
		 // texts get their normal colours and the info text uses the sub colour.
		 if (partialSelect) {
			 mainTextColorResId = R.color.list_textcolor_playing;
			 subTextColorResId = R.color.list_textcolor_playing;
			 infoTextColorResId = R.color.list_textcolor_playing;
		 } else {
			mainTextColorResId = R.color.list_textcolor_normal_main;
			subTextColorResId  = R.color.list_textcolor_normal_sub;
			infoTextColorResId  = R.color.list_textcolor_normal_sub;
		 }
		 if (mainText != null)
			 mainText.setTextColor(getResources().getColorStateList(mainTextColorResId));
		 if (subText != null)
			 subText.setTextColor(getResources().getColorStateList(subTextColorResId));
		 if (infoText != null)
			 infoText.setTextColor(getResources().getColorStateList(infoTextColorResId));
	    }

	protected void updateSelectAllBtn() {
	}
	/**
	 * The header view is inflated once into grid_header_layout, and the edit or normal layout is
	 * fixed by the mode at that first inflation. With onoff false the container is only hidden.
	 */
	protected void displayGridHeaderView(Bitmap[] bitmap, boolean onoff, String szGroupName, String szSubGroudName, boolean partialSelect) { 
		MLog.d("displayAlbumHeaderView()");
		if(getView() != null) {

			LinearLayout headerLayout  = (LinearLayout) getView().findViewById(R.id.grid_header_layout);
	    	LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	
	    	if(headerLayout != null){
		    	if(mGridHeaderView == null) {
		    		if (mListInfo.isEditSelectableMode()) {
	    				mGridHeaderView =inflater.inflate(R.layout.list_header_grid_edit, headerLayout, false);
		    		} else {
		    			mGridHeaderView =inflater.inflate(R.layout.list_header_grid_normal, headerLayout, false);
		    		}
	    			headerLayout.addView(mGridHeaderView);
		    	}
		    	if(mGridHeaderView != null){
			        if(onoff) {
					
			        	headerLayout.setVisibility(View.VISIBLE);
				    	
			        	OverlapImageView iv = (OverlapImageView) headerLayout.findViewById(R.id.albumart);
			    		// With no cached art, the default art is shown at once and an extraction
			    		// is queued for the selected group. A ViewHolder built only for this call
			    		// points at the header image, so the result is drawn there. Any exception,
			    		// for example from a missing selected cursor, is printed and the default
			    		// art stays.
			    		if(bitmap == null || bitmap.length == 0) {
			    			iv.setImageBitmap(MusicAlbumArt.GridAlbumart.getDefaultAlbumArt(getActivity()));
			       			try {
			       				String szGroupID = mListInfo.getGroupIDFromCursor(mSubListAdapter.getSelectedCursor());
			       				int groupID = Integer.valueOf(szGroupID);
			     				NormalGridAdapter.ViewHolder vh = new NormalGridAdapter.ViewHolder();
			            		vh.stackedAlbumart = iv;
			            		vh.albumArt = iv;
			            		vh.mCategory = mListInfo.getCategoryType();
			            		vh.mGroupID = groupID;
				        		extractAlbumartInBackground(mListInfo.getCategoryType(), groupID, vh);
							} catch (Exception e) {
								e.printStackTrace();
							}
			    		} else {
			    			iv.setImageBitmap(bitmap);
			    		}
			    		TextView mainText = null;
				    	TextView subText = null;
				    	TextView groupInfoTxt = null;
			    		
			    		LinearLayout line1 = (LinearLayout) headerLayout.findViewById(R.id.grid_header_1line);
			    		LinearLayout line2 = (LinearLayout) headerLayout.findViewById(R.id.grid_header_2line);
			    		LinearLayout line3 = (LinearLayout) headerLayout.findViewById(R.id.grid_header_rating);
			    		// Rating grids show only the star row; the checkbox and info text are
			    		// taken from that row so later updates reach the visible copy.
			    		if (mListInfo.isCategory(MUSICLIB_CATEGORY_RATING)) {
			    			line1.setVisibility(View.GONE);
			        		line2.setVisibility(View.GONE);
			        		line3.setVisibility(View.VISIBLE);
			    			
			    			ImageView[] rating = new ImageView[5];
			    			rating[0] = (ImageView)line3.findViewById(R.id.Rating1);
			        		rating[1] = (ImageView)line3.findViewById(R.id.Rating2);
			        		rating[2] = (ImageView)line3.findViewById(R.id.Rating3);
			        		rating[3] = (ImageView)line3.findViewById(R.id.Rating4);
			        		rating[4] = (ImageView)line3.findViewById(R.id.Rating5);
			        		groupInfoTxt = (TextView) line3.findViewById(R.id.grid_header_info_txt);
			        		mGridHeaderInfoTxt = groupInfoTxt;
							mPartialCheckBox = (PartialCheckBox) line3.findViewById(R.id.list_checkbox);
							
			    			// Each character of the group name sets one of the five star images,
			    			// so the name must have at most five characters. For "★★★☆☆", the
			    			// first three get music_star2_icon and the last two get
			    			// music_star2_nor_icon.
			    			for (int i=0; i<szGroupName.length();i++) {
			    				if (szGroupName.charAt(i) == '☆') {
			    					rating[i].setImageResource(R.drawable.music_star2_nor_icon);
			    				} else {
			    					rating[i].setImageResource(R.drawable.music_star2_icon);
			    				}
			    			}
			    			setGridHeaderViewTextColor(null, null, groupInfoTxt, partialSelect);
						} else if (	mListInfo.isCategory(MUSICLIB_CATEGORY_ARTIST) 
									|| mListInfo.isCategory(MUSICLIB_CATEGORY_GENRE)
									|| mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)) {
							line1.setVisibility(View.VISIBLE);
			        		line2.setVisibility(View.GONE);
			        		line3.setVisibility(View.GONE);
			    		
				        	mainText = (TextView) line1.findViewById(R.id.main_text);
				        	groupInfoTxt = (TextView) line1.findViewById(R.id.grid_header_info_txt);
				        	mGridHeaderInfoTxt = groupInfoTxt;
				        	mPartialCheckBox = (PartialCheckBox) line1.findViewById(R.id.list_checkbox);
				        	
				        	if (mainText != null && szGroupName != null) {
				        		mainText.setText(szGroupName);
				        	}
				        	setGridHeaderViewTextColor(mainText, null, groupInfoTxt, partialSelect);
						} else {
							line1.setVisibility(View.GONE);
			        		line2.setVisibility(View.VISIBLE);
			        		line3.setVisibility(View.GONE);
			        		
			        		mainText = (TextView) line2.findViewById(R.id.main_text);
				        	subText = (TextView) line2.findViewById(R.id.sub_text);
				        	groupInfoTxt = (TextView) line2.findViewById(R.id.grid_header_info_txt);
				        	mGridHeaderInfoTxt = groupInfoTxt; 
				        	mPartialCheckBox = (PartialCheckBox) line2.findViewById(R.id.list_checkbox);
				        	
				        	if (mainText != null && szGroupName != null) {
				        		mainText.setText(szGroupName);
				        	}
				        	if (subText != null && szSubGroudName != null) {
				        		subText.setText(szSubGroudName);
				        	}
				        	setGridHeaderViewTextColor(mainText, subText, groupInfoTxt, partialSelect);
			        	}
						
			    		// Selectable modes leave the info text to updateSelectAllBtn, which does
			    		// nothing in this class; other modes label it play-all.
			    		if (mGridHeaderInfoTxt != null) {
			    			if (mListInfo.isEditSelectableMode()) {
			    				updateSelectAllBtn();
			    			} else {
			    				mGridHeaderInfoTxt.setText(R.string.playall);
			    			}
			    		}
						if (mPartialCheckBox != null) {
							mPartialCheckBox.setOnClickListener(this);
						}
						mGridHeaderView.setOnClickListener(this);
					   
				    } else {
				    	headerLayout.setVisibility(View.GONE);
				    }
		    	}	    	
	    	}
		}
	}

	protected void setSublistVisibility(boolean visible) {
		// Looks the views up again if they were never set.
		if(mSubListViewLayer != null) {
			mSubListViewLayer.setVisibility( (visible ? View.VISIBLE  : View.GONE) );
		}
		else 
		{	
			mSubListViewLayer = (LinearLayout) getView().findViewById(R.id.sublist_view_layer);
			mSubListViewLayer.setVisibility((visible ? View.VISIBLE  : View.GONE ));
		}
		
		if(mCloseSplitBar != null)
			mCloseSplitBar.setVisibility((visible ? View.VISIBLE  : View.GONE ));	
		else
		{
			mCloseSplitBar = getView().findViewById(R.id.sublist_split_bar);
			if(mCloseSplitBar != null)
				mCloseSplitBar.setVisibility((visible ? View.VISIBLE  : View.GONE ));	
		}
		
		// An open side list replaces the grid's right padding with GridviewExpandedPaddingRight;
		// closing it restores the padding saved in setGridAdapter.
		if(visible){
			int paddingRight = getResources().getDimensionPixelSize(R.dimen.GridviewExpandedPaddingRight);
			mGridView.setPadding(
					mGridViewOriginalPaddingLeft, mGridViewOriginalPaddingTop,
					paddingRight, mGridViewOriginalPaddingBottom);
		} else {
			mGridView.setPadding(
					mGridViewOriginalPaddingLeft, mGridViewOriginalPaddingTop,
					mGridViewOriginalPaddingRight, mGridViewOriginalPaddingBottom);
		}
	}

	/**
	 * Payload for EVENT_DRAW_ALBUMART_ANIM; the message's arg1 carries the group ID that is
	 * checked against the holder.
	 */
	class AlbumArtAnimDraw{
		NormalGridAdapter.ViewHolder vh;
		AnimationDrawable anim;
		ArrayList arr;
	}
	
	/**
	 * Payload for the draw events: the holder plus either one bitmap for single-album art or an
	 * array for stacked art.
	 */
	class ParamDrawStackedAlbumart{
		NormalGridAdapter.ViewHolder	mHolder;
		Bitmap[] 				mBitmaps;
		Bitmap 					mBitmap;

		public ParamDrawStackedAlbumart(NormalGridAdapter.ViewHolder holder, Bitmap[] bitmaps){
			mHolder  = holder;
			mBitmaps = bitmaps;
			mBitmap  = null;
		}
		
		public ParamDrawStackedAlbumart(NormalGridAdapter.ViewHolder holder, Bitmap bitmap){
			mHolder  = holder;
			mBitmaps = null;
			mBitmap  = bitmap;
		}
	}

	public class GridHandler extends MainListHandler {
	
		/**
		 * Names for logging only, in the same order as the event codes below.
		 */
		private final String []		event_string_table = {
				"EVENT_DRAW_ALBUMART" ,
				"EVENT_DRAW_STACKED_ALBUMART",
				"EVENT_QUERY_COMPLETE",
				"EVENT_SUBLIST_QUERY_COMPLETE",
				"EVENT_LIST_UPDATE",
				"EVENT_SUBLIST_DISP_GROUPINFO",
				"EVENT_DO_ASYNC_GRID_QUERY",
				"EVENT_DRAW_ALBUMART_ANIM"
		};
		
		/**
		 * Codes run from 6 to 13, and MAX (14) is exclusive. The table is indexed by what - 6, so
		 * EVENT_QUERY_COMPLETE (8) logs entry 2.
		 */
		public static final int EVENT_LIST_HANDLER_BASE			= 6;
		
		public static final int EVENT_DRAW_ALBUMART			= (EVENT_LIST_HANDLER_BASE + 0);
		public static final int EVENT_DRAW_STACKED_ALBUMART	= (EVENT_LIST_HANDLER_BASE + 1);
		public static final int EVENT_QUERY_COMPLETE 			= (EVENT_LIST_HANDLER_BASE + 2);
		public static final int EVENT_SUBLIST_QUERY_COMPLETE	= (EVENT_LIST_HANDLER_BASE + 3);
		public static final int EVENT_LIST_UPDATE			= (EVENT_LIST_HANDLER_BASE + 4);
		public static final int EVENT_SUBLIST_DISP_GROUPINFO	= (EVENT_LIST_HANDLER_BASE + 5);
		public static final int EVENT_DO_ASYNC_GRID_QUERY		= (EVENT_LIST_HANDLER_BASE + 6);
		public static final int EVENT_DRAW_ALBUMART_ANIM		= (EVENT_LIST_HANDLER_BASE + 7);
		public static final int EVENT_LIST_HANDLER_MAX		= (EVENT_LIST_HANDLER_BASE + 8);
		
		public GridHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {			
			// The base handler sees every message first; the events below are handled only while
			// mListHandler is set.
			super.handleMessage(msg);
			
			if(mListInfo != null && msg.what >= EVENT_LIST_HANDLER_BASE && msg.what < EVENT_LIST_HANDLER_MAX) {
				MLog.d("GridHandler " + mListInfo.getCategoryString() + " handleMessage:" + event_string_table[msg.what - EVENT_LIST_HANDLER_BASE] + "(" + msg.what + ") arg1:" + msg.arg1 + " arg2:" + msg.arg2);
			}
			
			if(mListHandler != null) {
	
			switch (msg.what) {
				case EVENT_DRAW_ALBUMART:
					if(msg.obj != null) {
						int groupID = msg.arg2;
						ParamDrawStackedAlbumart param = (ParamDrawStackedAlbumart)msg.obj;
						NormalGridAdapter.ViewHolder vh = param.mHolder;
						// Grid view holders are reused, so a holder whose group ID no longer
						// matches arg2 has been rebound. Art is then requested for its current
						// group instead of drawing stale art.
						if(vh.mGroupID != msg.arg2){
							MLog.w("VMusicAlbumartTag", "## EVENT_DRAW_ALBUMART fail ##");
	            			MLog.w("VMusicAlbumartTag", "## groupID = " + groupID + "   msg.arg2 = "  + msg.arg2);
	            			extractAlbumartInBackground(vh.mCategory, (int)vh.mGroupID, vh);
	    					break;
			            }
		            
						Bitmap bitmap = param.mBitmap;
						if(vh.albumArt != null && bitmap != null ) {
							vh.albumArt.setImageBitmap(bitmap);
						}
					}
					break;		

				case EVENT_DRAW_STACKED_ALBUMART:
					if(msg.obj != null) {
						int groupID = msg.arg2;
						ParamDrawStackedAlbumart param = (ParamDrawStackedAlbumart)msg.obj;
						NormalGridAdapter.ViewHolder vh = param.mHolder;
						Bitmap[] bitmap = param.mBitmaps;
						if(vh.mGroupID != msg.arg2){
							MLog.w("VMusicAlbumartTag", "## EVENT_DRAW_STACKED_ALBUMART fail ##");
		            		MLog.w("VMusicAlbumartTag", "## groupID = " + groupID + "   msg.arg2 = "  + msg.arg2);
		            		extractAlbumartInBackground(vh.mCategory, (int)vh.mGroupID, vh);
		    				break;
						}
						if (bitmap != null) {
							if (vh.stackedAlbumart != null && bitmap != null) {
								vh.stackedAlbumart.setImageBitmap(bitmap);
							}
						}
					}

					break;
					
				// The loading dialog is dismissed and the in-flight flag cleared only after
				// afterQuery has consumed the cursor.
				case EVENT_QUERY_COMPLETE:
					afterQuery((Cursor)msg.obj);
					if (mLoadingDialog != null ){
						if(mLoadingDialog.isShowing()){
							mLoadingDialog.dismiss();
						}
					} 

					synchronized(this){
						mListBackgroundQueryFlag = false;
					}
					break;
				case EVENT_SUBLIST_QUERY_COMPLETE:
					afterSubListQuery((Cursor)msg.obj);
					if (mLoadingDialog != null ){
						if(mLoadingDialog.isShowing()){
							mLoadingDialog.dismiss();
						}
					} 

					synchronized(this){
						mListBackgroundSubQueryFlag = false;
					}
					break;
				// A plain dataset-changed refresh of the grid.
				case EVENT_LIST_UPDATE:
					if(getAdapter() != null)
						getAdapter().notifyDataSetChanged();
					break;
				// Redraws the header from the side-list handler's saved group cursor.
				case EVENT_SUBLIST_DISP_GROUPINFO:
					displaySelectedInfo(mSubListAdapter.getSelectedCursor());
					break;
					
				case EVENT_DO_ASYNC_GRID_QUERY:
					doAyncQueryGrid(false);
					break;
				
				// Same staleness check as the other draw events, using arg1. A matching holder
				// shows the animation and keeps it looping.
				case EVENT_DRAW_ALBUMART_ANIM:
					if(msg.obj != null) {
						int groupID = msg.arg1;
						AlbumArtAnimDraw obj = (AlbumArtAnimDraw)msg.obj;
						NormalGridAdapter.ViewHolder vh = obj.vh;
						if(vh.mGroupID != groupID){
							MLog.w("VMusicAlbumartTag", "## EVENT_DRAW_ALBUMART_ANIM fail ##");
	            			MLog.w("VMusicAlbumartTag", "## groupID = " + vh.mGroupID + "   msg.arg2 = "  + groupID);
	            			extractAlbumartInBackground(vh.mCategory, (int)vh.mGroupID, vh);
	    					break;
			            }
		            
						
						if(vh.albumArt != null && obj.anim != null ) {
							vh.albumArt.setImageDrawable(obj.anim);
				            obj.anim.start();
				            obj.anim.setOneShot(false);
						}
					}
					break;
				}

			}
		}
	}
	
	
	
	/**
	 * Maps the category to the worker event, passing the group ID in both arg1 and arg2 with the
	 * holder as obj. Any other category throws a RuntimeException, and the art handler must exist,
	 * which it does only in landscape lists with album art.
	 */
	public void extractAlbumartInBackground(int categoryType, int groupID, NormalGridAdapter.ViewHolder viewholder){
		
		int messageID;
		
    	switch(categoryType) {
    		case MUSICLIB_CATEGORY_ALBUM:
    			messageID = GridAlbumartHandler.EVENT_BG_GRID_EXTRACT_ALBUMART;
    			break;
    		case MUSICLIB_CATEGORY_ARTIST:
    			messageID = GridAlbumartHandler.EVENT_BG_GRID_EXTRACT_ARTIST_ALBUMART;
    			break;
    		case MUSICLIB_CATEGORY_GENRE:
    			messageID = GridAlbumartHandler.EVENT_BG_GRID_EXTRACT_GENRE_ALBUMART;
    			break;
    		case MUSICLIB_CATEGORY_GROUP_FOLDER:
    			messageID = GridAlbumartHandler.EVENT_BG_GRID_EXTRACT_FOLDER_ALBUMART;
    			break;
    		case MUSICLIB_CATEGORY_PLAYLIST:
    			messageID = GridAlbumartHandler.EVENT_BG_GRID_EXTRACT_PLAYLIST_ALBUMART;
    			break;
    		case MUSICLIB_CATEGORY_RATING:
    			messageID = GridAlbumartHandler.EVENT_BG_GRID_EXTRACT_RATING_ALBUMART;
    			break;
    		default:
    			throw new RuntimeException("extractAlbumartInBackground/Invalid category type" + categoryType);
    	}
		// Removes any pending request for the same holder, so a reused holder only gets art for
		// the group it was last bound to.
		mAlbumartExtractHandler.removeMessages(messageID, viewholder);
		Message msg = mAlbumartExtractHandler.obtainMessage(messageID, groupID, groupID, viewholder);
		mAlbumartExtractHandler.sendMessage(msg);

	}
	/**
	 * Created in onCreate only in landscape lists with album art, and released in onDestroy.
	 */
	protected MusicWorker			mAlbumartExtractWorker 	= null;
	
	protected GridAlbumartHandler	mAlbumartExtractHandler	= null;
	/**
	 * Runs on the worker looper. Each extraction queries MediaStore, builds bitmaps and posts them
	 * to GridHandler, then pauses 170 ms before the next message.
	 */
	public class GridAlbumartHandler extends Handler{
		
		static final int EVENT_BG_GRID_SYNC_FINISH				= 0;
		static final int EVENT_BG_GRID_EXTRACT_ALBUMART			= 1;
		static final int EVENT_BG_GRID_EXTRACT_ARTIST_ALBUMART	= 2;
		static final int EVENT_BG_GRID_EXTRACT_GENRE_ALBUMART	= 3;
		static final int EVENT_BG_GRID_EXTRACT_PLAYLIST_ALBUMART= 4;
		static final int EVENT_BG_GRID_EXTRACT_FOLDER_ALBUMART	= 5;
		static final int EVENT_BG_GRID_EXTRACT_RATING_ALBUMART	= 6;
		final static int EVENT_BG_GRID_EXTRACT_RATING_ANIM_ALBUMART	= 9;
		
		/**
		 * Guards the handshake between clearMessage on the caller's thread and
		 * EVENT_BG_GRID_SYNC_FINISH on the worker.
		 */
		private Object	mWorkerProcessingLock = new Object();
		
		public GridAlbumartHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Drops all queued work, queues the finish event and waits. The worker can only take the
		 * lock and notify after wait() has released it, so the caller resumes only once every
		 * earlier message has been handled.
		 */
		public void clearMessage(){
			MLog.i("VMusicAlbumartTag", "GridAlbumartHandler clearMessage()");	
			synchronized (mWorkerProcessingLock) {
				removeCallbacksAndMessages(null);
				sendEmptyMessage(EVENT_BG_GRID_SYNC_FINISH);
				MLog.i("VMusicAlbumartTag", "Waiting GridAlbumartHandler Over");
				try {
					mWorkerProcessingLock.wait();
	 			} catch (InterruptedException e) {
	 				e.printStackTrace();
	 			}
			}
		}
		
		/**
		 * Returns the most frequent value in column 0; ties go to the value that reaches the top
		 * count first in cursor order. For rows 7, 3, 7 the counts are {7:2, 3:1}, so it returns
		 * 7. An empty cursor returns 0.
		 */
		private int getBestGroupID(Cursor cursor){
			SparseIntArray 		ID_COUNT_MAP = new SparseIntArray();
			
			int i;
			for(i = 0; i < cursor.getCount(); i ++){
				cursor.moveToPosition(i);
				int albumID  = cursor.getInt(0);
				ID_COUNT_MAP.append(albumID, 
						ID_COUNT_MAP.get(albumID, 0) + 1);
			}
			
			int bestCount = 0;
			int bestKey = 0;
			for(i = 0; i < cursor.getCount(); i ++){
				cursor.moveToPosition(i);
				int albumID = cursor.getInt(0);
				int count = ID_COUNT_MAP.get(albumID);

				if (bestCount < count) {
					bestKey = albumID;
					bestCount = count;
				}
			}
			ID_COUNT_MAP.clear();
			return bestKey;
		}
			
		
		/**
		 * Returns the distinct values of column 0 in first-seen order, or null for an empty
		 * cursor. For rows 7, 3, 7, 5 it returns [7, 3, 5].
		 */
		private  int[] getBestGroupIDs(Cursor cursor){
			HashMap<Integer, Boolean> 	albumIDMap = new HashMap<Integer,Boolean>();
			ArrayList<Integer> 			albumIDList = new ArrayList<Integer>();
			
			int i;
			for(i = 0; i < cursor.getCount(); i ++){
				cursor.moveToPosition(i);
				int albumID = cursor.getInt(0);
				if(albumIDMap.containsKey(albumID) == false){
					albumIDMap.put(albumID, true);
					albumIDList.add(albumID);
				}
			}

			Integer[] albumIDs = albumIDList.toArray(new Integer[albumIDList.size()]);

			albumIDList.clear();
			albumIDMap.clear();
			
			return ((albumIDs != null && albumIDs.length > 0) ? MusicAlbumArt.convertInt(albumIDs) : null);
		}
		
		/**
		 * Column 0 of every query passed here holds an album ID. Posting to the UI handler happens
		 * under the lock shared with the query tasks, and is skipped once mListHandler is null.
		 */
		private void processStackedGirdAlbumartDrawaing(int groupID, Cursor cursor, NormalGridAdapter.ViewHolder viewholder){
			int[] bestAlbumIDs = getBestGroupIDs(cursor);
			if (bestAlbumIDs != null) {
				Bitmap[] bitmaps = MusicAlbumArt.GridAlbumart.getStackedAlbumart(getActivity(), viewholder.mCategory, groupID, bestAlbumIDs);
				synchronized(mListHandlerLockObject) {
					if (mListHandler != null)
						mListHandler.obtainMessage(GridHandler.EVENT_DRAW_STACKED_ALBUMART, 0, groupID, new ParamDrawStackedAlbumart(viewholder, bitmaps)).sendToTarget();
				}
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			MLog.d("VMusicAlbumartTag", "GridAlbumartHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
			// After the finish event clears mAlbumartExtractHandler, every later message is
			// ignored.
			synchronized (mWorkerProcessingLock) {
				if(mAlbumartExtractHandler == null){
					return;
				}
			}
			switch(msg.what) {
				
				// Wakes the thread blocked in clearMessage and marks the handler as finished.
				case EVENT_BG_GRID_SYNC_FINISH:
				{
					synchronized (mWorkerProcessingLock) {
							mWorkerProcessingLock.notifyAll();
							mAlbumartExtractHandler = null;
							MLog.i("VMusicAlbumartTag", "GridAlbumartHandler Over");
						}
					}
					break;
				// Single albums use arg1 as the album ID for the bitmap lookup and in both args of
				// the draw message, which GridHandler checks against the holder.
				case EVENT_BG_GRID_EXTRACT_ALBUMART:
				{
					if(msg.obj != null) {
						int albumID = msg.arg1;
						NormalGridAdapter.ViewHolder viewholder = (NormalGridAdapter.ViewHolder)msg.obj;
						Bitmap bitmap = MusicAlbumArt.GridAlbumart.getAlbumart(getActivity(), viewholder.mCategory, albumID, albumID);
						
						synchronized(mListHandlerLockObject) {
							if (mListHandler != null){
								mListHandler.obtainMessage(GridHandler.EVENT_DRAW_ALBUMART, 
										albumID,
										albumID,
										new ParamDrawStackedAlbumart(viewholder, bitmap)).sendToTarget();
							}
						}
						// Pauses the worker 170 ms, so queued extractions are spaced out.
						MusicLibraryUtils.ThreadSleep(170);
					}
				}
					break;
				
				// The artist's albums, ordered by that artist's song count; here column 0 is the
				// album's own _id, so the stacked art uses the artist's distinct albums.
				case EVENT_BG_GRID_EXTRACT_ARTIST_ALBUMART:
				{
					if(msg.obj != null) {
						int artistID = msg.arg1;
						NormalGridAdapter.ViewHolder viewholder = (NormalGridAdapter.ViewHolder)msg.obj;
						String[]	columns = new String[]{
												"_id",
												MediaStore.Audio.Artists.Albums.ALBUM,
												MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
												MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST,
												MediaStore.Audio.Artists.Albums.ALBUM_ART,
										};
						String orderby = MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS_FOR_ARTIST;
						Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Artists.Albums.getContentUri("external", artistID), 
								columns, null, null, orderby);
						if(cursor != null && cursor.getCount() > 0){
							processStackedGirdAlbumartDrawaing(artistID, cursor, viewholder);
						}
						if(cursor != null)
							cursor.close();
						MusicLibraryUtils.ThreadSleep(170);
					}
				}
					break;
					
				// Album IDs of the genre's members, in the order given by code 22.
				case EVENT_BG_GRID_EXTRACT_GENRE_ALBUMART:
				{
					if(msg.obj != null) {
						int genreID = msg.arg1;
						NormalGridAdapter.ViewHolder viewholder = (NormalGridAdapter.ViewHolder)msg.obj;
						String[]	columns = new String[]{
								MediaStore.Audio.Genres.Members.ALBUM_ID,
								MediaStore.Audio.Genres.Members.AUDIO_ID,
								MediaStore.Audio.Genres.Members.TITLE,
								MediaStore.Audio.Genres.Members._ID,
								};
						String orderby = MusicDBInfo.getDefaultOrderby(22);
					
						Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreID), 
								columns, null, null, orderby);
					
						if(cursor != null && cursor.getCount() > 0){
							processStackedGirdAlbumartDrawaing(genreID, cursor, viewholder);
						}
						if(cursor != null)
							cursor.close();
						MusicLibraryUtils.ThreadSleep(170);
					}
				}
					break;
				
				// Real playlists (ID 0 or more) read their members. IDs -3, -4 and -5 are the
				// extra rows added by QueryListTask and query codes 34, 32 and 33 instead. Any
				// other negative ID ends the case without drawing or pausing.
				case EVENT_BG_GRID_EXTRACT_PLAYLIST_ALBUMART:
				{
					if(msg.obj != null) {
						int playlistID = msg.arg1;
						NormalGridAdapter.ViewHolder viewholder = (NormalGridAdapter.ViewHolder)msg.obj;
						Uri 						playlistURI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
						Cursor						cursor;
						
						if(playlistID == -3){
							String[] columns  = new String[]{
								MediaStore.Audio.Playlists.Members.ALBUM_ID,
								MediaStore.Audio.Playlists.Members.TITLE,
								MediaStore.Audio.Playlists.Members._ID,
								};
							playlistURI = MusicDBInfo.getUri(34, null, -1);
							String where= MusicDBInfo.getDefaultWhere(34, 
								mListInfo.getEditMode(), -1, null);
							String orderby = MusicDBInfo.getDefaultOrderby(34);
							cursor = getActivity().getContentResolver().query(playlistURI, columns, where, null, orderby);
						}else if(playlistID == -4){
							String[] columns  = new String[]{
									MediaStore.Audio.Playlists.Members.ALBUM_ID,
									MediaStore.Audio.Playlists.Members.DATE_ADDED,
									MediaStore.Audio.Playlists.Members._ID,
									};
							playlistURI = MusicDBInfo.getUri(32, null, -1);
							String where= MusicDBInfo.getDefaultWhere(32, 
									mListInfo.getEditMode(), -1, String.valueOf(2));
							String orderby = MusicDBInfo.getDefaultOrderby(32);
							cursor = getActivity().getContentResolver().query(playlistURI, columns, where, null, orderby);
						}else if(playlistID == -5){
							String[] columns  = new String[]{
									MediaStore.Audio.Playlists.Members.ALBUM_ID,
									"play_count",
									MediaStore.Audio.Playlists.Members._ID,
									};
							playlistURI = MusicDBInfo.getUri(33, null, -1);
							String orderby = MusicDBInfo.getDefaultOrderby(33);
							cursor = getActivity().getContentResolver().query(playlistURI, columns, null, null, orderby);
						}else if(playlistID >= 0){
							String[] columns  = new String[]{
									MediaStore.Audio.Playlists.Members.ALBUM_ID,
									MediaStore.Audio.Playlists.Members.PLAY_ORDER,
									MediaStore.Audio.Playlists.Members.TITLE,
									MediaStore.Audio.Playlists.Members._ID,
									};
							String orderby = MusicDBInfo.getDefaultOrderby(23);
							cursor = getActivity().getContentResolver().query(playlistURI, columns, null, null, orderby);
						}else{
							break;
						}
					
						if(cursor != null && cursor.getCount() > 0){
							processStackedGirdAlbumartDrawaing(playlistID, cursor, viewholder);
						}
						if(cursor != null)
							cursor.close();
						MusicLibraryUtils.ThreadSleep(170);
					}
				}
					break;
				// Songs in the folder, matched by bucket_id.
				case EVENT_BG_GRID_EXTRACT_FOLDER_ALBUMART:
				{
					if(msg.obj != null) {
						int bucketID = msg.arg1;
						NormalGridAdapter.ViewHolder viewholder = (NormalGridAdapter.ViewHolder)msg.obj;
						String[]	columns = new String[]{
								MediaStore.Audio.Media.ALBUM_ID,
								MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media._ID,};
						String orderby = MusicDBInfo.getDefaultOrderby(24);
						Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
								columns, "bucket_id=" + bucketID, null, orderby);
					
						if(cursor != null && cursor.getCount() > 0){
							processStackedGirdAlbumartDrawaing(bucketID, cursor, viewholder);
						}
						if(cursor != null)
							cursor.close();
						MusicLibraryUtils.ThreadSleep(170);
						}
				}
					break;
				
				// Songs with this rating value, matched by the rating column.
				case EVENT_BG_GRID_EXTRACT_RATING_ALBUMART:
				{
					if(msg.obj != null) {
						int ratingID = msg.arg1;
						NormalGridAdapter.ViewHolder viewholder = (NormalGridAdapter.ViewHolder)msg.obj;
						String[]	columns = new String[]{
								MediaStore.Audio.Media.ALBUM_ID,
								MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media._ID,};
						String orderby = MusicDBInfo.getDefaultOrderby(25);
						Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
								columns, "rating=" + ratingID, null, orderby);
					
						if(cursor != null && cursor.getCount() > 0){
							processStackedGirdAlbumartDrawaing(ratingID, cursor, viewholder);
						}
						if(cursor != null)
							cursor.close();
						MusicLibraryUtils.ThreadSleep(170);
					}
				}
				break;
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.almero.app.music.fragments.LibraryBase#startMediaScanning()
	 */
	@Override
	public void startMediaScanning() {
		// With scan display on, the grid's cursor is detached and closed and the side list closed,
		// so nothing is shown during the scan. The observer is removed so scan-time changes do not
		// trigger queries.
		super.startMediaScanning();
		MLog.w("VMusicMediaScanTag", "Start MediaScanning" + mListInfo.getCategoryString());
		if(Global.isShowMediaScanning()) {
			if(getAdapter() != null) {
		    	synchronized (mCursorLock) {
		    		Cursor cursor =  getAdapter().getCursor();
					if(cursor != null && !cursor.isClosed() ){
			    		getAdapter().changeCursor(null);
			    		cursor.close();
					}
		    	}
			}
	    	closeSubList();
		}
		
		
		if(mListInfo.isNeedMediaProviderObserver()) {
			
			unRegistContentsObserver(mMediaProviderUpdate);	
		}
	}

	/* (non-Javadoc)
	 * @see com.almero.app.music.fragments.LibraryBase#stopMediaScanning()
	 */
	@Override
	public void stopMediaScanning() {
		super.stopMediaScanning();
		MLog.w("VMusicMediaScanTag", "Stop MediaScanning" + mListInfo.getCategoryString());
		// Re-queries the grid, clearing the adapter only when scan display is on, and registers
		// the observer again.
		doAyncQueryGrid(Global.isShowMediaScanning());
		if(mListInfo.isNeedMediaProviderObserver()) {
			registContentsObserver(mMediaProviderUpdate);
		}
	}
	
}
