/*
 * Abstract base for the music library list fragments. It holds the lifecycle bookkeeping, a
 * main-thread Handler for deferred events, broadcast receivers for playback and transfer events,
 * empty-page drawing, toasts and popups, content observer registration and a category-dependent
 * list query. Subclasses supply the cursor and the list refresh through the abstract methods; the
 * base reads that cursor under mCursorLock and branches on mListInfo, which onCreate takes from
 * the fragment arguments. The host activity must implement InterfaceLibraryActivity, which
 * supplies the page info and the playback service. mActivityVisible, set in onStart and cleared in
 * onStop, decides whether a playback broadcast redraws the list at once or only sets
 * mDelayedListviewUpdate.
 */
package com.almero.app.music.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.music.R;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.library.InterfaceLibraryActivity;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryList;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicSimilartySort;
import com.almero.app.music.view.CustomSelectionMenu;
import com.almero.app.music.view.SkyMusicPopupList;
import com.almero.app.music.view.SkyProgressDialog;

import java.util.concurrent.CountDownLatch;

/**
 * Subclasses provide invalidateListview, datasetChangeMainList, invalidateMainList and getCursor.
 * mListInfo must be set before any lifecycle callback runs, because every callback from onCreate
 * on dereferences it for logging.
 */
public abstract class LibraryBase extends Fragment implements MusicLibraryCommon, ListUtils.OnDialogInformationCallback, InterfaceMusicListFragment {
	
    public static final String TAG_LIFECYCLE = "VMusicLifeCycleBase";
    
    static CountDownLatch mLatch = null;
    
    /**
     * Monitor taken by sendMessage so that its remove-then-send on mListHandler happens as one
     * step.
     */
    Object mListHandlerLockObject = new Object();
    /**
     * Lock shared with MusicDBManager (passed to its constructor) and with the cursor conversion
     * and genre cleanup calls, so reads of the subclass cursor are serialised.
     */
    Object mCursorLock = new Object();
	protected InterfaceLibraryActivity mIfActivity = null;
	/**
	 * When this is null, handleMessage skips every action, showToast returns early and
	 * mCheckEmptyPage bails out; clearMessage sets it to null.
	 */
	protected MainListHandler mListHandler = null;
    
    /**
     * Bitmask of button locks: setButtonLock sets bits, and EVENT_FREE_LOCK_BUTTON or a lockTime
     * of 0 clears them.
     */
    private long mLockMask = 0;
    /**
     * True between onStart and onStop; while false, playback broadcasts only set
     * mDelayedListviewUpdate instead of redrawing.
     */
    protected boolean mActivityVisible = false;
    /**
     * Set by mPlayStatusListener when a refresh was skipped because the fragment was not visible.
     */
    protected boolean mDelayedListviewUpdate = false;
    protected boolean mDelayedContentsUpdate = false;
    protected boolean mFragmentWillBeRemove = false;
    /**
     * False after attach, create, destroy and detach and true after pause or stop, so a true value
     * marks a fragment coming back from the background rather than a fresh one.
     */
    protected boolean mIsRestart = false;
    protected boolean mPageSelected = true;
    /**
     * Each of these dialogs is dismissed before being replaced by its builder method and again in
     * onDestroyView.
     */
    protected SkyMusicPopupList mInformPopupList = null;
    protected SkyProgressDialog mLoadingDialog = null;
    protected SkyMusicPopupList mAskPopupList = null;
    
	protected LibraryCategoryInfo mListInfo;
	MusicDBManager mMusicDBManager;
	LibraryPageInfo mPageInfo = null;
	
    boolean mListBackgroundQueryFlag = false;
    boolean mListBackgroundSubQueryFlag = false;
    /**
     * Records whether an observer is registered, so registContentsObserver can unregister first
     * and unRegistContentsObserver does nothing when nothing is registered.
     */
    boolean mContentObserverSetted = false;
    
	/**
	 * One Toast is reused, so a later message replaces the text of a pending one instead of
	 * stacking a second toast.
	 */
	private Toast mToast;
	
	PlayInterfaceImp mPlayInterface; 
	
	

//---------------------------------------------------------------------
// For Empty List
//---------------------------------------------------------------------
	boolean mIsOldCursorEmpty = true;
	/**
	 * Looked up in drawNoContentsTextView and shown only for the safebox category in normal edit
	 * mode.
	 */
	Button mBtnImportContents;
	
//---------------------------------------------------------------------

	public class MainListHandler extends Handler 
	{
		/**
		 * Event codes run contiguously from the base, because handleMessage indexes
		 * event_string_table with msg.what minus the base. A new event needs MAX raised and its
		 * name added at the matching position.
		 */
		public static final int EVENT_MAIN_HANDLER_BASE	  = 0;
	
		public static final int EVENT_FREE_LOCK_BUTTON    = EVENT_MAIN_HANDLER_BASE + 0;
		public static final int EVENT_START_ACTIVITY      = EVENT_MAIN_HANDLER_BASE + 1;
		public static final int EVENT_FINISH_ACTIVITY     = EVENT_MAIN_HANDLER_BASE + 2;		
		
		public static final int EVENT_ACTION_VIEW_PLAY    = EVENT_MAIN_HANDLER_BASE + 3;
		public static final int EVENT_ACTION_VIEW_PLAYBACK= EVENT_MAIN_HANDLER_BASE + 4;
		
