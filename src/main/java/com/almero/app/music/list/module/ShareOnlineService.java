/*
 * Checks connectivity before an online share and shows the matching dialog. shareOnlineService()
 * records the media ID and title. With no connection it shows a network-unavailable notice. It
 * shows a mobile-data warning with a remember checkbox when data is on, Wi-Fi is off and the
 * connect_data_notification preference is true. The anonymous callback tracks the checkbox and, on
 * Yes, writes the preference so later calls can skip the warning. mNetworkCheckDialog holds a
 * single dialog, and any previous one is dismissed before a new one is shown.
 */
package com.almero.app.music.list.module;

import android.content.DialogInterface;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.listener.ISelectMenuCallback;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.ListUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.SkyDialogFragment;
import com.almero.multimedia.common.Util;

public class ShareOnlineService {
    IContextServiceWrapper mContextServiceWrapper;
    private SkyDialogFragment mNetworkCheckDialog;
    ISelectMenuCallback mCallback;
    
    /**
     * Mirrors the dialog's checkbox; reset to false whenever the popup list is dismissed.
     */
    private boolean mIsSelected = false;
    
    private String mShareTitle;
    private long mShareMediaID;
    private ListUtils.OnDialogTwoButtonOneCheckBoxCallback mOnMelon3GPopupCallback = new ListUtils.OnDialogTwoButtonOneCheckBoxCallback() {
        @Override
        public void onDialogYesSelected(DialogInterface popup) {
            if (mNetworkCheckDialog != null)
                mNetworkCheckDialog.dismissAllowingStateLoss();
            
            // Stores the inverse of the checkbox: ticking it and pressing Yes saves false, so the
            // next call skips the warning; No leaves the preference unchanged.
            MusicLibraryUtils.setPreference(mContextServiceWrapper.getActivity(), "connect_data_notification", !mIsSelected);
            MLog.w(" #### onDialogYesSelected ");
        }

        @Override
        public void onDialogNoSelected(DialogInterface popup) {
            if (mNetworkCheckDialog != null)
                mNetworkCheckDialog.dismissAllowingStateLoss();
            MLog.w(" #### onDialogNoSelected ");
        }

        @Override
        public void onChkBoxChanged(View v, boolean isChecked) {
            mIsSelected = isChecked;
            MLog.w(" #### onChkBoxChanged ");
        }

		@Override
		public void onPopupListDismiss(DialogInterface popu) {
			mIsSelected = false;
			MLog.w(" #### onPopupListDismiss ");
		}
            
    };

    public ShareOnlineService(IContextServiceWrapper context, ISelectMenuCallback listener) {
        super();
        mContextServiceWrapper = context;
        mCallback = listener;
    }
    
    public void shareOnlineService(long mediaID, String mediaTitle) {
        mShareTitle = mediaTitle;
        mShareMediaID =mediaID;
        MLog.i("shareOnlineService:" + mShareTitle);
        if(Util.chkNetworkEnable(mContextServiceWrapper.getActivity())) {
            if(MusicLibraryUtils.is3GDataConnected(mContextServiceWrapper.getActivity()) && !MusicLibraryUtils.isWIFIDataConnected(mContextServiceWrapper.getActivity())) {
                // Defaults to true, so the warning shows until the user has opted out.
                boolean is3gconnectNoti = MusicLibraryUtils.getPreference(mContextServiceWrapper.getActivity(), "connect_data_notification" ,true);
                if(is3gconnectNoti) {
                    // Dismissing with state loss allowed avoids an exception if the activity state
                    // was already saved.
                    if (mNetworkCheckDialog != null)
                        mNetworkCheckDialog.dismissAllowingStateLoss();
                    mNetworkCheckDialog = SkyDialogFragment.showCheckboxAskPopupList(
                            mContextServiceWrapper.getActivity(),
                            R.string.Information, R.string.popup3GNetworkWarning,
                            R.string.popupRememberDecision, 1,
                            mOnMelon3GPopupCallback);
                    return;
                }
            }
        } else {
            if (mNetworkCheckDialog != null)
                mNetworkCheckDialog.dismissAllowingStateLoss();
            mNetworkCheckDialog = SkyDialogFragment.showInformPopupList(
                    mContextServiceWrapper.getActivity(), R.string.Information,
                    R.string.popupNetworkUnavailable, 3, null, null);
        }
    }

}
