/*
 * Declares the mini player control: it takes playback status updates and the service connection,
 * is shown or hidden with option flags and animation, and reports now-playing button taps through
 * its Callback.
 */
package com.almero.app.music.library;

import android.content.Intent;

import com.almero.app.music.service.IMusicPlaybackService;

public interface IListMiniPlayer {

    /**
     * Bit flags that combine with OR, as 0x01 | 0x02 = 0x03, for show, hide, addOptions and
     * removeOptions.
     */
    public static final int OPTION_FORCE_TO_HIDE = 0x01;
    public static final int OPTION_ACTION_MODE = 0x02;
    
    public void setCallback(Callback callback);
    public void onPlayingStatusChanged(Intent i);
    public void onServiceConnected(IMusicPlaybackService service);

    public void show(int options, boolean animate);
    public void hide(int options, boolean animate);
    public boolean isActivated();
    public void addOptions(int options);
    public void removeOptions(int options);
    
    public interface Callback {
        void onNowPlayingButtonClicked();
    }
}