		public static final int EVENT_SYNC                = EVENT_MAIN_HANDLER_BASE + 5;
		
		public static final int EVENT_MAIN_HANDLER_MAX    = EVENT_MAIN_HANDLER_BASE + 6;
		
		/**
		 * Names indexed by event code and kept in the same order as the constants, so this array
		 * must have MAX minus BASE entries.
		 */
		private final String[]  event_string_table = 
		{
				"EVENT_FREE_LOCK_BUTTON",
				
				"EVENT_START_ACTIVITY",
				"EVENT_FINISH_ACTIVITY",
				
				"EVENT_ACTION_VIEW_PLAY",
				"EVENT_ACTION_VIEW_PLAYBACK",
				
				"EVENT_SYNC"
		};
		
		/**
		 * Serialises clearMessage calls.
		 */
		Object mWorkerProcessingLock = new Object();
		
		/**
		 * Drops every pending callback and message, nulls the outer mListHandler so that later
		 * handleMessage calls skip the action switch, then queues EVENT_SYNC, which on delivery
		 * only logs.
		 */
		public void clearMessage()
		{
			MLog.i("MainListHandler clearMessage()");
			synchronized (mWorkerProcessingLock) {
				this.removeCallbacksAndMessages(null);
				mListHandler = null;
				this.sendEmptyMessage(EVENT_SYNC);
				
				MLog.i("Waiting MainListHandler Over");
			}
		}
			
	     @Override
	     public void handleMessage(Message msg) 
	     {
	         super.handleMessage(msg);
	         
	         // The range check keeps the table lookup from indexing past the array for foreign
	         // message codes.
	         if((msg.what>=MainListHandler.EVENT_MAIN_HANDLER_BASE) && 
	            (msg.what < MainListHandler.EVENT_MAIN_HANDLER_MAX))
	         {
	        	 MLog.d("MainListHandler " + mListInfo.getCategoryString() + " handleMessage:" + event_string_table[msg.what - EVENT_MAIN_HANDLER_BASE]+"("+msg.what+") arg1:"+msg.arg1+" arg2:"+msg.arg2 +" mListHandler:" + mListHandler);
	         }
	 	
	         if(msg.what == EVENT_SYNC)
	        	 MLog.i("MainListHandler Over Check.");
		
	         // After clearMessage has nulled the field, any message that is still delivered is
	         // only logged, not acted on.
	         if(mListHandler != null)
	         {
		         switch(msg.what)
		         {
		         	case EVENT_FREE_LOCK_BUTTON:
		         	{
		         		// msg.obj is the Long mask that setButtonLock attached; clearMask removes
		         		// those bits from mLockMask.
		         		if(msg.obj != null)
		         		{
		         			MLog.d("-MASK:" + Long.toBinaryString(mLockMask) + " CLEAR MASK:"+Long.toBinaryString((Long)msg.obj));
		         			mLockMask = MusicLibraryUtils.clearMask(mLockMask, (Long)msg.obj);
		         			
		         			MLog.d("=MASK:"+Long.toBinaryString(mLockMask));
		         		}
		         		break;
		         	}
		        	
		         	case EVENT_START_ACTIVITY:
		         	{
		                if(msg.obj != null)
		                {
		                	// obj must be an Intent; any other type throws ClassCastException
		                	// here.
		                	Intent intent = (Intent)msg.obj;
		            		startActivity(intent);
		                }
		         		break;
		         	}
		        	
		         	case EVENT_FINISH_ACTIVITY:
		         	{
		                if(getActivity() != null)
		                	getActivity().finish();
		         		break;
		         	}
	    
		    
		    		case EVENT_ACTION_VIEW_PLAY:
		    		{
		    			// Converts the subclass's current cursor under mCursorLock and plays all
		    			// of it from index 0; a null or empty result shows the failure toast
		    			// instead.
		    			MusicItemInfo[] musiclist = MusicLibraryUtils.convertCursorToList(getActivity(), mListInfo.getCategoryType(), getCursor(), mCursorLock);               
		    			
		    			if((musiclist != null) && (musiclist.length > 0))
		    			{
		    				MusicUtils.playAll(getActivity(), MusicLibraryUtils.toServiceItems(musiclist), 0);
		        		}
		    			else
		    			{
		    				showToastAndProcess(345, R.string.popupFail, null);
		    			}
		    			
		    			break;
		    		}
		    		
		    		case EVENT_ACTION_VIEW_PLAYBACK:
		    		{
		    			if(msg.obj != null)
		    			{
			    			// The cursor in msg.obj is owned by this case and is closed right
			    			// after conversion, whether or not it produced any items.
			    			Cursor tempList = (Cursor)msg.obj;
			    			MusicItemInfo[] musiclist = MusicLibraryUtils.convertCursorToList(getActivity(), mListInfo.getCategoryType(), tempList, mCursorLock);     
			    			
			    			if(tempList != null)
			    				tempList.close();
			    			
			    			if((musiclist != null) && (musiclist.length > 0))
			    			{
			    				// Starts playback from the first converted item and then finishes
			    				// the host activity.
			    				PlayInterfaceImp.runPlayerPlayback(getActivity(), getService(), mListInfo.getCategoryType(), musiclist, 0);
			    				
			    				getActivity().finish();
			    			}
			    			else
			    			{
			    				// With nothing to play, the loading dialog is dropped and the user
			    				// is asked instead; cancelling that dialog finishes the activity.
			    				if(mLoadingDialog != null)
									mLoadingDialog.dismiss();
			    				
			    				mAskPopupList = askPopupList(getString(R.string.Confirm), getString(R.string.popupVoiceActionSearchNone), 310, null);
			    				if(mAskPopupList != null)
			    				{
			    					mAskPopupList.setOnCancelListener(new DialogInterface.OnCancelListener(){
			    						@Override
			    						public void onCancel(DialogInterface dialog)
			    						{
			    							getActivity().finish();
			    						}
			    					});
			    				}
			    			}
		    			}
		    		}
		    		break;
		         }
	        }
	    }
	};
	
