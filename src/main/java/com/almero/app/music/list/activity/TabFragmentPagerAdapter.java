package com.almero.app.music.list.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.utils.MLog;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pager over the tabs of ListTabItemInfo, one page per tab in the same order. mFragments tracks the
 * fragments currently instantiated, by position.
 */
public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    ListTabItemInfo mTabItemInfo;
    ConcurrentHashMap<Integer, Fragment> mFragments = new ConcurrentHashMap<Integer, Fragment>();

    boolean mDebug = ModelInfo.isReleaseModel();

    public TabFragmentPagerAdapter(Context context, FragmentManager fm, ListTabItemInfo tabItemInfo) {
        super(fm);

        mContext = context;
        mTabItemInfo = tabItemInfo;
        MLog.d("TabFragmentPagerAdapter");
    }

    @Override
    public Fragment getItem(int position) {
        ListTabItemInfo.TabInfo tabInfo = mTabItemInfo.getTabInfo(position);
        Fragment fragment = Fragment.instantiate(mContext, tabInfo.mClazz.getName(), tabInfo.mArgs);
        fragment.setArguments(tabInfo.mArgs);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment the manager already holds or restored instead of calling
        // getItem, so the fragment is recorded here.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        if(mDebug) MLog.d("VMusicPageApapterTag","instantiateItem:"+position + ":" + createdFragment );
        mFragments.put(position, createdFragment);
        return createdFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if(mDebug) MLog.d("VMusicPageApapterTag","destroyItem:"+position + ":" + object );
        mFragments.remove(Integer.valueOf(position));
    }

    @Override
    public int getCount() {
        return mTabItemInfo.getItemSize();
    }

    public Fragment getFragment(int position) {
        // Null for positions that are not instantiated now.
        return mFragments.get(Integer.valueOf(position));
    }

    public Collection<Fragment> getFragments() {
        return mFragments.values();
    }
}
