/*
 * Drives one edit-box dialog used to create or rename a playlist, then validates the typed name
 * through the playlist database interface. Each public dialog method sets mCommand before showing
 * the dialog with this object as its click listener, and onClick later branches on that command,
 * so one of those methods must run before a click does anything. Validation failures show a toast
 * and reopen the dialog without changing mCommand, so the retry goes down the same branch.
 */
package com.almero.app.music.list.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.ContextServiceWrapper;
import com.almero.app.music.list.db.DBInterfacePlaylist;
import com.almero.app.music.list.db.DBInterfacePlaylist.PlaylistMakeErrorType;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.listener.ISelectMenuCallback;
import com.almero.app.music.list.utility.LaunchActivity;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.app.music.view.SkyEditText;

public class MakePlaylist implements View.OnClickListener {
    static final int MAKE_PLAYLIST = 1;
    static final int RENAME_PLAYLIST = 2;
    static final int MAKE_PLAYLIST_ADD_CART = 3;

	/**
	 * Zero until a dialog method runs; onClick matches none of its branches at zero, so clicks are
	 * ignored.
	 */
	int mCommand = 0;

    /**
     * Read only on the rename branch; set by renamePlaylistDialog.
     */
    int mRenameTargetPlaylistID;

	DBInterfacePlaylist     	mDBInterfacePlaylist;
	IContextServiceWrapper  	mContextServiceWrapper;
	PageInfoType 				mPageInfo;
	String 						mOldPlaylistName;

	/**
	 * Set only by makePlaylistAndAddCardDialog and called only on the add-to-cart success path, so
	 * that path needs that method to have run first.
	 */
	OnMakePlaylistCompleteListener mListener;
	ISelectMenuCallback mCallback;
	
	SkyDialogFragment mDialogFragment;
	
	/**
	 * Wraps the activity with a null second argument, then shares setup with the other
	 * constructor.
	 */
	public MakePlaylist(Activity activity, PageInfoType pageInfo, ISelectMenuCallback callback) {
	    mContextServiceWrapper = new ContextServiceWrapper(activity, null);
	    init(mContextServiceWrapper, pageInfo, callback);
	}
	
	public MakePlaylist(IContextServiceWrapper contextServiceWrapper, PageInfoType pageInfo, ISelectMenuCallback callback) {
	    mContextServiceWrapper = contextServiceWrapper;
        init(contextServiceWrapper, pageInfo, callback);
	}

	/**
	 * The database interface is bound to the application context, not the activity; pageInfo must
	 * be non-null because its category is read here and by every dialog method.
	 */
	private void init(IContextServiceWrapper contextServiceWrapper, PageInfoType pageInfo, ISelectMenuCallback callback) {
        mDBInterfacePlaylist = new DBInterfacePlaylist(contextServiceWrapper.getActivity().getApplicationContext());
        
        mPageInfo = pageInfo;
        mCallback = callback;
        
        MLog.d("MakePlaylist category:"+pageInfo.getCategoryType());	    
	}
	
	public void makePlaylistAndAddCardDialog( OnMakePlaylistCompleteListener listener ) {
		mListener = listener;
		mCommand = MAKE_PLAYLIST_ADD_CART;

		// Pre-fills the box with a default name chosen from the page's category and contents type.
		String strDefaultPlaylistName = DBInterfacePlaylist.getDefaultPlaylistName(
														mContextServiceWrapper.getActivity(),
														mPageInfo.getCategoryTypeWithCntsType() );

		mDialogFragment = SkyDialogFragment.showEditBoxDialog(mContextServiceWrapper.getActivity(), 
    														R.string.TitleMakePlaylist, 
    														R.string.NewPlayListName, 
    														strDefaultPlaylistName, 
    														this);
	}

	public void makePlaylistDialog() {
		mCommand = MAKE_PLAYLIST;

		String strDefaultPlaylistName = DBInterfacePlaylist.getDefaultPlaylistName(
														mContextServiceWrapper.getActivity(),
														mPageInfo.getCategoryTypeWithCntsType() );

		mDialogFragment = SkyDialogFragment.showEditBoxDialog(mContextServiceWrapper.getActivity(), 
    														R.string.TitleMakePlaylist, 
    														R.string.NewPlayListName, 
    														strDefaultPlaylistName, 
    														this);
	}

	/**
	 * Shows the default name again instead of the rejected text, and leaves mCommand and mListener
	 * as they were.
	 */
	private void retryMakePlaylistDialog() {
		String strDefaultPlaylistName = DBInterfacePlaylist.getDefaultPlaylistName(
														mContextServiceWrapper.getActivity(),
														mPageInfo.getCategoryTypeWithCntsType() );

		mDialogFragment = SkyDialogFragment.showEditBoxDialog(mContextServiceWrapper.getActivity(), 
    														R.string.TitleMakePlaylist, 
    														R.string.NewPlayListName, 
    														strDefaultPlaylistName, 
    														this);
	}

	/**
	 * The name argument is not read; the box is filled from mOldPlaylistName, captured when the
	 * rename dialog first opened.
	 */
	private void retryRenamePlaylistDialog(String name) {
		mDialogFragment = SkyDialogFragment.showEditBoxDialog(mContextServiceWrapper.getActivity(), 
						R.string.TitleRenamePlaylist, 
						R.string.NewPlayListName, 
						mOldPlaylistName, 
						this);
	}

