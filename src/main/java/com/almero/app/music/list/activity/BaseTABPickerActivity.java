/*
 * Base class for picker screens that show several list categories as swipeable tabs in a ViewPager
 * while a selection action mode stays open. onCreate installs a tab-aware handler before the
 * superclass runs, then builds the tab list and the pager, starts the action mode, and wires up
 * the Add command and the shared SelectManager. A page change copies the tab's category into the
 * page info and tells each fragment whether it is now the selected one, retrying through the
 * handler every 500 ms while the target fragment does not yet exist. Category choices in the
 * action mode move the pager to that category's tab, and the selection is cleared when the action
 * mode or the activity ends, except during a configuration change.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.component.ActionModeCategoryActionProvider;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IFragmentSelectable;
import com.almero.app.music.list.fragment.IViewPagerCallback;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;

import java.util.Collection;

public abstract class BaseTABPickerActivity extends SelectableListActivity implements ViewPager.OnPageChangeListener,
                                                                                        View.OnClickListener,
                                                                                        CompoundButton.OnCheckedChangeListener,
                                                                                        ActionModeCategoryActionProvider.onProviderMenuItemClickListener {

    SkyDialogFragment mDialog;
    
    /**
     * Stays null until initPager runs, and getCurrentPageInfo, getCurrentFragment and
     * getCurrentFragments all check for that.
     */
    ScrollLockViewPager mViewPager;
    TabFragmentPagerAdapter mListFragmentAdapter;

    ImageView mAddImageView;
    View mAddCommand;
    /**
     * Set only when onCreateActionMode adds the category provider, which happens when there is
     * more than one page; onPageSelected skips the provider update while it is null.
     */
    MenuItem mActionModeMenuItem;
    ActionBar mActionBar;

    SelectManager mSelectManager;

    ListTabItemInfo mTabItems;

    Object mFragmentIDTableLock = new Object();

    /**
     * True when the launching intent carried firstStart=true, in which case initPager reports page
     * 0 itself, because ViewPager does not report the initial page through onPageSelected.
     */
    boolean mFirstEntrance = false;

    /**
     * Adds a pending page-select message to the base handler, and handleMessage lets the
     * superclass process every message before checking for that code.
     */
    class SelectPickerTabHandler extends BaseListActivity.MainHandler {
        public static final int TAB_EVENT_BASE                 = 5;

        /**
         * Pending for onPageSelected
         */
        public static final int TAB_EVENT_PENDING_PAGESELECT   = TAB_EVENT_BASE;
        public static final int TAB_EVENT_MAX                  = TAB_EVENT_BASE+1;
                
        SelectPickerTabHandler() {          
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MLog.w("SelectPickerTabHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            // Messages are ignored once the activity's mHandler field is null.
            if (mHandler != null) {
                switch (msg.what) {
                    case TAB_EVENT_PENDING_PAGESELECT: {
                        MLog.w("SelectPickerTabHandler TAB_EVENT_PENDING_PAGESELECT pos:" + msg.arg1);
                        // Retry loop: while the adapter still has no fragment at arg1, the same
                        // position is reposted every 500 ms until onPageSelectedInternal succeeds
                        // or onPageSelected removes the pending message.
                        if (!onPageSelectedInternal(msg.arg1)) {
                            Message cmd = mHandler.obtainMessage(TAB_EVENT_PENDING_PAGESELECT, msg.arg1, msg.arg1);
                            mHandler.sendMessageDelayed(cmd, 500);
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the tab-aware handler is already in place during the
        // base class setup.
        mHandler = new SelectPickerTabHandler();

        super.onCreate(savedInstanceState);
        MLog.w("onCreate TABSelectPickerActivity:" + mPageInfo);

        setContentView(R.layout.list_activity_select_picker);

        // Must exist before initPager, which passes it to the pager adapter.
        mTabItems = new ListTabItemInfo(this, mPageInfo);

        // The flag is cleared on the intent once it has been read, because a recreated activity
        // receives the same intent and would otherwise take the first-entrance path again.
        mFirstEntrance = getIntent().getBooleanExtra("firstStart", false);
        if (mFirstEntrance) {
            getIntent().putExtra("firstStart", false);
        }

        initPager();

        // Every action bar decoration is turned off, leaving the action mode started below as the
        // visible top bar.
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayOptions(0);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayShowTitleEnabled(false);
            actionbar.setDisplayUseLogoEnabled(false);
        }

        // onCreateActionMode reads mListFragmentAdapter, so the action mode can start only after
        // initPager has created it.
        startActionMode();

        mAddCommand = findViewById(R.id.picker_command_add);
        mAddCommand.setOnClickListener(this);
        mAddImageView = (ImageView)findViewById(R.id.picker_command_add_img);

        // Looked up by the page info's selection-manager type; both onDestroy and
        // onDestroyActionMode clear it.
        mSelectManager = SelectManager.getInstance(this, mPageInfo.getSelectionManagerType());

        mComponentVisibilityControl = new ComponentVisibilityControl(this, mHandler);
        mComponentVisibilityControl.setBottomView(findViewById(R.id.list_activity_picker_bottom_layer));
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
        MLog.i("SELECTABLE:onDestroy:" + isChangingConfigurations());

        // During a configuration change the selections are kept, so the recreated activity still
        // has them; only a real teardown clears them.
        if (!isChangingConfigurations()) {
            mSelectManager.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns false when the adapter has no fragment at the position yet. Otherwise every other
     * fragment receives onPageUnSelected before the chosen one receives onPageSelected, and the
     * method returns true. Each fragment held by the adapter is cast to IViewPagerCallback.
     */
    private boolean onPageSelectedInternal(int position) {
        boolean ret = false;

        IViewPagerCallback currentListInterface = (IViewPagerCallback) mListFragmentAdapter.getFragment(position);
        if (currentListInterface != null) {
            Collection<Fragment> interfaces = mListFragmentAdapter.getFragments();
            for (Fragment fragmentIF : interfaces) {
                IViewPagerCallback listInterface = (IViewPagerCallback) fragmentIF;
                if (!currentListInterface.equals(listInterface))
                    listInterface.onPageUnSelected();
            }
            currentListInterface.onPageSelected();
            ret = true;
        }

        return ret;
    }

    @Override
    public void onPageSelected(int position) {
        MLog.i("VMusicPageApapterTag", "onPageSelected position:(" + position + ")");

        // The tab's category is copied into the activity-wide page info, so code that reads
        // mPageInfo follows the visible tab.
        ListTabItemInfo.TabInfo tabInfo = mTabItems.getTabInfo(position);
        DefListCommon.CategoryType currentCategory = tabInfo.mPageInfo.getCategoryType();
        mPageInfo.setCategoryType(currentCategory);

        // Any retry still pending for an earlier page is dropped first, so only the latest
        // position is retried.
        mHandler.removeMessages(SelectPickerTabHandler.TAB_EVENT_PENDING_PAGESELECT);
        if (!onPageSelectedInternal(position)) {
            Message msg = mHandler.obtainMessage(SelectPickerTabHandler.TAB_EVENT_PENDING_PAGESELECT, position, position);
            mHandler.sendMessageDelayed(msg, 500);
        }

        // Keeps the category provider's view in step with the page the user swiped to.
        if (mActionModeMenuItem != null) {
            ((ActionModeCategoryActionProvider) mActionModeMenuItem.getActionProvider()).setActionView(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * initialize ViewPager
     */
    protected void initPager() {

        mViewPager = (ScrollLockViewPager)findViewById(R.id.music_pager);

        mListFragmentAdapter
                = new TabFragmentPagerAdapter(this, this.getFragmentManager(), mTabItems);
        mViewPager.setAdapter(mListFragmentAdapter);

        // Registering this activity routes every page change, including setCurrentItem calls from
        // the category menu, through onPageSelected.
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setFocusable(false);

        if (mFirstEntrance) {
            onPageSelected(0);
        }
    }

    @Override
    public PageInfoType getCurrentPageInfo() {
        // Before initPager the activity-wide page info is returned. After it, the page info of the
        // tab at the current item is returned, or null when no tab info exists there.
        if (mViewPager == null)
            return mPageInfo;
        else {
            ListTabItemInfo.TabInfo tabInfo = mTabItems.getTabInfo(mViewPager.getCurrentItem());
            return tabInfo!=null?tabInfo.mPageInfo:null;
        }
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        // android.app.Fragment's equals is reference equality, so this is true only for the exact
        // instance now shown.
        return fragment.equals(getCurrentFragment());
    }

    @Override
    public boolean updateSelectionMenu(DefListCommon.CategoryType category, int nSelectedCount, int selectState) {
        // The Add command is changed only when the base class reports that the menu was updated. A
        // selectState of 0 or 3 disables it and dims the icon to 20% opacity, and any other state
        // enables it at full opacity.
        boolean ret = super.updateSelectionMenu(category, nSelectedCount, selectState);
        if (ret) {
            if ( (selectState == 0) || (selectState == 3) ) {
                mAddCommand.setEnabled(false);
                mAddImageView.setAlpha(0.2f);
            }
            else {
                mAddCommand.setEnabled(true);
                mAddImageView.setAlpha(1.0f);
            }
        }

        return ret;
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {

        // ret starts as true, so OR-ing in the fragment's answer below always leaves the result
        // true and the action mode is always created.
        boolean ret = true;

        MenuInflater inflater = mode.getMenuInflater();

        // The adapter's page count is used, since the pager may not have attached any page
        // views yet when the action mode is created.
        if (mListFragmentAdapter.getCount() > 1) {
            inflater.inflate(R.menu.menu_category_action_provider, menu);
            MenuItem menuItem = menu.findItem(R.id.category_action_provider);
            if (menuItem != null) {
                MLog.w("onCreateActionMode:" + mPageInfo);
                // Set here, not in the menu: AppCompat's action-mode menu refuses a provider named there.
                menuItem.setActionProvider(new ActionModeCategoryActionProvider(this));
                ((ActionModeCategoryActionProvider) menuItem.getActionProvider()).setListener(this);
                mActionModeMenuItem = menuItem;
            }
        }
        
        // Both the select-all and unselect-all items are added and always shown as actions, but
        // unselect-all starts hidden.
        MenuItem itemSome = menu.add(0, R.id.action_select_all, 0, R.string.actionmode_title_select_all);
        itemSome.setCheckable(true);
        itemSome.setIcon(R.drawable.component_check_off);
        itemSome.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        
        MenuItem itemAll = menu.add(0, R.id.action_unselect_all, 0, R.string.actionmode_title_unselect_all);
        itemAll.setCheckable(true);
        itemAll.setIcon(R.drawable.component_check_on);
        itemAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        itemAll.setVisible(false);
        
        // The current fragment may add its own menu items; when none is shown yet, nothing is
        // added.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IFragmentSelectable) {
            IFragmentSelectable interFragment = (IFragmentSelectable)fragment;
            ret |= interFragment.onCreateActionMode(mode, menu);
        }

        return ret;
    }

    @Override
    public void onClickMenuItem(int menuID) {
        // Maps each category chosen in the provider to that category's tab position through
        // mTabItems, and setCurrentItem then fires onPageSelected. The folder tab is used only
        // when ModelInfo.isSKYCustomDB() returns true.
        switch (menuID) {
            case R.id.action_mode_select_song: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_SONG));
                }
            }
                break;
            case R.id.action_mode_select_album: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_ALBUM));
                }
            }
                break;
            case R.id.action_mode_select_artist: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_ARTIST));
                }
            }
                break;
            case R.id.action_mode_select_folder: {
                if(ModelInfo.isSKYCustomDB()) {    
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_FOLDER));
                    }
                }
            }
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Applies the same category-to-tab mapping as onClickMenuItem but reports the item as
        // handled, even when the folder check skips the page change. Any other item is passed to
        // the base class.
        boolean ret = false;

        switch(item.getItemId()) {
            case R.id.action_mode_select_song: {
            if (mViewPager != null) {
                    mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_SONG));
                }
                ret = true;
            }
                break;
            case R.id.action_mode_select_album: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_ALBUM));
                }
                ret = true;
            }
                break;
            case R.id.action_mode_select_artist: {
                if (mViewPager != null) {
                    mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_ARTIST));
                }
                ret = true;
            }
                break;
            case R.id.action_mode_select_folder: {
                if(ModelInfo.isSKYCustomDB()) {    
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(mTabItems.getTabPosition(DefListCommon.CategoryType.CATEGORY_FOLDER));
                    }
                }
                ret = true;
            }
                break;
            default: {
                ret = super.onActionItemClicked(mode, item);
            }
                break;
        }


        return ret;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Lets the visible fragment tear down its part of the action mode before the shared
        // selection is cleared.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof IFragmentSelectable) {
            IFragmentSelectable interFragment = (IFragmentSelectable)fragment;
            interFragment.onDestroyActionMode(mode);
        }

        if (!isChangingConfigurations()) {
            mSelectManager.clear();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public Fragment getCurrentFragment() {
        // Returns the adapter's fragment for the current item, which can be null if that page has
        // not been created yet.
        if (mViewPager == null) {
            MLog.e("TABActivity:mViewPager NULL");
            return null;
        }
        int currentItem = mViewPager.getCurrentItem();

        Fragment fragment = mListFragmentAdapter.getFragment(currentItem);

        return fragment;

    }

    @Override
    public Fragment[] getCurrentFragments() {
        if (mViewPager == null) {
            MLog.e("TABActivity:mViewPager NULL");
            return null;
        }
        // Uses three fixed slots for the previous, current and next page, and a slot stays null at
        // either end of the pager or where the adapter holds no fragment. For example, with 3
        // pages on item 0, slot 0 stays null and slots 1 and 2 hold pages 0 and 1.
        Fragment[] fragmentList = new Fragment[]{null, null, null};
        int currentItem = mViewPager.getCurrentItem();

        Fragment fragment = null;
        if ( (currentItem-1) >= 0 ) {
            fragment = mListFragmentAdapter.getFragment(currentItem-1);
            if (fragment != null)
                fragmentList[0] = fragment;
        }

        fragment = mListFragmentAdapter.getFragment(currentItem);
        if (fragment != null)
            fragmentList[1] = fragment;

        // The upper bound uses the adapter's page count.
        if ( (currentItem+1) < mListFragmentAdapter.getCount() ) {
            fragment = mListFragmentAdapter.getFragment(currentItem+1);
            if (fragment != null)
                fragmentList[2] = fragment;
        }

        return fragmentList;
    }

    @Override
    protected void triggerForCloud(Object obj, int state) {
    }
}
