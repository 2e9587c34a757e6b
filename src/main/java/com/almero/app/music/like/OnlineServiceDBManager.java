/*
 * Looks up and records numeric song ids kept in extra columns of the MediaStore audio table, for
 * one audio row at a time. A caller gets the shared instance and calls setDBManager with a
 * context, the row's _id and a list type. It then asks getQueryDBForSongId for an id, or calls
 * writeSongIdInDB to save one, and finally calls closeDBManager. Each lookup builds its selection
 * in getSelection, reads the first matching row and passes the value through checkNumericOfString,
 * so every returned id is either all digits or null. For list type 90 the recommend path can also
 * run a DRM check on the file. A failed check makes lyrics lookups return null until a later
 * passing check or closeDBManager resets the flag.
 */
package com.almero.app.music.like;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.almero.app.music.common.Global;
import com.almero.app.music.drm.SKTDRMInterface;
import com.almero.app.music.library.MusicLibraryUtils;

public class OnlineServiceDBManager {
    private static final String MUSIC_LIKE_LOG = "MusicOnlineService";

    private Context mContext = null;
    private int mListType;
    /**
     * Row _id from setDBManager. It is concatenated directly into the selection text, or compared
     * with orig_id in the lyrics selection, so it must be set before any lookup.
     */
    private String mId = null;

    /**
     * Projection shared by every query; most of its columns are read only for logging.
     */
    private static final String[] SONG_ID_QUERY = {
        MediaStore.MediaColumns.TITLE,
        "song_id",
        "orig_id",
        "last_id",
        "copyright",
        MediaStore.Audio.Media.DATA,
    };
    
    /**
     * Selection kinds that getSelection understands.
     */
    private static final int SELECTION_TYPE_RECOMMEND_ORIG_AND_COPYRIGHT_AUDIO_ID = 1;
    private static final int SELECTION_TYPE_LAST_AUDIO_ID = 2;
    private static final int SELECTION_WRITE_DB_SONG_ID = 3;
    private static final int SELECTION_TYPE_LYRICS_ORIG_ID_AND_COPYRIGHT_SONG_ID = 4;
    
    private static final String LOEN_ENTERTAINMENT = "LOEN Entertainment, Inc.";
    private static final String OLLEH_KT_MUSIC = "OLLEH KT MUSIC, Inc.";

    private ContentResolver mContentResolver = null;
    
    private SktDrmCheck mSktDrmCheck = null;
    /**
     * Starts true. A failed DRM check sets it false, which makes getLyricsSongIdInDB return null
     * without querying.
     */
    private boolean mIsSkyDrmOk = true;
    
    /**
     * Created lazily by getDBManagerInstance and cleared by closeDBManager, so the first call
     * after closing builds a fresh instance.
     */
    private static OnlineServiceDBManager mMusicLikeInfoDBManager = null; 
    
    public static OnlineServiceDBManager getDBManagerInstance() {
        if(mMusicLikeInfoDBManager == null) {
            mMusicLikeInfoDBManager = new OnlineServiceDBManager();
        }
        return mMusicLikeInfoDBManager;
    }

    /**
     * Must run before any lookup. Until then the resolver is null, every lookup returns null and
     * writeSongIdInDB does nothing.
     */
    public void setDBManager(Context context, String id, int listTy) { 
        mContext = context;
        mId = id;
        mListType = listTy;
        mContentResolver = mContext.getContentResolver();
    }
    
    /*
     * 30: 추천용 orig_id 검색 (없으면 last_id 반환)
     * 그 외: 가사용 orig_id 검색
     */
    public String getQueryDBForSongId(int listTy) {
        String songId = null;
        // Only the value 30 selects the recommend path; any other value, whatever mListType holds,
        // goes to the lyrics lookup.
        if(listTy == 30) {
            songId = getRecommendSongIdInDB(getSelection(SELECTION_TYPE_RECOMMEND_ORIG_AND_COPYRIGHT_AUDIO_ID));
        }else { // Lyrics Web Query
           songId = getLyricsSongIdInDB(getSelection(SELECTION_TYPE_LYRICS_ORIG_ID_AND_COPYRIGHT_SONG_ID));
        }
        return songId;
    }
    
