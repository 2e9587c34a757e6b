/*
 * Defines the authority, database name and version, table names and column names that
 * MusicQueueProvider uses to build its schema and match URIs. It also offers helpers that build
 * per-song URIs.
 */
package com.almero.app.music.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * for adding and abstracting MusicQueue's Column 
 */
public class MusicQueueStore {
	/** db information **/
	public static final String AUTHORITY = "com.almero.app.music.db.musicqueue";
	/**
	 * Raising this makes the provider's helper run onUpgrade, which rebuilds the tables only when
	 * the stored version is below 14.
	 */
	public static final int DB_VERSION = 14;
	public static final String DB_NAME = "musicqueue.db";

	/** table information **/
	public static final String MUSICQUEUE_TABLE_NAME = "musicqueue";
	public static final String DLNA_QUEUE_TABLE_NAME = "dlnaqueue";
	public static final String CURRENT_PLAYING_TABLE_NAME = "currentPlaying";	
	
	/** it is utility for current Music Playing **/
	public static final class MusicQueue implements MusicQueueColumns {
		/**
		 * Builds songs/<audioId>; the provider treats that last segment as an audioID filter, not
		 * as a position.
		 */
		public static final Uri getContentUri(long audioId) {
			return Uri.parse("content://" + AUTHORITY + "/songs/" + audioId);
		}

		public static final Uri getDLNAUri(long audioId) {
			return Uri.parse("content://" + AUTHORITY + "/dlna/" + audioId);
		}
	}

	public interface MusicQueueColumns extends BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/songs");
		public static final Uri DLNA_URI = Uri.parse("content://" + AUTHORITY + "/dlna");
		public static final String POSITION = "position";
		public static final String CNTS_TYPE = "contentsType";
		public static final String AUDIO_ID = "audioID";

		/**
		 * SKIPCOUNT is stored under the column name retryCount, so raw SQL and cursor lookups must
		 * use that string.
		 */
		public static final String SKIPCOUNT = "retryCount";

		public static final String ALBUM_ID = "albumID";
		/**
		 * Ascending by position, the queue tables' INTEGER PRIMARY KEY.
		 */
		public static final String DEFAULT_SORT_ORDER = POSITION + " ASC";
		public static final String DURATION = "duration";
		public static final String RATE = "rate";
		public static final String URL = "url";

		public static final String ALBUMART_URL = "albumartUrl";

		public static final String DATA = "data";
		
		public static final String TITLE = "title";

		public static final String DISP_TITLE = "disp_title";

		public static final String ARTIST = "artist";

		public static final String ALBUM = "album";
		public static final String SIZE = "size";

		public static final String DATE_MODIFIED = "dateModified";

		public static final String MIME_TYPE = "MimeType";
		
	}

	public interface MusicCurrentPlayColumns extends MusicQueueColumns {
		/**
		 * Hides the inherited songs CONTENT_URI, so MusicCurrentPlayColumns.CONTENT_URI resolves
		 * to the currentPlaySong path instead.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/currentPlaySong");
	}
}
