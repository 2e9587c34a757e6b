/*
 * Models one playable music track and builds it from database rows of several sources, so tracks
 * can be passed between components as Parcelables. The Cursor constructor uses a cursor type to
 * pick how the content type and id are read. The MusicItem enum then gives each field's column
 * name for that source, and the getCursor helpers turn a missing column or failed read into -1 or
 * an empty string. The static getList methods turn a selected group row, a group id or an id list
 * into a track query through DBProviderHelper, wrap each row, and close every cursor they open.
 */
package com.almero.app.music.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.helper.DBProviderHelper;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicItemInfo implements Parcelable {
    /**
     * Tag for the warning logged when a cursor string column holds null.
     */
    static final String TAG = "VMusicMusicItemInfo";
    /**
     * These values double as indexes into the MusicItem column arrays. Slot 2 is empty: PLAY_SECRET
     * rows are read with the local columns.
     */
    public static final int PLAY_NONE = -1; //Play by none
    public static final int PLAY_LOCAL = 0; //Play by Local
    public static final int PLAY_NOWPLAYING = 1; //Play by Nowplaying
    public static final int PLAY_UPLUS_BOX = 3; //Play by U+Box
    public static final int PLAY_LOAD_IN_SERVICE = 4; //Play by LoadInService
    public static final int PLAY_SECRET = 2; //Play by SecretBox: box rows, whose items the service reads as contents type 4

    /**
     * Cap on characters returned by getTitle, getAlbum and getArtist when full is false; for
     * example, a 250-character title comes back as its first 200 characters.
     */
    public static final int MAX_TITLE_LEN = 200;

    /**
     * Holds a PLAY_ value set by the constructors or setCntsType. Now-playing and in-service rows
     * copy it from their contentsType column, and secret-box rows store 4, so it is not limited to
     * the cursor type that built the item.
     */
    public int nCntType; //Contents type each id
    public long lAudioID; //ID
    public int nAlbumID; //Album ID
    public long lRating; //Rating
    public int nSkipCount; //Skip Count
    public String szTitle; //MusicItem.TITLE
    public String szDisplayName; //MusicItem.DISPLAY_NAME
    public String szAlbum; //MusicItem.ALBUM_NAME
    public String szArtist; //MusicItem.ARTIST_NAME
    /**
     * Private, unlike the other fields; reached only through getURL and setURL.
     */
    private String szUrl; //MusicItem.PLAY_URL
    public String szData; //MusicItem.PATH
    public String szAlbumartUrl; //MusicItem.ALBUM_URL
    public String szMimeType; //MusicItem.MIMETYPE
    public int nDateModified; //MusicItem.DATE_MODIFIED
    public int nSize; //MusicItem.SIZE
    /**
     * Neither the default constructor nor clear assigns this, so a fresh default item has duration
     * 0 rather than -1.
     */
    public int nDuration; //MusicItem.DURATION

    /**
     * Rebuilds items through the private Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<MusicItemInfo> CREATOR = new Parcelable.Creator<MusicItemInfo>() {
        @Override
        public MusicItemInfo createFromParcel(Parcel source) {
            return new MusicItemInfo(source);
        }

        @Override
        public MusicItemInfo[] newArray(int size) {
            return new MusicItemInfo[size];
        }
    };

    /**
     * Marks every id and number as unset with -1 and every string as null, with the content type
     * left as local.
     */
    public MusicItemInfo() {
        nCntType = PLAY_LOCAL;
        lAudioID = -1;
        nAlbumID = -1;
        lRating = -1;
        nSkipCount = -1;

        szTitle = null;
        szDisplayName = null;
        szAlbum = null;
        szArtist = null;
        szUrl = null;
        szData = null;
        szAlbumartUrl = null;
        szMimeType = null;
        nDateModified = -1;
        nSize = -1;
    }

    /**
     * Note the argument order differs from field order: duration comes before the skip count, and
     * size comes before the modified date.
     */
    public MusicItemInfo (int _nCntType, long _nAudioID, int _nAlbumID, long _rating, int _duration, int _tryCount,
                        String _szTitle, String _szDisplayName, String _szAlbum, String _szArtist, String _szUrl, String _szData,
                        String _albumartUrl, int size, int date_modified, String mimeType)
    {
        nCntType = _nCntType;
        lAudioID = _nAudioID;
        nAlbumID = _nAlbumID;
        lRating = _rating;
        nDuration = _duration;

        szTitle = _szTitle;
        szDisplayName = _szDisplayName;
        szAlbum = _szAlbum;
        szArtist = _szArtist;
        szAlbumartUrl = _albumartUrl;
        szUrl = _szUrl;
        szData = _szData;
        nSkipCount = _tryCount;
        szMimeType = mimeType;
        nDateModified = date_modified;
        nSize = size;
    }

    /**
     * The order of checks decides overlaps: a U+Box category wins over now-playing, which wins
     * over the secret box, and everything else plays as local. The result is never PLAY_NONE or
     * PLAY_LOAD_IN_SERVICE.
     */
    public static int chooseCntsType(DefListCommon.CategoryType category) {
        if (category.isUBoxCategory())
            return PLAY_UPLUS_BOX;
        else if (category.equals(DefListCommon.CategoryType.CATEGORY_NOWPLAYING))
            return PLAY_NOWPLAYING;
        else if (category.isSecretBox())
            return PLAY_SECRET;
        else
            return PLAY_LOCAL;
    }

    @Override
    public MusicItemInfo clone()
    {
        return new MusicItemInfo(nCntType, lAudioID, nAlbumID, lRating, nDuration, nSkipCount, szTitle, szDisplayName,
                                        szAlbum, szArtist, szUrl, szData, szAlbumartUrl, nSize, nDateModified, szMimeType);
    }

    /**
     * Used only by CREATOR.
     */
    private MusicItemInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that readFromParcel must mirror exactly. Adding or
     * reordering a field in one method without the other shifts every later value on read.
     */
    public void writeToParcel(Parcel parcel) {
        parcel.writeInt(nCntType);
        parcel.writeLong(lAudioID);
        parcel.writeInt(nAlbumID);
        parcel.writeLong(lRating);
        parcel.writeInt(nDuration);
        parcel.writeInt(nSkipCount);

        parcel.writeString(szTitle);
        parcel.writeString(szDisplayName);
        parcel.writeString(szAlbum);
        parcel.writeString(szArtist);
        parcel.writeString(szUrl);
        parcel.writeString(szData);
        parcel.writeString(szAlbumartUrl);
        parcel.writeInt(nSize);
        parcel.writeInt(nDateModified);
        parcel.writeString(szMimeType);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags are ignored; the whole item is always written the same way.
        writeToParcel(dest);
    }

    /**
     * Reads back in writeToParcel's order: ints and longs first, then the strings, with size,
     * modified date and mime type last.
     */
    public void readFromParcel(Parcel parcel) {
        nCntType = parcel.readInt();
        lAudioID = parcel.readLong();
        nAlbumID = parcel.readInt();
        lRating = parcel.readLong();
        nDuration = parcel.readInt();
        nSkipCount = parcel.readInt();

        szTitle = parcel.readString();
        szDisplayName = parcel.readString();
        szAlbum = parcel.readString();
        szArtist = parcel.readString();
        szUrl = parcel.readString();
        szData = parcel.readString();
        szAlbumartUrl = parcel.readString();
        nSize = parcel.readInt();
        nDateModified = parcel.readInt();
        szMimeType = parcel.readString();
    }

    public int getCntsType() {
        return nCntType;
    }

    public void setCntsType(int nCntType) {
        this.nCntType = nCntType;
    }

    public long getAudioID() {
        return lAudioID;
    }

    public void setAudioID(long nAudioID) {
        this.lAudioID = nAudioID;
    }

    public int getAlbumID() {
        return nAlbumID;
    }

    public void setAlbumID(int nAlbumID) {
        this.nAlbumID = nAlbumID;
    }

    public void setDuration(int duration) {
        this.nDuration = duration;
    }

    public int getDuration() {
        return nDuration;
    }


    public int getSkipCount() {
        return nSkipCount;
    }

    public void setSkipCount(int count) {
        this.nSkipCount = count;
    }

    public long getRate() {
        return lRating;
    }

    public void setRate(long valuse) {
        this.lRating = valuse;
    }

    public String getURL() {
        return szUrl;
    }

    /**
     * Reads the stored session id from the private preference file and adds it as a SESSION_ID
     * parameter joined with '&'. An absent preference is concatenated as the text null.
     */
    public String getURL(Context mContext) {
        SharedPreferences mSessionPref = null;
        mSessionPref = mContext.getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
        String szSessionId = mSessionPref.getString("key_uplus_sessionid", null);
        return szUrl + "&SESSION_ID=" + szSessionId;
    }

    public void setURL(String url) {
        this.szUrl = url;
    }

    public String getData() {
        return szData;
    }

    public void setData(String mData) {
        this.szData = mData;
    }

    public String getTitle() {
        return getTitle(false);
    }

    /**
     * When the display-as-filename preference is on, the display name is returned whole and full
     * has no effect. Otherwise a title longer than MAX_TITLE_LEN is cut unless full is true.
     */
    public String getTitle(boolean full) {
        return PreferenceUtils.isDisplayAsFilename() ? getDisaplyTitle() :
            !full && (szTitle != null && szTitle.length() > MAX_TITLE_LEN) ? szTitle.substring(0, MAX_TITLE_LEN) : szTitle;
    }

    public void setTitle(String mTitle) {
        this.szTitle = mTitle;
    }

    public String getDisaplyTitle() {
        return szDisplayName;
    }

    public void setDisplayTitle(String val) {
        szDisplayName = val;
    }

    public String getAlbum() {
        return getAlbum(false);
    }

    public String getAlbum(boolean full) {
        // Same trimming rule as getTitle without the filename preference; a null album passes
        // through as null.
        return !full && (szAlbum != null && szAlbum.length() > MAX_TITLE_LEN) ? szAlbum.substring(0, MAX_TITLE_LEN) : szAlbum;
    }

    public void setAlbum(String mAlbum) {
        this.szAlbum = mAlbum;
    }

    public String getArtist() {
        return getArtist(false);
    }

    public String getArtist(boolean full) {
        return !full && (szArtist != null && szArtist.length() > MAX_TITLE_LEN) ? szArtist.substring(0, MAX_TITLE_LEN) : szArtist;
    }

    public void setArtist(String mArtist) {
        this.szArtist = mArtist;
    }

    public String getAlbumartUrl() {
        return szAlbumartUrl;
    }

    public void setAlbumartUrl(String url) {
        this.szAlbumartUrl = url;
    }

    public String getMimeType() {
        return szMimeType;
    }

    public void setMimeType(String szMimeType) {
        this.szMimeType = szMimeType;
    }

    public int getDateModified() {
        return nDateModified;
    }

    public void setDateModified(int nDateModified) {
        this.nDateModified = nDateModified;
    }

    public int getSize() {
        return nSize;
    }

    public void setSize(int nSize) {
        this.nSize = nSize;
    }

    /**
     * Restores the default-constructor state field by field. nDuration is not touched, so it keeps
     * its last value.
     */
    public void clear() {
        nCntType = PLAY_LOCAL;
        lAudioID = -1;
        nAlbumID = -1;
        lRating = -1;
        nSkipCount = -1;
        
        szTitle = null;
        szDisplayName = null;
        szAlbum = null;
        szArtist = null;
        szData = null;
        szUrl = null;
        szAlbumartUrl = null;
        nSize = -1;
        nDateModified = -1;
        szMimeType = null;
    }

    @Override
    public int hashCode() {
        int value = 0;

        value = nCntType + (int)lAudioID + nAlbumID + nDuration;

        if (szTitle != null) value += szTitle.hashCode();
        if (szDisplayName != null) value += szDisplayName.hashCode();
        if (szArtist != null) value += szArtist.hashCode();
        if (szUrl != null) value += szUrl.hashCode();
        if (szAlbumartUrl != null) value += szAlbumartUrl.hashCode();
        if (szData != null) value += szData.hashCode();
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        boolean bResult = false;
        if (obj instanceof MusicItemInfo) {
            MusicItemInfo info = (MusicItemInfo)obj;
            if (nCntType == info.nCntType &&
                lAudioID == info.lAudioID &&
                nAlbumID == info.nAlbumID &&
                nDuration == info.nDuration &&
                TextUtils.equals(szTitle, info.szTitle) &&
                TextUtils.equals(szDisplayName, info.szDisplayName) &&
                TextUtils.equals(szAlbum, info.szAlbum) &&
                TextUtils.equals(szArtist, info.szArtist) &&
                TextUtils.equals(szUrl, info.szUrl) &&
                TextUtils.equals(szAlbumartUrl, info.szAlbumartUrl) &&
                TextUtils.equals(szData, info.szData))
                bResult = true;
        }
        return bResult;
    }

    ///////////////////////////////////////////////////////////////////
    //
    // getCursor
    //
    ///////////////////////////////////////////////////////////////////
    private static long getAudioID(Cursor cursor) {
        // Returns -1 for a null cursor, or when the cursor is not on a row and the read throws
        // CursorIndexOutOfBoundsException.
        long result = -1;

        if (cursor == null) {
            result = -1;
            return result;
        }

        int inx = -1;
        boolean bFailed = false;
        try {
            // getColumnIndexOrThrow is used so a missing audio_id column shows up as an exception,
            // which triggers the _id fallback below.
            inx = cursor.getColumnIndexOrThrow("audio_id");
        } catch(IllegalArgumentException ex){
            bFailed = true;
        }

        // fall back to the plain id column when there is no audio_id column
        if (bFailed)
            inx = cursor.getColumnIndexOrThrow("_id");

        try {
            result = cursor.getLong(inx);
        } catch(CursorIndexOutOfBoundsException ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * A null column name, which the column map uses for fields a source lacks, yields -1 without
     * touching the cursor. Any exception from looking up or reading the column is logged and also
     * yields -1.
     */
    private static int getCursorInt(Cursor c, String columnName) {
        int ret = -1;
        if (c != null && columnName != null) {
            try {
                ret = c.getInt(c.getColumnIndex(columnName));
            } catch(Exception e) {
                MLog.e("columnName:" + columnName);
                e.printStackTrace();
                ret = -1;
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * Same rules as getCursorInt for long values: a null name or any failed lookup or read gives
     * -1.
     */
    private static long getCursorLong(Cursor c, String columnName) {
        long ret = -1;
        if (c != null && columnName != null) {
            try {
                ret = c.getLong(c.getColumnIndex(columnName));
            } catch (Exception e) {
                MLog.e("columnName:" + columnName);
                e.printStackTrace();
                ret = -1;
            }
        } else {
            ret = -1;
        }

        return ret;
    }

    /**
     * Never returns null. A null column name, a failed read or a null value all become the empty
     * string, which lets the caller chain replace directly.
     */
    private static String getCursorString(Cursor c, String columnName) {
        String ret = "";

        if (c != null && columnName != null) {
            try {
                ret = c.getString(c.getColumnIndex(columnName));
                if (ret == null) {
                    Log.w(TAG, "[getCursorString] value is Null ");
                    ret = "";
                }

            } catch (Exception e) {
                MLog.e("columnName:" + columnName);
                e.printStackTrace();
                ret = "";
            }

        } else {
            ret = "";
        }

        return ret;
    }

    /**
     * Lists the fields a cursor row is read into. The fields that have columns in at least one
     * source each map to a column name per cursor type.
     */
    enum MusicItem {
        ALBUM_ID,
        DURATION,
        RATING,
        TITLE,
        DISPLAY_NAME,
        ALBUM_NAME,
        ARTIST_NAME,
        PATH,
        PLAY_URL,
        ALBUM_URL,
        MIMETYPE,
        DRM_TRY_COUNT,
        DATE_MODIFIED,
        SIZE;

        /**
         * Pairs a value kind with one column name per cursor type, indexed by the PLAY_ constants
         * 0 to 4. The type is stored but the shown lookup reads only the names.
         */
        static class ColumnsMapType {
           enum VarType {INTEGER, LONG, STRING};
           public ColumnsMapType(VarType type, String[] columns) {
               this.type = type;
               this.columns = columns;
           }

           VarType type;
           String[] columns;
        }

        // column names indexed by cursor type
        static HashMap<MusicItem, ColumnsMapType> mColumnMap = new HashMap<MusicItem, ColumnsMapType>();
        static {
            mColumnMap.put(ALBUM_ID, new ColumnsMapType(ColumnsMapType.VarType.INTEGER, new String[] {"album_id","album_id",null,null,"albumID"}));
            mColumnMap.put(DURATION, new ColumnsMapType(ColumnsMapType.VarType.INTEGER, new String[] {"duration","duration",null,null,"duration"}));
            mColumnMap.put(RATING,   new ColumnsMapType(ColumnsMapType.VarType.LONG,    new String[] {"rating","rating",null,"Rating","rate"}));
            mColumnMap.put(DATE_MODIFIED, new ColumnsMapType(ColumnsMapType.VarType.INTEGER, new String[] {"date_modified","date_modified",null,"ModifyTime","dateModified"}));
            mColumnMap.put(SIZE, new ColumnsMapType(ColumnsMapType.VarType.INTEGER, new String[] {"_size","_size",null,"fileSize","size"}));
            // Local rows have no retry count column, so their skip count is always -1.
            mColumnMap.put(DRM_TRY_COUNT, new ColumnsMapType(ColumnsMapType.VarType.INTEGER, new String[] {null,"retryCount",null,null,"retryCount"}));

            mColumnMap.put(TITLE, new ColumnsMapType(ColumnsMapType.VarType.STRING,     new String[] {"title","title",null,"Title","title"}));
            mColumnMap.put(DISPLAY_NAME, new ColumnsMapType(ColumnsMapType.VarType.STRING, new String[] {"_display_name","_display_name",null,"fileName","disp_title"}));
            mColumnMap.put(ALBUM_NAME,   new ColumnsMapType(ColumnsMapType.VarType.STRING,    new String[] {"album","album",null,"Album","album"}));
            mColumnMap.put(ARTIST_NAME, new ColumnsMapType(ColumnsMapType.VarType.STRING,  new String[] {"artist","artist",null,"Artist","artist"}));
            mColumnMap.put(PATH, new ColumnsMapType(ColumnsMapType.VarType.STRING,   new String[] {"_data","_data",null,null,"data"}));
            mColumnMap.put(PLAY_URL,  new ColumnsMapType(ColumnsMapType.VarType.STRING,   new String[] {null,"url",null,"DownUrl","url"}));
            mColumnMap.put(ALBUM_URL,    new ColumnsMapType(ColumnsMapType.VarType.STRING,   new String[] {null,"albumartUrl",null,"AlbumUrl","albumartUrl"}));
            mColumnMap.put(MIMETYPE,    new ColumnsMapType(ColumnsMapType.VarType.STRING,   new String[] {"mime_type","mime_type",null,null,"MimeType"}));
        }

        /**
         * cntsType must be 0 to 4; PLAY_NONE (-1) or any higher value would index outside the
         * array.
         */
        public String getColumnName(int cntsType) {
            return mColumnMap.get(this).columns[cntsType];
        }
    }

    @Override
    public String toString() {
        return "nCntType:" + nCntType + " nAudioID:" + lAudioID + " Title:" + szTitle + " Album:" + szAlbum + " Artist:" +szArtist +
                " szUrl:" + szUrl + "szData:" + szData + " size:" + nSize + " mimeType:" + szMimeType;
    }

    /**
     * Reads the current row of cursor. nCursorType must be one of the PLAY_ values 0 to 4. Any
     * other value skips the switch, leaving nCntType and lAudioID at 0, and then fails in
     * getColumnName. Example: a U+Box row (3) takes its title from Title and its size from
     * fileSize. Its album id and path columns are null, so nAlbumID becomes -1 and szData becomes
     * the empty string.
     */
    public MusicItemInfo (Cursor cursor, int nCursorType) {
        switch(nCursorType) {
            case PLAY_NOWPLAYING:
                // Now-playing rows carry their original content type per row instead of a fixed
                // one.
                nCntType = getCursorInt(cursor, "contentsType");
                lAudioID = getAudioID(cursor);
                break;
            case PLAY_LOCAL:
                nCntType = PLAY_LOCAL;
                lAudioID = getAudioID(cursor);
                break;
            case PLAY_UPLUS_BOX:
                nCntType = PLAY_UPLUS_BOX;
                // Read directly from fileID rather than through the helpers, so this read gets
                // none of their -1 fallbacks.
                lAudioID = cursor.getLong(cursor.getColumnIndex("fileID"));
                break;
            case PLAY_LOAD_IN_SERVICE:
                nCntType = getCursorInt(cursor, "contentsType");
                // In-service rows name their id column audioID, which the audio_id/_id lookup
                // would not find.
                lAudioID = getCursorLong(cursor, "audioID");
                break;
            case PLAY_SECRET:
                // The box table has the local columns; the service plays contents type 4 from the box.
                nCntType = 4;
                lAudioID = getAudioID(cursor);
                // This reassignment only changes which column names are looked up below; nCntType
                // keeps the value set above.
                nCursorType = PLAY_LOCAL;
                break;
        }

        // Rating is read only for this database model; otherwise lRating keeps the field default
        // 0, not -1.
        if (ModelInfo.isSKYCustomDB()) {
            lRating = getCursorLong(cursor, MusicItem.RATING.getColumnName(nCursorType));
        }
        nAlbumID = getCursorInt(cursor, MusicItem.ALBUM_ID.getColumnName(nCursorType));
        nDuration = getCursorInt(cursor, MusicItem.DURATION.getColumnName(nCursorType));
        nDateModified = getCursorInt(cursor, MusicItem.DATE_MODIFIED.getColumnName(nCursorType));
        nSize = getCursorInt(cursor, MusicItem.SIZE.getColumnName(nCursorType));

        nSkipCount     = getCursorInt(cursor, MusicItem.DRM_TRY_COUNT.getColumnName(nCursorType));
        // Each string is read as non-null, then every double quote is turned into a single quote;
        // for example, Say "Hi" becomes Say 'Hi'.
        szTitle        = getCursorString(cursor, MusicItem.TITLE.getColumnName(nCursorType)).replace("\"", "'");
        szDisplayName  = getCursorString(cursor, MusicItem.DISPLAY_NAME.getColumnName(nCursorType)).replace("\"", "'");
        szAlbum        = getCursorString(cursor, MusicItem.ALBUM_NAME.getColumnName(nCursorType)).replace("\"", "'");
        szArtist       = getCursorString(cursor, MusicItem.ARTIST_NAME.getColumnName(nCursorType)).replace("\"", "'");
        szData         = getCursorString(cursor, MusicItem.PATH.getColumnName(nCursorType)).replace("\"", "'");
        szUrl          = getCursorString(cursor, MusicItem.PLAY_URL.getColumnName(nCursorType)).replace("\"", "'");
        szAlbumartUrl  = getCursorString(cursor, MusicItem.ALBUM_URL.getColumnName(nCursorType)).replace("\"", "'");
        szMimeType     = getCursorString(cursor, MusicItem.MIMETYPE.getColumnName(nCursorType)).replace("\"", "'");
    }

    /**
     * Expands the current row of c into tracks. Group rows such as artist, album, folder, genre,
     * playlist or search result are resolved to a track query. Plain track categories wrap the row
     * itself, and any other category returns an empty list. The caller keeps ownership of c, which
     * is read but not moved or closed.
     */
    public static ArrayList<MusicItemInfo> getList(FragmentInfo.Category category, Cursor c, Context mContext) {
        ArrayList<MusicItemInfo> resultList = new ArrayList<MusicItemInfo>();

        DBProviderHelper.QueryInfo queryInfo = null;
        switch(category) {
            case CATEGORY_ARTIST: {
                long artist_id = c.getLong(c.getColumnIndex("_id"));
                queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_ARTIST_TRACK, artist_id, -1);
            } break;
            // An artist-track row holds its track id in itemID, so it is resolved through a
            // single-track query rather than read as a local row.
            case CATEGORY_ARTIST_TRACK: {
                long itemId = c.getLong(c.getColumnIndex("itemID"));

                MLog.debugE(TAG, "itemID:"+itemId);
                queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_TRACK, itemId, -1);
            } break;
            case CATEGORY_TRACK:
            case CATEGORY_ALBUM_TRACK:
            case CATEGORY_GENRE_TRACK:
            case CATEGORY_FOLDER_TRACK:
            case CATEGORY_DUPLICATE:
            case CATEGORY_PLAYLIST_TRACK:
            case CATEGORY_RECENTLY_ADDED_TRACK:
            case CATEGORY_MOST_PLAYED_TRACK:
            case CATEGORY_FAVORITE_TRACK: {
                resultList.add(new MusicItemInfo(c, PLAY_LOCAL));
            } break;
            case CATEGORY_ALBUM: {
                long album_id = c.getLong(c.getColumnIndex("_id"));
                queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, album_id, -1);
            } break;
            case CATEGORY_FOLDER: {
                // Folders are keyed by bucket_id rather than _id.
                long folder_id = c.getLong(c.getColumnIndex("bucket_id"));
                queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_FOLDER_TRACK, folder_id, -1);
            } break;
            case CATEGORY_GENRE: {
                long genre_id = c.getLong(c.getColumnIndex("_id"));
                queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_GENRE_TRACK, genre_id, -1);
            } break;
            case CATEGORY_PLAYLIST: {
                long playlist_id = c.getLong(c.getColumnIndex("itemID"));
                // The stored category ordinal tells built-in smart lists from user playlists. Most
                // played, recently added and favorite query their own track lists with no id.
                // Every other value is treated as a user playlist keyed by itemID.
                FragmentInfo.Category playlistCategory = FragmentInfo.fromOrdinal(c.getInt(c.getColumnIndex("category")));

                switch(playlistCategory) {
                    case CATEGORY_MOST_PLAYED:
                        queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_MOST_PLAYED_TRACK, -1, -1); break;
                    case CATEGORY_RECENTLY_ADDED:
                        queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_RECENTLY_ADDED_TRACK, -1, -1); break;
                    case CATEGORY_FAVORITE:
                        queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_FAVORITE_TRACK, -1, -1); break;
                    default:
                        queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_PLAYLIST_TRACK, playlist_id, -1); break;
                }
            } break;
            case CATEGORY_SEARCH_GROUPS: {
                long Item_id = c.getLong(c.getColumnIndex("itemID"));
                FragmentInfo.Category searchCategory = FragmentInfo.fromOrdinal(c.getInt(c.getColumnIndex("category")));

                // A negative id, or a search category other than artist, album or track, leaves
                // queryInfo null and the list empty.
                if (Item_id >= 0) {
                    switch(searchCategory) {
                        case CATEGORY_ARTIST: {
                            queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_ARTIST_TRACK, Item_id, -1);
                        } break;
                        case CATEGORY_ALBUM: {
                            queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_ALBUM_TRACK, Item_id, -1);
                        } break;
                        case CATEGORY_TRACK: {
                            queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_TRACK, Item_id, -1);
                        } break;
                    }
                }
            } break;
        }

        if (queryInfo != null) {
            // Every row of the resolved query is read with local columns, whatever category
            // produced it.
            Cursor cursor = mContext.getContentResolver().query(queryInfo.mContentUri, queryInfo.mProjection, queryInfo.mSelection, null, queryInfo.mSortOrder);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    resultList.add(new MusicItemInfo(cursor, PLAY_LOCAL));
                }
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Runs the track query that DBProviderHelper builds for category and groupId, and reads every
     * row as a local item. A null cursor gives an empty list.
     */
    public static ArrayList<MusicItemInfo> getList(Context mContext, long groupId, FragmentInfo.Category category) {
        ArrayList<MusicItemInfo> resultList = new ArrayList<MusicItemInfo>();

        DBProviderHelper.QueryInfo queryInfo = DBProviderHelper.getQueryInfo(category, groupId, -1);

        Cursor cursor = mContext.getContentResolver().query(queryInfo.mContentUri, queryInfo.mProjection, queryInfo.mSelection, null, queryInfo.mSortOrder);
        while(cursor != null && cursor.moveToNext()) {
            resultList.add(new MusicItemInfo(cursor, PLAY_LOCAL));
        }
        if (cursor != null) cursor.close();

        return resultList;
    }

    /**
     * DBProviderHelper builds the cursor for the given ids; the order of the result follows that
     * cursor, not trackIdList.
     */
    public static ArrayList<MusicItemInfo> getList(Context mContext, ArrayList<Long> trackIdList, FragmentInfo.Category category) {
        ArrayList<MusicItemInfo> resultList = new ArrayList<MusicItemInfo>();

        Cursor cursor = DBProviderHelper.getTrackCursor(mContext, trackIdList, category);
        while(cursor != null && cursor.moveToNext()) {
            resultList.add(new MusicItemInfo(cursor, PLAY_LOCAL));
        }
        if (cursor != null) cursor.close();

        return resultList;
    }

    /**
     * Works in two passes. First it walks all of the artist's tracks and keeps the _id of those
     * whose album_id matches albumId. Then it reloads just those ids as full items. No match gives
     * an empty id list, which is passed on to getList as is.
     */
    public static ArrayList<MusicItemInfo> getArtistAlbumList(Context mContext, long artistId, long albumId) {

        ArrayList<Long> trackIdList = new ArrayList<Long>();
        DBProviderHelper.QueryInfo queryInfo = DBProviderHelper.getQueryInfo(FragmentInfo.Category.CATEGORY_ARTIST_TRACK, artistId, -1);
        Cursor cursor = mContext.getContentResolver().query(queryInfo.mContentUri, queryInfo.mProjection, queryInfo.mSelection, null, queryInfo.mSortOrder);

        while(cursor != null && cursor.moveToNext()) {
            long album_id = cursor.getLong(cursor.getColumnIndex("album_id"));
            if (albumId == album_id) {
                long mediaID = cursor.getLong(cursor.getColumnIndex("_id"));
                trackIdList.add(mediaID);
            }
        }
        if (cursor != null) cursor.close();

        //return list from selected ids
        return getList(mContext, trackIdList, FragmentInfo.Category.CATEGORY_ARTIST_TRACK);
    }
}
