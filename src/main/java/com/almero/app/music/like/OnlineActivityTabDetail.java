/*
 * Detail screen with swipeable pages for list types 92 to 95. Pages for 92 (lyrics) and 93 (album
 * info) are always present, and two common-list pages for 94 and 95 are added when the vendor type
 * is 1. A ViewPager driven by a FragmentPagerAdapter holds the pages. In portrait the action bar
 * shows tabs and in landscape a drop-down list; both send their selection to the pager. The
 * pager's onPageSelected then syncs the action bar and tells the old page it was unselected and
 * the new page that it is showing. mTabPosition maps a list type to its page index, and
 * mSavedTabListType keeps the current type so a rebuild reopens the same page.
 */
package com.almero.app.music.like;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.almero.app.music.R;
import com.almero.app.music.like.fragments.FragmentOnlineAlbumInfo;
import com.almero.app.music.like.fragments.FragmentOnlineBaseList;
import com.almero.app.music.like.fragments.FragmentOnlineCommonList;
import com.almero.app.music.like.fragments.FragmentOnlineLyrics;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineActivityTabDetail extends OnlineActivityTabBase implements ActionBar.OnNavigationListener, ActionBar.TabListener,
		ViewPager.OnPageChangeListener {

	/**
	 * These counts set how many drop-down entries landscape mode shows, and they must match the
	 * number of pages setTabInfo builds for vendor 1 and vendor 2.
	 */
	private static final int TAB_COUNT_MELON = 4;
	private static final int TAB_COUNT_DOSIRAK = 2;

	/**
	 * Both arrays are indexed by page position, so their order must follow the order in which
	 * setTabInfo adds pages.
	 */
	private static final int[] TABWIDGET_NAME_ID = { R.string.online_detail_tab_lyrics, R.string.online_detail_tab_albuminfo,
		R.string.online_detail_tab_similarartist, R.string.online_detail_tab_similargenre };
	private static final int[] TABWIDGET_IMAGE_ID = {R.drawable.tab_icon_lyrics, R.drawable.tab_icon_album_info, 
		R.drawable.tab_icon_similar_artist, R.drawable.tab_icon_recommend};

	private ViewPager mViewPager;
	private TabListPagerAdapter mTabListPagerAdapter;
	private final ArrayList<DetailTabInfo> mTabsInfoList = new ArrayList<DetailTabInfo>();
	/**
	 * Maps a page position to the fragment the adapter created or restored for it; a position with
	 * no entry has no fragment yet.
	 */
	private ConcurrentHashMap<Integer,Fragment> mFragmentIDTable = new ConcurrentHashMap<Integer,Fragment>();
	/**
	 * Maps a list type to a page position, so a saved list type can be turned back into a page
	 * index.
	 */
	private ConcurrentHashMap<Integer, Integer> mTabPosition = new ConcurrentHashMap<Integer, Integer>();
	
	/**
	 * Starting at 92 means the first open shows position 0, the first page.
	 */
	private int mSavedTabListType = 92;
	private int mSavedPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.like_detail_main_search_tab);
		mActionBar = getActionBar();
		
		// The pager and adapter must exist before initActionbarMode, because setTabInfo notifies
		// the adapter and initActionbarMode moves the pager.
		initializeTabInstance();
		initActionbarMode();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mActionBar != null) {
			// The page under the selected action bar index is told it is showing again, and then
			// that index is selected once more so the pager follows it.
			int savedTabIndex = mActionBar.getSelectedNavigationIndex();
			Fragment fragment = getFragmentID(savedTabIndex);
			if (fragment != null) {			
				((FragmentOnlineBaseList) fragment).onTabPageChanged();		
			}
			mActionBar.setSelectedNavigationItem(savedTabIndex);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The page under the current action bar selection is told it is hidden when the screen
		// stops.
		Fragment fragment = getFragmentID(mActionBar.getSelectedNavigationIndex());
		if (fragment != null) {			
			((FragmentOnlineBaseList) fragment).onTabPageUnselected();
		}
	}

	private void initActionbarMode() {
		int orientation = getResources().getConfiguration().orientation;
		
		// The page list is rebuilt before any tab or drop-down entry is made, because both are
		// built from it.
		setTabInfo();
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			// Display options 0 hide the home icon and the title, so only the tab row is shown in
			// portrait.
			mActionBar.setDisplayOptions(0);
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			setAddTab();
		} else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape shows home with up navigation and swaps the tabs for a drop-down list.
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
			mActionBar.setDisplayHomeAsUpEnabled(true);			
			
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			setActionBarSpinAdapter();
		}

		// This restores the saved page. For example, after viewing type 95 with vendor 1 and
		// rotating, mTabPosition maps 95 back to position 3, and both the action bar and the pager
		// move there.
		mActionBar.setSelectedNavigationItem(mTabPosition.get(mSavedTabListType));
		mViewPager.setCurrentItem(mTabPosition.get(mSavedTabListType));
	}

	private void setActionBarSpinAdapter() {
		ArrayList<String> itemList = new ArrayList<String>();
		// Vendor 1 gets four entries and vendor 2 gets two; any other vendor type gets an empty
		// drop-down, even though setTabInfo still builds two pages.
		int mTabCount = 0;

		//현재 멜론, 도시락 서비스 경우만 존재.
		if(mVendorType == 1){
			mTabCount = TAB_COUNT_MELON;
		} else if(mVendorType == 2){
			mTabCount = TAB_COUNT_DOSIRAK;
		}

		for (int i = 0; i < mTabCount; i++) {
			itemList.add(getString(TABWIDGET_NAME_ID[i]));
		}
		// This activity is the navigation listener, so picking an entry reaches
		// onNavigationItemSelected.
		mActionBar.setListNavigationCallbacks(new ActionBarSpinAdapter(this, itemList), this);
	}

	public class ActionBarSpinAdapter extends ArrayAdapter<String> implements SpinnerAdapter {
		
		public ActionBarSpinAdapter(Context ctx, ArrayList<String> item) {
			// Rows use like_actionbar_list_spin for the closed spinner and
			// actionbar_list_spin_item for the open list.
			super(ctx, R.layout.like_actionbar_list_spin, item);

			setDropDownViewResource(R.layout.actionbar_list_spin_item);

		}
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View row = super.getDropDownView(position, convertView, parent);
			return row;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	private void setAddTab() {
		for (DetailTabInfo info : mTabsInfoList) {
			// Tabs are added unselected so that adding them does not fire onTabSelected; the
			// selection is set later in initActionbarMode.
			addTab(mActionBar.newTab().setText(info.tabName).setIcon(info.imgId), info);
		}
	}
	private void setTabInfo() {
		int position = 0;
		// Both tables are cleared first, because this runs again on every configuration change.
		mTabsInfoList.clear();
		mTabPosition.clear();
		
		// Positions are given in order by position++. Vendor 1 gives 92→0, 93→1, 94→2 and 95→3;
		// other vendors give only 92→0 and 93→1.
		mTabsInfoList.add(new DetailTabInfo(getString(TABWIDGET_NAME_ID[position]), FragmentOnlineLyrics.class,
				setBundle(92, mVendorType), position, 92, TABWIDGET_IMAGE_ID[position]));
		mTabPosition.put(92, position++);

		mTabsInfoList.add(new DetailTabInfo(getString(TABWIDGET_NAME_ID[position]), FragmentOnlineAlbumInfo.class,
				setBundle(93, mVendorType), position, 93, TABWIDGET_IMAGE_ID[position]));
		mTabPosition.put(93, position++);

		// 멜론 경우만 탭이 추가로 존재.
		if(mVendorType == 1){
			mTabsInfoList.add(new DetailTabInfo(getString(TABWIDGET_NAME_ID[position]), FragmentOnlineCommonList.class,
					setBundle(94, mVendorType), position, 94, TABWIDGET_IMAGE_ID[position]));
			mTabPosition.put(94, position++);

			mTabsInfoList.add(new DetailTabInfo(getString(TABWIDGET_NAME_ID[position]), FragmentOnlineCommonList.class,
					setBundle(95, mVendorType), position, 95, TABWIDGET_IMAGE_ID[position]));
			mTabPosition.put(95, position++);
		}
		mTabListPagerAdapter.notifyDataSetChanged(); // the pager already holds the adapter
	}

	@Override
	protected void initializeTabInstance() {
		super.initializeTabInstance();

		mViewPager = (ViewPager) findViewById(R.id.detail_tab_pager);
		// The adapter's constructor also stores the pager in the activity's mViewPager field.
		mTabListPagerAdapter = new TabListPagerAdapter(this, mViewPager);
		mViewPager.setAdapter(mTabListPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Existing tabs are removed first, because initActionbarMode adds them again in portrait
		// and would otherwise duplicate them.
		if (mActionBar.getTabCount() > 0) {
			mActionBar.removeAllTabs();
		}
		
		initActionbarMode();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Moving the pager leads to onPageSelected, which handles the page notifications.
		mViewPager.setCurrentItem(itemPosition);
		return true;
	}

	/**
	 * Page adapter whose pages come from mTabsInfoList. Each fragment it creates or restores is
	 * recorded in mFragmentIDTable.
	 */
	public class TabListPagerAdapter extends FragmentPagerAdapter{
		private final Context mContext;
		
		public TabListPagerAdapter(Activity activity, ViewPager pager){
			super(activity.getFragmentManager());
			mContext = activity;
			mViewPager = pager;
		}
		@Override
		public int getCount() {
			// The page count follows the tab list, so it is 2 or 4 after setTabInfo.
			return mTabsInfoList.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment the FragmentManager already holds without
			// calling getItem. Recording it here fills the table in that case, while an entry
			// already put by getItem is kept.
			Fragment fragment = (Fragment)super.instantiateItem(container, position);
		
			if (!mFragmentIDTable.containsKey(position)) {
				mFragmentIDTable.put(position, fragment);
			}
			return fragment;
		}
		@Override
		public Fragment getItem(int position) {
			// Each new fragment is built from the page's class and argument bundle, and it
			// replaces any older table entry for that position.
			DetailTabInfo info = mTabsInfoList.get(position);
			Fragment fragment =  Fragment.instantiate(mContext, info.clss.getName(), info.args);

			mFragmentIDTable.remove(position);
			mFragmentIDTable.put(position, fragment);
			
			return fragment;
		}
	}

	/**
	 * Describes one page. It serves as the action bar tab's tag, so onTabSelected can find the
	 * page position.
	 */
	final class DetailTabInfo {
		private final String tabName;
		private final Class<?> clss;
		private final Bundle args;
		private final int position;
		private final int tabListType;
		private final int imgId;

		/**
		 * Holds the description of one detail tab.
		 * 
		 * @param _tabName     Tab name
		 * @param _class       Fragment class to create
		 * @param _args        Arguments to supply to the fragment
		 * @param _position    Tab position
		 * @param _tabListType List type shown by the tab
		 * @param _imgId       Drawable resource ID
		 */
		DetailTabInfo(String _tabName, Class<?> _class, Bundle _args, int _position, int _tabListType , int _imgId) {
			tabName = _tabName;
			clss = _class;
			args = _args;
			position = _position;
			tabListType = _tabListType;
			imgId = _imgId;
		}
		
	}

	public void addTab(ActionBar.Tab tab, DetailTabInfo info) {
		// The tag carries the page description that onTabSelected reads back.
		tab.setTag(info);
		tab.setTabListener(this);
		mActionBar.addTab(tab, false);
	}

	public Fragment getFragmentID(int position) {
		// Returns null for a page whose fragment has not been created yet.
		return mFragmentIDTable.get(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageSelected(int cur_position) {
		// Steps for a swipe from page 0 to page 1: the action bar is set to entry 1, fragment 0 is
		// told it is unselected, fragment 1 is told it is showing, and the saved position and list
		// type become 1 and 93.
		DetailTabInfo info = mTabsInfoList.get(cur_position);
		// This keeps the tabs or drop-down in step with swipes.
		mActionBar.setSelectedNavigationItem(cur_position);

		// 이전에 있던 fragment 점검
		Fragment prefragment = getFragmentID(mSavedPosition);
		if (prefragment != null) {		
			((FragmentOnlineBaseList) prefragment).onTabPageUnselected();
		}

		Fragment fragment = getFragmentID(cur_position);
		if (fragment != null) {					
			((FragmentOnlineBaseList) fragment).onTabPageChanged();		
		}
		
		mSavedPosition = cur_position;
		// initActionbarMode uses the saved list type to reopen this page after a rebuild.
		mSavedTabListType = info.tabListType;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The tag is always the page description set in addTab.
		DetailTabInfo tag = (DetailTabInfo)tab.getTag();
		mViewPager.setCurrentItem(tag.position);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {		
	}

	@Override
	protected void setFooterView() {
		// The footer shows the message for the vendor type read from the intent.
		setFooterViewText(getFooterViewText());
	}
}//end class
