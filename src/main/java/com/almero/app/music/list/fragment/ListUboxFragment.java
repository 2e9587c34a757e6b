/*
 * Shows the UPlusBox cloud song list as a ListView over a cursor on the local cloud song table,
 * and refreshes that table from the cloud service. A refresh starts from page selection, resume or
 * triggerByActivity, which post a request event to CloudListHandler. That event opens the
 * data-network warning dialog, and its DialogCallbackRunnable sends the song request. The response
 * listener hands the feed to the handler, which saves the feed's current DT and rewrites the table
 * on a worker thread. The handler then requeries, and onQueryComplete either swaps the cursor in
 * or shows the no-contents page. The why of each dialog (mDialogCallerType), a request status and
 * the current DT stored in shared preferences, and mCursorLock tie these steps together.
 */
package com.almero.app.music.list.fragment;

import com.almero.app.music.list.DefListCommon;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.cloud.CloudSession;
import com.almero.app.music.cloud.SessionFactory;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.adapter.SeparaterIndexedCursorAdapter;
import com.almero.app.music.list.adapter.helper.AdapterBindHelper;
import com.almero.app.music.list.adapter.helper.Indexbar;
import com.almero.app.music.list.component.DataNetworkWarningDialog;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.listener.MusicListCallbackRegister;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.DefListCommon.ListModeType;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.cloud.CloudCreator;
import com.almero.multimedia.cloud.UPlusBox;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.UPlusFeedData;

import java.util.ArrayList;
import java.util.List;

