package com.almero.app.music.list.component;

import android.content.Context;
import android.view.ActionProvider;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Supplies the category picker submenu for action mode. It has no action view of its own, so the
 * menu system always opens the submenu instead.
 */
public class ActionModeCategoryActionProvider extends ActionProvider {

	DefListCommon.CategoryType mCategory = DefListCommon.CategoryType.CATEGORY_SONG;
	ImageView mImgView = null;
	boolean isCustomDB = false;

	public ActionModeCategoryActionProvider(Context context) {
		super(context);

		//sky db로 동작할때 폴더 기능 지원
		isCustomDB = ModelInfo.isSKYCustomDB();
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
		// Clearing first keeps repeated prepares from stacking duplicate entries. The folder entry
		// comes last, at order 3, and only on the custom DB.
		subMenu.clear();

		subMenu.add(0, R.id.action_mode_select_song, 0, R.string.Songs);
		subMenu.add(0, R.id.action_mode_select_album, 1, R.string.Albums);
		subMenu.add(0, R.id.action_mode_select_artist, 2, R.string.Artists);

		if (isCustomDB) {
			subMenu.add(0, R.id.action_mode_select_folder, 3, R.string.folder);
		}
	}
}
