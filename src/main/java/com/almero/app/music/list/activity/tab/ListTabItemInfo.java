/*
 * Builds the ordered tab list for the music library pager and keeps the user's tab order in
 * SharedPreferences. The constructor picks one of three builders from the page mode: a single UBOX
 * tab for the UBOX picker, a fixed song, album, artist and optional folder set for other pickers,
 * or the saved category order otherwise. Each tab becomes a TabInfo holding a title, an icon, a
 * PageInfoType cloned for its category, the fragment class to show and a Bundle carrying that page
 * info, while mTabPosition maps each category back to its tab index. The saved order is read
 * through a static cache shared by all instances, which setCategoryPosition rewrites together with
 * the stored preference.
 */
package com.almero.app.music.list.activity.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.ListFragment;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.fragment.ExpandableListFragment;
import com.almero.app.music.list.fragment.GroupGridFragment;
import com.almero.app.music.list.fragment.ListUboxFragment;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class ListTabItemInfo implements DefListCommon {

    /**
     * Separator for joining ordinals in setCategoryPosition and for splitting them in
     * getCategoryPosition, so the two must stay the same string.
     */
    final static String DELIMETER = ",";

    /**
     * When loading, the stored size is only checked for being above zero; the order itself comes
     * from the list string.
     */
    final static String PREFERNCE_KEY_CATEGORY_SIZE   = "tabCategorySize";
    final static String PREFERNCE_KEY_CATEGORY_LIST   = "tabCategoryList";

    /**
     * Order used when nothing has been saved: the song, album and artist ordinals. Because
     * ordinals are what gets stored, reordering the CategoryType constants changes what a saved or
     * default list means.
     */
    final static String TAB_CATEGORY_DEFAULT_LIST = CategoryType.CATEGORY_SONG.ordinal() + DELIMETER +
                                                    CategoryType.CATEGORY_ALBUM.ordinal() + DELIMETER +
                                                    CategoryType.CATEGORY_ARTIST.ordinal();

    /**
     * Cache of the category order for the whole process, shared by every instance; empty means not
     * loaded yet. getCategoryPosition returns this very list, so a caller that edits the result
     * edits the cache.
     */
    static ArrayList<Integer> mCategoryList = new ArrayList<Integer> ();

    private static final String TAG = "ListTabItemInfo";

    Context mContext;

    PageInfoType mPageInfo;

    //Category 타입별 position을 기억해두기 위해서
    ConcurrentHashMap<CategoryType, Integer> mTabPosition = new ConcurrentHashMap<CategoryType, Integer>();

    //각 탭의 페이지 타입 저장
    private ArrayList<TabInfo> mTabList = new ArrayList<TabInfo> ();


    public ListTabItemInfo(Context context, PageInfoType pagemode) {
        mContext = context;
        mPageInfo = pagemode;

           // The UBOX check must come first, since a UBOX picker also meets the plain picker
           // condition and would otherwise get the standard picker tabs.
           if (mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER) && mPageInfo.isCategory(CategoryType.CATEGORY_UBOX)) {
               initializeTabForUBOXPicker();
           } else if(mPageInfo.isEditMode(ListModeType.SELECTABLE_PICKER)) {
               initializeTabForPicker();
           } else {
            initializeTab();
        }
    }

    /**
     * Persists a new tab order and replaces the cache. For [0, 1, 2] the loop builds "0,1,2," and
     * the trim leaves "0,1,2"; an empty list stores size 0 and an empty string. apply() writes
     * asynchronously, but the cache is updated in this same call, so later reads in the process
     * see the new order at once.
     */
    public static void setCategoryPosition(Context context, ArrayList<Integer> category) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(PREFERNCE_KEY_CATEGORY_SIZE, category.size());
        
        StringBuilder value = new StringBuilder();
        for (Integer category_sort : category) {
            value.append(category_sort);
            value.append(DELIMETER);
        }

        // drop the trailing delimiter
        if (value.length() > 0) {
            // deleteCharAt removes one character, the one at length minus the delimiter length,
            // which is the trailing comma while DELIMETER is one character long.
            value.deleteCharAt(value.length()-DELIMETER.length());
        }
        MLog.debugD(TAG,"setCategoryPosition() size:" + category.size() + ", save:" + value.toString());

        editor.putString(PREFERNCE_KEY_CATEGORY_LIST, value.toString());
        editor.apply();

        // addAll copies the elements, so later changes to the caller's list do not reach the
        // cache.
        mCategoryList.clear();
        mCategoryList.addAll(category);
    }


    /**
     * Loads the order once, then serves the cache. Only all-digit tokens are kept, so "0,x,2"
     * yields [0, 2], and a digit run beyond int range makes Integer.valueOf throw
     * NumberFormatException. A stored size of 0, or a string with no valid token, leaves the cache
     * empty, so the preferences are read again on the next call. Duplicate ordinals are kept.
     */
    public static ArrayList<Integer> getCategoryPosition(Context context) {
        if(mCategoryList.size() == 0) {
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference",
                    Context.MODE_PRIVATE);

            // With nothing saved, the size defaults to 7 and the list to
            // TAB_CATEGORY_DEFAULT_LIST, so a first run gets song, album and artist tabs.
            int count = preference.getInt(PREFERNCE_KEY_CATEGORY_SIZE, 7);

            if (count > 0) {

                String szCategoryList = preference.getString(PREFERNCE_KEY_CATEGORY_LIST, TAB_CATEGORY_DEFAULT_LIST);
                MLog.d("VMusicPageApapterTag", "szCategoryList:" + szCategoryList);

                if (!TextUtils.isEmpty(szCategoryList)) {
                    StringTokenizer itok = new StringTokenizer(szCategoryList, DELIMETER);

                    while (itok.hasMoreTokens()) {
                        String token = itok.nextToken();
                        MLog.d("VMusicPageApapterTag", "token:" + token);
                        if(!TextUtils.isEmpty(token) && TextUtils.isDigitsOnly(token)) {
                            int category_ordinal = Integer.valueOf(token);
                            mCategoryList.add(category_ordinal);
                        }
                    }
                }
            }
        }

        return mCategoryList;
    }

    /**
     * Reads the preference directly and skips the cache, so before any save it returns 7, not the
     * three default categories.
     */
    public static int getPrefCategoryPositionSize(Context context) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference",
                Context.MODE_PRIVATE);
        int count = preference.getInt(PREFERNCE_KEY_CATEGORY_SIZE, 7);
        return count;
    }

    /**
     * Raw stored string, or the default list when none was saved; like the size getter, it ignores
     * the cache.
     */
    public static String getPrefCategoryPositionText(Context context) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference",
                Context.MODE_PRIVATE);
        return preference.getString(PREFERNCE_KEY_CATEGORY_LIST, TAB_CATEGORY_DEFAULT_LIST);
    }

    /**
     * pos must lie in 0 to getItemSize()-1, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public TabInfo getTabInfo(int pos) {
        return mTabList.get(pos);
    }

    /**
     * Returns -1 for a category that got no tab, such as one missing from the saved order or
     * dropped by a model or preference check.
     */
    public int getTabPosition(CategoryType type) {
        Integer value = mTabPosition.get(type);
        return value == null ? -1 : value;
    }

    public int getItemSize() {
        return mTabList.size();
    }

    private String getString(int res){
        return mContext.getString(res);
    }

	/**
	 * Walks the saved order and adds one tab per category. position advances only when a tab is
	 * added, so indices stay contiguous: the order [SONG, UBOX, ALBUM] with UBOX disabled gives
	 * SONG 0 and ALBUM 1. A duplicated ordinal adds a second tab, and mTabPosition keeps the later
	 * index. Categories without a case are skipped. TabInfo.getClazz can throw
	 * IllegalArgumentException here when a category's page info has an adapter type the tabs do
	 * not support.
	 */
	private void initializeTab() {
	    int position = 0;
        mTabList.clear();
        mTabPosition.clear();

        for (int categoryOrdinal : getCategoryPosition(mContext)) {
            CategoryType type = CategoryType.fromOrdinal(categoryOrdinal);
            MLog.i("VMusicPageApapterTag", "initialize TAB category:" + type + " position:" + position);
            switch (type) {
		        case CATEGORY_SONG:
		            mTabList.add(new TabInfo(getString(R.string.Songs), R.drawable.tab_icon_song, mPageInfo.clone(CategoryType.CATEGORY_SONG), position));
		            mTabPosition.put(CategoryType.CATEGORY_SONG, position++);
		            break;

		        case CATEGORY_ALBUM:
		            mTabList.add(new TabInfo(getString(R.string.Albums), R.drawable.tab_icon_album, mPageInfo.clone(CategoryType.CATEGORY_ALBUM), position));
		            mTabPosition.put(CategoryType.CATEGORY_ALBUM, position++);
		            break;

		        case CATEGORY_ARTIST:
		            mTabList.add(new TabInfo(getString(R.string.Artists), R.drawable.tab_icon_artist, mPageInfo.clone(CategoryType.CATEGORY_ARTIST), position));
		            mTabPosition.put(CategoryType.CATEGORY_ARTIST, position++);
		            break;

		        case CATEGORY_UBOX:
		            if (ModelInfo.isUplusBoxUse()) {
		                // UBOX passes its fragment class directly instead of deriving it from the
		                // adapter type.
		                mTabList.add(new TabInfo(getString(R.string.uplus_box), R.drawable.tab_icon_uplus_box, mPageInfo.clone(CategoryType.CATEGORY_UBOX), ListUboxFragment.class, position));
		                mTabPosition.put(CategoryType.CATEGORY_UBOX, position++);
		            }
		            break;

		        case CATEGORY_GENRE:
		            mTabList.add(new TabInfo(getString(R.string.Genre), R.drawable.tab_icon_genre, mPageInfo.clone(CategoryType.CATEGORY_GENRE), position));
		            mTabPosition.put(CategoryType.CATEGORY_GENRE, position++);
		            break;

		        case CATEGORY_FOLDER:
		            if (ModelInfo.isSKYCustomDB()) {
		                mTabList.add(new TabInfo(getString(R.string.folder), R.drawable.tab_icon_folder, mPageInfo.clone(CategoryType.CATEGORY_FOLDER), position));
		                mTabPosition.put(CategoryType.CATEGORY_FOLDER, position++);
		            }
		            break;

                case CATEGORY_PLAYLIST:
                    mTabList.add(new TabInfo(getString(R.string.Playlists), R.drawable.tab_icon_playlist, mPageInfo.clone(CategoryType.CATEGORY_PLAYLIST), position));
                    mTabPosition.put(CategoryType.CATEGORY_PLAYLIST, position++);
                    break;

                case CATEGORY_NOWPLAYING:
                    // The Now Playing tab appears only when the devNowPlayingTab preference is
                    // true, and it reuses the playlist icon.
                    boolean bNowPlayingAdded = MusicLibraryUtils.getPreference(mContext, "devNowPlayingTab", false);
                    if(bNowPlayingAdded){
                        mTabList.add(new TabInfo(getString(R.string.NowPlaying), R.drawable.tab_icon_playlist, mPageInfo.clone(CategoryType.CATEGORY_NOWPLAYING), position));
                        mTabPosition.put(CategoryType.CATEGORY_NOWPLAYING, position++);
                    }
                    break;

                default:
                    break;
            }
		}
	 }

    /**
     * Picker tabs ignore the saved order: songs, albums and artists take indices 0 to 2, and
     * folders take 3 on SKY custom DB models.
     */
    private void initializeTabForPicker() {
        int position = 0;

        mTabList.clear();
        mTabPosition.clear();

        mTabList.add(new TabInfo(getString(R.string.Songs), R.drawable.tab_icon_song, mPageInfo.clone(CategoryType.CATEGORY_SONG), position));
        mTabPosition.put(CategoryType.CATEGORY_SONG, position++);

        mTabList.add(new TabInfo(getString(R.string.Albums), R.drawable.tab_icon_album, mPageInfo.clone(CategoryType.CATEGORY_ALBUM), position));
        mTabPosition.put(CategoryType.CATEGORY_ALBUM, position++);

        mTabList.add(new TabInfo(getString(R.string.Artists), R.drawable.tab_icon_artist, mPageInfo.clone(CategoryType.CATEGORY_ARTIST), position));
        mTabPosition.put(CategoryType.CATEGORY_ARTIST, position++);

        if (ModelInfo.isSKYCustomDB()) {
            mTabList.add(new TabInfo(getString(R.string.folder), R.drawable.tab_icon_folder, mPageInfo.clone(CategoryType.CATEGORY_FOLDER), position));
            mTabPosition.put(CategoryType.CATEGORY_FOLDER, position++);
        }
    }

    /**
     * A single tab at index 0 that shows ListUboxFragment.
     */
    private void initializeTabForUBOXPicker() {
        int position = 0;
        mTabList.clear();
        mTabPosition.clear();

        mTabList.add(new TabInfo(getString(R.string.uplus_box), R.drawable.tab_icon_uplus_box, mPageInfo.clone(CategoryType.CATEGORY_UBOX), ListUboxFragment.class, position));
        mTabPosition.put(CategoryType.CATEGORY_UBOX, position++);
    }


    /**
     * Describes one tab: its label, its icon, the fragment class the pager should create and the
     * arguments Bundle passed to that fragment.
     */
    public static class TabInfo {
        public int mTabIconResID;
        public String mTabName;
        public PageInfoType mPageInfo;
        public Class<?> mClazz;
        public int mTabPosition;
        public Bundle mArgs;


        /**
         * Derives the fragment class from the page info's adapter type, so construction throws for
         * unsupported types.
         */
        TabInfo(String name, int iconResID, PageInfoType pageInfo, int tabIndex) {
            this(name, iconResID, pageInfo, getClazz(pageInfo), tabIndex);
        }

        /**
         * The page info goes into the Bundle under the extras listinfo key, so the fragment reads
         * its configuration from its arguments rather than from this object.
         */
        TabInfo(String name, int iconResID, PageInfoType pageInfo, Class<?> clazz, int tabIndex){
            mPageInfo = pageInfo;
            mArgs = new Bundle();
            mArgs.putParcelable("com.almero.app.music.extras.listinfo", pageInfo);
            mTabName = name;
            mTabPosition = tabIndex;
            mTabIconResID = iconResID;
            mClazz = clazz;
        }

        /**
         * Tabs built from a FragmentInfo use the library ListFragment and carry the FragmentInfo
         * under bundle.key.fragment. mPageInfo stays null and the icon id stays 0, so code reading
         * those fields must handle tabs built this way.
         */
        TabInfo(int tabIndex, String tabTitle, FragmentInfo fragmentInfo) {
            mArgs = new Bundle();
            mArgs.putParcelable("bundle.key.fragment", fragmentInfo);
            mTabName = tabTitle;
            mTabPosition = tabIndex;
            mClazz = ListFragment.class;
        }

        private static Class<?> getClazz(PageInfoType pageInfo) {
            Class<?> clazz = null;

            // SEPARATER_ARTIST, SEPARATER_SIMILARITY, REARRANGE and LIST_SEARCH adapters reach the
            // default branch and throw.
            switch (pageInfo.getAdapterType()) {
  	  		    case GRID_ADAPTER:
  	  		        clazz = GroupGridFragment.class;
  	  		        break;
                case EXPANDABLE_ADAPTER:
                case INDEXED_EXPANDABLE_ADAPTER:
                    clazz = ExpandableListFragment.class;
                    break;
  	  		    case LIST_ADAPTER:
  	  		    case ALBUMDETAIL_ADAPTER:
  	  		    case SEPARATER_PLAYLIST_ADAPTER:
  	  		  case INDEXED_LIST_ADAPTER:
  	  	  	      // The library ListFragment needs a library IListActivity host, which the tab
  	  	  	      // activities are not.
  	  		        clazz = com.almero.app.music.list.fragment.ListFragment.class;
  	  	  	      break;
    			// NONEREARRANGE_ADAPTER also reaches this branch.
    			default:
                    throw new IllegalArgumentException(pageInfo.getCategoryType() + " Category 설정을 확인하세요. TAB 에서 지원하지 않는 fragment 입니다.");
            }
            return clazz;
        }
    }
}
