/*
 * Defines selection-mode control for a list fragment: starting action mode either as a first entry
 * or from a view and click type, stopping it, reacting to selection changes and refreshing the
 * selection menu.
 */
package com.almero.app.music.list.fragment;

import android.view.View;

import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.listener.IActionModeCallback;

public interface IFragmentSelectable extends IActionModeCallback {
    public boolean startActionMode(boolean bFirst);
    public void startActionMode(View v, boolean longClick);
    public void stopActionMode();
    public void onSelectChanged(boolean bSelectAll, SelectCallbackParam param); 
    public boolean updateSelectionMenu();
}
