/*
 * Asks the user to confirm either a delete or a remove, chosen by the constructor flag, and runs
 * the given task only on Yes. The task travels as the popup's tag: showDialog hands it to the
 * popup, and onDialogYesSelected casts the tag back to a Runnable and runs it. Any previous popup
 * is dismissed before a new one. DeleleteDialogRunnable bundles the context wrapper, page info and
 * selected items in protected fields; its own run body is empty.
 */
package com.almero.app.music.list.component;

import android.content.DialogInterface;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.view.SkyDialogFragment;

import java.util.Collection;

public class DeleteConfirmDialog implements SkyDialogFragment.OnDialogQuestionCallback{

	IContextServiceWrapper mContextServiceWrapper;
	boolean mRealDelete;
	SkyDialogFragment mDialog;
	Runnable mRun;
	public DeleteConfirmDialog(IContextServiceWrapper contextServiceWrapper, boolean delete){
		mContextServiceWrapper = contextServiceWrapper;
		mRealDelete = delete;
	}
	
	/**
	 * The flag only picks the title, message and id passed to the popup; both paths pass the task
	 * the same way.
	 */
	public void showDialog(Runnable run){
		if(mDialog != null){
			mDialog.dismissAllowingStateLoss();
		}
		if(mRealDelete){
			mDialog = SkyDialogFragment.showAskPopupList(mContextServiceWrapper.getActivity(), 
					R.string.QMenuDelete, 
					R.string.popupAskDelete, 
					1,
					2, run, this);
		}else{
			mDialog = SkyDialogFragment.showAskPopupList(mContextServiceWrapper.getActivity(), 
					R.string.QMenuRemove, 
					R.string.popupAskRemove, 
					1, 
					3, run, this);			
		}
	}

	@Override
	public void onDialogYesSelected(DialogInterface dialog, int dialog_id,
			Object tag) {
		// A null tag means no task was given, so Yes does nothing.
		if(tag != null){
			Runnable run = (Runnable)tag;
			run.run();
		}
	}

	@Override
	public void onDialogNoSelected(DialogInterface dialog, int dialog_id,
			Object tag) {
		
	}
	
	public static class DeleleteDialogRunnable implements Runnable{
		protected IContextServiceWrapper mContextServiceWrapper;
		protected PageInfoType mPageInfo;
		protected Collection<SelectManager.SelectInfo> mSelectedInfo;
		public DeleleteDialogRunnable(
				IContextServiceWrapper contextServiceWrapper, 
				PageInfoType pageInfo,
				Collection<SelectManager.SelectInfo> selectedInfo
				){
			mContextServiceWrapper = contextServiceWrapper;
			mPageInfo = pageInfo;
			mSelectedInfo = selectedInfo;
		}
		@Override
		public void run() {
		}
	}
	
}
