/*
 * Callbacks a host implements to attach YouTube-play and web-lyrics click actions to a list row's
 * image view.
 */
package com.almero.app.music.like.fragments;

import com.almero.app.music.view.IgnoreParentFocusImageView;

public interface InterfaceTabListItemListener {

	public abstract void onYouTubePlayItem(IgnoreParentFocusImageView iv, final String url);
	public abstract void onWebLyricsShowItem(IgnoreParentFocusImageView iv, final String itemID);


}
