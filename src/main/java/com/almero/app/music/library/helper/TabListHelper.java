/*
 * Builds the ordered lists of library tab categories for the tab bar and for the tab-settings
 * dialog, and maps each category to an action-bar icon. The enabled list and the full list both
 * start from the saved category ordinals returned by PreferenceUtils.loadTabCategory. Each ordinal
 * is turned back into a Category with FragmentInfo.fromOrdinal, and CATEGORY_NONE results are
 * skipped. showTabSelectDialog opens a ListDialog whose arguments carry a CATEGORY_TAB_LIST
 * FragmentInfo. Every method is static, and the only state shared between calls is the constant
 * candidate array.
 */
package com.almero.app.music.library.helper;

import static com.almero.app.music.library.FragmentInfo.fromOrdinal;
import static com.almero.app.music.library.FragmentInfo.Category.*;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.FragmentInfo.Category;
import com.almero.app.music.library.ListDialog;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class TabListHelper {
	private static final String TAG = "TabListHelper";
	/**
	 * These are the candidates returned by getTabListForSelect, in this order. CATEGORY_PLAYLIST
	 * is not among them, although getTabListAll includes it.
	 */
	private static final Category[] defaultForSelectList = {
		CATEGORY_TRACK, CATEGORY_ALBUM, CATEGORY_ARTIST,
		CATEGORY_GENRE, CATEGORY_FOLDER
	};
	
	/**
	 * setArguments must be called before show, because a Fragment's arguments can only be set
	 * before it is attached. The dialog is shown at once under the tag "fragment_dialog_test". It
	 * is also returned so the caller can keep a reference to it.
	 */
	public static ListDialog showTabSelectDialog(Activity activity) {
		MLog.debugD(TAG, "showTabSelectDialog()");
        FragmentInfo fragmentInfo = new FragmentInfo(CATEGORY_TAB_LIST, R.string.SettingPopupTitleTabCategory);
        fragmentInfo.addOptions(21);
        Bundle args = new Bundle();
        args.putParcelable("bundle.key.fragment", fragmentInfo);
        
        FragmentManager fm = activity.getFragmentManager();
        ListDialog dialogFragment = new ListDialog ();
        dialogFragment.addOptions(3);
        dialogFragment.setArguments(args);
        dialogFragment.show(fm, "fragment_dialog_test");
        
        return dialogFragment;
	}
	
	/**
	 * If fewer than two ordinals are saved, the list loaded with the flag set to true is used
	 * instead. For example, a saved list holding only the TRACK ordinal, or an empty saved list,
	 * both fall back to that list.
	 */
	public static ArrayList<Category> getTabListEnable(Context context) {
		ArrayList<Long> selectedArray = PreferenceUtils.loadTabCategory(context, false);
		if (selectedArray.size() < 2) {
			selectedArray = PreferenceUtils.loadTabCategory(context, true);
		}
		
		Category category;
		ArrayList<Category> tabArray = new ArrayList<Category>();
		
        for (Long categoryID : selectedArray) {
            category = fromOrdinal(categoryID.intValue());
            // Skipping NONE keeps unmatched ordinals out of the tabs, so the result can be shorter
            // than the saved list.
            if (category == CATEGORY_NONE) {
            	continue;
            }
            tabArray.add(category);
        }
        
        return tabArray;
	}
	
	public static int getCategoryIconResID(Category category) {
		// The song icon is the default. TRACK, PLAYLIST and any other category not listed in the
		// switch keep it.
		int iconResID = R.drawable.actionbar_icon_song_alpha;
		
		switch (category) { 
	        case CATEGORY_ALBUM:
        		iconResID = R.drawable.actionbar_icon_album_alpha;
        		break;
        	case CATEGORY_ARTIST:
        		iconResID = R.drawable.actionbar_icon_signer_alpha;
        		break;
	        case CATEGORY_GENRE:
        		iconResID = R.drawable.actionbar_icon_genre_alpha;
        		break;
	        case CATEGORY_FOLDER:
        		iconResID = R.drawable.actionbar_icon_folder_alpha;
        		break;
	        default:
	        	break;
		}
		
		return iconResID;
	}

	/**
	 * A new list is built on each call, so callers can change it without touching the constant
	 * array.
	 */
	public static ArrayList<Category> getTabListForSelect() {
		ArrayList<Category> tabArray = new ArrayList<Category>();
		
		for (Category category : defaultForSelectList) {
			tabArray.add(category);
		}
		return tabArray;
	}
	
	/**
	 * Saved categories come first, in saved order, followed by the rest of the six defaults in
	 * insertion order. For example, saved [GENRE, TRACK] gives GENRE, TRACK, ALBUM, ARTIST,
	 * PLAYLIST, FOLDER. Unlike getTabListEnable there is no fallback, so when nothing is saved the
	 * result is the six defaults in order.
	 */
	public static ArrayList<Category> getTabListAll(Context context) {
		ArrayList<Long> selectedArray = PreferenceUtils.loadTabCategory(context, false);

		ArrayList<Category> tabArray = new ArrayList<Category>();
		// A LinkedHashSet keeps the insertion order for the categories appended at the end, and
		// each saved category can be removed from it directly.
		LinkedHashSet<Category> allHash = new LinkedHashSet<Category>();
        Category category;
        
        allHash.add(CATEGORY_TRACK);
        allHash.add(CATEGORY_ALBUM);
        allHash.add(CATEGORY_ARTIST);
        allHash.add(CATEGORY_PLAYLIST);
        allHash.add(CATEGORY_FOLDER);
        allHash.add(CATEGORY_GENRE);
        
        for (Long categoryID : selectedArray) {
            category = fromOrdinal(categoryID.intValue());
            if (category == CATEGORY_NONE) {
            	continue;
            }
            tabArray.add(category);
            // Removing the category stops it from being added a second time at the end. An ordinal
            // that is saved twice is still added once per occurrence.
            allHash.remove(category);
            
        }
        
        for (Category remainCategory : allHash) {
    	    tabArray.add(remainCategory);  	    
        }

        return tabArray;
	}
}
