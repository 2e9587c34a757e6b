/*
 * Declares three scroll-state queries, implemented by SkyListView and SkyExpandableListView.
 */
package com.almero.app.music.view;

public interface SkyScrollState {
	public boolean isFastScrollOverlayPopupVisible();
	public boolean isFastScrollerVisible();
	public boolean isScrolling();
}
