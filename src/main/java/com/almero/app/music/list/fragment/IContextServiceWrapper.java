/*
 * Gives callers access to a music playback service and the hosting Activity.
 */
package com.almero.app.music.list.fragment;

import android.app.Activity;

import com.almero.app.music.service.IMusicPlaybackService;

public interface IContextServiceWrapper {
	public IMusicPlaybackService getService();
	public Activity getActivity();
}
