/*
 * Runs a tabbed picker in which the user selects music items across category pages and then adds
 * them to an existing playlist, to a new playlist or to favorites. onCreate builds the tab list
 * from mPageInfo, wires the pager to TabFragmentPagerAdapter and opens an action mode that holds
 * the selection UI. Page changes reach the fragments through IViewPagerCallback, and the handler
 * retries every 500 ms while a page's fragment is not yet cached. The add button starts an
 * AddToPlaylistTask on its own thread, and its outcome returns in onAddToPlaylistComplete, which
 * shows a toast, sets the result code and usually finishes. The SelectManager selection is shared
 * with the fragments and is cleared when the activity or action mode really ends, but not on a
 * configuration change.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IFragmentSelectable;
import com.almero.app.music.list.fragment.IViewPagerCallback;
import com.almero.app.music.list.module.AddToPlaylistTask;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.util.Collection;

public class TABSelectPickerActivity  extends SelectableListActivity  
	   implements ViewPager.OnPageChangeListener, 

	   View.OnClickListener, AddToPlaylistTask.OnAddPlaylistCompleteListener
{

	/**
	 * Log tag passed to MLog.debugI; the other log calls here use MLog overloads without it.
	 */
	private static final String TAG = "TABSelectPickerActivity";    

	/**
	 * Extends the base handler with one extra message: super.handleMessage runs first, then a
	 * pending page select is retried until its fragment exists.
	 */
	class SelectPickerTabHandler extends BaseListActivity.MainHandler {

		public final static int TAB_EVENT_BASE = 3;
		public final static int TAB_EVENT_MAX = 4;

		/**
		 * Equals TAB_EVENT_BASE, so these messages carry what == 3; arg1 and arg2 both hold the
		 * page position.
		 */
		public final static int TAB_EVENT_PENDING_PAGESELECT =  TAB_EVENT_BASE;

		SelectPickerTabHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			MLog.w("SelectPickerTabHandler handleMessage:" + msg.what +" arg1:" + msg.arg1+" arg2:" + msg.arg2);

			// mHandler is the activity's handler field, and the retry is only posted through it
			// while it is set.
			if (mHandler != null) {
				switch (msg.what) {
				case TAB_EVENT_PENDING_PAGESELECT:
					MLog.w("SelectPickerTabHandler TAB_EVENT_PENDING_PAGESELECT pos:" + msg.arg1);
					// A false result means the adapter has no fragment cached for this position
					// yet. The same position is posted again after 500 ms, and this repeats with
					// no cap until the fragment appears or onPageSelected removes the message.
					if (onPageSelectedInternal(msg.arg1) == false)
					{
						/// Fragment가 아직 준비되지 않은 경우 0.5초 후에 다시 시도한다.
						 Message pendingMessage = mHandler.obtainMessage(TAB_EVENT_PENDING_PAGESELECT, msg.arg1, msg.arg1);
						 mHandler.sendMessageDelayed(pendingMessage, 500);
					}
					break;

				}
			}
		}
	}	

    ActionBar mActionBar;
    ScrollLockViewPager mViewPager;
    SelectManager mSelectManager;
    SkyDialogFragment mDialog;
  
    Object mFragmentIDTableLock = new Object();
    ListTabItemInfo mTabItems;

    /**
     * Taken from the "firstStart" intent extra; when true, initPager reports page 0 by hand.
     */
    boolean mFirstEntrance = false;
    TabFragmentPagerAdapter mListFragmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.debugI (TAG,  "onCreate()");
        // The handler is assigned before super.onCreate, so the field already holds the tab-aware
        // handler while the base onCreate runs.
        mHandler = new SelectPickerTabHandler();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_select_picker);      

        // Built from mPageInfo after super.onCreate; initPager below reads mTabItems, so this must
        // come first.
        mTabItems = new ListTabItemInfo(this, mPageInfo);

        mFirstEntrance = getIntent().getBooleanExtra("firstStart", false);
        if (mFirstEntrance == true)
        {
            // Writes false back into the activity's own intent. A recreated activity, for example
            // after rotation, gets the same intent and so does not force page 0 again.
            getIntent().putExtra("firstStart", false);
        }

        initPager(); 

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {          
        	// Setting display options to 0 clears every action bar display flag; the calls below
        	// turn off each item individually as well.
        	actionBar.setDisplayOptions(0);
        	actionBar.setDisplayHomeAsUpEnabled(false);
        	actionBar.setDisplayShowHomeEnabled(false);           
        	actionBar.setDisplayShowTitleEnabled(false);
        	actionBar.setDisplayUseLogoEnabled(false);
        }
        
        // Opens the selection action mode at once; onCreateActionMode below fills its menu.
        startActionMode();

        // Both command views route to onClick, which tells them apart by equals.
        mCancelCommand = findViewById(R.id.picker_command_cancel);
        mCancelCommand.setOnClickListener(this);

        mAddCommand = findViewById(R.id.picker_command_add);
        mAddCommand.setOnClickListener(this);

        // Gets the selection store for this page's selection type; it is cleared in onDestroy and
        // onDestroyActionMode.
        mSelectManager = SelectManager.getInstance(this,
        		mPageInfo.getSelectionManagerType());
        
    }


    @Override
	protected void onRestart() {
		super.onRestart();
		MLog.w("onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		MLog.w("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MLog.w("onResume");
	}

	@Override
	protected void onPause() {
		MLog.w("onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
		MLog.w("onStop");
		super.onStop();
	}

	@Override 
    protected void onDestroy() { 
    	MLog.w("onDestroy");  
    	MLog.i("SELECTABLE:onDestroy:" + isChangingConfigurations());

    	// On a configuration change the selection is kept so the recreated activity shows the same
    	// choices; otherwise it is cleared.
    	if (isChangingConfigurations() == false)
    	{
    		mSelectManager.clear();
    	}
    			
        super.onDestroy();
    } 
	
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns false when the adapter has not yet created the fragment at position, which triggers
     * the 500 ms retry. Otherwise every other cached fragment gets onPageUnSelected and then the
     * target gets onPageSelected; with fragments cached for pages 0, 1 and 2 and position 1, pages
     * 0 and 2 are unselected first. The casts require each adapter fragment to implement
     * IViewPagerCallback.
     */
    private boolean onPageSelectedInternal(int position) {

        boolean ret = false;

        IViewPagerCallback currentListInterface = null;
        currentListInterface = (IViewPagerCallback) mListFragmentAdapter.getFragment(position);

        if (currentListInterface != null) {

        	// 선택되지 않은 나머지 Fragment에 대해 onPageUnSelected를 호출한다.
        	Collection<Fragment> fragments = mListFragmentAdapter.getFragments();
        	for (Fragment fragment: fragments)
        	{
        		IViewPagerCallback listInterface =(IViewPagerCallback)fragment;
        		// equals skips the target fragment, so it gets only onPageSelected and never an
        		// unselect call.
        		if (!currentListInterface.equals(listInterface))
        		{
        			listInterface.onPageUnSelected();
        		}
        	}

        	currentListInterface.onPageSelected();
        	ret = true;
        }

        return ret;
    }

    //////////////////////////////////////////////////////////////////
    // called by System
    //////////////////////////////////////////////////////////////////
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    //////////////////////////////////////////////////////////////////
    // Activity Common
    //////////////////////////////////////////////////////////////////
    protected void initPager() { 
        // Setting this activity as the page change listener means every later page change comes
        // back through onPageSelected.
        mViewPager = (ScrollLockViewPager) findViewById(R.id.music_pager);

        mListFragmentAdapter = new TabFragmentPagerAdapter(this, getFragmentManager(), mTabItems);
        mViewPager.setAdapter(mListFragmentAdapter);

        mViewPager.setOnPageChangeListener(this);
        mViewPager.setFocusable(false);

        if (mFirstEntrance) {
            // The pager does not report its first page to the listener.
            onPageSelected(0);
        }
    }

    @Override
    public void onPageSelected(int position) {
  
    	MLog.i("VMusicPageApapterTag", "onPageSelected position:(" + position + ")");
    	
        // The tab's category is copied into the activity-wide mPageInfo, so code that reads
        // mPageInfo sees the visible tab's category.
        ListTabItemInfo.TabInfo tabInfo = mTabItems.getTabInfo(position);   
        DefListCommon.CategoryType currentCategory = tabInfo.mPageInfo.getCategoryType();

        mPageInfo.setCategoryType(currentCategory);

        // Drops any retry still pending for an earlier page. If the user moves from page 1 to page
        // 2 before page 1's fragment exists, only page 2 keeps being retried.
        mHandler.removeMessages(SelectPickerTabHandler.TAB_EVENT_PENDING_PAGESELECT);
        boolean result = onPageSelectedInternal(position);
        if (result == false)
        {
			/// Fragment의 생성이 아직 완료되지 않아,
			/// 사용할 수 없는 경우,
			
			/// 0.5초후에 다시 선택을 시도한다.
			 Message pendingMessage = mHandler.obtainMessage(
					 SelectPickerTabHandler.TAB_EVENT_PENDING_PAGESELECT, position, position);
			 mHandler.sendMessageDelayed(pendingMessage, 500);
        }

        // mActionModeMenuItem is null until setCategoryProviderIcon has recorded a menu item;
        // until then only the category changes and the icon does not.
        if (this.mActionModeMenuItem != null) {
        	
        	
        	setCategoryProviderIcon(mActionModeMenuItem, currentCategory);
        }	
    }

    /**
     * Returns the activity's mPageInfo before the pager exists and the visible tab's own page info
     * after that. It returns null when the tab list has no entry for the current item.
     */
    @Override
    public PageInfoType getCurrentPageInfo() {
    	   	    	
    	PageInfoType info ;
		if (mViewPager == null)
		{
			info = mPageInfo;
		}
		else
		{
			ListTabItemInfo.TabInfo tabInfo =  mTabItems.getTabInfo(mViewPager.getCurrentItem());
			info = (tabInfo != null) ? tabInfo.mPageInfo: null;
		}
		
		return info;
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
    	    	
    	// May be null when the current page's fragment is not cached yet; equals then yields
    	// false. The argument itself must not be null.
    	Fragment currFragment =  getCurrentFragment();
    	    	
    	return fragment.equals(currFragment);
    }

    MenuItem mActionModeMenuItem;
    View   mCancelCommand;
    View   mAddCommand;

    @Override
    public boolean updateSelectionMenu(DefListCommon.CategoryType category,
    		int nSelectedCount, int selectState) {
    	
    	// The add command's state is only updated when the base class accepted the update. States
    	// 0 and 3 disable it, and any other value enables it.
    	boolean ret = super.updateSelectionMenu(category, nSelectedCount, selectState);
    	if (ret == true)
    	{
    		/////////////////////////////////////////////////////////////
    		// Command Icon을 Enable/Disable시킨다.
    		/////////////////////////////////////////////////////////////
    		if (selectState == 0 ||
    			selectState == 3)
    		{
    	         mAddCommand.setEnabled(false);
    		}
    		else
    		{
    	         mAddCommand.setEnabled(true);
    		}
    	}
    	
    	return ret;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) 
    {
        MLog.debugI (TAG, "onCreateActionMode()");

        // Because ret starts true, OR-ing in the fragment's answer leaves true, so the action mode
        // is always created.
        boolean ret = true;

        MenuInflater inflater = mode.getMenuInflater();
        // The tab-switch menu is inflated only when the pager's adapter has more than one page.
        if (mViewPager.getAdapter() != null && mViewPager.getAdapter().getCount() > 1)
        {
            // Inflates the menu that holds the category-switch items handled in
            // onActionItemClicked.
            inflater.inflate(R.menu.playlist_actionmode, menu);
        }

    	////////////////////////////////////////////////////////////////////////    	
    	///  상위 Fragment에 Dispatch한다.
    	////////////////////////////////////////////////////////////////////////
        Fragment fragment = getCurrentFragment();
        // The current fragment can add its own action mode items; a page that is not yet cached or
        // not IFragmentSelectable adds nothing.
        if (fragment instanceof IFragmentSelectable)
        {
            IFragmentSelectable interFragment = (IFragmentSelectable)fragment;
            ret |= interFragment.onCreateActionMode(mode, menu);
        }

        return ret;
    }


    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean ret = true;

        // Each category item moves the pager to that category's tab. setCurrentItem then reaches
        // onPageSelected through the page change listener, which updates mPageInfo and the icon.
        switch (item.getItemId()) { 
        case R.id.action_mode_select_song:
            if (mViewPager != null) {
            	int position = mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_SONG);
            	mViewPager.setCurrentItem(position);
            }
            break;

        case R.id.action_mode_select_album:
            if (mViewPager != null) {
            	int position = mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_ALBUM);
            	mViewPager.setCurrentItem(position);
            }
            break;

        case R.id.action_mode_select_artist:
            if (mViewPager != null) {
            	int position = mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_ARTIST);
            	mViewPager.setCurrentItem(position);
            }
            break;

        case R.id.action_mode_select_folder:
        	// The folder tab is only reached when ModelInfo.isSKYCustomDB() is true; otherwise the
        	// click is still reported as handled and nothing happens.
        	if (ModelInfo.isSKYCustomDB()) 
        	{
        		if (mViewPager != null) {
        			int position = mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_FOLDER);
        			mViewPager.setCurrentItem(position);
        		}
        	}
        	break;
        default:
    		// Ids this class does not know about are passed to the base class, whose return value
    		// is used as is.
    		ret = super.onActionItemClicked(mode, item);
    		break;
        }
        return ret;
    }

    @Override
    public void onDestroyActionMode (ActionMode mode) {

    	////////////////////////////////////////////////////////////////////////    	
    	///  상위 Fragment에 Dispatch한다.
    	////////////////////////////////////////////////////////////////////////
    	{
    		// The fragment is told before the selection is cleared below, so it can still see the
    		// selection while it tears down its action mode state.
    		Fragment fragment = getCurrentFragment();
    		if (fragment instanceof IFragmentSelectable)
    		{
    			IFragmentSelectable interFragment = (IFragmentSelectable)fragment;
    			interFragment.onDestroyActionMode(mode);
    		}
    	}

        //////////////////////////////////////////////////////////
        // 설정 변경으로 destroy할 경우 아무 동작도 하지 않는다.
        //////////////////////////////////////////////////////////
        if (isChangingConfigurations() == false)
    	{
	    	// Same rule as in onDestroy: the selection survives a configuration change and is
	    	// dropped otherwise.
	    	mSelectManager.clear();
    	}
    	
    	
        ////////////////////////////////////////////////////////////////////////
        // Picker Mode에 따라 ActionMode End시 Activity 종료
        ////////////////////////////////////////////////////////////////////////
        if(mPageInfo.getPickerMode().equals(DefListCommon.PickingSelectModeType.MAKE_AND_ADD_PLAYLIST))
        {
            // 저장팝업을 띄우고 ActionMode를 다시 시작한다.
            mDialog = SkyDialogFragment.showAskPopupList( this, R.string.Save, 
                    R.string.popupQSavePlaylist, 
                    1, 
                    1,
                    null,
                    mPlaylistMakeQuestionListener
               ); 
            
            // Posting defers the restart until the current action mode has finished ending, so the
            // picker stays in selection mode behind the save popup.
            mHandler.post(new Runnable() {
            	  @Override
            	  public void run() {
        	  	    startActionMode();
            	  }
            	});            
        } 
        else 
        {
            // In every mode except make-and-add, closing the action mode closes the picker.
            finish();
        }
    }

    /**
     * Records the item so onPageSelected can change its icon later, then sets the icon and title
     * for song, album, artist or folder. Any other category leaves the item as it was.
     */
    protected void setCategoryProviderIcon(
    		MenuItem menuItem, DefListCommon.CategoryType category) {

       MLog.i("setCategoryProviderIcon:" + category);

       mActionModeMenuItem = menuItem;
       switch (category)
       {
       case CATEGORY_SONG:
    	   menuItem.setIcon(R.drawable.list_select_picker_actionprovider_allsong);
    	   menuItem.setTitle(R.string.Songs);
    	   break;
       case CATEGORY_ALBUM:
    	   menuItem.setIcon(R.drawable.list_select_picker_actionprovider_album);
    	   menuItem.setTitle(R.string.Albums);    	   
    	   break;
       case CATEGORY_ARTIST:
    	   menuItem.setIcon(R.drawable.list_select_picker_actionprovider_artist);
    	   menuItem.setTitle(R.string.Artists);
    	   break;
       case CATEGORY_FOLDER:
    	   menuItem.setIcon(R.drawable.list_select_picker_actionprovider_folder);    	   
    	   menuItem.setTitle(R.string.folder);
    	   break;
       }      
    }

    @Override
    public  Fragment getCurrentFragment() 
    {
        Fragment fragment; 

    	// A null return means the pager is missing or the adapter has not cached the current
    	// page's fragment.
    	if (mViewPager == null)
    	{   
    		MLog.e("TABActivity:mViewPager NULL");    		 
    		fragment = null;
    	}
    	else 
    	{    	
    		int index = mViewPager.getCurrentItem();

        	/// 현재 Fragment는 Adapter의 Cache에서 얻어온다.
        	fragment = this.mListFragmentAdapter.getFragment(index);
    	}
    	
    	return fragment;    	
    }
    
    /**
     * Returns a fixed three-slot array of previous, current and next fragments, with null where
     * there is no neighbor or the fragment is not cached. With four pages and current item 0, slot
     * 0 is null, slot 1 is page 0 and slot 2 is page 1. On page 3, slot 2 is null because 4 is not
     * below getCount().
     */
    @Override
    public  Fragment[] getCurrentFragments() {
        
    	Fragment[] fragmentList; 
    	if (mViewPager == null)
    	{   
    		MLog.e("TABActivity:mViewPager NULL");    		 
    		fragmentList = null;
    	}
    	else 
    	{    	
    		fragmentList = new Fragment[3] ;
    		
    		for (int ii = 0; ii < 3 ; ii++)
    		{
    			fragmentList[ii] = null;    			
    		}
    		
    		int index = mViewPager.getCurrentItem();
    		Fragment fragment = null; 
    		
    		// The previous page is only looked up when it exists, so index 0 never asks the
    		// adapter for -1.
    		if (index -1 >=0 )
    		{    			    			
    			fragment = this.mListFragmentAdapter.getFragment(index -1);    			
    			if (fragment != null)
    			{
    				fragmentList[0] = fragment;      				
    			}  
    		}
    		
			fragment = this.mListFragmentAdapter.getFragment(index);    			
			if (fragment != null)
			{
    			fragmentList[1] = fragment;    				
			}                 
			
			// The next page is bounded by the adapter's page count.
			if ((index + 1) < this.mListFragmentAdapter.getCount())
			{
				fragment = this.mListFragmentAdapter.getFragment(index + 1);    			
				if (fragment != null)
				{    				    					
					fragmentList[2] = fragment;      				
				}  			   		
			}    		    		
    	}
    	
    	return fragmentList;    	
    }	    
        
    @Override
    protected void triggerForCloud(Object obj, int cmd) {
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //// DAO
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAddToPlaylistComplete(DBInterfacePlaylist.PlaylistInsertErrorType error) {
        // Called by AddToPlaylistTask through the listener passed in onClick. A full or partial
        // success and an unknown error finish with result 0 or 1. All-duplicate and nothing-to-add
        // only show a toast and keep the picker open, so the user can change the selection.
        if (mPageInfo.getPickerMode().equals(
                DefListCommon.PickingSelectModeType.ADD_PLAYLIST)
                || mPageInfo.getPickerMode().equals(
                        DefListCommon.PickingSelectModeType.ADD_TO_FAVORITES)) {
            switch (error) {
            case ERROR_DUPLICATION:
            {
            	// Picks the plural form by the inserted count and formats it with the playlist
            	// name and that count; for example, an inserted count of 1 selects the "one" form.
            	String formatForm = getResources().getQuantityString( R.plurals.addtocart_result_success_duplication, error.getInsertedCount());
            	String message = String.format(formatForm, error.getPlaylistName(), error.getInsertedCount());
            	ListUtil.showToast(this, message);

                setResult(0);
                finish();
                break;
            }
            case ERROR_NONE:
            {
                String formatForm = getResources().getQuantityString( R.plurals.addtocart_result_success, error.getInsertedCount());
                String message = String.format(formatForm, error.getPlaylistName(), error.getInsertedCount());
                ListUtil.showToast(this, message);
            	
                setResult(0);
                finish();
                break;
            }
            case ERROR_ALL_DUPLICATION:
                ListUtil.showToast(this, R.string.addtocart_result_error_duplication);
                break;
            case ERROR_NONE_TO_ADD:
                ListUtil.showToast(this, R.string.addtocart_result_error_none_to_add);
                break;
            case ERROR_UNKNOWN:
                ListUtil.showToast(this, R.string.addtocart_result_error);
                setResult(1);
                finish();
                break;
            }
        } else if (mPageInfo.getPickerMode().equals(
                DefListCommon.PickingSelectModeType.MAKE_AND_ADD_PLAYLIST)) {
            // In make-and-add mode, a partial duplication counts as success, and the message does
            // not include the count or name.
            switch (error) {
            case ERROR_DUPLICATION:
            case ERROR_NONE:
                // private 플레이리스트 생성 후 추가 모드일 경우
                ListUtil.showToast(this,
                        R.string.picker_makeplaylist_success);

                setResult(0);
                finish();
                break;
            case ERROR_ALL_DUPLICATION:
                ListUtil.showToast(this, R.string.addtocart_result_error_duplication);
                break;
            case ERROR_NONE_TO_ADD:
                ListUtil.showToast(this, R.string.addtocart_result_error_none_to_add);
                break;
            case ERROR_UNKNOWN:
                ListUtil.showToast(this, R.string.addtocart_result_error);
                setResult(1);
                finish();
                break;
            }
        }
    }

    /**
     * Only the back key's ACTION_DOWN is intercepted: in make-and-add mode it shows the save popup
     * and returns true, so the activity does not close. The matching ACTION_UP and all other keys
     * go to the base dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean ret = true;
        int keycode = event.getKeyCode();
        int keyaction = event.getAction();

        if (keycode == KeyEvent.KEYCODE_BACK
                && keyaction == KeyEvent.ACTION_DOWN) {
            // Playlist에서 back/cancle/Complete Event에 대해 일관된 팝업창 처리
            if (mPageInfo.getPickerMode().equals(
                    DefListCommon.PickingSelectModeType.MAKE_AND_ADD_PLAYLIST)) {
                // 저장팝업을 띄운다.
                mDialog = SkyDialogFragment.showAskPopupList(this, R.string.Save,
                        R.string.popupQSavePlaylist, 1,
                        1, null, mPlaylistMakeQuestionListener);
            } else {
                ret = super.dispatchKeyEvent(event);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {       
        // Cancel in make-and-add mode still creates the playlist with the target name and closes
        // with 0 or 1; cancel in any other mode closes with result 2.
        if(v.equals(mCancelCommand)){
        
            if(mPageInfo.getPickerMode().equals(DefListCommon.PickingSelectModeType.MAKE_AND_ADD_PLAYLIST))
            {
                // private 플레이리스트 생성 후 추가 모드일 경우
                DBInterfacePlaylist mPlaylist = new DBInterfacePlaylist(this);
                DBInterfacePlaylist.PlaylistMakeErrorType error = mPlaylist.makePlaylist(
                        mPageInfo.getTargetCategory(), 
                        mPageInfo.getTartgetPlaylistName());
                
                // make playlist 성공/실패 여부 
                if(error.isSuccess()){
                    ListUtil.showToast(this, R.string.picker_makeplaylist_success);
                    setResult(0);
                    finish();
                } else {
                    ListUtil.showToast(this, R.string.picker_makeplaylist_error);
                    setResult(1);
                    finish();
                }
            } else {
                // 취소일 경우
                setResult(2);           
                finish();
            }           
        } else if((v.equals(mAddCommand))){
            // debug용
            MLog.i("OK Command:" + mPageInfo.getPickerMode());

            // The add button acts on the picker mode. Existing-playlist and favorites modes start
            // the task with the target ID right away, and make-and-add first creates the playlist
            // and then uses its new ID. Any other mode does nothing here.
            if (mPageInfo.getPickerMode().equals(
            		DefListCommon.PickingSelectModeType.ADD_PLAYLIST)) 
            {
                // Playlist ID로 처리
                AddToPlaylistTask mAddToPlaylistTask = new AddToPlaylistTask(
                        this,
                        getService(),
                        null,
                        mPageInfo,
                        mPageInfo.getTargetCategory(),
                        mPageInfo.getTartgetPlaylistID(),
                        this);                        
                // Set up the task for all add to playlist case.
                // Thread start
                new Thread(mAddToPlaylistTask, "Picker_AddToPlaylistID")
                        .start();
                
            } 
            else if (mPageInfo.getPickerMode().equals(
                    DefListCommon.PickingSelectModeType.MAKE_AND_ADD_PLAYLIST))
            {
                // 선택 아이템 추가
                DBInterfacePlaylist mPlaylist = new DBInterfacePlaylist(this);
                // The playlist is created on the calling thread before the task starts; if
                // creation fails, no task runs and the picker closes with result 1.
                DBInterfacePlaylist.PlaylistMakeErrorType error = mPlaylist.makePlaylist(
                        mPageInfo.getTargetCategory(), 
                        mPageInfo.getTartgetPlaylistName());
                
                // make playlist 성공/실패 여부 
                if(error.isSuccess()){
                    AddToPlaylistTask mAddToPlaylistTask = new AddToPlaylistTask(
                            getActivity(),
                            getService(),
                            null,
                            mPageInfo,
                            mPageInfo.getTargetCategory(),
                            error.getPlaylistID(),
                            this);                        
                    // Set up the task for all add to playlist case.
                    // Thread start
                    new Thread(mAddToPlaylistTask, "Picker_AddToPlaylistID")
                            .start();
                } else {
                    ListUtil.showToast(this, R.string.picker_makeplaylist_error);
                    setResult(1);
                    finish();
                }
            }
            else if (mPageInfo.getPickerMode().equals(
                    DefListCommon.PickingSelectModeType.ADD_TO_FAVORITES)) 
            {
                // The category is always CATEGORY_FAVORITES here rather than the page info's
                // target category, while the target playlist ID is still passed.
                AddToPlaylistTask mAddToPlaylistTask = new AddToPlaylistTask(
                        this,
                        getService(),
                        null,
                        mPageInfo,
                        DefListCommon.CategoryType.CATEGORY_FAVORITES,
                        mPageInfo.getTartgetPlaylistID(),
                        this);                        
                // Set up the task for all add to playlist case.
                // Thread start
                new Thread(mAddToPlaylistTask, "Picker_AddToFavorites")
                        .start();
            	
            }
        }
    }

    /**
     * PlaylistMake Quest Popup Listener
     */
    SkyDialogFragment.OnDialogQuestionCallback mPlaylistMakeQuestionListener = new SkyDialogFragment.OnDialogQuestionCallback() {
        // Yes on the save popup creates the playlist by its target name without adding the
        // selection, then closes with 0 on success or 1 on failure.
        @Override
        public void onDialogYesSelected(DialogInterface dialog, int dialog_id, Object tag) {
        	
            DBInterfacePlaylist mPlaylist = new DBInterfacePlaylist(TABSelectPickerActivity.this);
            DBInterfacePlaylist.PlaylistMakeErrorType error = mPlaylist.makePlaylist(
                    mPageInfo.getTargetCategory(), 
                    mPageInfo.getTartgetPlaylistName());
            
            // make playlist 성공/실패 여부 
            if(error.isSuccess()){
                ListUtil.showToast(TABSelectPickerActivity.this, R.string.picker_makeplaylist_success);
                setResult(0);
                finish();
            } else {
                ListUtil.showToast(TABSelectPickerActivity.this, R.string.picker_makeplaylist_error);
                setResult(1);
                finish();
            }
        }

        @Override
        public void onDialogNoSelected(DialogInterface dialog, int dialog_id, Object tag) {
            // No closes the picker with result 1 without creating anything.
            setResult(1);
            finish();
        }
    };


}
