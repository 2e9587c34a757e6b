/*
 * Holds only a log tag; it has no behaviour of its own.
 */
package com.almero.app.music.library.helper;

public class SearchHelper {
	private final static String TAG = "SearchHelper";
}
