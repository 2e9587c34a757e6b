/*
 * Builds the category choices for an action-bar submenu, rebuilt each time the menu is prepared.
 * The constructor reads the custom-database flag and the tab mask from Global once, so later
 * changes are not seen. Songs is always listed, and each other category depends on one mask bit.
 * Call setListInfo before the menu opens, or the Playlists entry cannot appear.
 */
package com.almero.app.music.library;

import android.content.Context;
import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.utils.MLog;

public class CategoryPickProvider extends ActionProvider implements MusicLibraryCommon {

	int mCategory = 0;
	
	ImageView mImgView = null;
	boolean isCustomDB = false;
	long mTabSettingMask = MusicLibrarySetting.TAB_ALL();
	LibraryCategoryInfo mListInfo = null;
	
	
	public CategoryPickProvider(Context context) {
		super(context);
		isCustomDB = Global.isSKYCustomDB();
		mTabSettingMask = Global.getTabMask();
	}	
	
	@Override
	public View onCreateActionView() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		MLog.i("onPrepareSubMenu");
		subMenu.clear();

		int index = 0;
		subMenu.add(0, R.id.action_mode_select_song, index++, R.string.Songs);
		if((mTabSettingMask & 0x02L) > 0)
			subMenu.add(0, R.id.action_mode_select_album, index++, R.string.Albums);
		if((mTabSettingMask & 0x04L) > 0)
			subMenu.add(0, R.id.action_mode_select_artist, index++, R.string.Artists);
        if((mTabSettingMask & 0x08L) > 0)
        	subMenu.add(0, R.id.action_mode_select_genre, index++, R.string.Genre);
        if(isCustomDB){
			if((mTabSettingMask & 0x10L) > 0)
				subMenu.add(0, R.id.action_mode_select_folder, index++, R.string.folder);
        }
        // Playlists are offered only in playlist edit mode
        if(mListInfo != null && mListInfo.isEditMode(1009)){
			if((mTabSettingMask & 0x20L) > 0)
				subMenu.add(0, R.id.action_mode_select_playlist, index++, R.string.Playlists);
        }
        if(isCustomDB){
            if((mTabSettingMask & 0x40L) > 0)
            	subMenu.add(0, R.id.action_mode_select_rate, index++, R.string.Rating);
        }
        
	}
	
	public void setListInfo(LibraryCategoryInfo listInfo){
		mListInfo = listInfo;
	}
    

}
