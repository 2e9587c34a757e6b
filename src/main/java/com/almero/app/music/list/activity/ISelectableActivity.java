package com.almero.app.music.list.activity;

import android.view.ActionMode;

import com.almero.app.music.list.component.ActionModeSelectCountMenu;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;

public interface ISelectableActivity {
	ActionMode getActionMode();
	ActionModeSelectCountMenu getSelectionMenuManager();

	/**
	 * Start and stop must pair with each other.
	 */
	void startActionMode();
	void stopActionMode();

	/**
	 * Called with the current category, selected count and picking mode to refresh the selection
	 * menu.
	 */
	boolean updateSelectionMenu(DefListCommon.CategoryType category, int groupSelectedCount, int pickingSelectMode);
    void setEditMode(DefListCommon.ListModeType editMode);	//List Item을 수정 가능하게 표시하게 하고, 모드에 따른 지정된 업무를 가능하게 하는 기준.
}