	public void renamePlaylistDialog(int targetPlaylistID) {
		mCommand = RENAME_PLAYLIST;

		mRenameTargetPlaylistID = targetPlaylistID;

		// Kept so retries can refill the box and onClick can tell an unchanged name from a clash.
		mOldPlaylistName = DBInterfacePlaylist.getPlaylistName(mPageInfo.getCategoryTypeWithCntsType(),
											mContextServiceWrapper.getActivity(), 
											targetPlaylistID);

		mDialogFragment = SkyDialogFragment.showEditBoxDialog(mContextServiceWrapper.getActivity(), 
    														R.string.TitleRenamePlaylist, 
    														R.string.NewPlayListName, 
    														mOldPlaylistName, 
    														this);
	}
	
	/**
	 * Returns the dialog most recently shown, which each retry replaces; null before any dialog
	 * method runs.
	 */
	public SkyDialogFragment getDialog() {
	    return mDialogFragment;
	}
	
	public interface OnMakePlaylistCompleteListener {
		void onMakePlaylistComplete(PlaylistMakeErrorType resultCode, long playlistID);
	}

	@Override
	public void onClick(View v) {
		// Only an edit-text view carries the typed name; any other view given as the click source
		// is ignored.
		if( !( v instanceof SkyEditText ) )
			return;

		if( mCommand == MAKE_PLAYLIST || mCommand == MAKE_PLAYLIST_ADD_CART ) {
			SkyEditText editText = (SkyEditText)v;
			// Leading and trailing spaces are removed before validation, so "  Road  " is checked
			// and used as "Road".
			String strResult = editText.getText().toString().trim();
	
			PlaylistMakeErrorType resultCode = mDBInterfacePlaylist.checkPlaylist(mPageInfo.getCategoryTypeWithCntsType(), strResult);
	
			switch ( resultCode ) {
				case ERROR_NONE:
		            MLog.i("start MakePlaylist:" + strResult);
		            // Add-to-cart creates the playlist here and reports to the listener; the plain
		            // command instead hands the name to an activity launch and creates nothing in
		            // this class.
		            if( mCommand == MAKE_PLAYLIST_ADD_CART ) { 
						PlaylistMakeErrorType makeResult = mDBInterfacePlaylist.makePlaylist(mPageInfo.getCategoryTypeWithCntsType(), strResult);
						// The listener receives the creation result together with the ID carried
						// by the earlier check result.
						mListener.onMakePlaylistComplete(makeResult, resultCode.getPlaylistID());
		        	}
		        	else {
		        		LaunchActivity.startMakePlaylist(mContextServiceWrapper.getActivity(), mPageInfo, strResult);
		        	}
					break;
		
				case ERROR_DUPLICATION:
					ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupPlaylistNameDuplicated);
					retryMakePlaylistDialog();
					break;
		
				case ERROR_NO_NAME:
					ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupNoNameError);
					retryMakePlaylistDialog();
					break;
		
				case ERROR_TOO_LONG:
					ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupTooLongName);
					retryMakePlaylistDialog();
					break;
					
				case ERROR_EMOJI_CHAR:
					ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.list_popup_emoji_error_makeplaylist);
					retryMakePlaylistDialog();
					break;
	
				// Unknown errors show a toast without reopening the dialog, which ends the flow.
				case ERROR_UNKNOWN:
					ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupFailToMakePlaylist);
					break;
			}
		}
		else if( mCommand == RENAME_PLAYLIST ) {
			SkyEditText editText = (SkyEditText)v;
			String strResult = editText.getText().toString().trim();
			PlaylistMakeErrorType resultCode = PlaylistMakeErrorType.ERROR_NONE;
			
			// An empty name is rejected here without calling the database.
			if( TextUtils.isEmpty(strResult) ) {
				resultCode = PlaylistMakeErrorType.ERROR_NO_NAME;
			} else {
				resultCode = mDBInterfacePlaylist.renamePlayList(mPageInfo.getCategoryTypeWithCntsType(), mRenameTargetPlaylistID, strResult);
				MLog.i("renamePlaylist:" + strResult);
			}

				switch (resultCode) {
					case ERROR_NONE:
						ListUtil.showToast( mContextServiceWrapper.getActivity(), R.string.popupRenamed );
						break;
					case ERROR_NO_NAME:
						ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupNoNameError);
						retryRenamePlaylistDialog(mOldPlaylistName);
						break;
					case ERROR_TOO_LONG:
						ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupTooLongName);
						retryRenamePlaylistDialog(mOldPlaylistName);
						break;
					case ERROR_DUPLICATION:
						// Renaming to the current name comes back as a duplicate from the
						// database; this comparison separates that case from a clash with another
						// playlist.
						if( !strResult.equals(mOldPlaylistName) ) {
							ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupPlaylistNameDuplicated);
							retryRenamePlaylistDialog(mOldPlaylistName);
						} else {
							// unchanged name is reported as renamed
							ListUtil.showToast( mContextServiceWrapper.getActivity(), R.string.popupRenamed );
						}
						break;
					case ERROR_UNKNOWN:
						ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.popupFailToMakePlaylist);
						break;
					case ERROR_EMOJI_CHAR:
						ListUtil.showToast(mContextServiceWrapper.getActivity(), R.string.list_popup_emoji_error_renameplaylist);
						retryRenamePlaylistDialog(mOldPlaylistName);
						break;			
				}

			// Runs after every rename outcome, including those that reopened the dialog, so the
			// callback can fire more than once in one rename session.
			if( mCallback != null ) mCallback.onSelectMenuResult( 32, resultCode.isSuccess(), null );
		}
	}
}
