/*
 * Column-name constants for an account record and the three media tables, grouped per table in
 * nested interfaces. QueryMaker builds its CREATE TABLE statements from the image, video and audio
 * groups, so these strings are the real SQL column names, and changing one renames a column in
 * every new table. Fields declared in an interface are implicitly public, static and final.
 */
package com.skt.tcloud.lib.database;

public interface TcloudColums {
	
	/**
	 * Holds the interface's simple name.
	 */
	public final String LOG_TAG = TcloudColums.class.getSimpleName();
	
	/**
	 * Keys for the account record. No statement in QueryMaker uses them.
	 */
	public static interface AccountColumn{
		 public static final String PW = "pw";
		 public static final String SESSION = "session";
		 public static final String ID = "id";
		 public static final String IS_AUTO_LOGIN = "isAutoLogin";
	}	

	/**
	 * Every constant here is a column of createImagesTable. Many values equal the names Android's
	 * MediaStore uses, such as _id, _data, _display_name and _size.
	 */
	public static interface ImagesColumn{
		 public static final String _ID = "_id";
		 public static final String CONTENTS_ID = "contents_id";
		 public static final String DATA = "_data";		 
		 public static final String SIZE = "_size";
		 public static final String DISPLAY_NAME = "_display_name";
		 public static final String MIME_TYPE = "mime_type";
		 public static final String TITLE = "title";
		 public static final String DATE_ADDED = "date_added";		 
		 public static final String DATE_MODIFIED = "date_modified";
		 public static final String DESCRIPTION = "description";
		 public static final String LATITUDE = "latitude";
		 public static final String LONGITUDE = "longitude";
		 /**
		  * Spelled without an underscore, unlike date_added and date_modified, and it is the same
		  * in all three groups that declare it.
		  */
		 public static final String DATE_TAKEN = "datetaken";
		 public static final String ORIENTATION = "orientation";
		 public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";
		 public static final String SD_SERIAL = "sd_serial";
		 public static final String THUMBNAIL_URI = "thumbnail_uri";
		 public static final String OBJECT_ID = "object_id";
		 public static final String WIDTH = "width";
		 public static final String HEIGHT = "height";
		 public static final String TAG_ID = "tag_id";
		 public static final String TAG_NAME = "tag_name";
	}

	/**
	 * The names from _ID through IS_SMI are exactly the columns createVideoTable declares, in the
	 * same order.
	 */
	public static interface VideoColumn{
		 public static final String _ID = "_id";
		 public static final String DATA = "_data";		 
		 public static final String CONTENTS_ID = "contents_id";		 
		 public static final String DISPLAY_NAME = "_display_name";		 
		 public static final String SIZE = "_size";
		 public static final String MIME_TYPE = "mime_type";	 
		 public static final String DATE_ADDED = "date_added";		 
		 public static final String DATE_MODIFIED = "date_modified";
		 public static final String TITLE = "title";
		 public static final String DURATION = "duration";
		 public static final String RESOLUTION = "resolution";
		 public static final String DATE_TAKEN = "datetaken";
		 public static final String MINI_THUMB_MAGIC = "mini_thumb_magic";
		 public static final String RESUME_POS = "resume_pos";
		 
		 public static final String THUMBNAIL_URI = "thumbnail_uri";
		 public static final String BOOKMARK = "bookmark";
		 public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
		 public static final String BUCKET_ID = "bucket_id";
		 
		 public static final String OBJECT_ID = "object_id";
		 public static final String TAG_ID = "tag_id";
		 public static final String TAG_NAME = "tag_name";
		 public static final String IS_SMI = "is_smi";
		 
										// Not part of the video table schema
		 public static final String DESCRIPTION = "description";
		 /**
		  * These differ from the audio table's artist_name and album_name, so the two groups
		  * cannot share keys for those fields.
		  */
		 public static final String ARTIST = "artist";
		 public static final String ALBUM = "album";
		 public static final String LANGUAGE = "language";
		 
		 public static final String TAGS = "tags";
		 public static final String IS_PRIVATE = "isprivate";		 						
	}
	
	/**
	 * Every constant except ALBUM_ART is a column of createAudioMetaTable, in the same order. A
	 * query on that table that names album_art would fail because no such column exists.
	 */
	public static interface AudioMetaColumn{
		 public static final String _ID = "_id";
		 public static final String DATA = "_data";
		 public static final String DISPLAY_NAME = "_display_name";
		 public static final String CONTENTS_ID = "contents_id";
		 public static final String SIZE = "_size";
		 public static final String MIME_TYPE = "mime_type";
		 public static final String DATE_ADDED = "date_added";
		 public static final String DATE_MODIFIED = "date_modified";
		 public static final String TITLE = "title";
		 public static final String TITLE_KEY = "title_key";
		 public static final String DURATION = "duration";		 
		 public static final String ARTIST_NAME = "artist_name";
		 public static final String COMPOSER = "composer";
		 public static final String ALBUM_NAME = "album_name";
		 public static final String TRACK = "track";
		 public static final String YEAR = "year";
		 public static final String IS_RINGTONE = "is_ringtone";
		 public static final String IS_MUSIC = "is_music";
		 public static final String IS_ALARM = "is_alarm";
		 public static final String IS_NOTIFICATION = "is_notification";
		 public static final String YEAR_NAME = "year_name";
		 public static final String GENRE_NAME = "genre_name";
		 public static final String THUMBNAIL_URI = "thumbnail_uri";
		 public static final String OBJECT_ID = "object_id";
		 public static final String TAG_ID = "tag_id";
		 public static final String TAG_NAME = "tag_name";
		 public static final String ALBUM_ART = "album_art";
	}
}
