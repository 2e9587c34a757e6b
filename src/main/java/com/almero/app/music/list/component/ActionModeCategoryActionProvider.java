/*
 * Supplies an action-mode menu item whose submenu switches the list between song, album, artist
 * and, when ModelInfo reports the custom DB, folder categories. The host calls setActionView as
 * its pages change, so the next onPrepareSubMenu checks the matching entry. Item clicks pass their
 * menu id to the registered listener.
 */
package com.almero.app.music.list.component;

import android.content.Context;
import android.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class ActionModeCategoryActionProvider extends ActionProvider {

	/**
	 * Category whose entry gets checked; starts at songs and changes only through setActionView.
	 */
	DefListCommon.CategoryType mCategory = DefListCommon.CategoryType.CATEGORY_SONG;
	ImageView mImgView = null;
	/**
	 * Read once in the constructor; decides whether the folder entry is added to the submenu.
	 */
	boolean isCustomDB = false;
	onProviderMenuItemClickListener mListener = null;

	/**
	 * Hears which category entry of the submenu was picked.
	 */
	public interface onProviderMenuItemClickListener {
		void onClickMenuItem(int menuID);
	}

	/**
	 * The picker's pages in order: songs, albums, artists and, on the custom DB, folders.
	 */
	static final DefListCommon.CategoryType[] PAGE_CATEGORIES = {
		DefListCommon.CategoryType.CATEGORY_SONG,
		DefListCommon.CategoryType.CATEGORY_ALBUM,
		DefListCommon.CategoryType.CATEGORY_ARTIST,
		DefListCommon.CategoryType.CATEGORY_FOLDER,
	};

	public ActionModeCategoryActionProvider(Context context) {
		super(context);

		//sky db로 동작할때 폴더 기능 지원
		isCustomDB = ModelInfo.isSKYCustomDB();
	}

	public void setListener(onProviderMenuItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * The picker moved to the page at position; the submenu marks that page's category.
	 */
	public void setActionView(int position) {
		// Out-of-range positions are ignored, so the previously checked category stays.
		if (position >= 0 && position < PAGE_CATEGORIES.length) {
			mCategory = PAGE_CATEGORIES[position];
		}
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
		// The submenu is rebuilt on each preparation, so it is cleared first to keep entries from
		// piling up.
		subMenu.clear();

		subMenu.add(0, R.id.action_mode_select_song, 0, R.string.Songs);
		subMenu.add(0, R.id.action_mode_select_album, 1, R.string.Albums);
		subMenu.add(0, R.id.action_mode_select_artist, 2, R.string.Artists);

		if (isCustomDB) {
			subMenu.add(0, R.id.action_mode_select_folder, 3, R.string.folder);
		}

		subMenu.setGroupCheckable(0, true, true);
		for (int i = 0; i < subMenu.size(); i++) {
			final MenuItem item = subMenu.getItem(i);
			// Each entry's order (0 to 3) doubles as its index into PAGE_CATEGORIES, so after
			// setActionView(2) only the artist entry, order 2, is checked; the bound test keeps
			// getOrder from indexing past the array.
			item.setChecked(item.getOrder() < PAGE_CATEGORIES.length && PAGE_CATEGORIES[item.getOrder()] == mCategory);
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem menuItem) {
					// With no listener the click is reported as unhandled.
					if (mListener == null) {
						return false;
					}
					mListener.onClickMenuItem(menuItem.getItemId());
					return true;
				}
			});
		}
	}
}
