/*
 * Runs a given task after network checks. With no network, it shows an information popup and never
 * runs the task. With mobile data but no Wi-Fi and the "connect_data_notification" preference true
 * (its default), it shows a checkbox confirmation popup and leaves the task to the Yes callback.
 * Otherwise it runs the task right away. One dialog field is shared across calls, so any earlier
 * popup is dismissed before a new one is shown, and Yes writes the inverse of the checkbox state
 * into the preference.
 */
package com.almero.app.music.list.component;

import android.content.DialogInterface;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.multimedia.common.Util;

public class DataNetworkWarningDialog implements ListUtils.OnDialogTwoButtonOneCheckBoxCallback{

	IContextServiceWrapper mContextServiceWrapper;
	Runnable mRun;
	SkyDialogFragment mDialog;
	DimissListener mDismissListener = null;
	private boolean mIsSelected = false;
	public DataNetworkWarningDialog(IContextServiceWrapper contextServiceWrapper){
		mContextServiceWrapper = contextServiceWrapper;
	}
	
	public void showDialog(Runnable run){
		// Stored so onDialogYesSelected can run the same task later.
		mRun = run;
		if(Util.chkNetworkEnable(mContextServiceWrapper.getActivity())){
			if(MusicLibraryUtils.is3GDataConnected(mContextServiceWrapper.getActivity()) &&
					!MusicLibraryUtils.isWIFIDataConnected(mContextServiceWrapper.getActivity())){ 
				// Mobile data only: ask before running unless the user turned the warning off
				boolean is3gconnectNoti = MusicLibraryUtils.getPreference(mContextServiceWrapper.getActivity(), "connect_data_notification", true);
				if(is3gconnectNoti){
					if(mDialog != null){
						mDialog.dismissAllowingStateLoss();
					}
					mDialog = SkyDialogFragment.showCheckboxAskPopupList(mContextServiceWrapper.getActivity(), 
							R.string.Information, 
							R.string.popup3GNetworkWarning, 
							R.string.popupRememberDecision,
							4, 
							this);
					// Returning here means the task runs only if the user presses Yes.
					return;
				}
					
			} 
			mRun.run();
		}
		else{
			if(mDialog != null){
				mDialog.dismissAllowingStateLoss();
			}
			mDialog = SkyDialogFragment.showInformPopupList(mContextServiceWrapper.getActivity(), 
					R.string.Information, 
					R.string.popupNetworkUnavailable, 
					3, null, null);
		}
	}
	
	public void hideDialog(){
		if(mDialog != null && mDialog.getShowsDialog()){
			mDialog.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onDialogYesSelected(DialogInterface dialog) {
		if(mDialog != null){
			mDialog.dismissAllowingStateLoss();
		}
		// The task runs before the preference is written; the stored value is the inverse of
		// mIsSelected.
		mRun.run();
		MusicLibraryUtils.setPreference(
				mContextServiceWrapper.getActivity(), 
				"connect_data_notification", 
				!mIsSelected);
		MLog.w(" #### onDialogYesSelected ");
	}

	@Override
	public void onDialogNoSelected(DialogInterface dialog) {
		if(mDialog != null){
			mDialog.dismissAllowingStateLoss();
		}
		MLog.w(" #### onDialogNoSelected ");
	}

	@Override
	public void onChkBoxChanged(View v, boolean selected) {
		mIsSelected = selected;
		MLog.w(" #### onChkBoxChanged ");
	}

	@Override
	public void onPopupListDismiss(DialogInterface dialog) {
		// Resets the stored checkbox state so a later popup starts from unticked.
		mIsSelected = false;
		if(mDismissListener != null)
			mDismissListener.dismiss();
		MLog.w(" #### onPopupListDismiss ");
	}
	
	public interface DimissListener {
		public void dismiss();
	}
	
	public void setDismissListener(DimissListener l){
		mDismissListener = l;
	}
}
