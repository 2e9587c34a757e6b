/*
 * Adds a selection and edit mode on top of the library list fragment. A checkbox toggle is queued
 * on mListHandler as a SelectProcess, which records the choice in mSelectManager. Group rows are
 * sent to a background task instead. The edit handler batches the list redraws and the
 * selection-menu count updates that follow. mListHandler exists only between onCreateView and
 * onDestroyView, so every queued runnable checks it for null first. A broadcast receiver clears
 * the selection, and an NFC Beam callback turns the current selection into URIs.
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
import android.widget.ExpandableListView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.ArrangeListView;
import com.almero.app.music.view.CustomSelectionMenu;
import com.almero.app.music.view.ExtendedCheckable;
import com.almero.app.music.view.PartialCheckBox;

import java.util.ArrayList;

public class LibraryListEdit extends LibraryList implements View.OnClickListener, ExtendedCheckable.OnCheckedChangeListener {
	/**
	 * Obtained in onCreate for the list's selection-manager type. Every select, unselect, clear
	 * and count in this fragment goes through it.
	 */
	SelectManager mSelectManager	= null;
	/**
	 * Set only through setCustomSelectionMenu, which ignores null, so once assigned it is never
	 * reset to null here.
	 */
	CustomSelectionMenu mCustomSelectionMenu	= null;
	
	ListEditModeImp mLibraryEditImp	= null;
	
	/**
	 * Stays null unless the list is in edit mode 1004 and the device reports a default NFC
	 * adapter.
	 */
	protected NfcAdapter mNfcAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses mListInfo right after super.onCreate, so the base class must have set it by then.
		mSelectManager = SelectManager.getInstance(getActivity(), mListInfo.getSelectionManagerType());
		mLibraryEditImp = ListEditModeImp.getInstance(this, mListInfo);
		// for Smart beam :: start
		if(mListInfo.isEditMode(1004)) {
			mNfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
			if (mNfcAdapter != null) {
				// The callback is asked for URIs at beam time, so the payload reflects the
				// selection at that moment, not when it was registered.
				mNfcAdapter.setBeamPushUrisCallback(mSmartBeamCallback, getActivity());
			}
		}
		// for Smart beam :: end
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		synchronized (mListHandlerLockObject) {
			// The edit handler is swapped in under the lock the base class uses. It handles events
			// 15 and 16 on top of whatever the base handler does.
			mListHandler = new EditListHandler();
		}
		// Paired with unregisterReceiver in onDestroyView. Registering anywhere else would
		// unbalance that call, and unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getActivity().registerReceiver(mClearSelection, new IntentFilter("com.almero.app.music.action.CLEAR_SELECTION"));
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		reDrawPopupList();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// Closes any open selection menu when the fragment stops.
		if(mCustomSelectionMenu != null) mCustomSelectionMenu.closeMenu();
		super.onStop();
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mClearSelection);
		synchronized (mListHandlerLockObject) {
			// Pending messages are dropped before the handler is nulled. Runnables that were
			// already posted see the null and return without touching the list.
			mListHandler.clearMessage();
			mListHandler = null;
		}
		MLog.w(" onDestroyView(): "+getActivity().isChangingConfigurations());
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		reDrawPopupList();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
		super.onItemClick(listview, view, position, id);
		MLog.i("onItemClick mEditMode:"+mListInfo.getEditMode()+" position:"+position+" id:"+id+" listview:"+listview);
		mListAdapter.getAdapterHelper().getManagedPosition(position);
		if(!mListInfo.isEditSelectableMode()) {
			mListInfo.isEditMode(1005);
		}
	}
	
	@Override
	public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
		MLog.i("onChildClick groupPosition:"+groupPosition+" childPosition:"+childPosition+" id:"+id+" View:"+view);
		return super.onChildClick(listView, view, groupPosition, childPosition, id);
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
		MLog.i("onGroupClick groupPosition:"+groupPosition+" id:"+id+" View:"+view);
		return super.onGroupClick(parent, view, groupPosition, id);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemLongClick(parent, view, position, id);
		// Reports the long click as not consumed, whatever the base class did with it.
		return false;
	}

	/**
	 * Runs on mListHandler's thread, so selection changes are applied one at a time, in the order
	 * the checkboxes fired.
	 */
	class SelectProcess implements Runnable {
		PartialCheckBox checkbox;
		MusicAdapterHandler.EditHolder eh;
		boolean isChecked;
		
		public SelectProcess(PartialCheckBox checkbox, MusicAdapterHandler.EditHolder eh, boolean isChecked) {
			this.checkbox = checkbox;
			this.eh = eh;
			this.isChecked = isChecked;
		}

		@Override
		public void run() {
			// Re-checked at run time because the view may be gone, or the holder may already show
			// the requested state, by the time this runs.
			if(mListHandler == null || (eh.checked==isChecked)) {
				return;
			}
			// adapterType 1 takes the group path (whole group via a task), 2 the child path, and
			// anything else the flat-list path over getCursor().
			if(eh!=null && (eh.adapterType==1)) {
				// In category 7, a group whose child count is zero shows a toast and selects
				// nothing. The cursor lock keeps the group cursor stable during the count query.
				if(mListInfo.isCategory(7)) {
					synchronized(mCursorLock) {
						Cursor cursor = mListAdapter.getAdapterHelper().getItem(eh.groupPosition);
						int count = MusicDBManager.getCountList(getActivity(), mListInfo.child(mListInfo.getGroupIDFromCursor(cursor)));
						if(count==0) {
							showToast(R.string.popupNoContent);
							return;
						}
					}
				}
				// Converts the adapter's group position to a cursor position. The task runs on the
				// shared executor and reports back through mLibraryEditImp's handler, not
				// mListHandler.
				int groupCursorPosition = mListAdapter.getAdapterHelper().getManagedPosition(eh.groupPosition);
				MLog.d("onCheckedChanged + view:"+eh.adapterType+" isChecked:"+isChecked+" eh.groupPosition:"+eh.groupPosition+" groupCursorPosition:"+groupCursorPosition);
				ExecutorServiceAllocHelper.getExecutor().submit(new ListEditModeImp.GroupSelectTask(mSelectManager, mListAdapter, groupCursorPosition, mLibraryEditImp.getHandler(), isChecked));
			} else if(eh!=null && (eh.adapterType==2)) {
				MLog.d("onCheckedChanged + view:"+eh.adapterType+" isChecked:"+isChecked+" eh.groupPosition:"+eh.groupPosition+" eh.cursorPosition:"+eh.cursorPosition);
				synchronized (mCursorLock) {
					if(isChecked) {
						// Select uses the child list info, while unselect uses the child category
						// type. Both read the child cursor at eh.cursorPosition while holding
						// mCursorLock.
						mSelectManager.select(mListAdapter.getListInfo().child(null), mListAdapter.getAdapterHelper().getChildItem(eh.groupPosition, eh.cursorPosition), eh.cursorPosition, mCursorLock);
					} else {
						mSelectManager.unselect(mListAdapter.getChildCategoryType(), mListAdapter.getAdapterHelper().getChildItem(eh.groupPosition, eh.cursorPosition), eh.cursorPosition, mCursorLock);
					}
				}
				// Removing before the delayed send batches rapid toggles. For example, three
				// checkboxes toggled 30 ms apart give a single EVENT_UPDATE_CHECKED_CHANGED about
				// 100 ms after the last one.
				mListHandler.removeMessages(EditListHandler.EVENT_UPDATE_CHECKED_CHANGED);
				mListHandler.sendEmptyMessageDelayed(EditListHandler.EVENT_UPDATE_CHECKED_CHANGED, 100L);
			} else {
				MLog.d("onCheckedChanged + view:"+eh.adapterType+" isChecked:"+isChecked+" eh.cursorPosition:"+eh.cursorPosition);
				if(isChecked) {
					mSelectManager.select(mListAdapter.getListInfo(), getCursor(), eh.cursorPosition, mCursorLock);
					MLog.d("onCheckedChanged select:"+mSelectManager.isSelected(mListAdapter.getCategoryType(), getCursor(), eh.cursorPosition, mCursorLock));
				} else {
					mSelectManager.unselect(mListAdapter.getCategoryType(), getCursor(), eh.cursorPosition, mCursorLock);
					MLog.d("onCheckedChanged unselect:"+mSelectManager.isSelected(mListAdapter.getCategoryType(), getCursor(), eh.cursorPosition, mCursorLock));
				}
				mListHandler.removeMessages(EditListHandler.EVENT_UPDATE_CHECKED_CHANGED);
				mListHandler.sendEmptyMessageDelayed(EditListHandler.EVENT_UPDATE_CHECKED_CHANGED, 100L);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(ExtendedCheckable checkarable, boolean isChecked) {
		// Ignores toggles that arrive after onDestroyView has nulled the handler.
		if(checkarable==null || mListHandler==null) {
			return;
		}
		PartialCheckBox checkbox = (PartialCheckBox)checkarable;
		// The adapter must tag each checkbox with an EditHolder, otherwise this cast throws.
		MusicAdapterHandler.EditHolder eh = (MusicAdapterHandler.EditHolder)checkbox.getTag();
		MLog.d("onCheckedChanged willCheck:"+isChecked+" selected:"+eh.checked+" adapterType:"+eh.adapterType+
				" eh.groupPosition:"+eh.groupPosition +" eh.cursorPosition:"+eh.cursorPosition);
		// Skips toggles that match the holder's current state. SelectProcess checks again because
		// the state can change before it runs.
		if(eh.checked==isChecked) {
			return;
		}
		// Posting instead of selecting inline keeps the checkbox callback short and orders the
		// work behind earlier toggles.
		mListHandler.post(new SelectProcess(checkbox, eh, isChecked));
	}
	
	@Override
	public void onClick(View view) {
		MLog.d("onClick view:"+view);
		switch (view.getId()) {
		case R.id.btn_expand:
			// When setButtonLock returns true, the tap is skipped and only logged.
			if(setButtonLock(200, 1L)){
				MLog.w("Skip TOUCHLOCK_EDIT_OK");
			} else {
				if(mListView instanceof ExpandableListView) {
					// The button's tag carries the group position, and a tap flips that group
					// between expanded and collapsed.
					MusicAdapterHandler.BtnHolder btnHolder = (MusicAdapterHandler.BtnHolder)view.getTag();
					ExpandableListView expandableListView = (ExpandableListView)mListView;
					if (expandableListView.isGroupExpanded(btnHolder.groupPosition)) {
						expandableListView.collapseGroup(btnHolder.groupPosition);
					} else {
						expandableListView.expandGroup(btnHolder.groupPosition);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageSelected() {
		super.onPageSelected();
		// The category is set before the count refresh, so the menu counts belong to this page's
		// category.
		if(mCustomSelectionMenu != null) mCustomSelectionMenu.setUpdateCategory(mListInfo.getCategoryType());
		updateCustomSelectionMenu();
	}
	
	@Override
	public void onPageUnSelected() {
		// Only a page that was selected clears its category's selections on leaving, then asks the
		// handler to redraw the list.
		if(mPageSelected) {
			mSelectManager.clear(mListInfo.getCategoryType());
			mListHandler.sendEmptyMessage(EditListHandler.EVENT_INVALIDATE_MAINLIST);
		}
		super.onPageUnSelected();
	}
	
	@Override
	public boolean processOptionsMenuInFragment(MenuItem item) {
		// The edit implementation gets the item first. The base class sees it only if the edit
		// implementation returns false.
		return mLibraryEditImp.processOptionsMenuInFragment(item)?true:super.processOptionsMenuInFragment(item);
	}
	
	@Override
	protected void setListAdapter() {
		// Without a view, no adapter is set and no listeners are attached.
		if(getView() == null) {
			return;
		}
		super.setListAdapter();
		// Re-attached each time an adapter is set, so onCheckedChanged keeps receiving toggles
		// after the adapter is rebuilt.
		mListAdapter.setOnCheckboxChangeListener(this);
		// Mode 1005 assumes mListView is an ArrangeListView and attaches the drop and remove
		// listeners. Selectable modes instead enable focusable items (when Global allows it) and
		// the expand-button click.
		if(mListInfo.isEditMode(1005)) {
			((ArrangeListView)mListView).setDropListener(mDropListener);
			((ArrangeListView)mListView).setRemoveListener(mRemoveListener);
		} else if(mListInfo.isEditSelectableMode()) {
			if(Global.isItemCanFocus()) {
				mListView.setItemsCanFocus(true);
			}
			mListAdapter.setOnExpandBtnClickListener(this);
		}
	}

	public class EditListHandler extends ListHandler {
		/**
		 * Edit events occupy 15 and 16. MAX is the exclusive upper bound used for the log-name
		 * lookup.
		 */
		public static final int EVENT_EDITLIST_HANDLER_BASE				= 15;
		public static final int EVENT_UPDATE_CHECKED_CHANGED			= EVENT_EDITLIST_HANDLER_BASE;				// 15;
		public static final int EVENT_INVALIDATE_MAINLIST				= EVENT_EDITLIST_HANDLER_BASE + 1;			// 16;
		public static final int EVENT_EDITLIST_HANDLER_MAX				= EVENT_EDITLIST_HANDLER_BASE + 2;			// 17;
		
		private final String[] event_string_table = new String[]{
				"EVENT_UPDATE_CHECKED_CHANGED",		// 15
				"EVENT_INVALIDATE_MAINLIST",		// 16
		};
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if( mListInfo != null
					&& msg.what>=EVENT_EDITLIST_HANDLER_BASE && msg.what<EVENT_EDITLIST_HANDLER_MAX){
				MLog.d( "EditListHandler "+mListInfo.getCategoryString()
						+" handleMessage:"+ event_string_table[msg.what-EVENT_EDITLIST_HANDLER_BASE]
								+"("+ msg.what +")" + " arg1:"+ msg.arg1 + " arg2:"+msg.arg2);
			}
			// Runs after the base handler. It stops here if the view was destroyed while the
			// message was queued.
			if(mListHandler==null) {
				return;
			}
			switch(msg.what) {
			case EVENT_INVALIDATE_MAINLIST:
				invalidateMainList();
				break;
			case EVENT_UPDATE_CHECKED_CHANGED:
				// A checked change also refreshes the menu counts, which a plain invalidate does
				// not.
				invalidateMainList();
				updateCustomSelectionMenu();
				break;
			}
		}
	}
	
	/**
	 * Only logs the from and to positions that ArrangeListView reports.
	 */
	private ArrangeListView.DropListener mDropListener = new ArrangeListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			MLog.i("drop From:"+from+" to:"+to);
		}
	};
	
	/**
	 * Only logs the index that ArrangeListView reports for removal.
	 */
	private ArrangeListView.RemoveListener mRemoveListener = new ArrangeListView.RemoveListener() {
		@Override
		public void remove(int which) {
			MLog.i("remove which:"+which);
		}
	};

	public boolean checkMakeNullPlaylist() {
		return mLibraryEditImp.checkMakeNullPlaylist();
	}
	
	@Override
	public void showToastAndProcess(int dialogID, int messageId, Object data) {
		super.showToastAndProcess(dialogID, messageId, data);
		MLog.d("showToastAndProcess:"+dialogID);
		// After the base handling, these dialog IDs finish the host activity. Any other ID leaves
		// edit mode open.
		switch(dialogID) {
		case 337:
		case 338:
		case 339:
		case 343:
		case 345:
		case 356:
			getActivity().finish();	//close edit mode.
			break;
		}
	}
	
	@Override
	public int[] getSelectedCount() {
		// The result is read as two counts, val[0] and val[1], by updateCustomSelectionMenu.
		return mLibraryEditImp.getSelectedCount();
	}
	
	@Override
	public void setCustomSelectionMenu(CustomSelectionMenu customMenu) {
		if(customMenu != null) {
			mCustomSelectionMenu = customMenu;
		}
	}
	
	@Override
	protected void afterQuery(Cursor newCursor) {
		super.afterQuery(newCursor);
		// Refreshes the menu counts after every query, since the new cursor can change what is
		// selected.
		updateCustomSelectionMenu();
	}
	
	protected void updateCustomSelectionMenu() {
		if(mListInfo.isEditSelectableMode()) {
			// Posting queues the count behind any selection runnables already on the handler, so
			// it counts their results.
			mListHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mListHandler == null) {
						return;
					}
					int[] val = getSelectedCount();
					// Does nothing when no menu was set or the count is null.
					if(mCustomSelectionMenu!=null && val!=null) {
						mCustomSelectionMenu.updateSelectionMenu(mListInfo.getCategoryType(), mListInfo.getEditMode(), val[0], val[1]);
					}
				}
			});
		}
	}

	// for Smart beam :: start
	BroadcastReceiver mClearSelection = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null) {
				MLog.i("mClearSelection:"+intent.getAction());
				// Uses the no-argument clear, unlike onPageUnSelected, which clears only its
				// category type.
				mSelectManager.clear();
				invalidateMainList();
			}
		}
		
	};
	
	NfcAdapter.CreateBeamUrisCallback mSmartBeamCallback = new NfcAdapter.CreateBeamUrisCallback() {
		@Override
		public Uri[] createBeamUris(NfcEvent event) {
			// Collects URIs from the selected parents of the current category only.
			ArrayList<Uri> uris = SelectManager.getSelectedUriLists(mSelectManager.getSelectedParentList(mListInfo.getCategoryType()), true);
			if(uris != null) {
				MLog.i("createBeamUris() = "+ uris.size());
			}
			// Returns null rather than an empty array when nothing is selected.
			if(uris == null || uris.size()==0) {
				return null;
			} else {
				return uris.toArray(new Uri[uris.size()]);
			}
		}
	};
	// for Smart beam :: end
}
