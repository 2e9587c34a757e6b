/*
 * Builds SQL text for three media tables: DROP statements and CREATE TABLE statements whose column
 * names come from the TcloudColums constants. Each method only returns a string; executing it, and
 * running a drop before a create, is left to the caller. The table names are the same literals
 * that TCloudProvider maps its URIs to, so a rename has to change both places.
 */
package com.skt.tcloud.lib.database;

final public class QueryMaker {
	/**
	 * The private constructor leaves the static methods as the only way to use this class.
	 */
	private QueryMaker(){}
	
	/**
	 * IF EXISTS makes the statement succeed even when the table was never created. It ends with ";
	 * " like the other drops.
	 */
	public static String dropAudioMetaTable(){		
		return "DROP TABLE IF EXISTS "
				+ "audio_meta"
				+"; ";
	}
	
	public static String dropImagesTable(){		
		return "DROP TABLE IF EXISTS "
				+ "images"
				+"; ";
	}
	
	public static String dropVideoTable(){		
		return "DROP TABLE IF EXISTS "
				+ "video"
				+"; ";
	}
	
	/**
	 * The audio table. _id is an autoincrementing integer key, and _data and title are NOT NULL,
	 * so the constraint rejects an insert missing either one. Size and the two date columns are
	 * TEXT here, while images and video declare them INTEGER. Duration defaults to 0.
	 */
	public static String createAudioMetaTable(){
		// The columns are joined with commas and the last one runs straight into ");", so a column
		// added at the end needs a comma before it and none after. The empty "" pieces add nothing
		// to the text.
		return "CREATE TABLE "
				+ "audio_meta"
				+ " ( "
				+ TcloudColums.AudioMetaColumn._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT "
				+ ","
				+ TcloudColums.AudioMetaColumn.DATA
				+ " TEXT"
				+ ""
				+ " NOT NULL"
				+ ","
				+ TcloudColums.AudioMetaColumn.DISPLAY_NAME
				+ " TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.CONTENTS_ID
				+ " TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.SIZE
				+ " TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.MIME_TYPE
				+ " TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.DATE_ADDED
				+ " TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.DATE_MODIFIED
				+ " TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.TITLE
				+ " TEXT"
				+ " NOT NULL"
				+ ","
				+ TcloudColums.AudioMetaColumn.TITLE_KEY
				+ " TEXT "
				+ ","
				+ TcloudColums.AudioMetaColumn.DURATION
				+ " INTEGER DEFAULT 0"
				+ ","				
				+ TcloudColums.AudioMetaColumn.ARTIST_NAME
				+ " TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.COMPOSER
				+ " TEXT"
				+ ""
				+ ","
				+ TcloudColums.AudioMetaColumn.ALBUM_NAME
				+ " TEXT "
				+ ","
				+ TcloudColums.AudioMetaColumn.TRACK
				+" TEXT" 				
				+ ","
				+ TcloudColums.AudioMetaColumn.YEAR
				+ " TEXT "
				+ ","
				+ TcloudColums.AudioMetaColumn.IS_RINGTONE
				+" TEXT" 
				+ ","
				+ TcloudColums.AudioMetaColumn.IS_MUSIC
				+" TEXT"
				+ ","
				+ TcloudColums.AudioMetaColumn.IS_ALARM
				+" TEXT" 				
				+ ","
				+ TcloudColums.AudioMetaColumn.IS_NOTIFICATION
				+" TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.YEAR_NAME
				+" TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.GENRE_NAME
				+" TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.THUMBNAIL_URI
				+" TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.OBJECT_ID
				+" TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.TAG_ID
				+" TEXT"
				+ ", "
				+ TcloudColums.AudioMetaColumn.TAG_NAME
				+" TEXT "				
				+ ");";
	}	
	
