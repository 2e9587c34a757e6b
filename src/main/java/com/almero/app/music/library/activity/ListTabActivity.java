/*
 * Shows the main tabbed list screen, with a TabLayout bound to a ViewPager of list fragments.
 * attachFragment builds the pager and restores the last tab saved in PreferenceUtils, and each
 * page selection saves its category back. On restart, if PreferenceUtils reports pending changes,
 * the adapter is rebuilt and the saved tab is selected again. Starting an action mode hides the
 * tab strip and fixes paging; finishing it shows the strip again, each with a 400 ms fade and
 * slide. DuplicateHelper's cursor is cleared when the activity is destroyed.
 */
package com.almero.app.music.library.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.almero.app.music.R;
import com.almero.app.music.component.ExtendViewPager;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListFragment;
import com.almero.app.music.library.helper.DuplicateHelper;
import com.almero.app.music.list.activity.tab.ListFragmentPagerAdapter;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;

import java.util.Collection;

public class ListTabActivity extends ListBaseActivity {

    private static final String TAG = "ListTabActivity";

    ExtendViewPager mViewPager;
    ListFragmentPagerAdapter mListFragmentAdapter;
    TabLayout mTabLayout;
    View mMainLayout;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.debugI(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        MLog.debugI(TAG, "onDestroy()");
        // Clears DuplicateHelper's shared cursor before the base class tears down the activity.
        DuplicateHelper.clearCursor();
        super.onDestroy();
    }

    
    @Override
    protected void onRestart() {
        MLog.debugI(TAG, "onRestart");
        super.onRestart();
        // The flag is reset before rebuilding, so each recorded change causes only one rebuild.
        if (PreferenceUtils.checkChanges(1)) {
            PreferenceUtils.resetChanges(1);
            // A new adapter recreates the pages; the tab layout is bound again so its tabs follow
            // the new adapter.
            mListFragmentAdapter = new ListFragmentPagerAdapter(this, getFragmentManager());
            mViewPager.setAdapter(mListFragmentAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
            // Finds the saved category's index in the new adapter, so the user lands on the same
            // tab after the rebuild.
            int tabPos = mListFragmentAdapter.getItemPosition(
                    PreferenceUtils.loadCurrentTab(getApplicationContext()));
            mViewPager.setCurrentItem(tabPos);
        }
    }

    
    @Override
    protected void onStart() {
        super.onStart();
        MLog.debugI(TAG, "onStart()");
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        MLog.debugI(TAG, "onResume()");
    }

    
    @Override
    protected void onPause() {
        MLog.debugI(TAG, "onPause()");
        super.onPause();
    }

    
    @Override
    protected void onStop() {
        MLog.debugI(TAG, "onStop()");
        super.onStop();
    }

    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MLog.debugI(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    
    @Override
    public void onLowMemory() {
        MLog.debugE(TAG, "onLowMemory");
        super.onLowMemory();
    }

    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        MLog.debugI(TAG, "onMenuOpened()");
        return super.onMenuOpened(featureId, menu);
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        MLog.debugI(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        MLog.debugI(TAG, "onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.debugI(TAG, "onActivityResult()->request:" + requestCode + ", result:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        hideTabLayout();
        super.onSupportActionModeStarted(mode);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        showTabLayout();
        super.onSupportActionModeFinished(mode);
    }
    
    @Override
    protected void onUserLeaveHint() {
        MLog.debugI(TAG, "onUserLeaveHint()");
        super.onUserLeaveHint();
    }

    /**
     * Releases fixed paging, fades the tab strip in over 400 ms, and slides the pager down from
     * one strip height above into place. Example: a 48 px strip moves the pager from y=-48 to 0,
     * so it does not jump when the strip reappears.
     */
    private void showTabLayout() {
        mViewPager.setPageFixed(false);
        Animation anim1 = new AlphaAnimation(0, 1);
        anim1.setDuration(400);
        anim1.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.accelerate_interpolator));
        mTabLayout.setVisibility(View.VISIBLE);
        mTabLayout.startAnimation(anim1);
        Animation anim2 = new TranslateAnimation(0, 0, -mTabLayout.getHeight(), 0);
        anim2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        anim2.setDuration(400);
        anim2.setFillBefore(true);
        mViewPager.startAnimation(anim2);
    }
    
    /**
     * Fixes paging, starts the fade, then sets the strip GONE. getHeight still returns the
     * laid-out height because the visibility change takes effect on the next layout pass. The
     * pager then slides from one strip height below up to 0, for example from 48 px to 0, into the
     * freed space.
     */
    private void hideTabLayout() {
        mViewPager.setPageFixed(true);
        Animation anim1 = new AlphaAnimation(1, 0);
        anim1.setDuration(400);
        anim1.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        mTabLayout.startAnimation(anim1);
        mTabLayout.setVisibility(View.GONE);
        Animation anim2 = new TranslateAnimation(0, 0, mTabLayout.getHeight(), 0);
        anim2.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator));
        anim2.setDuration(400);
        mViewPager.startAnimation(anim2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
      return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void attachFragment(Bundle savedInstanceState) {
        MLog.debugD(TAG, "attachFragment()");
        setContentView(R.layout.list_activity_tabwidget);

        // Only some layouts contain this view, hence the null check. Touches are forwarded to the
        // current fragment and return false, so the touch is not consumed and still reaches other
        // handlers.
        View v = findViewById(R.id.list_bubble_tip_dummy_touch_layout);
        if ( v != null ) {
            PreferenceUtils.checkTabBubbleTip(getApplicationContext());
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    getFragment().onBubbleTipDummyLayoutTouched();
                    return false;
                }
            });
        }

        Toolbar toolbar = (Toolbar)findViewById(R.id.list_activity_toolbar);
        setSupportActionBar(toolbar);

        mMainLayout = findViewById(R.id.music_main_layer);
        mViewPager = (ExtendViewPager)findViewById(R.id.music_pager);
        mTabLayout = (TabLayout)findViewById(R.id.list_activity_tab_layout);
        
        mListFragmentAdapter = new ListFragmentPagerAdapter(this, getFragmentManager());
        mViewPager.setAdapter(mListFragmentAdapter);
        mViewPager.setFocusable(false);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabTextColors(ColorUtils.getTitleColorStateList(this));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            boolean mPageChanged = false;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MLog.debugD(TAG, "onPageSelected():" + position);
                mPageChanged = true;
                // Each selected page stores its category, which attachFragment and onRestart read
                // back to choose the starting tab.
                FragmentInfo.Category curCategory = 
                        mListFragmentAdapter.getItemInfo(position).getCategory();
                PreferenceUtils.saveCurrentTab(getApplicationContext(),
                        curCategory);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Restores the last saved tab once the adapter and listener are in place.
        int tabPos = mListFragmentAdapter.getItemPosition(
                PreferenceUtils.loadCurrentTab(getApplicationContext()));
        mViewPager.setCurrentItem(tabPos);
    }

    @Override
    public void detachFragment() {
    }

    @Override
    View getMainLayoutView() {
        return mMainLayout;
    }

    @Override
    IListFragment getFragment() {
        // Turns the pager's current index into the adapter's fragment; this needs attachFragment
        // to have run, and the bubble-tip touch handler relies on it too.
        return (IListFragment)mListFragmentAdapter.getItem(mViewPager.getCurrentItem());
    }

    @Override
    Collection<Fragment> getAllFragments() {
        return (mListFragmentAdapter.getFragments());
    }
}
