/*
 * Holds one music track's metadata and converts it between Android cursors, Parcels and a one-row
 * cursor of its own. The cursor constructor picks a column layout from a content type constant,
 * usually obtained from chooseCntsType. It fills the public fields through helpers that turn a
 * failed read into -1 or an empty string. writeToParcel and readFromParcel must keep the same
 * field order. getCursor writes exactly the column names that the PLAY_LOAD_IN_SERVICE branch
 * reads back, so an item can travel as a cursor and be rebuilt.
 */
package com.almero.app.music.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.Global;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.safebox.SafeBoxManager;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;

public class MusicItemInfo implements Parcelable {
	static final String TAG = "MusicItemInfo";

	/**
	 * Content type codes held in nCntType; the cursor constructor uses them to choose which column
	 * names to read.
	 */
	public static final int PLAY_NONE = 0;
	public static final int PLAY_LOCAL = 1;
	public static final int PLAY_UPLUS_BOX = 2;
	public static final int PLAY_NOWPLAYING = 3;
	public static final int PLAY_SECRET = 4;
    public static final int PLAY_LOAD_IN_SERVICE = 6;
	
	/**
	 * Usually one of the PLAY_ constants, but the now-playing and in-service layouts copy whatever
	 * the row's contentsType column holds.
	 */
	public int nCntType;
	public long nAudioID;
	public int nAlbumID;
	public int nRating;
    public int nDuration;
    public int nDRMTryCount;

	
	public String szTitle;
    public String szDisplayName;
	public String szAlbum;
	public String szArtist;
	private String szUrl;
    public String szData;
    public String szAlbumartUrl;
    public String szMimeType;
    public int nDateModified;
    public int nSize;
	/**
	 * Marks an empty item with -1 for numbers and null for strings; nDuration is not set here and
	 * stays 0.
	 */
	public MusicItemInfo() 
	{
        nCntType = PLAY_LOCAL;
        nAudioID = -1;
        nAlbumID = -1;
        nRating = -1;
        nDRMTryCount = -1;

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
     * The checks run in order, so a category passing isUplusBoxSongCategory gives PLAY_UPLUS_BOX
     * even if it would also pass isSafeBoxCategory; category 9 gives PLAY_NOWPLAYING, and anything
     * else falls through to PLAY_LOCAL.
     */
    public static int chooseCntsType(int playCategory){
        int mediaCntType = MusicItemInfo.PLAY_LOCAL;

        if ( LibraryCategoryInfo.isUplusBoxSongCategory(playCategory) )
            mediaCntType = MusicItemInfo.PLAY_UPLUS_BOX;
        else if ( LibraryCategoryInfo.isSafeBoxCategory(playCategory) )
            mediaCntType = MusicItemInfo.PLAY_SECRET;
        else if ( playCategory == 9 )
            mediaCntType = MusicItemInfo.PLAY_NOWPLAYING;

        return mediaCntType;

    }
    /**
     * Reads the row the cursor is currently positioned on. A cntsType with no matching branch
     * leaves every field at its Java default, 0 or null, rather than the -1 values the empty
     * constructor sets.
     */
    public MusicItemInfo(Cursor c, int cntsType)
    {
        if(cntsType == PLAY_UPLUS_BOX)
        {
            nCntType = PLAY_UPLUS_BOX;
            // This layout reads columns directly instead of through the helpers, so a null cursor
            // or a failed read throws out of the constructor instead of giving -1.
            nAudioID = c.getLong(c.getColumnIndex("fileID"));
            nAlbumID = -1;

            nRating	= c.getInt(c.getColumnIndex("Rating"));
            nDRMTryCount	= -1;

            szTitle	= c.getString(c.getColumnIndex("Title"));
            szDisplayName = c.getString(c.getColumnIndex("fileName"));
            szAlbum = c.getString(c.getColumnIndex("Album"));
            szArtist = c.getString(c.getColumnIndex("Artist"));
            szUrl = c.getString(c.getColumnIndex("DownUrl"));
            szAlbumartUrl = c.getString(c.getColumnIndex("AlbumUrl"));
            // szData and szMimeType stay null for this layout; szUrl is its only location field.
            szData	= null;
            szMimeType	= null;
            nDateModified	= c.getInt(c.getColumnIndex("ModifyTime"));
            nSize = c.getInt(c.getColumnIndex("fileSize"));
        }
        else if(cntsType == PLAY_SECRET)
        {
            nCntType = PLAY_SECRET;
            nAudioID = getCursorLong(c,"_id");
            nAlbumID = -1;
            nDuration = getCursorInt(c,"duration");
            nRating	= getCursorInt(c,"rating");

            // getCursorString never returns null, so replace cannot throw here; double quotes
            // become single quotes, so a title of My "Song" is stored as My 'Song'.
            szTitle = getCursorString(c,"title").replace("\"", "'");
            szData = getCursorString(c,"_data").replace("\"", "'");
            // The display name is derived from the stored file path rather than read from a
            // column.
            szDisplayName = SafeBoxManager.getFileName(szData, true).replace("\"", "'");
            szAlbum = getCursorString(c,"album").replace("\"", "'");
            szArtist = getCursorString(c,"artist").replace("\"", "'");

            // Empty strings rather than null, so the non-null checks on szUrl and szAlbumartUrl in
            // equals can succeed for these items.
            szUrl = "";
            szAlbumartUrl = "";
            nDRMTryCount = 0;

            szMimeType = getCursorString(c,"mime_type");
            nDateModified = getCursorInt(c,"date_modified");
            nSize = getCursorInt(c,"_size");
        }
        else if(cntsType == PLAY_LOCAL)
        {
            nCntType = PLAY_LOCAL;
            nAudioID = getAudioID(c);
            nAlbumID = getCursorInt(c,"album_id");
            nDuration = getCursorInt(c,"duration");
            // The rating column is read only when Global.isSKYCustomDB is true; otherwise the
            // rating is fixed at 0.
            if(Global.isSKYCustomDB())
            {
                nRating	= getCursorInt(c,"rating");
            }
            else
            {
                nRating	= 0;
            }

            szTitle = getCursorString(c,"title").replace("\"", "'");
            szDisplayName = getCursorString(c,"_display_name").replace("\"", "'");
            szAlbum = getCursorString(c,"album").replace("\"", "'");
            szArtist = getCursorString(c,"artist").replace("\"", "'");
            szData = getCursorString(c,"_data").replace("\"", "'");

            szUrl = "";
            szAlbumartUrl = "";
            nDRMTryCount = 0;

            szMimeType = getCursorString(c,"mime_type");
            nDateModified = getCursorInt(c,"date_modified");
            nSize = getCursorInt(c,"_size");
        }
        else if(cntsType == PLAY_NOWPLAYING)
        {
            // Keeps the row's own type value, so an item read through this layout reports, for
            // example, PLAY_LOCAL rather than PLAY_NOWPLAYING.
            nCntType = getCursorInt(c,"contentsType");
            nAudioID = getAudioID(c);
            nAlbumID = getCursorInt(c,"album_id");
            nDuration = getCursorInt(c,"duration");
            nRating	= getCursorInt(c,"rating");
            
            szTitle = getCursorString(c,"title").replace("\"", "'");
            szDisplayName = getCursorString(c,"_display_name").replace("\"", "'");
            szAlbum = getCursorString(c,"album").replace("\"", "'");
            szArtist = getCursorString(c,"artist").replace("\"", "'");
            szData = getCursorString(c,"_data").replace("\"", "'");

            szUrl = getCursorString(c,"url");
            szAlbumartUrl = getCursorString(c,"albumartUrl");
            nDRMTryCount = getCursorInt(c,"retryCount");
            szMimeType = getCursorString(c,"mime_type");
            nDateModified = getCursorInt(c,"date_modified");
            nSize = getCursorInt(c,"_size");
        }
        else if(cntsType == PLAY_LOAD_IN_SERVICE)
        {
            // These column names match the ones getCursor writes, so a cursor from getCursor
            // rebuilds the same field values; strings are not quote-replaced in this layout.
            nCntType = getCursorInt(c,"contentsType");
            nAudioID = getCursorLong(c,"audioID");
            nAlbumID = getCursorInt(c,"albumID");
            nDuration = getCursorInt(c,"duration");
            nRating	= getCursorInt(c,"rate");
            
            szTitle = getCursorString(c,"title");
            szDisplayName = getCursorString(c,"disp_title");
            szAlbum = getCursorString(c,"album");
            szArtist = getCursorString(c,"artist");
            szData = getCursorString(c,"data");

            szUrl = getCursorString(c,"url");
            szAlbumartUrl = getCursorString(c,"albumartUrl");
            nDRMTryCount = getCursorInt(c,"retryCount");
            szMimeType = getCursorString(c,"MimeType");
            nDateModified = getCursorInt(c,"dateModified");
            nSize = getCursorInt(c,"size");
        }
    }

	/**
	 * Copies each argument as given. size and date_modified are both int, so swapping them still
	 * compiles; keep size first, as clone does.
	 */
	public MusicItemInfo(int _nCntType,long _nAudioID, int _nAlbumID,int _rating,int _duration,int _tryCount,String _szTitle,
			String _szDisplayName,String _szAlbum,String _szArtist,String  _szUrl,String _szData,String _albumartUrl,int size, int date_modified,
			String mimeType) 
	{
        nCntType = _nCntType;
        nAudioID = _nAudioID;
        nAlbumID = _nAlbumID;
        nRating = _rating;
		nDuration = _duration;
		
        szTitle = _szTitle;
        szDisplayName = _szDisplayName;
        szAlbum = _szAlbum;
        szArtist = _szArtist;
		szAlbumartUrl = _albumartUrl;
        szUrl = _szUrl;
		szData = _szData;
        nDRMTryCount = _tryCount;
        szMimeType = mimeType;
        nDateModified = date_modified;
        nSize = size;
	}


	@Override
	public MusicItemInfo clone() 
	{
		// Builds the copy through the full constructor. The copy shares the same String
		// references, but reassigning any field on one item leaves the other unchanged.
		return new MusicItemInfo(nCntType,nAudioID,nAlbumID,nRating,
								 nDuration,nDRMTryCount,szTitle,szDisplayName,szAlbum,szArtist,
								 szUrl,szData,szAlbumartUrl,nSize,nDateModified,szMimeType);
	}

	/**
	 * Reached only through CREATOR; readFromParcel defines the field order.
	 */
	private MusicItemInfo(Parcel in) {
		readFromParcel(in);
    }
	@Override
	public int describeContents() {
		return 0;
	}	
    /**
     * Writes the fields in a fixed order that readFromParcel reads back. Changing the order here
     * without the same change there shifts every later value; for example, swapping nSize and
     * nDateModified would load each value into the other field.
     */
    public void writeToParcel(Parcel out) {
    	
		out.writeInt(nCntType);
		out.writeLong(nAudioID);
		out.writeInt(nAlbumID);
		out.writeInt(nRating);
		out.writeInt(nDuration);
		out.writeInt(nDRMTryCount);

		out.writeString(szTitle);
		out.writeString(szDisplayName);
		out.writeString(szAlbum);
		out.writeString(szArtist);
		out.writeString(szUrl);
		out.writeString(szData);
		out.writeString(szAlbumartUrl);
        out.writeInt(nSize);
		out.writeInt(nDateModified);
		out.writeString(szMimeType);
    }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// flags is ignored; both overloads write the same data.
		writeToParcel(dest);
	}

