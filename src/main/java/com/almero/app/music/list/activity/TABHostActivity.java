/*
 * Hosts the music list screen as a bottom TabHost kept in step with a ViewPager of list fragments,
 * both built from the same ListTabItemInfo so that tab index and page position match. A tab tap
 * goes through onTabChanged to the pager. A page change goes through onPageSelected back to the
 * tab host, the action bar title, the saved category preference and the fragments'
 * selected/unselected callbacks. When the target fragment does not exist yet, the page selection
 * is retried through TABHostHandler every 500 ms until it succeeds. Pager and tab setup runs
 * directly in onCreate or, with the toPlayer extra, one second later through the handler, so the
 * pager getters can meet a null pager in between.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.DefListCommon.ListModeType;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.activity.tab.ListTabItemInfo.TabInfo;
import com.almero.app.music.list.component.view.ScrollLockViewPager;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.fragment.IViewPagerCallback;
import com.almero.app.music.list.fragment.ListUboxFragment;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.Collection;
import java.util.HashMap;

public class TABHostActivity extends SelectableListActivity
    implements ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {
    
    
    TabHost mTabHost;
    TabWidget mTabWidget;
    TabManager mTabManager;
    LinearLayout mTabWidgetLayer;
    LinearLayout mTabWidgetDivider;
    ScrollLockViewPager mViewPager;
    
    TabFragmentPagerAdapter mListFragmentAdapter;
    /**
     * Ordered tab descriptions shared by the tab widget and the pager adapter; item i is both tab
     * i and page i.
     */
    ListTabItemInfo mTabItems;
    /**
     * Group id returned by request code 3; it is copied into the selected fragment's arguments on
     * each page selection until another result replaces it.
     */
    String mForceExpandChildGroupID;
    
    class TABHostHandler extends MainHandler {
        /**
         * Tab events are numbered from 5 upward, so the message 2 posted in onCreate matches
         * neither case below and only reaches super.handleMessage.
         */
        public static final int TAB_EVENT_BASE = 5;
        public static final int TAB_EVENT_PENDING_PAGESELECT = TAB_EVENT_BASE + 0;
        public static final int MAIN_EVENT_AFTER_LIST = TAB_EVENT_BASE + 1;
        public static final int TAB_EVENT_MAX = TAB_EVENT_BASE + 2;
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MLog.w("TabHandler handleMessage:" + msg.what + " arg1:" + msg.arg1 + " arg2:" + msg.arg2);
            
            // mHandler is the activity's field, so this stops any message delivered after the
            // activity has dropped its handler.
            if (mHandler == null) {
                return;
            }

            switch (msg.what) {
            case TAB_EVENT_PENDING_PAGESELECT:
                MLog.w("TabHandler TAB_EVENT_PENDING_PAGESELECT pos:" + msg.arg1);
                if(!onPageSelectedInternal(msg.arg1)) {
                    // Re-posts the same position while its fragment is still missing, so retries
                    // continue every 500 ms until onPageSelectedInternal returns true; only arg1
                    // is read.
                    Message pageRetryMsg = mHandler.obtainMessage(TAB_EVENT_PENDING_PAGESELECT, msg.arg1, msg.arg1);
                    mHandler.sendMessageDelayed(pageRetryMsg, 500);
                }
                break;
                
            case MAIN_EVENT_AFTER_LIST:
                MLog.w("TabHandler MAIN_EVENT_AFTER_LIST pos:" + msg.arg1);
                // Deferred form of the setup in onCreate, run 1000 ms after start when the
                // activity was opened with toPlayer.
                initPager();
                initActionbar(getActionBar());
                setTabWidget();
                setCurrentTabPosition(getActionBar());
                if (ModelInfo.isLGUPlus() && ListTabItemInfo.getCategoryPosition(getApplicationContext()).
                        contains(CategoryType.CATEGORY_UBOX.ordinal())) {
                    initUPlusBox();
                }
                break;

            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any use of mHandler during the superclass's onCreate sees
        // this subclass handler.
        mHandler = new TABHostHandler();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_tabhost);

        mTabItems = new ListTabItemInfo(this, mPageInfo);
        
        initTabHost();
        
        mFromWidgetStartPending = getIntent().getBooleanExtra("toPlayer", false);
        if(mFromWidgetStartPending) {
            // Clears the flag in the stored intent so later reads of this intent do not defer
            // setup again.
            getIntent().putExtra("toPlayer", false);
            // Pager, action bar and tabs are built only after this delay, so until then mViewPager
            // and mListFragmentAdapter stay null.
            mHandler.sendEmptyMessageDelayed(TABHostHandler.MAIN_EVENT_AFTER_LIST, 1000);
        } else {
            initPager();
            initActionbar(getActionBar());
            setTabWidget();
            setCurrentTabPosition(getActionBar());
            
        }
        
        mMiniPlayer = (IMiniPlayer)getFragmentManager().findFragmentById(R.id.fragment_miniplayer);
        mMiniPlayer.setParentView(findViewById(R.id.music_mini_player));
        mMiniPlayer.setMiniPlayerCallback(this);
        mComponentVisibilityControl = new ComponentVisibilityControl(this, mHandler);
        // The tab widget layer is the bottom view whose visibility the control manages, and it is
        // also what getActivityBottomLayer returns.
        mComponentVisibilityControl.setBottomView(mTabWidgetLayer);
        mComponentVisibilityControl.setMiniPlayer(mMiniPlayer);
        
        mHandler.sendEmptyMessageDelayed(2, 2000);
    }

    @Override
    protected void onResume() {
        MLog.w("onResume");
        super.onResume();
    }

    @Override
    protected void onRestart() {
        MLog.w("onRestart");

        // Re-syncs tab and page to the category held in mPageInfo, which may have changed while
        // the activity was stopped.
        setCurrentTabPosition(getActionBar());
        
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        MLog.w("onDestroy");
        
        // Called before super.onDestroy so pending page-select retries do not run against a
        // finishing activity.
        mHandler.clearMessage();
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 3:
            // A null result leaves the previous group id in place.
            if( data != null ){
                mForceExpandChildGroupID = data.getStringExtra(
                        "com.almero.app.music.extras.subactivity.rotation.groupid");
            }
        }
    }

    
    private void initTabHost() {
        MLog.i("VMusicTabHost", "initTabHost");
        mTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // setup() must run before tabs are added when the TabHost is not owned by a TabActivity.
        mTabHost.setup();
        mTabWidget = mTabHost.getTabWidget();
        mTabWidgetLayer = (LinearLayout)findViewById(R.id.music_tabwidget_layer);
        mTabWidgetDivider = (LinearLayout)findViewById(R.id.music_tabwidget_divider);
        
        mTabWidget.setDividerDrawable(null);

        mTabManager = new TabManager(this, mTabHost);
        mTabHost.setOnTabChangedListener(this);
    }
    
    protected void initPager(){
        MLog.i("VMusicTabHost", "initPager");
        mViewPager = (ScrollLockViewPager)findViewById(R.id.music_pager);
        mListFragmentAdapter = new TabFragmentPagerAdapter(this, getFragmentManager(), mTabItems);
        mViewPager.setAdapter(mListFragmentAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The pager itself does not take focus.
        mViewPager.setFocusable(false);
    }

    private void initActionbar(ActionBar actionBar) {
        MLog.i("VMusicTabHost", "initActionbar");
        actionBar.setDisplayShowHomeEnabled(false);
        // On the first pass from onCreate no tabs are added yet, so this is skipped and the
        // caller's own setCurrentTabPosition call does the work.
        if (mTabHost != null && mTabHost.getTabWidget().getTabCount() > 0) {
            setCurrentTabPosition(getActionBar());
        }
    }
    
    protected void setCurrentTabPosition(ActionBar actionbar) {
        MLog.i("VMusicTabHost", "setCurrentTabPosition");
        
        if (actionbar != null) {            
            DefListCommon.CategoryType category = mPageInfo.getCategoryType();
            int position = mTabItems.getTabPosition(category);
            MLog.i("set position TAB = " + category  + "=" + position);
            // A category with no tab, giving a negative position, falls back to the first page and
            // to CATEGORY_SONG for the saved preference; for example a result of -1 selects page 0
            // and stores the ordinal of CATEGORY_SONG.
            CategoryType currentCategory = position < 0 ? CategoryType.CATEGORY_SONG : category;
            
            position = position < 0 ? 0 : position;
            mTabHost.setCurrentTab(position);
            mViewPager.setCurrentItem(position);
            if(mViewPager.getCurrentItem() == 0
                    && position == mViewPager.getCurrentItem()) { // setCurrentItem does not fire onPageSelected for an unchanged item
                onPageSelected(0);
            }
            
            // The chosen category is remembered only in NORMAL mode, so edit or selection modes do
            // not overwrite it.
            if (mPageInfo.isEditMode(ListModeType.NORMAL)) {
                MusicLibraryUtils.setPreference(getApplicationContext(), "com.almero.app.music.preference.category",
                        currentCategory.ordinal());                    
            }
        }
    }
    
    private void setTabWidget() {
        MLog.i("VMusicTabHost", "setTabWidget");
        TabInfo tabInfo;
        // Tabs are added in mTabItems order, so tab index i matches getTabInfo(i), which
        // onPageSelected and getCurrentPageInfo look up by pager position.
        for(int i = 0;i < mTabItems.getItemSize();i++) {
            tabInfo = mTabItems.getTabInfo(i);
            addTabWidget(tabInfo.mTabName, tabInfo.mTabIconResID, tabInfo.mClazz, tabInfo.mArgs);
        }
    }
    
    private void addTabWidget(final String tabName, int imgID, Class<?> clss, Bundle bundle) {
        // The tab indicator: list_activity_tabwidget is the newest main screen's layout.
        View v = LayoutInflater.from(getBaseContext()).inflate(R.layout.list_tabhost_indicator, null);
        TextView tv = (TextView)v.findViewById(R.id.list_tabwidget_txt);
        ImageView iv = (ImageView)v.findViewById(R.id.list_tabwidget_img);
    
        tv.setText(tabName);
        iv.setImageResource(imgID);
        // The tab name doubles as the tag, so tab names must be unique: TabManager stores tabs in
        // a map keyed by tag and looks fragments up by it.
        TabSpec setContent = mTabHost.newTabSpec(tabName).setIndicator(v);
        mTabManager.addTab(setContent, clss, bundle);
    }

    
    /**
     * Returns false when the adapter has no fragment at this position yet, which makes the callers
     * schedule a retry; on success the selected fragment gets onPageSelected and the group id, and
     * every other adapter fragment gets onPageUnSelected.
     */
    private boolean onPageSelectedInternal(int position) {
        IViewPagerCallback currentListInterface = (IViewPagerCallback)mListFragmentAdapter.getFragment(position);
        if (currentListInterface != null) {
            currentListInterface.onPageSelected();
            ((Fragment)currentListInterface).getArguments().putString(
                    "com.almero.app.music.extras.subactivity.rotation.groupid", mForceExpandChildGroupID);
            Collection<Fragment> interfaces = mListFragmentAdapter.getFragments();
            for (Fragment fragment : interfaces) {
                // Every fragment held by the adapter must implement IViewPagerCallback, or this
                // cast fails.
                IViewPagerCallback listInterface = (IViewPagerCallback) fragment;
                if( !currentListInterface.equals(listInterface))
                    listInterface.onPageUnSelected();
            }
            return true;
        }
        return false;
    }
    
    private void setTabWidgetDividerVisibility() {
        // The divider under the tab widget is hidden while the mini player is shown and visible
        // otherwise.
        if(mMiniPlayer.isShown()) {
            mTabWidgetDivider.setVisibility(View.GONE);
        } else {
            mTabWidgetDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PageInfoType getCurrentPageInfo() {
        PageInfoType pageInfo = null;

        // Before the pager exists the activity's own page info is returned; afterwards the current
        // tab's page info is returned, or null when that position has no tab info.
        if( mViewPager == null ) {
            pageInfo = mPageInfo;
        } else {
            TabInfo tabInfo = mTabItems.getTabInfo(mViewPager.getCurrentItem());
            if(tabInfo != null) {
                pageInfo = tabInfo.mPageInfo;
            }
        }
        return pageInfo;
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        // The argument must be non-null; a null current fragment makes this false.
        return fragment.equals(getCurrentFragment());
    }
    
    @Override
    public Fragment getCurrentFragment() {
        Fragment fragment = null;

        // Null while setup is deferred after a toPlayer launch.
        if (mViewPager == null) {
            MLog.e("TABActivity:mViewPager NULL");
        } else {
            int nPosition = mViewPager.getCurrentItem();
            fragment = mListFragmentAdapter.getFragment(nPosition);
        }

        return fragment;
    }
    
    /**
     * Returns {previous, current, next}, with null where a fragment is missing. At position 0,
     * slot 0 stays null. The next slot is filled only when position + 1 is below the adapter's page
     * count.
     */
    @Override
    public Fragment[] getCurrentFragments() {
        // The whole array stays null, not three nulls, while the pager is not created; for example
        // page 0 of 3 gives {null, f0, f1} and page 2 of 3 gives {f1, f2, null}.
        Fragment[] fragmentList = null;

        if (mViewPager == null) {
            MLog.e("TABActivity:mViewPager NULL");
        } else {
            fragmentList = new Fragment[] {
                    null, null, null
            };

            int nPosition = mViewPager.getCurrentItem();
            Fragment fragment = null;
            
            if (0 <= (nPosition - 1)) {
                fragment = mListFragmentAdapter.getFragment(nPosition - 1);
                if(fragment != null) {
                    fragmentList[0] = fragment;
                }
            }
            
            fragment = mListFragmentAdapter.getFragment(nPosition);
            
            if(fragment != null) {
                fragmentList[1] = fragment;
            }
            
            if(((nPosition + 1) < mListFragmentAdapter.getCount())) {
                fragment = mListFragmentAdapter.getFragment(nPosition + 1);
                if( fragment != null ) {
                    fragmentList[2] = fragment;
                }
            }
        }

        return fragmentList;
    }
    

    
    @Override
    protected void triggerForCloud(Object obj, int reqId) {
        Fragment fragment = null;
        // The adapter and the pager are created together in initPager, so a non-null adapter means
        // mViewPager is set.
        if( mListFragmentAdapter != null )
            fragment = mListFragmentAdapter.getFragment(mViewPager.getCurrentItem());
        SharedPreferences session_prefs = getSharedPreferences("uplus_sessionid_pref", MODE_PRIVATE);
        String sessionid;
        if( fragment == null )
            MLog.d(" fragment is null");
        else if( fragment instanceof ListUboxFragment ) {
            // Cloud events reach the fragment only when the current page is a ListUboxFragment and
            // the activity's category is UBOX; any other reqId is ignored.
            if( mPageInfo.getCategoryType() == DefListCommon.CategoryType.CATEGORY_UBOX ){
                if( reqId == -1 ){
                    // For reqId -1, 2 and -100 the session id is taken from obj, which must then
                    // be non-null; reqId 1 and -101 pass null.
                    sessionid = obj.toString();
                    ((ListUboxFragment) fragment).triggerByActivity(sessionid, -1);
                } else if( reqId == 1 ) {
                    ((ListUboxFragment)fragment).triggerByActivity(
                            null , 1);
                }
                else if( reqId == 2 ) {
                    sessionid = obj.toString();
                    ((ListUboxFragment) fragment).triggerByActivity(
                            sessionid , 2);
                }
                else if( reqId == -101 ) {
                    ((ListUboxFragment) fragment).triggerByActivity(
                            null , -101);
                }
                else if( reqId == -100 ) {
                    sessionid = obj.toString();
                    ((ListUboxFragment) fragment).triggerByActivity(
                            sessionid , -100);
                }
                else if( reqId == 101 ) {
                    // reqId 101 reads the session id saved in the private preference file instead,
                    // and gets null if none was saved.
                    sessionid = session_prefs.getString("key_uplus_sessionid", null);
                    ((ListUboxFragment) fragment).triggerByActivity(
                            sessionid , 101);
                }
            }
        }
    }
    
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        MLog.i("VMusicPageApapterTag", "onPageSelected position:(" + position + ")");
        
        // Rebuilds the options menu for the newly selected tab.
        invalidateOptionsMenu();
        
        TabInfo tabInfo = mTabItems.getTabInfo(position);
        CategoryType currentCategory = tabInfo.mPageInfo.getCategoryType();
        
        mPageInfo.setCategoryType(currentCategory);
        
        // If the tab changes, onTabChanged sets the pager to this same position; the pager is
        // already there, so no second onPageSelected follows and the two listeners do not loop.
        mTabHost.setCurrentTab(position);
        
        ActionBar actionbar = getActionBar();
        if(actionbar != null) {
            actionbar.setTitle(tabInfo.mTabName);
        }
        
        if (mPageInfo.isEditMode(ListModeType.NORMAL)) {
            MusicLibraryUtils.setPreference(this, "com.almero.app.music.preference.category", currentCategory.ordinal());            
        }
        
        // Drops any pending retry for an earlier page so only the latest selection is retried; for
        // example, swiping to page 2 and then to page 3 before page 2's fragment exists leaves
        // only the retry for 3.
        mHandler.removeMessages(TABHostHandler.TAB_EVENT_PENDING_PAGESELECT);
        if(!onPageSelectedInternal(position)) {
            Message pageRetryMsg = mHandler.obtainMessage(TABHostHandler.TAB_EVENT_PENDING_PAGESELECT, position, position);
            mHandler.sendMessageDelayed(pageRetryMsg, 500);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String tabId) {
        MLog.i("VMusicPageApapterTag", "onTabChanged tabId:(" + tabId + ")");
        int pos = mTabHost.getCurrentTab();
        // A tab tap moves the pager, and the pager's onPageSelected then does the rest of the
        // page-change work.
        mViewPager.setCurrentItem(pos);
        
        if(mComponentVisibilityControl != null) {
            // Changing tabs brings back the components managed by the visibility control.
            mComponentVisibilityControl.show();
        }
    }
    
    
    /**
     * Registers tabs with the TabHost and records each tab's fragment class and arguments by tag;
     * the tab content is an empty view, and the lists shown come from the pager adapter.
     */
    public static class TabManager {

        private final Activity mActivity;
        private final TabHost mTabHost;
        private final HashMap<String, ListTabInfo> mTabs = new HashMap<String, ListTabInfo>();

        public TabManager(Activity activity, TabHost tabHost) {
            mActivity = activity;
            mTabHost = tabHost;
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mActivity));
            String tag = tabSpec.getTag();

            ListTabInfo info = new ListTabInfo(tag, clss, args);

            info.fragment = mActivity.getFragmentManager().findFragmentByTag(tag);
            // A fragment already registered under this tag, such as one the FragmentManager
            // restored, is detached so it does not show alongside the pager's pages.
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = mActivity.getFragmentManager().beginTransaction();
                ft.detach(info.fragment);
                ft.commit();
            }

            mTabs.put(tag, info);
            mTabHost.addTab(tabSpec);
        }

        /**
         * Supplies zero-size placeholder views as tab content, since the TabHost requires content
         * for each tab.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        /**
         * Per-tab record kept in the map; fragment holds whatever fragment was found under the tag
         * when the tab was added.
         */
        static final class ListTabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            private Fragment fragment;

            ListTabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Locks paging while an action mode is active so a swipe cannot switch tabs during the
        // mode; onDestroyActionMode unlocks it.
        mViewPager.setScrollLock();
        return super.onCreateActionMode(mode, menu);
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mViewPager.setScrollUnLock();
        super.onDestroyActionMode(mode);
    }
    
    @Override
    public void onShowHideComponentByFragmentScroll(boolean show) {
        // nothing todo
    }
    
    @Override
    public View getActivityBottomLayer() {
        return mTabWidgetLayer;
    }
    
    @Override
    public void onMiniPlayerChangeVisiblity(boolean show) {
        super.onMiniPlayerChangeVisiblity(show);
        // The divider is updated after the superclass has handled the mini player change.
        setTabWidgetDividerVisibility();
    }
    
    
}
