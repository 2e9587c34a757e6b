/*
 * Shows the songs of a cloud music account, kept in a local content-provider table, and refreshes
 * that table from the remote UPlusBox service. A refresh starts from onResume, onPageSelected or
 * triggerByActivity and usually becomes an EVENT_QUERY_REQUEST_UPLUS_MUSIC message on
 * CloudListHandler. That message passes a mobile-data warning dialog, then processUPlusBoxRequest
 * and requestUPlusBoxRequestSongs. The response comes back through mResponseListener, and its
 * items are written by UPlusDataBoxDatabaseTask on a separate thread. QueryListTask then re-reads
 * the table, and afterQuery hands the cursor to the adapter. Two shared-preference values
 * coordinate these steps: a request status (0 idle, 1 song request, 2 login) and the last date
 * string sent back by the server.
 */
package com.almero.app.music.fragments;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.adapter.CloudNormalAdapter;
import com.almero.app.music.adapter.MusicAdapterHandler;
import com.almero.app.music.cloud.CloudSession;
import com.almero.app.music.cloud.SessionFactory;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MenuTable;
import com.almero.app.music.view.IndexbarEx;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.cloud.CloudClient;
import com.almero.multimedia.cloud.CloudCreator;
import com.almero.multimedia.cloud.OnResponseCloudListener;
import com.almero.multimedia.cloud.UPlusBox;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.vendor.UPlusFeedData;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A list fragment for cloud music categories. The expandable-list callbacks it implements do
 * nothing, and all real work is tied to the UPlusBox category.
 */
