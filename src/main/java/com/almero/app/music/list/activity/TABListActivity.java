/*
 * Hosts the music library as a swipeable pager of category pages, with the action bar showing the
 * same categories as tabs or, on some models in landscape, as a drop-down list. Tab, drop-down and
 * swipe selection all end in onPageSelected, which moves mPageInfo to the page's category, syncs
 * the action bar, saves the category in normal mode and notifies the page fragments. When the
 * page's fragment does not exist yet, TabHandler retries every 500 ms. initPager must run before
 * initActionbar, because tab setup moves the pager. The tab count and text read from preferences
 * are kept in mOldTabSize and mOldTabText so checkAndRebuildTab can restart the activity when the
 * category layout changes.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.fragment.IViewPagerCallback;
import com.almero.app.music.list.fragment.ListUboxFragment;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;

public class TABListActivity extends SelectableListActivity
         implements ViewPager.OnPageChangeListener,
                    ActionBar.TabListener, ActionBar.OnNavigationListener {

	/**
	 * Last known tab count and tab text from preferences; checkAndRebuildTab compares fresh values
	 * against this pair and then overwrites it.
	 */
	int mOldTabSize			        = 0;
	String mOldTabText              = "";
	/**
	 * Group id taken from a request 3 result, handed to the selected page's arguments by
	 * onPageSelectedInternal.
	 */
	String mForceExpandChildGroupID;
	Object mFragmentIDTableLock     = new Object();
	/**
	 * @uml.property  name="mTabItems"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	ListTabItemInfo mTabItems;
	/**
	 * @uml.property  name="mViewPager"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	ScrollLockViewPager mViewPager;
	/**
	 * @uml.property  name="mListFragmentAdapter"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	TabFragmentPagerAdapter mListFragmentAdapter;

	/**
	 * @uml.property  name="mActionBar"
	 * @uml.associationEnd  multiplicity="(0 1)"
	 */
	ActionBar mActionBar;

	/**
	 * Adds two events to the main handler: retrying a page selection whose fragment did not exist
	 * yet, and the delayed pager and action bar setup used when launched with toPlayer.
	 */
	class TabHandler extends MainHandler {
		public static final int TAB_EVENT_BASE              = 5;
		public static final int TAB_EVENT_PENDING_PAGESELECT= TAB_EVENT_BASE;

		public static final int MAIN_EVENT_AFTER_LIST		= 6;
		public static final int TAB_EVENT_MAX               = 7;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MLog.w("TabHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
			// No event of this class is handled when the activity holds no handler reference.
			if (mHandler == null)
				return;
			switch(msg.what)
			{
				case TAB_EVENT_PENDING_PAGESELECT:
					{
						MLog.w("TabHandler TAB_EVENT_PENDING_PAGESELECT pos:" + msg.arg1);
						// Reschedules itself every 500 ms with the same position until the
						// fragment at that position exists; no retry limit is applied.
						if (!onPageSelectedInternal(msg.arg1))
						{
							Message message = mHandler.obtainMessage(TAB_EVENT_PENDING_PAGESELECT, msg.arg1, msg.arg1);
							mHandler.sendMessageDelayed(message, 500);
						}
					}
					break;
				case MAIN_EVENT_AFTER_LIST:
					{
						MLog.w("TabHandler MAIN_EVENT_AFTER_LIST pos:" + msg.arg1);
						// Pager first, then the action bar, because setting up the tabs selects a
						// pager page.
						initPager();
						initActionbar(getActionBar());
						// The box page is set up only when the model check passes and the saved
						// category positions include CATEGORY_UBOX.
						if (ModelInfo.isLGUPlus() &&
								ListTabItemInfo.getCategoryPosition(getApplicationContext()).contains(DefListCommon.CategoryType.CATEGORY_UBOX.ordinal()))
							initUPlusBox();
					}
					break;
				default:
					break;
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The TabHandler is in place before super.onCreate runs, so any use of mHandler during
		// base setup already reaches this subclass's handler.
		mHandler = new TabHandler();
		super.onCreate(savedInstanceState);
		MLog.w("onCreate");
        setContentView(R.layout.list_activity_tab);

        // INITIALIZE ATTRIBUTES
		mTabItems = new ListTabItemInfo(this, mPageInfo);

		// A recreated activity keeps the snapshot from before recreation, so a category change
		// made in between is still detected by checkAndRebuildTab. A fresh start reads the
		// snapshot from preferences.
		if (savedInstanceState != null)
		{
			mOldTabSize = savedInstanceState.getInt("mOldTabSize");
			mOldTabText = savedInstanceState.getString("mOldTabText");
			MLog.d("VMusicPageApapterTag", "TAB Setting Recovered:" + mOldTabText + " mOldTabSize:" + mOldTabSize);
		}
		else {
			mOldTabSize = ListTabItemInfo.getPrefCategoryPositionSize(this);
			mOldTabText = ListTabItemInfo.getPrefCategoryPositionText(this);
			MLog.d("VMusicPageApapterTag", "TAB Setting new:" + mOldTabText + " mOldTabSize:" + mOldTabSize);
		}

		// INITIALIZE ATTRIBUTES
		mFromWidgetStartPending = getIntent().getBooleanExtra("toPlayer", false);
		// The flag is cleared on the intent because checkAndRebuildTab restarts with getIntent().
		// Pager and action bar setup then wait one second for MAIN_EVENT_AFTER_LIST.
		if(mFromWidgetStartPending)
        {
            getIntent().putExtra("toPlayer", false);
            mHandler.sendEmptyMessageDelayed(TabHandler.MAIN_EVENT_AFTER_LIST, 1000);
        }
        else {
        	initPager();
        	initActionbar(getActionBar());
        }

        // The layout must hold the mini player fragment with id fragment_miniplayer, or these
        // calls throw.
        mMiniPlayer = (IMiniPlayer)getFragmentManager().findFragmentById(R.id.fragment_miniplayer);
        mMiniPlayer.setParentView(findViewById(R.id.music_mini_player));
        mMiniPlayer.setMiniPlayerCallback(this);

        // Message 2 falls through to MainHandler, since TabHandler itself reacts only to 5 and 6.
        mHandler.sendEmptyMessageDelayed(2, 2000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MLog.w("onRestart");
		// If the return is not from settings, or the settings left the tabs unchanged, the tab
		// selection is just synced with mPageInfo. This is skipped while an action mode has
		// switched the bar to standard navigation. An IllegalStateException here is only printed.
		if(mISFromSetting == false || checkAndRebuildTab() == false) {
			try {
				if (mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD)
					setCurrentTabPosition(getActionBar());
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MLog.w("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static flag is cleared before the check, so one change triggers one rebuild check.
		if(ModelInfo.mTABIsChanged) {
			ModelInfo.mTABIsChanged = false;
			checkAndRebuildTab();
		}
		MLog.w("onResume");
	}

	@Override
	protected void onPause() {
		MLog.w("onPause");
		super.onPause();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
	}

	@Override
	protected void onStop() {
		MLog.w("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MLog.w("onDestroy");
		// Drops pending retries and the delayed setup so they cannot run after destruction.
		mHandler.clearMessage();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		MLog.d("VMusicPageApapterTag", "TAB onSaveInstanceState:" + mOldTabText + " mOldTabSize:" + mOldTabSize);
		outState.putInt("mOldTabSize", mOldTabSize);
		outState.putString("mOldTabText", mOldTabText);
		super.onSaveInstanceState(outState);
	}

	// ActivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2 re-checks the tab preferences. Request 3 stores the returned group id for the
		// next page selection.
		switch(requestCode) {
			case 2:
				{
					checkAndRebuildTab();
				}
				break;
			case 3:
			{
				if(data != null)
				{
					mForceExpandChildGroupID = data.getStringExtra("com.almero.app.music.extras.subactivity.rotation.groupid");
				}
			}
				break;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		MLog.i("onTabReselected");
		// NOTHING TO DO!
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tag is the TabInfo set in addTab. Moving the pager to its mTabPosition leads to
		// onPageSelected.
		ListTabItemInfo.TabInfo tabInfo = (ListTabItemInfo.TabInfo)tab.getTag();
		MLog.i("onTabSelected : " + tabInfo.mTabName);
		if(tabInfo != null) {
			MLog.i("ViewPager setCurrentItem : " + tabInfo.mPageInfo);
			mViewPager.setCurrentItem(tabInfo.mTabPosition);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		MLog.i("onTabUnselected");
		// NOTHING TO DO!
	}

	private boolean onPageSelectedInternal(int position)
	{
		// getFragment yields null while the adapter has not created that page's fragment yet;
		// returning false then tells the caller to retry.
		IViewPagerCallback currentListInterface = (IViewPagerCallback)mListFragmentAdapter.getFragment(position);
		if (currentListInterface != null) {
			// The selected page is notified and receives the pending group id in its arguments,
			// which must be non-null. Every other fragment the adapter holds gets
			// onPageUnSelected.
			currentListInterface.onPageSelected();
			((Fragment)currentListInterface).getArguments().putString("com.almero.app.music.extras.subactivity.rotation.groupid", mForceExpandChildGroupID);

			Collection<Fragment> interfaces = mListFragmentAdapter.getFragments();
	        for(Fragment fragment : interfaces) {
	        	IViewPagerCallback listInterface = (IViewPagerCallback)fragment;
	        	if(!currentListInterface.equals(listInterface))
	        		listInterface.onPageUnSelected();
	        }
			return true;
		}
		return false;
	}

	@Override
	public void onPageSelected(int position) {
		MLog.i("VMusicPageApapterTag", "onPageSelected position:(" + position + ")");
		// Rebuilds the options menu for the new page's category.
		invalidateOptionsMenu();

		ListTabItemInfo.TabInfo tabInfo= mTabItems.getTabInfo(position);
		DefListCommon.CategoryType currentCategory = tabInfo.mPageInfo.getCategoryType();
		mPageInfo.setCategoryType(currentCategory);
		// Keeps the tab or drop-down in step when the page changed by swiping.
		mActionBar.setSelectedNavigationItem(position);

		// The category is remembered only in NORMAL list mode.
		if(mPageInfo.isEditMode(DefListCommon.ListModeType.NORMAL)) {
			MusicLibraryUtils.setPreference(this,
					"com.almero.app.music.preference.category", currentCategory.ordinal());
		}
		// An older pending retry is dropped first, so a quick swipe from page 1 to page 2 leaves
		// only the retry for page 2.
		mHandler.removeMessages(TabHandler.TAB_EVENT_PENDING_PAGESELECT);
		if(!onPageSelectedInternal(position))
		{
			// Fragment not ready yet: retry later
			Message msg = mHandler.obtainMessage(TabHandler.TAB_EVENT_PENDING_PAGESELECT, position, position);
			mHandler.sendMessageDelayed(msg, 500);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	protected void initPager() {
		mViewPager = (ScrollLockViewPager) findViewById(R.id.music_pager);
		mListFragmentAdapter = new TabFragmentPagerAdapter(this, getFragmentManager(), mTabItems);
		mViewPager.setAdapter(mListFragmentAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setFocusable(false);
	}

	/**
	 * Tabs are added unselected; setCurrentTabPosition picks the selection after all are added. An
	 * icon is set only for a positive resource id.
	 */
	public void addTab(ActionBar.Tab tab, ListTabItemInfo.TabInfo tabInfo) {
		tab.setTag(tabInfo);
		tab.setTabListener(this);
		tab.setText(tabInfo.mTabName);
		if(tabInfo.mTabIconResID > 0)
			tab.setIcon(tabInfo.mTabIconResID);
		mActionBar.addTab(tab, false);
		MLog.i("ADD TAB = " + tabInfo.mTabName);
	}

	protected void initActionbar(ActionBar actionbar) {
		if(actionbar == null)
			return;
		MLog.i("initActionbar");
		mActionBar = actionbar;
		ModelInfo.isSupportedActionBarSmallTabMode(actionbar);
		boolean mSupportSmallTab = false;

		// On these models, landscape replaces tabs with a drop-down of the tab names, whose
		// choices arrive in onNavigationItemSelected, and portrait uses tabs. Other models always
		// use tabs with no home or title shown.
		if(ModelInfo.isOverflowMenuAlwaysVisible()) {
			if(isLandscape()) {
				if(mSupportSmallTab) {
					actionbar.setNavigationMode(-2);
				}
				else {
					actionbar.removeAllTabs();
					actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
					actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
					ArrayList<String> itemList = new ArrayList<String>();
					for (int i=0; i<mTabItems.getItemSize(); i++)
						itemList.add(mTabItems.getTabInfo(i).mTabName);
					actionbar.setListNavigationCallbacks(new ActionBarSpinAdapter(this, itemList), this);
				}
			} else {
				if(mSupportSmallTab) {
					actionbar.setNavigationMode(-2);
				}
				else {
					actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
				}
			}
			// Landscape shows only home; otherwise home and title are both shown.
			if(isLandscape() && !mSupportSmallTab) {
				actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
			} else {
				actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			}
		} else {
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionbar.setDisplayOptions(0);
		}
		// Tabs are rebuilt from scratch on every call, which lets onDestroyActionMode restore them
		// after onCreateActionMode removed them.
		actionbar.removeAllTabs();
		for (int i=0; i<mTabItems.getItemSize(); i++)
			addTab(actionbar.newTab(), mTabItems.getTabInfo(i));
		setCurrentTabPosition(actionbar);
	}

	// ----------------------------------------------
	// ActionBar Spinner Adapter
	// ----------------------------------------------
	public class ActionBarSpinAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
		public ActionBarSpinAdapter(Context ctx, ArrayList<String> item) {
			super(ctx, R.layout.actionbar_list_spin, item);
			setDropDownViewResource(R.layout.actionbar_list_spin_item);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {		// ActionBar Drop Down View(List View)
			return super.getDropDownView(position, convertView, parent);
		}
	}

	// ActionBar Spinner 선택된 경우
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		MLog.i("onNavigationItemSelected position:(" + itemPosition + ")");
		// Only the pager is moved here; onPageSelected updates the category and the action bar.
		mViewPager.setCurrentItem(itemPosition);	// ==> onPageSelected
		return true;
	}

	/**
	 * Selects the tab and page for mPageInfo's category. A category with no tab gives position -1,
	 * so page 0 is shown and CATEGORY_SONG is saved as the preference.
	 */
	protected void setCurrentTabPosition(ActionBar actionbar) {
		if(actionbar == null)
			return;
		DefListCommon.CategoryType currentCategory = mPageInfo.getCategoryType();
		int categoryPosition = mTabItems.getTabPosition(currentCategory);
		MLog.i("set position TAB = " + currentCategory + "=" + categoryPosition);
		int newPosition = categoryPosition;
		if(categoryPosition < 0)
			newPosition = 0;
		actionbar.setSelectedNavigationItem(newPosition);
		mViewPager.setCurrentItem(newPosition);	// ==> onPageSelected
		// The pager reports no change when it already shows the requested item. For page 0, the
		// usual start, onPageSelected is called directly so the page state is still set up.
		if(mViewPager.getCurrentItem() == 0 && newPosition == mViewPager.getCurrentItem())
			onPageSelected(0);
		if(mPageInfo.isEditMode(DefListCommon.ListModeType.NORMAL)) {
			MusicLibraryUtils.setPreference(getApplicationContext(),
					"com.almero.app.music.preference.category",
					categoryPosition < 0 ? DefListCommon.CategoryType.CATEGORY_SONG.ordinal() : currentCategory.ordinal());
		}
	}

	// ----------------------------------------------
	// Private Method
	// ----------------------------------------------
	protected boolean isLandscape()
	{
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	/**
	 * Example: a preference tab count going from 5 to 4, or a different tab text with the same
	 * count, counts as a change. A change broadcasts FINISH_SECRET_TAB and restarts this activity
	 * with CLEAR_TOP and no transition. The snapshot is updated either way, so one change is acted
	 * on once.
	 */
	protected boolean checkAndRebuildTab()
	{
		int newTabSize = ListTabItemInfo.getPrefCategoryPositionSize(this);
		String newTabText = ListTabItemInfo.getPrefCategoryPositionText(this);
		boolean isChanged = false;
		if (newTabSize != mOldTabSize || newTabText.equals(mOldTabText) != true)
			isChanged = true;
		MLog.d("VMusicPageApapterTag", "Tab Setting ISChanged:" + isChanged);
		if (isChanged) {
			sendBroadcast(new Intent("com.almero.app.music.action.FINISH_SECRET_TAB"));
			startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			overridePendingTransition(0,0);
		}
		mOldTabSize = newTabSize;
		mOldTabText = newTabText;
		return isChanged;
	}
    
    // ----------------------------------------------
    // Common APIs
    // ----------------------------------------------
	@Override
	public PageInfoType getCurrentPageInfo() {
		// Before initPager, the activity's own page info is returned. After it, the current tab's
		// page info is returned, or null when no TabInfo exists at that index.
		if(mViewPager == null)
			return mPageInfo;
		ListTabItemInfo.TabInfo tabInfo= mTabItems.getTabInfo(mViewPager.getCurrentItem());
		return (tabInfo != null ? tabInfo.mPageInfo : null);
	}

	@Override
	public boolean isCurrentFragment(Fragment fragment) {
		// The fragment must be non-null.
		return fragment.equals(getCurrentFragment());
	}

	@Override
	public Fragment getCurrentFragment() {
		if(mViewPager == null) {
			MLog.e("TABActivity:mViewPager NULL");
			return null;
		}
		int currentItem = mViewPager.getCurrentItem();
		return mListFragmentAdapter.getFragment(currentItem);
	}

	@Override
	public Fragment[] getCurrentFragments() {
		if(mViewPager == null) {
			MLog.e("TABActivity:mViewPager NULL");
			return null;
		}
		// Slots are previous, current, next. A slot stays null when that fragment doesn't exist.
		// Next is bounded by the adapter size.
		Fragment[] fragmentList = {null, null, null};
		int currentItem = mViewPager.getCurrentItem();
		Fragment fragment = null;
		if(currentItem-1 >= 0) {
			fragment = mListFragmentAdapter.getFragment(currentItem-1);
			if(fragment != null)
				fragmentList[0] = fragment;
		}
		fragment = mListFragmentAdapter.getFragment(currentItem);
		if(fragment != null)
			fragmentList[1] = fragment;
		if(currentItem+1 < mListFragmentAdapter.getCount()) {
			fragment = mListFragmentAdapter.getFragment(currentItem+1);
			if(fragment != null)
				fragmentList[2] = fragment;
		}
		return fragmentList;
	}

	// Forwards U+ Box request/response events to the current U+ Box fragment
	@Override
	protected void triggerForCloud(Object obj, int position) {
		Fragment fragment = null;
		if (mListFragmentAdapter != null){
			// mViewPager is set in the same initPager call as the adapter, so a non-null adapter
			// implies a pager.
			fragment = mListFragmentAdapter.getFragment(mViewPager.getCurrentItem());
		}
		SharedPreferences session_prefs = getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
		String sessionid = "";

		if (fragment == null){
			MLog.d(" fragment is null");
		}else if(fragment instanceof ListUboxFragment
				&& mPageInfo.getCategoryType() == DefListCommon.CategoryType.CATEGORY_UBOX){

			// Codes -1, 2 and -100 pass obj's text as the session id. Code 101 reads it from the
			// uplus_sessionid_pref preferences. Codes 1 and -101 pass null. Any other code is
			// ignored.
			if(position == -1){
				sessionid = obj.toString();
				((ListUboxFragment)fragment).triggerByActivity(sessionid , -1);
			} else if(position == 1){
				((ListUboxFragment)fragment).triggerByActivity(null , 1);
			} else if(position == 2){
				sessionid = obj.toString();
				((ListUboxFragment)fragment).triggerByActivity(sessionid , 2);
			}else if(position == -101){
				((ListUboxFragment)fragment).triggerByActivity(null , -101);
			}else if(position == -100){
				sessionid = obj.toString();
				((ListUboxFragment)fragment).triggerByActivity(sessionid , -100);
			}else if (position == 101){
				sessionid = session_prefs.getString("key_uplus_sessionid", null);
				((ListUboxFragment)fragment).triggerByActivity(sessionid , 101);
			}
		}
	}

	@Override
	public void onShowHideComponentByFragmentScroll(boolean isShow) {
	}

	@Override
	public void onNowplayingList(boolean start){
		super.onNowplayingList(start);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Swiping is locked while an action mode is active. On overflow-menu models the tabs are
		// also removed and the bar falls back to standard navigation.
		mViewPager.setScrollLock();
		if(ModelInfo.isOverflowMenuAlwaysVisible()) {
			mActionBar.removeAllTabs();
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		return super.onCreateActionMode(mode, menu);
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// Unlocks swiping and, on those models, rebuilds the tabs or drop-down and reselects the
		// current category's page.
		mViewPager.setScrollUnLock();
		if(ModelInfo.isOverflowMenuAlwaysVisible()) {
			initActionbar(getActionBar());
		}
		super.onDestroyActionMode(mode);
	}

	@Override
	public View getActivityBottomLayer() {
		return null;
	}
}
