/*
 * Gathers the events a list fragment receives, inheriting the IMTPCallback, IPlayStatusCallback
 * and IMediaScannerCallback events and adding hooks for user presence, touch-lock release, content
 * database changes, view hierarchy changes, clearing the selection, service connection and
 * session-change intents.
 */
package com.almero.app.music.list.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;

import com.almero.app.music.list.listener.IMTPCallback;
import com.almero.app.music.list.listener.IMediaScannerCallback;
import com.almero.app.music.list.listener.IPlayStatusCallback;

public interface IFragmentCommonCallback extends IMTPCallback, IPlayStatusCallback, IMediaScannerCallback {
    void onUserPresent();

    void onTouchLockFreed(long tag);

    void onContentsDBChanged(boolean bOldFinished, Uri uri);

    void onViewHierachyChanged(boolean createView, View parent, View child);

    void onClearSelection();

    void onServiceConnected(ComponentName className, IBinder service);

    void OnUBoxSessionChanged(Intent intent);

}