public class ListUboxFragment extends absSelectableBaseFragment implements QueryFactory.OnQueryCompleteListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	/**
	 * Reasons for showing the data-network dialog; DialogCallbackRunnable switches on them once
	 * the user confirms. NONE also means no dialog is pending, and the request event only opens a
	 * new dialog in that state.
	 */
	private static final int CHK_DIALOG_CALLER_NONE 			= -1;
	private static final int CHK_DIALOG_CALLER_START_LIST		= 0;
	private static final int CHK_DIALOG_CALLER_REFREASH 		= 1;
	private static final int CHK_DIALOG_CALLER_PLAYSONG 		= 2;
	private static final int CHK_DIALOG_CALLER_PLAYALLSONG 		= 3;
	private static final int CHK_DIALOG_CALLER_RESUME 			= 4;
	/**
	 * Created in onCreate on the main thread, so every posted event runs there; onStop sets it to
	 * null when the activity finishes, and the handler, response listener and worker thread check
	 * for that null.
	 */
	CloudListHandler mUboxHandler 			= null;
	private int mDialogCallerType							= CHK_DIALOG_CALLER_NONE;
	/**
	 * Last type passed to triggerUPlusBox; resume sets it to 0, and the value 101 makes the
	 * request event record the REFREASH caller instead of START_LIST.
	 */
	private int mUPlusQueryType								= 0;
	protected String mUplusSessionID						= null;
	/**
	 * Cloud kind passed to CloudCreator so that createCloud returns the UPlusBox client the
	 * requests cast it to.
	 */
	private static final int CLOUD_TYPE_UPLUSBOX			= 1;	
	private SkyProgressDialog	mLoadingDialog				= null;
	private SkyMusicPopupList	mInfoDialog					= null;
	//NoContents page
	View mNoContentPage = null;
	//Uplus Store Button
	private LinearLayout mLayoutUPlusStoreBtn				= null;
	private LinearLayout mLayoutUPlusStoreBtnLayer			= null;
	
	protected ListView mListView = null;	
	CloudSession mCloudSessionControl;
	
	/**
	 * Set by onContentsDBChanged while the activity is hidden, so onStart can run the deferred
	 * invalidate once.
	 */
	boolean mBackgroundUpdated;		
	boolean mLoadingPopup = false;
	
	DataNetworkWarningDialog mDataNetworkWarningDialog;
	
	/**
	 * Holds the tapped row until the user confirms the network dialog, because playSong runs later
	 * from DialogCallbackRunnable.
	 */
	PlayInfo mPlayInfo;
	static class PlayInfo{
		public PlayInfo(Cursor c, int position) {
			mPlayCursor = c;
			mPlayPosition = position;
		}
		Cursor mPlayCursor;
		int mPlayPosition;
	}
	
	
	private final boolean UBOX_DEBUG = true;
	private static final int DIALOG_INFO			= 0;
	private static final int DIALOG_CHECKBOX		= 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered here and unregistered in onDetach, so database and broadcast callbacks arrive
		// only while the fragment is attached.
		mCallbackRegister = new MusicListCallbackRegister(getActivity(), mPageInfo.getBroadcastMask(), mPageInfo, this);
		mCallbackRegister.register();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the UBOX category gets a session control; getUPlusBoxSessionID dereferences it, so
		// other categories must not reach the session paths.
		if (mPageInfo.isCategory(CategoryType.CATEGORY_UBOX)) {
			mCloudSessionControl = SessionFactory.getCloudSessionInstance(0, getActivity());
		}
		mQueryFactory = QueryFactory.getInstance(getActivity());
		mUboxHandler = new CloudListHandler();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int layout_id = R.layout.fragment_list_cloud;
		
		View view = inflater.inflate(layout_id, container, false);

		setListAdapter(view);
		
		createHintLayer(view);
		
		// Starts the first asynchronous query while the view is built; the cursor comes back
		// through onQueryComplete.
		queryList(1);

		return view;
	}
	
	/**
	 * Finds the list and no-contents views and, for the UBOX category only, installs the indexed
	 * cursor adapter and this fragment as click and long-click listener; other categories leave
	 * mIAdapter unset.
	 */
	void setListAdapter(View view){
		mListView = (ListView) view.findViewById(R.id.cloudlistview);
		
		setListHeaderView(mListView);
		
		//NoContents page
		mNoContentPage = (LinearLayout)view.findViewById(R.id.txtNoContentsPage);

		switch(mPageInfo.getCategoryType()) {
			case CATEGORY_UBOX:
				drawNoContentsPage(R.drawable.icon_u_plus_box_big, null, null);
				setUPlusBoxStoreView(view);
				if (mPageInfo.getCategoryType().isSearch()) {
					View listLayoutView = view.findViewById(R.id.list_layout);
					if (listLayoutView != null)
						listLayoutView.setFocusableInTouchMode(true);
				}

				// The adapter shares mCursorLock with the query and worker-thread code, so binding
				// never reads a cursor while it is being replaced.
				mIAdapter = new SeparaterIndexedCursorAdapter(getActivity(), mPageInfo, mPageInfo.getAdapterViewLayoutID(), this, this, mCursorLock);
				mListView.setAdapter((SeparaterIndexedCursorAdapter)mIAdapter);
				mListView.setOnItemClickListener(this);
				mListView.setOnItemLongClickListener(this);
				mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_fragment_listview_divider_color)));
				mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));
				((Indexbar.IndexScrollType)mListView).setScrollerType(2, true);
				break;
				
			default:
				break;
		}
	}

	@Override
	public void clearAdapter() {		
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Applies an update that arrived while hidden, but only if this fragment is the current
		// page; otherwise the flag stays set for a later start.
		if(mIActivity.isCurrentFragment(this) && mBackgroundUpdated) {
			mBackgroundUpdated = false;
			invalidateFragment(true);
		}
	}	

	@Override
	public void onResume() {
		super.onResume();
		
		switch(mPageInfo.getCategoryType()) {
			case CATEGORY_UBOX:
				resumeProcedureUPlusBox();
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Pending events are dropped only when the activity is finishing; a plain stop keeps the
		// handler so queued events still run later.
		if (getActivity().isFinishing()) {
			mUboxHandler.removeCallbacksAndMessages(null);
			mUboxHandler = null;
		}
	}
	
	@Override
	public void onDestroyView() {
		shutdownLoadingDialog();
		shutdownInfoDialog();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}	

	@Override
	public void onDetach() {
		mCallbackRegister.unregister();

		// The cursor is taken off the adapter before it is closed, so the adapter never holds a
		// closed cursor.
		Cursor cursor = mIAdapter.cmGetCursor();
		mIAdapter.cmChangeCursor((Cursor)null);
		if (cursor != null)
			cursor.close();

		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClearSelection() {
		super.onClearSelection();
	}

	@Override
	public void onContentsDBChanged(boolean selfChange, Uri uri) {
		if(UBOX_DEBUG) MLog.i("onContentsDBChanged visible:" + mActivityVisible);
		// Visible pages refresh rows at once without notifying a data change; hidden pages only
		// mark themselves for onStart.
		if (mActivityVisible == true) {
			invalidateFragment(false);
		} else {
			mBackgroundUpdated = true;
		}
	}
	
	@Override
	void onPageEmpty(boolean isEmpty) {
		if(UBOX_DEBUG) MLog.i("onPageEmpty isEmpty:" + isEmpty);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPageSelected() {
		super.onPageSelected();		
		// Selection mode, a detached fragment, or another activity on top skip the whole refresh.
		if (mPageInfo.isSelectable())
			return;

		if (getActivity() == null || !isForeground())
			return;

		MLog.e("BongBong", "onPageSelected");
		
		getActivity().invalidateOptionsMenu();
		
		if (ModelInfo.isUplusBoxUse() && mPageInfo.isCategory(CategoryType.CATEGORY_UBOX)){
			if (!Util.chkNetworkEnable(getActivity())) {
				return;
			}
			mUplusSessionID= getUPlusBoxSessionID();
			
			Cursor c = mIAdapter.cmGetCursor(); 
			// With no cursor yet, the stored current DT is reset to "0" so the next song request
			// asks for the list from the start rather than from the last sync point.
			if (c == null) {
				SharedPreferences prefs = getActivity().getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("key_uplus_current_dt", "0");
				edit.commit();
			}
			
			if (mUplusSessionID == null) {
				visibleNoContentsPage(true);
				// With no session the page shows the add-account text, and the 2001 code routed
				// through errorSendMessage also clears the stored session and the song table in
				// errorProcedure.
				drawNoContentsPage(R.drawable.icon_u_plus_box_big, getString(R.string.ubox_add_account), null);
				
				// unknown user error
				errorSendMessage(null, 2001);					
				
			} else {
				// Posted at the front so the request event runs before anything already queued; it
				// shows the network dialog only when no other dialog reason is pending.
				Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
				mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
			}
		}
	}

	@Override
	public void onPageUnSelected() {
		// Clearing the dialog reason on leaving the page lets the next selection open a fresh
		// network dialog.
		mDialogCallerType = CHK_DIALOG_CALLER_NONE;
		super.onPageUnSelected();
		shutdownLoadingDialog();
	}

	@Override
	public void onPlayingQueueChanged(int queueSize) {
		super.onPlayingQueueChanged(queueSize);
	}
	
	@Override
	public void onPlayingStatusChanged(Intent intent) {
		super.onPlayingStatusChanged(intent);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}	
	
	@Override
	public void OnUBoxSessionChanged(Intent intent) {
		super.OnUBoxSessionChanged(intent);
	}
	
	@Override
	public void onUserPresent() {
		super.onUserPresent();
	}
	
	@Override
	public void onViewHierachyChanged(boolean add, View parent, View child) {
		super.onViewHierachyChanged(add, parent, child);
	}
		
	@Override
	public void doCommand(int type, Object obj) {
		super.doCommand(type, obj);
	}
	
	/**
	 * Fills the header's sub text from the UBOX playlist count, for example 0 gives the
	 * no-playlist string and 3 gives "3 " followed by the Playlists string.
	 */
	protected void updateListHeaderView() {
		TextView subText = (TextView)mListHeaderView.findViewById(R.id.sub_text);
		
		int uboxPlaylistCount = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_UBOX_PLAYLIST, "", new DBInterfaceCommon.GetCountOptionParams());
		if (uboxPlaylistCount == 0)
			subText.setText(R.string.TitleNoPlaylist);
		else
			subText.setText(uboxPlaylistCount + " " + getString(R.string.Playlists));
	}

	private void drawNoContentsPage(int icon, String main, String sub) {
		ImageView txtNoContentPageIcon = null;
		TextView txtNoContentPageText = null;
		TextView txtNoContentPageSubText = null;
		LinearLayout layout = null;
		Button btnImportContents = null;
		
		if (getView() != null) {
			layout = (LinearLayout)getView().findViewById(R.id.txtNoContentsPage); 

			// disabled: the no-contents views are not looked up here
			if (mNoContentPage != null && false) {
				txtNoContentPageSubText = (TextView)mNoContentPage.findViewById(R.id.txtNoContentsSubTxt);
				txtNoContentPageText = (TextView)mNoContentPage.findViewById(R.id.txtNoContentsTxt);
				txtNoContentPageIcon = (ImageView)mNoContentPage.findViewById(R.id.txtNoContentsIcon);
				btnImportContents = (Button)mNoContentPage.findViewById(R.id.btnImportContents);
				
				mNoContentPage.setVisibility(TextView.VISIBLE);
				layout.setVisibility(LinearLayout.GONE);

				txtNoContentPageText.setVisibility(LinearLayout.GONE);
				if (btnImportContents != null)
					btnImportContents.setVisibility(LinearLayout.GONE);
			}
			
			if (txtNoContentPageIcon != null)
				txtNoContentPageIcon.setImageResource(icon);

			if (main != null && txtNoContentPageSubText != null) {
				txtNoContentPageSubText.setText(main);
				txtNoContentPageSubText.setSingleLine(false);
			}
		}
	}
	
	/**
	 * Swaps the list and the no-contents page so that exactly one of them is visible.
	 */
	public void visibleNoContentsPage(boolean fVisible){
		if(fVisible == true){
			mNoContentPage.setVisibility(TextView.VISIBLE);			
			mListView.setVisibility(LinearLayout.GONE);			
		}else{
			mNoContentPage.setVisibility(TextView.GONE);
			mListView.setVisibility(LinearLayout.VISIBLE);			
		}
	}
	
	@Override
	public PageInfoType getPageInfo(){
		return super.getPageInfo();
	}	
	
	@Override
	public IAdapterCommon getIAdapter() {
		return mIAdapter;
	}
	
	@Override
	public AbsListView getListView() {
		return mListView;
	}
	
	/**
	 * A data change notifies the adapter first; either way the header count is reloaded and the
	 * rows are redrawn.
	 */
	@Override
	public void invalidateFragment(boolean dataChanged) {
		if (dataChanged) {
			mIAdapter.cmNotifyDataSetChanged();
		}

		updateListHeaderView();
		mListView.invalidateViews();
	}
	
	/**
	 * Runs with the query result: an empty cursor shows the no-contents page and, for UBOX, either
	 * the no-content text when a session exists or a login request when none does.
	 */
	@Override
	public void onQueryComplete(Cursor cursor) {
		try {
			synchronized (mCursorLock) {
				if (ListUtil.isEmptyCursor(cursor)) {
					visibleNoContentsPage(true);
					
					switch(mPageInfo.getCategoryType()){
						case CATEGORY_UBOX:
							mUplusSessionID = getUPlusBoxSessionID();
							if (mUplusSessionID != null)
								drawNoContentsPage(R.drawable.icon_u_plus_box_big, getString(R.string.ubox_no_content), null);
							// Login with reason 0 posts no status reset, unlike the rapid path
							// that uses reason 2.
							if (mUplusSessionID == null)
								requetUPlusBoxLogin(0);
								
							break;
							
						default:
							break;
					}						
				} else {
					visibleNoContentsPage(false);
					// Only a non-empty cursor is handed to the adapter; an empty one leaves the
					// previous cursor in place behind the no-contents page.
					mIAdapter.cmChangeCursor(cursor);
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
		} finally {
			// The finally block passes the cursor to the base class even when the handling above
			// threw.
			super.onQueryComplete(cursor);
		}
	}
	
	@Override
	void queryList(int type){
		// Queries need an attached fragment, because the query factory and page info use the
		// activity.
		if(!isAdded()){
			if(UBOX_DEBUG) MLog.e("~!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! not attached");
			return;
		}
		synchronized (mCursorLock) {
			// Passes 1 when the request comes while another fragment is current (for example from
			// a tab change) and 0 when this fragment is current.
			boolean reqFromTab = mIActivity.isCurrentFragment(this) ? false : true;
			mQueryFactory.queryContents(reqFromTab ? 1 : 0, this, mPageInfo, new DBInterfaceHelper.MusicQueryWhereCondition(mPageInfo.getExtraValue()), -1, this);
		}
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// While an action mode is open the header is disabled and the store button layer is
		// hidden; onDestroyActionMode restores both.
		mListHeaderView.setEnabled(false);
		if (null != mLayoutUPlusStoreBtnLayer)
			mLayoutUPlusStoreBtnLayer.setVisibility(LinearLayout.GONE);
		return super.onCreateActionMode(mode, menu);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mListHeaderView.setEnabled(true);
		if (null != mLayoutUPlusStoreBtnLayer)
			mLayoutUPlusStoreBtnLayer.setVisibility(LinearLayout.VISIBLE);
		super.onDestroyActionMode(mode);
	}
	
	/**
	 * Compares the simple class name of the top activity of the running task with this fragment's
	 * activity. For example a short name ".ui.ListActivity" gives lastIndexOf 3, so idx is 4 and
	 * the result is "ListActivity"; a name with no dot gives idx 0 and is kept whole.
	 */
	private boolean isForeground() {
	    String className = null;
	    ActivityManager activitymanager = (ActivityManager)getActivity().getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningtaskinfo = activitymanager.getRunningTasks(1);
	    if (runningtaskinfo.size() > 0) {
	        className = runningtaskinfo.get(0).topActivity.getShortClassName();
	    }
	    
	    int idx = className.lastIndexOf(".") + 1;
	    String topActivityName = className.substring(idx);
	    String activityName = getActivity().getClass().getSimpleName();
	    
	    MLog.e("BongBong", " topActivityName : " + topActivityName);
	    MLog.e("BongBong", " activityName : " + activityName);	    
	    
	    return topActivityName.equals(activityName);
	}
	
	/**
	 * Closes any earlier loading dialog first so at most one is on screen, then shows a new one
	 * only for the current fragment.
	 */
	private void showLoadingDialog() {
		shutdownLoadingDialog();

		if (mIActivity.isCurrentFragment(this) && getActivity() != null && (mLoadingDialog == null || !mLoadingDialog.isShowing())) {
			mLoadingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), getString(R.string.progressTitleGetWebData), getString(R.string.progressGetWebData), true, null);
		}
	}
	
	/**
	 * With no activity the reference is kept, so a later call can still dismiss it.
	 */
	private void shutdownLoadingDialog() {
		if (getActivity() != null) {
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			mLoadingDialog = null;
		}
	}
		
	/**
	 * Shows a popup only for the current fragment while no info dialog is showing; the DIALOG_INFO
	 * type builds it with the callback cast to OnDialogInformationCallback.
	 */
	private void showInfoDialog(String mainMessage, String subMessage, int popupListId, Object callback, int type) {
		if (mIActivity.isCurrentFragment(this) && getActivity() != null && (mInfoDialog == null || !mInfoDialog.isShowing())){
			switch (type) {
				case DIALOG_INFO:
					mInfoDialog = ListUtils.showSkyInformPopupList(getActivity(), mainMessage, popupListId, 3, 
							(ListUtils.OnDialogInformationCallback)callback, null);
					break;			
			}
			mInfoDialog.setCancelable(true);			
		}
	}

	/**
	 * The warning dialog appears only for a visible, non-selectable, current page whose activity
	 * is not finishing; confirming runs DialogCallbackRunnable, and dismissing clears the pending
	 * reason.
	 */
	private void showDataNetworkDialog() {			
		MLog.d("showDataNetworkDialog");
		
		if (!mPageInfo.isSelectable() && mIActivity.isCurrentFragment(this) && !getActivity().isFinishing() && mActivityVisible == true) {
			try {
				mDataNetworkWarningDialog = new DataNetworkWarningDialog(this);
				mDataNetworkWarningDialog.setDismissListener(new DataNetworkWarningDialog.DimissListener() {
					@Override
					public void dismiss() {
						mDialogCallerType = CHK_DIALOG_CALLER_NONE;
					}					
				});
				mDataNetworkWarningDialog.showDialog(new DialogCallbackRunnable());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Carries out the action saved in mDialogCallerType once the user accepts the data-network
	 * warning. It always clears the reason afterwards so the next request event can open a new
	 * dialog.
	 */
	private class DialogCallbackRunnable implements Runnable {
		@Override
		public void run() {
			switch (mDialogCallerType) {
				case CHK_DIALOG_CALLER_START_LIST:
				// Start and refresh go through processUPlusBoxRequest, which skips the request
				// while another one is marked in flight.
				case CHK_DIALOG_CALLER_REFREASH:
					visibleNoContentsPage(false);

					if (mPageInfo.getCategoryType() == CategoryType.CATEGORY_UBOX)
						processUPlusBoxRequest();
					break;
					
				case CHK_DIALOG_CALLER_PLAYSONG:
					playSong();
					break;
					
				case CHK_DIALOG_CALLER_PLAYALLSONG:
					playAllSong();
					break;	
					
				// Resume calls the song request directly and bypasses the in-flight check.
				case CHK_DIALOG_CALLER_RESUME:
					if (mPageInfo.getCategoryType() == CategoryType.CATEGORY_UBOX)
						requestUPlusBoxRequestSongs();
					break;					
					
				default:
					break;
			}	
			
			mDialogCallerType = CHK_DIALOG_CALLER_NONE;
		}
	}	
	
	private void shutdownInfoDialog() {
		if (mIActivity.isCurrentFragment(this)) {
			if (mInfoDialog != null) {
				mInfoDialog.dismiss();
			}
			mInfoDialog = null;
		}		
	}	
			
	/**
	 * Returns whatever the session control holds, cast to String; null is read everywhere as "no
	 * account".
	 */
	private String getUPlusBoxSessionID(){
		return (String)mCloudSessionControl.getSession();
	}	

	/**
	 * On resume with a session, a current page and a 3G or Wi-Fi connection, asks through the
	 * network dialog to fetch songs again. Without a session it shows the add-account page; with a
	 * session but another current page it does nothing.
	 */
	private void resumeProcedureUPlusBox() {
		mUplusSessionID= getUPlusBoxSessionID();
		MLog.e("BongBong", "resumeProcedureUPlusBox");
		if (mUplusSessionID != null && mIActivity.isCurrentFragment(this)) {
			Cursor c = mIAdapter.cmGetCursor();
			if (c == null) {
				getActivity();
				SharedPreferences prefs = getActivity().getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putString("key_uplus_current_dt", "0");
				edit.commit();
			}
			
			if (MusicLibraryUtils.is3GDataConnected(getActivity()) || MusicLibraryUtils.isWIFIDataConnected(getActivity())) {
				mUPlusQueryType = 0;
				mDialogCallerType = CHK_DIALOG_CALLER_RESUME;
				showDataNetworkDialog();
			}
		} else if (mUplusSessionID == null){
			visibleNoContentsPage(true);
			drawNoContentsPage(R.drawable.icon_u_plus_box_big, getString(R.string.ubox_add_account), null);
		}
	}		
	
	/**
	 * The request status in preferences acts as a guard. For example a second tap within the same
	 * second sees status 1 and only schedules another reset instead of sending a second request.
	 */
	private void processUPlusBoxRequest(){
		int status = getCloudReqStatus();
		if (status != 1){
			setCloudReqStatus(1);
			requestUPlusBoxRequestSongs();
		} else {
			checkTimeoutAndReset(1);
		}
	}
	
	/**
	 * Builds a fresh UPlusBox client per request, wires it to mResponseListener, and sends the
	 * session id with the stored current DT. The stored value must parse as a long, and "0" asks
	 * for everything.
	 */
	private void requestUPlusBoxRequestSongs(){
		CloudCreator creator = new CloudCreator(CLOUD_TYPE_UPLUSBOX, getActivity());
		UPlusBox ubox = (UPlusBox) creator.createCloud();

		ubox.initCloud();
		ubox.setOnResonseListener(mResponseListener);
		
		if (mIActivity.isCurrentFragment(this)){		
			showLoadingDialog();
		}
		
		{
			SharedPreferences prefs = getActivity().getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
			String tempCurrentDT = prefs.getString("key_uplus_current_dt", "0");				
			ubox.requestSongs(mUplusSessionID, Long.parseLong(tempCurrentDT.trim()));
		}
		// Marks the request in flight and schedules the reset one second later, so the guard in
		// processUPlusBoxRequest holds for at most that long unless a reply or error clears it
		// sooner.
		setCloudReqStatus(1);
		
		checkTimeoutAndReset(1);
	}	
	
	/**
	 * Used when triggerUPlusBox gets type 101 with no session: it logs in with reason 2 only when
	 * no song request is marked in flight.
	 */
	private void queryProcessForRapid() {
		int status = getCloudReqStatus();
		if (status != 1) {
			setCloudReqStatus(2);
			requetUPlusBoxLogin(2);		
		}
	}
	
	/**
	 * Login failures thrown here are only printed; a reason of 2 schedules the one-second status
	 * reset, and other reasons schedule nothing.
	 */
	private void requetUPlusBoxLogin(int reason) {
		try {
			CloudCreator creator = new CloudCreator(CLOUD_TYPE_UPLUSBOX, getActivity());
			UPlusBox ubox = (UPlusBox) creator.createCloud();

			ubox.initCloud();
			ubox.setOnResonseListener(mResponseListener);
			ubox.logIn();

		} catch(Exception e) {
			e.printStackTrace();		
		}

		if (reason == 2)
			checkTimeoutAndReset(2);
	}		

	/**
	 * Replies are ignored unless this fragment is current. With the handler gone only the status
	 * is reset; code 1 with data posts the feed to the handler, code 1 with null data does
	 * nothing, and any other code goes to the error path.
	 */
	AbstractMultimediaClient.OnResponseListener mResponseListener = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object data, int statusCode) {		
			if (mIActivity.isCurrentFragment(ListUboxFragment.this)) {
				if (mUboxHandler == null) {
					setCloudReqStatus(0);
				} else {
					Message mainHandlerMsg;
					switch(statusCode) {
						case 1:
							if (data != null) {
								switch(mPageInfo.getCategoryType()) {
									case CATEGORY_UBOX:
										mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_COMPLETE_UPLUS_GET_MUSIC_CONTENTS);
										mainHandlerMsg.obj = data;
										mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
										break;
				
									default:
										break;
								}							
							}
							break;
				
						default:											
							errorSendMessage(data, statusCode);
							break;
					}
				}
			}	
		}
	};

	/**
	 * Posts the status reset one second ahead; reqType rides in arg1, and the handler resets any
	 * non-zero status to 0.
	 */
	private void checkTimeoutAndReset(int reqType){
		Message mainHandlerMsg;
		mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC);
		mainHandlerMsg.arg1 = reqType;
		mUboxHandler.sendMessageDelayed(mainHandlerMsg, 1000);		
	}
	
	/**
	 * In selection mode the store button layer is hidden and no click listener is set; otherwise a
	 * click sends an implicit intent for the store action, and a missing target activity is only
	 * logged.
	 */
	private void setUPlusBoxStoreView(View view){
		mLayoutUPlusStoreBtnLayer = (LinearLayout)view.findViewById(R.id.uboxstore_btn_layout);
		
		if (mPageInfo.isSelectable()){
			mLayoutUPlusStoreBtnLayer.setVisibility(LinearLayout.GONE);
		} else {
			mLayoutUPlusStoreBtnLayer.setVisibility(LinearLayout.VISIBLE);		
		
			mLayoutUPlusStoreBtn = (LinearLayout)view.findViewById(R.id.uboxstore_btn);
			mLayoutUPlusStoreBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("lg.uplusbox.intent.action.MUSIC_STORE");
					intent.putExtra("extra_category_sequence", 0x00);
					try{
						startActivity(intent);
					} catch (ActivityNotFoundException ex){
						MLog.e("U+Box Activity Not Found!!");
					}				  
				}
			  });
		}
	}
	
	private void setUPlusBoxSessionIDReset() {
		if (getActivity() != null) {
			mCloudSessionControl.sessionInit();
		}
	}	
	
	/**
	 * Kept in shared preferences rather than a field, so every fragment instance using this
	 * preference file sees the same value; 0 is idle, 1 a song request, 2 a rapid login. Without
	 * an activity nothing is written.
	 */
	private void setCloudReqStatus(int status){
		if (getActivity() != null) {
			SharedPreferences prefs = getActivity().getSharedPreferences("cloud_reqstatus_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putInt("key_cloud_sessionid_req_status", status);
			edit.commit();
		}
	}
	
	/**
	 * Reads 0 (idle) when no value was stored or the fragment has no activity.
	 */
	private int getCloudReqStatus(){
		return getActivity() != null ? getActivity().getSharedPreferences("cloud_reqstatus_pref", Context.MODE_PRIVATE).getInt("key_cloud_sessionid_req_status", 0) : 0;
	}
	
	/**
	 * Maps error codes to popups. Code 2001 also clears the session id, deletes every cached cloud
	 * song row, resets the session control and shows the empty page; codes not listed show
	 * nothing.
	 */
	private void errorProcedure(int code, String errorMsg){
		if (getActivity() != null) {
			shutdownInfoDialog();
			switch (code){
				case 2001 :
					mUplusSessionID = null;
					getActivity().getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);

					setUPlusBoxSessionIDReset();
					
					visibleNoContentsPage(true);
					showInfoDialog(getString(R.string.uplusbox_session_error), null, 0, null, DIALOG_INFO);
					break;
					
				case 2020 :
				case 2021 :
				case 2022 :
				case 2023:
					showInfoDialog(getString(R.string.uplusbox_traffic_over), null, 0, null, DIALOG_INFO);
					break;
				case 1000:
				case 9999:
					showInfoDialog(getString(R.string.uplusbox_system_error), null, 0, null, DIALOG_INFO);
					break;
				case 101:
					showInfoDialog(getString(R.string.popupNetworkUnavailable), null, 0, null, DIALOG_INFO);
					break;
			}
		}
	}
	
	/**
	 * Closes the loading dialog and clears the request status at once, then lets the handler show
	 * the popup at the front of its queue; the handler must still exist when this runs.
	 */
	private void errorSendMessage(Object obj, int code){
		shutdownLoadingDialog();
		
		setCloudReqStatus(0);
		Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_ERROR_PROCESS);
		mainHandlerMsg.arg2 = code;
		mainHandlerMsg.obj = obj;
		mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
	}

	/**
	 * The table rewrite runs on a new thread with the application context, so it does not hold the
	 * activity and does not block the main thread.
	 */
	private void parseUPlusBoxContents(FeedData data){
		if (getActivity() != null){
			UPlusDataBoxDatabaseTask runnableTask = new UPlusDataBoxDatabaseTask(getActivity().getApplicationContext(), data);
			Thread th = new Thread(runnableTask , "UplusDataBoxDatabaseTask");
			th.start();		
		}		
	}		
	
	private void parseContents(FeedData data){
		switch (mPageInfo.getCategoryType()){
		case CATEGORY_UBOX:
			parseUPlusBoxContents(data);
			break;
			
		default:
			break;
		}		
	}
	
	/**
	 * Entry point for the activity to pass a session id and a query type to the page; only the
	 * UBOX category acts on it.
	 */
	public void triggerByActivity(Object obj, int type) {
		switch (mPageInfo.getCategoryType()){
			case CATEGORY_UBOX:
				triggerUPlusBox(obj, type);
				break;
			
			default:
				break;
		}
	}
	
	/**
	 * Adopts the session id passed in, then picks the page state by type: -101 and 1 show the
	 * empty page; -1 shows it only when the song table is empty; 2 also requests songs when the
	 * table is empty; -100 always requests; 101 logs in when there is no session and otherwise
	 * resets the current DT to "0" and requests a full refresh.
	 */
	private void triggerUPlusBox(Object obj, int type){
		if (getActivity() != null && ModelInfo.isUplusBoxUse()){
			mUplusSessionID = (String)obj;
			mUPlusQueryType = type;

			if (mUPlusQueryType == -101){
				visibleNoContentsPage(true);
			} else if (mUPlusQueryType == -1){
				if (isDBEmpty())
					visibleNoContentsPage(true);
				else
					visibleNoContentsPage(false);					
			} else if (mUPlusQueryType == 1){
				visibleNoContentsPage(true);
			} else if (mUPlusQueryType == 2){
				if (isDBEmpty()){
					visibleNoContentsPage(true);
					
					Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
					mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
				} else {
					visibleNoContentsPage(false);
				}
				
			} else if (mUPlusQueryType == -100){
				Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
				mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
			} else if (mUPlusQueryType == 101){
				if (mUplusSessionID == null){				
	        		Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_RAPID_UPLUS_MUSIC);
	        		mUboxHandler.sendMessage(mainHandlerMsg);
				} else {
					SharedPreferences prefs = getActivity().getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("key_uplus_current_dt", "0");
					edit.commit();

					// Clearing the reason here lets the request event open the network dialog even
					// if an earlier one was left pending.
					mDialogCallerType = CHK_DIALOG_CALLER_NONE;					
					
					Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
					mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);						
				}
			}
		}
	}
		
	/**
	 * Counts rows in the local UBOX song table, so it reflects the last sync and not the server.
	 */
	private boolean isDBEmpty() {
		int count = 0;
		count = DBInterfaceCommon.getCountList(getActivity(), CategoryType.CATEGORY_UBOX, "", new DBInterfaceCommon.GetCountOptionParams());
		
		return (count == 0) ? true : false;
	}
	
	/**
	 * Plays the row saved in mPlayInfo; if that cursor was closed while the dialog was open, the
	 * adapter's current cursor is used with the saved position.
	 */
	private void playSong() {
		MusicItemInfo itemInfo = null;
		boolean launchPlayback = false;
		
		if (getActivity() != null) {
			itemInfo = MusicLibraryUtils.getCurrentPlaying(getService());
			
			if (mPlayInfo.mPlayCursor.isClosed())
				mPlayInfo.mPlayCursor = mIAdapter.cmGetCursor();
			
			if (itemInfo != null){
				// When the tapped row is the song already playing, playback is relaunched and the
				// buffering popup is skipped.
				if (itemInfo.lAudioID == CursorUtils.getMediaID(CategoryType.CATEGORY_UBOX, mPlayInfo.mPlayCursor)){
					launchPlayback = true;
				}				
			}
			
			if (mBufferingProgress != null)
				mBufferingProgress.dismissAllowingStateLoss();

			if (!launchPlayback){
    			mBufferingProgress = SkyDialogFragment.showLoadingPopupList(
						getActivity(), 
						R.string.progressTitlePrepare, 
						R.string.progressPlaying, 
						true);
			}

			PlayInterface IPlayer = new PlayInterface(this);
			IPlayer.playSong(mPageInfo, mPlayInfo.mPlayCursor, mCursorLock, PlayInterface.PlayerCallerType.LIST, launchPlayback, mPlayInfo.mPlayPosition, 0, null);			
		}
	}
	
	/**
	 * Plays the whole adapter cursor from position 0 with launch set to true.
	 */
	private void playAllSong() {
		PlayInterface IPlayer = new PlayInterface(this);
		IPlayer.playSong(mPageInfo, mIAdapter.cmGetCursor(), mCursorLock, PlayInterface.PlayerCallerType.LIST, true, 0, 0, null);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> listview, View adapterView, int _position, long id) {
		// A true result from setButtonLock swallows the click, so taps in quick succession start
		// at most one action.
		if (setButtonLock(1000, 1L)) {
			return;
		}

		if (getActivity() == null)
			return;

		// Header rows come first in the ListView, so the raw position is shifted; with one header,
		// tapping raw row 1 gives adapter position 0 and the header itself gives -1.
		final int position = _position - mListView.getHeaderViewsCount();

		
		if (position == -1) {
			if (mPageInfo.isEditMode(ListModeType.NORMAL)) {
				LaunchActivity.startSubListActivity(getActivity(), CategoryType.CATEGORY_UBOX_PLAYLIST, "");
			}
			return;
		}

		// separator view인 경우는 아무일도 나지 않는다.
		if (mIAdapter.cmGetViewType(position) == IAdapterCommon.AdapterViewType.SEPARATER_VIEW)
			return;
		
		if (mPageInfo.isSelectable()) {			
			CheckableImageView checkbox = (CheckableImageView)adapterView.findViewById(R.id.main_icon);
			// The selection parameter was attached to the row's checkbox as a tag when it was
			// bound; toggling runs asynchronously and reports back through onSelectChanged.
			SelectCallbackParam param = (SelectCallbackParam)checkbox.getTag(R.id.tag_id_adapter_select_id);
			AdapterBindHelper.toggleSelect(mSelectManager, this, param, mCursorLock, new SelectManager.AsyncSelectDoneListener() {
				@Override
				public void onSelectDone() {
					onSelectChanged(true, null);
				}
			});
			
		} else if (mPageInfo.isEditMode(ListModeType.NORMAL)) {
			synchronized (mCursorLock) {
				// Playback
				switch (mPageInfo.getCategoryType()) {
					case CATEGORY_UBOX:
						// The position is mapped through cmGetItemPosition because the adapter's
						// rows include separators that have no cursor row.
						mPlayInfo = new PlayInfo(mIAdapter.cmGetCursor(), mIAdapter.cmGetItemPosition(position));
						mDialogCallerType = CHK_DIALOG_CALLER_PLAYSONG;
						showDataNetworkDialog();
						break;
						
					default:
						break;
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> listview, View view, int position, long id) {
		if (mPageInfo.isSelectable())
			return false;

		synchronized (mCursorLock) {
			// Header rows give negative positions and do not start an action mode.
			position -= mListView.getHeaderViewsCount();
			if (position < 0)
				return false;
		}

		startActionMode(view.findViewById(R.id.main_icon), true);
		return true;
	}

	@Override
	ChildListViewManager getChildListManager() {
		return null;
	}
	
	/**
	 * Runs the cloud sync steps on the main thread in order: a request event opens the network
	 * dialog, a contents event saves the current DT and starts the table rewrite, a parse-complete
	 * event requeries, and error and reset events close out the request status. Events posted
	 * after the activity finishes or the handler is cleared are ignored.
	 */
	public class CloudListHandler extends Handler { 
		public static final int EVENT_COUNTDOWN_LATCH_RELEASE 				= 101;
		
		public static final int EVENT_ONLINE_HANDLER_BASE 					= 0;
		public static final int EVENT_QUERY_COMPLETE_UPLUS_SESSIONID 		= EVENT_ONLINE_HANDLER_BASE + 1;
		public static final int EVENT_QUERY_COMPLETE_UPLUS_GET_MUSIC_CONTENTS 		= EVENT_ONLINE_HANDLER_BASE + 2;
		public static final int EVENT_PARSE_COMPLETE_UPLUS_MUSIC_CONTENTS 	= EVENT_ONLINE_HANDLER_BASE + 3;

		public static final int EVENT_QUERY_REQUEST_UPLUS_MUSIC 			= EVENT_ONLINE_HANDLER_BASE + 4;
		public static final int EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC 		= EVENT_ONLINE_HANDLER_BASE + 5;
		public static final int EVENT_QUERY_REQUEST_RAPID_UPLUS_MUSIC 		= EVENT_ONLINE_HANDLER_BASE + 6;
		
		public static final int EVENT_QUERY_ERROR_PROCESS 			= EVENT_ONLINE_HANDLER_BASE + 100;	
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (mUboxHandler == null || getActivity() == null)
				return;
			
			switch (msg.what) {			
				case EVENT_QUERY_REQUEST_UPLUS_MUSIC:
					if (Util.chkNetworkEnable(getActivity()) == false) {
						shutdownInfoDialog();
						showInfoDialog(getString(R.string.popupNetworkUnavailable), null, 0, null, DIALOG_INFO);					
					} else {
						// A request is offered only with a session and no dialog already pending;
						// a refresh type of 101 records REFREASH and any other type records
						// START_LIST.
						if (mUplusSessionID != null && mDialogCallerType == CHK_DIALOG_CALLER_NONE) {
							mDialogCallerType = (mUPlusQueryType == 101) ? CHK_DIALOG_CALLER_REFREASH : CHK_DIALOG_CALLER_START_LIST;
							showDataNetworkDialog();
						}
					}
					break;
					
				
				case EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC:
					int reset_status = getCloudReqStatus();
					
					if (reset_status != 0) {
						setCloudReqStatus(0);
					}
					break;
											
				case EVENT_QUERY_COMPLETE_UPLUS_SESSIONID:
					break;
										
				case  EVENT_QUERY_COMPLETE_UPLUS_GET_MUSIC_CONTENTS:
					visibleNoContentsPage(false);
					// The current DT from this reply is stored before parsing, so the next request
					// continues from this sync point.
					String tempCurrentDT = ((UPlusFeedData)msg.obj).getCurrentDT();
					SharedPreferences prefs = getActivity().getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("key_uplus_current_dt", tempCurrentDT);
					edit.commit();
					
					parseContents((FeedData)msg.obj);
					break;

			
				// The worker thread has finished writing the table: the menu is refreshed, the
				// loading dialog closed, the status cleared and the list queried again, which
				// reaches onQueryComplete.
				case EVENT_PARSE_COMPLETE_UPLUS_MUSIC_CONTENTS:
					getActivity().invalidateOptionsMenu();
					shutdownLoadingDialog();
					setCloudReqStatus(0);					
					queryList(1);
					break;
					
				case EVENT_QUERY_ERROR_PROCESS:
					errorProcedure(msg.arg2, (String)msg.obj);
					break;
					
				case EVENT_QUERY_REQUEST_RAPID_UPLUS_MUSIC:
					queryProcessForRapid();
					break;

			}
		}	
	}
	
	/**
	 * Replaces the cached UPlusBox song rows with one feed. It holds mCursorLock for the whole
	 * rewrite, so the adapter never reads the table halfway through.
	 */
	private class UPlusDataBoxDatabaseTask implements Runnable{
		private Context mContext;
		private FeedData mData;
		
		public UPlusDataBoxDatabaseTask(Context context, FeedData data){
			mContext = context;
			mData = data;
		}
		
		@Override
		public void run() {
			synchronized (mCursorLock) {
				ArrayList<UPlusFeedData.FileList> arrayData = (ArrayList<UPlusFeedData.FileList>)mData.getItems();
				UPlusFeedData.FileList tempNode;
				int size = arrayData.size();
				// Total > 0 && size = 0 은 쿼리 결과 에러로 가정:: DB 지우지 않고 그대로 사용
				if (mData.getTotal() > 0 && size == 0) {
					shutdownLoadingDialog();
				} else {
					// The table is emptied before the insert, so a feed with total 0 and no items
					// leaves an empty table, and the requery that follows shows the no-contents
					// page.
					mContext.getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
					
					ArrayList<ContentValues> arrayContentValue = new ArrayList<ContentValues>();
                    
				    for(int i = 0; i < size; i++) {
				    	tempNode = arrayData.get(i);

				    	MLog.e("===========================================");
				    	MLog.e("BongBong", "AlbumImgURL : " + tempNode.getAlbumImgURL());
				    	MLog.e("BongBong", "Album title : " + tempNode.getAlbumTitle());
				    	MLog.e("BongBong", "Artist Name : " + tempNode.getArtistName());
				    	MLog.e("BongBong", "Bit Rate    : " + tempNode.getBitRate());
				    	MLog.e("BongBong", "File Type   : " + tempNode.getType());
				    	MLog.e("BongBong", "duration    : " + tempNode.getDuration());
				    	MLog.e("BongBong", "file size   : " + tempNode.getFileSize());
				    	MLog.e("BongBong", "Cloud DT      : " + tempNode.getRegDT());
				    	MLog.e("BongBong", "Song ID     : " + tempNode.getSongID());
				    	MLog.e("BongBong", "Song Title  : " + tempNode.getSongTitle());
				    	MLog.e("BongBong", "File Name  : " + tempNode.getFileName());				    	

				    	arrayContentValue.add(makeContentValue(tempNode));
				    }
 
				    if (arrayContentValue.size() > 0) {
						mContext.getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
						
						ContentValues[] values = arrayContentValue.toArray(new ContentValues[arrayContentValue.size()]);
 
						mContext.getContentResolver().bulkInsert(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, values);
					}
    
					// With the handler still present, its parse-complete event closes the dialog
					// and requeries; without it only the loading dialog is closed.
					if (mUboxHandler != null) {
						Message mainHandlerMsg = mUboxHandler.obtainMessage(CloudListHandler.EVENT_PARSE_COMPLETE_UPLUS_MUSIC_CONTENTS);
						mUboxHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
					} else {
						shutdownLoadingDialog();
					}
				}
			}
		}		
		
		/**
		 * Maps one feed entry to the song table's column names; every value is put as returned,
		 * nulls included.
		 */
		private ContentValues makeContentValue(UPlusFeedData.FileList data){
			ContentValues value = new ContentValues();
			value.put("Title", data.getSongTitle());
			value.put("fileID", data.getSongID());
			value.put("fileName", data.getFileName());
			value.put("Artist", data.getArtistName());
			value.put("Album", data.getAlbumTitle());
			value.put("fileSize", data.getFileSize());
			value.put("Playtime", data.getDuration());
			value.put("ModifyTime", data.getRegDT());
			value.put("Bitrate", data.getBitRate());
			value.put("AlbumUrl", data.getAlbumImgURL());
			value.put("DownUrl", data.getDownLoadURL());
			
			return value;
		}
	}	
}
