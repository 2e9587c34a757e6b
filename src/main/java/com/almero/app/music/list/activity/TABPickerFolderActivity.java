package com.almero.app.music.list.activity;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;

import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.fragment.absSelectableBaseFragment;
import com.almero.app.music.list.module.MoveFolderTask;
import com.almero.app.music.utils.MLog;

/**
 * Picker that moves the chosen items into the folder named by the foldername extra.
 */
public class TABPickerFolderActivity extends BaseTABPickerActivity {
    String mFolderName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFolderName = getIntent().getStringExtra("com.almero.app.music.extra.foldername");
		MLog.i("VMusicFolder", "FolderName: " + mFolderName);
	}

	@Override
	public void onClick(View v) {
		// The current fragment must implement IContextServiceWrapper and extend
		// absSelectableBaseFragment, or these casts throw. The move runs off the UI thread.
		if(v.equals(mAddCommand)) {
			MLog.i("VMusicFolder", "OK Command:" + mPageInfo.getPickerMode());
	    	MoveFolderTask folderTask = new MoveFolderTask(
	    			(IContextServiceWrapper)getCurrentFragment(), null, mPageInfo, mFolderName, mPageInfo.getTargetCategory(),
	    			(absSelectableBaseFragment)getCurrentFragment(), 1);
	    	new Thread(folderTask, "Picker_AddToFolder").start();
		}
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		super.onDestroyActionMode(mode);
		// Leaving selection ends the picker.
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
