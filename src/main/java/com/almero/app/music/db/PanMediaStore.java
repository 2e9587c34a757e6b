/*
 * Holds column-name constants for audio rows beyond the platform MediaStore set, and maps a
 * CategoryType to the column names a playlist query needs. Each PlayListWrapper getter checks
 * isUBoxCategory first, then specific playlist categories. Four of the six throw RuntimeException
 * for any other category. The play-order and member-media getters fall back to one fixed name.
 */
package com.almero.app.music.db;

import com.almero.app.music.list.DefListCommon;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.almero.app.music.list.DefListCommon.CategoryType;

public class PanMediaStore {
	public static final String AUTHORITY = "media";
	private static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";
	
	/**
	 * Extends the platform audio columns. Interface fields are implicitly public static final, so
	 * constants written without public are as visible as the rest.
	 */
	public interface AudioColumnsEx extends MediaStore.Audio.AudioColumns {
		static final String ORIG_ID = "orig_id";
		static final String CURSOR_POSITON = "cursor_position";
		static final String LAST_ID = "last_id";
		
        static final String SONG_ID = "song_id";
        
        static final String ALBUM_ID = "album_id";
        static final String SIMILAR_ID = "similar_id"; 
        static final String SIMILAR_TYPE = "similar_type";
        static final String SIMILAR_TITLE = "similar_title";
        static final String SIMILAR_CMP_ARTIST = "similar_cmp_artist";
        static final String SIMILAR_CMP_TITLE = "similar_cmp_title";
        
        static final int PLAYLIST_SEPERATOR_TYPE_DEFAULT = -101;
        static final int PLAYLIST_SEPERATOR_TYPE_NORMAL = -102;
        static final int ALBUM_ARTIST_SEPERATOR_TYPE = -100;
        
        public static final String BUCKET_ID = "bucket_id";
        public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
               
        public static final String PLAY_COUNT = "play_count";
        public static final String RATING = "rating";
        public static final String DISC_NUMBER = "disc_number";
        public static final String COPYRIGHT = "copyright";
        public static final String SEPERATOR_TYPE = "seperator_type";
	}
	
	/**
	 * Column names for folder rows; BUCKET_DATA is _data, the name MediaStore uses for a file path
	 * column.
	 */
	public static final class Folder implements BaseColumns {
		public static final String BUCKET_ID = "bucket_id";
		public static final String BUCKET_DISPLAY_NAME = "bucket_display_name";
		public static final String BUCKET_DATA = "_data";
	}

	/**
	 * Empty class that exposes the AudioColumnsEx and inherited MediaStore audio constants under a
	 * class name, as in AudioEx.SONG_ID.
	 */
	public static final class AudioEx implements AudioColumnsEx {
		
	}
	
	public static final class PlayListWrapper {
		
		/**
		 * UBox categories get _id, and playlists or shortcuts get BaseColumns._ID, which is also
		 * _id; any other category throws.
		 */
		public static String getColumnPlaylistID( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "_id";
			else if( type == CategoryType.CATEGORY_PLAYLIST || type == CategoryType.CATEGORY_SHORTCUT ) {
			    return BaseColumns._ID;
			}
			else
				throw new RuntimeException( " getColumnPlaylistID " + " category:" + type );
		}
		
		/**
		 * Three-way split shared by the name and date getters: UBox categories first, then
		 * playlist or shortcut, else a RuntimeException naming the category.
		 */
		public static String getColumnPlaylistName( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "playlist_name";
			else if( type == CategoryType.CATEGORY_PLAYLIST || type == CategoryType.CATEGORY_SHORTCUT )
			    return "name";
			else
				throw new RuntimeException( " getColumnPlaylistName " + " category:" + type );
		}

		/**
		 * No error branch: every category that is not UBox, playlist or otherwise, gets
		 * play_order.
		 */
		public static String getColumnPlaylistMemberPlayOrder( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "playlist_order";
			return "play_order";
		}

		public static String getColumnPlaylistMemberMediaID( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "map_file_id";
			return "audio_id";
		}

		/**
		 * Unlike the name and date getters, only CATEGORY_PLAYLIST_SONG gets a non-UBox name here;
		 * playlist and shortcut categories throw.
		 */
		public static String getColumnPlaylistMemberPlaylistID( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "map_playlist_id";
			else if( type == CategoryType.CATEGORY_PLAYLIST_SONG )
				return "playlist_id";
			else
				throw new RuntimeException( " getColumnPlaylistMemberPlaylistID " + " category:" + type );
		}
		
		public static String getColumnPlaylistDateAdded( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "data_added";
			else if( type == CategoryType.CATEGORY_PLAYLIST || type == CategoryType.CATEGORY_SHORTCUT )
			    return "date_added";
			else
				throw new RuntimeException( " getColumnPlaylistDateAdded " + " category:" + type );
		}
		
		public static String getColumnPlaylistDateModified( CategoryType type ) {
			if( type.isUBoxCategory() ) 
				return "data_modified";
			else if( type == CategoryType.CATEGORY_PLAYLIST || type == CategoryType.CATEGORY_SHORTCUT )
			    return "date_modified";
			else
				throw new RuntimeException( " getColumnPlaylistDateModified " + " category:" + type );
		}
	}

}
