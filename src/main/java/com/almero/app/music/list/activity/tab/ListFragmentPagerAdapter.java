/*
 * Pager adapter for library tabs, built from FragmentInfo descriptors chosen once at construction.
 * In select mode it uses the select-tab list, and each tab gets option 129 and the given playlist
 * id. Otherwise it uses the enabled-tab list, and track and album tabs get 0x20. Every page is a
 * ListFragment that receives its descriptor under "bundle.key.fragment". Fragments are cached by
 * position in both getItem and instantiateItem, and destroyItem leaves the cache untouched.
 */
package com.almero.app.music.list.activity.tab;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.ListFragment;
import com.almero.app.music.library.helper.TabListHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

public class ListFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Filled once by makeFragmentInfoArray; its order is the page order.
     */
    ArrayList<FragmentInfo> mFragmentInfoArray = new ArrayList<FragmentInfo>();
    ConcurrentHashMap<Integer, Fragment> mFragments = new ConcurrentHashMap<Integer, Fragment>();
    Context mContext;

    private static final String TAG = "ListFragmentPagerAdapter";
    
    public ListFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);

        this.mContext = context;

        // Normal browsing: not select mode, with -1 as the playlist id.
        makeFragmentInfoArray(false, -1L);
    }

    public ListFragmentPagerAdapter (Context context, FragmentManager fm, boolean selectMode, long playlistID) {
        super(fm);

        this.mContext = context;

        makeFragmentInfoArray(selectMode, playlistID);
    }
    
    /**
     * Appends to the existing array, so each constructor calls it exactly once; a second call
     * would duplicate every tab.
     */
    void makeFragmentInfoArray (boolean selectMode, long playlistID) {
        
        if ( selectMode == true ) {

            ArrayList<FragmentInfo.Category> categoryArray = TabListHelper.getTabListForSelect();
            // option flags used for every tab in select mode
            int option = 129;
            for (FragmentInfo.Category category : categoryArray) {
                FragmentInfo fInfo = new FragmentInfo(category, "");
                fInfo.addOptions(option);
                // In select mode every tab carries the same playlist id.
                fInfo.setPlayListID(playlistID);
                this.mFragmentInfoArray.add(fInfo);
            }
        } else {
            
            ArrayList<FragmentInfo.Category> categoryArray = TabListHelper.getTabListEnable(mContext);

            // option is reset for each tab. Only track and album tabs get 0x20; other tabs get 0.
            int option = 0;
            for (FragmentInfo.Category category : categoryArray) {
                option = 0;

                if ( category == FragmentInfo.Category.CATEGORY_TRACK || category == FragmentInfo.Category.CATEGORY_ALBUM )
                    option |= 0x20;
                
                FragmentInfo fInfo = new FragmentInfo(category, "");
                
                fInfo.addOptions(option);
                this.mFragmentInfoArray.add(fInfo);
            }
        }
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        FragmentInfo info = mFragmentInfoArray.get(position);
        
        // ArrayList.get throws on an out-of-range position, so the fallback title is used only for
        // a stored null entry.
        return (info != null) ? info.getCategory().toString(mContext) : super.getPageTitle(position); 
    }
    

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Returns the cached fragment for the position if one exists; otherwise it creates a
        // ListFragment with that tab's descriptor and caches it.
        if ( mFragments.get(position) == null ) {
            Bundle arg = new Bundle();
            arg.putParcelable("bundle.key.fragment", mFragmentInfoArray.get(position));
            fragment = Fragment.instantiate(mContext, ListFragment.class.getName(), arg);
            fragment.setArguments(arg);
            mFragments.put(position, fragment);
        } else {
            fragment = mFragments.get(position);
        }

        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Overwrites the cache with the fragment the base class actually uses, which may be a
        // restored instance rather than the one getItem made.
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Fragments stay in mFragments after being destroyed, so getFragments can include detached
        // pages, and a later getItem for that position reuses the cached instance.
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mFragmentInfoArray.size();
    }

    public Collection<Fragment> getFragments() {
        return mFragments.values();
    }

    public FragmentInfo getItemInfo(int position) {
        return mFragmentInfoArray.get(position);
    }

    /**
     * Returns the first matching index, or 0 when no tab has the category. For example, if the
     * album tab is absent the result is 0, the same as for a match at position 0.
     */
    public int getItemPosition(FragmentInfo.Category category) {
        int position = 0;

        for ( int i = 0; i < mFragmentInfoArray.size(); i++ ) {
            if ( mFragmentInfoArray.get(i).getCategory() == category ) {
                position = i;
                break;
            }
        }

        return position;
    }

}
