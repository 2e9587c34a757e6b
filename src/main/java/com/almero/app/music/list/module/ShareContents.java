/*
 * Builds a share intent for the selected audio items and hands it back through the callback. run()
 * collects URIs from SelectManager and picks SEND for one item or SEND_MULTIPLE for several,
 * capping the batch at 500. It posts each UI step, the toasts and the final onSelectMenuResult, to
 * mHandler. The intent and URI list live in fields because the posted runnables read them after
 * run() has returned.
 */
package com.almero.app.music.list.module;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.almero.app.music.R;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.listener.ISelectMenuCallback;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collection;

public class ShareContents  implements Runnable {
    IContextServiceWrapper mContextServiceWrapper;
    Handler mHandler;
    ISelectMenuCallback mListener;
    Collection<SelectManager.SelectInfo> mSelectContents;

    Intent mSendIntent;
    ArrayList<Uri> mUris;

    public ShareContents(IContextServiceWrapper context, Handler handler, Collection<SelectManager.SelectInfo> selectContents, ISelectMenuCallback listener) {
        super();
        mContextServiceWrapper = context;
        mHandler = handler;
        mListener = listener;
        mSelectContents = selectContents;
    }
    
    @Override
    public void run() {
        mSendIntent = new Intent();
        // The DRM listener can fire during URI collection with only a string resource ID, so its
        // toast is posted to mHandler rather than shown from this thread.
        mUris = SelectManager.getSelectedUriLists(mSelectContents, true, new SelectManager.CheckDrmListListener() {
            @Override
            public void onDrmExists(final int stringID) {
                mHandler.post(new Runnable() {
                    public void run() {
                        ListUtil.showToast(mContextServiceWrapper.getActivity(), mContextServiceWrapper.getActivity().getString(stringID));
                    }
                });
            }
        });
        
        String mimeType = "audio/*";
        
        // One URI goes out as a single EXTRA_STREAM with ACTION_SEND; several need
        // ACTION_SEND_MULTIPLE with a list.
        if(mUris.size() == 1) {
            MLog.i("shareOnlineService:android.intent.action.SEND");
            mSendIntent.setAction(Intent.ACTION_SEND);
            mSendIntent.addCategory(Intent.CATEGORY_DEFAULT);
            mSendIntent.putExtra("exit_on_sent", true);
            mSendIntent.putExtra(Intent.EXTRA_STREAM, mUris.get(0));
            mSendIntent.setType(mimeType);
            
        } else {
            // At most 500 items are shared at once
            if(mUris.size() > 500 ) {
                // Example: 620 selected URIs give newUris with indices 0 to 499; the other 120 are
                // dropped and a toast reports the 500 limit.
                ArrayList<Uri> newUris = new ArrayList<Uri>();
                for (int i = 0; i < 500; i++) {
                    newUris.add(mUris.get(i));
                }
    
                MLog.i("shareOnlineService split share:android.intent.action.SEND_MULTIPLE");

                mHandler.post(new Runnable() {
                    public void run() {
                        ListUtil.showToast(mContextServiceWrapper.getActivity(), String.format(mContextServiceWrapper.getActivity().getString(R.string.list_popup_share_max_over_send), 500));
                    }
                });
    
                mSendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                mSendIntent.putExtra(Intent.EXTRA_STREAM, newUris);
                mSendIntent.setType(mimeType);
                mSendIntent.putExtra("exit_on_sent", true);
            } else if(mUris.size() > 1) {
                MLog.i("shareOnlineService:android.intent.action.SEND_MULTIPLE");
                mSendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                mSendIntent.putExtra(Intent.EXTRA_STREAM, mUris);
                mSendIntent.setType(mimeType);
                mSendIntent.putExtra("exit_on_sent", true);
            } else {
                // With no URIs the intent keeps no action or type, and the callback below reports
                // failure.
                MLog.i("shareOnlineService ERROR");
            }
            
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Result code 64 identifies this share to the listener; success means at least one
                // URI was found, even when the list was cut to 500.
                mListener.onSelectMenuResult(64, mUris.size() > 0, mSendIntent);
            }
        });
    }
}
