/*
 * Callback that receives parsed lyrics text, or null when none exist.
 */
package com.almero.app.music.lyrics;

public interface ILyricsParserListener {
	void onLyricsParseEnd(final String lyrics);
}
