/*
 * Three ActionMode hooks; create and prepare also receive the Menu and return a boolean.
 */
package com.almero.app.music.list.listener;

import android.view.ActionMode;
import android.view.Menu;

public interface IActionModeCallback {
	boolean onCreateActionMode(ActionMode mode, Menu menu);
	void onDestroyActionMode(ActionMode mode);
	boolean onPrepareActionMode(ActionMode mode, Menu menu);
}
