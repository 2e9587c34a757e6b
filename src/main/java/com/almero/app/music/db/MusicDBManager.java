/*
 * Gives the music app one place for its content-provider work: counting rows, running list
 * queries, creating, renaming and filling playlists, deleting songs and groups together with their
 * files, translating group IDs to names and back, and starting network chart and feed requests.
 * Most calls get a table Uri, where clause, projection and sort order from MusicDBInfo or
 * LibraryCategoryInfo and pass them to a ContentResolver. Instance methods share the resolver, the
 * context and a main-looper Handler set up in the constructor, and they post service, notification
 * and AT-command work to that Handler. Deletion runs from deleteSongs through deleteSongsPartial
 * one batch at a time, then calls deleteGroupOnly once a group has no children left. Playlist
 * fills first read the existing members so that duplicates are skipped and play orders continue
 * after the last one.
 */
package com.almero.app.music.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.SelectManager.ContentSelectInfo;
import com.almero.app.music.db.SelectManager.GroupSelectInfo;
import com.almero.app.music.db.SelectManager.SelectInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.library.MusicLibraryUtils;
import com.almero.app.music.safebox.SafeBoxManager;
import com.almero.app.music.utils.CountAllRating;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicATCommand;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.utils.MusicSimilartySort;
import com.almero.multimedia.api.ChartInfo;
import com.almero.multimedia.api.VideoFeed;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.common.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class MusicDBManager {

	/**
	 * Status codes from checkPlaylist, makePlaylist and renamePlayList. They are negative because
	 * makePlaylist returns them in place of a playlist ID, and any real ID is zero or above.
	 */
	public static final int ERROR_SUCCESS = 0;	
	public static final int ERROR_UNKNOWN = -1;
	public static final int ERROR_DUPLICATION = -2;
	public static final int ERROR_TOO_LONG = -3;
	public static final int ERROR_NONAME = -4;
	public static final int ERROR_DELETE_NO_CONTENTS = -5;
	public static final int ERROR_DELETE_ERROR = -6;
	
	/**
	 * Outcomes of the two playlist insert methods; saveReAraangedList passes them on to its own
	 * caller unchanged.
	 */
	public static final int RESULT_PLAYLIST_SUCCESS = 0;
	public static final int RESULT_PLAYLIST_SUCCESS_DUPLICATION = 1;
	public static final int RESULT_PLAYLIST_ERROR_DUPLICATION = 2;
	public static final int RESULT_PLAYLIST_NONE_TOADD = 3;
	public static final int RESULT_PLAYLIST_ERROR = 4;
	public static final int RESULT_PLAYLIST_WAIT = 5;

	/**
	 * Return values of the chart and feed request methods. Only SUCCESS means a request was
	 * actually sent.
	 */
	public static final int CHART_CLIENT_RETURN_NETWORK_NOTAVAILABLE = -1;	
	public static final int CHART_CLIENT_RETURN_SUCCESS = 0;
	public static final int CHART_CLIENT_RETURN_REQUEST_FAIL = -2;	
	
	/**
	 * Column names of the in-memory cursor that getRatingGroupCursor builds for the rating group
	 * list.
	 */
	public static final String RATING_ID = "_id";
	public static final String RATING_NAME = "ratingName";
	
	/**
	 * Private outcomes of setContentsValue, which the insert loops count into numAdded and numDup.
	 */
	private static final int RET_ADDED = 0;
	private static final int RET_DUP = 1;
	
	private Context mContext = null;
	/**
	 * Taken from mContext in the constructor. Several methods check it for null before writing,
	 * others use it directly.
	 */
	ContentResolver mCResolver = null;
	
	/**
	 * Hold the last chart request and the last feed search. The cancel method detaches the chart's
	 * listener, and the active check reports whether either object is set.
	 */
	private ChartInfo mChartInfo=null;
	private VideoFeed mVideoFeed=null;
	
	/**
	 * Guards every listener change on the chart and feed objects, so that a cancel cannot run in
	 * the middle of a request that is installing its listener.
	 */
	private Object setListenerLock = new Object();
	/**
	 * Lock supplied by the caller. saveReAraangedList holds it while it reads and rebuilds from
	 * the caller's cursor, so other code that moves that cursor must lock the same object.
	 */
	private Object mCursorLock;
	/**
	 * Handler on the main looper. The delete paths post queue removal, change notifications and AT
	 * commands to it rather than running them on the calling thread.
	 */
	private Handler mMainHandler;
	   
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * The context must not be null: the resolver and the main-looper Handler both come from it
	 * here, and mContext is never reassigned afterwards.
	 */
	public MusicDBManager(Context context, Object cursorLock) {
		MLog.d("MusicDBManager Create()");
		mContext=context;		
		mCResolver = mContext.getContentResolver();
		mMainHandler = new Handler(mContext.getMainLooper());
		mCursorLock = cursorLock;
	}

	/**
	 * Counts matching rows by asking the provider for a single count(*) column, so no row data is
	 * transferred. A null uri or context, or any exception from the query, gives -1; a null or
	 * empty cursor gives 0. Example: 12 rows matching selection return a one-row cursor whose
	 * column 0 holds 12.
	 */
	static public int getDatabaseCount(Context context, Uri uri, String selection, String[] selectArg) {
		int nCount = 0;

		Cursor c = null;
		if (uri == null) {
			return -1;
		}

		if (context == null) {
			return -1;
		}

		ContentResolver cr = context.getContentResolver();
	
		try 
		{
			
			// selection and selectArg go to the provider unchanged, and the count is read from
			// column 0 of the single result row.
			c = cr.query(uri, new String[]{"count(*)"}, selection, selectArg, null);
			
            if (c != null && c.getCount() > 0) {
            	c.moveToFirst();
            	nCount = c.getInt(0);
            }

        } catch (SQLiteException e1) { 
            MLog.e(e1.toString());
            return -1;
        } catch (Exception e2) { 
        	MLog.e(e2.toString());
            return -1;
        } finally {
            if (c != null) {
            	c.close();
            }
        }
		
		MLog.i(uri.toString() + " count = " +nCount);
		
		return nCount;
	}
	
	/**
	 * Counts songs in the track table through GetCountCallable. With no executor the count runs on
	 * the calling thread; otherwise it runs on the executor and the caller waits at most 3
	 * seconds. Interrupts, failures and timeouts are printed and leave the result at 0, so a
	 * failed count looks the same as an empty library. A task that times out is not cancelled and
	 * keeps running on the executor.
	 */
	static public int getContentsCount(Context context, boolean isMusic,ThreadPoolExecutor excutor) {
		GetCountCallable getCountCallable = new GetCountCallable(context,isMusic);
		Future<Integer> mGetCountFuture = null;
		int nCount = 0;
		if(excutor == null){
			try {
				nCount = getCountCallable.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Each call submits a new callable; the Future is local, so only this caller waits on
			// it.
			mGetCountFuture = excutor.submit(getCountCallable);
			
			try {
				nCount = mGetCountFuture.get(3L, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			}   
		}
		return nCount;
	}
    
	/**
	 * Counts the entries of a list description. The rating category has a fixed size. Box
	 * categories are counted by running the full track query and reading the cursor's size.
	 * Everything else runs count(*) on the list's provider uri and where clause. A -1 from
	 * getDatabaseCount is passed through unchanged.
	 */
	static public int getCountList(Context context,LibraryCategoryInfo listInfo) {
    	int count = 0;
    	
    	if ( listInfo.getCategoryType() == LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING ) {
    	    // rating group has six fixed entries
    	    count = 6;
    	} else if(listInfo.isUplusBoxCategory()){
    	        Cursor countCursor = null; 	        
        	// For these categories the whole list is fetched with no row limit (-1) and only its
        	// size is used, rather than a count(*) query.
        	countCursor = MusicDBManager.queryTrackList(context, listInfo.getCategoryType(), listInfo.getEditMode(), -1,listInfo.getExtraValue(), -1);
        	try {
        		if ((countCursor == null) || (countCursor.getCount() <= 0)) {
    	    		count = 0;
        		} else {
        			count = countCursor.getCount();
        		}
        	} finally {
        		if(countCursor != null){
        			countCursor.close();
        			countCursor = null;
        		}
        	}
	    } else {
    		
    		// A search list with empty search text counts 0 without querying, so an empty search
    		// never shows the whole table's size.
    		if (listInfo.isSearchCategory() == true ) {
    		
    		    if ( TextUtils.isEmpty(listInfo.getExtraValue())) {
    		        count = 0;
                } else {
                    count = MusicDBManager.getDatabaseCount(context, listInfo.getProviderUri(), listInfo.getProviderWhere(), null);
                }
            } else {
                count = MusicDBManager.getDatabaseCount(context, listInfo.getProviderUri(), listInfo.getProviderWhere(), null);
            }
    	}
    	
    	return count;
    }

    /**
     * Same rules as the overload above, but the uri and where clause come from MusicDBInfo for the
     * raw category, edit mode, search mode and list ID. There is no special case for an empty
     * search term here.
     */
    static public int getCountList(Context context, int category, int editMode, int searchMode, String listID) {
    	int count;
    	
    	if ( category == LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING ) {
    		count = 6; // rating group has six fixed entries
    	} else if( LibraryCategoryInfo.isUplusBoxCategory(category)) {
    	    Cursor cursor = null;
    	    try {	            
	            cursor = queryTrackList(context, category, editMode, -1, listID, -1);
	            if ( cursor != null) {
	                count = cursor.getCount();
	            } else {
	                count = 0;
	            }	            
	        } finally {
	            if (cursor!= null ) {	                
	                cursor.close();
	                cursor = null;
	            }
	        }
    	    
        } else {
    		Uri tableUri = MusicDBInfo.getUri(category, listID, -1);
			String where = MusicDBInfo.getDefaultWhere(category, editMode, searchMode,listID);
			count = MusicDBManager.getDatabaseCount(context,tableUri,where,null);
    	}
    	
    	return count;
    }
    
	/**
	 * Drops cached grid album art. A null id clears the whole cache; otherwise the plain entry and
	 * the stacked entry for that type and numeric id are removed. An id that is not a number falls
	 * back to clearing every entry of that type.
	 */
	public static void clearGridAlbumart(int PlaylistType, String id) {
		if (id == null) {
			MusicAlbumArt.GridAlbumart.clearCache();
		} else {
			try {
				MusicAlbumArt.GridAlbumart.removeAlbumartCache(PlaylistType,
						Integer.valueOf(id));
				MusicAlbumArt.GridAlbumart.removeStackedAlbumartCache(
						PlaylistType, Integer.valueOf(id));
			} catch (NumberFormatException e) {
				e.printStackTrace();
				MusicAlbumArt.GridAlbumart.removeAlbumartCache(PlaylistType);
				MusicAlbumArt.GridAlbumart.removeStackedAlbumartCache(
						PlaylistType);
			}
		}
	}
    
	/**
	 * Int-id form for callers that already hold a numeric id, so no parsing is needed.
	 */
	private static void clearGridAlbumart(int PlaylistType, int id) {
		MusicAlbumArt.GridAlbumart.removeAlbumartCache(PlaylistType, id);
		MusicAlbumArt.GridAlbumart.removeStackedAlbumartCache(
				PlaylistType, id);
	}
	
		/**
		 * Writes a rating only when Global's custom-database check is true; otherwise it returns 0
		 * without touching the database. playType 1 updates the rating column by _id in
		 * MusicDBInfo's table for 1. playType 2 updates Rating by fileID in the table for 10. Any
		 * other playType also returns 0. The result is the provider's updated-row count.
		 */
		public static int updateRateing(Context context, long auidoID, int playType, int rate){
			int updateRateCount = 0;
		if ( Global.isSKYCustomDB() ) {
			if ( playType == 1 ) {
				Uri tableUri = MusicDBInfo.getUri(1, null, -1);
				String selection = "_id=?";
				String selectionArg[] = { String.valueOf(auidoID)};
				MLog.d("updateRate "+String.valueOf(rate));
				ContentValues values = new ContentValues(1);		
				values.put("rating", rate);
				
				updateRateCount = context.getContentResolver().update(tableUri, values, selection, selectionArg);
				
			}else if ( playType == 2 ) {
				Uri tableUri = MusicDBInfo.getUri(10, null, -1);
				String selection = "fileID=?";
				String selectionArg[] = { String.valueOf(auidoID)};
				MLog.d("updateRate "+String.valueOf(rate));
				ContentValues values = new ContentValues(1);
				values.put("Rating", rate);
				
				updateRateCount = context.getContentResolver().update(tableUri, values, selection, selectionArg);
			}
		}
		return updateRateCount;
		}

		/**
		 * Hands the read-then-write increment in updatePlayCount to the shared executor, so the
		 * caller does not wait on two provider calls. Nothing runs unless Global's custom-database
		 * check is true.
		 */
		public static void updatePlaycount(Context context, long audioID)  {
		if ( Global.isSKYCustomDB() ) {
			updatePlayCount update = new updatePlayCount(context, audioID);
			ExecutorServiceAllocHelper.getExecutor().execute(update);
		}		
	}
    
	/**
	 * Sets a song as the default ringtone. The song's row in the external media store is flagged
	 * as ringtone and alarm, its file path is read back, and the ringtone setting is changed only
	 * if the path passes the content and DRM checks. Returns false if the flag update is
	 * unsupported, the row is missing, or the checks reject the file.
	 */
	static public boolean setRingtone(Context context, long id) {
		   ContentResolver resolver = context.getContentResolver();
		        // Set the flag in the database to mark this as a ringtone
			Uri ringUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
	        try {
	        	ContentValues values = new ContentValues(2);
	        	values.put(AudioColumns.IS_RINGTONE, "1");
	        	values.put(AudioColumns.IS_ALARM, "1");
	        	resolver.update(ringUri, values, null, null);
	        } catch (UnsupportedOperationException ex) {
	            MLog.e("couldn't update ringtone flag for id " + id);
	            return false;
	        }

	        String[] cols = new String[] {
	                MediaStore.Audio.Media._ID,
	                MediaStore.Audio.Media.DATA,
	                MediaStore.Audio.Media.TITLE
	        };

	        // The row is read again here only to get its file path for the checks below.
	        String where = MediaStore.Audio.Media._ID + "=" + id;
	        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,cols, where, null, null);
	        try {
	            if (cursor != null && cursor.getCount() > 0) {
	                // Set the system setting to make this the current ringtone
	            	cursor.moveToFirst();
	            	String szPath = MusicDBInfo.getCursorString(cursor, MediaStore.Audio.Media.DATA);
	            	// 전송 불가 음원, 음원손상일 경우 처리 하지 않음. 
	            	if ( ((TextUtils.isEmpty(szPath) == false) && (!MusicLibraryUtils.isAvailableContents(szPath))) 
	            	        || ( true == Global.isLGUPlus() ? ((TextUtils.isEmpty(szPath) == false) &&(MusicLibraryUtils.IsDrmContents(szPath))) 
	            	                : ( true == Global.isSKTelecom() ? (((TextUtils.isEmpty(szPath) == false) &&(MusicLibraryUtils.IsDrmContents(szPath))) && (!MusicLibraryUtils.IsDrmAvailable(szPath))) : false ))
	            	) {
	            	    // Reached when a non-empty path is not available contents, or when it
	            	    // fails the DRM rule for the current carrier. Under the first Global
	            	    // carrier check, any DRM file is refused; under the second, only DRM files
	            	    // that are not currently usable are refused; other carriers skip the DRM
	            	    // test.
	            	    return false;
	            	} else {
	            	    Uri ringtoneUri = ringUri;
	                    // The ringtone setting stores the song's media-store content uri, not its
	                    // file path.
	                    RingtoneManager.setActualDefaultRingtoneUri(context,RingtoneManager.TYPE_RINGTONE, ringtoneUri);	            	    
	            	}
	            	        
	                return true;
	            }
	            else {
	            	MLog.e("we can't find that song = " + id);
	            }
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	        return false;
	    }
    
    /**
     * Validates a proposed playlist name without creating anything. A null or empty name gives
     * ERROR_NONAME, more than 30 characters gives ERROR_TOO_LONG, and a name that getPlaylistID
     * finds gives ERROR_DUPLICATION. The category goes straight to getPlaylistID, which picks the
     * table from it.
     */
    public int checkPlaylist(int category, String listName ) {
    	int result = ERROR_SUCCESS;
    	
    	if ((listName == null) || (listName.length() == 0)) {
    		result = ERROR_NONAME;
    	} else if ( listName.length () > 30 ) {
    		result = ERROR_TOO_LONG;
    	} else {
    		int listID = this.getPlaylistID(category, listName);
    		if (listID >= 0) {
    			result = ERROR_DUPLICATION;
    		} 
    	}
    	return result;
    }
    
    /**
     * Joins the prefix and the number with one space; prefix P and index 3 give "P 3".
     */
    private String makePlaylistName(String prefix, int index){
        return prefix + " " + index;
    }
    
    /**
     * Suggests the first numbered default playlist name that is still free. All existing names in
     * the chosen table are loaded into a set. Then, for index 1, 2, and so on, the index is tested
     * against four fixed prefixes, and the first index none of them uses is returned with the
     * localized prefix from resources. Example: if "Playlist 1" and "Playlist 2" exist, index 3 is
     * the first free one.
     */
    public String getDefaultPlaylistName(int category){
        
        int playListCategory;
        
        // The two box playlist categories use MusicDBInfo category 11; every other category uses
        // 6. makePlaylist, renamePlayList, getPlaylistID and getPlaylistName repeat this rule.
        if (category == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST || category == LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
            playListCategory = 11;
        } else {
            playListCategory = 6;
        }
           
        
        Hashtable<String,Integer> playListNameTable = new Hashtable <String,Integer>();
        
        Uri playlistUri = MusicDBInfo.getUri(playListCategory, null, -1);
        Cursor cursor = mCResolver.query(playlistUri, null, null, null, null);  
        if(cursor != null && cursor.getCount()>0){
            int playListID;
            String playListName;
           
            for(int i=0; i < cursor.getCount(); i++){
               cursor.moveToPosition(i);
               playListID = cursor.getInt(cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(playListCategory)));
               playListName = cursor.getString(cursor.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(playListCategory)));
               playListNameTable.put(playListName, playListID);
           }
        }
        
        if(cursor != null){
            cursor.close();
        }  
        
        int index = 1;
        String retValue;
        String prefix = mContext.getResources().getString(R.string.TitleDefaultPlaylistPrefix);
        String playlistNameEng;
        String playlistNameKor;
        String playlistNameCH;
        String playlistNameTW;
        
        // All four fixed prefixes are checked whatever the current locale is, so a name created
        // under another language still blocks its index.
        String engPrefix = "Playlist";
        String korPrefix = "재생목록";
        String chPrefix = "播放列表";
        String twPrefix = "播放?單";
        
        // The loop ends because the set is finite: at most as many indices as there are stored
        // names can be taken.
        while(true){
            playlistNameEng = makePlaylistName(engPrefix, index);
            playlistNameKor = makePlaylistName(korPrefix, index);
            playlistNameCH = makePlaylistName(chPrefix, index);
            playlistNameTW = makePlaylistName(twPrefix, index);
            
            if(playListNameTable.containsKey(playlistNameKor)){
                index++;
            } else if(playListNameTable.containsKey(playlistNameEng)){
                index++;
            } else if(playListNameTable.containsKey(playlistNameCH)){
                index++;
            } else if(playListNameTable.containsKey(playlistNameTW)){
                index++;
            } else{
                retValue = makePlaylistName(prefix, index);
                break;
            }
        }
        
        return retValue;
    }
    
    /**
     * Creates a playlist row and returns its new ID, or a negative code: ERROR_NONAME,
     * ERROR_TOO_LONG, or ERROR_DUPLICATION when the name already exists. On success the name and
     * the added time in seconds are inserted, observers of the table are notified, and the ID is
     * read back by name, because the uri returned by insert is not used. With a null resolver the
     * result stays -1, the same value as ERROR_UNKNOWN.
     */
    public int makePlaylist(int category, String listName) {
    	
    	int playlistID = -1;
        int playListCategory = 0;       
        
        if (category == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST || category == LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
            playListCategory = 11;
        } else {
            playListCategory = 6;
        }
    	
    	if ((listName == null) || (listName.length() == 0)) {
    		playlistID = ERROR_NONAME;
    	} else if ( listName.length() > 30 ) {
    		playlistID = ERROR_TOO_LONG;
    	} else {
    		int listID = this.getPlaylistID(playListCategory, listName);
    		if (listID == -1) {
    			ContentValues values = new ContentValues(1);
    			// Seconds since the epoch, cast to int, stored in the date-added column.
    			int modifiedTime = (int) (System.currentTimeMillis()/1000);
    			values.put(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(playListCategory), listName);
    			values.put(MusicDBInfo.PlayListWrapper.getColumnPlaylistDateAdded(playListCategory), modifiedTime);
                Uri tableUri = MusicDBInfo.getUri(playListCategory, null, -1);

    			if (mCResolver != null) {
    			    mCResolver.insert(tableUri, values);
    			    mCResolver.notifyChange(tableUri, null);
    			    playlistID = getPlaylistID(playListCategory, listName);
    			}
    		} else { 
    			// duplication;
    			playlistID = ERROR_DUPLICATION;
    		}
    	}

    	return playlistID;
    }
    
    /**
     * Renames one playlist by ID. A null name throws IllegalArgumentException, and more than 30
     * characters gives ERROR_TOO_LONG. A name held by a different playlist gives
     * ERROR_DUPLICATION; reusing the playlist's own name is allowed and only refreshes its
     * modified time. Returns 0 when the update changed at least one row, otherwise -1. Unlike
     * makePlaylist, an empty name is not rejected here.
     */
    public int renamePlayList(int category, int targetPlaylistId , String newPlayListName) { 
        
        int resultCode = -1;
        
        int playListCategory = 0;
        
        if (category == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST || category == LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
            playListCategory = 11;
        } else {
            playListCategory = 6;
        }
        

        if(newPlayListName == null){
            throw new IllegalArgumentException("renamePlayList (newPlayListName == null)");
        }
        else if (  newPlayListName.length() > 30 ) {
        	resultCode = ERROR_TOO_LONG;
        } else if (true) {
        	int listID = this.getPlaylistID(playListCategory, newPlayListName);
        	
        	if ( ( listID >= 0)  && ( listID != targetPlaylistId ) ) {
        		MLog.w("duplication name" + newPlayListName );
        		resultCode = ERROR_DUPLICATION;
        	} else { 
       
	            MLog.d("try to rename playlist [" + targetPlaylistId + "] to [" + newPlayListName + "]");
	            
	            ContentValues values = new ContentValues(1);
	            int modifiedTime = (int) (System.currentTimeMillis()/1000);
	            values.put(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(playListCategory), newPlayListName);
	            values.put(MusicDBInfo.PlayListWrapper.getColumnPlaylistDateModified(playListCategory), modifiedTime);
	            Uri tableUri = MusicDBInfo.getUri(playListCategory, null, -1);
	            if (mCResolver != null) {
	                // The target ID is written into the condition as a quoted literal and compared
	                // with the category's playlist ID column.
	                String condition = MusicDBInfo.PlayListWrapper.getColumnPlaylistID(playListCategory) + "= \"" + targetPlaylistId + "\"" ;
	                int update_count = mCResolver.update(tableUri, values, condition, null);
	                mCResolver.notifyChange(tableUri, null);
	                MLog.d("renamePlayList update_count(" + update_count + ")");
		            if (update_count> 0) {
		            	resultCode = 0;
		            } 
	            }
	        }
        }

        return resultCode; 
    }
    
    /**
     * Builds one member row holding play order and media ID. PlayListWrapper picks the column
     * names for the category, so the same code serves both member tables.
     */
    private ContentValues setPlaylistColumns(int category, int nPlayOrder , long nAudioID) {

        ContentValues value = new ContentValues();   
       
        value.put(MusicDBInfo.PlayListWrapper.getColumnPlaylistMemberPlayOrder(category), nPlayOrder);
        value.put(MusicDBInfo.PlayListWrapper.getColumnPlaylistMemberMediaID(category), nAudioID);
       
        return value;
    }

    /**
     * Reads the play order of the cursor's last row, or 0 for a null or empty cursor. Callers add
     * 1, so an empty playlist starts at 1, and one whose last row has order 7 continues at 8.
     */
    private int getLastPlayOrder(int nTargetPlaylistID, Cursor cursor, int category) {
    	int index = 0;

    	if( cursor != null && cursor.getCount() > 0) {
        	cursor.moveToLast();
        	index = MusicDBInfo.getCursorInt(cursor, MusicDBInfo.PlayListWrapper.getColumnPlaylistMemberPlayOrder(category));
    	}
    	
		MLog.i(" ==> getLastPlayOrder" + " index[" + index + "]");
	
        return index;
    }

    /**
     * Queues one member row with play order addedPoint unless the audio ID is already in
     * baseAuioIDTable. Returns RET_ADDED or RET_DUP. A negative audio ID throws
     * IllegalArgumentException. The table is only read here, never updated, so the same new song
     * selected twice is queued twice.
     */
    public int setContentsValue(int addedPoint, SelectManager.ContentSelectInfo contentsInfo, ArrayList<ContentValues> contentValuesList, HashMap<Long,Boolean> baseAuioIDTable ) {
			
		int ret = RET_ADDED;
		
		if ( contentsInfo == null || contentsInfo.audioID < 0){
			throw new IllegalArgumentException("Adding Playlist : Not Support AudioID(" + contentsInfo.mCntInfo.szTitle + "). ");
		}

		// A hit in the table means the song is already a member of the target playlist.
		if( baseAuioIDTable.containsKey(contentsInfo.audioID) == false ) {
			contentValuesList.add(setPlaylistColumns(contentsInfo.category, addedPoint, contentsInfo.audioID));
			MLog.i("Add [" + contentsInfo.mCntInfo.szTitle + "]");
			ret = RET_ADDED;
		} else {
			ret = RET_DUP;
			MLog.i("Duplication [" + contentsInfo.mCntInfo.szTitle + "]");
		}
					
		return ret;
	}	

    /**
     * Appends selected songs to a playlist while holding this object's lock. It reads the current
     * members to find the last play order and the set of media IDs already present, turns each
     * selection into a member row numbered after that order (group selections expand to their
     * selected children), bulk-inserts the rows and clears the playlist's cached art. Songs
     * already present are skipped and counted as duplicates.
     */
    public int insertPlaylistSongs(int nPlaylistID, Collection<SelectManager.SelectInfo> selectedList){
    	
    	int resultCode = RESULT_PLAYLIST_ERROR;
    	synchronized(this) {    		
    		
    		// A negative playlist ID throws before anything is read; an empty selection returns
    		// NONE_TOADD.
    		if( nPlaylistID < 0 ){
    			throw new IllegalArgumentException("insertPlaylist targetPlaylistID < 0");
    		}
    		if( selectedList== null || selectedList.size() <= 0){
    			
    			return RESULT_PLAYLIST_NONE_TOADD;
    		}
    		
    		MLog.i("insertPlaylists [" + getPlaylistName(6, mContext, nPlaylistID) + "] count:" + selectedList.size());

    		// Query base cursor for MediaID
    		Cursor baseCursor = queryList(23, 1000, 7, String.valueOf(nPlaylistID), true);    		    		
    		int baseIndex = 0;

    		// The members come from queryList for category 23 with this playlist ID. New rows
    		// start one past the last row's order: if that order is 5, the first new song gets 6.
    		baseIndex = getLastPlayOrder(nPlaylistID, baseCursor, 23) + 1;

    		HashMap<Long,Boolean> baseAuioIDTable = new HashMap<Long,Boolean>();
    		
    		int index = 0;
    		
    		if (baseCursor != null && baseAuioIDTable != null) {
    			baseAuioIDTable.clear();
    			long currentMediaID;
    			// Every existing media ID goes into the map so that each selection's duplicate
    			// check is a single lookup.
    			for (index = 0; index < baseCursor.getCount(); index++) {
    				baseCursor.moveToPosition(index);

    				currentMediaID = MusicDBInfo.getMediaID(23, baseCursor);
    				baseAuioIDTable.put(currentMediaID, true);
    			}
    		}

    		if (baseCursor != null) {
    		    baseCursor.close(); 
    		}
    		
    		// Check Dup. and adding PlaylistMember data.
    		if (baseAuioIDTable != null) {
        		int numAdded = 0;
        		int numDup = 0;
        		int numTotal = 0;	
        		
        		ContentSelectInfo tmpInfo;
        		ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();

        		// numAdded grows only on RET_ADDED, so queued rows get consecutive play orders
        		// with no gaps for skipped songs. Example: base 6 with A new, B duplicate, C new
        		// gives A=6 and C=7.
        		for (SelectInfo selectInfo : selectedList) {
        			
    				if( selectInfo instanceof GroupSelectInfo){
    					GroupSelectInfo groupInfo = (GroupSelectInfo)selectInfo;   		
    			       
    					Collection<ContentSelectInfo> tmpSelectList = SelectManager.getSelectedChildList(groupInfo.mChildTable);
    			       
    					for ( ContentSelectInfo tmpContentsInfo : tmpSelectList) {
    						int ret;
    			    	    
    						ret = setContentsValue((baseIndex + numAdded), tmpContentsInfo, contentValuesList, baseAuioIDTable);
    						numTotal++;
    						
    						if ( ret == RET_ADDED ) {
    							numAdded++;
    						} else if ( ret == RET_DUP ) {
    						    numDup++;
    						}
    					}
    			    } else {
    			    	tmpInfo = (ContentSelectInfo)selectInfo;
    					int ret;
    			    	ret = setContentsValue((baseIndex + numAdded), tmpInfo, contentValuesList, baseAuioIDTable);
    					numTotal++;
    					
    					if ( ret == RET_ADDED ) {
    					    numAdded++;
    					} else if ( ret == RET_DUP ) {
    					    numDup++;
    					}
    			    }
    			}
    			baseAuioIDTable.clear();
    			
    	    	int contVasSize;
    	    	int numInserted = 0;
    			contVasSize = contentValuesList.size();
    			
    			if (contVasSize > 0){			
    				Uri uri = MusicDBInfo.getUri(23, String.valueOf(nPlaylistID), -1);
    				
    				if( uri == null )  {
    					resultCode = RESULT_PLAYLIST_ERROR;
    				} else {
    					if (mCResolver == null) {
    						resultCode = RESULT_PLAYLIST_ERROR;
    					} else {
    						if( mContext == null ){
    							resultCode = RESULT_PLAYLIST_ERROR;
    						} else {
        						
        						// getCountList is asked for category 6 with this playlist ID; a
        						// result of 0 or less stops before inserting and yields ERROR.
        						int playlistMemberCount = getCountList(mContext, 6, 1000, -1, String.valueOf(nPlaylistID));
        						
        						if( playlistMemberCount <= 0) {
        							resultCode = RESULT_PLAYLIST_ERROR;
        						} else {
        							
                					// Rows go in as chunks while more than 2000 are pending.
                					// Clearing the subList view removes those rows from
                					// contentValuesList itself, so the list shrinks on each pass
                					// and the final bulkInsert takes what is left.
                					int divideValue = 2000;
                					while( contentValuesList.size() > divideValue){
                						
                						synchronized (this) {                							
                							
                    						List<ContentValues> tmpCntValueList = contentValuesList.subList(0, divideValue -1);
                    						numInserted += mCResolver.bulkInsert(uri, tmpCntValueList.toArray( new ContentValues[ tmpCntValueList.size() ]));
                    						// drop the inserted part from the pending list
                    						tmpCntValueList.clear();

					                    }
                					}
                					if ( contentValuesList.size() > 0) {
                						numInserted += mCResolver.bulkInsert(uri, contentValuesList.toArray( new ContentValues[ contentValuesList.size() ]));
                					}
        								
        							MLog.w("#### Add Playlist Songs #####");
        							MLog.w("DB Inserted count: " + numInserted);
        							MLog.w("contentValuesList count: " + contVasSize);
        							MLog.w("Except Dup count: " + numAdded);
        							MLog.w("Dup count: " + numDup);        			
        							contentValuesList.clear();						
        								
        							// Success is judged by the count the provider reports as
        							// inserted, not by how many rows were queued. The result
        							// records whether any selected songs were skipped as
        							// duplicates.
        							if( numInserted > 0) {
        								clearGridAlbumart(6, nPlaylistID);								
        								if (numDup > 0) {
        									resultCode = RESULT_PLAYLIST_SUCCESS_DUPLICATION;
        								} else {
        									resultCode = RESULT_PLAYLIST_SUCCESS;
        								}
        							} else {
        								resultCode = RESULT_PLAYLIST_ERROR;
        							}        							
            					}
						
    						}
    					}
    				}
    			} else {
    				// Nothing was queued. If every selection was a duplicate the result is
    				// ERROR_DUPLICATION. A selection made only of empty groups gives numTotal 0,
    				// so 0 == 0 also lands here as a duplication error.
    				if ((numAdded == 0) && (numDup == numTotal)) {
    					resultCode = RESULT_PLAYLIST_ERROR_DUPLICATION;
    				} else {
    					resultCode = RESULT_PLAYLIST_NONE_TOADD;
    				}
    			}
    		}
        }

    	return resultCode;
    }

    /**
     * Same flow as insertPlaylistSongs, on the box playlist member table (category 36). The
     * category must pass the box-category check or IllegalArgumentException is thrown. A group
     * selection throws RuntimeException instead of being expanded. There is no member-count check
     * before the insert and no art clearing after it. The results and duplicate counting are the
     * same.
     */
    public int insertCloudPlaylistSongs(int category, int nPlaylistID, Collection<SelectManager.SelectInfo> selectedList){

        int resultCode = RESULT_PLAYLIST_ERROR;

        synchronized(this) {

            if( nPlaylistID < 0 ){
                throw new IllegalArgumentException("insertCloudPlaylistSongs targetPlaylistID < 0");
            } else if (!LibraryCategoryInfo.isUplusBoxCategory(category)){
                throw new IllegalArgumentException("insertCloudPlaylistSongs 잘못된 category " + category);
            }

            MLog.e("insertCloudPlaylistSongs selectedList:" + selectedList);

            if( selectedList== null || selectedList.size() <= 0){
                return RESULT_PLAYLIST_NONE_TOADD;
            }

            MLog.i("insertCloudPlaylistSongs [" + getPlaylistName(11, mContext, nPlaylistID) + "] count:" + selectedList.size());

            // Query base cursor for MediaID
            Cursor baseCursor = null;

            baseCursor = queryList(36, 1000, 7, String.valueOf(nPlaylistID), true);

            int baseIndex = 0;

            // The next play order continues after the last existing member, as in the local
            // variant.
            baseIndex = getLastPlayOrder(nPlaylistID, baseCursor, 36) + 1;

            HashMap<Long,Boolean> baseAuioIDTable = new HashMap<Long,Boolean>();

            int index = 0;

            if (baseCursor != null && baseAuioIDTable != null) {
                baseAuioIDTable.clear();
                long currentAudioID;
                for (index = 0; index < baseCursor.getCount(); index++) {
                    baseCursor.moveToPosition(index);

                    currentAudioID = MusicDBInfo.getMediaID(36, baseCursor);

                    baseAuioIDTable.put(currentAudioID, true);
                }
            }

            if (baseCursor != null) {
                baseCursor.close(); 
            }

            // Check Dup. and adding PlaylistMember data.
            if (baseAuioIDTable != null) {
                int numAdded = 0;
                int numDup = 0;
                int numTotal = 0;	

                ContentSelectInfo tmpInfo;
                ArrayList<ContentValues> contentValuesList = new ArrayList<ContentValues>();

                // Only single-song selections are accepted; the first group selection aborts the
                // whole call before anything is inserted.
                for (SelectInfo selectInfo : selectedList) {

                    if( selectInfo instanceof GroupSelectInfo){
                        throw new RuntimeException(" Not support GroupSelectInfo");
                    } else {
                        tmpInfo = (ContentSelectInfo)selectInfo;
                        int ret;
                        ret = setContentsValue((baseIndex + numAdded), tmpInfo, contentValuesList, baseAuioIDTable);
                        numTotal++;

                        if ( ret == RET_ADDED ) {
                            numAdded++;
                        } else if ( ret == RET_DUP ) {
                            numDup++;
                        }
                    }
                }
                baseAuioIDTable.clear();

                int contVasSize;
                int numInserted = 0;
                contVasSize = contentValuesList.size();

                if (contVasSize > 0){			
                    Uri uri = MusicDBInfo.getUri(36, String.valueOf(nPlaylistID), -1);

                    if( uri == null )  {
                        resultCode = RESULT_PLAYLIST_ERROR;
                    } else {
                        if (mCResolver == null) {
                            resultCode = RESULT_PLAYLIST_ERROR;
                        } else {
                            if( mContext == null ){
                                resultCode = RESULT_PLAYLIST_ERROR;
                            } else {

                                // Same chunking as the local variant: each cleared subList view
                                // removes its rows from contentValuesList, and the remainder goes
                                // in last.
                                int acceptableCount = 2000;

                                while( contentValuesList.size() > acceptableCount){

                                    synchronized (this) {                							

                                        List<ContentValues> tmpCntValueList = contentValuesList.subList(0, acceptableCount -1);
                                        numInserted += mCResolver.bulkInsert(uri, tmpCntValueList.toArray( new ContentValues[ tmpCntValueList.size() ]));
                                        // drop the inserted part from the pending list
                                        tmpCntValueList.clear();

                                    }
                                }
                                if ( contentValuesList.size() > 0) {
                                    numInserted += mCResolver.bulkInsert(uri, contentValuesList.toArray( new ContentValues[ contentValuesList.size() ]));
                                }

                                MLog.w("#### Add Cloud Playlist Songs #####");
                                MLog.w("DB Inserted count: " + numInserted);
                                MLog.w("contentValuesList count: " + contVasSize);
                                MLog.w("Except Dup count: " + numAdded);
                                MLog.w("Dup count: " + numDup);        			
                                contentValuesList.clear();						

                                if( numInserted > 0) {
                                    if (numDup > 0) {
                                        resultCode = RESULT_PLAYLIST_SUCCESS_DUPLICATION;
                                    } else {
                                        resultCode = RESULT_PLAYLIST_SUCCESS;
                                    }
                                } else {
                                    resultCode = RESULT_PLAYLIST_ERROR;
                                }
                            }
                        }
                    }
                } else {
                    if ((numAdded == 0) && (numDup == numTotal)) {
                        resultCode = RESULT_PLAYLIST_ERROR_DUPLICATION;
                    } else {
                        resultCode = RESULT_PLAYLIST_NONE_TOADD;
                    }
                }
            }
        }

        return resultCode;
    }

    /** 
     * Deletes the directory and its contents; calls itself for
     * sub-directories.
     */
    private void DeleteDirectory (File f) {   
        // A path that does not exist counts as already removed.
        if (!f.exists()) {
            return;   
        }

        File[] files;
        files = f.listFiles();

        // listFiles returns null when f is not a directory or cannot be read; nothing is deleted
        // in that case, not even f.
        if (files == null) {
            MLog.e("deleteFiles | Abnormal case | listFiles NULL");
            return;
        }

        int i, count;
        count = files.length;

        // Children are removed first because File.delete fails on a directory that is not empty.
        for (i = 0; i < count; i++) {   
            if(files[i].isDirectory()) {   
                DeleteDirectory(files[i]);   
            } else {
                String szName = files[i].getName();
                // For .odf files a rights-object cleanup is attempted first; if it fails, that is
                // only logged and the file is deleted anyway.
                if (szName.endsWith(".odf") && !deleteDRM_RO(szName)) {
                    MLog.e("deleteFiles | DRM RO Files | FAIL OR MP3");
                }
                MLog.i("DeleteDirectory | item delete | success [" + szName + "]");

                if (!files[i].delete()) {
                    MLog.e("DeleteDirectory | item delete | <" + f.getPath() + "> Fail");
                }
            }   
        }   
        if (!f.delete()) {
            MLog.e("DeleteDirectory | item delete | <" + f.getPath() + "> Fail");
        }
        
    }
    
    private boolean deleteDRM_RO(String szName) {
 
		boolean bRet = false;
		
		return bRet;
    }
    
    /**
     * Deletes one file, or a whole directory tree through DeleteDirectory. Returns false only when
     * deleting a plain file fails; the directory branch reports true whatever DeleteDirectory
     * managed. A path that does not exist takes the file branch, where delete fails and false is
     * returned.
     */
    private boolean deletefile(String szPathName) {

        boolean bResult = true;
        File f = new File(szPathName);

        if (f.isDirectory()) {
            DeleteDirectory(f);
        } else if (f.delete()) {
            if (szPathName.endsWith(".odf") && !deleteDRM_RO(szPathName)) {
                MLog.e("delete DRM RO File Fail or Not Exist.");
            }
            MLog.i("deleteFiles | item | success [" + szPathName + "]");
        } else {
            MLog.e("deleteFiles | item | fail [" + szPathName + "]");
            bResult = false;
        }


        return bResult;
    }
    
    /**
     * Removes genres that no music track belongs to and returns the number of rows deleted. It
     * first reads each distinct genre_id among is_music rows from the genre members view. It then
     * walks the caller's genre cursor under cursoLock and collects the genre IDs missing from that
     * set. Finally it deletes them with one IN (...) statement and clears their grid art. Returns
     * 0 with a null context or when nothing is empty.
     */
    public int deleteEmptyGenres(Context context, Cursor curGenres , Object cursoLock){
    	
    	int deleteCount = 0;
    	
    	Cursor mMemberCursor;

		//get member genre_id not null
		Uri base = Uri.parse(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI.toString() + "/all/members");
		// The selection closes the provider's WHERE parenthesis and opens a GROUP BY, so the query
		// returns one row per genre_id. This works only because the provider wraps the selection
		// in parentheses.
		String selection = "is_music=1) GROUP BY (genre_id";
		String columns[] = {"genre_id"};

		// delete empty genres.
		if (context != null) {
	        ContentResolver cResolver = context.getContentResolver();
	        mMemberCursor = cResolver.query(base, columns, selection, null, null);
	        HashMap<Integer,Boolean> idTable = new HashMap<Integer,Boolean>();

	        for ( int i  = 0 ; (mMemberCursor != null) && ( i<mMemberCursor.getCount() ) ; i++){
	        	mMemberCursor.moveToPosition(i);
	        	int genreID =  MusicDBInfo.getCursorInt(mMemberCursor,"genre_id"); 
	        	idTable.put(genreID, true);
	        }
	        if( mMemberCursor != null){
	        	mMemberCursor.close();
	        	mMemberCursor = null;
	        }

	        
	        ArrayList<Integer> radioGenreSet = new ArrayList<Integer>();
	        // The genre cursor belongs to the caller, so it is moved only while holding the lock
	        // they supplied.
	        synchronized(cursoLock) {
		        for ( int i  = 0 ; (curGenres != null) && ( i < curGenres.getCount() ) ; i++){
		        	curGenres.moveToPosition(i);
		        	int genreID = MusicDBInfo.getCursorInt(curGenres,MediaStore.Audio.Genres._ID);
		        	if( idTable.containsKey(genreID) == false ){
	    	    		MLog.w("ID:"+MusicDBInfo.getCursorInt(curGenres,MediaStore.Audio.Genres._ID) +" NAME:"+
	    	    				MusicDBInfo.getCursorString(curGenres,MediaStore.Audio.Genres.NAME));
	    	    		radioGenreSet.add(genreID);		    	    	
		        	}
		        }
	        }
	        if( idTable != null)
	        	idTable.clear();

	        if ( radioGenreSet != null  && radioGenreSet.size() > 0){

	        	MLog.w("*********************** Removing Genres **");

	        	StringBuilder selectBuilder = new StringBuilder();
	        	selectBuilder.append(MediaStore.Audio.Genres._ID);
	        	selectBuilder.append(" IN (");
	        	
	        	for ( Integer tmpInteger : radioGenreSet) {
	        		int genreID = tmpInteger;
	        		// Only positive IDs are added; if none are positive the clause ends up as "_id
	        		// IN ()".
	        		if(genreID > 0 ){
	        			selectBuilder.append(genreID);
	        			selectBuilder.append(',');
	        			clearGridAlbumart(4, genreID);
	        		}
	            }
				// Drops the trailing comma: "_id IN (3,7," becomes "_id IN (3,7" before the
				// closing parenthesis is added.
				if (selectBuilder.lastIndexOf("(") != selectBuilder.length() - 1)
					selectBuilder.deleteCharAt(selectBuilder.length() - 1);
	        	selectBuilder.append(')');
	        	
	        	deleteCount = 
	    				context.getContentResolver().delete(
	    						MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, selectBuilder.toString(), null);	    	
	    		    	    		
	    		radioGenreSet.clear();

	        	MLog.w("deleteCount:" +deleteCount);		    	
	    	    MLog.w("******************************************");
	    	
	        }
		}
		
        return deleteCount;
    }
    
    /**
     * Deletes one song by audio ID. Its row is loaded from the category 1 track list and wrapped
     * as a ContentSelectInfo, then deleteSongsPartial removes the database row and the file and
     * posts the queue removal. A song that is not found gives an empty list, and the result is 0.
     */
    public int deleteSong(long audioID) {
    	int delCount=0;
    	ArrayList<ContentSelectInfo> selectInfoList = new ArrayList<ContentSelectInfo>();
		
    	Cursor c = queryTrackList(mContext, 1, String.valueOf(audioID));
        try {
            if (c != null) {
                if (c.moveToFirst())
                    selectInfoList.add(new ContentSelectInfo(1, "", c));
            }
        } finally {
        	if(c != null){
                c.close();
                c = null;
        	}
        }    	
    	
		delCount = deleteSongsPartial(1, "", selectInfoList);
		return delCount;
    }

    /**
     * Deletes one batch of selected songs from the table for categoryType, with a single IN (...)
     * where clause built from their audio IDs. For the two playlist-member categories only
     * membership rows are removed. For other categories the song files are also deleted from
     * storage, together with the info files of safe-box songs, and the IDs are posted for queue
     * removal. Entries with an audio ID of 0 or below are skipped. Returns the provider's delete
     * count.
     */
    private int deleteSongsPartial(int categoryType, String listID, Collection<SelectManager.ContentSelectInfo> selectedList){
    	
    	int deleteCount = 0;
    	StringBuilder selectBuilder = new StringBuilder();
    
    	ArrayList<Long> mRemoveQueueArrayList = new ArrayList<Long>();
    	ArrayList<String> mDeleteFileArrayList = new ArrayList<String>();
		ArrayList<String> mSecretInfoFileArrayList = new ArrayList<String>(); // SafeBox Infomation file list
    	
    	MLog.i("deleteSongsPartial  categoryType:" + LibraryCategoryInfo.getCategoryString(categoryType) + " listID:" + listID + " selectedList:" + selectedList.size());
    	
    	int playIndex = 0;

	    if( mContext != null && ( selectedList!= null && selectedList.size()>0)){
	
	        // Local playlist members are matched on their audio ID column and box playlist members
	        // on map_file_id; safe-box and all other tables are matched on _id.
	        if(categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG){
	        	selectBuilder.append(MediaStore.Audio.Playlists.Members.AUDIO_ID);
	        	selectBuilder.append(" IN (");
	        } else if( categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG ) {
	            selectBuilder.append("map_file_id");
                selectBuilder.append(" IN (");
            } else if ( LibraryCategoryInfo.isSafeBoxCategory(categoryType) ){ 	        
	            selectBuilder.append("_id");
	            selectBuilder.append(" IN (");
	        }
	        else {
	        	selectBuilder.append("_id");
	        	selectBuilder.append(" IN (");
			}
	
	    	for( ContentSelectInfo selectInfo : selectedList){
	    		if (selectInfo.audioID > 0)
	    		{
		    		selectBuilder.append(selectInfo.audioID);
		    		selectBuilder.append(',');
		    		// File paths and queue IDs are gathered only where the songs themselves are
		    		// deleted, not where only playlist membership is removed. The three lists stay
		    		// index-aligned for the file loop below.
		    		if ( categoryType != LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG && categoryType != LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG ) { 
		    			mRemoveQueueArrayList.add(selectInfo.audioID);
		    			mDeleteFileArrayList.add(selectInfo.mCntInfo.szData);      	
		                if ( LibraryCategoryInfo.isSafeBoxCategory(categoryType) ){ 	        
		                    mSecretInfoFileArrayList.add(SafeBoxManager.getInfoFilename(selectInfo.mCntInfo.szData));
		                }		    			
		    			MLog.v("add deleting file [" + selectInfo.mCntInfo.szData + "]");
	    	    	}
	    		}
			}		
	    	if (selectBuilder.lastIndexOf("(") != selectBuilder.length() - 1)
				selectBuilder.deleteCharAt(selectBuilder.length() - 1);
	    	selectBuilder.append(')');
	    	
			Uri tableUri;
			
			// Member deletes are scoped to one playlist through listID; an empty listID throws
			// RuntimeException after the where clause has been built.
			if( categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG){
				
				if ( TextUtils.isEmpty(listID) == true ) {
					throw new RuntimeException("listID is Null");
				}
				tableUri = MusicDBInfo.getUri(23, listID, -1);
				
			} else if ( categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG ) {
			    
	            if ( TextUtils.isEmpty(listID) == true ) {
	                throw new RuntimeException("listID is Null");
	            }
	            tableUri = MusicDBInfo.getUri(36, listID, -1);
	            
			} else if ( LibraryCategoryInfo.isSafeBoxCategory(categoryType) ){	            
			    
			    tableUri = MusicDBInfo.getUri(38, null, -1);
			    
		    } else {
				tableUri = MusicDBInfo.getUri(1, null, -1);
			}
	
			MLog.w("URI:" + tableUri.toString() + " where:" + selectBuilder.toString());
			
			if (mCResolver != null) {
			
			    deleteCount = mCResolver.delete(tableUri, selectBuilder.toString(), null);
			}
	    	
			// Files are removed only after the database delete reported at least one row.
			if ( deleteCount > 0 && categoryType != LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG && categoryType != LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG ) {
		    	for ( playIndex = 0 ;  playIndex < mDeleteFileArrayList.size() ; playIndex++){
		    		
		    		int checkExistFile = 0;
		    		// If every selected row was deleted, each file is removed without further
		    		// checks. If the counts differ, each path is looked up again and its file is
		    		// deleted only when no row with that _data remains, so a file whose row
		    		// survived is kept. Example: 3 selected, 2 deleted; the surviving path counts
		    		// 1 and its file is kept. A lookup error (-1) also keeps the file.
		    		if (deleteCount != mDeleteFileArrayList.size()) {
		    		    String[] selectionArg = new String[] {mDeleteFileArrayList.get(playIndex)};
		    		    if ( LibraryCategoryInfo.isSafeBoxCategory(categoryType)) {
		    		        checkExistFile = MusicDBManager.getDatabaseCount(mContext, tableUri, "_data=?", selectionArg);
                        } else {
                            checkExistFile = MusicDBManager.getDatabaseCount(mContext, tableUri, "_data=?", selectionArg);
                        }
		    			
		    			MLog.i((checkExistFile==0? "DB DELETED":"DB DELETE FAIL") + " path:" + mDeleteFileArrayList.get(playIndex));
		    		}
		    		
		    		if ( checkExistFile == 0) {
		    			deletefile(mDeleteFileArrayList.get(playIndex));
						if (LibraryCategoryInfo.isSafeBoxCategory(categoryType)) { // SafeBox Info파일이 삭제되어야함.
							deletefile(mSecretInfoFileArrayList.get(playIndex));
						}
					}
		    	}
				
			}
			
	    	MLog.w("Delete Complete -- deleteCount = "+ deleteCount);	
				 
	    	// Queue removal is posted to the main thread. The ID array is built fresh here and
	    	// copied again by ServiceRemoveQueueParameter, so clearing mRemoveQueueArrayList below
	    	// does not affect the posted task.
	    	if ( deleteCount > 0 && MusicUtils.sService != null &&  categoryType != LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SONG && categoryType != LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG && (mRemoveQueueArrayList.size()>0) ) {    
	    		long[] removeQueueList = new long[mRemoveQueueArrayList.size()];
	    		
	        	for ( playIndex = 0 ;  playIndex < mRemoveQueueArrayList.size() ; playIndex++){
	        		removeQueueList[playIndex] = mRemoveQueueArrayList.get(playIndex);            		
	        	}
	        	if ( mMainHandler != null )
	        		mMainHandler.post(new ServiceRemoveQueueParameter(categoryType, removeQueueList)); 		    		
	        }
	    	// For the similarity-sort list, the saved similarity cursor is dropped, and a change
	    	// on its uri is posted to the main thread so that observers query it again.
	    	if(deleteCount>0 && categoryType==LibraryCategoryInfo.MUSICLIB_CATEGORY_SIMILARITY_SORT){
	    		MusicSimilartySort.clearSavedCursor();
	    		mMainHandler.post(new Runnable() {
	    			@Override
	    			public void run() {
	    				mCResolver.notifyChange(MusicSimilartySort.SimilarityUri,null);
	    			}
	    		});
	    		
	    	}
	    }
	    	
    	mDeleteFileArrayList.clear();
    	mRemoveQueueArrayList.clear();
    	
    	return deleteCount;
    }    

	/**
	 * Deletes a mixed selection in three stages. First the selected songs are grouped by group ID;
	 * a group selection adds its selected children under its own ID. Next each group is split into
	 * batches of at most 500 for deleteSongsPartial. Last, for genre and playlist lists, the group
	 * itself is deleted once getCountList reports it empty. Art caches are cleared and rating
	 * counts refreshed along the way. Shares this object's lock with the insert methods.
	 */
	public synchronized int deleteSongs(LibraryCategoryInfo listInfo,
			Collection<SelectInfo> deleteInfoList) {

		int deleteCount = 0;
		int groupDeleteCount = 0;
		
		int deleteChildCategory = listInfo.getChildCategoryType();
		
	    MLog.i("deleteSongs  categoryType:" + listInfo.getCategoryString() + " deleteInfoListSize:" + deleteInfoList.size());

		// An empty selection returns 0 here, before any AT command is posted.
		if( deleteInfoList== null || deleteInfoList.size()==0)
			return deleteCount;

		Hashtable<String, ArrayList<ContentSelectInfo>> deleteTable = new Hashtable<String, ArrayList<ContentSelectInfo>>();
		
		for (SelectInfo deleteInfo : deleteInfoList) {

			if( deleteInfo instanceof SelectManager.GroupSelectInfo) {

				GroupSelectInfo groupInfo = (GroupSelectInfo) deleteInfo;
				ArrayList<SelectManager.ContentSelectInfo> childInfoList = deleteTable
						.get(groupInfo.groupID);

				if (childInfoList == null) {
					childInfoList = new ArrayList<SelectManager.ContentSelectInfo>();
					deleteTable.put(groupInfo.groupID, childInfoList);
				}

				Collection<SelectManager.ContentSelectInfo> tmpSelectList = SelectManager
						.getSelectedChildList(groupInfo.mChildTable);

				childInfoList.addAll(tmpSelectList);

			} else {

				ContentSelectInfo contentInfo = (ContentSelectInfo) deleteInfo;
				ArrayList<ContentSelectInfo> childInfoList = deleteTable
						.get(contentInfo.getGroupID());

				if (childInfoList == null) {
					childInfoList = new ArrayList<SelectManager.ContentSelectInfo>();
					deleteTable.put(contentInfo.getGroupID(), childInfoList);
				}
				childInfoList.add(contentInfo);

			}
		}

		for (String groupID : deleteTable.keySet()){
		    
		    ArrayList<SelectManager.ContentSelectInfo> tmpDeleteContentsList = new ArrayList<SelectManager.ContentSelectInfo>();
        	ArrayList<ArrayList<SelectManager.ContentSelectInfo>> dividedDeleteContentsList = new ArrayList<ArrayList<SelectManager.ContentSelectInfo>>();
        	int acceptableCount = 500;
            List<SelectManager.ContentSelectInfo> tmpListForDivide;
            
            // subList(0, 500) is a view, so copying it and then clearing it moves the first 500
            // entries out of the group's list. Example: 1,200 entries become batches of 500, 500
            // and 200.
            while( deleteTable.get(groupID).size() > acceptableCount) {    
                tmpListForDivide = deleteTable.get(groupID).subList(0, acceptableCount);                    
                dividedDeleteContentsList.add(new ArrayList<SelectManager.ContentSelectInfo>(tmpListForDivide));                        
                tmpListForDivide.clear();
            }
            tmpListForDivide = deleteTable.get(groupID);
            if ( tmpListForDivide.size() > 0 ) {
                dividedDeleteContentsList.add(new ArrayList<SelectManager.ContentSelectInfo>(tmpListForDivide));
                tmpListForDivide.clear();
            }		    
            
            MLog.i("deleteSongs divided to " + dividedDeleteContentsList.size());
         
            for(int index = 0; index < dividedDeleteContentsList.size(); index++ ) {
                deleteCount = deleteCount + deleteSongsPartial(deleteChildCategory, groupID, dividedDeleteContentsList.get(index));
                dividedDeleteContentsList.get(index).clear();   
            }                
            tmpDeleteContentsList.clear();
            dividedDeleteContentsList.clear();
		
			// In genre and playlist lists the group row is also removed once it has no children
			// left. getCountList is asked with the child category and edit mode 1000.
			if ((TextUtils.isEmpty(groupID) == false)
					&& (listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE)
							|| listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST) || listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST))) {

				if (getCountList(mContext, deleteChildCategory, 1000,
						listInfo.getSearchMode(), groupID) == 0) {
				    groupDeleteCount = groupDeleteCount + deleteGroupOnly(listInfo.getCategoryType(),groupID, true);
				    deleteCount = deleteCount + groupDeleteCount;
				} else {
					MLog.e("Something Wrong. not deleted !!!");
				}
				
			} else if ((TextUtils.isEmpty(groupID) == false)
					&& (listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE_SONG))) {

				// In a genre's song list, the genre goes too, through deleteGroupOnly with
				// category 4 and no notification, once its last song is gone.
				if (getCountList(mContext,  deleteChildCategory,
						1000, listInfo.getSearchMode(), groupID) == 0){
				    
				    groupDeleteCount = groupDeleteCount + deleteGroupOnly(4, groupID, false);
				    deleteCount = deleteCount + groupDeleteCount;
				}		   
			} 
			// Rating song lists request a recount of all ratings and skip the art clearing below.
			// deleteCount accumulates across groups, so once any group has deleted something,
			// every later group also takes this branch.
			if ((listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING_SONG)) && (deleteCount > 0)) {
			    CountAllRating.requestCountAllRating(mContext);
			    continue;
            }
			if ( deleteCount > 0 || groupDeleteCount >0) {
			    
			    MLog.e("ListInfo:"+  listInfo.getCategoryString() + " id:" + groupID);
				// Safe-box, safe-box search and box playlist-song lists skip art clearing. Other
				// lists clear the group's entries, or the whole cache when the group ID is empty.
				if (!(listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX)
						|| listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX) || listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG))){ 

					if (TextUtils.isEmpty(groupID) == false) {
						clearGridAlbumart(listInfo.getCategoryType(), groupID);
					} else{
						clearGridAlbumart(listInfo.getCategoryType(), null);				
					}
				}			
			}				
		}
		deleteTable.clear();
		
		MLog.i("delete Count: groupDeleteCount:"+groupDeleteCount + " deleteCount:" + deleteCount);
		// One of two AT command codes is set on the main thread, depending on whether anything was
		// deleted.
		if (mMainHandler != null && (deleteCount > 0 || groupDeleteCount > 0)) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					MusicATCommand.setATCommand("0x0100");
				}
			});
		} else {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					MusicATCommand.setATCommand("0x0200");
				}
			});
		}
		
		return deleteCount;
	}

    /**
     * Deletes one group row by ID and returns the count. Album, artist and folder groups are never
     * deleted here: they return 0 and, if isNotifiy is set, only notify observers of the group
     * uri. Genres and playlists are deleted by ID match, and box playlists first lose all their
     * member rows. Any other category throws IllegalArgumentException. With isNotifiy, a
     * successful delete posts a change notification to the main thread.
     */
    public int deleteGroupOnly(int categoryType, String groupID, boolean isNotifiy){    
    	int delCount=0;
        Uri uri = MusicDBInfo.getUri(categoryType, groupID, -1);

        String where = null;
        switch(categoryType){
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM:
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER:
        	if ( true == isNotifiy ){
        		if (mCResolver != null) {
					MLog.i("deleteGroupID exception. [" + getGroupSelectMediaName(categoryType, groupID) + "]");
					
					MLog.i("notifyChange success [" + uri + "]");
					mCResolver.notifyChange(uri, null);
		        }
        	}
            	
            return 0;
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE:
            where =  MediaStore.Audio.Genres._ID+"=?";
            break;
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST:
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
            where =  MusicDBInfo.PlayListWrapper.getColumnPlaylistID(categoryType) + "=?";            
            break; 
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:        
            // Integer.valueOf throws NumberFormatException for a group ID that is not a number,
            // before anything has been deleted.
            Uri delUri = MusicDBStore.Cloud.UPlusBox.Playlist.Members.getMemberContentUri(Integer.valueOf(groupID));
            mCResolver.delete(delUri, null, null);
            where =  MediaStore.Audio.Genres._ID+"=?";
            break;
        default:
            throw new IllegalArgumentException("deleteGroup nogrouptype ("+categoryType+")"); 
        }
        
        if ( mCResolver != null) {
			// The name is read before the delete, while the row still exists; it is used only in
			// the log.
			String groupName = getGroupSelectMediaName(categoryType, groupID);

			delCount = mCResolver.delete(uri, where, new String[]{groupID});
			MLog.i("deleteGroupID delCount:" + delCount + " [" + groupName + "]");

			if (delCount > 0 && true == isNotifiy) {
				final Uri notify_uri = uri;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCResolver != null) {
							MLog.i("notifyChange success ["
									+ String.valueOf(notify_uri) + "]");
							mCResolver.notifyChange(notify_uri, null);
						}
					}
				});
			}
        }
       
        // Cached art is cleared only for the local playlist category; shortcuts and box playlists
        // keep theirs.
        if (categoryType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST) {
        	
        	if ( delCount > 0 ) {
        		clearGridAlbumart(categoryType, groupID);     
        	}
          
        } 
        
        return delCount;
    }

    /**
     * Deletes each selected group that has no children left, checked with getCountList on the
     * group's child category; groups that still hold songs stay. Categories that are not group
     * categories return 0 and do nothing. Every entry must be a GroupSelectInfo, or the cast
     * throws. The AT command is set directly on the calling thread, unlike deleteSongs, which
     * posts it.
     */
    public synchronized  int deleteGroupChecked(int categoryType, int mListSearchCategory, Collection<SelectInfo> groupList){
		
		int result = 0;
		int deleteCount = 0;
		if ( LibraryCategoryInfo.isGroupCategory(categoryType) == false ) {
		    MLog.e(" ################################" );
		    MLog.e(" ## Just Support Group Delete" );
		    MLog.e(" ################################" );
		    
			return result;
		}
		
		MLog.i("deleteGroupChecked category" + LibraryCategoryInfo.getCategoryString(categoryType) + " size:" + groupList.size());

    	for ( SelectInfo selectInfo : groupList  ) {
    		GroupSelectInfo groupInfo = (GroupSelectInfo) selectInfo;    	
    	    // child가 없는 group은 삭제한다.
    		int count = getCountList(getContext(), LibraryCategoryInfo.getChildCategoryType(groupInfo.category), 1000, mListSearchCategory, groupInfo.groupID);
    		if (count == 0) {    		    
    		    deleteCount = deleteCount + deleteGroupOnly(groupInfo.category, groupInfo.groupID, false);
    	    }
        }
    	
    	if(deleteCount>0){
    		MusicATCommand.setATCommand("0x0100");
    	} else{
    		MusicATCommand.setATCommand("0x0200");
    	}
    	
	return deleteCount;
    }
    
    /**
     * Saves a reordered playlist by deleting all its member rows and re-inserting the rearranged
     * cursor's songs in cursor order. The member table is empty when the insert runs, so play
     * orders restart at 1. Returns 7 when the cursor or resolver is missing or the cursor is
     * empty; otherwise it returns the insert method's result. Runs under mCursorLock and closes
     * the cursor only on the path that rebuilds.
     */
    public int saveReAraangedList(int category, int playlistID ,Cursor rearrangeCursor) {
    	// Member table의 playorder를 동시에 수정하며 최종적으로 garbage가 남지 않도록 
    	// Contents를 저장하도록 구성

    	int resultCode = 7;
			synchronized (mCursorLock) {
				if (rearrangeCursor == null) {
					return resultCode;
				} else if (mCResolver == null) {
					return resultCode;
				} else if (rearrangeCursor.getCount() == 0) {
					return resultCode;
				}

				Uri playListMembersUri = MusicDBInfo.getUri(category,
						String.valueOf(playlistID), -1);

					// 새로운  table로 저장하며 , play order도 재 저장한다.. 				
					mCResolver.delete(playListMembersUri, null, null);
					
					// makeSelectionList gets the whole cursor range from 0 to its count, so the
					// order of the selections, and therefore the new play order, follows the
					// cursor.
					LibraryCategoryInfo reArrangeListInfo = LibraryCategoryInfo.getInstance(category, 1000, -1, null); 
					Collection<SelectInfo> selectedSongList = SelectManager.makeSelectionList(mContext, reArrangeListInfo,rearrangeCursor, 0, rearrangeCursor.getCount(), mCursorLock);
					
					if (category == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST_SONG) {
                        resultCode = insertCloudPlaylistSongs(category, playlistID, selectedSongList);
                    } else {
                        resultCode = insertPlaylistSongs(playlistID, selectedSongList);
                    }
				
				rearrangeCursor.close();	
			}
		return resultCode;
	}

    
    /**
     * Static form of queryList that uses the caller's context and locks the class rather than an
     * instance. The rating category throws RuntimeException, because its rows are built only by
     * getRatingGroupCursor on an instance. Returns null when the uri or where clause is missing or
     * the query throws; otherwise the caller owns the cursor.
     */
    public synchronized static Cursor query(Context context, LibraryCategoryInfo listInfo, boolean isMusic)
    {
        Cursor c = null;
        String[] projection = null;
        String selection = null;
        String orderby = null;
        Uri uri = null;
         
    	if (listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING)) {
    		throw new RuntimeException("Not Supported Rating Category");
    	}
    	
        ContentResolver resolver = context.getContentResolver();
        
        uri = listInfo.getProviderUri();
        selection = listInfo.getProviderWhere(isMusic);
        projection = listInfo.getProviderProjection();
        orderby = listInfo.getProviderOrderby(); 
        
        MLog.d("queryList:"+listInfo.getCategoryString() + " groupID:" + listInfo.getExtraValue());
        MLog.d("queryList uri:"+uri+", selection:"+selection+" orderby:"+orderby);

 
        if(resolver == null || uri == null || selection == null) {
        	
        	MLog.e("Query Error uri:"+uri+" selection:"+selection+" projection:"+projection+" orderby:"+orderby);
        } else {
            try {
                c = resolver.query(uri, projection, selection, null, orderby);    
            } catch (Exception e) {
                if (c != null) {
                    c.close();
                    }
                c = null;
                e.printStackTrace();
             }        
        }
                  
        return c;

    }
    
    /**
     * Builds a LibraryCategoryInfo from the raw values and queries with it.
     */
    public synchronized Cursor queryList(int category, int editMode, int searchCategory, String extraVal, boolean isMusic) {

    	LibraryCategoryInfo queryListInfo = LibraryCategoryInfo.getInstance(category, editMode, searchCategory, extraVal); 

    	return queryList(queryListInfo, isMusic);
    	
    }
    
    /**
     * Music-only form of queryList.
     */
    public synchronized Cursor queryList(LibraryCategoryInfo listInfo) {
    	return queryList(listInfo, true);
    }
        
    /**
     * Returns a cursor that the caller must close, or null. Rating lists get an in-memory cursor
     * from getRatingGroupCursor. Other lists are queried through the resolver with the
     * description's uri, where clause, projection and order. A null uri or where clause gives
     * null. When bit 1 of Global.getAllowLogLevel() is set, query exceptions reach the caller;
     * otherwise they are printed and null is returned.
     */
    public synchronized Cursor queryList(LibraryCategoryInfo listInfo, boolean isMusic) {
        Cursor c = null;
        
        String[] projection = null;
        String selection = null;
        String orderby = null;
        Uri uri = null;
        
        if(listInfo == null){
            return null;
        }
        
        if(listInfo.isCategory(LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING)) {
            c = getRatingGroupCursor(listInfo);
        } else{
        
	        MLog.d("queryList:"+listInfo.toString());
	        uri = listInfo.getProviderUri();
	        selection = listInfo.getProviderWhere(isMusic);
	        projection = listInfo.getProviderProjection();
	        orderby = listInfo.getProviderOrderby(); 
	        
	        MLog.d("queryList uri:"+uri+", selection:" + selection + " orderby:"+orderby);
	      
	        if (mCResolver == null || uri == null || selection == null) {
	        	MLog.e("Query Error uri:" + uri + " selection:" + selection + " projection:" + projection + " orderby:" + orderby);
	        } else{
        	
        	if ( ( Global.getAllowLogLevel() & 1 ) > 0 ){
        		// Log option이 켜져 있을때만 오류를 Catch할 필요 없음.
    	        c = mCResolver.query(uri, projection, selection, null, orderby);
        	}
        	else{
	            try {
	            	c = mCResolver.query(uri, projection, selection, null, orderby);
	
	            } catch (SQLiteException e) {
	            	e.printStackTrace();
				
					if (c != null) {
						c.close();
					}
					c = null;            
	            } catch (Exception e) {
	               e.printStackTrace();
				
					if (c != null) {
						c.close();
					}
					c = null;            
	            }
        	}

	        }
	        MLog.i("queryList Over  cursor:"+c + " count" + ((c==null) ? "0" : c.getCount()) );
        }
        return c;        
    }

    /**
     * Track-list query with edit mode 1000, search category 7 and no row limit.
     */
    public static Cursor queryTrackList(Context context, int category, String groupID) {
    	return queryTrackList(context, category, 1000, 7, groupID, -1);
    }

    /**
     * Queries a category's default table, where clause, projection and sort order from
     * MusicDBInfo. Returns null for a null context, or when the uri or where clause is null. Query
     * exceptions are not caught, and the caller owns the cursor.
     */
    public static Cursor queryTrackList(Context context, int categoryType, int editMode, int listSearchCategory, String groupID, int queryCount) {

        Cursor c = null;
        	Uri uri = MusicDBInfo.getUri(categoryType, groupID, -1);
        	String selection = MusicDBInfo.getDefaultWhere(categoryType, editMode, listSearchCategory, groupID);
        	String projection[] = MusicDBInfo.getProjection(categoryType);
        	String orderBy = MusicDBInfo.getDefaultOrderby(categoryType);
        	
        	if (context == null) {
        		return null;
        	}
        
        	ContentResolver resolver = context.getContentResolver();
        	
        	// A positive queryCount adds a limit query parameter, so 20 becomes ?limit=20;
        	// applying it is up to the provider.
        	if (queryCount > 0) {
        		uri = uri.buildUpon().appendQueryParameter("limit", String.valueOf(queryCount)).build();
        	}

 
        	MLog.i("queryTrackList categoryType:"+LibraryCategoryInfo.getCategoryString(categoryType) + " groupID" + groupID);
	
	        if (resolver == null || uri == null || selection == null) {
	        	
	        	MLog.e("Query Error uri:"+uri+" selection:"+selection+" projection:"+projection+" orderbt:"+orderBy);
	        	MLog.e("queryTrackList fail");
	        } else{
        	
	            c = resolver.query(uri, projection, selection, null, orderBy);
	        }
	
       return c;
    }
       
    /**
     * Fetches the songs of several artists, ratings, albums or folders in one query. The clause is
     * "<id column> IN (a,b,...) AND is_music=1" against the child category's table, sorted by the
     * group's default order and then the child's. Example: album IDs 4 and 9 give "album_id IN
     * (4,9) AND is_music=1". Null IDs are skipped, and other categories throw
     * IllegalArgumentException.
     */
    public synchronized Cursor queryTrackListFast(int categoryType,ArrayList<String> arrGroupIDList) {
    
        StringBuilder selectBuilder = new StringBuilder();
        Cursor cursor = null;
        
        switch (categoryType) {
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
            selectBuilder.append("artist_id");
            selectBuilder.append(" IN (");          
            break;
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING:
            selectBuilder.append("rating");
            selectBuilder.append(" IN (");
            break;
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM:
            selectBuilder.append("album_id");
            selectBuilder.append(" IN (");
            break;
        case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER:
        	selectBuilder.append("bucket_id");
            selectBuilder.append(" IN (");
            break;
        default:
            throw new IllegalArgumentException("Not Support Group ("+categoryType+")");
        }

        for( int index = 0 ; index < arrGroupIDList.size(); index++) {
        	
            if(arrGroupIDList.get(index) != null){
                selectBuilder.append(arrGroupIDList.get(index));
                selectBuilder.append(',');
            }
        }
        // Removes the comma left after the last ID.
        selectBuilder.deleteCharAt(selectBuilder.length()-1);
        selectBuilder.append(')');
        selectBuilder.append(" AND ");
        selectBuilder.append("is_music=1");
        
        if(mContext == null){
            cursor =  null;
        } else {
        
            String orderBy = MusicDBInfo.getDefaultOrderby(categoryType) + "," + 
                                MusicDBInfo.getDefaultOrderby(LibraryCategoryInfo.getChildCategoryType(categoryType));
    	    String projection[] = MusicDBInfo.getProjection(LibraryCategoryInfo.getChildCategoryType(categoryType));
            Uri uri = MusicDBInfo.getUri(LibraryCategoryInfo.getChildCategoryType(categoryType), null, -1);  
            
	        if(mCResolver == null){
	            cursor = null;
	        } else {
	            
	            cursor = mCResolver.query(uri, projection, selectBuilder.toString(), null, orderBy);           
	        }
	    }
        
        return cursor;
    }

    /**
     * Builds the rating group list in memory, one row per rating from 5 down to 0, each with its
     * star text. In selectable edit mode each rating is counted through getCountList on its child
     * list and left out when it has no songs; otherwise all six rows appear.
     */
    private Cursor getRatingGroupCursor(LibraryCategoryInfo listInfo) {
        String szCol[] = { RATING_ID, RATING_NAME};
        String[] szRatingText;
        ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
        // Index i pairs szRatingID[i] with szRatingText[i], so 5 goes with five filled stars and 0
        // with five empty ones.
        int szRatingID[] = {5, 4, 3, 2, 1, 0};
        Cursor matrixCursor;

        {
        	szRatingText = new String[6]; // 5-star ~ 0-star
        	szRatingText[0] = ("\u2605\u2605\u2605\u2605\u2605"); //"★★★★★"
        	szRatingText[1] = ("\u2605\u2605\u2605\u2605\u2606"); //"★★★★☆"        	
        	szRatingText[2] = ("\u2605\u2605\u2605\u2606\u2606"); //"★★★☆☆"
        	szRatingText[3] = ("\u2605\u2605\u2606\u2606\u2606"); //"★★☆☆☆"
        	szRatingText[4] = ("\u2605\u2606\u2606\u2606\u2606"); //"★☆☆☆☆"
        	szRatingText[5] = ("\u2606\u2606\u2606\u2606\u2606"); //"☆☆☆☆☆"
       	}

        for (int i = 0; i < szRatingText.length; i++) {
        	int count = 1;
        	if((listInfo.isEditSelectableMode() == true)){ 
            	// in selectable edit mode only ratings that have songs are listed
            	count = getCountList(mContext,listInfo.child(String.valueOf(szRatingID[i])));
    		}
            // A failed count returns -1, which is not zero, so that rating is still listed.
            if(count!=0){
            	ArrayList<Object> record = new ArrayList<Object>();
            	record.add(szRatingID[i]);
            	record.add(szRatingText[i]);
                rows.add(record);
            }
         }
         matrixCursor = new ArrayListCursor(szCol, rows);

        return matrixCursor;
    }

    /**
     * Reads play_count for one song. Returns 0 unless Global's custom-database check is true and
     * the row exists. It is private, so only updatePlayCount reaches it.
     */
    static private int getPlayCount( Context context, long audioID){
    	int playCount = 0;
		if (Global.isSKYCustomDB()) {
			Uri tableUri = MusicDBInfo.getUri(1, null, -1);
			String columns[] = { "play_count" };
			String selection = "_id=\""
					+ audioID + "\"";

			Cursor cursor = context.getContentResolver().query(tableUri,
					columns, selection, null, null);

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				playCount = MusicDBInfo.getCursorInt(cursor,
						"play_count");
			}

			if (cursor != null) {
				cursor.close();
			}
		}
        return playCount;
    }
	/**
	 * Reads one song's rating from the track table. A missing song gives 0, the same value as a
	 * zero-star rating.
	 */
	public static int getRating(Context context, long audioID) {
		
		Uri tableUri = MusicDBInfo.getUri(1, null, -1);
		String selection = "_id=?";
        String selectionArg[] = { String.valueOf(audioID)};
        String columns[] = { "rating" };
        
        Cursor c  = context.getContentResolver().query(tableUri, columns, selection, selectionArg, null);
		int rating = 0;
        
        if(c != null && c.getCount()>0){
			c.moveToFirst();
			rating = c.getInt(0);
		}
        
        if(c != null){
            c.close();
        }
		
        return rating;
	}
    
	/**
	 * Reads one song's album_id. A missing song gives 0, whereas getAlbumID(String) gives -1 when
	 * nothing is found.
	 */
	public static int getAlbumID(Context context, long audioID) {
		
		Uri tableUri = MusicDBInfo.getUri(1, null, -1);
		String selection = "_id=?";
        String selectionArg[] = { String.valueOf(audioID)};
        String columns[] = { "album_id" };
        
        Cursor c  = context.getContentResolver().query(tableUri, columns, selection, selectionArg, null);
		int albumID = 0;
        
        if(c != null && c.getCount()>0){
			c.moveToFirst();
			albumID = c.getInt(0);
		}
        
        if(c != null){
            c.close();
        }
		
        return albumID;
	}
		
	/**
	 * Returns the song's _data path, or null for ID -1 or a missing row. All columns are fetched
	 * even though only one is read.
	 */
	public String getMediaPath(int _audioID) {
    	
    	String result = null;
    	String nRet = null;
    	if ( _audioID != -1) {
	        Uri tableUri = MusicDBInfo.getUri(1, null, -1);
	        Cursor c = mCResolver.query(tableUri, null, MediaStore.Audio.Media._ID+"="+_audioID, null, null);
	        if(c != null && c.getCount()>0){
	            c.moveToFirst();
	            nRet = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
	        }
	        
	        if(c != null){
	            c.close();
	        }

	    	result = nRet;
    	}
    	
    	return result;
    } 
    
    /**
     * Returns the song's title, with the same null rules as getMediaPath.
     */
    public String getMediaName(int _audioID) {
    	
    	String result = null;
    	String nRet = null;
    	
        if ( _audioID != -1) {
	        Uri tableUri = MusicDBInfo.getUri(1, null, -1);
	        Cursor c = mCResolver.query(tableUri, null, MediaStore.Audio.Media._ID+"="+_audioID, null, null);
	        if(c != null && c.getCount()>0){
	            c.moveToFirst();
	            nRet = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
	        }
	        
	        if(c != null){
	            c.close();
	        }

	    	result = nRet;
        }
        return result;
    } 
    
    /**
     * Finds an album ID by exact album name, or -1 when there is none. When several albums share
     * the name, the first row returned wins.
     */
    public int getAlbumID(String name){
        int id = -1;
        
        Uri tableUri = MusicDBInfo.getUri(2, null, -1);
      
        Cursor c = mCResolver.query(tableUri, new String[]{MediaStore.Audio.Albums._ID},
                MediaStore.Audio.Albums.ALBUM+"=?",
                new String[]{name} ,
                MediaStore.Audio.Albums.ALBUM);

        if(c != null && c.getCount()>0){
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex(MediaStore.Audio.Albums._ID));
        }
        
        if(c != null){
            c.close();
        }
        
        MLog.d(name+" Album ID is "+id);
        return id;
    }
    
    /**
     * Finds an artist ID by exact artist name, or -1 when there is none; with duplicate names the
     * first row returned wins.
     */
    public int getArtistID(String name){
        int id = -1;
        
        Uri tableUri = MusicDBInfo.getUri(3, null,-1);
      
        Cursor c = mCResolver.query(tableUri, new String[]{MediaStore.Audio.Artists._ID},
                MediaStore.Audio.Artists.ARTIST+"=?",
                new String[]{name} ,
                MediaStore.Audio.Artists.ARTIST);

        if(c != null && c.getCount()>0){
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex(MediaStore.Audio.Artists._ID));
        }
        
        if(c != null){
            c.close();
        }
        
        MLog.d(name+" Artists ID is "+id);
        return id;
    }

    /**
     * Maps the six star strings from getRatingName back to 5 through 0. Any other text also gives
     * 0, so an unknown name looks like zero stars. A null name throws NullPointerException.
     */
    public int getRatingID(String name) {

    	int id = 0;
    	if(name.equalsIgnoreCase("★★★★★")) {
    		id=5;
    	} else if (name.equalsIgnoreCase("★★★★☆")){
    		id=4;
    	} else if (name.equalsIgnoreCase("★★★☆☆")){
    		id=3;
    	} else if (name.equalsIgnoreCase("★★☆☆☆")){
    		id=2;
    	} else if (name.equalsIgnoreCase("★☆☆☆☆")){
    		id=1;
    	} else if (name.equalsIgnoreCase("☆☆☆☆☆")){
    		id=0;
    	}
    	
    	return id;
    }
    
    /**
     * Finds a folder's bucket_id by its display name, using the first matching song in the track
     * table; -1 when no song matches.
     */
    public int getBucketID(String name) {
        int id = -1;

        Uri tableUri = MusicDBInfo.getUri(1, null, -1);
        
        Cursor c = mCResolver.query(tableUri, new String[]{"bucket_id"},
                "bucket_display_name=?",
                new String[]{name} ,
                MediaStore.Audio.Genres.NAME);
        
        if(c != null && c.getCount()>0){
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex("bucket_id"));
        }
        
        if(c != null){
            c.close();
        }
        
        MLog.d(name+" BUCKET_ID is "+id);
        return id;
    }
    
    /**
     * Finds a genre ID by exact genre name, or -1 when there is none.
     */
    public int getGenreID(String name) {
        int id = -1;
        
        Uri tableUri = MusicDBInfo.getUri(4, null, -1);
        
        Cursor c = mCResolver.query(tableUri, new String[]{MediaStore.Audio.Genres._ID},
                MediaStore.Audio.Genres.NAME+"=?",
                new String[]{name} ,
                MediaStore.Audio.Genres.NAME);
        
        if(c != null && c.getCount()>0){
            c.moveToFirst();
            id = c.getInt(c.getColumnIndex(MediaStore.Audio.Genres._ID));
        }
        
        if(c != null){
            c.close();
        }
        
        MLog.d(name+" Genre ID is "+id);
        return id;
    }
    
    /**
     * Finds a playlist ID by exact name, picking the table from the category as in
     * getDefaultPlaylistName; -1 when absent. checkPlaylist, makePlaylist and renamePlayList
     * depend on -1 meaning the name is free and any ID of 0 or above meaning it is taken.
     */
    public int getPlaylistID(int category, String name){
        int id = -1;
       
        int playListCategory = 0;    
        
        if (category == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST || category == LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
            playListCategory = 11;
        } else {
            playListCategory = 6;
        }
        
        Uri tableUri = MusicDBInfo.getUri(playListCategory, null, -1);      
        
        Cursor c = mCResolver.query(tableUri, new String[]{MusicDBInfo.PlayListWrapper.getColumnPlaylistID(playListCategory)},
                MusicDBInfo.PlayListWrapper.getColumnPlaylistName(playListCategory)+"=?",
                new String[]{name} ,
                MusicDBInfo.PlayListWrapper.getColumnPlaylistName(playListCategory));
   
        if(c != null && c.moveToFirst()){
            id = c.getInt(c.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistID(playListCategory)));
        }
        
        if(c != null){
            c.close();
        }
        
        MLog.d(name+" playlist ID is "+id);
        return id;
    }
    
    
    /**
     * Returns the album title for an ID, or null for a null context, ID -1 or no matching row. The
     * int ID is concatenated into the where clause.
     */
    public static String getAlbumName(Context context, int _albumID) {
    	String result = null;
    	String nRet = null;
        if( (context != null ) && (_albumID != -1) ) {
	        Uri tableUri = MusicDBInfo.getUri(2, null, -1);
	        Cursor c = context.getContentResolver().query(tableUri, null, MediaStore.Audio.Albums._ID+"="+_albumID, null, null);
	        if(c != null && c.getCount()>0){
	            c.moveToFirst();
	            nRet = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
	        }
	        
	        if(c != null){
	            c.close();
	        }   
	        MLog.d("id:"+_albumID+" getAlbumName is "+nRet);
	        result = nRet;
        }
        
        return result;
    }
    
    /**
     * Returns the artist name for an ID, with the same null rules as getAlbumName.
     */
    public static String getArtistName(Context context, int _artistID) {
    	
    	String result = null;
    	String nRet = null;
    	
        if( (context != null ) && (_artistID != -1) ) {
	        Uri tableUri = MusicDBInfo.getUri(3, null, -1);
	        Cursor c = context.getContentResolver().query(tableUri, null, MediaStore.Audio.Artists._ID+"="+_artistID, null, null);
	        if(c != null && c.getCount()>0){
	            c.moveToFirst();
	            nRet = c.getString(c.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
	        }
	        
	        if(c != null){
	            c.close();
	        }   
	        
	        MLog.d("id:"+_artistID+" getArtistName is "+nRet);
	        result = nRet;
        }
        return result;
    }
    
    /**
     * Returns a playlist's name from the table chosen by category, as in getPlaylistID; null for a
     * null context, ID -1 or no row.
     */
    public static String getPlaylistName(int category, Context context, int _playlistID) {
    	
    	String nRet = null;
    	String result = null;
    	Cursor c;
    	
        if( (context != null ) && (_playlistID != -1) ) {
	        int playListCategory;
	        
	        if(category == LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST || category == LibraryCategoryInfo.MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
	            playListCategory = 11;
	        } else {
	            playListCategory = 6;
	        }
	        
	        Uri tableUri = MusicDBInfo.getUri(playListCategory, null, -1);
            c = context.getContentResolver().query(tableUri,null, MusicDBInfo.PlayListWrapper.getColumnPlaylistID(playListCategory)+"="+_playlistID, null, null);
	        
            if ( c != null   && c.getCount() > 0 ) {
    	        c.moveToFirst();
    	        nRet = c.getString(c.getColumnIndex(MusicDBInfo.PlayListWrapper.getColumnPlaylistName(playListCategory)));        
    	    }    	        
	        if(c != null ){
	            c.close();
	        }
	        
	        MLog.d("id:"+_playlistID+" getPlaylistName is "+nRet);
	        result = nRet;
        }
        
        return result;
    }

    /**
     * Returns the star text for a rating: -1 gives null, 1 to 5 give their own strings, and every
     * other value, such as 0, 6 or -2, gives five empty stars.
     */
    public static String getRatingName(int _RatingID) {
    	String name = null;

    	if ( _RatingID == -1 ) {
    		return name;
    	} 
    		
    	MLog.d("id:"+_RatingID+" getRatingName");
    	
    	switch ( _RatingID ) {
    	case 5: 
    		name = "★★★★★";
    		break;
    	case 4: 
    		name = "★★★★☆";
    		break;
    	case 3:
    		name = "★★★☆☆";
    		break;
    	case 2:
    		name = "★★☆☆☆";
    		break;
    	case 1:
    		name = "★☆☆☆☆";
    		break;
    	default:
    		name = "☆☆☆☆☆";
    		break;
    	}
        return name;
    }

    /**
     * Returns the genre name for an ID, with the same null rules as getAlbumName.
     */
    public static String getGenreName(Context context, int _GenreID) {
    	
    	String result = null;
    	String nRet = null;
    	
        if( (context != null ) && (_GenreID != -1) ) {
	        Uri tableUri = MusicDBInfo.getUri(4, null, -1);
	        Cursor c = context.getContentResolver().query(tableUri, null, MediaStore.Audio.Genres._ID+"="+_GenreID, null, null);
	        if(c != null && c.getCount()>0){
	            c.moveToFirst();
	            nRet = c.getString(c.getColumnIndex(MediaStore.Audio.Genres.NAME));
	        }
	        
	        if(c != null){
	            c.close();
	        }   
	        
	        MLog.d("id:"+_GenreID+" getGenreName is "+nRet);
	        result = nRet;
        }
        return result;
    }
    
    /**
     * Returns a folder's display name, read from the first song whose bucket_id matches.
     */
    public static String getBucketName(Context context, int bucketID) {
        String result = null;
        String nRet = null;

        if( ( bucketID != -1) && (context != null) ) {
            
            Uri tableUri = MusicDBInfo.getUri(1, null, -1);
            Cursor c = context.getContentResolver().query(tableUri, null, 
                      "bucket_id="+bucketID , null, null);

            if(c != null && c.getCount()>0){
                c.moveToFirst();
                nRet = c.getString(c.getColumnIndex("bucket_display_name"));
            }
            
            if(c != null){
                c.close();
            }   
            
            MLog.d("bucketID:"+bucketID+" BUCKET_DISPLAY_NAME is "+nRet);
            result = nRet;
            }
        return result;
    }


    /**
     * Sends a group name to the matching lookup for its category; unknown categories give -1.
     * Rating names always map into 0 through 5, so a rating lookup never returns -1.
     */
    public int getGroupSelectMediaID(int mSortType, String groupName) {
    	
    	int id = -1;
    	switch ( mSortType ) {
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM:
			id = getAlbumID (groupName);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
			id = getArtistID(groupName);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER:
			id = getBucketID(groupName);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE:
			id = getGenreID(groupName);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING:
			id = getRatingID(groupName);
			break;
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
		case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
		    id = getPlaylistID(mSortType, groupName);
            break;
		default:
			break;
		}
    	
    	
    	return id;
    }
    
    /**
     * Turns a group ID into its display name. Search, song, most-played, podcast, recently-added
     * and safe-box categories return the ID string unchanged. Other categories parse the ID as an
     * int: a value that is not a number throws NumberFormatException, and null becomes -1, which
     * gives a null name. Categories with no lookup also return the input unchanged.
     */
    public String getGroupSelectMediaName(int sortType, String groupID) {

    	int nGroupID = -1;
    	
    	if ( sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH 
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_UBOX 
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SONG 
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_MOSTPLAYED 
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_PODCASTS
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_RECENTLY_ADDED
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SEARCH_SAFEBOX
    			|| sortType == LibraryCategoryInfo.MUSICLIB_CATEGORY_SAFEBOX) {
    	
    		return groupID;
    	} else {
    	    
	    	if ( groupID != null){
	    		nGroupID = Integer.valueOf(groupID);
	    	}
	    	
	    	switch (sortType) {
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_ALBUM:
				groupID = getAlbumName(mContext,nGroupID);
				break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_ARTIST:
				groupID = getArtistName(mContext,nGroupID);
				break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_GENRE:
				groupID = getGenreName(mContext,nGroupID);
				break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_RATING:
				groupID = getRatingName(nGroupID);
				break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST:
            case LibraryCategoryInfo.MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST:
            case LibraryCategoryInfo.MUSICLIB_CATEGORY_PLAYLIST_SHORTCUT:
                groupID = getPlaylistName(sortType, mContext,nGroupID);
				break;
			case LibraryCategoryInfo.MUSICLIB_CATEGORY_GROUP_FOLDER:
				groupID = getBucketName(mContext,nGroupID);
				break;
			default:
				break;
			}
	    	
    	}
    	
    	return groupID;
    }
    
    /**
     * Increments one song's play count by reading the current value and writing count + 1 as two
     * separate provider calls. It then clears the grid art for type 6 with id -5 and drops its
     * context reference, so each instance can run only once. updatePlaycount creates a new
     * instance for each play.
     */
    public static class updatePlayCount implements Runnable {
    	Context mContext = null;
    	long mAudioID;

		public updatePlayCount(Context context, long audioID) {
			mContext = context;
			mAudioID = audioID;
		}

		@Override
		public void run() {
            int oldCount = getPlayCount(mContext, mAudioID);
    		int playCount = oldCount+1;
			Uri tableUri = MusicDBInfo.getUri(1, null, -1);
			String where = "_id=?";
			String where_arg[] = new String[] { String.valueOf(mAudioID) };
			MLog.i("Update Count audioID:[" + mAudioID + "] count:[" + playCount
					+ "]");

			ContentValues value = new ContentValues(1);
			value.put("play_count", Integer.valueOf(playCount));

			mContext.getContentResolver().update(tableUri, value, where,
					where_arg);

			MusicDBManager.clearGridAlbumart(6, -5);
			mContext = null;
		}
    }
    
   /**
    * Posted to the main thread by deleteSongsPartial to remove deleted songs from the playback
    * service's queue. It keeps its own copy of the IDs. Categories 23 and 6 are skipped, and a
    * RemoteException from the service is only printed.
    */
   static class ServiceRemoveQueueParameter implements Runnable {    
    	int mCategoryType;
    	long mDeleteList[];

	ServiceRemoveQueueParameter(int categoryType, long[] tmpList) {
	    mCategoryType = categoryType;
	    mDeleteList = tmpList.clone();
	}

	@Override
	public void run() {
		// The service is checked again when the task runs, not only when it is posted.
		if ((MusicUtils.sService != null)
				&& (mCategoryType != 23 && mCategoryType != 6)) {
			try {
				MusicUtils.sService.removeQueues(mDeleteList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
    }
   
	/**
	 * Starts an asynchronous video-feed search for keywords in the Music category, with replies
	 * going to responseListener. The feed type is 1 or 2, depending on which of two Global carrier
	 * checks is true; any other carrier gets REQUEST_FAIL. No network gives NETWORK_NOTAVAILABLE,
	 * and an exception from request gives REQUEST_FAIL. A null context also returns REQUEST_FAIL.
	 * The feed object is kept in mVideoFeed.
	 */
	public int searchMelonChart(String keywords,
			AbstractMultimediaClient.OnResponseListener responseListener) {

		int nRet = CHART_CLIENT_RETURN_REQUEST_FAIL;
		String categoery = "Music";
		
		if (mContext != null) {

			if (Util.chkNetworkEnable(mContext) == true) {
				
				if(Global.isSKTelecom()){
					mVideoFeed = new VideoFeed(mContext, 1);
				} else if (Global.isOlleh()) {
					mVideoFeed = new VideoFeed(mContext, 2);
				} else {
					mChartInfo = null;
					return nRet;
				}
				
				if (mVideoFeed != null) {
					mVideoFeed.setCategory(categoery);
					mVideoFeed.setKeywords(keywords);
					mVideoFeed.getFeedQueryInstance().setStartIndex(0);
					synchronized (setListenerLock) {
						mVideoFeed.setOnResponseListener(responseListener);
					}
					try {
						mVideoFeed.request();
					} catch (Exception e) {
						e.printStackTrace();
						return nRet;
					}
				}
				nRet = CHART_CLIENT_RETURN_SUCCESS;
			} else {
				nRet = CHART_CLIENT_RETURN_NETWORK_NOTAVAILABLE;
			}
		}
		return nRet;
	}

	/**
	 * Requests the first page of chart chartType. Under the first carrier check the chart is built
	 * with empty strings, a count of 100 and start 0; under the second, with the short
	 * constructor; other carriers get REQUEST_FAIL. Each call replaces mChartInfo, and the
	 * listener is set under setListenerLock before the request is sent.
	 */
	public int requestMelonChart(int chartType,
			AbstractMultimediaClient.OnResponseListener responseListener) {

		int nRet = CHART_CLIENT_RETURN_SUCCESS;
		MLog.i("requestMelonChart chatType="+chartType);
		if (mContext == null) {
			return CHART_CLIENT_RETURN_REQUEST_FAIL;

		} else if (Util.chkNetworkEnable(mContext) != true) {
			return CHART_CLIENT_RETURN_NETWORK_NOTAVAILABLE;

		} else{
			if(Global.isSKTelecom()){
				mChartInfo = new ChartInfo(mContext, 1, chartType, "", "", 100, 0);
			}else if(Global.isOlleh()){
				mChartInfo = new ChartInfo(mContext, 2, chartType);
			}else {
				mChartInfo = null;
				return CHART_CLIENT_RETURN_REQUEST_FAIL;
			}
			 
			if (mChartInfo != null) {
				synchronized (setListenerLock) {
					mChartInfo.setOnResponseListener(responseListener);
				}
				try {
					mChartInfo.request();
				} catch (Exception e) {
					e.printStackTrace();
					return CHART_CLIENT_RETURN_REQUEST_FAIL;
				}

			}
		}

		return nRet;
	}

	/**
	 * Paging form of the chart request: the listener and the start index startPosition are set
	 * together under setListenerLock, so a cancel cannot run between them. Same return codes as
	 * the first-page request.
	 */
	public int requestMoreMelonChart(int chartType,int startPosition,
			AbstractMultimediaClient.OnResponseListener responseListener) {
		
		int nRet = -2;
		
		MLog.i("requestMoreMelonChart startPosition="+startPosition);
		
		if (mContext == null) {

			return CHART_CLIENT_RETURN_REQUEST_FAIL;

		} else if (Util.chkNetworkEnable(mContext) != true) {

			return CHART_CLIENT_RETURN_NETWORK_NOTAVAILABLE;

		} else {
			if(Global.isSKTelecom()){
				mChartInfo = new ChartInfo(mContext, 1, chartType);
			} else if(Global.isOlleh()){
				mChartInfo = new ChartInfo(mContext, 2, chartType);
			} else {
				mChartInfo = null;
				return CHART_CLIENT_RETURN_REQUEST_FAIL;
			}
		
			if (mChartInfo != null) {
				synchronized (setListenerLock) {
					mChartInfo.setOnResponseListener(responseListener);
					mChartInfo.getFeedQueryInstance().setStartIndex(startPosition);
				}
				try{
					mChartInfo.request();
				} catch (Exception e) {
					e.printStackTrace();
					return CHART_CLIENT_RETURN_REQUEST_FAIL;
				}
			}
			
			nRet = CHART_CLIENT_RETURN_SUCCESS;
		}
		return nRet;
	}
	
	/**
	 * Detaches the listener of the current chart request under setListenerLock, then forgets the
	 * request. The video feed is not touched here.
	 */
	public void cancelMelonChart(){
		if(mChartInfo != null){
			MLog.i("cancelMelonChart");
		synchronized(setListenerLock) {
			mChartInfo.setOnResponseListener(null);
		}
		mChartInfo = null;				
		}
	}
	
	/**
	 * True while a chart request or a feed object is held. mVideoFeed is never cleared in this
	 * class, so after one feed search this stays true.
	 */
	public boolean isMelonChartActive(){
		if(mChartInfo!= null || mVideoFeed!=null){
			return true;
		}
		return false;
	}
	
	/**
	 * Counts rows in the track table with count(*), only is_music=1 rows when isMusic is set.
	 * getContentsCount runs it directly or on an executor. A null cursor gives 0, and query
	 * exceptions propagate to whoever calls call().
	 */
	static public class GetCountCallable implements Callable<Integer> {
		Context mContext = null;
		boolean isMusic;
		
		public GetCountCallable(Context context, boolean isMusic){
			mContext = context;
			this.isMusic = isMusic;
		}

	@Override
	public Integer call() throws Exception {
		int nCount = 0;
        Uri tableUri = MusicDBInfo.getUri(1, null, -1);
        
        Cursor c = mContext.getContentResolver().query(tableUri, new String[]{"count(*)"}, isMusic? "is_music=1":null, null, null);

        if(c != null && c.getCount()>0){
            c.moveToFirst();
            nCount = c.getInt(0);
        }
        
        if(c != null){
            c.close();
        }   
		
		return nCount;
	}
    }

}