	/**
	 * Decides whether to show the empty page and refreshes the options menu when emptiness
	 * changes. The menu is invalidated when the cursor is empty now or was empty last time.
	 * Example: old empty and now 5 rows invalidates; old 5 rows and now 5 rows does not.
	 */
	Runnable mCheckEmptyPage = new Runnable()
	{

		@Override
		public void run() {
			MLog.w("#####################################");
			MLog.w("mCheckEmptyPage:" + mListHandler + " getActivity():"+getActivity());
			// Skips the check once the handler is cleared or the fragment is detached.
			if((mListHandler == null) || (getActivity() == null))
				return;
			
			// A search with no cursor or no keyword hides the empty page instead of showing a
			// no-results message.
			if(mListInfo.isSearchCategory() && (getCursor() == null || TextUtils.isEmpty(mListInfo.getExtraValue())))
				drawNoContentsTextView(false);			
			else
				drawNoContentsTextView(isCursorEmpty(getCursor()));
			
			boolean isCurrentCursorEmpty = isCursorEmpty(getCursor());
			
			if((isCurrentCursorEmpty || (mIsOldCursorEmpty && !isCurrentCursorEmpty)) && (getActivity() != null))
			{
				MLog.i("Invalidate Options Menu");
				getActivity().invalidateOptionsMenu();
			}
			
			// Stored for the next run so an empty-to-filled change can be detected.
			mIsOldCursorEmpty = isCurrentCursorEmpty;
		}
		
	};
	
		
	/**
	 * Each child added or removed re-posts mCheckEmptyPage 300 ms later; removing the pending copy
	 * first collapses a burst of changes into one check after the last change.
	 */
	ViewGroup.OnHierarchyChangeListener mOnHierarchyChangedListener = new ViewGroup.OnHierarchyChangeListener() 
	{
		
		@Override
		public void onChildViewRemoved(View parent, View child) 
		{
			if(mListHandler!=null )
			{
				mListHandler.removeCallbacks(mCheckEmptyPage);
				mListHandler.postDelayed(mCheckEmptyPage, 300);
			}
		}
		
		@Override
		public void onChildViewAdded(View parent, View child)
		{
			if(mListHandler!=null )
			{
				mListHandler.removeCallbacks(mCheckEmptyPage);
				mListHandler.postDelayed(mCheckEmptyPage, 300);
			}
		}
	};
	
    /**
     * Meta, play-state, removal and rate broadcasts redraw the list when visible and otherwise
     * mark it for a delayed update. A queue change with ListSize 0 refreshes the options menu; a
     * missing extra reads as -1 and does nothing.
     */
    protected BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() 
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
	        final String action = intent.getAction();
	        
	        if(action != null)
	        {
	        	MLog.d("mPlayStatusListener() action"+intent.getAction() + " mActivityVisible:"+mActivityVisible);
	        	if(action.equals("com.almero.app.music.metachanged") || action.equals("com.almero.app.music.safebox.metachanged")
	        		|| action.equals("com.almero.app.music.playstatechanged") || action.equals("com.almero.app.music.playbackallremoved")
	        		|| action.equals("com.almero.app.music.broadcast.updaterate"))
	        	{
	                if(mActivityVisible)
	                {	
		            	invalidateListview();
	                }
	                else
	                	mDelayedListviewUpdate = true;
	            }
	        	else if(action.equals("com.almero.app.music.queuechanged"))
            	{
            		int size = intent.getIntExtra("ListSize",  -1);
            		if(size == 0)
            		{
            			if(getActivity() != null)
            			{
            				getActivity().invalidateOptionsMenu();
            			}
            		}
            	}
	        }
        }
    };
    
	
	/**
	 * On transfer start or finish, schedules the debounced empty-page check and then runs
	 * onTransferToSafeboxOver.
	 */
	protected BroadcastReceiver mSafeBoxTransferListener = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if((intent != null) && (context != null))
        	{
				final String action = intent.getAction();
				if(action != null)
				{
					MLog.i("mSafeBoxTransferListener:"+action);
					if(action.equals("com.almero.app.music.safebox.transfer_start")||
				   	      action.equals("com.almero.app.music.safebox.transfer_finish"))
				    {
					   	mListHandler.removeCallbacks(mCheckEmptyPage);
				   		mListHandler.postDelayed(mCheckEmptyPage, 300);
				   		onTransferToSafeboxOver(intent);
				    }
				}
			}
		}
	};
	
	/**
	 * Acts only for category 4 on transfer_finish with direction 1; a missing direction extra
	 * reads as -1 and is ignored.
	 */
	void onTransferToSafeboxOver(Intent intent)
	{
    	int mDirection  = intent.getIntExtra("direction", -1);
		String action = intent.getAction();
		
		MLog.i("onTransferToSafeboxOver direction:"+mDirection+" action:"+action);
		
		if(mListInfo.isCategory(4) && 
		   (action!=null) && action.equals("com.almero.app.music.safebox.transfer_finish") &&
		   (mDirection == 1))
		{
			// Runs on the shared executor off the main thread, with mCursorLock guarding the
			// cursor read.
			ExecutorServiceAllocHelper.getExecutor().submit(new Runnable() 
			{
				@Override
				public void run() {
					mMusicDBManager.deleteEmptyGenres(getActivity(), getCursor(), mCursorLock);
				}
				
			});
		}	
	}
   
		
	// Need to implement 
	abstract void invalidateListview();
	abstract public void datasetChangeMainList();
	abstract public void invalidateMainList();
	abstract public Cursor getCursor();
	
	/**
	 * mIfActivity must already be set by onAttach, since onCreate calls this.
	 */
	protected LibraryPageInfo getPageInfo()
	{
		return mIfActivity.getPageInfo();
	}