	public static final Parcelable.Creator<MusicItemInfo> CREATOR
	= new Parcelable.Creator<MusicItemInfo>() {

		@Override
		public MusicItemInfo createFromParcel(Parcel in) {
			return new MusicItemInfo(in);
		}

		@Override
		public MusicItemInfo[] newArray(int size) {
			return new MusicItemInfo[size];
		}
	};
	
    /**
     * Must mirror writeToParcel exactly: the same ints, long and strings in the same sequence.
     */
    public void readFromParcel(Parcel in) {
    	nCntType = in.readInt();
    	nAudioID = in.readLong();
    	nAlbumID = in.readInt();
		nRating = in.readInt();
    	nDuration = in.readInt();
    	nDRMTryCount = in.readInt();
    	
    	szTitle = in.readString();
		szDisplayName = in.readString();
    	szAlbum = in.readString();
    	szArtist = in.readString();
    	szUrl = in.readString();
    	szData = in.readString();
		szAlbumartUrl = in.readString();
        nSize = in.readInt();
		nDateModified = in.readInt();
		szMimeType = in.readString();
    }


	public int getCntsType() {
		return nCntType;
	}
	public void setCntsType(int nCntType) {
		this.nCntType = nCntType;
	}
	public long getAudioID() {
		return nAudioID;
	}
	public void setAudioID(long nAudioID) {
		this.nAudioID = nAudioID;
	}
	public int getAlbumID() {
		return nAlbumID;
	}
	public void setAlbumID(int nAlbumID) {
		this.nAlbumID = nAlbumID;
	}
	public void setDuration(int duration) {
		nDuration = duration;
	}
	public int getDuration() {
		return nDuration;
	}
	public int getRetryCount() {
		return nDRMTryCount;
	}