    private String getSelection(int selectType) {
        StringBuilder SECTION_ID_IN_DB = new StringBuilder();

        SECTION_ID_IN_DB.append(MediaStore.Audio.Media.IS_MUSIC+"=1");

        switch(selectType) {
        case SELECTION_TYPE_RECOMMEND_ORIG_AND_COPYRIGHT_AUDIO_ID:
            SECTION_ID_IN_DB.append(" AND "+MediaStore.Audio.Media._ID+" = "+ mId);
            SECTION_ID_IN_DB.append(" AND orig_id !=''");
            SECTION_ID_IN_DB.append(addCheckVendor());
            break;
        case SELECTION_TYPE_LAST_AUDIO_ID:
            SECTION_ID_IN_DB.append(" AND "+MediaStore.Audio.Media._ID+"="+ mId);
            SECTION_ID_IN_DB.append(" AND last_id !=''");
            break;
        case SELECTION_WRITE_DB_SONG_ID:
            SECTION_ID_IN_DB.append(" AND "+MediaStore.Audio.Media._ID+"="+ mId);
            SECTION_ID_IN_DB.append(" AND orig_id IS NULL");
            SECTION_ID_IN_DB.append(" AND copyright IS NULL");
            break;
        case SELECTION_TYPE_LYRICS_ORIG_ID_AND_COPYRIGHT_SONG_ID:
            // The lyrics kind matches rows whose orig_id equals mId, so here mId is used as a song
            // id rather than a row _id.
            SECTION_ID_IN_DB.append(" AND orig_id="+ mId);
            SECTION_ID_IN_DB.append(addCheckVendor());
            break;

        // An unknown kind yields only the is_music filter.
        default:
            break;
        }
        return SECTION_ID_IN_DB.toString();
    }
    
    private String addCheckVendor() {
        String chkVendorAdd = "";
        if(Global.isSKTelecom()) {
            chkVendorAdd = " AND copyright = '"+LOEN_ENTERTAINMENT+"'"; 
        }else if(Global.isOlleh()) {
            chkVendorAdd =  " AND copyright = '"+OLLEH_KT_MUSIC+"'"; 
        }
        return chkVendorAdd;
    }
    
