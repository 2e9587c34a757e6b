/*
 * Removes a set of IDs from the playback service's queue. If the caller's wrapper has no service
 * yet, it binds to the playback service itself. The constructor copies the IDs and starts any
 * needed bind. run() then waits for onServiceConnected to release mServiceConnectionLock, calls
 * removeQueues and unbinds. The two latches are the only link between the binding callbacks and
 * run(), so run() must come after construction and off the main thread, where connection callbacks
 * are delivered.
 */
package com.almero.app.music.list.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.almero.app.music.list.fragment.IContextServiceWrapper;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RemoveQueue implements Runnable, ServiceConnection{
    boolean mDebug = false;
    
    /**
     * Set only by onServiceConnected, so it stays null when the wrapper already supplied a
     * service.
     */
    IMusicPlaybackService mIService;
    
    IContextServiceWrapper mContextServiceWrapper;
    
    DefListCommon.CategoryType mCategory;

    long[] mDeleteList;

    
    /**
     * Both latches stay null unless the constructor bound its own connection, and run() uses that
     * to decide whether to wait and unbind.
     */
    CountDownLatch mServiceConnectionLock = null;
    CountDownLatch mServiceDisConnectionLock = null;
    
    public RemoveQueue(IContextServiceWrapper context, DefListCommon.CategoryType category, ArrayList<Long> tmpList) {
        super();
        mContextServiceWrapper = context;
        mCategory = category;
        // Copied into a primitive array now, so later changes to tmpList do not change what is
        // removed; a null element throws NullPointerException during unboxing.
        mDeleteList = new long[tmpList.size()];
        for(int i=0; i < tmpList.size(); i++) {
            mDeleteList[i] = tmpList.get(i);
        }
        // Bind our own connection when the wrapper has no service yet
        if(mContextServiceWrapper.getService() == null){
            mServiceConnectionLock = new CountDownLatch(1);
            mServiceDisConnectionLock = new CountDownLatch(1);
            // BIND_AUTO_CREATE creates the service if needed, so onServiceConnected always fires.
            mContextServiceWrapper.getActivity().bindService(new Intent(mContextServiceWrapper.getActivity(), MusicPlaybackService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    
    @Override
    public void run() {
        if(mDebug) {
            MLog.i("DBInterfaceCommon", "RemoveQueue:start");
        }
        
        if(mServiceConnectionLock != null) {
            try {
                mServiceConnectionLock.await();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        
        // Playlist categories skip the removal, but a connection bound here is still released
        // below.
        if(mCategory != DefListCommon.CategoryType.CATEGORY_PLAYLIST_SONG && mCategory != DefListCommon.CategoryType.CATEGORY_PLAYLIST) {
            try {
                if(mDebug) {
                    MLog.list("DBInterfaceCommon", "removeQueues", mDeleteList);
                }
                // Uses the wrapper's service if it has one by now; otherwise falls back to the
                // binder from this object's own connection.
                if(mContextServiceWrapper.getService() == null) {
                    mIService.removeQueues(mDeleteList);
                } else {
                    mContextServiceWrapper.getService().removeQueues(mDeleteList);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if(mDebug) {
            MLog.i("DBInterfaceCommon", "RemoveQueue:unbind");
        }
        if(mServiceDisConnectionLock != null) {
            mContextServiceWrapper.getActivity().unbindService(this);
            try {
                // Waits at most 800 ms for the disconnect callback, so run() does not block
                // without limit after unbinding.
                mServiceDisConnectionLock.await(800, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        MLog.i("DBInterfaceCommon", "RemoveQueue:end");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if(mDebug) MLog.i("DBInterfaceCommon", "RemoveQueue:onServiceConnected");
        // The binder is cast directly, which only works when the returned binder object itself
        // implements IMusicPlaybackService.
        mIService = (IMusicPlaybackService) service;
        mServiceConnectionLock.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if(mDebug) MLog.i("DBInterfaceCommon", "RemoveQueue:onServiceDisconnected");
        mServiceDisConnectionLock.countDown();
    }
}
