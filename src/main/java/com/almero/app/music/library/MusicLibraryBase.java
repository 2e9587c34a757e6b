/*
 * Base activity for the music library screens: it reads the launching intent into a
 * LibraryCategoryInfo, binds to the playback service, and builds the options and action-mode menus
 * from a MenuTable bitmask. Receivers for media scanning, storage eject, list-finish requests,
 * play status and cloud session changes are registered in onCreate and removed in onDestroy.
 * Subclasses supply the displayed category, the fragment interfaces, cloud triggering and action
 * bar rebuilding through abstract methods, and the base forwards menu, voice and scan events to
 * those fragments. Media scan state moves through MainHandler messages, while a ContentObserver on
 * the external audio URI re-arms a timeout as long as the scan keeps changing rows. When the
 * category asks for background finish, the safe box lifecycle monitor is told of create, start,
 * restart, stop and destroy under a per-instance tag.
 */
package com.almero.app.music.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.assist.MusicVoiceControl;
import com.almero.app.music.cloud.CloudSession;
import com.almero.app.music.cloud.SessionFactory;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.db.SelectManager;
import com.almero.app.music.fragments.InterfaceMusicListFragment;
import com.almero.app.music.fragments.LibraryPageInfo;
import com.almero.app.music.fragments.ListNormalModeImp;
import com.almero.app.music.fragments.PlayInterfaceImp;
import com.almero.app.music.httpserver.MuiscStreamingBeam;
import com.almero.app.music.safebox.SafeBoxLifeCycleMonitor;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MenuTable;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.view.CustomSelectionMenu;
import com.almero.app.music.view.NowplayingView;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;
import com.almero.multimedia.common.UPlusData;
import com.almero.multimedia.common.UPlusSessionData;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implementing ServiceConnection lets the activity pass itself to MusicUtils.bindToService, and
 * implementing ActionMode.Callback lets it serve the selection modes whose menus are chosen in
 * onCreateActionMode.
 */
