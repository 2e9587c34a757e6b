/*
 * Shows the music library's category lists as pages of a ViewPager and keeps them in step with the
 * action bar: tabs in portrait and a drop-down list in landscape in normal mode, or an action-mode
 * selection menu in the edit modes. addTabInfo builds mTabList (page order) and mTabPosition
 * (category type to page index) from the mode, the Global tab checks and some preferences.
 * ListPagerAdapter creates one fragment per TabInfo and records it by page index in
 * mFragmentIDTable, which the getCurrentFragment methods read. Tab, list and pager selections all
 * lead to onPageSelected, which copies the page's category into mListInfo and tells each fragment
 * whether it is shown. When a page's fragment does not exist yet, that call is deferred:
 * setPrimaryItem later re-sends it through TabHandler.
 */
package com.almero.app.music.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v13.app.FragmentCompat;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.SpinnerAdapter;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.fragments.InterfaceMusicListFragment;
import com.almero.app.music.fragments.LibraryBase;
import com.almero.app.music.fragments.LibraryGridEdit;
import com.almero.app.music.fragments.LibraryGridNormal;
import com.almero.app.music.fragments.LibraryListCloud;
import com.almero.app.music.fragments.LibraryListEdit;
import com.almero.app.music.fragments.LibraryListNormal;
import com.almero.app.music.fragments.LibraryOnlineChartMain;
import com.almero.app.music.fragments.ListEditModeImp;
import com.almero.app.music.fragments.ListNormalModeImp;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.CustomSelectionMenu;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class MusicLibraryTabHost extends MusicLibraryBase implements ActionBar.TabListener, ViewPager.OnPageChangeListener, ActionBar.OnNavigationListener {

	/**
	 * Holds the category pages, indexed 0 to mTabList.size()-1 in the same order as mTabList.
	 */
	ViewPager mViewPager;
	ActionBar mActionBar;
	/**
	 * The Global tab mask seen at onCreate or at the last restart check; checkAndRebuildTab
	 * compares the current mask against it.
	 */
	int mOldTabMask = 0;
	/**
	 * Set when onPageSelected ran before the page's fragment was in mFragmentIDTable;
	 * setPrimaryItem clears it and re-sends the selection through mHandler.
	 */
	boolean mPendingOnPageSelected = false;
	/**
	 * Guards compound updates and snapshots of mFragmentIDTable, such as remove-then-put in
	 * getItem and the copy in getAllFragmentInterfaces; single reads go straight to the
	 * ConcurrentHashMap.
	 */
	Object mFragmentIDTableLock = new Object();
	/**
	 * Page index to the fragment the adapter created for it; destroyItem removes entries, so only
	 * instantiated pages are present and lookups for other indexes return null.
	 */
	ConcurrentHashMap<Integer, Fragment> mFragmentIDTable = new ConcurrentHashMap<Integer, Fragment>();
	/**
	 * Category type to page index, filled by addTabInfo; a category whose tab was not added has no
	 * entry.
	 */
	ConcurrentHashMap<Integer, Integer> mTabPosition = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Refreshes the selection drop-down with the current fragment's two selection counts when its
	 * button is clicked, or with zero counts when no fragment is shown.
	 */
	View.OnClickListener mSelectionOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v != null && v.equals(mSelectMenuBtn)) {
				InterfaceMusicListFragment fragment = getCurrentFragmentInterface();
				if (fragment != null) {
					int[] val = fragment.getSelectedCount();
					if (val != null) {
						mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), val[0], val[1]);
					}
				} else {
					mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), 0, 0);
				}
			}
		}
	};

	/**
	 * Category items in the selection drop-down move the pager to that category's page through
	 * mTabPosition; every other item goes to the current fragment, and the result is false when
	 * there is no fragment.
	 */
	PopupMenu.OnMenuItemClickListener mSelectionOnMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menu) {
			MLog.i("onMenuItemClick " + menu.getTitle());
			boolean ret = true;

			switch (menu.getItemId()) {
				case R.id.action_mode_select_song:
					if (mViewPager != null) {
						// Category type 1 is the Songs tab, which addTabInfo adds in every mode,
						// so this key always has an entry.
						mViewPager.setCurrentItem(mTabPosition.get(1));
					}
					break;

				case R.id.action_mode_select_album:
					if (mViewPager != null) {
						mViewPager.setCurrentItem(mTabPosition.get(2));
					}
					break;

				case R.id.action_mode_select_artist:
					if (mViewPager != null) {
						mViewPager.setCurrentItem(mTabPosition.get(3));
					}
					break;

				case R.id.action_mode_select_genre:
					if (mViewPager != null) {
						mViewPager.setCurrentItem(mTabPosition.get(4));
					}
					break;

				case R.id.action_mode_select_folder:
					// The folder and rating items act only under the same Global flag that decides
					// whether addTabInfo adds those tabs.
					if (Global.isSKYCustomDB() && mViewPager != null) {
						mViewPager.setCurrentItem(mTabPosition.get(5));
					}
					break;

				case R.id.action_mode_select_rate:
					if (Global.isSKYCustomDB() && mViewPager != null) {
						mViewPager.setCurrentItem(mTabPosition.get(7));
					}
					break;

				default: {
					InterfaceMusicListFragment fragment = getCurrentFragmentInterface();
					ret = (fragment != null) ? fragment.processOptionsMenuInFragment(menu) : false;
					break;
				}
			}
			return ret;
		}
	};

	// Rear touch: left/right fling moves between navigation items
	MusicLibraryUtils.RearCallback mRearCallback = new MusicLibraryUtils.RearCallback() {
		@Override
		public boolean onTouchUp(MotionEvent event) {
			// Returning false leaves these rear-touch events unconsumed; only the left and right
			// flings are handled.
			return false;
		}

		@Override
		public boolean onTouchDown(MotionEvent event) {
			return false;
		}

		@Override
		public boolean onScratchEvent(MotionEvent e1, MotionEvent e2) {
			return false;
		}

		@Override
		public boolean onRearTouchEvent(MotionEvent event) {
			return false;
		}

		@Override
		public void onLongPressWithGyroscope(MotionEvent event) {}

		@Override
		public void onLongPress(MotionEvent event) {}

		@Override
		public boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity) {
			return false;
		}

		@Override
		public boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity) {
			// Steps the selected navigation item back by one and wraps around: with 5 items, index
			// 0 becomes 4. Selecting the item runs onTabSelected or onNavigationItemSelected,
			// which moves the pager.
			MLog.i("onFlingLeft");
			if (getActionBar() != null) {
				int count = getActionBar().getNavigationItemCount();
				int index = getActionBar().getSelectedNavigationIndex();
				if (--index < 0) {
					index = count - 1;
				}
				getActionBar().setSelectedNavigationItem(index);
			}
			return true;
		}

		@Override
		public boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity) {
			// Steps forward with wrap-around: with 5 items, index 4 becomes 0. Both flings report
			// the event as consumed even when there is no action bar.
			MLog.i("onFlingRight");
			if (getActionBar() != null) {
				int count = getActionBar().getNavigationItemCount();
				int index = getActionBar().getSelectedNavigationIndex();
				if (++index >= count) {
					index = 0;
				}
				getActionBar().setSelectedNavigationItem(index);
			}
			return true;
		}

		@Override
		public boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Paired with endExecTime at the end of onCreate to time it under the label "onCreate".
		MusicLibraryUtils.startExecTime();
		super.onCreate(savedInstanceState);

		// mHandler must exist before the pager and action bar are set up, because setPrimaryItem
		// and startActionMode post to it.
		mHandler = new TabHandler();
		MLog.w("onCreate");
		setContentView(R.layout.library_tab);
		// Records the mask that checkAndRebuildTab compares against on restart.
		mOldTabMask = Global.getTabMask();
		// Must run before initActionbar: that method's selection calls use
		// mViewPager.setCurrentItem and onPageSelected, which need the pager and its adapter.
		initPager();

		initActionbar(getActionBar());	
		
		// The rear-touch gestures are registered only when the device supports them and the
		// "devMenuEnable" preference is true.
		if (Global.isRearTouchSupport()) {
			boolean devMode = MusicLibraryUtils.getPreference(MusicLibraryTabHost.this, "devMenuEnable", false);
			if (devMode) {
				MusicLibraryUtils.setRearTouch(this, mRearCallback);
			}
		}
		
		MusicLibraryUtils.endExecTime("onCreate");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		MLog.w("onRestart");

		// Only in edit mode 1000 does a restart check whether the set of available tabs changed.
		// If the activity relaunched itself, the rest is skipped, so that the relaunch selects the
		// tab only once.
		if (mListInfo.isEditMode(1000)) {
			if (checkAndRebuildTab()) {
				// OnCreate call after restart
				return;
			}
		}
		
		// checkAndRebuildTab이 불려서 onCreate가 불리는 경우는 setCurrentTab도 한번만 불린다. 한번만 부르도록 처리되어야 함
		setCurrentTabPosition(getActionBar(), false);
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
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		// Runs once the service is bound; startActionMode acts only in selectable edit modes.
		startActionMode();
	}

	@Override
	protected void onStop() {
		MLog.w("onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MLog.w("onDestroy");
		mHandler.clearMessage();
		super.onDestroy();
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}
	
	/**
	 * The adapter's constructor clears mFragmentIDTable. Its page count is mTabList.size(), which
	 * stays zero until addTabInfo fills the list and calls notifyDataSetChanged.
	 */
	protected void initPager() {
		mViewPager = (ViewPager) findViewById(R.id.music_pager);
		mListFragmentPagerAdapter = new ListPagerAdapter(this, mViewPager);
		mViewPager.setAdapter(mListFragmentPagerAdapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setFocusable(false);
	}

	/**
	 * Picks the navigation style from the mode and the orientation. Normal mode in landscape gets
	 * a drop-down list with the home icon; normal mode in portrait gets tabs over a transparent
	 * split bar. Every other mode gets standard navigation with no tabs and shows page 0 directly.
	 */
	protected void initActionbar(ActionBar actionbar) {
		// With no action bar nothing is set up and mActionBar keeps its previous value.
		if (actionbar == null) {
			return;
		}

		MLog.i("initActionbar");
		mActionBar = actionbar;

		final int orientation = getResources().getConfiguration().orientation;
		if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME);
				initListActionbar(actionbar);
			} else {
                actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                actionbar.setDisplayOptions(0);
                actionbar.setSplitBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.pt_ab_bottom_transparent_light_holo));
				initTabActionbar(actionbar);
			}
		} else {
		    actionbar.setDisplayOptions(0);
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			// No tabs or list are attached here, but the pages still need building: addTabInfo
			// fills mTabList and notifies the adapter.
			addTabInfo();

			if (mViewPager != null) {
			    mViewPager.setCurrentItem(0);
			    // onPageSelected is called directly because setCurrentItem(0) on a pager already
			    // at page 0 may not report a selection.
			    onPageSelected(0);
			}
		}
	}

	@Override
	protected void rebuildActionBar() {
		MLog.i("rebuildActionBar: " + mListInfo.getCategoryString());
		if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) == true) {
			if (mActionBar.getTabCount() > 0) {
				mActionBar.removeAllTabs();
			}
			
			mActionBar.setListNavigationCallbacks(null, null);
			initActionbar(getActionBar());
		}
	}

	/**
	 * Tabs are added unselected (see addTab), so no tab callback fires while the list is built;
	 * setCurrentTabPosition then selects the page for the current category and forces the page
	 * callback.
	 */
	public void initTabActionbar(ActionBar actionbar) {
		MLog.i("initTabActionbar");
		addTabInfo();

		for (TabInfo info : mTabList) {
			addTab(actionbar.newTab(), info);
		}
		setCurrentTabPosition(actionbar, true);
	}

	/**
	 * List items follow mTabList order, so a list index is also a page index, which
	 * onNavigationItemSelected relies on.
	 */
	public void initListActionbar(ActionBar actionbar) {
		MLog.i("initListActionbar");
		addTabInfo();
		ArrayList<String> itemList = new ArrayList<String>();
		for (TabInfo item : mTabList) {
			itemList.add(item.tabName);
		}

		actionbar.setListNavigationCallbacks(new ActionBarSpinAdapter(this, itemList), this);
		setCurrentTabPosition(actionbar, true);
	}

	/**
	 * Maps mListInfo's category to its page, falling back to page 0 for a category without a tab.
	 * Example: with only the Songs, Albums and Playlists tabs, category 6 maps to page 2, while
	 * category 4 (no Genre tab) maps to page 0. Nothing happens unless the bar is in list or tab
	 * navigation.
	 */
	protected void setCurrentTabPosition(ActionBar actionbar, boolean forceCallback) {		
		if (mTabPosition == null || actionbar == null) {
			return;
		}
		final Integer category_position = mTabPosition.get(mListInfo.getCategoryType());
		final int position = (category_position == null) ? 0 : category_position;

		MLog.i("set position TAB = " + mListInfo.getCategoryString() + " / " + position);

		if (actionbar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST
				|| actionbar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			getActionBar().setSelectedNavigationItem(position);
			mViewPager.setCurrentItem(position);

			// Makes sure onPageSelected runs for the starting page even when setCurrentItem left
			// the page unchanged and so reported no selection.
			if (forceCallback && mViewPager.getCurrentItem() == position) {
				MLog.i("VMusicPageApapterTag", "force onPageSelected");
				onPageSelected(position);
			}
			
			// In normal mode the category is saved as a preference; a category without a tab is
			// saved as 1, the Songs category that always has a tab.
			if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
				MusicLibraryUtils.setPreference(getApplicationContext(), "com.almero.app.music.preference.category", 
						(category_position != null) ? mListInfo.getCategoryType() : 1);
			}
		}
	}

	/**
	 * XORs the current and the remembered tab masks, so any changed bit gives a positive
	 * difference: old 0b0110 and new 0b0100 give 0b0010, which triggers a rebuild. mOldTabMask is
	 * updated first, so a second call with the same mask returns false.
	 */
	protected boolean checkAndRebuildTab() {
		boolean rebuild = false;
		int mask = Global.getTabMask();
		int exor = mask ^ mOldTabMask;
		mOldTabMask = mask;
		if (exor > 0) {
			// rebuild
			setVisible(false);
			sendBroadcast(new Intent("com.almero.app.music.action.FINISH_SECRET_TAB"));
			// The activity relaunches its own intent with CLEAR_TOP. Unless the activity is
			// declared singleTop, this finishes the running instance and creates a new one, which
			// runs onCreate again.
			startActivity(getIntent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			overridePendingTransition(0, 0);
			rebuild = true;
		}
		return rebuild;
	}

	@Override
	protected LibraryCategoryInfo getCurrentDisplayCategory() {
		LibraryCategoryInfo listInfo = mListInfo;
		if (mViewPager != null) {
			final int position = mViewPager.getCurrentItem();
			MLog.d("position:" + position);

			if (mTabList.size() > position) {
				final TabInfo tabInfo = mTabList.get(position);
				if (tabInfo != null) {
					listInfo = tabInfo.mListInfo;
				}
			}
		}

		return listInfo;
	}
	
	@Override
	public boolean isCurrentFragment(Fragment fragment) {
		// Returns false when no list fragment is current, because equals(null) is false.
		return fragment.equals(getCurrentFragmentInterface());
	}
	
	@Override
	protected InterfaceMusicListFragment getCurrentFragmentInterface() {
		InterfaceMusicListFragment currentListInterface = null;
		if (mViewPager != null) {
			final int position = mViewPager.getCurrentItem();
			
			Fragment fragment = getFragmentID(position);
			if (fragment != null && fragment instanceof InterfaceMusicListFragment) {
				currentListInterface = (InterfaceMusicListFragment)fragment;
			}			
		}
		return currentListInterface;
	}
	@Override
	protected InterfaceMusicListFragment[] getCurrentFragmentInterfaces() {
		InterfaceMusicListFragment[] lists = null;
		if (mViewPager != null) {
			MLog.i("position:" + mViewPager.getCurrentItem());
			lists = new InterfaceMusicListFragment []{null, null, null};

			final int position = mViewPager.getCurrentItem();
			Fragment fragment = null;
			if (position - 1 >= 0) {
				fragment = getFragmentID(position - 1);
				if (fragment != null && fragment instanceof InterfaceMusicListFragment) {
					lists[0] = (InterfaceMusicListFragment)fragment;
				}	
			}
			
			fragment = getFragmentID(position);
			if (fragment != null && fragment instanceof InterfaceMusicListFragment) {
				lists[1] = (InterfaceMusicListFragment)fragment;
			}
			if (position + 1 < mTabList.size()) {
				fragment = getFragmentID(position + 1);
				if (fragment != null && fragment instanceof InterfaceMusicListFragment) {
					lists[2] = (InterfaceMusicListFragment)fragment;
				}	
			}
		}
		return lists;
	}

	@Override
	protected InterfaceMusicListFragment[] getAllFragmentInterfaces() {
		InterfaceMusicListFragment[] lists = null;
		int size = 0; 
		
		if (mFragmentIDTable != null) {
			synchronized(mFragmentIDTableLock) {
				size = mFragmentIDTable.size();
				if (size > 0) {
					final Collection<Fragment> interfaces = mFragmentIDTable.values();
					lists = new InterfaceMusicListFragment[interfaces.size()];
					
					Iterator<Fragment> it = interfaces.iterator();
					int i = 0;
					while (it.hasNext()) {
						lists[i] = (InterfaceMusicListFragment)it.next();
						i++;
					}
				}
			}
		}

		return lists;
	}

	
	/**
	 * Each TabInfo gets its own Bundle carrying its cloned category info; instantiateItem later
	 * adds the orientation to this same bundle.
	 */
	public Bundle getArgument(LibraryCategoryInfo listInfo) {
		Bundle args = new Bundle();
		args.clear();
		args.putParcelable("com.almero.app.music.extras.listinfo", listInfo);
		return args;
	}

	/**
	 * Returns null for any page that has not been instantiated or has been destroyed; there is no
	 * range check.
	 */
	public Fragment getFragmentID(int position) {
		return mFragmentIDTable.get(position);
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem menu) {
		boolean ret = true;
		
		switch (menu.getItemId()) {
			case R.id.action_mode_select_song:
				if (mViewPager != null) {
					int position = mTabPosition.get(1);
					mViewPager.setCurrentItem(position);
				}
				break;
				
			case R.id.action_mode_select_album:
				if (mViewPager != null) {
					int position = mTabPosition.get(2);
					mViewPager.setCurrentItem(position);
				}
				break;
				
			case R.id.action_mode_select_artist:
				if (mViewPager != null) {
					int position = mTabPosition.get(3);
					mViewPager.setCurrentItem(position);
				}
				break;
				
			case R.id.action_mode_select_genre:
				if (mViewPager != null) {
					int position = mTabPosition.get(4);
					mViewPager.setCurrentItem(position);
				}
				break;
				
			case R.id.action_mode_select_folder:
				if (Global.isSKYCustomDB()) {
					if (mViewPager != null) {
						int position = mTabPosition.get(5);
						mViewPager.setCurrentItem(position);
					}
				}
				break;
				
			// Category 6 has a tab only outside edit modes 1001 and 1002, and only when its Global
			// tab check passes.
			case R.id.action_mode_select_playlist:
				if (mViewPager != null) {
					int position = mTabPosition.get(6);
					mViewPager.setCurrentItem(position);
				}
				break;
				
			case R.id.action_mode_select_rate:
				if (Global.isSKYCustomDB()) {
					if (mViewPager != null) {
						int position = mTabPosition.get(7);
						mViewPager.setCurrentItem(position);
					}
				}
				break;
				
			default:
					ret = super.onActionItemClicked(mode, menu);
			break;
		}
		return ret;
	}
	
	/**
	 * Starts the action mode only in selectable edit modes. It is delayed by 300 ms after the
	 * service connects, and the runnable does nothing if mHandler has been cleared.
	 */
	private void startActionMode() {
		// start mActionMode here;
		if (mListInfo.isEditSelectableMode() == true) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mHandler != null) {
						setActionMode();
					}
				}
			}, 300);
		}
	}
	
	@Override
	public void onDestroyActionMode(ActionMode arg0) {
		MLog.i("onDestroyActionMode arg0:" + arg0);

		if (mListInfo.isEditMode(MUSICLIB_EDITMODE_EDITPLAYLIST)) {
			boolean popupNotiNotFinish = false;
			
			Fragment fragment = (Fragment)getCurrentFragmentInterface();
			if (fragment != null && fragment instanceof LibraryListEdit) {
				if (((LibraryListEdit) fragment).checkMakeNullPlaylist()) {
					popupNotiNotFinish = true;
				}
			} else if (fragment != null && fragment instanceof LibraryGridEdit) {
				if (((LibraryGridEdit) fragment).checkMakeNullPlaylist()) {
					popupNotiNotFinish = true;
				}
			}
			
			if (popupNotiNotFinish) {
				// The menu drops its reference to the action mode that is ending before
				// setActionMode gives it a new one.
				mCustomSelectionMenu.setActionMode(null);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(mHandler != null) {
						    setActionMode();
						}
					}});
			} else {
				super.onDestroyActionMode(arg0);
			}
		} else {
			super.onDestroyActionMode(arg0);
		}
	}

	/**
	 * Builds the custom selection bar and a new CustomSelectionMenu on every call, then hands the
	 * menu to the current fragment. It starts the action mode with this activity as its callback,
	 * attaches the bar, and only then fills in the selection counts, because updating the menu
	 * needs the action mode to be set first. Other pages receive the menu later through
	 * onPageSelected or getItem.
	 */
	protected void setActionMode() {
		MLog.i("startActionMode");

		InterfaceMusicListFragment fragment = getCurrentFragmentInterface();

		ActionBar actionbar = getActionBar();
		if (actionbar != null) {
		    actionbar.setDisplayShowCustomEnabled(true);
		}

		LayoutInflater inflater = LayoutInflater.from(MusicLibraryTabHost.this);
		View customBar = inflater.inflate(R.layout.actionmode_menu_select, null);

		mSelectMenuBtn = (Button) customBar.findViewById(R.id.selection_menu);
		mCustomSelectionMenu = new CustomSelectionMenu(MusicLibraryTabHost.this);
		mSelectionMenu = mCustomSelectionMenu.addDropDownMenu(mSelectMenuBtn, R.menu.menu_selection, 
				mSelectionOnclickListener);
		mCustomSelectionMenu.setOnMenuItemClickListener(mSelectionOnMenuItemClickListener);

		if (fragment != null) {
			fragment.setCustomSelectionMenu(mCustomSelectionMenu);
		}
		
		mActionMode = startActionMode(MusicLibraryTabHost.this);
		mCustomSelectionMenu.setActionMode(mActionMode);
		mActionMode.setCustomView(customBar);

		if (fragment != null) {
			int[] val = fragment.getSelectedCount();
			if (val != null) {
				mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), val[0], val[1]);
			}
		} else {
			mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), 0, 0);
		}
	}

	//
	// Define FragmentAdapter
	//
	public class ListPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The activity's fragment manager; every add and remove for the pages goes through it.
		 */
		private final FragmentManager mFragmentManager;
		private final Context mContext;
		/**
		 * One transaction is shared by all instantiateItem and destroyItem calls of a pager update
		 * pass and is committed in finishUpdate.
		 */
		private FragmentTransaction mCurTransaction = null;
		/**
		 * The fragment whose menu and user-visible hint are currently on.
		 */
		private Fragment mCurrentPrimaryItem = null;

		/**
		 * Clears the fragment table so that fragments from an earlier adapter are not reported as
		 * current pages.
		 */
		public ListPagerAdapter(Activity activity, ViewPager pager) {
			super(activity.getFragmentManager());
			MLog.d("VMusicPageApapterTag", "ListPagerAdapter");
			mFragmentManager = activity.getFragmentManager();
			mContext = activity;
			synchronized(mFragmentIDTableLock) {
				mFragmentIDTable.clear();
			}
		}

		@Override
		public int getCount() {
			// Follows mTabList, so after addTabInfo changes the list the adapter has to be
			// notified.
			return mTabList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MLog.d("VMusicPageApapterTag", "instantiateItem(" + position + "):");

			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}

			String name = makeFragmentName(container.getId(), position);
			Fragment fragment = mFragmentManager.findFragmentByTag(name);
			if ( fragment != null) {
				MLog.i("VMusicPageApapterTag", "Remove Fragment name:" + name + " fragment:" + fragment);
				MLog.i("VMusicLifeCycleBase", " duplication remove fragment" + fragment);
				mCurTransaction.remove(fragment);
			} 

			fragment = getItem(position);
			Bundle bundle = fragment.getArguments();
			if (bundle != null) {
				// The bundle is the TabInfo's own args (getItem sets it), so the current
				// orientation stays in it for every later re-creation of this page.
				final int orientation = getResources().getConfiguration().orientation;
				bundle.putInt("com.almero.app.music.extras.orientation", orientation);
			}
			
			MLog.i("VMusicLifeCycleBase", " add fragment" + fragment);
			mCurTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), position));
			// A new page that is not the primary item starts with its menu and visible hint turned
			// off, so only the shown page contributes menu items.
			if (fragment != mCurrentPrimaryItem) {
				FragmentCompat.setMenuVisibility(fragment, false);
				FragmentCompat.setUserVisibleHint(fragment, false);
			}

			synchronized(mFragmentIDTableLock) {
				mFragmentIDTable.put(position, fragment);
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabList.get(position);
			MLog.d("VMusicPageApapterTag", "getItem:" + position + ":" + info.mListInfo + ":" + info.clss.getName());
			
			Fragment f = Fragment.instantiate(mContext, info.clss.getName(), info.args);
			f.setArguments(info.args);
			((InterfaceMusicListFragment) f).setCustomSelectionMenu(mCustomSelectionMenu);

			synchronized(mFragmentIDTableLock) {
				mFragmentIDTable.remove(position);
				mFragmentIDTable.put(position, f);
			}
			return mFragmentIDTable.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			MLog.d("VMusicPageApapterTag", "destroyItem positione(" + position + "):" + object);

			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}
			
			synchronized(mFragmentIDTableLock) {
				mFragmentIDTable.remove(position);
				mCurTransaction.remove((Fragment) object);
			}

			if (mListInfo.isEditMode(1000)) {
				ListNormalModeImp.removeInstance((LibraryBase) object);
			} else if (mListInfo.isEditSelectableTabMode()) {
				ListEditModeImp.removeInstance((LibraryBase) object);
			}

		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Fragment fragment = (Fragment) object;

			if (fragment != mCurrentPrimaryItem) {
				MLog.d("VMusicPageApapterTag", "Real setPrimaryItem mPendingOnPageSelected:" + mPendingOnPageSelected);
				if (mCurrentPrimaryItem != null) {
					FragmentCompat.setMenuVisibility(mCurrentPrimaryItem, false);
					FragmentCompat.setUserVisibleHint(mCurrentPrimaryItem, false);
				}
				if (fragment != null) {
					FragmentCompat.setMenuVisibility(fragment, true);
					FragmentCompat.setUserVisibleHint(fragment, true);
				}
				mCurrentPrimaryItem = fragment;
				
				if (mPendingOnPageSelected) {
					mPendingOnPageSelected = false;
					// A deferred selection is re-sent after 200 ms carrying the page position. By
					// then finishUpdate, which the pager calls after this method, has committed
					// and run the transaction that adds the fragment.
					Message msg = mHandler.obtainMessage(TabHandler.TAB_EVENT_PENDING_PAGESELECT, position, position);
					mHandler.sendMessageDelayed(msg, 200); // 200ms 시간 지연
				}
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			if (mCurTransaction != null) {
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		/**
		 * Uses the same tag format as FragmentPagerAdapter, so findFragmentByTag in
		 * instantiateItem also finds fragments tagged by the base class.
		 */
		private String makeFragmentName(int viewId, int index) {
			return "android:switcher:" + viewId + ":" + index;
		}
	}

	/**
	 * Listener methods for tab, navigationlist, viewpager
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		MLog.i("onTabReselected");
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		MLog.i("onTabSelected");
		Object tag = tab.getTag();
		TabInfo info = (TabInfo) tag;
		if (info != null) {
			mViewPager.setCurrentItem(info.tabPosition);		
			MLog.i("ViewPager setCurrentItem : " + info.mListInfo);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		MLog.i("onTabUnselected");
		Object tag = tab.getTag();
		TabInfo info = (TabInfo) tag;
	}

	// NavigationListener
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		MLog.i("onNavigationItemSelected position:(" + itemPosition + ")");

		mViewPager.setCurrentItem(itemPosition);

		return true;
	}
	
	// ViewPageListener
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(final int position) {
		MLog.i("VMusicPageApapterTag", "onPageSelected position:(" + position + ")");
		
		invalidateOptionsMenu();

		TabInfo tabInfo = mTabList.get(position);
		mListInfo.setCategoryType(tabInfo.mListInfo.getCategoryType());
		if (tabInfo.mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
			mActionBar.setSelectedNavigationItem(position);
			MusicLibraryUtils.setPreference(MusicLibraryTabHost.this, "com.almero.app.music.preference.category", 
					tabInfo.mListInfo.getCategoryType());
		} else if (mListInfo.isEditSelectableMode() == true && mActionMode != null
				&& mActionMode.getMenu() != null) {
			MenuItem menuItem = mActionMode.getMenu().findItem(R.id.category_action_provider);
			if (menuItem != null) {
				setCategoryProviderIcon(menuItem, getCurrentDisplayCategory().getCategoryType());
			}
		} else {
			/* do nothing : in care of selectTab */
		}
		
		// The table has no entry when the page has not been instantiated yet, for instance on the
		// first selection right after notifyDataSetChanged; in that case the work waits for
		// setPrimaryItem.
		InterfaceMusicListFragment currentListInterface = (InterfaceMusicListFragment) mFragmentIDTable.get(position);
		if (currentListInterface != null) {
			/* Cloud Category Trrigger */
			triggerForCloud(null, position);
			
			currentListInterface.setCustomSelectionMenu(mCustomSelectionMenu);
			currentListInterface.onPageSelected();
			// Every other instantiated page is told it is no longer selected; equals skips the
			// current fragment.
			final Collection<Fragment> interfaces = mFragmentIDTable.values();
			Iterator<Fragment> it = interfaces.iterator();
			while (it.hasNext()) {
				InterfaceMusicListFragment listInterface = (InterfaceMusicListFragment)it.next();
				if (listInterface != null) {
					if (!currentListInterface.equals(listInterface)) {
						listInterface.onPageUnSelected();
					}
				}
			}
			
			mPendingOnPageSelected = false;
		} else {
		    // fragment not created yet: handled later from setPrimaryItem
		    mPendingOnPageSelected = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	public class ActionBarSpinAdapter extends ArrayAdapter<String> implements
			SpinnerAdapter {
		/**
		 * The closed spinner uses actionbar_list_spin and its drop-down rows use
		 * actionbar_list_spin_item.
		 */
		public ActionBarSpinAdapter(Context ctx, ArrayList<String> item) {
			super(ctx, R.layout.actionbar_list_spin, item);
			this.setDropDownViewResource(R.layout.actionbar_list_spin_item);
		}
		
		@Override
		public View getDropDownView(int position, View w, ViewGroup parent) {
			return super.getDropDownView(position, w, parent);
		}
	}
	
	/**
	 * Describes one page: its title and icon, the page index it was given, the fragment class to
	 * create and the arguments to create it with.
	 */
	final class TabInfo {
		private final Class<?> clss;
		private final Bundle args;
		private final String tabName;
		private final int tabPosition;
		private final int tabIconResID;
		final LibraryCategoryInfo mListInfo;

		/**
		 * Takes an explicit fragment class, used by addTabInfo for the cloud and online chart
		 * tabs.
		 */
		TabInfo(String name, int resID, int tabcategory, LibraryCategoryInfo _listInfo, Class<?> _class, int position) {
			// Each page works on its own clone of the category info with the tab's category type,
			// so page state does not reach mListInfo except through onPageSelected.
			mListInfo = _listInfo.clone(tabcategory);
			args = getArgument(mListInfo);
			tabName = name;
			tabPosition = position;
			tabIconResID = resID;
			clss = _class;
		}

		/**
		 * Derives the fragment class from the page's category info and the orientation.
		 */
		TabInfo(String name, int resID, int tabcategory, LibraryCategoryInfo _listInfo, int position) {
			mListInfo = _listInfo.clone(tabcategory);
			args = getArgument(mListInfo);
			tabName = name;
			tabPosition = position;
			tabIconResID = resID;
			clss = getFragmentClassName(mListInfo);
		}

		/**
		 * Landscape with a grid category gives the grid classes; everything else gives the list
		 * classes. An editable mode picks the Edit variant, so an editable category in portrait
		 * becomes LibraryListEdit.
		 */
		private Class<?> getFragmentClassName(LibraryCategoryInfo listInfo) {
			Class<?> newObj = null;
			final int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && listInfo.isGridCategory()) {
				newObj = listInfo.isEditableMode() ? LibraryGridEdit.class : LibraryGridNormal.class;
			} else {
				newObj = listInfo.isEditableMode() ? LibraryListEdit.class : LibraryListNormal.class;
			}
			return newObj;
		}
	}

	/**
	 * The TabInfo tag is what onTabSelected reads back. An icon is set only for a positive
	 * resource id, and the tab is added unselected so adding it fires no selection.
	 */
	public void addTab(ActionBar.Tab tab, TabInfo tabInfo) {
		tab.setTag(tabInfo);
		tab.setTabListener(this);
		tab.setText(tabInfo.tabName);
		if (tabInfo.tabIconResID > 0) {
			tab.setIcon(tabInfo.tabIconResID);
		}
		mActionBar.addTab(tab, false);

		MLog.i("ADD TAB = " + tabInfo.tabName);

	}

	/**
	 * Page order: each index equals that TabInfo's tabPosition, because addTabInfo increments
	 * position exactly as it adds entries.
	 */
	private final ArrayList<TabInfo> mTabList = new ArrayList<TabInfo>();
	ListPagerAdapter mListFragmentPagerAdapter;
	/**
	 * Rebuilds both lookups from scratch, advancing position only when a tab is added so the pages
	 * stay contiguous; position - 1 is the index just used. For example, if Albums is unavailable,
	 * Songs is page 0 and Artists page 1. The order is cloud, Songs, Albums, Artists, Genre,
	 * folder, Playlists, Rating, now playing, online chart.
	 */
	private void addTabInfo() {
		mTabList.clear();
		mTabPosition.clear();
		
		int position = 0;
		// The cloud tab exists only in normal mode and comes first, so when present it is page 0
		// and Songs moves to page 1.
		if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
			if (Global.isUplusBoxUse()) {
				if (Global.isTabAvailable(256)) {
					MLog.v("BongBong TAB_CLOUD add~~");
					mTabList.add(new TabInfo(getString(R.string.uplus_box),
							R.drawable.tab_icon_uplus_box, 10, mListInfo,
							LibraryListCloud.class, position++));
					mTabPosition.put(10, (position - 1));
				}
			} 
		}
		
		mTabList.add(new TabInfo(getString(R.string.Songs),
				R.drawable.tab_icon_song, 1, mListInfo, position++));
		mTabPosition.put(1, (position - 1));

		if (Global.isTabAvailable(2)) {
			mTabList.add(new TabInfo(getString(R.string.Albums),
					R.drawable.tab_icon_album, 2, mListInfo, position++));
			mTabPosition.put(2, (position - 1));
		}

		if (Global.isTabAvailable(4)) {
			mTabList.add(new TabInfo(getString(R.string.Artists),
					R.drawable.tab_icon_artist, 3, mListInfo, position++));
			mTabPosition.put(3, (position - 1));
		}
		
		if (Global.isTabAvailable(8)) {
			mTabList.add(new TabInfo(getString(R.string.Genre),
					R.drawable.tab_icon_genre, 4, mListInfo, position++));
			mTabPosition.put(4, (position - 1));
		}
		
		if (Global.isSKYCustomDB()) {
			if (Global.isTabAvailable(16)) {
				mTabList.add(new TabInfo(getString(R.string.folder),
						R.drawable.tab_icon_folder, 5, mListInfo, position++));
				mTabPosition.put(5, (position - 1));
			}
		}
		
		if (mListInfo.isNotEditMode(1001) && 
				mListInfo.isNotEditMode(1002)) {
			if (Global.isTabAvailable(32)) {
				mTabList.add(new TabInfo(getString(R.string.Playlists),
						R.drawable.tab_icon_playlist, 6, mListInfo, position++));
				mTabPosition.put(6, (position - 1));
			}
		}

		if (Global.isSKYCustomDB()) {
			if (Global.isTabAvailable(64)) {
				mTabList.add(new TabInfo(getString(R.string.Rating),
						R.drawable.tab_icon_rating, 7, mListInfo, position++));
				mTabPosition.put(7, (position - 1));
			}
		}

		if (mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL)) {
			// The now-playing tab also depends on the "devNowPlayingTab" preference, which
			// defaults to false.
			final boolean enableNowplayingTab = MusicLibraryUtils.getPreference(this, "devNowPlayingTab",
					false);
			if (enableNowplayingTab) {
				if (Global.isTabAvailable(512)) {
					mTabList.add(new TabInfo(getString(R.string.NowPlaying),
							R.drawable.tab_icon_mostplayed, 9, mListInfo, position++));
					
					mTabPosition.put(9, (position - 1));
				}
			}
		}
		
		// check online chart service expire
		boolean isServiceExpired = MusicLibraryUtils.getPreference(this, "onlineServiceEnd", false);
		
		// The online chart tab is added only while the "onlineServiceEnd" preference is false and
		// outside selectable edit modes. Its title and icon depend on which of two Global checks
		// holds, and both use category 8.
		if (isServiceExpired == false && mListInfo.isEditSelectableMode() == false) {
			if (Global.isSKTelecom()) {
				if (Global.isTabAvailable(128)) {
					mTabList.add(new TabInfo(getString(R.string.Melon),
							R.drawable.tab_icon_melon, 8, mListInfo, LibraryOnlineChartMain.class, position++));
					mTabPosition.put(8, (position - 1));
				}
		
			} else if (Global.isOlleh()) {
				if (Global.isTabAvailable(128)) {
					mTabList.add(new TabInfo(getString(R.string.Dosirak),
							R.drawable.tab_icon_ollehmusic, 8, mListInfo, LibraryOnlineChartMain.class, position++));
					mTabPosition.put(8, (position - 1));
				}
			}
		}
		// The pager's adapter already exists; it is told that its pages changed.
		if (mListFragmentPagerAdapter != null) {
			mListFragmentPagerAdapter.notifyDataSetChanged();
		}
	}

	class TabHandler extends MainHandler
	{
		/**
		 * super.handleMessage also receives every message, so these codes have to stay distinct
		 * from any code it acts on.
		 */
		public static final int TAB_EVENT_BASE = 8;
		public static final int TAB_EVENT_PENDING_PAGESELECT = TAB_EVENT_BASE + 0;
		public static final int TAB_EVENT_MAX = TAB_EVENT_PENDING_PAGESELECT + 1;

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			MLog.w("TabHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);

			// After the outer mHandler is cleared, queued messages are ignored.
			if(mHandler == null) {
				return;
			}

			switch (msg.what) {
				case TAB_EVENT_PENDING_PAGESELECT:
					// arg1 carries the page position that setPrimaryItem put into the message.
					MusicLibraryTabHost.this.onPageSelected(msg.arg1);
					break;
				default:
					break;
			}
		}
	}


	/* Cloud Category Trriger */
	@Override
	protected void triggerForCloud(Object obj, int position) {
		Fragment fragment = this.getFragmentID(mViewPager.getCurrentItem());
		// The preferences are opened before the checks, but only code 101 reads from them.
		SharedPreferences session_prefs = getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
        if (fragment == null)
        {
			MLog.d(" fragment is null");
		}

		else if (fragment instanceof LibraryListCloud  && (mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX)) {			
			// Each branch passes the same code on to triggerByActivity and differs only in where
			// the session id comes from.
			if(position == -1) {
				String sessionid = obj.toString();
				((LibraryListCloud) fragment).triggerByActivity(sessionid, -1);
				
			}else if(position == 1) {
				((LibraryListCloud) fragment).triggerByActivity(null, 1);
				
			}else if(position == 2) {
				String sessionid = obj.toString();		
				((LibraryListCloud) fragment).triggerByActivity(sessionid, 2);
			}
			else if(position == -101) {
				((LibraryListCloud) fragment).triggerByActivity(null, -101);
				
			}else if(position == -100){
				String sessionid = obj.toString();
				((LibraryListCloud) fragment).triggerByActivity(sessionid, -100);	
				
			}else if(position == 101){
				String sessionid =  session_prefs.getString("key_uplus_sessionid", null) ;
				((LibraryListCloud) fragment).triggerByActivity(sessionid, 101);
			}


		}
	}




}
