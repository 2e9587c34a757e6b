/*
 * Adds multi-select editing to the cloud library list. A checkbox change reaches onCheckedChanged
 * and is posted to the handler as a SelectProcess, which records the change in the shared
 * SelectManager. It then schedules one delayed message that redraws the list and refreshes the
 * selection menu counts. A clear-selection broadcast empties the selection; its receiver lives
 * from onCreateView to onDestroyView. Options menu items go to the edit-mode helper before the
 * parent class.
 */
package com.almero.app.music.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.CustomSelectionMenu;
import com.almero.app.music.view.DragCheckTouchInterceptor;
import com.almero.app.music.view.ExtendedCheckable;
import com.almero.app.music.view.PartialCheckBox;

public class LibraryListCloudEdit extends LibraryListCloud implements
		ExtendedCheckable.OnCheckedChangeListener {

	/**
	 * Created in onCreateView; onCheckedChanged ignores events while this is still null, and the
	 * posting paths below assume it exists.
	 */
	CloudEditListHandler mCloudEditListHandler;

	SelectManager mSelectManager = null;
	CustomSelectionMenu mCustomSelectionMenu = null;
	ListEditModeImp mLibraryEditImp = null;

	/**
	 * Empties the shared selection and redraws the list so every row loses its check mark when the
	 * clear-selection action arrives.
	 */
	BroadcastReceiver mClearSelection = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				MLog.i("mClearSelection:" + intent.getAction());
				mSelectManager.clear();
				invalidateMainList();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read after super.onCreate, so the selection manager matches the selection-manager type
		// of the list info the parent holds.
		mSelectManager = SelectManager.getInstance(getActivity(),
				mListInfo.getSelectionManagerType());
		mLibraryEditImp = ListEditModeImp.getInstance(this, mListInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCloudEditListHandler = new CloudEditListHandler();
		// Must stay paired with the unregisterReceiver call in onDestroyView; registering twice
		// without unregistering would leak the receiver.
		getActivity().registerReceiver(mClearSelection,new IntentFilter("com.almero.app.music.action.CLEAR_SELECTION"));

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Wiring waits until here because setEditListAdapter does nothing while getView() returns
		// null.
		setEditListAdapter();
	}

	@Override
	public void onStart() {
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
		// Keeps the selection menu from staying open after the fragment stops.
		if (mCustomSelectionMenu != null)
			mCustomSelectionMenu.closeMenu();

		super.onStop();
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mClearSelection);
		MLog.w(" onDestroyView(): " + getActivity().isChangingConfigurations());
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

	/**
	 * A null argument is ignored, so an already set menu is kept rather than cleared.
	 */
	public void setCustomSelectionMenu(CustomSelectionMenu customMenu) {
		if (customMenu != null)
			mCustomSelectionMenu = customMenu;
	}

	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position,
			long id) {
		super.onItemClick(listview, view, position, id);
		MLog.i("onItemClick mEditMode:" + mListInfo.getEditMode()
				+ " position:" + position + " id:" + id + " listview:"
				+ listview);
		mListAdapter.getAdapterHelper().getManagedPosition(position);
		mListInfo.isEditSelectableMode();
	}

	/**
	 * The parent handler processes each message first; this subclass then handles only the two
	 * edit events defined below.
	 */
	public class CloudEditListHandler extends CloudListHandler {
		public static final int EVENT_EDITLIST_HANDLER_MAX = 108;
		public static final int EVENT_ONLINE_EDITLIST_HANDLER_BASE = 6;
		/**
		 * With the maximum at 108, checked-changed is 106 and invalidate is 107, the top two codes
		 * of the range.
		 */
		public static final int EVENT_ONLINE_UPDATE_CHECKED_CHANGED = EVENT_EDITLIST_HANDLER_MAX - 2;
		public static final int EVENT_ONLINE_INVALIDATE_MAINLIST = EVENT_EDITLIST_HANDLER_MAX - 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (mCloudEditListHandler != null) {
				switch (msg.what) {
				case EVENT_ONLINE_UPDATE_CHECKED_CHANGED:
				{
					invalidateMainList();
					updateCustomSelectionMenu();
				}
					break;
				case EVENT_ONLINE_INVALIDATE_MAINLIST:
				{
					invalidateMainList();
				}
					break;
				default:
				}
			}
		}
	}

	private void setEditListAdapter() {
		if (getView() != null) {
			// Makes this fragment receive every row checkbox change, which drives the selection
			// flow below.
			mListAdapter.setOnCheckboxChangeListener(this);

			// Drag selection needs both the global drag flag and edit-selectable mode.
			if (Global.isDragMultiSelect()) {
				if (mListInfo.isEditSelectableMode())
					mListView.setOnTouchListener(new DragCheckTouchInterceptor(getActivity(), mListView, mListAdapter));
			}

			if (mListInfo.isEditSelectableMode() && Global.isItemCanFocus()) {
				mListView.setItemsCanFocus(true);
			}
		}
	}

	@Override
	public boolean processOptionsMenuInFragment(MenuItem item) {
		return mLibraryEditImp.processOptionsMenuInFragment(item) ? true : super.processOptionsMenuInFragment(item);
	}

	/**
	 * Applies one checkbox change to the selection manager on the handler's thread, holding the
	 * checkbox, its row holder and the wanted state.
	 */
	class SelectProcess implements Runnable {

		PartialCheckBox checkbox;
		MusicAdapterHandler.EditHolder eh;
		boolean isChecked;

		public SelectProcess(PartialCheckBox checkbox, MusicAdapterHandler.EditHolder eh,
				boolean isChecked) {
			this.checkbox = checkbox;
			this.eh = eh;
			this.isChecked = isChecked;
		}

		@Override
		public void run() {
			// Checked again when run, because the row state can change between posting and
			// running; a change to the state already held does nothing.
			if (eh.checked != isChecked) {
				MLog.d("onCheckedChanged + view:" + eh.adapterType
						+ " isChecked:" + isChecked + " eh.cursorPosition:"
						+ eh.cursorPosition);
				if (isChecked) {
					mSelectManager.select(mListAdapter.getListInfo(), getCursor(),
							eh.cursorPosition, mCursorLock);
					MLog.d("onCheckedChanged select:"
							+ mSelectManager.isSelected(
									mListAdapter.getCategoryType(), getCursor(), eh.cursorPosition,
									mCursorLock));
				} else {
					mSelectManager.unselect(mListAdapter.getCategoryType(), getCursor(),
							eh.cursorPosition, mCursorLock);
					MLog.d("onCheckedChanged unselect:"
							+ mSelectManager.isSelected(
									mListAdapter.getCategoryType(), getCursor(), eh.cursorPosition, mCursorLock));
				}

				// Coalesce rapid check changes into a single delayed refresh
				mCloudEditListHandler
						.removeMessages(CloudEditListHandler.EVENT_ONLINE_UPDATE_CHECKED_CHANGED);
				// Example: three checks 30 ms apart each cancel the pending message, so one
				// refresh runs 100 ms after the last check.
				mCloudEditListHandler
						.sendEmptyMessageDelayed(
								CloudEditListHandler.EVENT_ONLINE_UPDATE_CHECKED_CHANGED,
								100);
			}
		}
	}

	@Override
	public void onCheckedChanged(ExtendedCheckable checkarable,
			boolean isChecked) {
		if (checkarable != null && mCloudEditListHandler != null) {
			// The checkable must be a PartialCheckBox whose tag is an EditHolder, or the casts
			// throw.
			PartialCheckBox checkbox = (PartialCheckBox) checkarable;
			MusicAdapterHandler.EditHolder eh = (MusicAdapterHandler.EditHolder) checkbox.getTag();
			MLog.d("onCheckedChanged willCheck:" + isChecked + " selected:"
					+ eh.checked + " adapterType:" + eh.adapterType
					+ " eh.groupPosition:" + eh.groupPosition
					+ " eh.cursorPosition:" + eh.cursorPosition);

			// Only a real change of state is posted, so repeated callbacks with the current state
			// add no work.
			if (eh.checked != isChecked) {
				mCloudEditListHandler.post(new SelectProcess(checkbox, eh,
						isChecked));
			}
		}
	}

	@Override
	public int[] getSelectedCount() {
		// The result gives the menu two counts, read as index 0 and index 1 in
		// updateCustomSelectionMenu.
		return mLibraryEditImp.getSelectedCount();
	}

	protected void updateCustomSelectionMenu() {
		if (mListInfo.isEditSelectableMode()) {
			MLog.w("devuser: updateCustomSelectionMenu");
			// Posted to the handler so the counts are read on its thread, after any SelectProcess
			// runnables posted earlier.
			mCloudEditListHandler.post(new Runnable() {
				@Override
				public void run() {
					int[] val = getSelectedCount();
					MLog.w("devuser: updateCustomSelectionMenu: " +val);
					// The menu is left unchanged when no menu was set or no counts came back.
					if (mCustomSelectionMenu != null && val != null)
						mCustomSelectionMenu.updateSelectionMenu(mListInfo
								.getCategoryType(), mListInfo.getEditMode(),
								val[0], val[1]);
				}
			});
		}
	}
	
	public Handler getCloudEditListHandler() {
		// Null until onCreateView has created the handler.
		return mCloudEditListHandler != null ? mCloudEditListHandler : null; 
	}
}
