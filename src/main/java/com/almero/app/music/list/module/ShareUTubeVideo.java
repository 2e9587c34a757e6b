/*
 * Starts a video-app search for the selected song and reports through the callback whether an
 * activity could handle it.
 */
package com.almero.app.music.list.module;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;

import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.list.listener.ISelectMenuCallback;

public class ShareUTubeVideo  implements Runnable {
    IContextServiceWrapper mContextServiceWrapper;
    SelectManager.ContentSelectInfo mSelectContentsInfo;
    ISelectMenuCallback mCallback;

    public ShareUTubeVideo(IContextServiceWrapper context, SelectManager.ContentSelectInfo selectContentsInfo, ISelectMenuCallback callback) {
        super();
        mContextServiceWrapper = context;
        mSelectContentsInfo = selectContentsInfo;
        mCallback = callback;
    }
    
    @Override
    public void run() {
        //searchUTube
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage("com.google.android.youtube");
        // The query joins title and artist with a space, so title "Intro" and artist "Band" give
        // "Intro Band"; both are also passed as separate media extras.
        intent.putExtra(SearchManager.QUERY, mSelectContentsInfo.mCntInfo.szTitle+ " "+mSelectContentsInfo.mCntInfo.szArtist);
        intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, mSelectContentsInfo.mCntInfo.szArtist);
        intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, mSelectContentsInfo.mCntInfo.szTitle);
        // CLEAR_TASK only takes effect together with NEW_TASK, and replaces any existing task of
        // the target app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        
        // Resolving first avoids ActivityNotFoundException when the package is missing; result
        // code 256 is reported true only if the activity was started.
        if (mContextServiceWrapper.getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
            mContextServiceWrapper.getActivity().startActivity(intent);
            mCallback.onSelectMenuResult(256, true, null);
        }else {
            mCallback.onSelectMenuResult(256, false, null);
        }
    }
}
