/*
 * A library grid page in edit mode, where the user checks grid groups or the rows of an expanded
 * sub list to build a selection kept in a shared SelectManager. Each checkbox change is turned
 * into a runnable posted to GridListHandler. Grid groups are selected on a background executor
 * through GroupSelectTask, while single rows are selected directly. A debounced
 * EVENT_UPDATE_CHECKED_CHANGED message then refreshes the partial checkbox, the main list, the
 * selection menu counts and the select-all label. The handler and the clear-selection receiver
 * exist only between onCreateView and onDestroyView, so code run later returns early once the
 * handler is null.
 */
package com.almero.app.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.adapter.NormalGridAdapter;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.CustomSelectionMenu;
import com.almero.app.music.view.ExtendedCheckable;
import com.almero.app.music.view.IndexedListView;
import com.almero.app.music.view.PartialCheckBox;

import java.util.ArrayList;

public class LibraryGridEdit extends LibraryGrid
implements AdapterView.OnItemLongClickListener, ExtendedCheckable.OnCheckedChangeListener {

	protected LinearLayout mFooterView = null;
	/**
	 * Selection store chosen by this list's selection-manager type in onCreate; select, unselect
	 * and clear calls in this class go through it.
	 */
	SelectManager mSelectManager = null;
    /**
     * Assigned only by setCustomSelectionMenu with a non-null argument, so it may stay null; each
     * use checks for null first.
     */
    CustomSelectionMenu mCustomSelectionMenu = null; 
	/**
	 * Edit-mode helper that answers menu commands and selection counts; its handler receives the
	 * results of group select tasks.
	 */
	ListEditModeImp mLibraryEditImp = null;
	

    
	/**
	 * Set only in share edit mode, and only when the device returns an NFC adapter.
	 */
	protected NfcAdapter mNfcAdapter = null;    
    
    /**
     * On the clear-selection broadcast, drops every selection and redraws the main list;
     * registered in onCreateView and unregistered in onDestroyView.
     */
    BroadcastReceiver mClearSelection = new BroadcastReceiver() {		
		public void onReceive(Context context, Intent intent) {	
			if(intent != null){
				MLog.i("mClearSelection:" + intent.getAction()); 
				mSelectManager.clear();
				invalidateMainList();
			}			
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mSelectManager = SelectManager.getInstance(getActivity(),mListInfo.getSelectionManagerType());
		mLibraryEditImp = ListEditModeImp.getInstance(this, mListInfo);
        // In share mode, registers mSmartBeamCallback so an NFC push sends the URIs of the current
        // selection.
        if(mListInfo.isEditMode(MUSICLIB_EDITMODE_SHARE)){
            //init NfcAdpater        
            mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
            if(mNfcAdapter != null){
                mNfcAdapter.setBeamPushUrisCallback(mSmartBeamCallback, getActivity());
            }   
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		// Created under the same lock that onDestroyView uses to clear and null it.
		synchronized (mListHandlerLockObject) {
			mListHandler = new GridListHandler();
		}      
		// Must be paired with the unregister in onDestroyView; registering again without it would
		// leave the earlier registration in place.
		getActivity().registerReceiver(mClearSelection,new IntentFilter("com.almero.app.music.action.CLEAR_SELECTION"));
	    return super.onCreateView(inflater, container, savedInstanceState); 
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        MLog.i("onStart mCreateList:" + mListInfo.isCreatePlaylist() + " dd:" +this.getTag());       
        super.onStart(); 
    }
    
    @Override
    public void onResume() {
		super.onResume();
    }        

    @Override
    public void onPause() {
		super.onPause();
    }

    @Override
    public void onStop() {
		// Closes the selection menu when the fragment stops.
		if(mCustomSelectionMenu != null)mCustomSelectionMenu.closeMenu();	
		super.onStop();
    }

    @Override
    public void onDestroyView() { 				
		// After the receiver is removed, pending messages are cleared and the handler is nulled
		// under the lock. SelectProcess, SelectGridProcess, the delayed menu update and
		// handleMessage all return early once it is null.
		getActivity().unregisterReceiver(mClearSelection);		
		synchronized (mListHandlerLockObject) {
			mListHandler.clearMessage();
			mListHandler = null;
		}			
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);    
	}        
   
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		MLog.d("onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode); 
	}
	

	/**
	 * Routes a checkbox change by its tag. A GridEditHolder tag means a whole grid group; any
	 * other tag is read as a sub-list row's EditHolder. Changes that match the holder's recorded
	 * state are dropped. The selection work is posted to the handler, and the 200 ms refresh is
	 * rescheduled each time.
	 */
	public void onCheckedChanged(ExtendedCheckable checkarable, boolean isChecked) {
		if (checkarable== null || mListHandler == null)return;
		Object view = ((PartialCheckBox) checkarable).getTag();	
		if (view == null) return;
		
		PartialCheckBox checkbox = (PartialCheckBox) checkarable;
		
		if(view instanceof NormalGridAdapter.GridEditHolder){
			NormalGridAdapter.GridEditHolder eh = (NormalGridAdapter.GridEditHolder) view;
			MLog.v("onCheckedChanged GRID + view:" + eh.adapterType + " eh.groupPosition:" + eh.position + " check:" + eh.checked + "/" + isChecked);     
			
			// Skips callbacks whose new value already matches the holder's recorded checked state.
			if(eh.checked == isChecked)return;
			  
			//close expanded layout
			if(getExpandedPosition() != eh.position) closeSubList();
		
			// Before a group is checked, any expanded sub list belonging to a different position
			// is closed.
			mListHandler.post(new SelectGridProcess(checkbox, eh, isChecked));
		}else{
			MusicAdapterHandler.EditHolder eh = (MusicAdapterHandler.EditHolder) checkbox.getTag();
			if (eh == null) return;	
			MLog.v("onCheckedChanged LIST + view:" + eh.adapterType + " eh.groupPosition:" + eh.groupPosition + " eh.cursorPosition:" + eh.cursorPosition); 
			
			if(eh.checked == isChecked)return;
		
			mListHandler.post(new SelectProcess(checkbox, eh, isChecked));
		}
		
		// update 
		mListHandler.removeMessages(GridListHandler.EVENT_UPDATE_CHECKED_CHANGED);
		// Removing and then resending debounces the refresh. With three taps 100 ms apart, only
		// the last tap's 200 ms timer fires EVENT_UPDATE_CHECKED_CHANGED.
		mListHandler.sendEmptyMessageDelayed(GridListHandler.EVENT_UPDATE_CHECKED_CHANGED, 200);
	}      
     
	/**
	 * Points the selection menu at this page's category, then refreshes its counts after a 100 ms
	 * delay.
	 */
	public void onPageSelected() {        
		super.onPageSelected();
		if(mCustomSelectionMenu != null)mCustomSelectionMenu.setUpdateCategory(mListInfo.getCategoryType());
		updateCustomSelectionMenu();
    }


	public void onPageUnSelected() {
		// Leaving a selected page discards the selections of its category and redraws the list.
		if(mPageSelected){
			mSelectManager.clear(mListInfo.getCategoryType());
			invalidateMainList();
		}
		super.onPageUnSelected();
	}
	
	/**
	 * In selectable mode, tapping a grid group expands its children in the sub list rather than
	 * toggling it. The exception is a playlist with no children, whose selection is toggled
	 * directly. When setButtonLock reports a lock, the tap is ignored.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClick(adapterView, view, position, id); 
		MLog.i("onItemClick mEditMode:" + mListInfo.getEditMode() + " position:" + position + " id:" + id + " adapter:" + adapterView);  
   
		if(mListInfo.isEditSelectableMode()){
	   
			if(setButtonLock(50,1)){
			    MLog.w("Skip TOUCHLOCK_ON_ITEM_CLICK");
				return;
			}
	
		 	synchronized (mCursorLock) { 
				
		        if (adapterView instanceof GridView) {	          	 
		            final int clickCategory = mListInfo.getCategoryType();
					final int cursorPosition = position;
					
					Cursor cursor = (Cursor) getAdapter().getItem(cursorPosition);	          
		            
		            // A null or empty cursor means there is nothing to expand, so the click ends
		            // here.
		            if (cursor == null || cursor.getCount() <= 0) return;
		            
	
		            switch (clickCategory) {
		            	case MUSICLIB_CATEGORY_ALBUM:
		            	case MUSICLIB_CATEGORY_ARTIST: 
		            	case MUSICLIB_CATEGORY_GENRE:  	
		            	case MUSICLIB_CATEGORY_GROUP_FOLDER: 
		            	case MUSICLIB_CATEGORY_PLAYLIST:	
		            	case MUSICLIB_CATEGORY_RATING:
                       
		            		int category = LibraryCategoryInfo.getChildCategoryType(clickCategory);//set child category for next list.
		            		String exValue = null;    
		            		// By default the group id becomes both the sub-list id and the extra
		            		// value of the child query. For playlist ids -3, -4 and -5, the
		            		// sub-list id becomes that id and the child category is replaced by a
		            		// literal. The extra value is null for those ids, except for -4, which
		            		// sets it to 2.
		            		String subListID = mListInfo.getGroupIDFromCursor(cursor);
							
		            		// special playlists open their own track categories
		            		if(clickCategory==MUSICLIB_CATEGORY_PLAYLIST && 
		            				MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(clickCategory))== -3){
		            			category = 34;
		            			subListID = String.valueOf(-3);
		            		}else if(clickCategory==MUSICLIB_CATEGORY_PLAYLIST && 
		            				MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(clickCategory))== -4){  
		            			category = 32;              		
		            			exValue = String.valueOf(2);
		            			subListID = String.valueOf(-4);
		            		}else if(clickCategory==MUSICLIB_CATEGORY_PLAYLIST && 
		            				MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(clickCategory))== -5){
		            			category = 33;              		
		            			subListID = String.valueOf(-5);					
		            		}else{//general category like artist-al,al-track            			
		            			exValue = subListID;
		            		}	          
		            		// mChildListInfo is reused for every expansion, so both fields are
		            		// overwritten on each click, including a null extra value.
		            		mChildListInfo.setCategoryType(category);
		            		mChildListInfo.setExtraValue(exValue);
		            		
							//child list check
							if(clickCategory == MUSICLIB_CATEGORY_PLAYLIST && MusicDBManager.getCountList(getActivity(), mChildListInfo) == 0){
								// A playlist with no child rows has nothing to expand, so the tap
								// toggles its selection instead. Unselecting is synchronous and is
								// followed by a 100 ms refresh. Selecting runs GroupSelectTask on
								// the executor and reports to the edit helper's handler. The break
								// skips the expansion steps.
								if(mSelectManager.isSelected(clickCategory,exValue)){								
									mSelectManager.unselect(clickCategory, cursor, cursorPosition, getCursorLock());
									mListHandler.removeMessages(GridListHandler.EVENT_UPDATE_CHECKED_CHANGED);
									mListHandler.sendMessageDelayed(
											mListHandler.obtainMessage(GridListHandler.EVENT_UPDATE_CHECKED_CHANGED, 0, 0), 100);									
								}else{									
									ExecutorServiceAllocHelper.getExecutor().submit(
											new ListEditModeImp.GroupSelectTask(mSelectManager, getAdapter(), 
											cursorPosition, mLibraryEditImp.getHandler(), true));	
								}	
								break;
							}else if(mListInfo.isCategory(MUSICLIB_CATEGORY_RATING) && mListInfo.isEditSelectableTabMode()){
								synchronized(mCursorLock){
									int count = MusicDBManager.getCountList(getActivity(), 
											mListInfo.child(mListInfo.getGroupIDFromCursor(cursor)));
									if(count == 0){
										showToast(com.almero.app.music.R.string.popupNoContent);
									}
								}
							}
		            		
		            		// Selection Mode 
		            		mSubListAdapter.getAdapterHelper().changeListInfo(mChildListInfo);
							// The sub-list adapter takes the child info and resets its index bar
							// before the asynchronous query starts.
							mSubListAdapter.getAdapterHelper().clearIndexbarPositionReset();
		            		doAyncQuerySubList(true, mChildListInfo);
							//select Item
		            		selectPosition(cursorPosition);	            		
		            		mPageInfo.clearAndPushExpandPosition(mListInfo.getCategoryType(), 
		            				new LibraryPageInfo.PageInfo(cursorPosition, subListID, mChildListInfo));           			
		            		break;
		        	}
		        } else if (adapterView instanceof IndexedListView) { 

		        }else if (adapterView instanceof ListView) {

		        }  
		        
	 		}
			
		}
	}
	
	/**
	 * Every path returns false, so long presses are never consumed here.
	 */
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) { 
		if(mListInfo.isEditSelectableMode()){
	        if (adapterView instanceof GridView) {	          	 
	        	
	        }else{
	        	
	        }
		}
		return false;
	}
	
	
	/**
	 * The grid header or the partial checkbox toggles the whole expanded sub list. If the group's
	 * selection table says all children are selected, the group entry is removed; otherwise every
	 * row of the sub-list cursor is selected. A 100 ms refresh then replaces any pending one.
	 */
	public void onClick(View v) {
		super.onClick(v);
		if (v != null) {
			if (v.equals(mGridHeaderView)|| v.equals(mPartialCheckBox)) {
				
				SelectManager.GroupSelectInfo groupSelectInfo = (SelectManager.GroupSelectInfo) mSelectManager.getGroupSelectionTable(getAdapter().getCategoryType(),mSubListAdapter.getExtraValue());

				if(groupSelectInfo != null && groupSelectInfo.isChildAllSelected()){
					mSelectManager.remove(getAdapter().getCategoryType(), mSubListAdapter.getExtraValue());
				}else{
					mSelectManager.selectall(mSubListAdapter.getListInfo(),mSubListAdapter.getListCursor(), mSubListAdapter.getCursorLock());
				}					

				mListHandler.removeMessages(GridListHandler.EVENT_UPDATE_CHECKED_CHANGED);
				mListHandler.sendMessageDelayed(
						mListHandler.obtainMessage(GridListHandler.EVENT_UPDATE_CHECKED_CHANGED, 0, 0), 100);
			}
		}
	}
		
	
	/**
	 * The edit helper handles the item first; the base fragment sees it only when the helper
	 * returns false.
	 */
	public boolean processOptionsMenuInFragment(MenuItem item) {	
		/* if return true then activity will not proccess */		
		return mLibraryEditImp.processOptionsMenuInFragment(item) ? true : super.processOptionsMenuInFragment(item);
	}

	
    NfcAdapter.CreateBeamUrisCallback mSmartBeamCallback = new NfcAdapter.CreateBeamUrisCallback() {
	    // Collects the URIs of the selected parent entries of this category. It returns null
	    // rather than an empty array when nothing is selected.
	    public Uri[] createBeamUris(NfcEvent event) {
	        ArrayList<Uri> uris = SelectManager.getSelectedUriLists(
	        		mSelectManager.getSelectedParentList(mListInfo.getCategoryType()), true);
	        
	        if(uris != null)MLog.i("createBeamUris() = " + uris.size());
	        return (uris == null || uris.size() == 0)?null:uris.toArray(new Uri[uris.size()]);
	    }
	};

	/**
	 * Nothing is set up without a view. In selectable mode, this fragment becomes the grid
	 * adapter's checkbox listener and the grid's long-click listener.
	 */
	protected void setGridAdapter() {		
		if(getView() != null){
			super.setGridAdapter();
			if(mListInfo.isEditSelectableMode()){
				getAdapter().setOnCheckedChangedListener(this);	
				mGridView.setOnItemLongClickListener(this);
			}
		}
	}
   
   @Override
	protected void setSubListAdapter(LibraryCategoryInfo listInfo) {
		// Like setGridAdapter: without a view nothing is done; in selectable mode, sub-list
		// checkbox changes are routed to onCheckedChanged.
		if(getView() != null){	  
			super.setSubListAdapter(listInfo);
			if(mListInfo.isEditSelectableMode()){
				if(mSubListAdapter!= null)mSubListAdapter.setOnCheckboxChangeListener(this);
			}
		}
	}
	
	public boolean checkMakeNullPlaylist(){
		return mLibraryEditImp.checkMakeNullPlaylist();
	}
   
   @Override
	public void showToastAndProcess(int dialogID, int messageId, Object data) {
		// Base handling runs first. Only the listed dialog ids finish the activity, which ends
		// edit mode; other ids leave it open.
		super.showToastAndProcess(dialogID, messageId, data);
		MLog.d("showToastAndProcess:" + dialogID);
		
		switch (dialogID) {
			case 337:
			case 338:
			case 339:
			case 343:
			case 345:
			case 356:
				getActivity().finish();//close edit mode
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the helper's counts; updateCustomSelectionMenu reads elements 0 and 1.
	 */
	public int[] getSelectedCount(){	
		return mLibraryEditImp.getSelectedCount();
	}
   	
	/**
	 * A null menu is ignored, so a menu set earlier is kept.
	 */
	public void setCustomSelectionMenu(CustomSelectionMenu customMenu) {		
		if(customMenu != null)mCustomSelectionMenu = customMenu;
	}
   
	@Override
	protected void updateSelectAllBtn() {
		super.updateSelectAllBtn();
		// When a group is expanded, the label follows whether row 0 of its selected cursor counts
		// as selected. Otherwise it falls back to Select all.
		if(mSubListAdapter.getSelectedCursor() != null){
			updateSelectAllBtn(mSubListAdapter.getSelectedCursor(), 0);
		}else{
			if(mGridHeaderInfoTxt != null)mGridHeaderInfoTxt.setText(R.string.MenuSelectAll);
		}		
	}
	
	protected void updateSelectAllBtn(Cursor cursor, int position) { 
		if(mGridHeaderInfoTxt != null){
			// Asks the store about the given cursor row under the adapter's cursor lock; true
			// switches the label to Deselect all.
			boolean isAllSelected = mSelectManager.isSelected(
					getAdapter().getCategoryType(),
					cursor, position, getAdapter().getCursorLock());
			
			MLog.w("updateSelectAllBtn isAllSelected:" + isAllSelected);
			
			if(isAllSelected){
				if(mGridHeaderInfoTxt != null)mGridHeaderInfoTxt.setText(R.string.MenuDeSelectAll);
			}else{
				if(mGridHeaderInfoTxt != null)mGridHeaderInfoTxt.setText(R.string.MenuSelectAll);
			}
		}
	}
	
	private void updateCustomSelectionMenu(){
		// Only runs in selectable mode. The runnable fires after 100 ms and returns if the handler
		// was nulled in the meantime.
		if(mListInfo.isEditSelectableMode()){
	    	mListHandler.postDelayed(new Runnable() {				
				public void run() {
					if(mListHandler == null)return;
					int val[] = getSelectedCount();
					if(mCustomSelectionMenu != null && val != null)
						mCustomSelectionMenu.updateSelectionMenu(mListInfo.getCategoryType(), mListInfo.getEditMode(), val[0],val[1]);
				}
			}, 100);
	    }
	}
	
	/**
	 * Invalidates both the grid adapter and the sub-list adapter helper, skipping whichever is
	 * missing.
	 */
	public void notifiyDatasetInvalidateAll(){
		if(getAdapter() != null)getAdapter().notifyDataSetInvalidated();
		if(mSubListAdapter != null 
				&& mSubListAdapter.getAdapterHelper() != null)mSubListAdapter.getAdapterHelper().notifyDataSetInvalidated();
	}

	/**
	 * Runs on the list handler. It selects or unselects the single child-cursor row at
	 * eh.cursorPosition while holding mCursorLock, the lock onItemClick also holds. It then sends
	 * an immediate main-list redraw.
	 */
	class SelectProcess implements Runnable {		
		ExtendedCheckable checkbox;
		MusicAdapterHandler.EditHolder eh;
		boolean isChecked;
		
		public SelectProcess(ExtendedCheckable checkbox, MusicAdapterHandler.EditHolder eh, boolean isChecked) {
			this.checkbox = checkbox;
			this.eh = eh;
			this.isChecked = isChecked;
		}
		
		public void run() {
			if(mListHandler == null || mSelectManager == null)return;
			
			synchronized (mCursorLock) {				
				if (isChecked) {	
					mSelectManager.select(
						mSubListAdapter.getListInfo(), 
						getChildCursor(), eh.cursorPosition, mCursorLock);
				} else {				
					mSelectManager.unselect(
						mSubListAdapter.getCategoryType(), 
						getChildCursor(), eh.cursorPosition, mCursorLock);
				}
			}
			mListHandler.sendEmptyMessage(GridListHandler.EVENT_INVALIDATE_ALLLIST);
		}
	}
	
	/**
	 * Selects or unselects a whole grid group. In category 7, a group with no child rows only gets
	 * a toast and keeps its state. Otherwise GroupSelectTask runs on the shared executor and
	 * reports to the edit helper's handler.
	 */
	class SelectGridProcess implements Runnable {		
		ExtendedCheckable checkbox;
		NormalGridAdapter.GridEditHolder eh;
		boolean isChecked;
		
		public SelectGridProcess(ExtendedCheckable checkbox, NormalGridAdapter.GridEditHolder eh, boolean isChecked) {
			this.checkbox = checkbox;
			this.eh = eh;
			this.isChecked = isChecked;
		}
		
		public void run() {
			// Rechecks the holder's state when the runnable runs, because it may have changed
			// after the runnable was posted.
			if(mListHandler == null || eh.checked == isChecked || eh == null)return;
			
			if(mListInfo.isCategory(7)){
				synchronized(mCursorLock){
					Cursor cursor = (Cursor) getAdapter().getItem(eh.position);
					int count = MusicDBManager.getCountList(getActivity(), 
							mListInfo.child(mListInfo.getGroupIDFromCursor(cursor)));
					if(count == 0){
						showToast(com.almero.app.music.R.string.popupNoContent);
						return;
					}
				}				
			}		
		
			MLog.d("SelectGridProcess + view:" + eh.adapterType + " isChecked:" + isChecked + " eh.position" + eh.position); 	

			ExecutorServiceAllocHelper.getExecutor().submit(
					new ListEditModeImp.GroupSelectTask(mSelectManager, getAdapter(), 
					eh.position, mLibraryEditImp.getHandler(), isChecked));			
		}
	}	
	

	/**
	 * Adds two event ids, starting at 14, to GridHandler; every message is first passed to the
	 * base handleMessage.
	 */
	public class GridListHandler extends GridHandler {
		public static final int EVENT_GRID_EDITLIST_HANDLER_BASE = 14;
		public static final int EVENT_UPDATE_CHECKED_CHANGED = EVENT_GRID_EDITLIST_HANDLER_BASE;	
		public static final int EVENT_INVALIDATE_ALLLIST = EVENT_GRID_EDITLIST_HANDLER_BASE + 1;	
		/**
		 * Exclusive upper bound for this handler's ids. The range check maps id 14 to table index
		 * 0 and id 15 to index 1.
		 */
		public static final int EVENT_GRID_EDITLIST_HANDLER_MAX = EVENT_GRID_EDITLIST_HANDLER_BASE + 2;
	
		 /**
		  * Names must follow the event id order, one name for each id below the upper bound.
		  */
		 private final String[] event_string_table = {
			 "EVENT_UPDATE_CHECKED_CHANGED",
			 "EVENT_INVALIDATE_ALLLIST",
	     };
	     public GridListHandler() {
	        super();
	     }
	
	     @Override
	     public void handleMessage(Message msg) {
	    	 super.handleMessage(msg);	    	 
   
	    	 if(mListInfo != null && msg.what >= EVENT_GRID_EDITLIST_HANDLER_BASE && msg.what < EVENT_GRID_EDITLIST_HANDLER_MAX){
	    		 MLog.d("GridListHandler " + mListInfo.getCategoryString() + " handleMessage:" + 
	    				 event_string_table[msg.what - EVENT_GRID_EDITLIST_HANDLER_BASE] + "(" +  msg.what + ") arg1:" + msg.arg1 + " arg2:" + msg.arg2);
	    	 }
	    	 
	    	 // Messages still delivered after onDestroyView nulled the handler are ignored.
	    	 if(mListHandler == null)return;
	    	 switch (msg.what) {	
		    	 case EVENT_UPDATE_CHECKED_CHANGED: { 		    		 		    		 	     			     		 
		    		 // Debounced refresh after selection changes. If a group is expanded, its
		    		 // selection state sets the parent partial checkbox. Then the main list, the
		    		 // menu counts and the select-all label are refreshed.
		    		 if(mSubListAdapter.getSelectedCursor() != null){		    			 
		    			 SelectManager.GroupSelectInfo groupSelectInfo = mSelectManager.getGroupSelectInfo(
		   					 mListInfo.getCategoryType(), mSubListAdapter.getSelectedCursor(), getCursorLock());
		
		    			 updateCheckbox(groupSelectInfo, mPartialCheckBox);//send parent checkvox object..
		    		 }
		    		 	    		 
		    		 invalidateMainList();
		    		 updateCustomSelectionMenu();
		    		 updateSelectAllBtn();
		    		 break;
	    		 }	    		
	    		 // Sent by SelectProcess after each row change; it only redraws the main list.
	    		 case EVENT_INVALIDATE_ALLLIST:
		    		 invalidateMainList();
		    		 break;	    		 	    		 

	    	 }//switch
	     }	    
	}
	  
}
