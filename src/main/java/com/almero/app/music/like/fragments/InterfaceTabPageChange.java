/*
 * Callbacks a fragment implements for tab selection, tab deselection and fragment replacement with
 * loading flags.
 */
package com.almero.app.music.like.fragments;

public interface InterfaceTabPageChange {

	public abstract void onTabPageChanged();

	public abstract void onTabPageUnselected();
	
	public abstract void onReplaceFragment(boolean startDataLoading, boolean isNewSearch);

}
