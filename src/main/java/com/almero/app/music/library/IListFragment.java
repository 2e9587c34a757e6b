/*
 * Declares what the host pushes to each list screen: the connected playback service, playback
 * status intents, search text changes and taps on the bubble-tip layout; getFragmentInfo exposes
 * the screen's settings.
 */
package com.almero.app.music.library;

import android.content.Intent;

import com.almero.app.music.service.IMusicPlaybackService;

public interface IListFragment {
    public FragmentInfo getFragmentInfo();
    public void onServiceConnected(IMusicPlaybackService service);
    public void onPlayingStatusChanged(Intent intent);
    public void onQueryTextChange(final String query, boolean dismissKeyboard);
    public void onBubbleTipDummyLayoutTouched();
}
