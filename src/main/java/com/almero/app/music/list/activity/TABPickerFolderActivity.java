/*
 * Picker screen that moves the items selected in the current fragment into the folder named by the
 * launching intent. It closes once the move reports back, or as soon as its action mode ends.
 */
package com.almero.app.music.list.activity;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;

import com.almero.app.music.list.db.DBInterfaceFolder;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.module.MoveFolderTask;
import com.almero.app.music.utils.MLog;

public class TABPickerFolderActivity extends BaseTABPickerActivity implements MoveFolderTask.onMoveFolderCompleteListener {
    /**
     * Target folder name from the intent extra; null when the extra is absent.
     */
    String mFolderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFolderName = getIntent().getStringExtra("com.almero.app.music.extra.foldername");
		MLog.i("VMusicFolder", "FolderName: " + mFolderName);
	}

	@Override
	public void onClick(View v) {
		// The current fragment must implement IContextServiceWrapper, or the cast throws. The move
		// runs off the UI thread and reports to onMoveFolderComplete.
		if(v.equals(mAddCommand)) {
			MLog.i("VMusicFolder", "OK Command:" + mPageInfo.getPickerMode());
	    	MoveFolderTask folderTask = new MoveFolderTask(
	    			(IContextServiceWrapper)getCurrentFragment(), null, mPageInfo, mFolderName, mPageInfo.getTargetCategory(),
	    			this, 1);
	    	// Runs on a new named thread so the move does not block the UI thread.
	    	new Thread(folderTask, "Picker_AddToFolder").start();
		}
	}

	/**
	 * Result 0 when every item moved, 1 otherwise; the picker then closes.
	 */
	@Override
	public void onMoveFolderComplete(DBInterfaceFolder.FolderMoveFileResultType result, String folderName) {
		MLog.i("VMusicFolder", "onMoveFolderComplete: " + result + " folder:" + folderName);
		setResult(result == DBInterfaceFolder.FolderMoveFileResultType.ERROR_NONE ? 0 : 1);
		finish();
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		// Ending the action mode, for example by cancelling the selection, closes the picker
		// without moving anything.
		finish();
	}

	@Override
	public void onShowHideComponentByFragmentScroll(boolean isShow) {
	}

	@Override
	public View getActivityBottomLayer() {
		return null;
	}
}