	public void setRetryCount(int count) {
		nDRMTryCount = count;
	}

	public int getRate() {
		return nRating;
	}
	public void setRate(int valuse) {
		nRating = valuse;
	}
	/**
	 * The Context is not used; this only stores the rate.
	 */
	public void setRate(Context context, int nRate){
        setRate(nRate);
	}

    public String getURL()
    {
        return szUrl;
    }
    /**
     * Appends the session id kept in the shared preferences as a SESSION_ID parameter. It is
     * joined with & rather than ?, so szUrl needs to carry a query already: one ending in ?id=7
     * becomes ...?id=7&SESSION_ID=abc.
     */
    public String getURL(Context context){
        String sessionId =
                context.getSharedPreferences("uplus_sessionid_pref", 0)
                        .getString("key_uplus_sessionid", null);
        String url = szUrl + "&" + "SESSION_ID" + "="+ sessionId;
        return url;
    }
    public void setURL(String url){
        szUrl = url;
    }


	public String getData() {
		return szData;
	}
	public void setData(String szData) {
		this.szData = szData;
	}

  	public String getTitle() 
  	{
  		// Returns the display name instead of the title when AdapterUtil.getDisplayTitleOption is
  		// on; setTitle still writes only szTitle.
  		return AdapterUtil.getDisplayTitleOption() ? getDisaplyTitle() : szTitle;  
  	}
  	public void setTitle(String  szTitle) {
  		this.szTitle = szTitle;
	}

