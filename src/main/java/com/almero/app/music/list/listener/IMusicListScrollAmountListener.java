/*
 * Reports a scroll change with new and old offsets plus a depth value.
 */
package com.almero.app.music.list.listener;

public interface IMusicListScrollAmountListener {
	public void onScrollChangedAmount(int l, int t, int oldl, int oldt, int depth);
}
