/*
 * Starts an external search for a track after showing a data-network warning dialog.
 * startOnlineService stores the item and shows DataNetworkWarningDialog, handing it a Runnable
 * that sends a search intent built from the title and artist. terminate and reLayout forward to
 * the popup list and dialog only when they exist, so they are safe to call before anything was
 * shown.
 */
package com.almero.app.music.assist;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.component.ContextServiceWrapper;
import com.almero.app.music.list.component.DataNetworkWarningDialog;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.view.SkyMusicPopupList;

public class MusicOnlineControl implements ListUtils.OnDialogInformationCallback {
	private Context mContext;
	private MusicItemInfo mItem;
	DataNetworkWarningDialog mDataNetworkWarningDialog;
	private static final int FEED_TYPE_OTHER_VENDORS = 3;
	private int mVendorType;

	private SkyMusicPopupList mSkyMusicPopupList = null;

	public MusicOnlineControl(Context context) {
		mContext = context;
	}

	public void terminate() {
		if (mSkyMusicPopupList != null) {
			mSkyMusicPopupList.dismiss();
		}

		if (mDataNetworkWarningDialog != null)
			mDataNetworkWarningDialog.hideDialog();
	}

	public void reLayout() {
		if (mSkyMusicPopupList != null) {
			mSkyMusicPopupList.reLayout();
		}
	}

	/**
	 * The item is kept in a field because the launch happens later from the dialog's Runnable; a
	 * second call before that replaces the item the pending Runnable will use.
	 */
	public void startOnlineService(MusicItemInfo item) {
		mItem = item;

		Show3gPopupWarningAndStartOnlineService();
	}

	private void StartOnlineServiceActivity() {
		if (mItem != null) {		// YouTube search for title and artist
			try {
				// The query is the title and artist joined by a space, e.g. "Song Artist";
				// NEW_TASK with CLEAR_TASK starts the target in a fresh task. If no matching
				// activity exists, the caught exception shows a toast instead.
				Intent intent = new Intent(Intent.ACTION_SEARCH);
				intent.setPackage("com.google.android.youtube");
				intent.putExtra(SearchManager.QUERY, mItem.getTitle() + " " + mItem.getArtist());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MusicUtils.showToast(mContext, R.string.popupNoAppToExcute);
			}
		}
	}
	
	private void Show3gPopupWarningAndStartOnlineService() {
		// A new dialog is created on every call and stored so terminate hides the latest one; the
		// cast requires mContext to be an Activity.
		mDataNetworkWarningDialog = new DataNetworkWarningDialog(new ContextServiceWrapper( (Activity)mContext, null));
		mDataNetworkWarningDialog.showDialog(new Runnable() {
			
			@Override
			public void run() {
				StartOnlineServiceActivity();
			}
		});
	}
	private boolean checkPreferenceOnlineServiceAvailable() {
		return MusicLibraryUtils.getPreference(mContext, "onlineServiceEnd", false);
	}

	@Override
	public void onDialogDismissed(DialogInterface dialog, int dialog_id) {
		
	}

}