	public String getDisaplyTitle()
    {
        return szDisplayName;
	}
	public void setDisplayTitle(String val) {
		szDisplayName = val;
  	}

  	public String getAlbum() {
  		return szAlbum;
	}
	public void setAlbum(String szAlbum) {
		this.szAlbum = szAlbum;
	}

  	public String getArtist() {
  		return szArtist;
	}
	public void setArtist(String szArtist) {
		this.szArtist = szArtist;
	}

	public String getAlbumartUrl() {
		return szAlbumartUrl;
	}

	public void setAlbumartUrl(String url) {
		szAlbumartUrl = url;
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
     * Resets the same fields to the same values as the empty constructor, but leaves nDuration as
     * it was.
     */
    public void clear()
    {
        nCntType = PLAY_LOCAL;
        nAudioID = -1;
        nAlbumID = -1;
        nRating = -1;
        nDRMTryCount = -1;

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

    /**
     * Wraps this item as a one-row cursor whose column names are the ones read by the
     * PLAY_LOAD_IN_SERVICE branch of the cursor constructor; position is always -1.
     */
    public Cursor getCursor() {

        String szCol[] = new String[]
                {
                        "position",
                        "contentsType",             //PLAY_LOCAL,PLAY_UPLUS_BOX,PLAY_NOWPLAYING
                        "audioID",
                        "url",
                        "retryCount",
                        "albumID",
                        "title",
                        "disp_title",
                        "artist",
                        "album",
                        "rate",
                        "duration",
                        "data",
                        "albumartUrl",
                        "size",
                        "dateModified",
                        "MimeType"
                };
        // Values must be added in the same order as szCol, because a value's index gives its
        // column: the third value, nAudioID, becomes audioID.
        ArrayList<ArrayList<Object>> results = new ArrayList<ArrayList<Object>>();
        ArrayList<Object> list = new ArrayList<Object>();

        list.add(-1);
        list.add(nCntType);
        list.add(nAudioID);
        list.add(szUrl);
        list.add(nDRMTryCount);
        list.add(nAlbumID);
        list.add(szTitle);
        list.add(szDisplayName);
        list.add(szArtist);
        list.add(szAlbum);
        list.add(nRating);
        list.add(nDuration);
        list.add(szData);
        list.add(szAlbumartUrl);
        list.add(nSize);
        list.add(nDateModified);
        list.add(szMimeType);

        results.add(list);

        Cursor cursor = new ArrayListCursor(szCol,results);
        return cursor;
    }

	/**
	 * Compares type, ids, duration, the four text fields, and the URL, album art URL and data
	 * path; rating, retry count, size, date and MIME type are ignored. A null szUrl, szAlbumartUrl
	 * or szData on this item gives false even when the other item's value is also null.
	 */
	public boolean equals(MusicItemInfo item)
	{
        if(    nCntType == item.nCntType
            && nAudioID == item.nAudioID
            && nAlbumID == item.nAlbumID
            && nDuration == item.nDuration
            && szTitle.equals(item.szTitle)
            && szDisplayName.equals(item.szDisplayName)
            && szAlbum.equals(item.szAlbum)
            && szArtist.equals(item.szArtist)
            && (szUrl != null && szUrl.equals(item.szUrl))
            && (szAlbumartUrl != null && szAlbumartUrl.equals(item.szAlbumartUrl))
            && (szData != null && szData.equals(item.szData)))
        {
			return true;
		}
		return false;
	}

    /**
     * Returns audio_id, the same column name as MediaStore.Audio.Playlists.Members.AUDIO_ID.
     */
    public static String getColumnPlaylistMemberAudioID()
    {
        final String MediaStore_Audio_Playlists_Member_Audio_ID;
        MediaStore_Audio_Playlists_Member_Audio_ID = "audio_id";
        return MediaStore_Audio_Playlists_Member_Audio_ID;
    }
    /**
     * Prefers audio_id, which playlist member rows carry alongside their own _id, and falls back
     * to _id. If neither column exists, the second getColumnIndexOrThrow throws out of this
     * method. A cursor that is not on a valid row gives -1.
     */
    private static long getAudioID(Cursor cursor)
    {
        long audioId = -1;

        if(cursor == null)
        {
            return -1;
        }

        int colidx;
        try {
            colidx = cursor.getColumnIndexOrThrow(getColumnPlaylistMemberAudioID());
        }
        catch (IllegalArgumentException ex)
        {
            colidx = cursor.getColumnIndexOrThrow("_id");
        }

        try 
        {
            audioId = cursor.getLong(colidx);
        }
        catch (CursorIndexOutOfBoundsException ex)
        {
            ex.printStackTrace();
        }

        return audioId;
    }

    /**
     * Returns -1 for a null cursor. If the read throws, the exception is logged with the column
     * name and -1 is returned.
     */
    private static int getCursorInt(Cursor c, String columnName)
    {
        int value = -1;
        if (c == null)
        {
            Log.w(TAG, "[getCursorInt] Cursor is Null ");
            return -1;
        }

        try 
        {
            value = c.getInt(c.getColumnIndex(columnName));
        }
        catch (Exception e)
        {
            MLog.e("columnName:"+columnName);
            e.printStackTrace();
        }

        return value;
    }
    
    private static long getCursorLong(Cursor c, String columnName)
    {
        long value = -1;
        if (c == null)
        {
            Log.w(TAG, "[getCursorInt] Cursor is Null ");
            return -1;
        }

        try 
        {
            value = c.getLong(c.getColumnIndex(columnName));
        }
        catch (Exception e)
        {
            MLog.e("columnName:"+columnName);
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Never returns null: a null cursor, a null value or a failed read each give an empty string,
     * which lets callers chain replace directly.
     */
    private static String getCursorString(Cursor c, String columnName)
    {

        String value = "";
        if (c == null)
        {
            Log.w(TAG, "[getCursorString] Cursor is Null ");
            return value;
        }

        try 
        {
            value = c.getString(c.getColumnIndex(columnName));
            if (value == null)
            {
                Log.w(TAG, "[getCursorString] value is Null ");
                value = "";
            }
        }
        catch (Exception e)
        {
            MLog.e("columnName:"+columnName);
            e.printStackTrace();
        }

        return value;
    }

    @Override
    public String toString() {
        return "nCntType:"+nCntType+" nAudioID:"+nAudioID+" Title:"+szTitle+" Album:"+szAlbum+
                    " Artist:"+szArtist+" szUrl:"+szUrl+"szData:"+szData+" size:"+nSize+" mimeType:"
                    +szMimeType;
    }

}
