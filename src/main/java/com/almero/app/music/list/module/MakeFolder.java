/*
 * Asks for a new folder name in an edit-box dialog and checks it with
 * DBInterfaceFolder.checkFolder. This object is the dialog's click listener, so onClick receives
 * the edit view and does the validation. A valid name either starts adding files to the new folder
 * or is returned to the calling activity, depending on the page's picker mode. Most failures show
 * a toast and reopen the dialog.
 */
package com.almero.app.music.list.module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.DBInterfaceFolder;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.app.music.view.SkyEditText;

public class MakeFolder implements View.OnClickListener{

	public interface OnMakeFolderCompleteListener {
		public void onMakeFolderComplete(DBInterfaceFolder.FolderMakeResultType resultCode);
	}
	
	OnMakeFolderCompleteListener mListener;
	
	IContextServiceWrapper mContextServiceWrapper;
	/**
	 * Its picker mode decides what happens once a name passes the check.
	 */
	PageInfoType mPageInfo;
	
	/**
	 * The most recently shown dialog; it is replaced each time the dialog reopens after an error.
	 */
	SkyDialogFragment mDialogFragment;
	
	DBInterfaceFolder mDBInterfaceFolder;
	
	public MakeFolder(IContextServiceWrapper wrapper, PageInfoType info){ 
		init(wrapper, info);
	}
	
	private void init(IContextServiceWrapper wrapper, PageInfoType info){
		mContextServiceWrapper = wrapper;
		mPageInfo = info;
		
		mDBInterfaceFolder = new DBInterfaceFolder(wrapper.getActivity().getApplicationContext());
	}
	
	/**
	 * Each call opens a new dialog filled with the default name, so after an error the rejected
	 * text is not kept.
	 */
	public void makeNewFolderAndAddFile(){
		String defFolderName = DBInterfaceFolder.getDefaultFolderName(mContextServiceWrapper.getActivity());
		
		mDialogFragment = SkyDialogFragment.showEditBoxDialog(
				mContextServiceWrapper.getActivity(), 
				R.string.DefaultFolderTitle, 
				R.string.DefaultFolderExplain, 
				defFolderName, 
				this);
	}
	
	@Override
	public void onClick(View view) {
		if(view instanceof SkyEditText ){
			SkyEditText editText = (SkyEditText)view;
			
			// Surrounding spaces are removed before the check, so "  Rock " is tested as "Rock"
			// and a name of only spaces becomes an empty string.
			String folderName = editText.getText().toString().trim();
			
			DBInterfaceFolder.FolderMakeResultType resultCode = mDBInterfaceFolder.checkFolder(
					DefListCommon.CategoryType.CATEGORY_FOLDER, 
					folderName);
			
			switch(resultCode){
			case ERROR_NONE:
				// Only two picker modes are handled; any other mode throws
				// IllegalArgumentException.
				switch(mPageInfo.getPickerMode()){
				case ADD_TO_NEW_FOLDER:
					LaunchActivity.startAddNewFolder(mContextServiceWrapper.getActivity(), folderName);
					break;
				case ADD_TO_NEW_FOLDER_NO_PICK:
					// The result carries the folder name and a result type of 2; finishing with
					// RESULT_OK passes both back to the activity that started this one.
					Intent intent = new Intent();
					intent.putExtra(
							"com.almero.app.music.extra.move.folder.foldername", 
							folderName);
					intent.putExtra(
							"com.almero.app.music.extra.move.folder.result.type", 
							2);
					mContextServiceWrapper.getActivity().setResult(Activity.RESULT_OK, intent);
					mContextServiceWrapper.getActivity().finish();
					break;
				default:
					throw new IllegalArgumentException("MakeFolder process needs picker mode type..");
				}
				break;
			// Duplicate, too long, empty, emoji and special-character errors all show a toast and
			// reopen the dialog so the user can try again.
			case ERROR_DUPLICATION:
				ListUtil.showToast(
						mContextServiceWrapper.getActivity(), 
						R.string.popupPlaylistNameDuplicated);
				makeNewFolderAndAddFile();
				break;
			case ERROR_TOO_LONG:
				ListUtil.showToast(
						mContextServiceWrapper.getActivity(), 
						R.string.popupTooLongFolerName);
				makeNewFolderAndAddFile();
				break;
			case ERROR_NO_NAME:
				ListUtil.showToast(
						mContextServiceWrapper.getActivity(), 
						R.string.popupNoNameError);
				makeNewFolderAndAddFile();
				break;
			// An unknown error only shows a toast and does not reopen the dialog, which ends the
			// flow.
			case ERROR_UNKNOWN:
				ListUtil.showToast(
						mContextServiceWrapper.getActivity(), 
						R.string.popupFailToMakeFolder);
				break;
			case ERROR_EMOJI_CHAR:
				ListUtil.showToast(
						mContextServiceWrapper.getActivity(), 
						R.string.list_popup_emoji_error_makeplaylist);
				makeNewFolderAndAddFile();
				break;
			case ERROR_SPECIAL_CHAR:
				ListUtil.showToast(
						mContextServiceWrapper.getActivity(), 
						R.string.list_popup_makefolder_special_char_error);
				makeNewFolderAndAddFile();
				break;
			// Any other result code is ignored.
			default:
				break;
			}
		}
		
	}

}