//-------------------------------------------------------------------------------------
////// FragmentLifecycle //////

	@Override
	public void onAttach(Activity activity) 
	{
		// A host without InterfaceLibraryActivity fails with RuntimeException before
		// super.onAttach; the attach time is measured by start/endExecTime.
		MLog.d(TAG_LIFECYCLE, "onAttach:" + activity + " fragment:"+this);
		
        MusicLibraryUtils.startExecTime();
		mIsRestart = false;
        if (!(activity instanceof InterfaceLibraryActivity)) 
        {
            throw new RuntimeException("Activity must implements .library.InterfaceLibraryActivity Interface !");
        }
        mIfActivity = (InterfaceLibraryActivity)activity;
	    super.onAttach(activity);
	    
        MusicLibraryUtils.endExecTime("Attach Fragment");
	}
	

	/**
	 * Uses the fragment's hash code, so a recreated fragment gets a different ID; the value is not
	 * guaranteed unique.
	 */
	protected int getFragmentUniqueID()
	{
		return this.hashCode();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mIsRestart = false;
        // The arguments must carry the category info under this key, because mListInfo is
        // dereferenced unconditionally from the next lines on.
        Bundle args = getArguments();
        if(args != null) 
        	mListInfo  = (LibraryCategoryInfo)args.getParcelable("com.almero.app.music.extras.listinfo");
        
        mPageInfo = getPageInfo();

        MLog.i(TAG_LIFECYCLE,"<< OnCreate " + mListInfo.getCategoryString() + " fragment:"+this);
        MLog.i(TAG_LIFECYCLE, mListInfo.toString());
        MLog.i(TAG_LIFECYCLE,"fragment >>");
        
        // A new database manager is built on each create and shares this fragment's cursor lock.
        mMusicDBManager = new MusicDBManager(getActivity(), mCursorLock);
	}
	
	@Override
	public void onStart() 
	{
		MLog.d(TAG_LIFECYCLE, "onStart:" + mListInfo.getCategoryString());
		mActivityVisible = true;
		
        // Gets the host interface again if it is not set, without throwing when the activity does
        // not implement it.
        if((mIfActivity == null) && (getActivity() instanceof InterfaceLibraryActivity))
        {
        	mIfActivity = (InterfaceLibraryActivity)getActivity();
        }
        
		super.onStart();
	}
	
	@Override
	public void onResume() 
	{
		MLog.d(TAG_LIFECYCLE, "onResume:" + mListInfo.getCategoryString());
		super.onResume();
	}
	
	@Override
	public void onPause() 
	{
		MLog.d(TAG_LIFECYCLE, "onPause:" + mListInfo.getCategoryString());
		mIsRestart = true;
		super.onPause();
	}
	
	@Override
	public void onStop() 
	{
		MLog.d(TAG_LIFECYCLE, "onStop:" + mListInfo.getCategoryString());
		mActivityVisible = false;
		mIsRestart = true;
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		MLog.d(TAG_LIFECYCLE, "onDestroyView:" + mListInfo.getCategoryString());
		// Drops the cached empty-page view so drawNoContentsTextView looks it up again in the next
		// view hierarchy; the dialogs are dismissed so none outlives the view.
		mTxtNoContentPage = null;
        
        if(mInformPopupList != null)
        	mInformPopupList.dismiss();
		
        if(mLoadingDialog != null)
            mLoadingDialog.dismiss();
        
        if(mAskPopupList != null)
            mAskPopupList.dismiss();
        
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() 
	{
		MLog.d(TAG_LIFECYCLE, "onDestroy:" + mListInfo.getCategoryString() + " fragment:"+this);
		mIsRestart = false;
		super.onDestroy();
	}
	
	@Override
	public void onDetach()
	{
		MLog.d(TAG_LIFECYCLE, "onDetach:" + mListInfo.getCategoryString() + " fragment:"+this);
		mIsRestart = false;
		super.onDetach();
	}
	
    @Override
    public void onSaveInstanceState (Bundle outState)
    {
    	MLog.d(TAG_LIFECYCLE, "onSaveInstanceState:" + mListInfo.getCategoryString());
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
    	MLog.d(TAG_LIFECYCLE, "onConfigurationChanged:"+newConfig);
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
	public void onPageSelected()
	{
		MLog.d("onPageSelected category:"+mListInfo.getCategoryString());
		mPageSelected = true;
        
		// Each time the genre page is selected, empty genres are deleted in the background.
		if(mListInfo.isCategory(MUSICLIB_CATEGORY_GENRE) )
		{
			ExecutorServiceAllocHelper.getExecutor().submit(new Runnable() 
			{
				@Override
				public void run() {
					mMusicDBManager.deleteEmptyGenres(getActivity(), getCursor(), mCursorLock);
				}
				
			});
		}
	}
	
	@Override
	public void onPageUnSelected()
	{
		MLog.d("onPageUnSelected category:"+mListInfo.getCategoryString());
		mPageSelected = false;
		// Closes any context menu left open from this page.
		if(getActivity() != null)
			getActivity().closeContextMenu();
	}   
	    
//-------------------------------------------------------------------------------------
////// Main Thread Processing //////

	
	protected void doAyncQueryList(boolean assistantActived)
	{
		
	}
	
	protected void afterQuery()
	{
		
	}
	
	/**
	 * Active means open with at least one row. isCursorEmpty, by contrast, counts null as empty
	 * and does not look at isClosed.
	 */
	public static boolean isCursorActive(Cursor cursor)
	{
		return ( (cursor != null) && (cursor.isClosed() == false) && (cursor.getCount() > 0) );
	}
	
	public static boolean isCursorEmpty(Cursor cursor)
	{
		return (cursor == null || cursor.getCount() == 0); 
	}
	
	public Object getCursorLock()
	{
		return mCursorLock;
	}
	
    protected IMusicPlaybackService getService()
    {
    	return mIfActivity.getService();
    }

    protected MusicDBManager getDBInterface()
    {
    	return mMusicDBManager;
    }
    
	public final LibraryCategoryInfo getListInfo()
	{
		return mListInfo;		
	}
	
    /**
     * dialogID is only logged here; overrides can act on it, while the base just shows the
     * message.
     */
    protected void showToastAndProcess(int dialogID, int messageId, Object data)
    {
    	MLog.d("showToastAndProcess:"+ dialogID);
    	
    	//새로 정의한것은 여기서 하지않는다.
    	showToast(messageId);
    }
    
	/**
	 * Sets the text at once and posts the show to the handler, checking again at run time. Two
	 * calls before the post runs both show the latest text. Returns silently when detached or
	 * without a handler.
	 */
	protected void showToast(int resid)
	{
		synchronized(this)
        {
			if(getActivity() == null || mListHandler == null)
				return;
			
			if ( mToast == null )
			{
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(getString(resid));
			
			mListHandler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					if(mListHandler != null && getActivity() != null)
						mToast.show();
				}			
			});
        }
	}
	
	protected void showToast(String msg)
	{
		synchronized(this)
        {
			if(getActivity() == null || mListHandler == null)
				return;
			
			if ( mToast == null )
			{
				mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
			}
			mToast.setText(msg);
			mListHandler.post(new Runnable()
			{
	
				@Override
				public void run() 
				{
					if(mListHandler != null && getActivity() != null)
						mToast.show();
				}
				
			});
        }
	}
	
	/**
	 * Replaces any loading dialog already shown with a new one that is not cancelable.
	 */
	public void loadingPopupList(String title, String msg)
	{
		if(mLoadingDialog != null)
			mLoadingDialog.dismiss();
		mLoadingDialog = ListUtils.ProgressLoadingDialogStart(getActivity(), title, msg, false, null);
	}
	
	protected void informPopupList(String msg, int _popupListID, int _sec)
	{
		if(mInformPopupList != null)
			mInformPopupList.dismiss();
		mInformPopupList = ListUtils.showSkyInformPopupList(getActivity(), msg, _popupListID, _sec, this, null);
	}
	
    /**
     * Yes and No are dispatched by dialog id in the callback. The caller's object is set as the
     * tag of both buttons so click handling can read it back. The new dialog is also kept in
     * mAskPopupList for later dismissal.
     */
    public SkyMusicPopupList askPopupList(String title, String msg, int _popupListID, Object object)
    {
		if(mAskPopupList != null)
			mAskPopupList.dismiss();
		
		mAskPopupList = ListUtils.showSkyAskPopupList(getActivity(), title, msg, _popupListID, new ListUtils.OnDialogQuestionCallback()
		{
			@Override
			public void onDialogYesSelected(DialogInterface dialog, int dialog_id, View v) 
			{
				switch(dialog_id)
				{
					case Global.DIALOG_Q_VOICEACTION_SEARCH_NONE:
						if(mPlayInterface!=null)
							mPlayInterface.playAll();
						break;
					case Global.DIALOG_Q_OLLEH_DOWNLOAD_APP:
						downloadVendorApplication();
						break;
					
				}
			}

			@Override
			public void onDialogNoSelected(DialogInterface dialog, int dialog_id, View v) 
			{
				switch(dialog_id)
				{
					case Global.DIALOG_Q_VOICEACTION_SEARCH_NONE:
						if(getActivity() != null)
							getActivity().finish();
						break;
				}
			}
			
		}, null, false);
		
		// Each button is checked because either may be absent from the popup.
		Button okBtn = mAskPopupList.getButton(DialogInterface.BUTTON_POSITIVE);
		if(okBtn != null)
			okBtn.setTag(object);
		
		Button cancelBtn = mAskPopupList.getButton(DialogInterface.BUTTON_NEGATIVE);
		if(cancelBtn != null)
			cancelBtn.setTag(object);
		
		return mAskPopupList;
    }
	
	ImageView mTxtNoContentPageIcon;
	TextView mTxtNoContentPageText;
	TextView mTxtNoContentPageSubText;
    LinearLayout mTxtNoContentPage;
    
    
    /**
     * Needs an attached view. Search lists in landscape use the landscape sub-layout and all
     * others the portrait one, with the unused one hidden. Icon, text, subtext and import button
     * are then set by category.
     */
    protected void drawNoContentsTextView(boolean fVisible)
	{
		if(getView() == null)
			return;
		
		if(mTxtNoContentPage == null)
			mTxtNoContentPage = (LinearLayout)getView().findViewById(R.id.txtNoContentsPage);        	
		
		LinearLayout mLayout = null, mLayoutTmp = null;

		
	    // Search lists use the landscape layout in landscape orientation
	    if(mListInfo.isSearchCategory() && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE))
	    {
    		mLayout = (LinearLayout)mTxtNoContentPage.findViewById(R.id.empty_page_land);
    		mLayoutTmp = (LinearLayout)mTxtNoContentPage.findViewById(R.id.empty_page_port);	    		
	    }
	    else
	    {
    		mLayout = (LinearLayout)mTxtNoContentPage.findViewById(R.id.empty_page_port);
    		mLayoutTmp = (LinearLayout)mTxtNoContentPage.findViewById(R.id.empty_page_land);
	    }
	
	    // Child views are looked up again only when both sub-layouts exist; otherwise the fields
	    // keep the views found by an earlier call.
	    if(mLayout != null && mLayoutTmp != null ){
			mTxtNoContentPageSubText= (TextView)mLayout.findViewById(R.id.txtNoContentsSubTxt);
			mTxtNoContentPageText = (TextView)mLayout.findViewById(R.id.txtNoContentsTxt);	
			mTxtNoContentPageIcon = (ImageView)mLayout.findViewById(R.id.txtNoContentsIcon);
			mBtnImportContents = (Button)mLayout.findViewById(R.id.btnImportContents);
			
			mLayout.setVisibility(View.VISIBLE);
			mLayoutTmp.setVisibility(View.GONE);
	    }
	    
		 MLog.d(mListInfo.getCategoryString()+ " NoContentsPage mTxtNoContentPage:"+mTxtNoContentPage+" fVisible : "+fVisible);
		if(mTxtNoContentPage != null)
		{	
			if(fVisible) 
			{ 
				mTxtNoContentPage.setVisibility(View.VISIBLE);
				if(mTxtNoContentPageIcon != null){
					// Playlist-like categories get the playlist icon, search categories the search
					// icon, and all others keep the layout's icon.
					if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST) ||
						mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) ||
						mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING) ) 
					{
						mTxtNoContentPageIcon.setImageResource(R.drawable.icon_non_playlist);      						
					}
					
					else if(mListInfo.isSearchCategory() && (mTxtNoContentPageIcon != null))
					{
						mTxtNoContentPageIcon.setImageResource(R.drawable.ic_no_contents_search);
					}
				}
				
				if(mTxtNoContentPageText != null)
					mTxtNoContentPageText.setText(mListInfo.getEmptyContentsText());
								
				if(mTxtNoContentPageSubText != null)
				{
					// Playlist, now-playing and search pages hide the subtext; all others show the
					// category's sub-message.
					if( mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST) || 
						mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST) || 
						mListInfo.isCategory(MUSICLIB_CATEGORY_NOWPLAYING) || 
						mListInfo.isSearchCategory())  
					{
						mTxtNoContentPageSubText.setVisibility(View.GONE);
					}
					
					else
					{
						mTxtNoContentPageSubText.setVisibility(View.VISIBLE);
						mTxtNoContentPageSubText.setText(mListInfo.getEmptyContentsSubText());
					}  
				}
				if(mBtnImportContents != null)
				{
					if(mListInfo.isCategory(MUSICLIB_CATEGORY_SAFEBOX) && 
					   mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL))			
						mBtnImportContents.setVisibility(View.VISIBLE);
				}
			}
			else 
				mTxtNoContentPage.setVisibility(View.GONE);
		}
	}   	
    
	/**
	 * Unregisters the passed observer first if one is flagged as set, then registers it on a URI
	 * chosen by category. The playlist category may watch two URIs. Categories not listed register
	 * nothing but still set the flag.
	 */
	protected void registContentsObserver(ContentObserver mContentObserver)
	{
		if(mContentObserverSetted)
			unRegistContentsObserver(mContentObserver);
		
		MLog.i("registContentsObserver");
		mContentObserverSetted = true;
		
        if(mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST))
        {
        	getActivity().getContentResolver().registerContentObserver(MusicDBStore.Cloud.UPlusBox.Playlist.CONTENT_URI, true, mContentObserver);       	
        }
		else if(mListInfo.isCategory(MUSICLIB_CATEGORY_GROUP_FOLDER))
		{
			getActivity().getContentResolver().registerContentObserver(Uri.parse("content://media/external/audio/"), true, mContentObserver);
		}
		
		else if(mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST))
		{
			if(Global.isUplusBoxUse())
				getActivity().getContentResolver().registerContentObserver(MusicDBStore.Cloud.UPlusBox.Playlist.CONTENT_URI, true, mContentObserver);
				
			getActivity().getContentResolver().registerContentObserver(Uri.parse("content://media/external/audio/"), true, mContentObserver);
		}
		else if(mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT))
		{
			getActivity().getContentResolver().registerContentObserver(MusicSimilartySort.SimilarityUri, true, mContentObserver);
		}
	}
	
	protected void unRegistContentsObserver(ContentObserver mContentObserver)
	{
		// Clears the flag before unregistering, so a second call does nothing.
		if(mContentObserverSetted)
		{
			MLog.i("unRegistContentsObserver");
			mContentObserverSetted = false;
			getActivity().getContentResolver().unregisterContentObserver(mContentObserver);
		}	
	}

	// if lockTime > 0 -> Lock Mask setted and MessageQueue add
	//    lockTime = 0 -> Lock Mask cleared and Remove Message Queue
	// return : Lock Mask is released ? isn't released ?
	protected boolean setButtonLock(int lockTime, long mask)
	{
		// Example: with mLockMask 0, setButtonLock(500, 1) returns false, sets the bit and
		// schedules its release in 500 ms; a repeat call within that time returns true, so the
		// caller can skip the action. A negative lockTime changes nothing.
		boolean mBackup = false;
		
		mBackup = MusicLibraryUtils.checkMask(mLockMask, mask);
		MLog.d("lockTime : " + lockTime + " mask:"+mask+" mBackup:"+mBackup);
		
		if(!MusicLibraryUtils.checkMask(mLockMask, mask) && (lockTime > 0) )
		{
			mLockMask = MusicLibraryUtils.setMask(mLockMask, mask);
			
			if(mListHandler != null)
			{
				// Any pending release for this mask is dropped first, so only one release message
				// is queued at a time.
				mListHandler.removeMessages(MainListHandler.EVENT_FREE_LOCK_BUTTON, mask);
				Message msg = mListHandler.obtainMessage(MainListHandler.EVENT_FREE_LOCK_BUTTON, mask);
				mListHandler.sendMessageDelayed(msg, lockTime);
			}
		}
		else if(lockTime == 0)
		{
			mLockMask = MusicLibraryUtils.clearMask(mLockMask, mask);
	
			if(mListHandler != null)
				mListHandler.removeMessages(MainListHandler.EVENT_FREE_LOCK_BUTTON, mask);
		}
		
		return mBackup;
	}

	/**
	 * Returns true only for the "mounted" state. "shared" shows a busy popup and any other state a
	 * not-accessible popup, both only while visible.
	 */
	protected boolean checkSDCard()
	{
		MLog.d("checkSDCard()");
		
		boolean isSDCardStatus = false;
		
		String status = MusicLibraryUtils.getExternalStorageState();

		if (!status.equals("mounted"))
		{		
			if (status.equals("shared")) 
			{
				if(mActivityVisible)
					informPopupList(getString(R.string.popupBusySDCard), 345, 2);				
			} 
			else 
			{
					if(mActivityVisible)
						informPopupList(getString(R.string.popupNotAccessibleSDCard), 345, 2);
			}
		}
		else
			isSDCardStatus = true;
		
		return isSDCardStatus;
	}
	
	@Override
	public void startMediaScanning() 
	{
		MLog.i("startMediaScanning <"+mListInfo.getCategoryString()+">");
	}

	@Override
	public void stopMediaScanning() 
	{
		MLog.i("stopMediaScanning <"+mListInfo.getCategoryString()+">");
	}
	
    /**
     * Types 3 and 2 run only in normal edit mode while visible. They query a list and hand the
     * cursor to mPlayInterface; the cursor is closed here only when it is empty.
     */
    @Override
    public void doCommand(int type)
    {
    	MLog.i("doCommand type:"+type+"<"+mListInfo.getCategoryString()+">");
    	
    	if(type == 3)
    	{
    		if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && isVisible())
    		{
    			Cursor curList = getDBInterface().queryList(32, 1000, 0, String.valueOf(2), true);
    			
    			if(curList != null && curList.getCount() > 0)
                {
    				if(mPlayInterface != null)
            		{
    					mPlayInterface.playCurosrPlayback(32, 0, true, curList, new Object(), true);
            		}
        		}
    			else
    			{
    				if(curList!=null)
    				{
    					curList.close();
    				}
    				showToast(R.string.popupNoContentToPlay);
    			}
    		}
    	}
    	
    	else if(type == 2)
    	{
    		if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) && isVisible())
    		{
    			Cursor curList = getDBInterface().queryList(33, 1000, 0, "", true);
    			
    			
    			if(curList != null && curList.getCount() > 0)
                {
    				if(mPlayInterface != null)
    					mPlayInterface.playCurosrPlayback(33, 0, true, curList, new Object(), true);
        		}
    			else
    			{
    				if(curList!=null)
    				{
    					curList.close();
    				}
    				showToast(R.string.popupNoContentToPlay);
    			}
    		}
    	}
    }
	
    @Override
	public int[] getSelectedCount()
	{
		return null;
	}
	
    @Override
    public void setCustomSelectionMenu(CustomSelectionMenu customMenu)
    {
    	
    }
    
    @Override
    public boolean processOptionsMenuInFragment(MenuItem item)
	{
		MLog.i("processOptionsMenuInFragment there are No Menu Item   item.getGroupId():"+item.getGroupId()+"  item.getItemId():"+item.getItemId());
		return false;
	}

    @Override
    public boolean prepareOptionsMenuInFragment(Menu menu)
	{
		MLog.i("preapreOptionsMenuInFragment");
		return false;
	}
    
    /**
     * Synchronized on the fragment. Now-playing builds a cursor from the service queue; other
     * categories query the database only when storage is ready. Returns null for an empty queue, a
     * null service, a RemoteException or NoSuchFieldError.
     */
    protected synchronized Cursor queryList(MusicDBManager dbInterface, final LibraryCategoryInfo lci)
    {
    	MLog.i("queryList()");
    	
    	Cursor curList = null;
    	
    	if(lci.isCategory(MUSICLIB_CATEGORY_NOWPLAYING))
	   	{
	   		IMusicPlaybackService service = getService();
	   		
	   		try {
				// Each getQueue call is a separate call to the service.
				if((service != null) && (service.getQueue() != null) )
				{
					if ( service.getQueue().length != 0 )
					{
						MusicItemInfo[] temp_list = MusicLibraryUtils.fromServiceItems(service.getQueue());	
						
						
						curList = MusicLibraryUtils.convertCursor(temp_list);	
					}
					else
						MLog.e("Queue Size is " + service.getQueue().length);
				}
				else
				{
					MLog.e("Service is null.");
				}
			} catch (RemoteException e) {
				
				e.printStackTrace();
			}
	   	}
        else
        {
        	if(MusicLibraryUtils.isExternalStorageReady() && (dbInterface != null))
        	{   
        		try
        		{
        			curList = dbInterface.queryList(lci);
        		}
        		catch (NoSuchFieldError e)
        		{
        			e.printStackTrace();
    	    	}
        	} 
        }
    	
    	return curList;
    }
    
   
    public void startSearchSong(Context context, String _keywords)
	{
        // A null or empty keyword only shows a toast. Otherwise MusicLibraryList opens with a
        // search category picked by the current source and the keyword passed as the list ID.
        if( _keywords == null || (_keywords != null && _keywords.length() == 0)){
        	showToastAndProcess(347, R.string.popupInputKeywords, null); 
        }
        else{			
			Intent intent = new Intent(getActivity(), MusicLibraryList.class);
			
			if(mListInfo.isUplusBoxCategory())
				intent.putExtra("com.almero.app.music.extras.category", 30);
			else if(mListInfo.isCategory(MUSICLIB_CATEGORY_SAFEBOX))
				intent.putExtra("com.almero.app.music.extras.category", 39);            		
			else 
				intent.putExtra("com.almero.app.music.extras.category", 29);
		
			intent.putExtra("com.almero.app.music.extras.editMode", 1000);
			intent.putExtra("com.almero.app.music.extras.listID", _keywords);
			getActivity().startActivity(intent);
        }
    }    
    
    // nPostDelayed is milliseconds 
    public void sendMessage(int what, int arg1, int arg2, Object obj, int nPostDelayed)
    {
    	// Pending messages with the same what are removed first, whatever their obj, so only the
    	// latest is delivered; two calls within the delay run only the second.
    	synchronized(mListHandlerLockObject)
    	{
	        if(mListHandler != null)
			{	
	        	// removeMessages matches on what alone, so a delayed message of this type is
	        	// replaced as well.
	        	mListHandler.removeMessages(what);
	        	Message msg = mListHandler.obtainMessage(what,arg1, arg2, obj);
	        	if(nPostDelayed > 0)
	        		mListHandler.sendMessageDelayed(msg, nPostDelayed);
	        	else 
	        		mListHandler.sendMessage(msg);
			}
    	}
    }
    
    private void downloadVendorApplication() 
	{
		// Without an available SIM, only a combined failure toast is shown.
		boolean isSimAvailable = MusicLibraryUtils.isAvailableSimStatus(getActivity());
		
		if ( isSimAvailable )
		{
			try
			{				
				// The toast is shown before the broadcast is sent.
				showToast(getString(R.string.popupMMClientFailToLaunchApplicationOlleh));
				String contentsid = "20000003052534";
				String appName = "com.ktmusic.dosirak";
				
				Intent intext = new Intent("com.kt.olleh.intent.action.FORCE_DOWNLOAD_RECEIVED");
				intext.putExtra("download_type", "EXT_APP");
				intext.putExtra("contents_id", contentsid);
				intext.putExtra("package_name", appName);
				intext.putExtra("p_mode", 0);
				// The broadcast is sent with a receiver permission, so only receivers holding that
				// permission get it.
				getActivity().sendBroadcast(intext, "com.kt.olleh.permission.DOWNLOAD");
				
				MLog.w("downloadVendorApplication:"+intext.toString());
			}
			catch(ActivityNotFoundException ae)
			{
				showToast(getString(R.string.online_fail_download_Application));
			}
		}
		else 
		{
			showToast(getString(R.string.online_usim_check_not_available) + "\n" + getString(R.string.online_fail_download_Application));
		}
	}
    
}