    private String getLyricsSongIdInDB(String selectValue) {
        String songId = null;
        
        if(mIsSkyDrmOk) {
            Cursor readCursor = null;
            String readSongId = null;
            
            if(mContentResolver != null) {
                readCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_ID_QUERY, selectValue, null, null);
            }
            
            // With several matches, only the first row's orig_id is used.
            if(readCursor != null && readCursor.getCount() >= 1){
                readCursor.moveToFirst();
    
                Log.i(MUSIC_LIKE_LOG, "LyricsReadCursor TITLE = "+readCursor.getString(readCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                Log.i(MUSIC_LIKE_LOG, "LyricsReadCursor SONG_ID = "+readCursor.getString(readCursor.getColumnIndex("song_id")));
                Log.i(MUSIC_LIKE_LOG, "LyricsReadCursor ORIG_ID = "+readCursor.getString(readCursor.getColumnIndex("orig_id")));
                Log.i(MUSIC_LIKE_LOG, "LyricsReadCursor LAST_ID = "+readCursor.getString(readCursor.getColumnIndex("last_id")));
                Log.i(MUSIC_LIKE_LOG, "LyricsReadCursor COPYRIGHT = "+readCursor.getString(readCursor.getColumnIndex("copyright")));
                Log.i(MUSIC_LIKE_LOG, "Lyrics ReadCursor ORIG_ID. SONG ID = "+readCursor.getString(readCursor.getColumnIndex("orig_id")));
                readSongId = readCursor.getString(readCursor.getColumnIndex("orig_id"));
            }
            
            if(readCursor != null) readCursor.close();
            songId = checkNumericOfString(readSongId);
        }
        return songId;
    }
   
    private String getRecommendSongIdInDB(String selectValue) {
        Cursor readCursor = null;
        String readSongId = null;
        
        if(mContentResolver != null) {
            readCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_ID_QUERY, selectValue, null, null);
        }
        
        // Exactly one row supplies orig_id and triggers the DRM check on the file's DATA path.
        if(readCursor != null && readCursor.getCount() == 1){
            readCursor.moveToFirst();

            Log.i(MUSIC_LIKE_LOG, "RecommendReadCursor TITLE = "+readCursor.getString(readCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            Log.i(MUSIC_LIKE_LOG, "RecommendReadCursor SONG_ID = "+readCursor.getString(readCursor.getColumnIndex("song_id")));
            Log.i(MUSIC_LIKE_LOG, "RecommendReadCursor ORIG_ID = "+readCursor.getString(readCursor.getColumnIndex("orig_id")));
            Log.i(MUSIC_LIKE_LOG, "RecommendReadCursor LAST_ID = "+readCursor.getString(readCursor.getColumnIndex("last_id")));
            Log.i(MUSIC_LIKE_LOG, "RecommendReadCursor COPYRIGHT = "+readCursor.getString(readCursor.getColumnIndex("copyright")));
            Log.i(MUSIC_LIKE_LOG, "ORIG_ID exists. SONG ID = "+readCursor.getString(readCursor.getColumnIndex("orig_id")));
            readSongId = readCursor.getString(readCursor.getColumnIndex("orig_id"));
            
            setSktDrmValidOfCurrentContents(readCursor.getString(readCursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
        }else if(readCursor == null || (readCursor != null && readCursor.getCount() <= 0)) {// ORIG_ID가 없으면 LAST_ID를 반환.
            Log.i(MUSIC_LIKE_LOG, "ORIG_ID is not exists. Search LastId");
            
            readSongId =  getLastAudioId(getSelection(SELECTION_TYPE_LAST_AUDIO_ID));
        }
        
        if(readCursor != null) readCursor.close();
        // The numeric check covers both orig_id and the fallback last_id, because getLastAudioId
        // returns the raw column value.
        return checkNumericOfString(readSongId);
    }

    private String getLastAudioId(String selectValue) {
        Cursor getLastCursor = null;
        String getLastAudioId = null;
        
        if(mContentResolver != null) {
            getLastCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_ID_QUERY, selectValue, null, null);
        }
        // Only a single matching row yields an id; zero rows or several rows give null.
        if(getLastCursor != null && getLastCursor.getCount() == 1){
            getLastCursor.moveToFirst();

            Log.i(MUSIC_LIKE_LOG, "LastReadCursor TITLE = "+getLastCursor.getString(getLastCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
            Log.i(MUSIC_LIKE_LOG, "LastReadCursor SONG_ID = "+getLastCursor.getString(getLastCursor.getColumnIndex("song_id")));
            Log.i(MUSIC_LIKE_LOG, "LastReadCursor ORIG_ID = "+getLastCursor.getString(getLastCursor.getColumnIndex("orig_id")));
            Log.i(MUSIC_LIKE_LOG, "LastReadCursor LAST_ID = "+getLastCursor.getString(getLastCursor.getColumnIndex("last_id")));
            Log.i(MUSIC_LIKE_LOG, "LastReadCursor COPYRIGHT = "+getLastCursor.getString(getLastCursor.getColumnIndex("copyright")));
            Log.i(MUSIC_LIKE_LOG, "LAST_ID exists. SONG ID = "+getLastCursor.getString(getLastCursor.getColumnIndex("last_id")));
            getLastAudioId = getLastCursor.getString(getLastCursor.getColumnIndex("last_id"));
        }

        if(getLastCursor != null) getLastCursor.close();
        return getLastAudioId;
    }

    public void writeSongIdInDB(String songIdParam) {
        // Blank or non-numeric ids are never written.
        if(checkNumericOfString(songIdParam) != null) {
            Cursor writeCursor = null;
            String selectValue = getSelection(SELECTION_WRITE_DB_SONG_ID);
            
            if(mContentResolver != null) {
                writeCursor = mContentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_ID_QUERY, selectValue, null, null);
            }
            
            if(writeCursor != null && writeCursor.getCount() == 1){
                writeCursor.moveToFirst();
                Log.i(MUSIC_LIKE_LOG, "writeCursor TITLE = "+writeCursor.getString(writeCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                Log.i(MUSIC_LIKE_LOG, "writeCursor SONG_ID = "+writeCursor.getString(writeCursor.getColumnIndex("song_id")));
                Log.i(MUSIC_LIKE_LOG, "writeCursor ORIG_ID = "+writeCursor.getString(writeCursor.getColumnIndex("orig_id")));
                Log.i(MUSIC_LIKE_LOG, "writeCursor LAST_ID = "+writeCursor.getString(writeCursor.getColumnIndex("last_id")));
                Log.i(MUSIC_LIKE_LOG, "writeCursor COPYRIGHT = "+writeCursor.getString(writeCursor.getColumnIndex("copyright")));
                
                ContentValues valuesWrite = new ContentValues();
                valuesWrite.put("last_id", songIdParam);
                // Matches _id with LIKE against mId as a bound argument and stores last_id, which
                // getRecommendSongIdInDB later uses as its fallback.
                mContentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, valuesWrite, "_id like ?", new String[] {mId});
                
                
                Log.i(MUSIC_LIKE_LOG, "Write SongId in DB and Update Complete !!! Id = "+mId);
            }

            if(writeCursor != null) writeCursor.close();
        } 
    }
    
    /**
     * Returns the trimmed id when every character is a digit, otherwise null. For example, " 123 "
     * gives "123", while "12a" and "   " give null. Character.isDigit also accepts non-ASCII
     * digits.
     */
    private String checkNumericOfString(String songId) {
        String checkedId = null;
        
        if(songId != null && songId.trim().length() != 0) {
            
            checkedId = songId.trim();
            int length = checkedId.length();
            
            for(int i=0; i<length; i++) {
                if(!Character.isDigit(checkedId.charAt(i))) {
                    checkedId = null;
                    break;
                }
            }
        }
        return checkedId;
    }
    
    /**
     * Releases the DRM handle and resets all state, including the singleton, so a caller must
     * fetch a new instance and call setDBManager again. The old instance's resolver is now null,
     * so its lookups return null.
     */
    public void closeDBManager() {
        if(mSktDrmCheck != null) {
            mSktDrmCheck.closeSktDrm();
            mSktDrmCheck = null;
        }
        mContentResolver = null;
        mContext = null;
        mIsSkyDrmOk = true;
        mMusicLikeInfoDBManager = null;
    }
    
    /*
     * Utility for SKT DRM check!!
     */
    public void setSktDrmValidOfCurrentContents(String dataContents) {
        // Only list type 90 with a file that MusicLibraryUtils reports as DRM content is checked;
        // in every other case the flag keeps its previous value.
        if(mListType == 90) {
            if(MusicLibraryUtils.IsDrmContents(dataContents)) {
                mSktDrmCheck = new SktDrmCheck();
                mIsSkyDrmOk = mSktDrmCheck.checkSktDrm(dataContents);
            }
        }
    }
    
    /**
     * Wraps one DRM interface handle: checkSktDrm opens it and closeSktDrm destroys it.
     */
    class SktDrmCheck {
        private SKTDRMInterface drmH = null;

        public boolean checkSktDrm(String file) {
            // The result is true only when init returns 0 and the validity call returns 1. Any
            // other code gives false and is logged together with the text the call wrote into
            // validD.
            boolean _DrmOk = true;
            StringBuffer validD = new StringBuffer("");
            int errorCode = 0;

            drmH = new SKTDRMInterface();
            if(drmH.SKTDRMInit() == 0){
                // Uses the outer manager's context, so setDBManager must have run first.
                errorCode = drmH.getSKTDRMVaild(mContext, file, validD);
                if(errorCode ==  1){
                    Log.w(MUSIC_LIKE_LOG, "SKT_DRM >> DCF Content is OK !");
                }else{
                    _DrmOk = false;
                    Log.w(MUSIC_LIKE_LOG, "SKT_DRM >> DCF Content is Fail !");
                    Log.e(MUSIC_LIKE_LOG, "SKT_DRM >> DCF Content (errorCode : "+errorCode+", validD : " + validD +")");
                }
            }else{
                _DrmOk = false;
                Log.e(MUSIC_LIKE_LOG, "SKT_DRM >> DCF INIT Fail !");
            }

            return _DrmOk;
        }
  
        /**
         * A second call does nothing, because the handle is cleared after it is destroyed.
         */
        public void closeSktDrm() { 
            if(drmH != null) {
                drmH.SKTDRMDestroy();
                drmH = null;
            }
        }
    }
}
