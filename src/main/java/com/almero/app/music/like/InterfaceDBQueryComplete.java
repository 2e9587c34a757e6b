/*
 * Callback interface that hands a song ID and an item ID to its implementer.
 */
package com.almero.app.music.like;

public interface InterfaceDBQueryComplete {
	void onCompleteDBQuerySongID(String songID);
	void onSetWebLyricsQueryItemID(String itemID);
}