	/**
	 * The images table. Only _id has a constraint, so a row carrying just some of the values still
	 * inserts. Latitude and longitude are DOUBLE, and size, the dates, orientation, width and
	 * height are INTEGER. Every ImagesColumn constant appears here, though CONTENTS_ID comes
	 * before DATA, unlike in the interface.
	 */
	public static String createImagesTable(){
		return "CREATE TABLE "
				+"images"
				+" ( "
				+TcloudColums.ImagesColumn._ID
				+" INTEGER PRIMARY KEY AUTOINCREMENT"
				+","
				+TcloudColums.ImagesColumn.CONTENTS_ID
				+" TEXT "
				+","
				+TcloudColums.ImagesColumn.DATA
				+" TEXT"
				+","
				+TcloudColums.ImagesColumn.SIZE
				+" INTEGER "
				+","
				+TcloudColums.ImagesColumn.DISPLAY_NAME
				+" TEXT"
				+", "
				+ TcloudColums.ImagesColumn.MIME_TYPE
				+ " TEXT"
				+ ", "
				+ TcloudColums.ImagesColumn.TITLE
				+ " TEXT"
				+ ", "
				+ TcloudColums.ImagesColumn.DATE_ADDED
				+ " INTEGER "				
				+","
				+ TcloudColums.ImagesColumn.DATE_MODIFIED
				+ " INTEGER"
				+ ", "
				+ TcloudColums.ImagesColumn.DESCRIPTION
				+ " TEXT"
				+ ","				
				+ TcloudColums.ImagesColumn.LATITUDE
				+ " DOUBLE"
				+ ", "
				+ TcloudColums.ImagesColumn.LONGITUDE
				+ " DOUBLE"
				+ ", "
				+ TcloudColums.ImagesColumn.DATE_TAKEN
				+ " INTEGER"
				+ ", "
				+ TcloudColums.ImagesColumn.ORIENTATION
				+ " INTEGER"
				+ ", "
				+ TcloudColums.ImagesColumn.MINI_THUMB_MAGIC
				+ " TEXT"	
				+ ","
				+ TcloudColums.ImagesColumn.SD_SERIAL
				+ " TEXT"
				+ ", "
				+ TcloudColums.ImagesColumn.THUMBNAIL_URI
				+ " TEXT"
				+ ", "
				+ TcloudColums.ImagesColumn.OBJECT_ID
				+ " TEXT"
				+ ", "
				+ TcloudColums.ImagesColumn.WIDTH
				+ " INTEGER"
				+ ", "
				+ TcloudColums.ImagesColumn.HEIGHT
				+ " INTEGER"
				+ ", "
				+ TcloudColums.ImagesColumn.TAG_ID
				+ " TEXT"
				+ ", "
				+ TcloudColums.ImagesColumn.TAG_NAME
				+ " TEXT"
				
				+" );";
	}
	
	/**
	 * The video table. _data is NOT NULL, and resume_pos is TEXT with a default of 0. Under
	 * SQLite's type-name rules the LONG on datetaken contains none of the listed keywords, so it
	 * gets NUMERIC affinity. The columns follow the VideoColumn constants in order, ending at
	 * is_smi.
	 */
	public static String createVideoTable(){
		return "CREATE TABLE "
				+ "video"
				+ " ( "
				+TcloudColums.VideoColumn._ID
				+" INTEGER PRIMARY KEY AUTOINCREMENT"
				+","
				+TcloudColums.VideoColumn.DATA
				+" TEXT NOT NULL"
				+", "
				+ TcloudColums.VideoColumn.CONTENTS_ID
				+ " TEXT "
				+","
				+TcloudColums.VideoColumn.DISPLAY_NAME
				+" TEXT"
				+","
				+TcloudColums.VideoColumn.SIZE
				+" INTEGER"
				+","
				+TcloudColums.VideoColumn.MIME_TYPE
				+" TEXT"
				+","
				+TcloudColums.VideoColumn.DATE_ADDED
				+" INTEGER"
				+","
				+TcloudColums.VideoColumn.DATE_MODIFIED
				+" INTEGER"
				+","
				+TcloudColums.VideoColumn.TITLE
				+" TEXT"
				+","
				+TcloudColums.VideoColumn.DURATION
				+" INTEGER"
				+","
				+TcloudColums.VideoColumn.RESOLUTION
				+" TEXT"
				+","
				+TcloudColums.VideoColumn.DATE_TAKEN
				+" LONG"
				+","
				+TcloudColums.VideoColumn.MINI_THUMB_MAGIC
				+" TEXT"
				+","
				+ TcloudColums.VideoColumn.RESUME_POS
				+" TEXT default 0"
				+","
				+ TcloudColums.VideoColumn.THUMBNAIL_URI
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.BOOKMARK
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.BUCKET_DISPLAY_NAME
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.BUCKET_ID
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.OBJECT_ID
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.TAG_ID
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.TAG_NAME
				+ " TEXT"
				+ ", "
				+ TcloudColums.VideoColumn.IS_SMI
				+ " TEXT "
				+" );";
					
	}
	

}
