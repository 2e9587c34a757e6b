/*
 * Read-only queries for a list's scrolling and fast-scroll overlay state.
 */
package com.almero.app.music.list.component.view;

public interface IMusicListScrollState {
	public boolean isScrolling();
	public boolean isFastScrollOverlayPopupVisible();
	public boolean isFastScrollerVisible();
}
