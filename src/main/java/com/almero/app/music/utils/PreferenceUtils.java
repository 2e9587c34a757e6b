/*
 * Keeps music library settings in the private SharedPreferences file "musicLibraryPreference": the
 * filename-display flag, the current tab ordinal, the tab list as comma-joined category ordinals,
 * and one bubble-tip flag per category. The display flag is also cached in a static field that
 * initialize fills and saveDisplayFileName updates. Saves of the display flag and of the tab list
 * raise bits in a static change mask. Other code reads those bits with checkChanges and clears
 * them with resetChanges.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.FragmentInfo.Category;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class PreferenceUtils {
    private static final String TAG = "PreferenceUtils";
    static final String KEY_DISPLAY_FILENAME = "list_display_filename";
    static final String KEY_TAB_CURRENT = "Music_Tab_Current";
    static final String KEY_TAB_LIST = "category_view_items";
    static final String KEY_BUBBLE_TIP = "Music_BubbleTip";
    static final String DELIMITER = ",";
    
    /**
     * mChanges collects CHANGE_* bits raised by saves. mChangeDisplayFilenameMaxCount counts
     * resetChanges calls that must pass before any bit is cleared after a display-flag change.
     */
    private static int mChanges = 0;
    private static int mChangeDisplayFilenameMaxCount = 0;
    
    public static final int CHANGE_TAB_CATEGORY = (1 << 0);
    public static final int CHANGE_DISPLAY_FILENAME = (1 << 1);

    /** Cache. */
    private static boolean sDisplayAsFilename;

    /**
     * Until this runs, isDisplayAsFilename returns the field default false, which matches the
     * stored default.
     */
    public static void initialize(Context context) {
        sDisplayAsFilename = loadDisplayFileName(context);
    }

    public static void saveDisplayFileName(Context context, boolean set) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        MLog.debugD(TAG, "saveDisplayFileName() " + set);
        editor.putBoolean(PreferenceUtils.KEY_DISPLAY_FILENAME, set);
        editor.apply();
        
        sDisplayAsFilename = set;
        mChanges |= CHANGE_DISPLAY_FILENAME;
        // Starts the countdown traced at resetChanges, which keeps CHANGE_DISPLAY_FILENAME visible
        // to several pollers.
        mChangeDisplayFilenameMaxCount = 3;
    }

    public static boolean loadDisplayFileName(Context context) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        boolean result = false;

        if (preference != null){
            result = preference.getBoolean(PreferenceUtils.KEY_DISPLAY_FILENAME, false);
        }
        return result;
    }

    public static boolean isDisplayAsFilename() {
        return sDisplayAsFilename;
    }

    public static void saveCurrentTab(Context context, Category category) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        
        MLog.debugD(TAG, "saveCurrentTab() " + category);
        editor.putInt(PreferenceUtils.KEY_TAB_CURRENT, category.ordinal());
        editor.apply();
    }

    /**
     * With nothing saved, ordinal 0 is read. The int is turned back into a Category by
     * FragmentInfo.fromOrdinal.
     */
    public static Category loadCurrentTab(Context context) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        int value = preference.getInt(PreferenceUtils.KEY_TAB_CURRENT, 0);
        
        return FragmentInfo.fromOrdinal(value);
    }

    public static void saveTabCategory(Context context, ArrayList<Long> categoryList) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        
        StringBuilder builder = new StringBuilder();

        // IDs
        for (Long categoryID : categoryList) {
            builder.append(categoryID);
            builder.append(PreferenceUtils.DELIMITER);
        }

        // remove last delimiter
        if (builder.length() > 0)
            builder.deleteCharAt(builder.length() - PreferenceUtils.DELIMITER.length());

        // The loop leaves a trailing delimiter that the deletion removes, so [0, 1, 2] becomes
        // "0,1,2,", then "0,1,2". An empty list stores an empty string.
        editor.putString(PreferenceUtils.KEY_TAB_LIST, builder.toString());
        editor.apply();
        
        mChanges |= CHANGE_TAB_CATEGORY;
    }
    
    public static ArrayList<Long> loadTabCategory(Context context, boolean forceDefault) {
        // The trailing delimiter is harmless, because StringTokenizer yields no empty token after
        // it.
        String defaultCategory = Category.CATEGORY_TRACK.ordinal() + DELIMITER + 
                                 Category.CATEGORY_ALBUM.ordinal() + DELIMITER + 
                                 Category.CATEGORY_ARTIST.ordinal() + DELIMITER + 
                                 Category.CATEGORY_PLAYLIST.ordinal() + DELIMITER;
        
        // The folder tab is appended for every model ID except this one value.
        if(!"IM-A910S".equals(ModelInfo.getModelID()))
            defaultCategory += Category.CATEGORY_FOLDER.ordinal() + DELIMITER;
        
        String szCategoryList = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE)
                .getString(PreferenceUtils.KEY_TAB_LIST, defaultCategory);
        
        MLog.debugD(TAG, "getTabCategory load:"+szCategoryList);
        // The stored value is still read and logged, but the default list replaces it for parsing.
        if(forceDefault)
            szCategoryList = defaultCategory;
        
        ArrayList<Long> categoryArray = new ArrayList<Long>();
        if (!TextUtils.isEmpty(szCategoryList)) {
            StringTokenizer tokenizer = new StringTokenizer(szCategoryList, PreferenceUtils.DELIMITER);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                // Tokens that are not all digits are skipped, so "0,1,x,3" loads [0, 1, 3], and
                // "-1" is also dropped. StringTokenizer already drops empty runs such as ",,".
                if (TextUtils.isEmpty(token) || !TextUtils.isDigitsOnly(token))
                    continue;
                categoryArray.add(Long.valueOf(token));
            }
        }
        
        return categoryArray;
    }
    
    public static void saveBubbleTip(Context context, Category category, boolean show) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        
        // The key is the prefix plus the category's string form. loadBubbleTip and
        // checkTabBubbleTip build the same form.
        editor.putBoolean(PreferenceUtils.KEY_BUBBLE_TIP + category.toString(), show);
        editor.apply();
    }

    public static boolean loadBubbleTip(Context context, Category category) {
        boolean result = false;

        // Only these three categories read a stored flag, which defaults to true (show). Every
        // other category returns false whatever was saved.
        switch (category) {
        case CATEGORY_TRACK:
        case CATEGORY_ALBUM:
        case CATEGORY_NOW_PLAYING: {
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            result = preference.getBoolean(PreferenceUtils.KEY_BUBBLE_TIP + category.toString(), true);
            break;
        }
        default: {
            result = false;
        }
        }
        return result;
    }

    // if true, need to show it.
    public static boolean checkTabBubbleTip(Context context) {
        SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
        // The string concatenation calls Category's toString and so matches the saveBubbleTip
        // keys. The result is true while either the track or the album tip is unsaved or saved as
        // true.
        return preference.getBoolean(PreferenceUtils.KEY_BUBBLE_TIP + Category.CATEGORY_TRACK, true)
                || preference.getBoolean(PreferenceUtils.KEY_BUBBLE_TIP + Category.CATEGORY_ALBUM, true);
    }
    
    /**
     * After saveDisplayFileName sets the count to 3, the first two calls only step it to 2 and 1,
     * and the third reaches 0 and clears the bits. Until then no bit is cleared, including
     * CHANGE_TAB_CATEGORY. Once the count is 0, every call clears at once.
     */
    public static void resetChanges(int changes) {
        if(mChangeDisplayFilenameMaxCount > 0)
            mChangeDisplayFilenameMaxCount--;
        
        if(mChangeDisplayFilenameMaxCount <= 0)
            mChanges &= ~(changes);
    }
    
    /**
     * True when any of the requested bits is set, not only when all of them are.
     */
    public static boolean checkChanges(int changes) {
        return (mChanges & changes) != 0;
    }
}