public class LibraryListCloud extends LibraryBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
                                                               ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener,
                                                               ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener {
    
    /**
     * Shared normal-mode helper obtained through getInstance. Quick-menu actions, option-menu
     * handling and play-all are delegated to it.
     */
    ListNormalModeImp mListNormalModeImp;
    
    MenuTable mQuickMenuInfo ;
    
    /**
     * Static, so every instance of this fragment shares it. It holds the first activity seen by
     * onCreate and serialises query submission and the start of the database thread.
     */
    static private Object mRequestLock = null;
    
    protected LinearLayout      mNoContentPage      = null;
    protected ImageView         mNoContentImgView   = null;
    protected TextView          mNoContentTextMainView    = null;
    protected TextView          mNoContentTextSubView    = null;
    protected ListView          mListView           = null;
    protected Button            mStoreBtn           = null;
    protected MusicAdapterHandler     mListAdapter    = null;
    /**
     * Last cursor produced by a background query or by the cloud response handler. onDestroy
     * closes it if it is still open.
     */
    protected Cursor            mManagingCursor     = null;
    
    private SkyProgressDialog   mLoadingDialog      = null;
    private SkyMusicPopupList   mInfoDialog  = null;

    /**
     * Session id of the cloud account. Null means there is no session, and the empty page then
     * shows the add-account prompt instead of requesting songs.
     */
    protected String            mUplusSessionID     = null;
    
    /**
     * Type code last passed to triggerUPlusBox, and reset to 0 on resume. The value 101 makes the
     * mobile-data dialog remember a refresh instead of a list start.
     */
    private int                  mUPlusQueryType = 0;

    private final static int    QUERY_FEED_DONE             = 1;
    
    private static final int DIALOG_INFO                = 0;   
    private static final int DIALOG_CHECKBOX            = 1;
    
    private static final int CLOUD_TYPE_UPLUSBOX      = 1;
    
    private static final int CHK_DIALOG_CALLER_REFREASH      = 1;
    
    private static final int CHK_DIALOG_CALLER_START_LIST = 0;
    private static final int CHK_DIALOG_CALLER_PLAYSONG = 2;
    private static final int CHK_DIALOG_CALLER_PLAYALLSONG = 3;
    private static final int CHK_DIALOG_CALLER_RESUME = 4;
    private static final int CHK_DIALOG_CALLER_NONE = -1;
    
    /**
     * Remembers which action the mobile-data warning dialog should carry out when the user answers
     * yes. It is put back to CHK_DIALOG_CALLER_NONE after either answer, and while it is not NONE
     * the handler does not open a second warning.
     */
    private int                  mDialogCallerType = CHK_DIALOG_CALLER_NONE;
  
    /**
     * Holds the cursor, position and menu item of a pending play action, so it can run later from
     * the dialog callback.
     */
    private PlayInfo mPlayInfo = null;
    
    private CloudSession mCloudSessionControl = null;
    
    private LinearLayout mLayoutUPlusStoreBtn = null;
    
    /**
     * Set to true once in onDestroy. After that, the dialog helpers do nothing and QueryListTask
     * stops before querying.
     */
    protected Boolean mManagingOver = false;
    
    /**
     * True from the moment the tcloud song request is sent until its response arrives.
     */
    boolean mLoadingPopup = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first instance sets the static lock, so later instances synchronise on the same
        // object.
        if (null == mRequestLock) {
            mRequestLock = getActivity();
        }
        
        mQuickMenuInfo = new MenuTable();
        
        mListNormalModeImp = ListNormalModeImp.getInstance(this, mListInfo);
        
        mPlayInterface = new PlayInterfaceImp(this,mListNormalModeImp);
        
        // A session controller exists only for the UPlusBox category. Every path that reads the
        // session checks the category first.
        if(mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX ) {
            mCloudSessionControl = SessionFactory.getCloudSessionInstance(0, this.getActivity());
        }
        
        ListUtils.registerStatusListener(getActivity(), mPlayStatusListener);
        
        // The handler is created under the same lock that onDestroy uses when it clears the
        // handler and sets it to null.
        synchronized (mListHandlerLockObject) {
            mListHandler = new CloudListHandler();
        }        
        mPlayInfo = new PlayInfo();
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Refreshes only when this fragment is the current page and playlist editing is not
        // active.
        if (mIfActivity.isCurrentFragment(this)) {
            
            if(mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITPLAYLIST) == false) {
                switch (mListInfo.getCategoryType()) {
                    case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                        resumeProcedureUPlusBox();
                        break;                  
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Reads the session and, if the device has a network, asks for songs. On mobile data without
     * Wi-Fi it first shows a warning, unless the user chose to skip it. Without a session it turns
     * the empty page into the add-account prompt.
     */
    private void resumeProcedureUPlusBox(){
        mUplusSessionID = getUPlusBoxSessionID();
        
        if(mUplusSessionID != null) {
            
            if (mIfActivity.isCurrentFragment(this)) {
                Cursor c = this.getCursor();
                if(c == null) {
                    // No list loaded yet: reset the saved UPlusBox date so the whole list is requested
                    SharedPreferences prefs = this.getActivity().getSharedPreferences("uplus_sessionid_pref", 0);
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString("key_uplus_current_dt", "0");
                    edit.commit();   
                }
                
                // With neither mobile data nor Wi-Fi connected, nothing is requested and the
                // current list stays as it is.
                if (MusicLibraryUtils.is3GDataConnected(this.getActivity()) ||
                        MusicLibraryUtils.isWIFIDataConnected(this.getActivity())) {
                    mUPlusQueryType = 0;
                 
                    // Mobile data without Wi-Fi needs confirmation while the connect3GNoti
                    // preference is true, which is its default. Answering yes calls
                    // requestUPlusBoxRequestSongs through the CHK_DIALOG_CALLER_RESUME case.
                    if (MusicLibraryUtils.is3GDataConnected(this.getActivity()) && !MusicLibraryUtils.isWIFIDataConnected(this.getActivity())) {
                        boolean is3gconnectNoti = MusicLibraryUtils.getPreference(this.getActivity(), "connect3GNoti", true);
                        if(is3gconnectNoti) {
                            mDialogCallerType = CHK_DIALOG_CALLER_RESUME;
                            showInfoDialog(getString(R.string.popup3GNetworkWarning), getString(R.string.popupRememberDecision), 0, mDataNetworkDialogCallback, DIALOG_CHECKBOX);
                        } else {
                            requestUPlusBoxRequestSongs();
                        }
                    } else {
                        requestUPlusBoxRequestSongs();
                    }
                }                    
            }
        } else {
            // The text views exist only after setListAdapter has run on a real view, so they are
            // checked before use.
            if(mNoContentTextMainView != null && mNoContentTextSubView != null) {
                
                mNoContentImgView.setImageResource(R.drawable.icon_u_plus_box_big);                
                mNoContentTextMainView.setText(getActivity().getString(R.string.ubox_add_account));
                mNoContentTextMainView.setSingleLine(false);
            }
        }
    }    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {           
        // The adapter must exist before the query, because doAyncQueryList does nothing while
        // mListAdapter is null.
        setListAdapter();
        doAyncQueryList(false);
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is inflated. getView() then returns null, so setListAdapter
        // binds nothing and no query runs.
        View view = null;
        if( container == null) {
            view = null;
        } else {
            int layout_id = R.layout.fragment_list_cloud;
            view = inflater.inflate(layout_id, container, false);
        }
        return view;
    }    
    
    /**
     * Set ListView Adapter
     * @return void
     */
    protected void setListAdapter() {
        // Looks up the views, builds the adapter chain and sets up the context menu and index
        // scroller. Nothing happens when the fragment has no view.
        if (getView() != null) {                
            mListView           = (ListView)getView().findViewById(R.id.cloudlistview);
            mNoContentPage      = (LinearLayout)getView().findViewById(R.id.txtNoContentsPage);
            mNoContentTextMainView    = (TextView)getView().findViewById(R.id.txtNoContentsTxt);
            mNoContentTextSubView     = (TextView)getView().findViewById(R.id.txtNoContentsSubTxt);                
                    
            // Only the UPlusBox category hides the sub text, sets the large service icon and shows
            // the store button.
            if( mListInfo.isCategory(MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) ) {
                mNoContentTextSubView.setVisibility(View.GONE);
                mNoContentImgView   = (ImageView)getView().findViewById(R.id.txtNoContentsIcon);
                mNoContentImgView.setImageResource(R.drawable.icon_u_plus_box_big);
                
                setUPlusBoxStoreView();                
            }
            mListView.setOnItemClickListener(this);
            // The handler wraps a CloudNormalAdapter that starts with no cursor. afterQuery later
            // passes each new cursor to it through changeCursor.
            mListAdapter = new MusicAdapterHandler(getActivity(), this);
            CloudNormalAdapter CloudAdapter= new CloudNormalAdapter(getActivity(), mListAdapter,
                    null, mListInfo, mCursorLock);
            mListAdapter.setAdapter(CloudAdapter, mListView);
            mListView.setAdapter(CloudAdapter);
            mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
            mListView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.ListViewDividerHeight));

            // The context menu is registered only in normal edit mode. In other modes long presses
            // show no menu.
            if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
                registerForContextMenu(mListView);
            }            
            
            // Scroller settings: (0, false) in selectable edit mode, (2, true) for indexed list
            // types, and (1, false) otherwise.
            if(mListView instanceof IndexbarEx.IndexScrollType) {
                
                if(mListInfo.isEditSelectableMode()) {
                    ((IndexbarEx.IndexScrollType)mListView).setScrollerType(0, false);
                } else { 
                    if(mListInfo.isIndexedListType()) {
                        ((IndexbarEx.IndexScrollType)mListView).setScrollerType(2, true);
                    } else {
                        ((IndexbarEx.IndexScrollType)mListView).setScrollerType(1, false);
                    } 
                }
            }
        }
    }    
    
    @Override
    protected void doAyncQueryList(boolean isClearAdapter) {
        if(mListAdapter != null) {
            super.doAyncQueryList(isClearAdapter);

            synchronized(mRequestLock) {              
                queryList();
            }
        }
    }
    
    /**
     * Only the UPlusBox category queries. The task's constructor runs here on the calling thread,
     * and its run method runs on the shared executor.
     */
    private void queryList() {     
        switch (mListInfo.getCategoryType()) {
            case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                ExecutorServiceAllocHelper.getExecutor().execute(new QueryListTask(this.getActivity(), mListHandler, mListInfo, mCursorLock));
                break;
            default:
                break;
        }                      
    }
   
    /**
     * Status 1 means a song request was sent within the last second. In that case only another
     * reset is scheduled. For example, two triggers 200 ms apart send one request: the second sees
     * status 1 and only queues a reset that brings the status back to 0 about a second later.
     */
    private void processUPlusBoxRequest() {
        int status = getCloudReqStatus();
        if (status == 1) {
            checkTimeoutAndReset(1);
        } else {
            setCloudReqStatus(1);
            requestUPlusBoxRequestSongs();            
        }
    }
    
    /**
     * Builds a new UPlusBox client for each call, routes its answer to mResponseListener and sends
     * the stored date string with the session. A stored value that is not numeric makes
     * Long.parseLong throw NumberFormatException.
     */
    private void requestUPlusBoxRequestSongs() {
        CloudCreator creator = new CloudCreator(CLOUD_TYPE_UPLUSBOX, this.getActivity());
        UPlusBox ubox = (UPlusBox)creator.createCloud();
        ubox.initCloud();
        ubox.setOnResonseListener(mResponseListener);
        if (mIfActivity.isCurrentFragment(this)) {
            showLoadingDialog();
        }
        SharedPreferences prefs = this.getActivity().getSharedPreferences("uplus_sessionid_pref", 0);
        String tempCurrentDT = prefs.getString("key_uplus_current_dt", "0");
        ubox.requestSongs(mUplusSessionID, Long.parseLong(tempCurrentDT.trim()));

        // Marks a song request as in flight and schedules the status to return to idle after 1000
        // ms, even if no response has arrived.
        setCloudReqStatus(1);
        
        checkTimeoutAndReset(1);
    }
 
    /**
     * Logs in only when no song request is in flight. It marks status 2 before starting the login.
     */
    private void queryProcessForRapid() {
        int status = getCloudReqStatus();
        if (status != 1) {
            setCloudReqStatus(2);
            requetUPlusBoxLogin(2);
        }          
    }
    
    /**
     * Logs in with a new client that reports to mResponseListener. Only reason 2 schedules the
     * status reset. Reason 0, used by afterQuery, leaves the status unchanged.
     */
    private void requetUPlusBoxLogin(int reason) {
        CloudCreator creator = new CloudCreator(CLOUD_TYPE_UPLUSBOX, this.getActivity());
        UPlusBox ubox = (UPlusBox)creator.createCloud();
        ubox.initCloud();
        ubox.setOnResonseListener(mResponseListener);
        ubox.logIn();   
        if (reason == 2) 
            checkTimeoutAndReset(2);
    }

    /**
     * Queues EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC one second later. The handler ignores arg1 and
     * clears any non-zero status.
     */
    private void checkTimeoutAndReset(int reqType) {
        Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC);
        mainHandlerMsg.arg1 = reqType;
        mListHandler.sendMessageDelayed(mainHandlerMsg, 1000);
    }
   
    /**
     * Requests songs from cloud type 0 through a CloudClient whose answer goes to mCloudHandler.
     * That handler hides the loading dialog and clears mLoadingPopup.
     */
    private void requestTcloudSongs(Context context) {      
        CloudCreator creator = new CloudCreator(0, this.getActivity().getApplicationContext());
        CloudClient client = creator.createCloud();
        client.setOnResonseListener(mCloudHandler);
        if (mIfActivity.isCurrentFragment(this)) {
            showLoadingDialog();
        }
        client.requestSongs();
        mLoadingPopup = true;
    }
    
    /**
     * The store button lives in the activity layout, not in the fragment view. It is hidden in
     * selectable edit mode. Otherwise a tap starts the store action intent with category sequence
     * 0.
     */
    private void setUPlusBoxStoreView() {
        LinearLayout layout = (LinearLayout)getActivity().findViewById(R.id.uboxstore_btn_layout);
        
        if(mListInfo.isEditSelectableMode()) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            mLayoutUPlusStoreBtn = (LinearLayout)getActivity().findViewById(R.id.uboxstore_btn);            
            mLayoutUPlusStoreBtn.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction("lg.uplusbox.intent.action.MUSIC_STORE");
                    intent.putExtra("extra_category_sequence", 0);
                    startActivity(intent);
                }
            });
        }
    }
    
    /**
     * Returns whatever the session controller holds, cast to String. Null is read as "not logged
     * in".
     */
    private String getUPlusBoxSessionID() {
        return (String) mCloudSessionControl.getSession();
    }
    
    /**
     * Re-initialises the session controller only while the fragment is attached to an activity.
     */
    private void setUPlusBoxSessionIDReset() {
        if (this.getActivity() != null) {
            mCloudSessionControl.sessionInit();
        }
    }
    
    /**
     * The status lives in a preferences file rather than a field, so it is shared across the
     * process through that file. Writes made while detached are dropped.
     */
    private void setCloudReqStatus(int status) {
        if (this.getActivity() != null) {
            SharedPreferences prefs = this.getActivity().getSharedPreferences("cloud_reqstatus_pref", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("key_cloud_sessionid_req_status", status);
            edit.commit();
        }
    }
    
    /**
     * Returns 0, meaning idle, when no status has been written yet.
     */
    private int getCloudReqStatus() {
        SharedPreferences prefs = this.getActivity().getSharedPreferences("cloud_reqstatus_pref",0);
        return prefs.getInt("key_cloud_sessionid_req_status", 0);
    }
    
    /**
     * The codes are the failure values that mResponseListener passes in arg2. 1000 and 9999 show a
     * system error, 101 shows network unavailable, and 2020 to 2023 show traffic exceeded. Any
     * other code closes the dialog and shows nothing.
     */
    private void errorProcedure(int code, String errorMsg) {
        shutdownInfoDialog();
        switch (code) {
            case 1000:
            case 9999:
                showInfoDialog(getString(R.string.uplusbox_system_error), null, 0, null, 0);              
                break;
            case 101:
                showInfoDialog(getString(R.string.popupNetworkUnavailable), null, 0, null, 0);              
                break;
            // A session error drops the session, deletes every cached cloud song row,
            // re-initialises the session controller and switches to the empty page.
            case 2001:
                mUplusSessionID = null;
                this.getActivity().getContentResolver().
                delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
                setUPlusBoxSessionIDReset();
                mNoContentPage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                showInfoDialog(getString(R.string.uplusbox_session_error), null, 0, null, 0);
                break;
            case 2020:
            case 2021:
            case 2022:
            case 2023:
                showInfoDialog(getString(R.string.uplusbox_traffic_over), null, 0, null, 0);               
                break;
            default:
                break;
        }
    }    
        
    /**
     * The database rewrite runs on a new plain thread. The static lock covers only the thread's
     * start.
     */
    private void parseUPlusBoxContents(FeedData data) {
        UPlusDataBoxDatabaseTask runnableTask = new UPlusDataBoxDatabaseTask(this.getActivity().getApplicationContext(), data);
        synchronized(mRequestLock) {
            Thread th = new Thread(runnableTask);
            th.start();                
        }
    }
    
    private void parseContents(FeedData data) {
        switch (mListInfo.getCategoryType()) {
            case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                parseUPlusBoxContents(data);
                break;
            default:
                break;
        }
    }    

    /**
     * A non-empty cursor is given to the adapter under the cursor lock, which makes the adapter
     * responsible for it. When there is no adapter, activity interface or DB manager, the cursor
     * is closed here instead. A null or empty result shows the empty page.
     */
    protected void afterQuery(Cursor newCursor) {
        super.afterQuery();
        if(newCursor != null && newCursor.getCount() > 0) {           
            mNoContentPage.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            if(mListAdapter == null) {
                MLog.d("afterQuery - mListAdapter !!!!!!");
                newCursor.close();
            } else if( mIfActivity == null || mMusicDBManager == null) {
                newCursor.close();
            } else {  
                synchronized(mCursorLock) {
                    mListAdapter.changeCursor(newCursor);
                }
            }
        } else {     
            mNoContentPage.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            if(newCursor != null)
                newCursor.close();
            
            // For UPlusBox with an empty table, a session present means the generic no-content
            // text. No session triggers a login with reason 0, which schedules no status reset.
            if( mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) { 
                mUplusSessionID = getUPlusBoxSessionID();
                if (mUplusSessionID != null) {
                    if(mNoContentTextMainView != null && mNoContentImgView != null) {
                        mNoContentTextMainView.setText(getActivity().getString(R.string.TitleEmptyContentsMainString));
                        mNoContentImgView.setImageResource(R.drawable.nocontents_music_icon);
                    }
                }
                if (mUplusSessionID == null) { 
                    requetUPlusBoxLogin(0);
                }               
            } else {
                if(mNoContentTextMainView != null && mNoContentImgView != null) {
                    mNoContentTextMainView.setText(getActivity().getString(R.string.TitleEmptyContentsMainString));
                    mNoContentImgView.setImageResource(R.drawable.nocontents_music_icon);
                }
            }
            
        }
    }
    
    @Override
    public void onDialogDismissed(DialogInterface dialog, int dialog_id) {        
    }      
    
    @Override
    void invalidateListview() {
        if (mListView != null) {
            mListView.invalidateViews();
        }
    }    
    @Override
    public Cursor getCursor() {
        return mListAdapter != null ? mListAdapter.getListCursor() : null;
    }   
    
    @Override
    public void invalidateMainList() {
        if (mListView != null)
            mListView.invalidateViews();
    }

    @Override
    public void datasetChangeMainList() {
        // Asks the adapter helper to redraw rows from its current data without running a new
        // query.
        if (mListAdapter != null) {
            if(mListAdapter.getAdapterHelper() != null) {
                  mListAdapter.getAdapterHelper().notifyDataSetChanged();
            }
        }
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
        super.onDestroyView();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }   
    
    @Override
    public void onDestroy() {
        
        
        // Dialogs are closed before mManagingOver becomes true, because the shutdown helpers do
        // nothing once it is set.
        shutdownInfoDialog();
        shutdownLoadingDialog();
        // Marking the fragment over stops QueryListTask from starting a query. The last managed
        // cursor is closed if it is still open.
        synchronized(mManagingOver) {
            mManagingOver = true;
            if (mManagingCursor != null && !mManagingCursor.isClosed()) {
                mManagingCursor.close();
            }
        }
        
        
        // The handler is cleared and set to null under its lock. From then on, response listeners
        // and handleMessage see null and stop.
        synchronized (mListHandlerLockObject) {
            mListHandler.clearMessage();
            mListHandler = null;
        }
        ListUtils.unregisterStatusListener(getActivity(), mPlayStatusListener);
        
        super.onDestroy();
    }
     
    
    /**
     * The expandable-list callbacks are not used by this list. The click callbacks return false,
     * so those events stay unconsumed.
     */
    @Override
    public void onGroupCollapse(int groupPosition) {
        
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        
    }
   
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        
        // Only gives haptic feedback. Returning false leaves the long press unconsumed.
        MusicLibraryUtils.setHapticFeedBack(view, HapticFeedbackConstants.LONG_PRESS);
        
        return false;
    }    
    
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        
        // Button protection against repeated clicks
        if (setButtonLock(1000, 1L)) {
            return;
        }
        // A second lock with another key. Either lock being active ends the click.
        if (setButtonLock(1000, 4L)) {
            return;
        }
        
    
        // Rows of view type 1 do not respond to taps.
        if (mListAdapter != null && mListAdapter.getAdapterHelper() != null) {
            int viewType = mListAdapter.getAdapterHelper().getViewType(mListView, position);
            if (viewType == 1) {
                return;
            }                   
        }

        // The adapter helper maps the list position to a cursor row, so this row index can differ
        // from the list position.
        int cursorPosition = mListAdapter.getAdapterHelper().getManagedPosition(position);

        Cursor cursor = mListAdapter.getListCursor();
        
        if(cursor != null && cursor.getCount() > 0 ) {
            cursor.moveToPosition(cursorPosition);
            
            switch (mListInfo.getCategoryType()) {
                case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                    // Plays only in normal edit mode. The cursor and row are saved first, so the
                    // dialog's yes handler can play the same song later.
                    if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
                        mPlayInfo.setCursor(cursor);
                        mPlayInfo.setPosition(cursorPosition);
                        
                        // The same mobile-data rule as elsewhere applies. Any open info dialog is
                        // closed first, because showInfoDialog ignores requests while one is
                        // showing.
                        if (MusicLibraryUtils.is3GDataConnected(this.getActivity()) 
                                && !MusicLibraryUtils.isWIFIDataConnected(this.getActivity())) {
                            boolean is3gconnectNoti = MusicLibraryUtils.getPreference(this.getActivity(), "connect3GNoti", true);
                            if(is3gconnectNoti) {                                
                                mDialogCallerType = CHK_DIALOG_CALLER_PLAYSONG;
                                shutdownInfoDialog();
                                showInfoDialog(getString(R.string.popup3GNetworkWarning), getString(R.string.popupRememberDecision), 0, mDataNetworkDialogCallback, DIALOG_CHECKBOX);
                            } else {
                                playSong();
                            }
                        } else {
                            playSong();
                        }

                    }
                    break;
                default: break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Returns without building a menu when isNotEditMode(1000) is true.
        if(mListInfo.isNotEditMode(1000)) return;
        
        if (mListAdapter != null && mListAdapter.getAdapterHelper() != null) {
            int viewType = mListAdapter.getAdapterHelper().getViewType(mListView, ((AdapterView.AdapterContextMenuInfo)menuInfo).position);
            if (viewType == 1) {
                return;
            }                   
        }        
        
        if (menu == null || menuInfo == null || mListAdapter == null)
            return;
        
        // The header is the Title column of the row under the press.
        String menuTitle = MusicDBInfo.getCursorString(
                mListAdapter.getAdapterHelper().getItem(((AdapterView.AdapterContextMenuInfo)menuInfo).position),
                "Title");
       
        menu.setHeaderTitle(menuTitle); 

        // Each menu id equals the mask bit that enables it. For example, mask 0x2108 adds download
        // (8192), add to playlist (8) and properties (256).
        long QMenuMask = mQuickMenuInfo.getQuickMenuMask(mListInfo.getCategoryType(),MusicUtils.isMediaScanning(this.getActivity()));       

        if( (QMenuMask & 0x2000L) > 0 ) {
            menu.add(getFragmentUniqueID(),8192,0, getString(R.string.QmenuTCloudDownload));
        }           
        if ((QMenuMask & 8L) > 0) {
            menu.add(getFragmentUniqueID(),8, 0, getString(R.string.playback_menu_addtoplaylist));
        }
        if ((QMenuMask & 0x10L) > 0) {
            MenuItem item = menu.add(getFragmentUniqueID(),16, 0, getString(R.string.QMenuAddtoNowplaying));
            // Add to now playing is added to the menu, but shown only when getPlayingType returns
            // 2.
            if (MusicLibraryUtils.getPlayingType(getService()) == 2) {
                item.setVisible(true);
            } else {
                item.setVisible(false);
            }
        }
        
        if( (QMenuMask & 0x4000L) > 0 ) {
            menu.add(getFragmentUniqueID(),16384,0, getString(R.string.QMenuShareOnlineService));
        }             
        if ((QMenuMask & 0x100L) > 0) {
            menu.add(getFragmentUniqueID(),256,0, getString(R.string.QMenuProperties));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean bRet = false;
        // Selections that arrive while another fragment is current go straight to the base class.
        if(mIfActivity.isCurrentFragment(this) == false) {
            bRet = super.onContextItemSelected(item);
            return bRet;
        }

        AdapterView.AdapterContextMenuInfo info = null; 
                
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Cursor selectCursor = null;
        
        int cursorPosition = 0; 

        if (info != null) {
            int position = info.position;
            // The adapter helper returns the cursor for the row, moved to that row. Its position
            // becomes the cursor position passed to the quick function.
            selectCursor = mListAdapter.getAdapterHelper().getItem(position);
            cursorPosition = selectCursor.getPosition();
        }
         
        if(selectCursor != null) {        
            // Menu ids are the values set in onCreateContextMenu. Ids the normal-mode helper does
            // not handle fall back to the base class.
            if ( mListNormalModeImp.launchQuickFunction( item.getItemId(), mListInfo, selectCursor, cursorPosition, null, info.position) ) {
                bRet = true;
            }
            else {
                bRet = super.onContextItemSelected(item);
            }
        } else {
            bRet = super.onContextItemSelected(item);
        }

        return bRet;
    }
    
    @Override
    public boolean processOptionsMenuInFragment(MenuItem item) {
        // Returns true without acting while button lock 16 is active.
        if (setButtonLock(1000, 16L)) {
            return true;
        }
        
        // Item 2 is play-all and goes through the mobile-data check, using the current cursor and
        // the menu item saved in mPlayInfo. The base class still runs afterwards. Other items
        // return early when the normal-mode helper handles them.
        if(item.getItemId() == 2 ) {             
            
            mPlayInfo.setCursor(getCursor());
            mPlayInfo.setMenu(item);
            if (MusicLibraryUtils.is3GDataConnected(this.getActivity()) 
                    && !MusicLibraryUtils.isWIFIDataConnected(this.getActivity())) { 
                boolean is3gconnectNoti = MusicLibraryUtils.getPreference(this.getActivity(), "connect3GNoti", true);
                if(is3gconnectNoti) {                    
                    mDialogCallerType = CHK_DIALOG_CALLER_PLAYALLSONG;
                    shutdownInfoDialog();
                    showInfoDialog(getString(R.string.popup3GNetworkWarning), getString(R.string.popupRememberDecision), 0, mDataNetworkDialogCallback, DIALOG_CHECKBOX);
                } else {
                    playAllSong();                 
                }
            } else {
                playAllSong();
            } 
        } else {
            if(mListNormalModeImp.processOptionsMenuInFragment(item, getCursor())) {
                return true;
            }
        }
        return super.processOptionsMenuInFragment(item);
    }
    
    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        
        shutdownInfoDialog();
        shutdownLoadingDialog();
    }
    
    @Override
    public void onPageSelected() {
        super.onPageSelected();
        this.getActivity().invalidateOptionsMenu();
        
        MLog.d("BongBong","onPageSelected !!!!!! ");
        // Runs only when UPlusBox use is enabled globally, the category is UPlusBox and the
        // network is available.
        if(Global.isUplusBoxUse() && mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX && Util.chkNetworkEnable(getActivity())) {

            mUplusSessionID = getUPlusBoxSessionID();
            
            Cursor c = this.getCursor();
            if(c == null) {               
                // No list loaded yet: reset the saved UPlusBox date so the whole list is requested
                SharedPreferences prefs = this.getActivity().getSharedPreferences("uplus_sessionid_pref", 0);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("key_uplus_current_dt", "0");
                edit.commit();                 
            }
            
            if  (mUplusSessionID == null ) {
                mNoContentPage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                if(mNoContentTextMainView != null && mNoContentImgView != null) {
                    mNoContentImgView.setImageResource(R.drawable.icon_u_plus_box_big);
                    mNoContentTextMainView.setText(getActivity().getString(R.string.ubox_add_account));
                    mNoContentTextMainView.setSingleLine(false);
                }
            } else {
                // With a session, the request is put at the front of the queue. The handler then
                // applies the network and mobile-data checks.
                Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
                mListHandler.sendMessageAtFrontOfQueue( mainHandlerMsg );              
            }           
        }
    }
    
    @Override
    public void doCommand(int type) {
        super.doCommand(type);
        // Command type 1 plays the whole list, in normal edit mode and when visible only. An empty
        // or missing cursor shows a toast instead.
        if (type == 1) {
            if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && isVisible()) {
                switch(mListInfo.getCategoryType()) {
                    case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                    case MUSICLIB_CATEGORY_SEARCH_UBOX:
                        if (getCursor() == null || getCursor().getCount() == 0) {
                            this.showToast(R.string.popupNoContentToPlay);
                        } else {
                            mPlayInterface.playAllPlayback(mListInfo, true, getCursor(), getCursorLock());
                        }
                        break;
                    default:break;
                }
            }
        }
    }
    
    /**
     * Callbacks that arrive while the fragment is not current are dropped, and the request status
     * is left unchanged. A null handler after destroy only resets the status to idle.
     */
    AbstractMultimediaClient.OnResponseListener mResponseListener = new AbstractMultimediaClient.OnResponseListener() {
        @Override
        public void onResponse(Object obj, int msg) {
            if (mIfActivity.isCurrentFragment(LibraryListCloud.this)) {
                if (null == mListHandler) {
                    setCloudReqStatus(0);
                }
                else if(msg == 1) {
                    if(obj != null) {
                    switch (mListInfo.getCategoryType()) {
                        case 10:
                            Message uBoxHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_COMPLETE_UPLUS_GET_MUSIC_CONTENTS);
                            uBoxHandlerMsg.obj = obj;
                            mListHandler.sendMessageAtFrontOfQueue(uBoxHandlerMsg);
                            break;
                        default:break;
                        }
                    }
                }
                else {
                    // Any other msg is a failure. Its value becomes arg2, and errorProcedure
                    // matches it against the known error codes.
                    shutdownLoadingDialog();
                    setCloudReqStatus(0);
                    Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_ERROR_PROCESS);
                    mainHandlerMsg.arg2 = msg;
                    mainHandlerMsg.obj = obj;
                    mListHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
                }
            }
        }
    };
    
    /**
     * On code 0, queries the Uri returned by the cloud client and posts the cursor as
     * EVENT_QUERY_COMPLETE, so it reaches afterQuery like a local query. Other codes only hide the
     * loading dialog.
     */
    OnResponseCloudListener mCloudHandler = new OnResponseCloudListener() {
        @Override
        public void onResponse(Object data, int code){
            shutdownLoadingDialog();            
            mLoadingPopup = false;
            
            if(code == 0) {
                if (mListHandler != null) {
                    synchronized (mListHandlerLockObject) {
                        String orderby  = MusicDBInfo.getDefaultOrderby(10);
                        String selection = null;
                        String[] projection = MusicDBInfo.getProjection(500);
                        
                        Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_COMPLETE, 0, 0);
                        mainHandlerMsg.obj = mManagingCursor =
                                LibraryListCloud.this.getActivity().getContentResolver().query((Uri)data, projection, selection, null, orderby);
                        mListHandler.sendMessageAtFrontOfQueue( mainHandlerMsg );
                    }
                }
            }
        }
    };
    

    /**
     * Answers to the mobile-data warning. A ticked "remember" box stores connect3GNoti as false,
     * so later requests skip the warning. The saved mDialogCallerType chooses the action to
     * resume.
     */
    private ListUtils.OnDialogTwoButtonOneCheckBoxCallback mDataNetworkDialogCallback = new ListUtils.OnDialogTwoButtonOneCheckBoxCallback() {
        private boolean mIsSelected = false;

        @Override
        public void onDialogYesSelected(DialogInterface dialog) {
            shutdownInfoDialog();
            
            // Save check result     
            MusicLibraryUtils.setPreference(LibraryListCloud.this.getActivity(), "connect3GNoti", mIsSelected ? false : true);

            switch(mDialogCallerType) {
                // List start and refresh go through processUPlusBoxRequest, which respects a
                // request already in flight. Resume goes straight to requestUPlusBoxRequestSongs.
                case CHK_DIALOG_CALLER_START_LIST:
                case CHK_DIALOG_CALLER_REFREASH:
                    mNoContentPage.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    if(mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
                        processUPlusBoxRequest();
                    }
                    break;
                case CHK_DIALOG_CALLER_PLAYSONG:
                    playSong();
                    break;
                case CHK_DIALOG_CALLER_PLAYALLSONG:
                    playAllSong();
                    break;
                case CHK_DIALOG_CALLER_RESUME:
                    if (mListInfo.getCategoryType()  == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
                        requestUPlusBoxRequestSongs();
                    }
                    break;
            }
            // Clearing the caller type lets the handler show the warning again on the next
            // request.
            mDialogCallerType = CHK_DIALOG_CALLER_NONE;
        }

        @Override
        public void onDialogNoSelected(DialogInterface dialog) {
            shutdownInfoDialog();
            mDialogCallerType = CHK_DIALOG_CALLER_NONE;
        }

        @Override
        public void onChkBoxChanged(View v, boolean selected) {
            mIsSelected = selected;
        }

        @Override
        public void onPopupListDismiss(DialogInterface dialog) {
            // Each new dialog starts with the box unticked, because dismissing the dialog resets
            // the stored choice.
            mIsSelected = false;
        }
    };


    /**
     * Replaces any loading dialog with a new one. It is not shown while an info dialog is visible,
     * when the fragment is not current, or after destroy.
     */
    private void showLoadingDialog() {

        shutdownLoadingDialog();
        if (mIfActivity.isCurrentFragment(this) && mManagingOver == false) {
            if(getActivity() != null) {
                if ( mInfoDialog == null || mInfoDialog.isShowing() == false) {
                    mLoadingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), this.getString(R.string.progressTitleGetWebData),this.getString(R.string.progressGetWebData),true,null);
                }
            }
        }
    }

    private void shutdownLoadingDialog() {

        // Does nothing when the fragment is not current or is destroyed, and in that case keeps
        // the dialog reference.
        if (mIfActivity.isCurrentFragment(this) && mManagingOver == false) {
            if(getActivity() != null) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                mLoadingDialog = null;
            }
        }
    }

    /**
     * Only one info dialog exists at a time. A new request is ignored while one is showing, which
     * is why callers close the old one first. Type 0 opens an information popup and type 1 a
     * checkbox popup, and the callback is cast to the matching interface.
     */
    private void showInfoDialog(String mainMessage, String subMessage, int popupListId, Object callback, int type) {
        if (mIfActivity.isCurrentFragment(this) && mManagingOver == false) {
            if (mInfoDialog == null || mInfoDialog.isShowing() == false){
                if (type == DIALOG_INFO) {
                    mInfoDialog = ListUtils.showSkyInformPopupList(getActivity(), mainMessage, popupListId,
                                                                    3, (ListUtils.OnDialogInformationCallback)callback, null);
                }
                else if (type == DIALOG_CHECKBOX) {
                    mInfoDialog = ListUtils.showSkyChkBoxPopupList(getActivity(), mainMessage, subMessage, (ListUtils.OnDialogTwoButtonOneCheckBoxCallback)callback, null, false);
                }
            }
        }
    }

    private void shutdownInfoDialog() {
        if (mIfActivity.isCurrentFragment(this) && mManagingOver == false) {
            if(mInfoDialog != null) mInfoDialog.dismiss();
            mInfoDialog = null;
        }
    }

    /**
     * The activity passes a session id and a type code. Only the UPlusBox category reacts.
     */
    public void triggerByActivity(Object obj, int type) {
        switch (mListInfo.getCategoryType()) {
            case MUSICLIB_CATEGORY_CLOUD_UPLUSBOX:
                triggerUPlusBox(obj, type);
                break;
            default: break;
        }
    }

    private void triggerUPlusBox(Object obj, int type) {
        if (!Global.isUplusBoxUse()) {
            return;
        }
        // The session id always comes from obj, so a null obj clears the current session.
        mUplusSessionID = (String) obj;
        mUPlusQueryType = type;
        // Types -101 and 1 show the empty page. Types -1 and 2 choose the page from the table
        // contents, and type 2 also requests songs when the table is empty. Type -100 always
        // requests songs.
        if(mUPlusQueryType == -101){
            mNoContentPage.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else if (mUPlusQueryType == -1) {      
            if (isDBEmpty()) {
                mNoContentPage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }else {
                mNoContentPage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        } else if(mUPlusQueryType == 1) {
            mNoContentPage.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }else if (mUPlusQueryType == 2) {
            if (isDBEmpty()) {
                mNoContentPage.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
                mListHandler.sendMessageAtFrontOfQueue( mainHandlerMsg );
            }else {
                mNoContentPage.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        } else if(mUPlusQueryType == -100){
            Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
            mListHandler.sendMessageAtFrontOfQueue( mainHandlerMsg );
            
        } else if(mUPlusQueryType == 101){
            if (mUplusSessionID == null) {
                Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_RAPID_UPLUS_MUSIC);
                mListHandler.sendMessage(mainHandlerMsg); 
            }
            else{
                SharedPreferences prefs = this.getActivity().getSharedPreferences("uplus_sessionid_pref",0);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("key_uplus_current_dt", "0");
                edit.commit();
                Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_QUERY_REQUEST_UPLUS_MUSIC);
                mListHandler.sendMessageAtFrontOfQueue( mainHandlerMsg );
            }
        }
        
 
    }
    
    /**
     * Queries the cached cloud song table on the calling thread. A null cursor counts as empty,
     * and the cursor is closed before returning.
     */
    private boolean isDBEmpty() {
        boolean result = false;
        String[] projection = MusicDBInfo.getProjection(500);
        String orderby = MusicDBInfo.getDefaultOrderby(10);
        Cursor c = this.getActivity().getContentResolver().query(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, projection, null, null, orderby);
        if (c != null) {
            if (c.getCount() > 0) {
                result = false;
            } else {
                result = true;
            }
        } else {
            result = true;
        }

        if (c != null)
            c.close();
        
        return result;
    }

    /**
     * Event codes run from 6 to 12, plus 106 and 107, for the cloud request steps handled by this
     * fragment.
     */
    public class CloudListHandler extends MainListHandler {
        
        public static final int EVENT_ONLINE_HANDLER_BASE = 6;
        public static final int EVENT_QUERY_COMPLETE    = EVENT_ONLINE_HANDLER_BASE;       
        public static final int EVENT_QUERY_COMPLETE_UPLUS_SESSIONID   = EVENT_ONLINE_HANDLER_BASE + 1;
        public static final int EVENT_QUERY_COMPLETE_UPLUS_GET_MUSIC_CONTENTS = EVENT_ONLINE_HANDLER_BASE + 2;
        public static final int EVENT_PARSE_COMPLETE_UPLUS_MUSIC_CONTENTS = EVENT_ONLINE_HANDLER_BASE + 3;
        public static final int EVENT_QUERY_REQUEST_UPLUS_MUSIC = EVENT_ONLINE_HANDLER_BASE + 4;
        public static final int EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC = EVENT_ONLINE_HANDLER_BASE + 5;
        public static final int EVENT_QUERY_REQUEST_RAPID_UPLUS_MUSIC = EVENT_ONLINE_HANDLER_BASE + 6;
        public static final int EVENT_QUERY_ERROR_PROCESS = EVENT_ONLINE_HANDLER_BASE + 100;
        public static final int EVENT_COUNTDOWN_LATCH_RELEASE = EVENT_ONLINE_HANDLER_BASE + 101;
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Events arriving after onDestroy has set the handler to null are ignored, after the
            // base class has seen them.
            if(mListHandler != null) {
                switch (msg.what) {
                    case EVENT_QUERY_COMPLETE:
                        afterQuery((Cursor)msg.obj);
                        // Releases the query latch 200 ms after the list has been delivered.
                        mListHandler.sendEmptyMessageDelayed(EVENT_COUNTDOWN_LATCH_RELEASE, 200);
                        break;
                        
                    case EVENT_QUERY_REQUEST_UPLUS_MUSIC:
                        if(!Util.chkNetworkEnable(LibraryListCloud.this.getActivity())) {
                            shutdownInfoDialog();
                            showInfoDialog(LibraryListCloud.this.getString(R.string.popupNetworkUnavailable), null, 0, null, DIALOG_INFO);
                        } else {
                            // With no session, the request event does nothing.
                            if(mUplusSessionID != null ) {
                                if (MusicLibraryUtils.is3GDataConnected(LibraryListCloud.this.getActivity()) 
                                        && !MusicLibraryUtils.isWIFIDataConnected(LibraryListCloud.this.getActivity())) {                                    
                                    boolean is3gconnectNoti = MusicLibraryUtils.getPreference(LibraryListCloud.this.getActivity(), "connect3GNoti", true);
                                    if(is3gconnectNoti) {
                                        if(mDialogCallerType == CHK_DIALOG_CALLER_NONE) {// avoid showing the 3G warning twice
                                            // Both caller types lead to processUPlusBoxRequest
                                            // once the user answers yes.
                                            mDialogCallerType =   
                                                    mUPlusQueryType == 101 ? 
                                                            CHK_DIALOG_CALLER_REFREASH : CHK_DIALOG_CALLER_START_LIST;
                                            showInfoDialog(getString(R.string.popup3GNetworkWarning), getString(R.string.popupRememberDecision), 0, mDataNetworkDialogCallback, DIALOG_CHECKBOX);
                                        }
                                    } else  {
                                        processUPlusBoxRequest();
                                    }                                   
                                } else {
                                    processUPlusBoxRequest();
                                }
                            }
                        }
                        break;
                        
                    case EVENT_QUERY_COMPLETE_UPLUS_GET_MUSIC_CONTENTS:
                        mNoContentPage.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);             
                        FeedData data = (FeedData)msg.obj;
                        // The server's date is stored before parsing, so the next request sends it
                        // instead of "0".
                        String tempCurrentDT = ((UPlusFeedData)data).getCurrentDT();
                        SharedPreferences prefs = LibraryListCloud.this.getActivity().getSharedPreferences("uplus_sessionid_pref", 0);
                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putString("key_uplus_current_dt", tempCurrentDT);
                        edit.commit();
                        parseContents(data);
                        break;
                        
                    // The table has been rewritten: refresh the options menu, hide the loader, set
                    // the status to idle and re-read the table.
                    case EVENT_PARSE_COMPLETE_UPLUS_MUSIC_CONTENTS:
                        LibraryListCloud.this.getActivity().invalidateOptionsMenu();
                        
                        shutdownLoadingDialog();
                        setCloudReqStatus(0);
                        queryList();
                        break;
                        
                    case EVENT_QUERY_STATUS_RESET_CLOUD_MUSIC:
                        int reset_status = getCloudReqStatus();
                        // Clears a song-request (1) or login (2) status, whichever reqType the
                        // scheduling call passed.
                        if (reset_status != 0) {
                            setCloudReqStatus(0);
                        }
                        break;
                        
                    case EVENT_QUERY_REQUEST_RAPID_UPLUS_MUSIC:
                        queryProcessForRapid();
                        break;
                        
                    case EVENT_QUERY_ERROR_PROCESS:
                        errorProcedure(msg.arg2, (String)msg.obj);
                        break;
                    case EVENT_COUNTDOWN_LATCH_RELEASE:
                        // Counts down only while this fragment is current.
                        if (mIfActivity.isCurrentFragment(LibraryListCloud.this)){
                            if (mLatch != null) 
                                mLatch.countDown();
                        }
                        break;
                }
                
            }
        }    
    }
    
    /**
     * Compares the audio id now playing with the fileID of the saved row. The boolean passed on is
     * true only when they match.
     */
    private void playSong() {                
        MusicItemInfo itemInfo = MusicLibraryUtils.getCurrentPlaying(getService());
        if (itemInfo != null && itemInfo.nAudioID == 
                MusicDBInfo.getCursorInt(mPlayInfo.getCursor(), "fileID")) {
            mPlayInterface.playSongPlayback(mListInfo.getCategoryType(), mPlayInfo.getPosition(), true, mPlayInfo.getCursor(), mCursorLock);
        }else {
            mPlayInterface.playSongPlayback(mListInfo.getCategoryType(), mPlayInfo.getPosition(), false, mPlayInfo.getCursor(), mCursorLock);
        }
    }
    
    /**
     * Runs the saved menu item and cursor through the normal-mode helper, as the options menu
     * would have done.
     */
    private void playAllSong() {
        mListNormalModeImp.processOptionsMenuInFragment(mPlayInfo.getMenu(), mPlayInfo.getCursor());
    }
    
    /**
     * Reads the local table on an executor thread and posts the cursor, or null, to the handler as
     * EVENT_QUERY_COMPLETE.
     */
    class QueryListTask implements Runnable {
        int mRetryCount = 0 ;
        Context mContext;
        MainListHandler mHandler;
        LibraryCategoryInfo mListInfo;
        Object mHandlerLock;
        
        public QueryListTask(Context context, MainListHandler handler, LibraryCategoryInfo listInfo, Object lock) {
            mContext = context;
            mHandler = handler;
            // Works on a clone of the list info, so later changes to the fragment's list info do
            // not reach a query already running.
            mListInfo = listInfo.clone();
            mHandlerLock = lock;
            mRetryCount = 0;
            // A new latch is created only when this fragment is current.
            // EVENT_COUNTDOWN_LATCH_RELEASE counts it down.
            if (mIfActivity.isCurrentFragment(LibraryListCloud.this)) { 
                mLatch = new CountDownLatch(1);
            }
        }
        
        /**
         * Waits only when the fragment is not current and a latch exists, for at most 800 ms. An
         * interrupt is printed and the query goes ahead.
         */
        private void waitLatch () {
            if (mIfActivity.isCurrentFragment(LibraryListCloud.this) == false
                    && mLatch != null) {
                try {
                    mLatch.await(800, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        @Override
        public void run() {     
            
            if(mHandler != null) {
                Message mainHandlerMsg = mHandler.obtainMessage(CloudListHandler.EVENT_QUERY_COMPLETE, 0, 0);
                // With a null context, the message is still sent with a null obj. afterQuery then
                // shows the empty page.
                if(mContext != null){                    
                    
                    synchronized (mManagingOver) {
                        // Once destroyed, the task returns without querying or sending a message.
                        if(mManagingOver) return;
                    }
                    waitLatch();
                    Cursor cursor = queryList(mMusicDBManager, mListInfo);
                    // Retries a null result up to 5 times, 300 ms apart, with a new DB manager
                    // each time the fragment is attached. That adds at most about 1.5 s before a
                    // null is posted.
                    while(cursor == null && mRetryCount < 5){
                        MusicLibraryUtils.ThreadSleep(300);              
                        if(LibraryListCloud.this.getActivity() != null ) {
                            mMusicDBManager = new MusicDBManager(LibraryListCloud.this.getActivity(), mCursorLock);
                            cursor = queryList(mMusicDBManager, mListInfo);
                        }
                        mRetryCount += 1;
                    }

                    synchronized (mManagingOver) {
                        // The cursor is recorded as the managed cursor, so onDestroy can close it
                        // if the handler never delivers it.
                        mainHandlerMsg.obj = mManagingCursor = cursor;
                    }
                }
                mHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
            } else {
                // With no handler, only the base class's background-query flag is cleared.
                synchronized (this) {
                    mListBackgroundQueryFlag = false; 
                }
            }
        }
    }

    /**
     * Replaces the cached cloud song table with the items of one server response, on its own
     * thread.
     */
    private class UPlusDataBoxDatabaseTask implements Runnable {
        private Context mContext = null;
        private FeedData mData = null;
        
        public UPlusDataBoxDatabaseTask(Context context, FeedData data) {
            mContext = context;
            mData = data;
        }

        @Override
        public void run() {

            ArrayList<UPlusFeedData.FileList> arrayData = (ArrayList<UPlusFeedData.FileList>)mData.getItems();
            
            // A partial update without items leaves the stored list as it is
            int size = arrayData.size();
            if (mData.getTotal() > 0 && size == 0) {
                shutdownLoadingDialog();
            } else {
                // Every other case first empties the table. For example, a total of 0 with no
                // items leaves the table empty, and the later re-query shows the empty page.
                mContext.getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
                ContentValues[] values = {};
                ArrayList<ContentValues> arrayContentValue = new ArrayList<ContentValues>();
                if (arrayContentValue != null) {
                    for (int i = 0; i < size; ++i) {
                        UPlusFeedData.FileList tempNode = arrayData.get(i);
                        arrayContentValue.add(makeContentValue(tempNode));
                    }
                    
                    // Rows are built before the second delete and bulk insert, so the table is
                    // rewritten in a single bulkInsert call.
                    if (arrayContentValue.size() > 0) {                    
                        mContext.getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
                        values = arrayContentValue.toArray(new ContentValues[arrayContentValue.size()]);
                        mContext.getContentResolver().bulkInsert(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, values);  
                    }

                    // Signals the handler to re-query. If the fragment was destroyed meanwhile,
                    // only the loading dialog is closed.
                    if (mListHandler != null) {
                        Message mainHandlerMsg = mListHandler.obtainMessage(CloudListHandler.EVENT_PARSE_COMPLETE_UPLUS_MUSIC_CONTENTS);
                        mListHandler.sendMessageAtFrontOfQueue(mainHandlerMsg);
                    } else {
                        shutdownLoadingDialog();
                    }                
                }
            }
        }

        /**
         * The column names match those read elsewhere. For example, Title is used by the context
         * menu header and fileID by playSong.
         */
        private ContentValues makeContentValue(UPlusFeedData.FileList data) {
            ContentValues value = new ContentValues();
            value.put("Title",        data.getSongTitle());
            value.put("fileID",       data.getSongID());
            value.put("fileName",     data.getFileName());
            value.put("Artist",       data.getArtistName());
            value.put("Album",        data.getAlbumTitle());
            value.put("fileSize",     data.getFileSize());
            value.put("Playtime",     data.getDuration());
            value.put("ModifyTime",   data.getRegDT());
            value.put("Bitrate",      data.getBitRate());
            value.put("AlbumUrl",     data.getAlbumImgURL());
            value.put("DownUrl",      data.getDownLoadURL());
            return value;
        }
    }
    
    /**
     * Holds the arguments of a play action while the mobile-data dialog waits for an answer. The
     * cursor is the adapter's own cursor, not a copy.
     */
    private class PlayInfo {
        
        private Cursor mPlayCursor;
        private int mPlayPosition;
        private MenuItem mMenu;
        
        public PlayInfo() {
            mPlayCursor = null;
            mPlayPosition = 0;
            mMenu = null;
        }
        
        public PlayInfo(Cursor c, int position, MenuItem menu) {
            mPlayCursor = c;
            mPlayPosition = position;
            mMenu = menu;
        }
        
        public void setCursor(Cursor c) {
            mPlayCursor = c;
        }
        
        public void setPosition(int position) {
            mPlayPosition = position;
        }        
        
        public void setMenu(MenuItem menu) {
            mMenu  =menu;
        }
        
        public Cursor getCursor() {
            return mPlayCursor;
        }
        
        public int getPosition() {
            return mPlayPosition;
        }
        
        public MenuItem getMenu() {
            return mMenu;
        }        
    }
}
