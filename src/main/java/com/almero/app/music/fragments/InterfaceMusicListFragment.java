/*
 * Contract for music list page fragments: lets the host pass them options-menu events, page
 * selection and unselection, a selection menu, numbered play commands, and media-scan start and
 * stop calls.
 */
package com.almero.app.music.fragments;

import android.view.Menu;
import android.view.MenuItem;

import com.almero.app.music.view.CustomSelectionMenu;

public interface InterfaceMusicListFragment{
	
	int CMD_PLAY_ALL = 1;
	int CMD_PLAY_MOSTPLAYED = 2;
	int CMD_PLAY_RECENTLY_ADDED = 3;
	public boolean prepareOptionsMenuInFragment(Menu menu);
	public boolean processOptionsMenuInFragment(MenuItem item);
	public int[] getSelectedCount();
	public void setCustomSelectionMenu(CustomSelectionMenu customMenu);
	public void onPageSelected();
	public void onPageUnSelected();
	public void doCommand(int command);
	public void startMediaScanning();
	public void stopMediaScanning();
}