public abstract class MusicLibraryBase extends Activity implements ServiceConnection, MusicLibraryCommon,
                    InterfaceLibraryActivity, ActionMode.Callback
{
    /**
     * Written to the saved-state bundle in onSaveInstanceState and read back in onCreate under the
     * same extras key; getPageInfo returns it to callers.
     */
    LibraryPageInfo mPageInfo;
    
    /**
     * When non-null, it is invalidated after select all or unselect all so the action mode menu is
     * redrawn with the new selection.
     */
    ActionMode mActionMode;
    
    /**
     * Category, edit mode, search mode, extra value and screen layout of this activity;
     * loadIntentAndPreference fills it, and it decides the split action bar, safe box handling,
     * search targets and action mode menus.
     */
    LibraryCategoryInfo mListInfo;
    
    /**
     * Produces the options menu bitmask from category, counts and scan state; cleared in
     * onDestroy.
     */
    protected MenuTable mQuickMenuInfo;

    protected CustomSelectionMenu mCustomSelectionMenu;
    
    /**
     * Captured in onPrepareOptionsMenu when the now playing bit is set, so the play status
     * receiver can make it visible again once the queue changes.
     */
    MenuItem mNowPlayingMenuItem;
    
    /**
     * The play status receiver turns this layout from GONE to VISIBLE when a queue or playback
     * change arrives.
     */
    LinearLayout mCustomMiniPLayer;
    /**
     * Used on large screens in portrait, where a layout icon in the activity starts the search
     * instead of a search menu item.
     */
    LinearLayout mCustomSearchIcon;
    /**
     * Action view of the now playing menu item; onPrepareOptionsMenu captures it and the play
     * status receiver refreshes its title, album and play state.
     */
    NowplayingView mNowplayingView;

    /**
     * Token returned by bindToService; onDestroy hands it to unbindFromService, and getService
     * replaces it when it rebinds.
     */
    MusicUtils.ServiceToken mServiceToken;
    /**
     * Set in onServiceConnected while holding this activity's monitor and cleared in
     * onServiceDisconnected; getService returns it first when non-null.
     */
    IMusicPlaybackService mService;
    
    /**
     * Set after every receiver is registered in onCreate, so onDestroy unregisters them once and
     * only when registration happened.
     */
    private boolean isBroadcastRegistered = false;
    
    /**
     * True between onStart and onStop; the scan progress dialog is drawn and the scan-stopped
     * toast is shown only while it is true.
     */
    protected boolean isActivityStarted = false;
    
    /**
     * A single Toast created lazily and shared by both showToast overloads, which replace its text
     * before showing it.
     */
    private Toast mToast = null;

    /**
     * The information popup from showPopupAndFinsih or showPopupAndNothing; a new popup dismisses
     * the old one first, a configuration change relays it out and onDestroy dismisses it.
     */
    private SkyMusicPopupList mDialog = null;
    
    /**
     * Created in onCreate and set to null by onDestroy, clearMessage and the quit message;
     * handleMessage ignores messages once it is null.
     */
    MainHandler mHandler = null;
    
    /**
     * Non-null exactly while scan monitoring is active; startMediaScanningMonitoring creates and
     * registers it and stopMediaScanningMonitoring clears and unregisters it.
     */
    SkyMusicMediaScanningObserver mMediaScanningCheckObserver = null;
    /**
     * Progress dialog shown while scanning in dialog mode; its cancel listener finishes the
     * activity.
     */
    protected SkyProgressDialog mMediaScanningDialog = null;
    
    /**
     * Fetched from SessionFactory with argument 0 before each use in the receiver, the menus and
     * initUPlusBox, so it holds the instance from the latest call.
     */
    private CloudSession mCloudSessionControl = null;
    /**
     * Static, so the latest session id from the cloud broadcasts is shared by every instance of
     * these activities in the process; set to null when the session request fails.
     */
    protected static String mUPlusSessionID = null;
    protected static boolean mUPlusBoxOpen = false;

    protected Button mSelectMenuBtn;
    protected CustomSelectionMenu.DropDownMenu mSelectionMenu;

    /**
     * Created in onCreate only when local voice control is supported; onResume registers
     * mMusicVoiceControlListener with the main layout view and onPause unregisters it, both only
     * in normal edit mode.
     */
    protected MusicVoiceControl mMusicVoiceControl;
    protected MusicVoiceListener mMusicVoiceControlListener;
    
    /**
     * Constructed with no Looper argument in onCreate, so its messages run on the thread that
     * created it, and every scan dialog, menu invalidation and action bar rebuild is serialized
     * through this queue.
     */
    class MainHandler extends Handler
    {
        public static final int MAIN_EVENT_BASE = 0;

        public static final int MAIN_EVENT_QUIT_SYNC =             0;
        public static final int MAIN_EVENT_DRAW_MEDIASCAN_DIALOG = 1;
        public static final int MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG= 2;
        public static final int MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG_REAL=3;
        
        public static final int MAIN_EVENT_OPTIONSMENU_INVALIDATE= 4;
        public static final int MAIN_EVENT_ACTIONBAR_INVALIDATE= 5;
        public static final int MAIN_EVENT_MEDIASCAN_START_NODIALOG= 6;
        public static final int MAIN_EVENT_MEDIASCAN_STOP_NODIALOG = 7;
        /**
         * One past the highest event value; handleMessage indexes event_string_table only below
         * it, so a new event needs its constant, its name appended at the same index, and this
         * bound raised.
         */
        public static final int MAIN_EVENT_MAX =                  7 + 1;
        
        /**
         * Guards the outer mHandler reference while clearMessage and the quit message set it to
         * null.
         */
        private Object mWorkerProcessingLock = new Object();
        
        boolean mMediaScanStarted = false;

        /**
         * Names indexed by msg.what for logging; the order must match the event constant values, 0
         * through 7.
         */
        private final String[] event_string_table = {
            "MAIN_EVENT_QUIT_SYNC",
            "MAIN_EVENT_DRAW_MEDIASCAN_DIALOG",
            "MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG",
            "MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG_REAL",
            "MAIN_EVENT_OPTIONSMENU_INVALIDATE",
            "MAIN_EVENT_ACTIONBAR_INVALIDATE",
            "MAIN_EVENT_MEDIASCAN_START_NODIALOG",
            "MAIN_EVENT_MEDIASCAN_STOP_NODIALOG"
        };
        
        /**
         * Removes every pending message and runnable on this handler, including the scan
         * observer's expire runnable posted here, queues the quit message and sets the activity's
         * mHandler to null under the lock, so handleMessage returns at its null check from then
         * on.
         */
        public void clearMessage() {
            MLog.i("MainHandler clearMessage()");
            synchronized (mWorkerProcessingLock) {
                this.removeCallbacksAndMessages(null);
                this.sendEmptyMessage(MAIN_EVENT_QUIT_SYNC);
                mHandler = null;
            }
        }
        
        /**
         * Logs each message and its name when in range, then dispatches on msg.what; values
         * outside the switch fall through without action.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MLog.w("MainHandler handleMessage:"+msg.what+" arg1:"+msg.arg1+" arg2:"+msg.arg2);
            if(msg.what < MAIN_EVENT_MAX) {
                MLog.d("MainHandler handleMessage:"+event_string_table[msg.what]+"("+msg.what+") arg1:"+msg.arg1+" arg2:"+msg.arg2);
            }
            
            // After onDestroy or clearMessage has dropped the handler reference, messages still in
            // the queue return here without touching views or fragments.
            if(mHandler == null)
                return;
            
            switch(msg.what)
            {
                // Clearing the reference under the worker lock makes later messages stop at the
                // null check above.
                case MAIN_EVENT_QUIT_SYNC:
                    synchronized (mWorkerProcessingLock) {
                        mHandler = null;    // finish Message Loop
                    }
                    MLog.i("receive MAIN_EVENT_QUIT_SYNC");
                    break;
                    
                // A dialog already on screen makes a repeated draw request a no-op; otherwise
                // monitoring starts before the dialog is drawn and the fragments are told the scan
                // began.
                case MAIN_EVENT_DRAW_MEDIASCAN_DIALOG:
                    if(mMediaScanningDialog != null && mMediaScanningDialog.isShowing())
                    {
                        break;
                    }
                    startMediaScanningMonitoring();                    
                    
                    drawMediaScannerProgressBar();
                    notifyStartMediascanningForFragment();
                    break;
                    
                // Monitoring stops and fragments are told at once, but the dialog is removed only
                // 400 ms later by the REAL message, so with the 2 s delay from stopMediaScanning
                // the dialog disappears about 2.4 s after the stop request.
                case MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG:
                    stopMediaScanningMonitoring();                    
                    notifyStopMediascanningForFragment();
                    sendEmptyMessageDelayed(MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG_REAL, 400);
                    break;
                    
                case MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG_REAL:
                    clearMediaScannerProgressBar();
                    break;
                    
                case MAIN_EVENT_OPTIONSMENU_INVALIDATE:
                    invalidateOptionsMenu();
                    break;
                    
                // The action bar is rebuilt through the subclass only when the window has an
                // action bar.
                case MAIN_EVENT_ACTIONBAR_INVALIDATE:
                {
                    ActionBar abar = getActionBar();
                    if(abar != null) {
                        rebuildActionBar();
                    }
                }
                    break;
                    
                case MAIN_EVENT_MEDIASCAN_START_NODIALOG:
                    // mMediaScanStarted pairs start and stop: repeated start messages do nothing
                    // until a stop arrives, and a stop without a start does nothing.
                    if(mMediaScanStarted == false) {
                        MLog.d("VMusicMediaScanTag", "MAIN_EVENT_MEDIASCAN_START_NODIALOG");
                        mMediaScanStarted = true;
                        startMediaScanningMonitoring();
                        notifyStartMediascanningForFragment();
                    }
                    break;
                case MAIN_EVENT_MEDIASCAN_STOP_NODIALOG:
                    if(mMediaScanStarted == true) {
                        MLog.d("VMusicMediaScanTag", "MAIN_EVENT_MEDIASCAN_STOP_NODIALOG");
                        mMediaScanStarted = false;
                        stopMediaScanningMonitoring();
                        notifyStopMediascanningForFragment();
                        // The stop toast is skipped while the activity is not started, so a scan
                        // that ends in the background produces no message.
                        if(isActivityStarted == true)
                            showToast(R.string.popupStopMediaScanning);
                    }
                    break;
            }
        }
    };

    /**
     * Assigned only in onCreate when the category asks for background finish; the other lifecycle
     * methods use it under the same check.
     */
    SafeBoxLifeCycleMonitor mSafeBoxLifeCycleMonitor;

    /**
     * Read from the "from_safebox" extra; when true, onCreate and onDestroy skip adding and
     * removing the package in the recents handling.
     */
    protected boolean mFromSafeBoxApp = false;
    /**
     * Read from the "innerViewSafebox" extra and ORed with mFromSafeBoxApp when registering with
     * the safe box monitor.
     */
    protected boolean mFromViewSafeBox = false;
    
    static public long mAppStartTime = 0;
    
    /**
     * Setup runs before the superclass call: theme, shared executor, category info from the
     * intent, window ui options, handler, receivers, service binding, page info, storage check,
     * voice control and safe box registration.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.d("onCreate");
        
        // The theme has to be applied before any view is inflated, so it is chosen first from the
        // global theme flags.
        if(Global.isDeviceDefaultTheme() == true)
            setTheme(R.style.Theme_SkyMusicTab_DeviceDefault);
        else if(Global.isHoloUI())
        	setTheme(android.R.style.Theme_Holo_Light);
        
        mListInfo = new LibraryCategoryInfo();
        // The executor and CommonThreadHandler allocated here are released by freeExcutor and
        // clearInstance in onDestroy.
        ExecutorServiceAllocHelper.allocExcutor();
        CommonThreadHandler.allocInstance(this);
        
        // Asks other list screens that react to this action to close before this one starts.
        sendBroadcast(new Intent("com.almero.app.music.action.FINISH_WIDGETLIST"));
        // Search mode 7 is the default here; loadIntentAndPreference may replace it from the
        // intent.
        mListInfo.setSearchMode(7);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mQuickMenuInfo = new MenuTable();
        // A scan flagged as running with no known scanning path gets an information popup that
        // leaves the activity open.
        String path = MusicUtils.getMediaScanningPath(this);
        if(MusicUtils.isMediaScanning(this) && TextUtils.isEmpty(path))
        {
            showPopupAndNothing(R.string.popupPrepareScanning);
        }
        
        // Must run before the ui options choice below, because that choice reads the category and
        // edit mode this call fills in.
        loadIntentAndPreference();

        // Editing, safebox and some list screens don't use the split action bar
        if((mListInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST) && (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST)
                || mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST))) || mListInfo.isEditableMode()
                || mListInfo.isSafeBoxCategory()
                || (this instanceof MusicLibraryList && mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)
                        && (mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT) || mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)) ))
        {
            getWindow().setUiOptions(0);
        }
        else
        {
            MLog.w("SetUIOption Split Actionbar !");
            // Every screen outside the listed cases asks for the split action bar, which the
            // platform applies only on narrow screens.
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }
        
        // The handler is created before the scan receiver is registered, because the receiver's
        // start and stop paths post to it.
        mHandler = new MainHandler();
        
        // Register Media Scanner Receiver
        ListUtils.registerMediaScannerReceiver(this, mMediaScanReceiver);
        ListUtils.registerUnMountReceiver(this, mUnMountListener);
        // Register List Finish Receiver.
        ListUtils.registerListFinishReceiver(this, mListFinishListener);
        // Register Play Status Receiver.
        ListUtils.registerPlayStatusReceiver(this, mPlayStatusListener);
        
        if (Global.isUplusBoxUse())
        {
            // Register Broadcast to receive Session ID
            ListUtils.registerCloudListener(this, mCloudListener);
        }
        
        // Marks the registrations above so onDestroy unregisters the same set.
        isBroadcastRegistered = true;
        
        // Bind to the playback service
        mServiceToken = MusicUtils.bindToService(this, this);

        // Restores the page info written by onSaveInstanceState under the same key; a fresh launch
        // builds a new LibraryPageInfo instead.
        if( savedInstanceState != null ) {
            mPageInfo = (LibraryPageInfo) savedInstanceState.getParcelable("com.almero.app.music.extras.mPageInfo");
            MLog.d(" ### PageInfo Recurver:"+mPageInfo);
        }
        else
        {
            mPageInfo = new LibraryPageInfo();
         
            MLog.d(" ### NEW PAGE INFO");
        }
        
        Configuration config = getResources().getConfiguration();
        // The screen layout decides isLargeScreen and related checks in the menus;
        // onConfigurationChanged updates it.
        mListInfo.setScreenLayout( config.screenLayout );

        String status = MusicLibraryUtils.getExternalStorageState();
        MLog.i("getExternalStorageState:"+status);
        
        // Any state other than mounted shows a popup that finishes the activity on dismiss:
        // removed and shared storage get their own messages and every other state gets the
        // not-accessible message.
        if (status.equals(Environment.MEDIA_MOUNTED) == false)
        {
            if (status.equals(Environment.MEDIA_REMOVED))
            {
                MLog.w("Environment.MEDIA_REMOVED.");
                showPopupAndFinsih(R.string.popupNoSDCard);
            } else if (status.equals(Environment.MEDIA_SHARED)) {
                MLog.w("Environment.MEDIA_SHARED.");
                showPopupAndFinsih(R.string.popupBusySDCard);
            } else {
                MLog.w("R.string.popupNotAccessibleSDCard.");
                showPopupAndFinsih(R.string.popupNotAccessibleSDCard);
            }
        }

        // The null check keeps a second voice control from being created if onCreate runs again on
        // the same instance.
        if(Global.isLocalVoiceSupport() && mMusicVoiceControl == null) {
            mMusicVoiceControlListener = new MusicVoiceListener();
            mMusicVoiceControl = new MusicVoiceControl(this, null, 1);
        }

        ActivityManager mgr = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
        // With background finish the package is removed from and added back to the recents
        // handling unless the screen came from the safe box app; every other category only removes
        // it.
        if(mListInfo.isSafeBoxBackgroundFinish()) {
            Intent intent = getIntent();
            mFromSafeBoxApp = intent.getBooleanExtra("from_safebox", false);
            mFromViewSafeBox = intent.getBooleanExtra("innerViewSafebox", false);
            if( mFromSafeBoxApp ) {
                MLog.w("## FROM SAFEBOX SKIP LOCK RECENTS");
            } else {                
                MLog.w("## SAFEBOX LOCK RECENTS");
                MusicLibraryUtils.removeSafeBoxPackage(mgr, getPackageName());
                MusicLibraryUtils.addSafeBoxPackage(mgr, getPackageName());
            }
            mSafeBoxLifeCycleMonitor = SafeBoxLifeCycleMonitor.getInstance();
            mSafeBoxLifeCycleMonitor.registerOnCreate(this, getSafeBoxTag(), mFromSafeBoxApp|mFromViewSafeBox );
        } else {
            MusicLibraryUtils.removeSafeBoxPackage(mgr, getPackageName());
        }
        
        // The superclass call is last, after the theme, window ui options and receivers are in
        // place.
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Saves mPageInfo under the key that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        MLog.i("onSaveInstanceState");
        outState.putParcelable("com.almero.app.music.extras.mPageInfo", mPageInfo);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * In background finish mode the monitor receives the saved bundle with this instance's tag
     * before the superclass restores views.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        MLog.i("onRestoreInstanceState");
        if(mListInfo.isSafeBoxBackgroundFinish()) {
            mSafeBoxLifeCycleMonitor.onRestoreInstanceState(this, getSafeBoxTag(), savedInstanceState );
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The menu is invalidated and the service rebound if the connection was lost while stopped;
     * the cloud session refresh here repeats in onStart, which follows.
     */
    @Override
    protected void onRestart() {
        MLog.d("onRestart");

        invalidateOptionsMenu();
        
        if(mService == null) {
            mServiceToken = MusicUtils.bindToService(this, this);
        }

        // The cloud session is checked only when Global.isTabAvailable(256) holds; initUPlusBox
        // refreshes it when it is no longer valid.
        if(Global.isTabAvailable(256)) {
            initUPlusBox();
        }

        if(mListInfo.isSafeBoxBackgroundFinish()) {
            mSafeBoxLifeCycleMonitor.onRestart(this, getSafeBoxTag());
        }
        super.onRestart();
    }

    /**
     * Marks the activity started before resuming scan display, so a scan still flagged as running
     * redraws its dialog or restarts monitoring without a toast.
     */
    @Override
    protected void onStart() {
        MLog.d("onStart");
        isActivityStarted = true;

        if(MusicUtils.isMediaScanning(this))
        {
            startMediaScanning(false);
        }
        
        if(Global.isTabAvailable(256)) {
            initUPlusBox();
        }

        // Tells the safe box monitor this instance became visible, matching registerOnStop in
        // onStop.
        if(mListInfo.isSafeBoxBackgroundFinish()) {
            mSafeBoxLifeCycleMonitor.registerOnStart(this, getSafeBoxTag());
        }
        super.onStart();
    }
    
    /**
     * The voice listener is bound to the main layer view only in normal edit mode and only when
     * that view exists in the layout.
     */
    @Override
    protected void onResume() {
        MLog.d("onResume");
        if(Global.isLocalVoiceSupport() && mMusicVoiceControl != null && mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
            View mainView = findViewById(R.id.music_main_layer);
            if(mainView != null) {
                mMusicVoiceControl.setView(mainView);
                mMusicVoiceControl.register(mMusicVoiceControlListener);
            }
        }
        
        super.onResume();
        
    }
    
    @Override
    protected void onPause() {
        MLog.d("onPause");
        // Unregisters only when a view was set, mirroring the condition onResume used to register.
        if(Global.isLocalVoiceSupport() && mMusicVoiceControl != null && mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)
                && mMusicVoiceControl.getView() != null) {
            mMusicVoiceControl.unregister();
        }

        super.onPause();
    }
    
    /**
     * Stops any search UI this activity started, hides the voice help dialog when finishing and
     * marks the activity stopped after the safe box monitor has been told.
     */
    @Override
    protected void onStop() {
        MLog.d("onStop");
        
        SearchManager sm = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        if (sm != null) {
            sm.stopSearch();
        }
       
        // The help dialog is hidden only on a real finish; a plain stop keeps it for the return.
        if(mMusicVoiceControl != null && isFinishing())
            mMusicVoiceControl.hideHelpDialogFragment();
        
        // A stop that is not a finish lets the monitor finish these screens once all of its
        // tracked lifecycles are in the background.
        if(mListInfo.isSafeBoxBackgroundFinish()) {
            mSafeBoxLifeCycleMonitor.registerOnStop(this, getSafeBoxTag());
            if(isFinishing() == false) {
                mSafeBoxLifeCycleMonitor.forceFinishWhenAllLifeCycleBG();
            }            
        }
        
        isActivityStarted = false;
        super.onStop();
    }
    
    @Override
    protected void onUserLeaveHint() {
        MLog.i("onUserLeaveHint()");
        super.onUserLeaveHint();
    }
    
    /**
     * Teardown order: popup, receivers, handler queue, scan monitor and dialog, recents handling,
     * safe box monitor, executor, thread handler, service binding and quick menu table.
     */
    @Override
    protected void onDestroy() {
        MLog.d("onDestroy");
        
        if(mDialog != null)
            mDialog.dismiss();
        
        // Unregister receivers
        if(isBroadcastRegistered == true)
        {
            ListUtils.unregisterMediaScannerReceiver(this, mMediaScanReceiver);
            ListUtils.unregisterUnMountReceiver(this, mUnMountListener);
            ListUtils.unregisterListFinishReceiver(this,mListFinishListener);
            ListUtils.unregisterPlayStatusReceiver(this, mPlayStatusListener);
            if(Global.isUplusBoxUse())
                ListUtils.unregisterCloudListener(this, mCloudListener);
            isBroadcastRegistered = false;
        }
        
        // Removing all callbacks also drops the observer's pending expire runnable and any delayed
        // scan or menu messages, so none run against the destroyed activity.
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        
        // Runs after the handler reference is cleared; the observer's clear only touches its
        // handler when its weak reference still resolves.
        stopMediaScanningMonitoring();
        clearMediaScannerProgressBar();
        // The safe box category always removes its package from the recents handling, independent
        // of background finish.
        if(mListInfo.isCategory(MUSICLIB_CATEGORY_SAFEBOX) ) {
            ActivityManager mgr = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            MusicLibraryUtils.removeSafeBoxPackage(mgr, getPackageName());
        }
        
        // In background finish mode the removal is skipped when the screen came from the safe box
        // app, matching the skip in onCreate.
        if(mListInfo.isSafeBoxBackgroundFinish()) {
            if( mFromSafeBoxApp ) {
                MLog.w("## FROM SAFEBOX SKIP UNLOCK RECENTS");
            } else {
                MLog.w("## SAFEBOX UNLOCK RECENTS");
                ActivityManager mgr = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
                MusicLibraryUtils.removeSafeBoxPackage(mgr, getPackageName());
            }
            mSafeBoxLifeCycleMonitor.registerOnDestroy(this, getSafeBoxTag());
        }
        // Releases the shared executor; getExecutor then returns whatever the helper reports,
        // which the scan observer checks before stopping the scan.
        ExecutorServiceAllocHelper.freeExcutor();
        CommonThreadHandler.clearInstance();
        MusicUtils.unbindFromService(mServiceToken);
        
        if(mQuickMenuInfo != null)
            mQuickMenuInfo.clear();
        
        super.onDestroy();
    }
    
    /**
     * The new screen layout is stored, an open popup is relaid out, and the menu is rebuilt
     * because search placement and icon choice depend on orientation and screen size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MLog.i("####### newConfig:"+newConfig);
        
        mListInfo.setScreenLayout( newConfig.screenLayout );
        
        // 1. Popup
        if(mDialog != null && mDialog.isShowing() == true)
            mDialog.reLayout();
        
        invalidateOptionsMenu();
    }
    
    /**
     * Returning false keeps the search key from opening the system search; searches go through
     * startSearch from the menu or the search icon.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }

    /**
     * Only ACTION_MEDIA_EJECT is acted on: a toast is shown and the activity finishes, since its
     * lists read from that storage.
     */
    protected BroadcastReceiver mUnMountListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            MLog.w("mSDCardRemoveListener:"+action);
            // The null check protects against an intent without an action.
            if( action != null && action.equals(Intent.ACTION_MEDIA_EJECT) )
            {
                MLog.i(action+" DB_TYPE_OEM_CONTENTS");
                showToast(R.string.popupNotAccessibleSDCard);
                finish();
            }
        }
    };
    
    /**
     * Handles the session response and session changed broadcasts of the cloud service, storing
     * the session and telling the subclass through triggerForCloud with a reason code.
     */
    private BroadcastReceiver mCloudListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The session control is fetched again on every broadcast before either branch uses
            // it.
            mCloudSessionControl = SessionFactory.getCloudSessionInstance(0,
                    getApplicationContext());

            if (intent.getAction().equals("lg.uplusbox.intent.action.RESPONSE_COMMON_SESSION_ID")) {

                // A missing result extra counts as failure, so the session id is cleared and
                // triggerForCloud receives null with reason -101.
                boolean isSuccess = intent.getBooleanExtra("extra_result", false);

                if (isSuccess) {
                    mUPlusSessionID = intent.getCharSequenceExtra("extra_session_id").toString();
                    // The hold time extra is relative; adding the current time turns it into an
                    // absolute expiry, so a hold time of 600000 ms received at time T expires at T
                    // + 600000.
                    long holdtime = intent.getLongExtra("extra_session_hold_time", 0);
                    holdtime += System.currentTimeMillis();
                    UPlusSessionData data = UPlusSessionData
                            .getSessionInstance(mUPlusSessionID, holdtime, System.currentTimeMillis());
                    mCloudSessionControl.setSession(data);

                    SharedPreferences shared = getSharedPreferences("cloud_reqstatus_pref", 0);
                    int req_reason = shared.getInt("key_cloud_sessionid_req_status", 0);
                    
                    // The subclass is triggered after a successful response only when the stored
                    // request status preference is 2; otherwise the new session is stored
                    // silently.
                    if (req_reason == 2) {
                        triggerForCloud(mUPlusSessionID, -100);
                    }
                } else {
                    mUPlusSessionID = null;
                    triggerForCloud(null, -101);
                }

            } else if (intent.getAction().equals("lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED")) {

                // A missing status extra defaults to 1, so the change is handled as a cleared
                // session.
                UPlusData.UBOX_BROADCAST_RECEIVED = true;
                int status = intent.getIntExtra("extra_status", 1);
                switch (status) {
                // Session refreshed
                case 0: {

                    // A refreshed id that matches the stored session triggers reason -1 without
                    // resetting the session; a new id is stored with a fresh expiry and triggers
                    // reason 2.
                    mUPlusSessionID = intent.getCharSequenceExtra("extra_session_id").toString();
                    long holdtime = intent.getLongExtra("extra_session_hold_time", 0);
                    holdtime += System.currentTimeMillis();
                    String session = (String) mCloudSessionControl.getSession();

                    // The stored session is compared as a String, so the cast relies on getSession
                    // returning the id string.
                    if (session != null && mUPlusSessionID.equals(session)) {
                        triggerForCloud(mUPlusSessionID, -1);
                    } else {
                        UPlusSessionData data = UPlusSessionData
                                .getSessionInstance(mUPlusSessionID, holdtime, System.currentTimeMillis());
                        mCloudSessionControl.setSession(data);
                        triggerForCloud(mUPlusSessionID, 2);
                    }
                    
                    break;
                }
                // Session cleared
                case 1: {

                    // A cleared session deletes all cloud songs. The playback queue is cleared as
                    // well when its first row holds the box's contents type, because those entries
                    // point at the deleted rows.
                    mCloudSessionControl.sessionInit();
                    // Cloud song rows are deleted before the queue is inspected, so the first
                    // queue row is examined against rows that are already gone.
                    getContentResolver().delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
                    ContentResolver cr = context.getContentResolver();
                    Cursor cursor = cr.query(MusicQueueStore.MusicQueueColumns.CONTENT_URI, new String[] { "contentsType" }, null, null, null);

                    // Only the first queue row decides whether the queue belongs to the cloud; an
                    // empty queue or a null cursor leaves the queue untouched.
                    if (cursor != null && cursor.moveToFirst()) {
                        int type = cursor.getInt(cursor.getColumnIndex("contentsType"));
                        // The service is told to clear its queue before the queue rows are deleted
                        // from the provider.
                        if (type == com.almero.app.music.list.MusicItemInfo.PLAY_UPLUS_BOX) {
                            Intent it = new Intent(context, MusicPlaybackService.class);
                            it.setAction("com.android.music.musicservicecommand");
                            it.putExtra("command", "clearQueue");
                            context.startService(it);
                            context.getContentResolver().delete(MusicQueueStore.MusicQueueColumns.CONTENT_URI, null,
                                    null);
                        }
                    }

                    // The cursor is closed whether or not the queue was cleared, then the subclass
                    // is triggered with reason 1 and no session.
                    if( cursor != null ) cursor.close();
                    triggerForCloud(null, 1);
                    break;
                }
                default:
                    break;
                }

            }
        }
    };

    /**
     * Three actions close list screens: FINISH_LIST_ALL closes every receiver, the search result
     * action closes only search categories, and the secret tab action closes background-finish
     * safe box screens whose receiving context is a MusicLibraryTabHost.
     */
    private BroadcastReceiver mListFinishListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action != null) {
                MLog.i("mListFinishListener:"+action);
                if(action.equals("com.almero.app.music.action.FINISH_LIST_ALL")) {
                    MLog.w("ACTION_FINISH_LIST_ALL");
                    finish();
                }
                // loadIntentAndPreference sends this action on a new search before onCreate
                // registers this receiver, so older search lists close while the sender keeps
                // running.
                if(action.equals("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT")) {
                    MLog.i("mCategoryType:"+mListInfo.getCategoryString()+" isActivityStarted:"+isActivityStarted);
                    if(mListInfo.isSearchCategory()) {
                        finish();
                    }
                }
                if(action.equals("com.almero.app.music.action.FINISH_SECRET_TAB")) {
                    MLog.i("ACTION_FINISH_LIST_SECRET_TAB context:"+context+" mListInfo:"+mListInfo);
                    if(context != null && context instanceof MusicLibraryTabHost) {
                        if(mListInfo.isSafeBoxBackgroundFinish())
                            finish();
                    }
                }
            }
        }
    };
    
    /**
     * Scan start from the broadcast shows the stop toast path later; start passes true, while
     * onStart's resume passes false.
     */
    protected BroadcastReceiver mMediaScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null) {
                String action = intent.getAction();
                MLog.i("VMusicMediaScanTag", "mMediaScanReceiver Action:" + action);
                if (action != null && action.equals("com.almero.app.music.action.MEDIASCAN_STARTED")) {
                    startMediaScanning(true);
                }
                if (action != null && action.equals("com.almero.app.music.action.MEDIASCAN_FINISHED")) {
                    stopMediaScanning();
                }
            }
        }
    };
    
    /**
     * Queue, metadata, play state and all-removed broadcasts refresh the now playing view, its
     * menu item and the mini player.
     */
    protected BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if(action != null) {
                MLog.d("mPlayStatusListener() action"+intent.getAction());
                
                if(action.equals("com.almero.app.music.queuechanged") ||
                        action.equals("com.almero.app.music.metachanged") || 
                        action.equals("com.almero.app.music.playstatechanged") ||
                        action.equals("com.almero.app.music.playbackallremoved"))
                {
                    // Nothing is refreshed until onPrepareOptionsMenu has captured the now playing
                    // view.
                    if(mNowplayingView != null) {
                        int currentPosition = MusicLibraryUtils.getServiceQueuePosition(getService());
                        MusicItemInfo currentItem = MusicLibraryUtils.getServiceQueue(getService(), currentPosition);
                        
                        if(mNowPlayingMenuItem != null && mNowPlayingMenuItem.isVisible() == false)
                            mNowPlayingMenuItem.setVisible(true);
                        
                        if(mCustomMiniPLayer != null && mCustomMiniPLayer.getVisibility() == View.GONE) {
                                mCustomMiniPLayer.setVisibility(View.VISIBLE);
                        }
                        
                        mNowplayingView.setOnPlayPauseClickListener(mNowPlayingPlayPauseOnClickListener);
                        mNowplayingView.setOnTitleLayerClickListener(mNowPlaylingTitleLayerOnClickListener);
                        
                        // A missing current item hides the view with INVISIBLE, which keeps its
                        // space in the action bar, while setNowplayingActionItem uses GONE in the
                        // same case.
                        if(currentItem != null) {
                            mNowplayingView.setVisibility(View.VISIBLE);
                            mNowplayingView.setNowplaying(MusicLibraryUtils.isServicePlaying(getService()), currentItem.getTitle(), currentItem.szAlbum);
                        }
                        else {
                            mNowplayingView.setVisibility(View.INVISIBLE);
                        }
                    }                    
                }
            }
        }
    };
    
    /**
     * Sends the togglepause command to MusicPlaybackService through startService after haptic
     * feedback, so play and pause work without the service binding.
     */
    private View.OnClickListener mNowPlayingPlayPauseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicLibraryUtils.setHapticFeedBack(v, 3);
            Intent i = new Intent(v.getContext(), MusicPlaybackService.class);
            i.setAction("com.android.music.musicservicecommand");
            i.putExtra("command", "togglepause");
            startService(i);
        }
    };

    /**
     * Opens the playback screen from the title area of the now playing view.
     */
    private View.OnClickListener mNowPlaylingTitleLayerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicLibraryUtils.setHapticFeedBack(v, 3);
            PlayInterfaceImp.launchPlayback(MusicLibraryBase.this);    
        }
    };
    
    /**
     * The base class treats no fragment as current; subclasses that host fragments override this.
     */
    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        return false;
    }
    
    /**
     * Request 4 goes to the safe box monitor; requests 5 and 6 resume a move to the secret box
     * held in ListNormalModeImp.mSendToSafeBoxInfo when the result is OK or 31 to 33.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.i("onActivityResult:"+requestCode+" result:"+resultCode );
        // Request 4 uses mSafeBoxLifeCycleMonitor, which onCreate assigns only for
        // background-finish categories.
        if( requestCode == 4 ) {
            mSafeBoxLifeCycleMonitor.onActivityResult(this, requestCode, resultCode, data, getSafeBoxTag());
        } else if( requestCode == 6 ) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    if(ListNormalModeImp.mSendToSafeBoxInfo != null) {
                        ListNormalModeImp.startMoveToSecretBoxList(this, ListNormalModeImp.mSendToSafeBoxInfo.listInfo);    
                    }
                    ListNormalModeImp.mSendToSafeBoxInfo = null;
                    break;
                default:
                    break;
            }
        }
        else if(requestCode == 5) {
            switch(resultCode) {
                case Activity.RESULT_OK:
                case 31:
                case 32:
                case 33:
                    if(ListNormalModeImp.mSendToSafeBoxInfo != null
                            && ListNormalModeImp.mSendToSafeBoxInfo.cursor != null) {
                        // The saved cursor is moved back to the chosen row before the quick menu
                        // action reads it, then the pending info is cleared.
                        ListNormalModeImp.mSendToSafeBoxInfo.cursor.moveToPosition(ListNormalModeImp.mSendToSafeBoxInfo.position);
                        ListNormalModeImp.quickMenuMoveToSecretBox(this, ListNormalModeImp.mSendToSafeBoxInfo.listInfo,
                                ListNormalModeImp.mSendToSafeBoxInfo.cursor,
                                ListNormalModeImp.mSendToSafeBoxInfo.position);
                    }
                    ListNormalModeImp.mSendToSafeBoxInfo = null;
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Dropping the album art cache frees the largest memory this activity holds directly.
     */
    @Override
    public void onLowMemory() {
        MLog.e("onLowMemory");
        MusicAlbumArt.clearCache();
        super.onLowMemory();
    }
    
    /**
     * The menu is cleared and rebuilt for the category the subclass reports as displayed,
     * returning true for normal mode, for playlist selection while adding to a playlist, and for
     * rearrange; other modes return false and show no options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = false;
        
        if(menu != null)
            menu.clear();
        
        MenuInflater inflater = getMenuInflater();
        LibraryCategoryInfo currentInfo = getCurrentDisplayCategory();
        
        // 1. prepare Build QuickMenu
        if(currentInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL))
        {
            ret = true;

            int orientation = MusicLibraryUtils.getOrientation(this);
            // Both counts are passed as 1 here; onPrepareOptionsMenu recomputes the mask with
            // counts from MusicDBManager before display and sets visibility from it.
            int menuMask = mQuickMenuInfo.getOptionsMenuMask(
                currentInfo.getCategoryType(),  // for category
                1,
                1,
                MusicUtils.isMediaScanning(this)); // isMediaScanning
            MLog.i("onCreateOptionsMenu currentInfo:"+ currentInfo +" menuMask:"+Integer.toHexString(menuMask));
            // In the search category with search mode 8 the bits of 69636, which is 0x11004, are
            // removed: 0x10000, 0x1000 and 0x4 are the move-to-secret-box, share and delete items
            // added below.
            if(currentInfo.isCategory(MUSICLIB_CATEGORY_SEARCH) && currentInfo.isSearchMode(8)) {
                menuMask = MenuTable.clearMenuMask(menuMask, 69636);
            }
            
            // With the developer now playing tab enabled, 0xd08 adds bits 0x800, 0x400, 0x100 and
            // 0x8: now playing, search, settings and new playlist.
            if(this instanceof MusicLibraryTabHost && currentInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)) {
                boolean enableNowplayingTab = MusicLibraryUtils.getPreference(this, "devNowPlayingTab", false);
                if(enableNowplayingTab) {
                    menuMask |= 0xd08;
                }
            }
            
            // Add NowPlaying/Uplusbox Menu
            if((menuMask & 0x800 ) != 0) {
                // The count starts as the total content count, and for cloud categories it is
                // replaced by the list count of a clone of the category with type 10.
                int count = MusicDBManager.getContentsCount(this, true, null);
                if(currentInfo.isUplusBoxCategory()) {
                    count = MusicDBManager.getCountList(this, currentInfo.clone(10));
                    mCloudSessionControl = SessionFactory.getCloudSessionInstance(0,
                            this);
                    String session = (String) mCloudSessionControl.getSession();

                    // An empty session, an empty cloud playlist or the cloud search category get a
                    // NowplayingView of mode 1 as an always-shown action item.
                    if (TextUtils.isEmpty(session) ||
                            (currentInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) && count == 0) ||
                            currentInfo.isCategory(MUSICLIB_CATEGORY_SEARCH_UBOX)) {
                        NowplayingView actionview = new NowplayingView(this, 1);
                        MenuItem menuItem = menu.add(Menu.NONE, R.id.action_item_nowplaying, Menu.NONE, "");
                        menuItem.setActionView(actionview);
                        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    } else {
                        if (currentInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)) {
                            inflater.inflate(R.menu.menu_nowplaying, menu);
                        }
                        else if(count > 0) {
                                NowplayingView actionview = new NowplayingView(this, 2);
                                MenuItem menuItem = menu.add(Menu.NONE, R.id.action_item_nowplaying, Menu.NONE, "");
                                menuItem.setActionView(actionview);
                                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                        }
                        else {
                            inflater.inflate(R.menu.menu_nowplaying, menu);
                        }
                    }
                }
                else if(currentInfo.isWideNowplayingPanel() || count == 0) {
                    // A wide now playing panel or an empty library also gets a mode 1
                    // NowplayingView; otherwise the now playing item comes from menu_nowplaying.
                    MenuItem menuItem = menu.add(Menu.NONE, R.id.action_item_nowplaying, Menu.NONE, "");
                    NowplayingView actionview = new NowplayingView(this, 1);
                    menuItem.setActionView(actionview);
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                } else {
                    inflater.inflate(R.menu.menu_nowplaying, menu);
                }
            }

            // The cloud refresh item is added whenever its bit is set; onPrepareOptionsMenu ties
            // its visibility to the session.
            if((menuMask & 0x4000 ) != 0) {
                inflater.inflate(R.menu.menu_uplusrefresh, menu);
            }
            
            // Add Search(Action)MenuItem
            if((menuMask & 0x400 ) != 0) {
                // On large portrait screens the search entry is the layout icon, which captures
                // the current category for startSearch; elsewhere the search view menu is
                // inflated.
                if(mListInfo.isLargeScreen() == true && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mCustomSearchIcon = (LinearLayout) findViewById(R.id.menu_search_icon_layer);
                    if(mCustomSearchIcon != null) {
                        mCustomSearchIcon.setVisibility(View.VISIBLE);
                        mCustomSearchIcon.setOnClickListener(new View.OnClickListener() {                            
                            @Override
                            public void onClick(View v) {
                                startSearch(currentInfo);
                            }
                        });
                    }
                }
                else {
                    inflater.inflate(R.menu.menu_searchview, menu);                    
                }
            }            
            
            // Each item ID equals its mask bit, for example 8192 is 0x2000 and 262144 is 0x40000,
            // so onPrepareOptionsMenu finds each item by the same number it tests in the mask.
            MenuItem menuItem = null;
            
            // Items behind feature flags are not added at all when the flag is off;
            // onPrepareOptionsMenu then gets null from findItem and skips them.
            if(Global.isLGUPlus()) {
                menuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.MenuShopMusicLGT);
                menuItem.setVisible((menuMask & 1 )!=0 ? true : false);
            }
            menuItem = menu.add(Menu.NONE, 2, Menu.NONE, R.string.playall);
            menuItem.setVisible((menuMask & 2 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 8, Menu.NONE, R.string.MenuNewPlaylist);
            menuItem.setVisible((menuMask & 8 )!=0 ? true : false);

            if(Global.isMusicLife()) {
                menuItem = menu.add(Menu.NONE, 1048576, Menu.NONE, R.string.MenuMusicLife);
                menuItem.setVisible((menuMask & 0x100000 )!=0 ? true : false);
            }
            
            if(Global.isSafeBoxEnable()) {
                menuItem = menu.add(Menu.NONE, 262144, Menu.NONE, R.string.MenuSecreboxImport).setIcon(R.drawable.actionbar_icon_secretbox_import);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setVisible((menuMask & 0x40000 )!=0 ? true : false);
                menuItem = menu.add(Menu.NONE, 131072, Menu.NONE, R.string.MenuSecreboxExport).setIcon(R.drawable.actionbar_icon_secretbox_export);
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                menuItem.setVisible((menuMask & 0x20000 )!=0 ? true : false);                
                menuItem = menu.add(Menu.NONE, 65536, Menu.NONE, R.string.MenuMoveToSecretBox);
                menuItem.setVisible((menuMask & 0x10000 )!=0 ? true : false);
                menuItem = menu.add(Menu.NONE, 32768, Menu.NONE, R.string.MenuViewSecrebox);
                menuItem.setVisible((menuMask & 0x8000 )!=0 ? true : false);
            }
            
            menuItem = menu.add(Menu.NONE, 4, Menu.NONE, R.string.MenuDelete);
            menuItem.setVisible((menuMask & 4 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 4096, Menu.NONE, R.string.MenuSelectShare);
            menuItem.setVisible((menuMask & 0x1000 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 16, Menu.NONE, R.string.MenuAddTracks);
            menuItem.setVisible((menuMask & 0x10 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 32, Menu.NONE, R.string.MenuRemoveTracks);
            menuItem.setVisible((menuMask & 0x20 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 64, Menu.NONE, R.string.MenuRenamePlaylist);
            menuItem.setVisible((menuMask & 0x40 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 128, Menu.NONE, R.string.MenuRearrange);
            menuItem.setVisible((menuMask & 0x80 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 512, Menu.NONE, R.string.MenuStorePlayList);
            menuItem.setVisible((menuMask & 0x200 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 8192, Menu.NONE, R.string.MenuAddNowplaying);
            menuItem.setVisible((menuMask & 0x2000 )!=0 ? true : false);
            menuItem = menu.add(Menu.NONE, 524288, Menu.NONE, R.string.MenuSortBySimilarName);
            menuItem.setVisible((menuMask & 0x80000 )!=0 ? true : false);

            menuItem = menu.add(Menu.NONE, 256, Menu.NONE, R.string.MenuSettings);
            menuItem.setVisible((menuMask & 0x100 )!=0 ? true : false);
            
            if(Global.isStreamBeam()) {
                menuItem = menu.add(Menu.NONE, 2097152, Menu.NONE, "Streaming Beam Test");
                menuItem.setVisible((menuMask & 0x200000 )!=0 ? true : false);
            }
        }
        else if(currentInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST) && 
                (currentInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST) || currentInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)) )
        {
            // Adding to a playlist from a playlist category offers only the create-new menu.
            ret = true;
            inflater.inflate(R.menu.menu_create_new, menu);
        }
        else if(currentInfo.isEditMode(MUSICLIB_EDITMODE_REARRANGE)) {
            ret = true;
            inflater.inflate(R.menu.menu_done, menu);
        }
        
        return ret;
    }
    
    /**
     * In normal mode, each item's visibility comes from the mask and ret is ORed with every shown
     * item, so the method returns true only if something is visible; other modes defer to the
     * superclass.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MLog.i("onPrepareOptionsMenu");
        boolean ret = true;
        
        int orientation = MusicLibraryUtils.getOrientation(this);
        
        LibraryCategoryInfo currentInfo = getCurrentDisplayCategory();
        // 1. prepare Build QuickMenu
        if(currentInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL))
        {
            // ret starts false in normal mode, so an all-hidden menu is reported as nothing to
            // show.
            ret = false;

            boolean isScanning = MusicUtils.isMediaScanning(this);
            int count = 0;
            int menuMask = 0;
            // Cloud categories count the list of a type-10 clone, and safe box categories count
            // their own list; both force the search bit from the count, and cloud categories also
            // tie the refresh bit to the session.
            if(currentInfo.isCategory(MUSICLIB_CATEGORY_CLOUD_UPLUSBOX)
                    || currentInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)) {
                count = MusicDBManager.getCountList(this, currentInfo.clone(10));
                menuMask = mQuickMenuInfo.getOptionsMenuMask(
                        currentInfo.getCategoryType(),      // for category
                        count,
                        count,
                        isScanning);                    // isMediaScanning
                // An empty cloud list with count 0 clears 0x400 and hides search; a count of 5
                // sets it.
                if(count == 0) 
                    menuMask = menuMask & ~0x400;
                else
                    menuMask |= 0x400;

                // An empty or missing session clears the refresh bit 0x4000, so refresh appears
                // only when a session id is stored.
                mCloudSessionControl = SessionFactory.getCloudSessionInstance(0,
                        this);
                String session = (String) mCloudSessionControl.getSession();

                if (TextUtils.isEmpty(session)) {
                    menuMask = menuMask & ~0x4000;
                } else {
                    menuMask |= 0x4000;
                }
            } else if( currentInfo.isSafeBoxCategory() ) {
                // The safe box uses its list count for both count arguments of the mask.
                count = MusicDBManager.getCountList(this, currentInfo);
                menuMask = mQuickMenuInfo.getOptionsMenuMask(
                currentInfo.getCategoryType(),  // for category
                count,
                count,
                isScanning);                // isMediaScanning
                
                if(count == 0) 
                    menuMask = menuMask & ~0x400;
                else
                    menuMask |= 0x400;
                    
            }
            else
            {
                // Other categories pass the displayed list count and the total content count
                // separately, so the mask can tell an empty list from an empty library.
                int real_count = MusicDBManager.getContentsCount(this, true, null);
                count = MusicDBManager.getCountList(this, currentInfo);
                menuMask = mQuickMenuInfo.getOptionsMenuMask(
                currentInfo.getCategoryType(),  // for category
                count,
                real_count,
                isScanning);         // isMediaScanning
            }
            MLog.i("onPrepareOptionsMenu isScanning:"+isScanning+" count:"+count+
                    " menuMask:"+Integer.toHexString(menuMask)+
                    " currentInfo:"+currentInfo);
            
            // With the developer tab enabled, a non-empty list adds 0xd08, and an empty one adds
            // only 0x900, now playing and settings.
            if(this instanceof MusicLibraryTabHost && currentInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING)) {
                boolean enableNowplayingTab = MusicLibraryUtils.getPreference(this, "devNowPlayingTab", false);
                if(enableNowplayingTab) {
                    if(count > 0) {
                        menuMask |= 0xd08;
                    }
                    else {
                        menuMask |= 0x900;
                    }
                }
            }

            // Refresh SearchMenuItem
            MenuItem menuItem = menu.findItem(R.id.action_item_search);
            // The search item never appears in the bar for safe box categories and always does
            // elsewhere.
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x400 )!=0 ? true : false);
                // ORing false leaves ret unchanged, so only the true cases here and below matter.
                ret |= (menuMask & 0x400 )!=0 ? true : false;
                if(currentInfo.isSafeBoxCategory())
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);                    
                else                    
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                // Landscape and safe box screens take the white search icon; other portrait
                // screens take the black one.
                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    menuItem.setIcon(getResources().getDrawable(R.drawable.actionbar_icon_search_w));
                }
                else {
                    if(currentInfo.isSafeBoxCategory())
                        menuItem.setIcon(getResources().getDrawable(R.drawable.actionbar_icon_search_w));
                    else
                        menuItem.setIcon(getResources().getDrawable(R.drawable.actionbar_icon_search_b));
                }
            }
            
            // NowPlaying Menutem
            menuItem = menu.findItem(R.id.action_item_nowplaying);
            // With the bit clear this block leaves the item's visibility as it was; with the bit
            // set the item shows only if the service queue has at least one entry.
            if(menuItem != null) {
                boolean visible = (menuMask & 0x800 )!=0 ? true : false;
                if(visible) {
                    MusicItemInfo tmp[] = MusicLibraryUtils.getServiceQueue(getService());
                    if(tmp == null || tmp.length == 0)
                        visible = false;
                    else
                        visible = true;
                    
                    menuItem.setVisible(visible);
                    ret |= visible;    
                    // The item and its action view are captured here so the play status receiver
                    // can update them later.
                    mNowPlayingMenuItem = menuItem;
                    
                    mNowplayingView = (NowplayingView) menu.findItem(R.id.action_item_nowplaying).getActionView();
                    
                    if(mNowplayingView != null) {
                        mNowplayingView.setVisibility(View.VISIBLE);
                        mNowplayingView.setFocusable(false);
                        setNowplayingActionItem(mNowplayingView, orientation);                                            
                    }
                }                
            }
            
            // SHOP
            menuItem = menu.findItem(1);
            // Items added only behind a feature flag are absent when the flag is off, and the null
            // check skips them.
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 1 )!=0 ? true : false);
                ret |= (menuMask & 1 )!=0 ? true : false;
            }

            // Play All
            menuItem = menu.findItem(2);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 2 )!=0 ? true : false);
                ret |= (menuMask & 2 )!=0 ? true : false;
            }
            
            // Delete
            menuItem = menu.findItem(4);
            if(menuItem != null) {
                if((menuMask & 4 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Select Share
            menuItem = menu.findItem(4096);
            if(menuItem != null) {
                if((menuMask & 0x1000 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Move to secretbox - send
            menuItem = menu.findItem(65536);
            if(menuItem != null) {
                // The secret box items here and in the next two blocks also need a non-zero count,
                // so an empty list hides them even when the bit is set.
                if(count > 0 && (menuMask & 0x10000 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Move to secretbox - Export
            menuItem = menu.findItem(131072);
            if(menuItem != null) {
                if(count > 0 && (menuMask & 0x20000 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }

            // Move to secretbox - import
            menuItem = menu.findItem(262144);
            if(menuItem != null) {
                if(count > 0 && (menuMask & 0x40000 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // New Playlist (only with mounted storage)
            menuItem = menu.findItem(8);
            if(menuItem != null) {
                if((menuMask & 8 )!=0) {
                    // New playlist hides while external storage is not mounted, even with its bit
                    // set.
                    String status = MusicLibraryUtils.getExternalStorageState();
                    if(status.equals(Environment.MEDIA_MOUNTED) == false) {
                        menuItem.setVisible(false);
                        ret |= false;
                    }
                    else {
                        menuItem.setVisible(true);
                        ret |= true;
                    }
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // add Track(playlist)
            menuItem = menu.findItem(16);
            if(menuItem != null) {
                if((menuMask & 0x10 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // remove track(playlist)
            menuItem = menu.findItem(32);
            if(menuItem != null) {
                if((menuMask & 0x20 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Rename PlayList
            menuItem = menu.findItem(64);
            if(menuItem != null) {
                if((menuMask & 0x40 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Rearrange PlayList
            menuItem = menu.findItem(128);
            if(menuItem != null) {
                if((menuMask & 0x80 )!=0) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Music Life
            menuItem = menu.findItem(1048576);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x100000 )!=0 ? true : false);
                ret |= (menuMask & 0x100000 )!=0 ? true : false;
            }
            
            // Save Current Playlist(queue)
            menuItem = menu.findItem(512);
            // When the bit is clear this block leaves the save-queue item as onCreateOptionsMenu
            // set it; with the bit set the item follows whether the service queue exists.
            if(menuItem != null && ((menuMask & 0x200 ) != 0) ) {
                if(MusicLibraryUtils.isServiceQueueExist(getService())) {
                    menuItem.setVisible(true);
                    ret |= true;
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            
            // Add Nowplaying 
            menuItem = menu.findItem(8192);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x2000 )!=0 ? true : false);
                ret |= (menuMask & 0x2000 )!=0 ? true : false;
            }
            
            // Sort_Alphabet
            menuItem = menu.findItem(524288);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x80000 )!=0 ? true : false);
                ret |= (menuMask & 0x80000 )!=0 ? true : false;
            }

            // Show Secretbox
            menuItem = menu.findItem(32768);
            if(menuItem != null) {
                if((menuMask & 0x8000 ) == 0x8000 ) {
                    // With its bit set, the view-safebox item appears only when the list counted
                    // with arguments 38, 1000, -1 and an empty string is non-empty.
                    int secretCount = MusicDBManager.getCountList(this,
                            38,
                            1000,-1,"");
                    if(secretCount > 0) {
                        menuItem.setVisible(true);
                        ret |= true;
                    }
                    else {
                        menuItem.setVisible(false);
                        ret |= false;
                    }
                }
                else {
                    menuItem.setVisible(false);
                    ret |= false;
                }
            }
            
            // Settings
            menuItem = menu.findItem(256);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x100 )!=0 ? true : false);
                ret |= (menuMask & 0x100 )!=0 ? true : false;
            }
         
            // For Media Beam
            menuItem = menu.findItem(2097152);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x200000 )!=0 ? true : false);
                ret |= (menuMask & 0x200000 )!=0 ? true : false;
            }
            
            // Add fragement Menu
            InterfaceMusicListFragment interfaceFragment = getCurrentFragmentInterface();
            // The current fragment may show its own items, and its result joins ret; a missing
            // fragment is only logged.
            if(interfaceFragment != null) {
                boolean result = interfaceFragment.prepareOptionsMenuInFragment(menu);
                ret |= result;
            } else {
                MLog.e(" ## Can't find fragmentInterface");
            }

            // Refresh for UboxBox Contents
            menuItem = menu.findItem(R.id.action_item_uboxrefresh);
            if(menuItem != null) {
                menuItem.setVisible((menuMask & 0x4000)!=0 ? true : false);
                ret |= (menuMask & 0x4000 )!=0 ? true : false;
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    menuItem.setIcon(getResources().getDrawable(R.drawable.actionbar_icon_refresh_w));
                }
                else {
                    menuItem.setIcon(getResources().getDrawable(R.drawable.actionbar_icon_refresh_b));
                }
            }
            
            MLog.w("OptionsMenu RET:"+ret);
            
            // A safe box screen with nothing visible closes the overflow menu instead of opening
            // it empty.
            if(currentInfo.isSafeBoxCategory() && ret == false) {
                closeOptionsMenu();
            }
        }
        else
        {
            // Non-normal modes use the superclass result and keep the items inflated in
            // onCreateOptionsMenu unchanged.
            ret = super.onPrepareOptionsMenu(menu);
        }

        return ret;
    }
    
    /**
     * Fixed items are handled here and return true; any other item goes to the current fragment,
     * whose result is returned, or false when no fragment is found.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        Intent intent = null;
        LibraryCategoryInfo currentInfo = getCurrentDisplayCategory();
        switch(item.getItemId())
        {
        case android.R.id.home:
            finish();
            break;
        
        case R.id.action_item_nowplaying:
            PlayInterfaceImp.launchPlayback(this);
            break;
        
        case R.id.action_item_search:
        case MenuTable.MENU_ACTION_ITEM_SEARCH:
            MLog.i("onOptionsItemSelected:"+item.getItemId());
            startSearch(currentInfo);
            break;
        
        case R.id.action_item_uboxrefresh:
            // Refresh compares the activity's own category, not the displayed one, and triggers
            // the subclass with reason 101 only for the cloud category.
            if(mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX)
                triggerForCloud(null, 101);
            break;
            
        // The safe box list opens with category 38 and FLAG_ACTIVITY_CLEAR_TOP, so an existing
        // instance above it in the task is closed.
        case MenuTable.MENU_VIEW_SAFEBOX:
            intent = new Intent(this, MusicLibraryList.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("innerViewSafebox", false);
            intent.putExtra("com.almero.app.music.extras.category", 38);
            startActivity(intent);
            break;
            
        case MenuTable.MENU_STREAM_BEAM:
            intent = new Intent(this, MuiscStreamingBeam.class);
            startActivity(intent);
            break;
        // Select all and unselect all also invalidate an open action mode so its menu reflects the
        // new selection.
        default:
            ret = false;
            
            // Add fragement Menu
            InterfaceMusicListFragment interfaceFragment = getCurrentFragmentInterface();
            if(interfaceFragment != null) {
                boolean result = interfaceFragment.processOptionsMenuInFragment(item);
                ret = result;
            } else {
                MLog.e(" ## Can't find fragmentInterface");
            }
            
            // Refresh the action mode after select all / unselect all
            if( (item.getItemId() == R.id.action_select_all || item.getItemId() == R.id.action_unselect_all) &&
                   mActionMode != null )
            {
                mActionMode.invalidate();
            }
            break;
        }
        return ret;
    }    
    
    /**
     * The binder is stored under this activity's monitor, matching the lock in getService, and the
     * menu is invalidated because now playing and save-queue visibility depend on the service.
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        synchronized (MusicLibraryBase.this) {
            MLog.w("onServiceConnected:"+className);
            mService = IMusicPlaybackService.Stub.asInterface(service);
        }
        invalidateOptionsMenu();        
    }
    
    /**
     * Clearing the reference makes onRestart rebind and getService fall back to
     * MusicUtils.sService.
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        MLog.w("onServiceDisconnected");
        mService = null;
    }
    
    /**
     * Opening the menu forces a rebuild so visibility reflects the current counts, session and
     * queue.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        MLog.w("onMenuOpened");
        invalidateOptionsMenu();
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Fills the now playing view from the service's current queue item, or hides it with GONE when
     * there is none; nothing happens when no service is available.
     */
    void setNowplayingActionItem(NowplayingView view, int orientation) {
        IMusicPlaybackService service = getService();
        int currentPosition = MusicLibraryUtils.getServiceQueuePosition(service);
        
        // getService returns null on the main thread when no binding is ready, so this method does
        // nothing there in that case.
        if(service != null) {
            MusicItemInfo currentItem = MusicLibraryUtils.getServiceQueue(service, currentPosition);
            if(view != null)
            {
                if(currentItem != null) {
                    MLog.i("## setNowplayingActionItem:"+currentItem.getTitle());
                    view.setVisibility(View.VISIBLE);
                    view.setNowplaying(MusicLibraryUtils.isServicePlaying(getService()), currentItem.getTitle(),currentItem.szAlbum);
                    view.setOnPlayPauseClickListener(mNowPlayingPlayPauseOnClickListener);
                    view.setOnTitleLayerClickListener(mNowPlaylingTitleLayerOnClickListener);
                }
                else {
                    view.setVisibility(View.GONE);
                    MLog.e("## NOWPLAYING: currentItem is null");
                }
            }
            else
            {
                MLog.e("## NOWPLAYING: view is null");
            }
        }    
    }
    
    /**
     * Chooses the search category and mode from the current screen and opens MusicLibraryList;
     * cloud, safe box and local searches first check for content and show a no-content toast
     * instead.
     */
    private void startSearch(LibraryCategoryInfo currentInfo) {
        boolean devModeOnlineSearch = MusicLibraryUtils.getPreference(this, "devOnelineSearch", false);
        
        Intent intent = new Intent(this, MusicLibraryList.class);
        // The cloud and safe box checks use the activity's own category, while the online search
        // and result-request choices use the displayed category.
        if(mListInfo.isUplusBoxCategory()) {
            if(MusicDBManager.getCountList(this, 10,
                    1000, -1, null) <= 0) {
                showToast(R.string.popupNoContent);
                return;
            }
            intent.putExtra("com.almero.app.music.extras.category", 30);
            intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        }
        else if(mListInfo.isCategory(MUSICLIB_CATEGORY_SAFEBOX)) {
            if(MusicDBManager.getCountList(this, 38,
                    1000, -1, null) <= 0) {
                showToast(R.string.popupNoContent);
                return;
            }
            intent.putExtra("com.almero.app.music.extras.category", 39);
            intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        }
        else if(devModeOnlineSearch && (currentInfo.isCategory(MUSICLIB_CATEGORY_MMCLIENT) || currentInfo.isOnlineChartCategory())) {
            // The developer online search for client or chart categories uses category 29 with
            // search mode 8 and skips the content check.
            intent.putExtra("com.almero.app.music.extras.category", 29);
            intent.putExtra("com.almero.app.music.extras.searchMode", 8);
        }
        else {
            // A local search in an empty library stops with a toast before any activity starts.
            if(MusicDBManager.getContentsCount(this, true, null) <= 0) {
                showToast(R.string.popupNoContent);
                return;
            }
            intent.putExtra("com.almero.app.music.extras.category", 29);
            intent.putExtra("com.almero.app.music.extras.searchMode", 7);
        }
        
        // Every search opens in edit mode 1000 with an empty list ID, and the query comes from the
        // search screen itself.
        intent.putExtra("com.almero.app.music.extras.editMode", 1000 );
        intent.putExtra("com.almero.app.music.extras.listID", "" );
        
        // A search from the safe box starts for a result with request 3 and marks the screen as an
        // inner safe box view.
        if( currentInfo.isCategory(MUSICLIB_CATEGORY_SAFEBOX) ) {
            intent.putExtra("innerViewSafebox", true);
            startActivityForResult(intent, 3);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Fills mListInfo from the launching intent by action: create shortcut, text search, media
     * search, or normal access from extras with a preference default.
     */
    private void loadIntentAndPreference()
    {
        Intent intent = getIntent();
        if(intent != null) {
            // A shortcut request sets category 35 and edit mode 1000 and reads no extras.
            if(Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction()))
            {
                // Setting for Shortcut
                MLog.i("############# Start With ACTION_CREATE_SHORTCUT #############");
                mListInfo.setCategoryType(35);
                mListInfo.setEditMode(1000);
            }
            else if(Intent.ACTION_SEARCH.equals(intent.getAction()))
            {
                // Search Intent Handler
                MLog.i("############# Start With ACTION_SEARCH #############");
                
                String queryString = intent.getStringExtra(SearchManager.QUERY);

                // Hidden menu codes
                if(queryString.equals("##1475#"))
                {
                    // These exact query strings are commands rather than searches: the first two
                    // send a broadcast and finish the activity, and the third toggles a
                    // preference.
                    Intent i = new Intent("com.almero.app.music.action.DRM_HIDDEN_INIT");
                    sendBroadcast(i);
                    finish();
                }
                else if(queryString.equals("##3695#"))
                {
                    Intent i = new Intent("com.almero.app.music.action.DRM_HIDDEN_SERVER");
                    sendBroadcast(i);
                    finish();
                }
                else if(queryString.equals("##1#"))
                {
                    // The toggle writes the inverse of the stored "devMenuEnable" value.
                    boolean devMode = MusicLibraryUtils.getPreference(this, "devMenuEnable", false);
                    MusicLibraryUtils.setPreference(this, "devMenuEnable", !devMode);
                    // The message reflects the old value: a stored true becomes false and reports
                    // closed.
                    Toast.makeText(this, "developer setting menu "+(devMode == true ?"closed ":"opened"), Toast.LENGTH_SHORT).show();
                }
                else
                {    
                    intent.getData();
                    String listID = queryString;
                    
                    // Any other query becomes a search in category 29 with the query text as the
                    // extra value and search mode 7.
                    mListInfo.setCategoryType(29);
                    mListInfo.setExtraValue(MusicLibraryUtils.getTextString(listID)); 
                    mListInfo.setEditMode(1000);
                    mListInfo.setSearchMode(7);
                    
                    // Closes existing search result lists so only this search result stays open.
                    sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT"));
                }
                
                
            }
            else if(MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(intent.getAction()))
            {
                // Picks the search key and mode from the media search extras, then the category
                // from the playback search type.
                MLog.i("############# Start With INTENT_ACTION_MEDIA_SEARCH #############");
                String queryString = intent.getStringExtra(SearchManager.QUERY);
                String artist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
                String track = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
                String mimeType = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);
                String album = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);
                
                // Search started from the playback screen
                boolean searchFromPlayback = intent.getBooleanExtra("com.almero.app.music.extras.searchFromPlayback", false);
                // The contents type from the playback screen decides the category below: 2 gives
                // 30, 4 gives 39, and any other value gives 29.
                int searchCntsType = intent.getIntExtra("com.almero.app.music.extras.searchCntsType", 1);
                
                String listID = queryString;
                // Mode 7 with the raw query stays in effect unless one of the cases below finds a
                // matching extra.
                mListInfo.setSearchMode(7);
                if(searchFromPlayback)
                {
                    if(artist != null)
                    {
                        listID = artist;
                        mListInfo.setSearchMode(4);
                    }
                }
                else
                {
                    // Outside playback, the focus decides: an audio type with a title searches
                    // mode 1 by title, the album focus mode 2 by album, and the artist focus mode
                    // 4 by artist; for example focus "audio/mpeg" with title "A" searches "A" in
                    // mode 1.
                    if(mimeType != null)
                    {
                        if(mimeType.startsWith("audio/") && track != null)
                        {
                            listID = track;
                            mListInfo.setSearchMode(1);
                        }
                        else if(mimeType.equals("vnd.android.cursor.item/album"))
                        {
                            if(album != null)
                            {
                                listID = album;
                                mListInfo.setSearchMode(2);
                            }
                        }
                        else if(mimeType.equals("vnd.android.cursor.item/artist"))
                        {
                            if(artist != null)
                            {
                                listID = artist;
                                mListInfo.setSearchMode(4);
                            }
                        }
                    }
                }
                
                MLog.w("VMusicSearchTag","## mime = "+mimeType + " / artist = " + artist +
                        " / song = " + track + " / album = "  + album +
                        " / title = " + track );

                MLog.w("VMusicSearchTag","## queryString = "+queryString+
                        " / listID = "+listID+
                        " / mSearchMode = "+mListInfo.getSearchMode() );

                // The category is chosen after the search key, so a playback search keeps its
                // artist key whichever category is picked.
                if(searchFromPlayback && searchCntsType == 2) {
                    mListInfo.setCategoryType(30);
                }
                else if(searchFromPlayback && searchCntsType == 4) {
                    mListInfo.setCategoryType(39);
                }
                else {
                    mListInfo.setCategoryType(29);
                }                
                mListInfo.setExtraValue(MusicLibraryUtils.getTextString(listID)); 
                mListInfo.setEditMode(1000);
                
                sendBroadcast(new Intent("com.almero.app.music.action.FINISH_LIST_SEARCH_RESULT"));
            }
            // Normal Access 
            else
            {
                // The category extra falls back to the saved category preference, which itself
                // defaults to 1.
                int category = MusicLibraryUtils.getPreference(this,"com.almero.app.music.preference.category", 1);
                mListInfo.setCategoryType(intent.getIntExtra("com.almero.app.music.extras.category", category));
                mListInfo.setExtraValue(intent.getStringExtra("com.almero.app.music.extras.listID"));
                mListInfo.setEditMode(intent.getIntExtra("com.almero.app.music.extras.editMode", 1000));
                mListInfo.setSearchMode(intent.getIntExtra("com.almero.app.music.extras.searchMode", 7));
                
                // The safe box view action overrides the category extra with 38.
                if(intent.getAction() != null && 
                        intent.getAction().equals("com.almero.app.safebox.view.music"))
                    mListInfo.setCategoryType(38);

                // Only the fields for the current edit mode are read: adding reads category, group
                // ID and IDs; playlist and now playing editing read create flag, ID and name;
                // rearrange reads only the ID.
                if(mListInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST)) {
                    mListInfo.setAddingPlaylistCategoryType(intent.getIntExtra("com.almero.app.music.extras.addingCategory", 1));
                    mListInfo.setAddingPlaylistGroupID(intent.getStringExtra("com.almero.app.music.extras.addingID"));
                    mListInfo.setAddingPlaylistIDs(intent.getLongArrayExtra("com.almero.app.music.extras.addingLists"));
                }
                else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITPLAYLIST) || mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITNOWPLAYING)) {
                    mListInfo.setIsCreatePlaylist(intent.getBooleanExtra("com.almero.app.music.extras.isCreatePlaylist", false));
                    mListInfo.setEditPlaylistID(intent.getIntExtra("com.almero.app.music.extras.editingPlaylistID", -1));
                    mListInfo.setEditPlaylistName(intent.getStringExtra("com.almero.app.music.extras.editingPlaylistName"));
                }
                else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_REARRANGE)) {
                    mListInfo.setEditPlaylistID(intent.getIntExtra("com.almero.app.music.extras.editingPlaylistID", -1));
                }
            }
            
            MLog.i("<< Activity Intent ");
            MLog.i(mListInfo.toString());
            MLog.i("Activity Intent >>");
        }
    }
    
    /**
     * Reuses the lazily created toast, replacing its text with the resource string before showing
     * it.
     */
    protected void showToast(int resid)
    {
        if(mToast == null)
        {
            mToast =  Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(resid);
        mToast.show();
    }
    
    /**
     * Same as the resource overload but with literal text.
     */
    protected void showToast(String msg)
    {
        if(mToast == null)
        {
            mToast =  Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }
    
    /**
     * Shows popup 345 and finishes the activity on the UI thread once that popup is dismissed; any
     * earlier popup is dismissed first.
     */
    protected void showPopupAndFinsih(int resID)
    {
        if(mDialog != null)
            mDialog.dismiss();
        
        mDialog = ListUtils.showSkyInformPopupList(this, 
                getString(resID),   
                345, 
                2, 
                new ListUtils.OnDialogInformationCallback() {       
                    @Override
                    public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
                        // The ID check ties the finish to this popup, not to another popup sharing
                        // the callback type.
                        if(dialog_id == 345) {
                            runOnUiThread(new Runnable() {                                
                                @Override
                                public void run() {
                                    finish();        
                                }
                            });
                        }                        
                    }
                },
                null);
    }
    
    /**
     * Shows popup 347 with an empty dismiss callback, so the activity stays open.
     */
    protected void showPopupAndNothing(int resID)
    {
        if(mDialog != null)
            mDialog.dismiss();
        
        mDialog = ListUtils.showSkyInformPopupList(this, 
                getString(resID),   
                347, 
                2, 
                new ListUtils.OnDialogInformationCallback() {       
                    @Override
                    public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
                    }
                },
                null);
    }
    
    // Use This Scanning Monitor
    class SkyMusicMediaScanningObserver extends ContentObserver
    {
        /**
         * The first expiry check comes 3 s after monitoring starts; after that each content change
         * pushes it 10 s ahead, so a scan that keeps changing rows is never judged idle.
         */
        static final int MediaScanningCheckFirstTime        = 3 * 1000;
        static final int MediaScanningCheckTime             = 10 * 1000;
        
        /**
         * 20 * 60 * 1000 is 1,200,000 ms, twenty minutes, passed to isMediaScanningTimeExpired
         * while the scanner service still runs.
         */
        static final int MAX_WAIT_SCANNING_TIME                = 20 * 60 * 1000;
        
        /**
         * Service class name checked with isServiceRunning to decide whether a silent scan is
         * still alive.
         */
        static final String MediaScannerServiceName             = "com.android.providers.media.MediaScannerService";
        
        /**
         * Reset on construction and on each change; used only to log how long the scan has been
         * idle.
         */
        long monitoringStartTime    = -1;
        
        /**
         * Weak, so the observer does not keep the handler alive; clear drops it and a later expiry
         * returns at the null check.
         */
        WeakReference<Handler> mHandlerRef = null;
        
        /**
         * The same handler receives onChange callbacks and the expire runnable, so both run on the
         * activity's main handler thread.
         */
        public SkyMusicMediaScanningObserver(Handler handler) {
            super(handler);
            mHandlerRef = new WeakReference<Handler>(handler);
            
            // Any expiry already queued is removed before the first one is posted, so only one is
            // pending.
            mHandlerRef.get().removeCallbacks(mExpireWork);
            mHandlerRef.get().postDelayed(mExpireWork, MediaScanningCheckFirstTime);
            monitoringStartTime = System.currentTimeMillis();
        }
        
        /**
         * Removes the pending expiry before dropping the handler reference, so a stopped monitor
         * cannot stop the scan later.
         */
        public void clear() {
            MLog.w("VMusicMediaScanTag", " remove All Handler Work. ");
            if(mHandlerRef.get() != null) {
                mHandlerRef.get().removeCallbacks(mExpireWork);
            }
            mHandlerRef.clear();
        }
        
        /**
         * Fires for changes under the external audio URI and its descendants; each one moves the
         * expiry 10 s ahead and records the scan time through MusicUtils.
         */
        @Override
        public void onChange(boolean selfChange) {
            MLog.w("VMusicMediaScanTag", " onChange Scanning Progress.... ");
            if(mHandlerRef.get() != null) {
                mHandlerRef.get().removeCallbacks(mExpireWork);
                mHandlerRef.get().postDelayed(mExpireWork, MediaScanningCheckTime);

                MusicUtils.setMediaScanningTime(getApplicationContext());
                monitoringStartTime = System.currentTimeMillis();
            }
        }
        
        /**
         * On expiry with the scanner service running, the check is re-posted and the method
         * returns until the maximum wait expires, then the scanning flag is cleared; with the
         * service not running, the scan is stopped at once.
         */
        Runnable mExpireWork = new Runnable() {
            @Override
            public void run() {
                if(mHandlerRef.get() == null)
                    return;
                // The idle time is measured from the last change, or from construction when no
                // change arrived.
                long mediascanningIdlingAliveTime = System.currentTimeMillis() - monitoringStartTime;    
                MLog.w("VMusicMediaScanTag", " No response in MediaScanning. Idling:"+mediascanningIdlingAliveTime/1000+" sec");
                // While MediaScannerService is running, keep waiting until the max wait time is over.
                // Otherwise stop the media scanning state.
                if(getApplicationContext() != null
                        && MusicUtils.isServiceRunning(getApplicationContext(), MediaScannerServiceName) == true)
                {
                    // Re-posting happens before the expiry test, so a running scanner is checked
                    // again every 10 s.
                    mHandlerRef.get().removeCallbacks(mExpireWork);
                    mHandlerRef.get().postDelayed(mExpireWork, MediaScanningCheckTime);
                
                    if(MusicUtils.isMediaScanningTimeExpired(getApplicationContext(), MAX_WAIT_SCANNING_TIME) == false)
                        return;
                
                    MLog.w("VMusicMediaScanTag", " MAX WAIT TIME OVER !!! ");
                    MLog.w("VMusicMediaScanTag", " MAX WAIT TIME OVER !!! ");
                    MLog.w("VMusicMediaScanTag", " MAX WAIT TIME OVER !!! ");
                    // Clearing the stored flag makes a later onStart treat the scan as over.
                    MusicUtils.setMediaScanning(getApplicationContext(), false);
                }
                
                // Only when the executor is still alive
                if(getExecutor() != null)
                {    
                    // Stopping goes through the activity so the handler's delayed clear or stop
                    // message runs, not a direct dialog dismissal.
                    MusicLibraryBase.this.stopMediaScanning();
                }
                else
                {
                    MLog.e("VMusicMediaScanTag", " getExecutor() == null");
                }
            }
        };
    }

    /**
     * Creates and registers the observer once; repeated start messages while monitoring is active
     * reuse the existing one.
     */
    private void startMediaScanningMonitoring() {
        String scanningFolder = MusicUtils.getMediaScanningPath(getApplicationContext());
        MLog.w("VMusicMediaScanTag", "mScanningFolder:" + scanningFolder);
        
        // Uses mHandler, so this must run while the handler exists, which the handler's own null
        // check guarantees for message-driven calls.
        if(mMediaScanningCheckObserver == null) {
            mMediaScanningCheckObserver = new SkyMusicMediaScanningObserver(mHandler);
            getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                    true, 
                    mMediaScanningCheckObserver);
            MLog.w("VMusicMediaScanTag", " == == == == == startMediaScanningMonitoring() == == == == == ==");            
        }        
    }
    
    /**
     * Clearing before unregistering removes the pending expiry first, so no stop is posted after
     * monitoring ends.
     */
    private void stopMediaScanningMonitoring() {
        if(mMediaScanningCheckObserver != null) {
            mMediaScanningCheckObserver.clear();
            getContentResolver().unregisterContentObserver(mMediaScanningCheckObserver);
            mMediaScanningCheckObserver = null;
            MLog.w("VMusicMediaScanTag", " == == == == == stopMediaScanningMonitoring() == == == == == ==");                        
        }
    }
    
    /**
     * Normal mode draws the scan dialog only while started and when none is showing; editable
     * modes finish the activity instead; other modes do nothing.
     */
    private void drawMediaScannerProgressBar() {
        if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
        // A scan that begins while the activity is stopped draws no dialog; onStart calls
        // startMediaScanning again if the flag is still set.
        if(isActivityStarted == true &&
                (mMediaScanningDialog == null || mMediaScanningDialog.isShowing() == false) ) {

            mMediaScanningDialog = ListUtils.ProgressLoadingDialogStart(this,
                        getString(R.string.progressTitleMediaScan),
                        getString(R.string.progressMediaScanning),
                        true,
                        null);

            if(mMediaScanningDialog != null){
                mMediaScanningDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();    
                    }
                });
            }
        }
        }
        else if(mListInfo.isEditableMode()) {
            // Editable modes close rather than continue during a scan.
            finish();
        }
    }

    /**
     * Dismisses and forgets the dialog, so the next draw creates a new one.
     */
    private void clearMediaScannerProgressBar() {
        if(mMediaScanningDialog != null)
            {
            mMediaScanningDialog.dismiss();
            mMediaScanningDialog = null;
        }
    }
    
    /**
     * Tells every fragment interface from the subclass that scanning started; a null array is
     * logged and nothing else happens.
     */
    private void notifyStartMediascanningForFragment() {
        InterfaceMusicListFragment[] mediaScanningInterface = getAllFragmentInterfaces();
        if(mediaScanningInterface != null) {
            for(int i=0; i<mediaScanningInterface.length; i++) {
                mediaScanningInterface[i].startMediaScanning();
            }
        }
        else
        {
            MLog.e("VMusicMediaScanTag", "################## mediaScanningInterface is null ");
        }
    }

    /**
     * Counterpart of the start notice, sent when monitoring stops.
     */
    private void notifyStopMediascanningForFragment() {
        InterfaceMusicListFragment[] mediaScanningInterface = getAllFragmentInterfaces();
        if(mediaScanningInterface != null) {
            for(int i=0; i<mediaScanningInterface.length; i++) {
                mediaScanningInterface[i].stopMediaScanning();
            }
        }
        else
        {
            MLog.e("VMusicMediaScanTag", "################## mediaScanningInterface is null ");
        }
}
    
    /**
     * Posts the start request to the handler: dialog mode drops pending draw and clear messages
     * and posts one draw, and no-dialog mode drops pending start and stop messages and posts one
     * start.
     */
    public void startMediaScanning(boolean showToast) {
        String scanningFolder = MusicUtils.getMediaScanningPath(getApplicationContext());
        MLog.w("VMusicMediaScanTag", "StartScanningTask(" + scanningFolder + ")");

        // A start that arrives during the 2 s delay from stopMediaScanning removes the pending
        // clear, so the dialog stays up instead of flickering.
        if(Global.isShowMediaScanning() == true) {
            if(mHandler != null) {
                mHandler.removeMessages(MainHandler.MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG);
                mHandler.removeMessages(MainHandler.MAIN_EVENT_DRAW_MEDIASCAN_DIALOG);
                mHandler.sendEmptyMessage(MainHandler.MAIN_EVENT_DRAW_MEDIASCAN_DIALOG);
            }    
        }
        else {
            // Removing the pending stop means a restart within the 3 s stop delay keeps the scan
            // state running and skips the stop toast.
            mHandler.removeMessages(MainHandler.MAIN_EVENT_MEDIASCAN_START_NODIALOG);
            mHandler.removeMessages(MainHandler.MAIN_EVENT_MEDIASCAN_STOP_NODIALOG);
            Message msg = mHandler.obtainMessage(MainHandler.MAIN_EVENT_MEDIASCAN_START_NODIALOG, Boolean.valueOf(showToast));
            msg.sendToTarget();
        }
    }

    /**
     * Posts a delayed stop: dialog mode clears the stored flag and posts the clear after 2 s, and
     * no-dialog mode posts the stop after 3 s, replacing any stop already queued.
     */
    public void stopMediaScanning() {
        String scanningFolder = MusicUtils.getMediaScanningPath(getApplicationContext());
        MLog.w("VMusicMediaScanTag", "StopScanningTask(" + scanningFolder + ")");
        
        // The flag is cleared at once in dialog mode so onStart no longer restarts the display,
        // even before the delayed clear runs.
        if( Global.isShowMediaScanning() == true) {
            MusicUtils.setMediaScanning(getApplicationContext(), false);
            mHandler.removeMessages(MainHandler.MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG);
            mHandler.sendEmptyMessageDelayed(MainHandler.MAIN_EVENT_CLEAR_MEDIASCAN_DIALOG, 2 * 1000);
        }
        else {
            // The stored scanning flag is left as is here; the observer's timeout path or other
            // callers clear it.
            mHandler.removeMessages(MainHandler.MAIN_EVENT_MEDIASCAN_STOP_NODIALOG);
            mHandler.sendEmptyMessageDelayed(MainHandler.MAIN_EVENT_MEDIASCAN_STOP_NODIALOG, 3 * 1000);
        }
    }
    
    /**
     * Fetches the shared session and asks it to refresh only when it reports the session as
     * invalid.
     */
    private void initUPlusBox() {
        mCloudSessionControl = SessionFactory.getCloudSessionInstance(0, getApplicationContext());
        
        if(!mCloudSessionControl.isValidSession()) {
            mCloudSessionControl.refreshSession();
        }
    }
    
    /**
     * Formats the current local time as yyyyMMddHHmmss digits and parses them as a long, so a
     * later second gives a larger number with the year in the leading digits.
     */
    private long getCurrentTime()
    {
        SimpleDateFormat tmp = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dd = new Date(System.currentTimeMillis());
        String timeStamp = tmp.format(dd);

        return Long.parseLong(timeStamp.trim());
    }
    
    /**
     * Returns the bound service, else MusicUtils.sService; when both are missing it returns null
     * on the main thread and blocks other threads until this activity's binding arrives.
     */
    @Override
    public IMusicPlaybackService getService(){
        synchronized(this) {
            if(mService != null)
                return mService;
        }
        
        // The shared static service is checked only after the locked read of this activity's own
        // binding.
        if(MusicUtils.sService == null) {
            // The main thread returns null instead of waiting, because the connection callback
            // that sets mService runs on that thread.
            if(Thread.currentThread().equals(this.getMainLooper().getThread()) == true)
            {
                return null;
            }
            
            // Wait for the service binding, rebinding from time to time
            int retryCount = 0;
            // Polls every 100 ms; once retryCount passes 20, about 2.1 s, it rebinds on the UI
            // thread and resets to -10, so the next rebind comes 31 polls later, about 3.1 s.
            while( mService == null ) {
                
                // The rebind is posted to the UI thread since binding and unbinding belong there,
                // while this loop runs on a worker thread.
                if(retryCount > 20) {
                    retryCount = -10;
                    MLog.e("Retry BindService");
                    runOnUiThread(new Runnable() {                        
                        @Override
                        public void run() {
                            MusicUtils.unbindFromService(mServiceToken);
                            mServiceToken = MusicUtils.bindToService(MusicLibraryBase.this, MusicLibraryBase.this);
                        }
                    });
                }
                MLog.e(" getService: waiting for Service binding over.. retryCount:"+retryCount);
                // The call stack is logged for the first poll and for the polls right after each
                // rebind, where retryCount is below 1.
                if(retryCount < 1)
                    MLog.functionStack(10);
    
                MusicLibraryUtils.ThreadSleep(100);
                retryCount++;
            }
            return mService;
        }        
        return MusicUtils.sService;    
    }
    
    /**
     * Returns the shared pool from ExecutorServiceAllocHelper, allocated in onCreate and released
     * in onDestroy.
     */
    @Override
    public ThreadPoolExecutor getExecutor() {
        return ExecutorServiceAllocHelper.getExecutor();
    }

    /**
     * Category the menus and searches test; it can differ from mListInfo when the subclass shows
     * several categories.
     */
    abstract protected LibraryCategoryInfo getCurrentDisplayCategory();

    /**
     * Fragment that receives menu, action mode and voice commands; callers handle a null result
     * except the voice play commands.
     */
    abstract protected InterfaceMusicListFragment getCurrentFragmentInterface();

    /**
     * Returns the interfaces of the fragments currently shown.
     */
    abstract protected InterfaceMusicListFragment[] getCurrentFragmentInterfaces();

    /**
     * Receives the cloud session id, or null, with the reason code from the cloud listener or the
     * refresh item.
     */
    abstract protected void triggerForCloud(Object sessionId, int reason);
    
    /**
     * Invoked by MAIN_EVENT_ACTIONBAR_INVALIDATE when the window has an action bar.
     */
    abstract protected void rebuildActionBar();    
          
    /**
     * Returns the page info restored from the saved bundle or created fresh in onCreate.
     */
    @Override
    public LibraryPageInfo getPageInfo() {
        return mPageInfo;
    }
    
    /**
     * Fragments told when scanning starts and stops; a null return is logged.
     */
    abstract protected InterfaceMusicListFragment[] getAllFragmentInterfaces();
    
    /**
     * Appending hashCode separates instances in the safe box monitor while giving one instance the
     * same tag across its lifecycle calls.
     */
    private String getSafeBoxTag() {
        return SafeBoxLifeCycleMonitor.SAFEBOX_LIST_TAG + ":" + hashCode();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Implement Selection Mode
    protected void setCategoryProviderIcon(MenuItem menuItem, int type)
    {
        // The provider is attached only when missing, so the CategoryPickProvider cast in
        // onCreateActionMode succeeds on items from the shared menu.
        if(!(menuItem.getActionProvider() instanceof CategoryPickProvider)) menuItem.setActionProvider(new CategoryPickProvider(this)); // the shared menu names no provider
        // Only the seven listed categories change the icon and title; other types keep what the
        // menu resource set.
        switch(type)
        {
        case MUSICLIB_CATEGORY_ALBUM :
            menuItem.setIcon(R.drawable.actionbar_icon_album_w);
            menuItem.setTitle(R.string.Albums);
            break;
        case MUSICLIB_CATEGORY_ARTIST :
            menuItem.setIcon(R.drawable.actionbar_icon_signer_w);
            menuItem.setTitle(R.string.Artists);
            break;
        case MUSICLIB_CATEGORY_SONG :
            menuItem.setIcon(R.drawable.actionbar_icon_song_w);
            menuItem.setTitle(R.string.Songs);
            break;
        case MUSICLIB_CATEGORY_GENRE :
            menuItem.setIcon(R.drawable.actionbar_icon_genre_w);
            menuItem.setTitle(R.string.Genre);
            break;
        case MUSICLIB_CATEGORY_GROUP_FOLDER :
            menuItem.setIcon(R.drawable.actionbar_icon_folder_w);
            menuItem.setTitle(R.string.folder);
            break;
        case MUSICLIB_CATEGORY_PLAYLIST :
            menuItem.setIcon(R.drawable.actionbar_icon_playlist_w);
            menuItem.setTitle(R.string.Playlists);
            break;
        case MUSICLIB_CATEGORY_RATING :
            menuItem.setIcon(R.drawable.actionbar_icon_listing_w);
            menuItem.setTitle(R.string.Rating);
            break;
        }
    }
    
    /**
     * Action mode items go to the current fragment; without one the click is reported as
     * unhandled.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        InterfaceMusicListFragment interfaceFragment = getCurrentFragmentInterface();
        if(interfaceFragment != null) {
            return interfaceFragment.processOptionsMenuInFragment(item);
        } else {
            return false;
        }
    }

    /**
     * Picks the action mode menu from the edit mode; some items are inserted hidden, and the
     * method returns true in every mode so the action mode starts even with an empty menu.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        
        MLog.i("onCreateActionMode arg0:"+mode+"arg1:"+menu.toString());
        
        MenuInflater inflater = mode.getMenuInflater();
        
        // Playlist song categories reuse the delete item with the remove-tracks title, and it
        // starts hidden.
        if(mListInfo.isEditMode(MUSICLIB_EDITMODE_DELETE)) {
            inflater.inflate(R.menu.menu_delete, menu);
            if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST_SONG) ||
                    mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG)) {
                MenuItem menuItem = menu.findItem(R.id.action_item_delete);
                if(menuItem != null) {
                    menuItem.setTitle(R.string.MenuRemoveTracks);
                    menuItem.setVisible(false);        // disble..
                }
            }
        }
        else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_SHARE)) {
            inflater.inflate(R.menu.menu_select_share, menu);
        }
        else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_DLNA_SELECT_PLAY)) {
            inflater.inflate(R.menu.menu_medialink_select_play, menu);
        }
        else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_MOVE_TO_SAFEBOX)) {
            inflater.inflate(R.menu.menu_move_to_safebox, menu);
        }
        else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_SAFEBOX_EXPORT)) {
            inflater.inflate(R.menu.menu_safebox_export, menu);
        }
        else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_SAFEBOX_IMPORT)) {
            // Safe box import shows a category picker with the displayed category's icon, followed
            // by a hidden import item.
            inflater.inflate(R.menu.menu_category_action_provider, menu);
            MenuItem menuItem = menu.findItem(R.id.category_action_provider);
            if(menuItem != null) {
                this.setCategoryProviderIcon(menuItem, getCurrentDisplayCategory().getCategoryType());
                // The provider is handed the activity's category info so picks act on this list.
                CategoryPickProvider provider = (CategoryPickProvider)menuItem.getActionProvider();
                provider.setListInfo(mListInfo);                
            }
            inflater.inflate(R.menu.menu_safebox_import, menu);
            menuItem = menu.findItem(R.id.action_item_safebox_import);
            if(menuItem != null) {
                menuItem.setVisible(false);        // disble..
            }
        }
        else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITPLAYLIST) ||
                mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITNOWPLAYING)) {
            // Playlist and now playing editing add the category picker unless the category is 10,
            // then add a hidden add item.
            if(mListInfo.isNotCategory(10)) {
                inflater.inflate(R.menu.menu_category_action_provider, menu);
                MenuItem menuItem = menu.findItem(R.id.category_action_provider);
                if(menuItem != null) {
                    this.setCategoryProviderIcon(menuItem, getCurrentDisplayCategory().getCategoryType());
                }            
            }
            inflater.inflate(R.menu.menu_add, menu);
            MenuItem menuItem = menu.findItem(R.id.action_item_add);
            if(menuItem != null) {
                menuItem.setVisible(false);        // disble..
            }
        }
        
        // True lets the action mode start for any edit mode, including modes with no branch above.
        return true;
    }

    /**
     * Ending the action mode ends the screen: the selection menu drops its reference, the
     * selection for this category type is cleared, and the window is hidden before finishing.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        MLog.i("onDestroyActionMode arg0:"+mode);
        
        mCustomSelectionMenu.setActionMode(null);
        
        // The selection manager is chosen by the category's selection type so the clear matches
        // the list that was selected.
        SelectManager selectManager = SelectManager.getInstance(this, mListInfo.getSelectionManagerType());
        selectManager.clear();
        this.setVisible(false);
        finish();
    }

    /**
     * Returning false reports no change, so the menu is not redrawn by this call.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MLog.i("onPrepareActionMode arg0:"+mode+"arg1:"+menu.toString());
        return false;
    }
    
    // for Split ActionBar
    public static ViewGroup getActionBarView(Activity activity) {
        // Finds the platform action bar view by resolving the "action_bar" ID of the android
        // package at runtime and searching the decor view; any missing step returns null.
        if(activity == null)
            return null;
        
        MLog.i("getActionBarView");
        
        Window window = activity.getWindow();
        if(window == null)
            return null;
        
        ViewGroup v = (ViewGroup) window.getDecorView();
        if(v == null)
            return null;

        // getIdentifier returns 0 when the platform has no such ID, in which case the lookup
        // yields null.
        int home = activity.getResources().getIdentifier("action_bar", "id", "android");
        ViewGroup action_bar = (ViewGroup) v.findViewById(home);
        if(action_bar == null)
            return null;
                
        return action_bar;
    }
    
    // for Split ActionBar
    public static ViewGroup getSplitActionBarContainer(Activity activity) {
        // Same lookup as getActionBarView but for the "split_action_bar" container, returning null
        // when the window, decor view or container is missing.
        if(activity == null)
            return null;
        
        MLog.i("getSplitActionBarContainer");
        
        Window window = activity.getWindow();
        if(window == null)
            return null;
        
        ViewGroup v = (ViewGroup) window.getDecorView();
        if(v == null)
            return null;

        // The split container exists only when the window uses the split action bar that onCreate
        // requested.
        int splitContainerID = activity.getResources().getIdentifier("split_action_bar", "id", "android");        
        ViewGroup splitActionBarContainer = (ViewGroup) v.findViewById(splitContainerID);
        if(splitActionBarContainer == null)
            return null;
                
        return splitActionBarContainer;
    }
    
    /**
     * Voice transport commands reach MusicPlaybackService as startService intents with a "command"
     * extra, sent only when the service queue exists; list commands go to the current fragment.
     */
    class MusicVoiceListener implements MusicVoiceControl.OnMusicVoiceListener {

        /**
         * Play is ignored with an empty queue; the same guard applies to pause, previous and next.
         */
        @Override
        public void onPlay() {
            MLog.w("LocalVoide: PLAY");
            if(MusicLibraryUtils.isServiceQueueExist(MusicLibraryBase.this.getService())) {
                Intent it = new Intent(MusicLibraryBase.this.getApplicationContext(), MusicPlaybackService.class);
                it.setAction("com.android.music.musicservicecommand");
                it.putExtra("command", "play");
                startService(it);
            }
        }

        @Override
        public void onPause() {
            MLog.w("LocalVoide: Pause");
            if(MusicLibraryUtils.isServiceQueueExist(MusicLibraryBase.this.getService())) {
                Intent it = new Intent(MusicLibraryBase.this.getApplicationContext(), MusicPlaybackService.class);
                it.setAction("com.android.music.musicservicecommand");
                it.putExtra("command", "pause");
                startService(it);
            }            
        }

        @Override
        public void onPrev() {
            MLog.w("LocalVoide: Prev");
            if(MusicLibraryUtils.isServiceQueueExist(MusicLibraryBase.this.getService())) {
                Intent it = new Intent(MusicLibraryBase.this.getApplicationContext(), MusicPlaybackService.class);
                it.setAction("com.android.music.musicservicecommand");
                it.putExtra("command", "previous");
                startService(it);
            }            
         }

        @Override
        public void onNext() {
            MLog.w("LocalVoide: Next");
            if(MusicLibraryUtils.isServiceQueueExist(MusicLibraryBase.this.getService())) {
                Intent it = new Intent(MusicLibraryBase.this.getApplicationContext(), MusicPlaybackService.class);
                it.setAction("com.android.music.musicservicecommand");
                it.putExtra("command", "next");
                startService(it);
            }            
        }

        @Override
        public void onToList() {
            MLog.w("LocalVoide: ToList");
        }

        @Override
        public void onToPlayer() {
            MLog.w("LocalVoide: ToPlayer");
            PlayInterfaceImp.launchPlayback(MusicLibraryBase.this);    
        }

        @Override
        public void onPlayAll() {           
            MLog.w("LocalVoide: PlayAll");
            // Play all, most played and recently added map to fragment commands 1, 2 and 3 on the
            // current fragment.
            getCurrentFragmentInterface().doCommand(1);
        }

        @Override
        public void onPlayMostPlayed() {
            MLog.w("LocalVoide: onPlayMostPlayed");
            getCurrentFragmentInterface().doCommand(2);
        }

        @Override
        public void onPlayRecentlyAdded() {
            MLog.w("LocalVoide: onPlayRecentlyAdded");
            getCurrentFragmentInterface().doCommand(3);
        }

        @Override
        public void onHelpDialog(MusicVoiceControl mc, boolean isShow) {
            // The help dialog is shown on this activity or hidden; onStop also hides it when the
            // activity finishes.
            if(isShow == true)
                mMusicVoiceControl.showHelpDialogFragment(MusicLibraryBase.this);
            else
                mMusicVoiceControl.hideHelpDialogFragment();
        }
        
    }

    /**
     * Updates the search mode of this activity's category info without reloading the list.
     */
    @Override
    public void setSearchModeChange(int mode) {
        mListInfo.setSearchMode(mode);
    }}
