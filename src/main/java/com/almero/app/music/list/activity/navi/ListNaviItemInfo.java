/*
 * Builds the ordered navigation entries for the music library: one entry per category, then a
 * final settings entry. Each entry holds a label, a tab icon, a page description cloned from the
 * supplied PageInfoType, and the fragment class that shows it. The constructor fills the entry
 * list and a category-to-position map in one pass, so the positions shift depending on whether the
 * box category is added. Static helpers store and read the selected position in shared
 * preferences.
 */
package com.almero.app.music.list.activity.navi;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.fragment.ExpandableListFragment;
import com.almero.app.music.list.fragment.GroupGridFragment;
import com.almero.app.music.list.fragment.ListFragment;
import com.almero.app.music.list.fragment.ListUboxFragment;
import com.almero.app.music.list.DefListCommon;

import java.util.ArrayList;
import java.util.HashMap;

public class ListNaviItemInfo implements DefListCommon {

    private ArrayList<NaviInfo> mNaviList;
    public static final String PREFERNCE_KEY_CATEGORY_POS = "preference_key_category_pos";

    /**
     * Matches NAV_DEFAULT_LIST_TEXT_ID index for index; the trailing null stands for settings,
     * like the null page info and null map key used in initItemInfo.
     */
    public static final CategoryType[] NAVI_DEFAULT_LIST = {
        CategoryType.CATEGORY_UBOX,
        CategoryType.CATEGORY_SONG,
        CategoryType.CATEGORY_ALBUM,
        CategoryType.CATEGORY_ARTIST,
        CategoryType.CATEGORY_PLAYLIST,
        CategoryType.CATEGORY_FOLDER,
        CategoryType.CATEGORY_GENRE,
        null,
    };
    
    public static final int[] NAV_DEFAULT_LIST_TEXT_ID = {
            R.string.uplus_box,
            R.string.Songs,
            R.string.Albums,
            R.string.Artists,
            R.string.Playlists,
            R.string.folder,
            R.string.Genre,
            R.string.settings,
    };
    
    /**
     * Maps each added category to its index in mNaviList; the null key maps to the settings entry,
     * which HashMap allows.
     */
    private HashMap<CategoryType, Integer> mNaviDefaultMap = new HashMap<CategoryType, Integer>();
    
    /**
     * One navigation entry; mArgs carries the page info under the listinfo key for the fragment
     * created from mClazz, and position is the entry's index in mNaviList.
     */
    public static class NaviInfo {
        public Bundle mArgs;
        public String mItemName;
        public int mTabIconResID;
        public Class<?> mClazz;
        public PageInfoType mPageInfo;
        public int position;

        /**
         * Takes the fragment class explicitly; the box entry uses this form because its fragment
         * is not derived from the adapter type.
         */
        NaviInfo(String name, int tabIconResID, PageInfoType pageInfo, Class<?> clazz, int position) {
            this.mPageInfo = pageInfo;
            this.mArgs = new Bundle();
            this.mArgs.putParcelable("com.almero.app.music.extras.listinfo", pageInfo);
            this.mItemName = name;
            this.mTabIconResID = tabIconResID;
            this.mClazz = clazz;
            this.position = position;
        }

        /**
         * Derives the fragment class from the page info's adapter type through getClazz.
         */
        NaviInfo(String name, int tabIconResID, PageInfoType pageInfo, int position) {
            this(name, tabIconResID, pageInfo, getClazz(pageInfo), position);
        }
        
        /**
         * A null page info (settings) gives a null class. Expandable adapters map to
         * ExpandableListFragment, the list-style adapters to ListFragment, and GRID_ADAPTER to
         * GroupGridFragment; for example, a page whose adapter type is GRID_ADAPTER gets
         * GroupGridFragment. Any other adapter type throws IllegalArgumentException, so an
         * unsupported category fails while the entries are built.
         */
        private static Class<?> getClazz(PageInfoType pageInfo) {
            Class<?> clazz = null;
            if(pageInfo == null) {
                // settings
                clazz = null;
            } else {
                switch (pageInfo.getAdapterType()) {
                    case EXPANDABLE_ADAPTER:
                    case INDEXED_EXPANDABLE_ADAPTER:
                        clazz = ExpandableListFragment.class;
                        break;
                    case INDEXED_LIST_ADAPTER:
                    case LIST_ADAPTER:
                    case ALBUMDETAIL_ADAPTER:
                    case SEPARATER_PLAYLIST_ADAPTER:
                        clazz = ListFragment.class;
                        break;
                    case GRID_ADAPTER:
                        clazz = GroupGridFragment.class;
                        break;
                    default:
                        throw new IllegalArgumentException(pageInfo.getCategoryType() +" Category 설정을 확인하세요. TAB 에서 지원하지 않는 fragment 입니다." );
                }
            }
            return clazz;
       }
    }

