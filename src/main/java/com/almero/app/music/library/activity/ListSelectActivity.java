/*
 * Hosts a ViewPager of list fragments with paging fixed, using a playlist id read from the
 * launching intent. attachFragment builds the pager and a ListFragmentPagerAdapter that receives
 * that id. getFragment and getAllFragments give the base class access to the adapter's fragments.
 * When an action mode ends, the activity finishes itself unless a new action mode starts within
 * 300 ms, which it tracks through mActionModeStarted.
 */
package com.almero.app.music.library.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.component.ExtendViewPager;
import com.almero.app.music.library.IListFragment;
import com.almero.app.music.list.activity.tab.ListFragmentPagerAdapter;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.MLog;

import java.util.Collection;

public class ListSelectActivity extends ListBaseActivity {

    private static final String TAG = "ListSelectActivity";
    
    View mMainLayout;
    ExtendViewPager mViewPager;
    ListFragmentPagerAdapter mListFragmentAdapter;
    /**
     * True while an action mode is active; the delayed finish checks it, so a mode started during
     * the delay keeps the activity open.
     */
    boolean mActionModeStarted;
    /**
     * Stays 0 when there is no intent, and becomes -1 when the intent lacks the extra.
     */
    long mPlaylistID;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.debugI(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onDestroy() {
        MLog.debugI(TAG, "onDestroy()");
        super.onDestroy();
    }

    
    @Override
    protected void onRestart() {
        MLog.debugI(TAG, "onRestart");
        super.onRestart();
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
    protected void onUserLeaveHint() {
        MLog.debugI(TAG, "onUserLeaveHint()");
        super.onUserLeaveHint();
    }

    
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        mActionModeStarted = true;
        super.onSupportActionModeStarted(mode);
    }

    
    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        mActionModeStarted = false;
        // The Handler is created on the main thread, so the check runs there. Example: a mode ends
        // at t=0 and a new one starts at t=100 ms, so at t=300 ms the flag is true and finish is
        // skipped.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if (!mActionModeStarted)
                    finish();
            }
        }, 300);
        super.onSupportActionModeFinished(mode);
    }

    
    @Override
    public void attachFragment(Bundle savedInstanceState) {
        MLog.debugD(TAG, "attachFragment()");
        setContentView(R.layout.list_activity_select);

        Intent intent = getIntent();
        if (intent != null)
            mPlaylistID = intent.getLongExtra("playlist_id", -1);

        Toolbar toolbar = (Toolbar)findViewById(R.id.list_activity_toolbar);
        toolbar.setTitleTextColor(ColorUtils.getTitleColor(this));
        setSupportActionBar(toolbar);

        mMainLayout = findViewById(R.id.music_main_layer);
        mViewPager = (ExtendViewPager)findViewById(R.id.music_pager);
        // Paging is set fixed here and never released in this activity.
        mViewPager.setPageFixed(true);
        // The adapter takes the playlist id read above, so the intent must be read before this
        // line.
        mListFragmentAdapter = new ListFragmentPagerAdapter(this, getFragmentManager(), true, mPlaylistID);
        mViewPager.setAdapter(mListFragmentAdapter);
        mViewPager.setFocusable(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(int position) {
                MLog.debugD(TAG, "onPageSelected():" + position);
            }
        });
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
        // Turns the pager's current index into the adapter's fragment; both fields are set in
        // attachFragment, so it must run first.
        return (IListFragment) mListFragmentAdapter.getItem(mViewPager.getCurrentItem());
    }

    @Override
    Collection<Fragment> getAllFragments() {
        return (mListFragmentAdapter.getFragments());
    }

    @Override
    public void requestViewPagerPosition(int position) {
        // Ignored until attachFragment has created the pager; the page change is immediate, with
        // no scroll animation.
        if (mViewPager != null)
            mViewPager.setCurrentItem(position, false);
    }

}
