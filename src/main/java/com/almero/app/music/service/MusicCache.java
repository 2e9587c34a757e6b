/*
 * Holds one shared snapshot of the current track and its playback state: a playing flag, the queue
 * length and position, and the duration. getInstance creates the instance lazily; its plain
 * setters and getters share the fields with no synchronization.
 */
package com.almero.app.music.service;

import android.content.Context;

import com.almero.app.music.list.MusicItemInfo;

public class MusicCache {

    private static MusicCache mInstance = null;
    Context mContext;

    MusicItemInfo mMusicItem;
    boolean mPlaying;
    int mQueueLength, mQueuePosition;
    long mDuration;

    public static MusicCache getInstance(Context context) {
        if (mInstance == null) {
            // Keeps the application context, so the long-lived instance does not hold on to the
            // caller's context.
            mInstance = new MusicCache(context.getApplicationContext());
        }
        return mInstance;
    }

    public MusicCache(Context context) {
        mContext = context;
    }

    public void setMusicItem(MusicItemInfo item){
        // Stores the result of item.clone() rather than the caller's object; item must not be
        // null.
        mMusicItem = item.clone();
    }

    public MusicItemInfo getMusicItem(){
        // Never returns null: before any setMusicItem call, it creates and keeps an empty
        // MusicItemInfo.
        if(mMusicItem == null)
            mMusicItem = new MusicItemInfo();
        return mMusicItem;
    }

    public void setPlayingState(boolean playing){
        mPlaying = playing;
    }

    public boolean isPlaying(){
        return mPlaying;
    }

    public void setQueueLength(int length){
        mQueueLength = length;
    }

    public int getQueueLength(){
        return mQueueLength;
    }

    public void setQueuePosition(int position){
        mQueuePosition = position;
    }

    public int getQueuePosition(){
        return mQueuePosition;
    }

    public void setDuration(long duration){
        mDuration = duration;
    }

    public long getDuration(){
        return mDuration;
    }

	
}
