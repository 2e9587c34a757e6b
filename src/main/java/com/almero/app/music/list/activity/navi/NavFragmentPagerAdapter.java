/*
 * Turns each navigation entry except the trailing settings entry into a pager page, built from the
 * entry's fragment class and arguments. It also keeps a position-to-fragment map of the pages
 * currently instantiated, so callers can reach live fragments. instantiateItem records whatever
 * the base adapter returns, and destroyItem removes it.
 */
package com.almero.app.music.list.activity.navi;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.utils.MLog;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class NavFragmentPagerAdapter extends FragmentStatePagerAdapter {

    Context mContext;
    ListNaviItemInfo mNavItemInfo;
    /**
     * Holds only fragments between instantiateItem and destroyItem for their position.
     */
    ConcurrentHashMap<Integer, Fragment> mFragments = new ConcurrentHashMap<Integer, Fragment>();

    /**
     * When true, enables the page lifecycle logging below.
     */
    boolean mDebug = ModelInfo.isReleaseModel();
    
    public NavFragmentPagerAdapter(Context context, FragmentManager fm, ListNaviItemInfo naviItemInfo) {
        super(fm);

        mContext = context;
        mNavItemInfo = naviItemInfo;
        MLog.d("NavFragmentPagerAdapter");
    }

    @Override
    public Fragment getItem(int position) {
        ListNaviItemInfo.NaviInfo naviInfo = mNavItemInfo.getNaviInfo(position);
        // mClazz is non-null here because getCount keeps the settings entry, the only one without
        // a class, out of range.
        Fragment fragment = Fragment.instantiate(mContext, naviInfo.mClazz.getName(), naviInfo.mArgs);
        fragment.setArguments(naviInfo.mArgs);
        return fragment;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base adapter may return a fragment restored from saved state without calling
        // getItem, so the map is filled here rather than in getItem.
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

    // the last navigation item (settings) is not a page
    @Override
    public int getCount() {
        // With the box entry present, 8 entries give 7 pages, at positions 0 to 6.
        return mNavItemInfo.getItemSize()-1;
    }

    
    public Fragment getFragment(int position) {
        if(mDebug) MLog.d("getFragment pos:"+position + " list:" + mFragments.values());
        // Returns null when the page at that position is not currently instantiated.
        return mFragments.get(Integer.valueOf(position));
    }
    
    public Collection<Fragment> getFragments() {
        return mFragments.values();
    }
    
}