    private Context mContext;
    private PageInfoType mPageInfo;
    /**
     * pageInfo must be non-null, because initItemInfo clones it once for every category entry.
     */
    public ListNaviItemInfo(Context context, PageInfoType pageInfo) {
        mNaviList = new ArrayList<NaviInfo>();

        this.mContext = context;
        this.mPageInfo = pageInfo;
        initItemInfo();
    }

    /**
     * index is post-incremented into each entry and then stored as index-1 in the map, so an
     * entry's position and its map value always agree. With the box entry present, positions run
     * box 0, songs 1 up to settings 7; without it, songs 0 up to settings 6.
     */
    private void initItemInfo() {
        NaviInfo naviInfo;
        
        int index = 0;
        
        // The box entry is added only when ModelInfo.isUplusBoxUse() is true, which is what shifts
        // every later position by one.
        if(ModelInfo.isUplusBoxUse()) {
            naviInfo = new NaviInfo(this.getString(R.string.uplus_box), 
                    R.drawable.tab_icon_uplus_box, 
                    mPageInfo.clone(CategoryType.CATEGORY_UBOX),
                    ListUboxFragment.class,
                    index++);
            mNaviList.add(naviInfo);
            mNaviDefaultMap.put(CategoryType.CATEGORY_UBOX, index-1);            
        }

        naviInfo = new NaviInfo(this.getString(R.string.Songs), 
                R.drawable.tab_icon_song,
                mPageInfo.clone(CategoryType.CATEGORY_SONG),
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(CategoryType.CATEGORY_SONG, index-1);        

        naviInfo = new NaviInfo(this.getString(R.string.Albums), 
                R.drawable.tab_icon_album, 
                mPageInfo.clone(CategoryType.CATEGORY_ALBUM),
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(CategoryType.CATEGORY_ALBUM, index-1);        

        naviInfo = new NaviInfo(this.getString(R.string.Artists), 
                R.drawable.tab_icon_artist,
                mPageInfo.clone(CategoryType.CATEGORY_ARTIST),
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(CategoryType.CATEGORY_ARTIST, index-1);
        
        naviInfo = new NaviInfo(this.getString(R.string.Playlists), 
                R.drawable.tab_icon_playlist, 
                mPageInfo.clone(CategoryType.CATEGORY_PLAYLIST),
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(CategoryType.CATEGORY_PLAYLIST, index-1);
        
        naviInfo = new NaviInfo(this.getString(R.string.folder), 
                R.drawable.tab_icon_folder, 
                mPageInfo.clone(CategoryType.CATEGORY_FOLDER),
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(CategoryType.CATEGORY_FOLDER, index-1);
        
        naviInfo = new NaviInfo(this.getString(R.string.Genre), 
                R.drawable.tab_icon_genre, 
                mPageInfo.clone(CategoryType.CATEGORY_GENRE),
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(CategoryType.CATEGORY_GENRE, index-1);

        // Settings has icon -1 and no page info, so it has no fragment class; it must stay last,
        // because the pager's getCount drops the final entry.
        naviInfo = new NaviInfo(this.getString(R.string.settings), 
                -1, 
                null,
                index++);
        mNaviList.add(naviInfo);
        mNaviDefaultMap.put(null, index-1);        
    }
    
    public ArrayList<NaviInfo> getNaviItemList() {
        return mNaviList;
    }
    
    public int getItemSize() {
        return mNaviList.size();
    }
    
    public NaviInfo getNaviInfo(int index) {
        return mNaviList.get(index);
    }

    /**
     * Falls back to 1 when nothing is stored; that is the song entry only when the box entry is
     * present, and the album entry otherwise.
     */
    public static int getPrefCategory(Context context) {
        SharedPreferences pref = context.getSharedPreferences("musicLibraryPreference",
                Context.MODE_PRIVATE);
        return pref.getInt(PREFERNCE_KEY_CATEGORY_POS, 1);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public static void setPrefCategory(Context context, int index) {
        SharedPreferences pref = context.getSharedPreferences("musicLibraryPreference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(PREFERNCE_KEY_CATEGORY_POS, index);
        ed.commit();
    }

    /**
     * Callers must pass a category that was added; otherwise get returns null, such as for the box
     * category when it was skipped, and unboxing that null throws NullPointerException.
     */
    public int getPositionOfCategory(CategoryType category) {
        return mNaviDefaultMap.get(category);
    }
    
    private String getString(int resId) {
        return mContext.getString(resId);
    }
}
