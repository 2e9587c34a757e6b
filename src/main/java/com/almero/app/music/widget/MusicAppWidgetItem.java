package com.almero.app.music.widget;

import com.almero.app.music.list.MusicItemInfo;

/**
 * One queue item as the widget factories hold it, one per row of the stack or list.
 */
public class MusicAppWidgetItem {
	public MusicItemInfo mSimpleWidgetItem;

	public MusicAppWidgetItem(MusicItemInfo item) {
		mSimpleWidgetItem = item;
	}
}
