/*
 * Hosts a navigation drawer list and a pager of category pages and keeps them in step. Tapping a
 * drawer row moves the pager, and each page change updates the checked row, the action bar title,
 * the shared page info's category type and the saved position. onCreate builds the drawer list,
 * pager and action bar before it restores a position from the saved bundle or a stored preference.
 * Fragment page callbacks go through onPageSelectedInternal, and NavigationHandler retries them
 * every 500 ms while the page's fragment is not yet created or visible.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.navi.ListNaviDrawerAdapter;
import com.almero.app.music.list.activity.navi.ListNaviItemInfo;
import com.almero.app.music.list.activity.navi.NavFragmentPagerAdapter;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.fragment.IViewPagerCallback;
import com.almero.app.music.list.fragment.ListUboxFragment;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;

public class NavigationListActivity extends SelectableListActivity implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener{
	
	/**
	 * Bundle key that carries mCurrentNaviPos across recreation; onCreate reads it before it looks
	 * at the stored preference.
	 */
	private final static String SAVEDINSTANCE_KEY_OLDNAVIPOS = "oldNaviPos";
	
	private DrawerLayout mDrawerLayout;
	private ListNaviDrawerAdapter mNaviAdapter;
	private ListView mNaviListView;
	ScrollLockViewPager mViewPager;
	NavFragmentPagerAdapter mNavFragmentAdapter;
	/**
	 * Group id returned for request code 3; onPageSelectedInternal copies it into the arguments of
	 * each page fragment it selects.
	 */
	String mForceExpandChildGroupID;
	private ListNaviItemInfo mListNaviInfo;
	
	/**
	 * Drawer and pager index of the shown page, set by setFragment and onPageSelected and
	 * persisted in both onSaveInstanceState and onDestroy.
	 */
	private int mCurrentNaviPos = 0;
	
	class NavigationHandler extends MainHandler{
		/**
		 * Offset past SelectableHandler's codes: with EVENT_BASE 0 this is 3, so
		 * MSG_ON_PAGE_CHANGED is 4 and never equals EVENT_START_ACTIONMODE, which is 1.
		 */
		private static final int MSG_NAVIGATION_BASE = SelectableHandler.EVENT_BASE + 3;
		
		public static final int MSG_ON_PAGE_CHANGED = MSG_NAVIGATION_BASE + 1;
		
		NavigationHandler(){
			super();
		}
		
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case MSG_ON_PAGE_CHANGED:
				// Messages carrying the page fragment in obj wait for it to be visible; without obj
				// the page callbacks are tried again for the position in arg1, every 500 ms until
				// its fragment exists.
				if( msg.obj == null){
					// The retry puts the position in both arg1 and arg2 and leaves obj null, so it
					// comes back into this same branch.
					if( !onPageSelectedInternal(msg.arg1))
						sendMessageDelayed(obtainMessage(msg.what, msg.arg1, msg.arg1), 500);
				}else{
					Fragment f = (Fragment)msg.obj;
					if( f.isVisible()){
						onPageSelectedInternal(msg.arg1);
					}else{
						// 한번더 요청해 본다.
						MLog.w("VMusicNavi", "MSG_ON_PAGE_CHANGED >> fragment isn't visible yet. retry");
						// A fresh Message is built because the delivered one is reclaimed by the
						// looper once this handler returns.
						Message nmsg = new Message();
						nmsg.what = msg.what;
						nmsg.arg1 = msg.arg1;
						nmsg.obj = msg.obj;
						sendMessageDelayed(nmsg, 500);
					}
				}
				break;
			}
			// Every message, page changes included, also goes through MainHandler's own handling.
			super.handleMessage(msg);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that mHandler already holds the navigation handler
		// while the base classes' onCreate runs.
		mHandler = new NavigationHandler();
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.list_activity_navigation);
		
		mListNaviInfo = new ListNaviItemInfo(this, mPageInfo);
		
		// Drawer list and pager must exist before setFragment below, which checks a list row and
		// moves the pager.
		initNaviList(mListNaviInfo.getNaviItemList());
		initPager();
		initActionbar(getActionBar());
		initActionbarToggle();
		
		int pos = 0; 
		// A saved bundle wins over the preference, so a recreated activity returns to the page it
		// last showed rather than the one stored at the last destroy.
		if( savedInstanceState != null){
			pos= savedInstanceState.getInt(SAVEDINSTANCE_KEY_OLDNAVIPOS);
		}else{
			pos = ListNaviItemInfo.getPrefCategory(this);
			
		}
		ListNaviItemInfo.NaviInfo naviInfo = mListNaviInfo.getNaviInfo(pos);
		MLog.d("VMusicNavi", "OldNavigationPosition-->"+pos);
		setFragment(naviInfo, pos);
		
		// Looked up after setContentView, which inflates the layout that holds the mini player
		// fragment.
		mMiniPlayer = (IMiniPlayer)getFragmentManager().findFragmentById(R.id.fragment_miniplayer);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mNaviListView);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy(){
		
		// Stored so that the next fresh launch opens this page through getPrefCategory.
		ListNaviItemInfo.setPrefCategory(this, mCurrentNaviPos);
		
		this.mHandler.clearMessage();
		super.onDestroy();
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		MLog.d("VMusicNavi", "Navi onSaveInstanceState: " +  mCurrentNaviPos);
		// Read back in onCreate so that recreation reopens the same page.
		outState.putInt(SAVEDINSTANCE_KEY_OLDNAVIPOS, mCurrentNaviPos);
		super.onSaveInstanceState(outState);
	}
	
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		MLog.d("VMusicNavi", "Navi onItemClick: " +  position);
		
		Object obj = mNaviAdapter.getItem(position);
		if( obj != null){
			ListNaviItemInfo.NaviInfo ni = (ListNaviItemInfo.NaviInfo)obj;
			
			// The settings row is recognised by its label matching the settings string; it opens
			// settings instead of paging.
			if( ni.mItemName.equals(getString(R.string.settings))){
				LaunchActivity.startSettings(this, false);
				mDrawerLayout.closeDrawer(this.mNaviListView);
			}else{
				// Drawer row index equals pager index, so the pager's onPageSelected does the
				// title, check and category updates.
				mViewPager.setCurrentItem(position);
				mDrawerLayout.closeDrawer(this.mNaviListView);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Only request code 3 is handled; its group id is applied the next time a page is
		// selected.
		case 3:
			if( data != null)
				mForceExpandChildGroupID = data.getStringExtra("com.almero.app.music.extras.subactivity.rotation.groupid");
			break;
		}
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// On models whose overflow menu is always visible, the action mode switches the bar to
		// standard navigation, and onDestroyActionMode restores the home button through
		// initActionbar.
		if ( ModelInfo.isOverflowMenuAlwaysVisible()){
		    getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		}
		return super.onCreateActionMode(mode, menu);
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		if ( ModelInfo.isOverflowMenuAlwaysVisible()){
		    initActionbar(getActionBar());
		}			
		super.onDestroyActionMode(mode);
	}
	
	@Override
	public PageInfoType getCurrentPageInfo(){
		PageInfoType cpi = null;
		if( mViewPager == null){
			cpi = mPageInfo;
		}else{
			ListNaviItemInfo.NaviInfo ni = mListNaviInfo.getNaviInfo(mViewPager.getCurrentItem());
			cpi = ni != null ? ni.mPageInfo : null;
		}
			
		return cpi;
	}
	
	@Override
	public boolean isCurrentFragment(Fragment f){
		// f must be non-null; returns false when the pager is missing or the current page's
		// fragment is not created.
		return f.equals(getCurrentFragment());
	}
	
	@Override
	public Fragment getCurrentFragment(){
		Fragment currentFragment = null;
		if( this.mViewPager == null){
			MLog.e("NavigationListActivity:mViewPager NULL");
		}else{
			int position = mViewPager.getCurrentItem();
			currentFragment = mNavFragmentAdapter.getFragment(position);
		}
		return currentFragment;
	}
	
	@Override
	public Fragment[] getCurrentFragments(){
		// Returns previous, current and next fragments as three slots, each null when out of range
		// or not created; for example position 0 of four pages gives {null, page0, page1}. The
		// array itself is null without a pager.
		Fragment[] fragmentList = null;
		if( this.mViewPager == null){
			MLog.e("NavigationListActivity:mViewPager NULL");
		}else{
			fragmentList = new Fragment[]{null, null, null};
			int position = mViewPager.getCurrentItem();
			Fragment temp = null;
			if( position - 1 >= 0){
				temp = mNavFragmentAdapter.getFragment(position-1);
				if( temp != null)
					fragmentList[0] = temp;
			}
			temp = mNavFragmentAdapter.getFragment(position);
			if( temp != null)
				fragmentList[1] = temp;
			if( position + 1 < mNavFragmentAdapter.getCount()){
				temp = mNavFragmentAdapter.getFragment(position+1);
				if( temp != null)
					fragmentList[2] = temp;
			}
		}
		return fragmentList;
	}
	
	@Override
	protected void triggerForCloud(Object obj, int status){
		// Acts only when the fragment at the cloud category's position is a ListUboxFragment and
		// the shared page info is currently on that category.
		Fragment cf = getFragment(mListNaviInfo.getPositionOfCategory(DefListCommon.CategoryType.CATEGORY_UBOX));
		SharedPreferences session_prefs = getSharedPreferences("uplus_sessionid_pref", 0);
		
		if (cf == null){
			MLog.d("VMusicNavi", " fragment is null");
		}
		else if (cf instanceof ListUboxFragment && mPageInfo.getCategoryType() == DefListCommon.CategoryType.CATEGORY_UBOX) {
			// 상태 코드에 따라 세션 키와 함께 클라우드 fragment 로 전달
			if (status == -1) {
				// Statuses -1, 2 and -100 pass obj.toString() as the session key, 1 and -101 pass
				// null, and 101 passes the stored session id (null if none is stored); any other
				// status does nothing.
				String session_key = obj.toString();
				((ListUboxFragment)cf).triggerByActivity(session_key, -1);
			} else if (status == 1) {
				((ListUboxFragment)cf).triggerByActivity(null, 1);
			} else if (status == 2) {
				String session_key = obj.toString();
				((ListUboxFragment)cf).triggerByActivity(session_key, 2);
			} else if (status == -101) {
				((ListUboxFragment)cf).triggerByActivity(null, -101);
			} else if (status == -100) {
				String session_key = obj.toString();
				((ListUboxFragment)cf).triggerByActivity(session_key, -100);
			} else if (status == 101) {
				String session_key = session_prefs.getString("key_uplus_sessionid", null);
				((ListUboxFragment)cf).triggerByActivity(session_key, 101);
			}
		}
	}

	/**
	 * Overflow-visible models get an up arrow and a clickable home button; on other models every
	 * display option is cleared.
	 */
	private void initActionbar(ActionBar actionbar){
		if( ModelInfo.isOverflowMenuAlwaysVisible()){
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
		}else{
			actionbar.setDisplayOptions(0);
		}
	}
	
	/**
	 * Applies the same drawer, title and category updates as onPageSelected but does not write the
	 * category preference; moving the pager last lets onPageSelected run the fragment callbacks
	 * when the page changes.
	 */
	private void setFragment(ListNaviItemInfo.NaviInfo sectionNumber, int pos) {
		mPageInfo.setCategoryType(sectionNumber.mPageInfo.getCategoryType());
		mCurrentNaviPos = pos;
		mNaviListView.setItemChecked(pos, true);
		getActionBar().setTitle(sectionNumber.mItemName);
		mViewPager.setCurrentItem(pos);
	}
	
	/**
	 * Null when the pager is not set up yet or the adapter has not created that page.
	 */
	private Fragment getFragment(int pos){
	    Fragment cFragment = null;
		if( this.mViewPager == null){
			MLog.e("NavigationListActivity:mViewPager NULL");
		}else{
			cFragment = mNavFragmentAdapter.getFragment(pos);
		}
		return cFragment;
	}
	
	/**
	 * Only locates the drawer layout; onItemClick and onPrepareOptionsMenu use it, so it must run
	 * in onCreate.
	 */
	private void initActionbarToggle(){
		mDrawerLayout = (DrawerLayout) findViewById(R.id.list_activity_navi_drawer_layout);
	}
	
	/**
	 * List rows use the same indices as the pager pages, which onItemClick relies on.
	 */
	private void initNaviList(ArrayList<ListNaviItemInfo.NaviInfo> naviArray){
		mNaviListView = (ListView)findViewById(R.id.list_navi_listview);
		mNaviAdapter = new ListNaviDrawerAdapter(this, naviArray);
		mNaviListView.setAdapter(mNaviAdapter);
		mNaviListView.setOnItemClickListener(this);
	}
	
	protected void initPager() {
		mViewPager = (ScrollLockViewPager)findViewById(R.id.music_pager);
		mNavFragmentAdapter = new NavFragmentPagerAdapter(this, getFragmentManager(), mListNaviInfo);
		mViewPager.setAdapter(mNavFragmentAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setFocusable(false);
	}
	
	/**
	 * Returns false when the page's fragment is not created yet, so the caller schedules a retry.
	 * Otherwise the selected fragment gets onPageSelected and the group id in its arguments, and
	 * every other fragment the adapter holds gets onPageUnSelected. Each pager fragment is cast to
	 * IViewPagerCallback.
	 */
	private boolean onPageSelectedInternal(int position){
        IViewPagerCallback callFragment = (IViewPagerCallback) mNavFragmentAdapter.getFragment(position);
        if( callFragment != null){
            callFragment.onPageSelected();
            ((Fragment)callFragment).getArguments().putString("com.almero.app.music.extras.subactivity.rotation.groupid", mForceExpandChildGroupID); 
            Collection<Fragment> cFragments = mNavFragmentAdapter.getFragments();
            for( Fragment f : cFragments){	
                IViewPagerCallback nFragment = (IViewPagerCallback) f;
                if( !callFragment.equals(nFragment))
                    nFragment.onPageUnSelected();
            }
            return true;
        }
        return false;
    }
	
	@Override
	public void onPageScrollStateChanged(int state) {
		MLog.d("onPageScrollStateChanged"+ " " + state);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		MLog.d("onPageScrolled"+ " " + position);
	}
	
	@Override
	public void onPageSelected(int position) {
		MLog.d("onPageSelected (" + position + ")");
		// 강제로 해당 App의 Option menu 다시 생성토록 요청
		this.invalidateOptionsMenu();
		
		// Position comes from the pager, so it indexes the same list that built the pages.
		ListNaviItemInfo.NaviInfo item = mListNaviInfo.getNaviInfo(position);
		DefListCommon.CategoryType type = item.mPageInfo.getCategoryType();
		mPageInfo.setCategoryType(type);
		mCurrentNaviPos = position;
		mNaviListView.setItemChecked(position, true);
		getActionBar().setTitle(item.mItemName);
		
		// The category is stored as its ordinal, and only while the page is in normal list mode.
		if( mPageInfo.isEditMode(DefListCommon.ListModeType.NORMAL)){
			MusicLibraryUtils.setPreference(this, "com.almero.app.music.preference.category", type.ordinal());
		}
		
		// Drops retries for earlier positions, so after fast swipes only the latest page is
		// retried.
		mHandler.removeMessages(NavigationHandler.MSG_ON_PAGE_CHANGED);
		if( !onPageSelectedInternal(position)){
		    // Without obj, the handler retries every 500 ms until the fragment exists.
		    Message msg = mHandler.obtainMessage(NavigationHandler.MSG_ON_PAGE_CHANGED, position, position);
		    mHandler.sendMessageDelayed(msg, 500);
		}
	}


}
