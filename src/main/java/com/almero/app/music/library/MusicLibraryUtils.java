/*
 * Static helpers for the music library screens. They read and write one "musicLibraryPreference"
 * store and clean and escape search words. They convert between cursors, MusicItemInfo arrays and
 * the playback service's own item class. Thin wrappers over IMusicPlaybackService turn remote
 * failures into defaults such as -1, null or false. Other helpers check carrier DRM files and the
 * network, SIM, call and storage state, build intent-chooser lists, and reach vendor firmware
 * methods by reflection so the app keeps running when those methods are absent. Shared state lives
 * in the preference file and in Global's tab mask, which the int and long setters update for the
 * "tab_visible" key; the queue helpers ask the service again on every call.
 */
package com.almero.app.music.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.drm.LGUDRMInterface;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.data.vendor.DsrakFeedData;
import com.almero.multimedia.data.vendor.MelonFeedData;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicLibraryUtils
{
    public static final boolean checkStartTime    = false;

    public static long mTempLap = 0;
    public static long mTempInterval = 0;
    public static long mTempIntervalAvr = 0;
    public static long mTempIntervalCount = 1;

    /**
     * Reads an int from the "musicLibraryPreference" file that every accessor here uses. The mode
     * 0 passed here is the value of Context.MODE_PRIVATE, so this opens the same file as the
     * others. A null context skips the read and returns defValue unchanged. A key stored under
     * another type makes SharedPreferences throw ClassCastException, and the same holds for each
     * typed getter below.
     */
    public static int getPreference(Context context, String key, int defValue)
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", 0);
            defValue = preference.getInt(key, defValue);
    	}
    	return defValue;
    }

    public static boolean getPreference(Context context, String key, boolean defValue) 
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            defValue = preference.getBoolean(key, defValue);
    	}
    	return defValue;
    }

    public static String getPreference(Context context, String key, String defValue)
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            defValue = preference.getString(key, defValue);
    	}
    	return defValue;
    }

    public static long getPreference(Context context, String key, long defValue)
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            defValue = preference.getLong(key, defValue);
    	}
    	return defValue;
    }

    /**
     * The setters use apply(), which updates the in-memory map at once and queues the disk write.
     * A getPreference call right after the set already sees the new value. With a null context
     * nothing is stored.
     */
    public static void setPreference(Context context, String key, String value)
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString(key, value);
            editor.apply();
    	}
    }

    /**
     * The "tab_visible" check sits outside the null-context test, so Global's tab mask is updated
     * even when nothing could be persisted.
     */
    public static void setPreference(Context context, String key, int value)
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt(key, value);
            editor.apply();
    	}
        
        if ("tab_visible".equals(key))
        {
            Global.setTabMask(value);
        }
    }

    public static void setPreference(Context context, String key, long value)
    {
        if (context != null)
        {
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putLong(key, value);
            editor.apply();
        }
        
        if ("tab_visible".equals(key))
        {
            // The cast keeps only the low 32 bits. For example, 0x100000003L becomes a mask of 3.
            Global.setTabMask((int)value);
        }
    }    

    public static void setPreference(Context context, String key, boolean value)
    {
    	if (context != null)
    	{
            SharedPreferences preference = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean(key, value);
            editor.apply();
    	}
    }
    
    /**
     * Reads the play-state string, which defaults to "stop". It is true only for "playing" in any
     * letter case, so a missing key or a null context gives false.
     */
    public static boolean IsNowPlaying(Context context)
    {
        String status = MusicLibraryUtils.getPreference(context, "com.almero.app.music.preference.playstate", "stop");
        if (status != null && status.equalsIgnoreCase("playing"))
            return true;
        
        return false;
    }
    
    /**
     * Trims the text and then collapses runs of spaces. A null input reaches removeLongSpace as
     * null and comes back as "", so callers never receive null. For example, "  a   b " becomes "a
     * b".
     */
    public static String getTextString(String szText)
    {
        
        String szConvertedKeywords = null;
        
        if(szText != null)
        {
            szConvertedKeywords = szText.trim();
        }
            
        szConvertedKeywords = removeLongSpace(szConvertedKeywords);
        
        return szConvertedKeywords;
    }
    
    /**
     * Puts one space between the characters of the cleaned text and trims the trailing space. For
     * example, "ab c" gives "a b   c", because the space character itself is also followed by a
     * space. Null or blank input gives "" and the loop does not run.
     */
    public static String getVoiceActionTextString(String szText)
    {
        String szTrimed = getTextString(szText);
        String szVoiceActionString;        
        
        StringBuilder builder = new StringBuilder();
        int szStringLength = szTrimed.length();
        for (int i = 0; i < szStringLength; i++)
        {
            builder.append(szTrimed.charAt(i) + " ");
        }
        
        szVoiceActionString = builder.toString();
        
        return szVoiceActionString.trim();
    }
    
    public static String removeLongSpace(String szSearchKeyword)
    {
        if (szSearchKeyword != null)
        {
            // replaceAll works on non-overlapping pairs, so one pass only halves a run of spaces;
            // the loop repeats until no double space is left. For example, four spaces become two
            // after the first pass and one after the second. Only the space character is handled;
            // tabs stay as they are.
            do
            {
                szSearchKeyword = szSearchKeyword.replaceAll("  ", " ").trim();
            }
            while (szSearchKeyword != null && szSearchKeyword.indexOf("  ") != -1); // 연속 공백이 남아 있을 경우
        }
        else
            szSearchKeyword = "";
        
        return szSearchKeyword;
    }

    /**
     * 사용자 입력 단어들을 분리해서 목록을 구성함
     * 
     * @param isMediaSearchEngine false인 경우 "\", "-", %, _, $, ', ", # 앞에 '#' escape 문자를 붙임
     * @return 검색어 배열, 검색어가 없으면 null
     */
    static public String[] getSearchWords(final String str, boolean isMediaSearchEngine)
    {
        // str must not be null, because trim would throw. The text is lowercased and trimmed
        // before splitting, so the words come out lowercased.
        final String strBase = str.trim().toLowerCase();
        String[] words = null;
        if (strBase.length() > 0)
        {
            // Splitting on a single space leaves empty tokens wherever spaces repeat. For example,
            // "a  b" gives "a", "" and "b"; the loop below skips the empty entries.
            words = strBase.split(" ");
        }
        else
        {
            words = new String[0];
        }
        ArrayList<String> keywords = new ArrayList<String>();
        int sz = words.length;
        for (int i = 0; i < sz; i++)
        {
            if (words[i].equals(""))
                continue;
            
            String szKeyword = MusicLibraryUtils.getTextString(words[i]);
            if(isMediaSearchEngine == false)
            {
               // '#' is doubled first, so the '#' escapes added by the later replacements are not
               // doubled again. For example, "50%_off" becomes "50#%#_off" and "#1" becomes "##1".
               // A single quote is both escaped and doubled, so "it's" becomes "it#''s". This
               // suits a query that uses '#' as its escape character, as the method comment
               // states.
               szKeyword = szKeyword.replace("#", "##")
                                     .replace("\\", "#\\")
                                     .replace("%", "#%")
                                     .replace("_", "#_")
                                     .replace("-", "#-")
                                     .replace("$", "#$")
                                     .replace("\"", "#\"")
                                     .replace("'", "#''");
            }
            
            keywords.add(szKeyword);
        }
        
        MLog.list("VMusicSearchTag", "SearchKeywords:", keywords);
        
        // Returns null, not an empty array, when no word is left. Input such as "   " ends here.
        if (keywords != null && keywords.size() > 0)
        {
            String[] szSearchKeywordArray = new String[keywords.size()];
            return keywords.toArray(szSearchKeywordArray);
        }
        
        return null;
    }
    
    /**
     * Copies the cursor's rows into MusicItemInfo objects, keeping a row only if it has a positive
     * media id and, unless cntstype is 9, a non-empty media path. It returns null when the cursor
     * is null or closed, when no row is kept, or when any exception is thrown while reading. The
     * cursor's position is left on its last row.
     */
    public static MusicItemInfo[] convertCursorToList(Context context, int cntstype, Cursor c, Object object) 
    {
        ArrayList<MusicItemInfo> changedList = null;
        
        int sz = 0;
        
        try
        {   
            if( object == null )
            {
                object = new Object();
            }
            
            // Callers that share this cursor with another thread pass a common lock object. With a
            // null object, a fresh local lock is used and nothing else contends for it.
            synchronized ( object )
            {
                if(c != null && !c.isClosed())
                {
                    sz = c.getCount();
                    changedList = new ArrayList<MusicItemInfo>();
                    
                    MLog.i("### convertCursorToList Start count:" + sz);
                    
                    for(int i = 0; i < sz; i++)
                    {
                        c.moveToPosition(i);
                        
                        long mediaID = MusicDBInfo.getMediaID( cntstype, c);
                                
                        // The id check runs first, so the path lookup happens only for rows with a
                        // positive id. Content type 9 skips the path test and keeps its rows even
                        // without a path.
                        if(( mediaID > 0 ) && ( cntstype == 9 || !TextUtils.isEmpty(MusicDBInfo.getMediaPath( cntstype, c)) ))
                            changedList.add(new MusicItemInfo(c, MusicItemInfo.chooseCntsType(cntstype)));
                        
                        // Only the first five titles are logged, which keeps large cursors from
                        // flooding the log.
                        if( i < 5 )
                            MLog.v( i + "] title:" + 
                                    MusicDBInfo.getMediaTitle(cntstype, c) );
                    }
                    
                    MLog.i("### convertCursorToList End size:" + changedList.size());
                }   
            }  
        
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        } 
        
        // sz is reused here: from now on it counts the kept items, not the cursor rows. For
        // example, 10 rows with 3 filtered out give an array of 7.
        if (changedList != null) sz = changedList.size();
        
        MusicItemInfo[] out = null;
        if(sz > 0)
            out = changedList.toArray(new MusicItemInfo[sz]);
        
        return out;
    }

    /**
     * Maps each item to its nAudioID, keeping the order. A null array gives null, an empty array
     * gives an empty long array, and a null element throws NullPointerException.
     */
    public static long[] convertLongAudioArray(MusicItemInfo[] queue)
    {
        long[] out = (queue == null) ? null : new long[queue.length];
        if(queue != null)
        {
            for(int i = 0; i < queue.length; i++)
            {
                out[i] = queue[i].nAudioID;
            }
        }
        
        return out;
    }
    
    public static void setHapticFeedBack(View v,int hapticFlag) {
            if(v != null) {
                v.isHapticFeedbackEnabled();
            }
        }

    //Common - Convert Cursor
    public static Cursor convertCursor(MusicItemInfo[] arrMusicItemInfo)
    {
        // The column names and the order of the add calls below must stay paired one to one, with
        // 16 entries each. Moving one shifts every later value under the wrong name. A null array
        // throws at its length.
        Cursor cursor = null;
        String[] szCol = { "_id",
                           "album_id",
                           "rating",
                           "duration",
                           "title",
                           "_display_name",
                           "album",
                           "artist",
                           "_data",
                           "_size",
                           "date_modified",
                           "mime_type",
                           "retryCount",
                           "url",
                           "contentsType",
                           "albumartUrl" }; 
        
        ArrayList<ArrayList<Object>> arrayList = new ArrayList<ArrayList<Object>>();
        for (int i = 0; i < arrMusicItemInfo.length; i++)
        {
            // Each row is one list of column values in the szCol order. ArrayListCursor serves the
            // rows in the order they were added, so the cursor's positions match the array
            // indexes.
            ArrayList<Object> mItem = new ArrayList<Object>();
            mItem.add(arrMusicItemInfo[i].getAudioID());
            mItem.add(arrMusicItemInfo[i].getAlbumID());
            mItem.add(arrMusicItemInfo[i].getRate());
            mItem.add(arrMusicItemInfo[i].getDuration());
            mItem.add(arrMusicItemInfo[i].szTitle);
            mItem.add(arrMusicItemInfo[i].getDisaplyTitle());
            mItem.add(arrMusicItemInfo[i].getAlbum());
            mItem.add(arrMusicItemInfo[i].getArtist());
            mItem.add(arrMusicItemInfo[i].getData());
            mItem.add(arrMusicItemInfo[i].nSize);
            mItem.add(arrMusicItemInfo[i].nDateModified);
            mItem.add(arrMusicItemInfo[i].szMimeType);
            mItem.add(arrMusicItemInfo[i].getRetryCount());
            mItem.add(arrMusicItemInfo[i].getURL());
            mItem.add(arrMusicItemInfo[i].getCntsType());
            mItem.add(arrMusicItemInfo[i].getAlbumartUrl());
            
            
            arrayList.add(mItem);
        }
        
        cursor = new ArrayListCursor(szCol, arrayList);
        
        return cursor;
    }

    // button context menu control
    public static class ContextMenuItem
    {
        public long mMenuCode;
        public String mMenuString;
        boolean mEnableFlag;
        
        /**
         * Stores the menu code, label and enable flag as given. mEnableFlag has package access, so
         * only code in this package can read it.
         */
        public ContextMenuItem(long menuCode, String menuString, boolean enableFlag)
        {
            this.mMenuCode = menuCode;
            this.mMenuString = menuString;
            this.mEnableFlag = enableFlag;
        }
    }

    /**
     * Builds one 17-value row for makeMelonCursor. The first nine values come from the FeedItem at
     * index i. The next eight come from the vendor object at the same index of arrItemList, so
     * arrItemList must run parallel to arrFeedItem and be at least as long.
     */
    static ArrayList<Object> makeMMClientRecord(int i, ArrayList<FeedItem> arrFeedItem, ArrayList<Object> arrItemList)
    {
        ArrayList<Object> mElement = new ArrayList<Object>();
        mElement.add(arrFeedItem.get(i).getAlbumId());
        mElement.add(arrFeedItem.get(i).getAlbumName());
        mElement.add(arrFeedItem.get(i).getArtistId());
        mElement.add(arrFeedItem.get(i).getArtistName());
        mElement.add(arrFeedItem.get(i).getDefaultPlayUrl());
        mElement.add(arrFeedItem.get(i).getDuration());
        mElement.add(arrFeedItem.get(i).getItemId());
        mElement.add(arrFeedItem.get(i).getThumbUrl());
        mElement.add(arrFeedItem.get(i).getTitle());

        Object object = arrItemList.get(i);
        // For Dsrak songs, the adult flag is stored as the int 1 or 0, while the music-video
        // fields go in as the getters return them.
        if (object instanceof DsrakFeedData.SongList)
        {
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).getCurrentRank());
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).getLastRank());
            mElement.add((arrItemList == null) ? -1 : (((DsrakFeedData.SongList) object).isAdultContents() ? 1:0));
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).getStreamSVC());
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).getDownSVC());
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).isAvailableMV());
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).isAdultMV());
            mElement.add((arrItemList == null) ? -1 : ((DsrakFeedData.SongList) object).getHasLyrics());
        }
        else if (object instanceof MelonFeedData.Contents)
        {
            mElement.add((arrItemList == null) ? -1 : ((MelonFeedData.Contents) object).getCurrentRank());
            mElement.add((arrItemList == null) ? -1 : ((MelonFeedData.Contents) object).getLastRank());
            mElement.add((arrItemList == null) ? -1 : (((MelonFeedData.Contents) object).isAdultContents() ? 1:0));
            // Melon contents supply only the ranks and the adult flag. The five remaining slots
            // are filled with empty strings so the row stays as wide as the 17 column names.
            mElement.add((arrItemList == null) ? "" : "");
            mElement.add((arrItemList == null) ? "" : "");
            mElement.add((arrItemList == null) ? "" : "");
            mElement.add((arrItemList == null) ? "" : "");
            mElement.add((arrItemList == null) ? "" : "");
        }
        
        MLog.v("Title:" + arrFeedItem.get(i).getTitle()  + " Album:" + arrFeedItem.get(i).getAlbumName() + "(" + arrFeedItem.get(i).getAlbumId() + ")");
        MLog.v("Artist:" + arrFeedItem.get(i).getArtistName() + "(" + arrFeedItem.get(i).getArtistId() + ")" + " duration:" + arrFeedItem.get(i).getDuration() + " itemID:" + arrFeedItem.get(i).getItemId());
        MLog.v("getDefaultPlayUrl:" + arrFeedItem.get(i).getDefaultPlayUrl());
        // Index 9 holds the current rank and index 10 the last rank, so the log shows the move as
        // "last -> current".
        MLog.v("getThumbUrl:" + arrFeedItem.get(i).getThumbUrl() + " Ranking( " + mElement.get(10) + " -> " +  mElement.get(9) + " )");
        MLog.v("AdultSong:" + mElement.get(11) + " Stream:" + mElement.get(12) + " Download:" + mElement.get(13));
        
        return mElement;
    }

    /**
     * Turns feed items into cursor rows whose columns follow szCol. When currentMMcursor is given,
     * the rows are appended to it and that same cursor object is returned, so its existing column
     * layout applies and szCol is not used. A null arrFeedItem adds no rows.
     */
    public static Cursor makeMelonCursor(ArrayListCursor currentMMcursor, ArrayList<FeedItem> arrFeedItem, ArrayList<Object> arrItemList)
    {
        Cursor temp_mMMClientCursor;
        String[] szCol = {    MusicDBInfo.COLUMN_MM_CLIENT_ALBUMID,           //최신 곡 Feed File에서 Content::Album::id
                              MusicDBInfo.COLUMN_MM_CLIENT_ALBUMNAME,         //최신 곡 Feed File에서 Content::Album::name
                              MusicDBInfo.COLUMN_MM_CLIENT_ARTISTID,          //최신 곡 Feed File에서 Content::Artist::id
                              MusicDBInfo.COLUMN_MM_CLIENT_ARTISTNAME,        //최신 곡 Feed File에서 Content::Artist::name
                              MusicDBInfo.COLUMN_MM_CLIENT_DEFAULTPLAYURL,    //최신 곡 Feed File에서 Content::defaultPlayUrl
                              MusicDBInfo.COLUMN_MM_CLIENT_DURATION,          //최신 곡 Feed File에서 Content::duration
                              MusicDBInfo.COLUMN_MM_CLIENT_ITEMID,            //최신 곡 Feed File에서 Content::id
                              MusicDBInfo.COLUMN_MM_CLIENT_THUMBURL,          //최신 곡 Feed File에서 Content::thumbUrl
                              MusicDBInfo.COLUMN_MM_CLIENT_TITLE,             //최신 곡 Feed File에서 Content::title
                              MusicDBInfo.COLUMN_MM_CLIENT_CURRENT_RANKING,   //최신 곡 Feed File에서 Content::currentRank
                              MusicDBInfo.COLUMN_MM_CLIENT_LAST_RANKING,      //최신 곡 Feed File에서 Content::lastRank
                              MusicDBInfo.COLUMN_MM_CLIENT_IS_ADULTSONG,      //최신 곡 Feed File에서 Content::adultContents
                              MusicDBInfo.COLUMN_MM_CLIENT_DSRK_STREAM_SVC,   //최신 곡 Feed File에서 Content::Stream
                              MusicDBInfo.COLUMN_MM_CLIENT_DSRK_DOWN_SVC,     //최신 곡 Feed File에서 Content::Download
                              MusicDBInfo.COLUMN_MM_CLIENT_DSRK_MV_SVC,       
                              MusicDBInfo.COLUMN_MM_CLIENT_DSRK_ADLT_MV,
                              MusicDBInfo.COLUMN_MM_CLIENT_DSRK_LYRICS};

        if (currentMMcursor != null)
        {
            for (int i = 0; arrFeedItem != null && i < arrFeedItem.size(); i++)
                currentMMcursor.Append(makeMMClientRecord(i, arrFeedItem, arrItemList));
            temp_mMMClientCursor = currentMMcursor;
        }
        else
        {
            ArrayList<ArrayList<Object>> arrayList = new ArrayList<ArrayList<Object>>();
            for (int i = 0; arrFeedItem != null && i < arrFeedItem.size(); i++)
            {
                arrayList.add(makeMMClientRecord(i, arrFeedItem, arrItemList));
            }
            temp_mMMClientCursor = new ArrayListCursor(szCol, arrayList);
        }
        return temp_mMMClientCursor;
    }

    /**
     * Converts density-independent pixels to pixels with the screen density and rounds to the
     * nearest int. For example, 10 dip at density 1.5 gives 15.
     */
    public static int getPixel(Context context, int dip)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round((float) dip * scale);
    }
    /**
     * Math.round on a float returns an int, so this result is always a whole number stored as a
     * float. For example, 2.5 dip at density 1.5 gives 3.75, which is returned as 4.0.
     */
    public static float getPixel(Context context, float dip)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dip * scale);
    }
    
    /**
     * Returns the part after the last '/'. When hasExt is false, the text from the last '.' on is
     * also dropped. For example, "/sdcard/Music/song.mp3" gives "song", or "song.mp3" when hasExt
     * is true. A string without '/' is returned whole, extension included, and null gives "".
     */
    public static String computeDisplayName(String data, boolean hasExt)
    {
        String str = (data == null) ? "" : data.toString();
        
        int slash = str.lastIndexOf('/');
        int dot = hasExt ? -1 : str.lastIndexOf('.');
        
        if(slash >= 0)
        {
            // dot is -1 when hasExt is true, or when the last '.' lies in a folder name. For
            // example, "/a.b/c" has its slash at 4 and its dot at 2, so the result is "c".
            if(slash < dot)
            {
                str = str.substring(slash + 1, dot);
            }
            else
            {
                str = str.substring(slash + 1);
            }
        }
        
        return str;
    }  
    
    /**
     * Returns the folder part of a file path, with everything up to and including "/storage/"
     * removed. For example, "/storage/emulated/0/Music/a.mp3" gives "emulated/0/Music", and
     * "/sdcard/x/a.mp3" gives "/sdcard/x".
     */
    public static String computeDisplayFolderPath(String data)
    {
        String str = (data == null) ? "" : data.toString();
        
        String rootStr = "/storage/";
        int root = str.indexOf(rootStr);
        int slash = str.lastIndexOf('/');
        
        // When "/storage/" is absent, the folder path starts at index 0; otherwise it starts right
        // after the prefix, at index 9 when the prefix comes first.
        root = (root < 0) ? 0 : root + rootStr.length();
        
        if(slash > 0)
        {
            str = str.substring(root, slash);
        }
        
        // An empty result, such as from null input, is replaced by the external storage directory
        // path, so callers always get text to show.
        if(TextUtils.isEmpty(str))
        {
            String rootPath = Environment.getExternalStorageDirectory().getPath();
            str = rootPath;
        }
        
        return str;
    }     

    /**
     * Scans every installed package and returns the first whose name matches in any letter case.
     * It returns null when the context or the name is null, or when nothing matches.
     */
    public static PackageInfo getAppInfo(Context context, String packageName)
    {
        if(context == null)
            return null;

        PackageInfo infos = null;
        if(packageName != null)
        {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packs = pm.getInstalledPackages(0);
            
            for(int i = 0; i < packs.size(); i++)
            {
                PackageInfo packsInfo = packs.get(i);            
                if(packageName.equalsIgnoreCase(packsInfo.packageName))
                {
                    infos = packsInfo;
                    break;
                }
            }
        }
        
        return infos;
    }    

    public static void display_free_memory(Context context)
    {
        // Used memory is total minus free. Each figure is divided by 1024 with integer division,
        // so the log shows whole kilobytes.
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        long freeMemory = Runtime.getRuntime().freeMemory();              
        MLog.w("MEMORY(USED:" + (totalMemory-freeMemory)/1024 + "K FREE:" + freeMemory/1024 + "K TOTAL:" + totalMemory/1024 + "K MAX:" + maxMemory/1024 + "K");
    }

    public static void startExecTime()
    {
    }    
    
    public static void endExecTime(String funcName)
    {
    }
    
    // Intent Chooser Item
    public static class IntentChooserItem
    {
        public Drawable mActivityIcon;
        public String mActivityLabel;
        public Intent mResolveIntent;
        
        public IntentChooserItem(String activityLabel, Drawable activityIcon, Intent resolveIntent)
        {
            this.mActivityLabel = activityLabel;
            this.mActivityIcon = activityIcon;
            this.mResolveIntent = resolveIntent;            
        }
    }
    /**
     * Copies the intent and pins it to the activity that resolved it. Starting the result goes
     * straight to that one activity instead of showing the system chooser.
     */
    private static Intent getResolvedIntent(Intent intent, ResolveInfo resolveInfo) 
    {        
        Intent resolveIntent = new Intent(intent);
        ActivityInfo ai = resolveInfo.activityInfo;
        resolveIntent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
        return resolveIntent;
    }      
    
    /**
     * Lists every activity that can handle the intent, sorted by display label, with its icon, its
     * label and an intent pinned to it. It returns null when the package manager gives no list.
     */
    public static ArrayList<IntentChooserItem> getIntentChooserResolveList(Context context, Intent intent) 
    {
        MLog.v("getShareDispItemList()");
        ArrayList<IntentChooserItem> mShareDispItemList = new ArrayList<IntentChooserItem>();

        // intent를 처리할 수 있는 Activity 목록을 얻음
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null) 
        {
            final int size = activities.size();
            // Sorting happens before the loop, so the items come out in label order. size is read
            // before sorting, which is fine because sorting does not change the count.
            Collections.sort(activities,
                             new ResolveInfo.DisplayNameComparator(packageManager));

            for (int i=0; i!=size; i++) 
            {
                ResolveInfo resolveInfo = activities.get(i);
                Drawable activityIcon ;
                String activityLabel ;
                Intent resolveIntent ;

                // A null entry stops the scan, and the list built so far is returned.
                if (resolveInfo == null) 
                {
                    MLog.e("resolveInfo == null");
                    return mShareDispItemList;
                }

                activityIcon = resolveInfo.loadIcon(packageManager);
                activityLabel = resolveInfo.loadLabel(packageManager).toString();
                resolveIntent = getResolvedIntent(intent, resolveInfo);

                IntentChooserItem dispItem = new IntentChooserItem(activityLabel, activityIcon, resolveIntent);                
                mShareDispItemList.add(dispItem);
            }
        } 
        else 
        {
            MLog.e("mShareDispItemList == null");
            return null;
        }
        return mShareDispItemList;
    }   
    
    /**
     * True only when the mobile network is both available and connected. A missing
     * ConnectivityManager or missing mobile network info gives false. isWIFIDataConnected below
     * does the same check for Wi-Fi.
     */
    public static boolean is3GDataConnected(Context context)
    {
        boolean bRetVal;
        ConnectivityManager m_NetConnectMgr;
        NetworkInfo m_Network; 
        
        bRetVal = false;
        m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if(m_NetConnectMgr != null)
        {
            m_Network = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(m_Network != null)
            {
                if( (m_Network.isAvailable() == true) && (m_Network.isConnected() == true) )
                {
                    MLog.w("TRUE:");
                    bRetVal = true;
                }
            }
        }
        return bRetVal;
    }

    public static boolean isWIFIDataConnected(Context context)
    {
        boolean bRetVal;
        ConnectivityManager m_NetConnectMgr;
        NetworkInfo m_Network; 

        bRetVal = false;
        m_NetConnectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        if(m_NetConnectMgr != null)
        {
            m_Network = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(m_Network != null)
            {
                if( (m_Network.isAvailable() == true) && (m_Network.isConnected() == true) )
                {
                    MLog.w("TRUE:");
                    bRetVal = true;
                }
            }
        }
        return bRetVal;
    }     
    
    /**
     * Listens for connectivity change broadcasts. Each registration must be paired with
     * unregisterDataNetworkChangeReceiver on the same context, and unregistering a receiver that
     * is not registered makes Android throw IllegalArgumentException.
     */
    public static void registerDataNetworkChangeReceiver(Context context, BroadcastReceiver receiver)
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

        if(context != null)
            context.registerReceiver(receiver, intentFilter);
    }
    
    public static void unregisterDataNetworkChangeReceiver(Context context, BroadcastReceiver receiver)
    {
        if(context != null)
            context.unregisterReceiver(receiver);
    }    
    
    /**
     * 메디아 서비스 정보를 쉽게 가져오도록 만든 Utility 함수
     */
    public static int getServiceQueuePosition(IMusicPlaybackService mService)
    {
        // -1 means no position: it is returned when the service is null or the remote call fails,
        // and callers treat a negative value as "nothing queued".
        int position = -1;
        if(mService != null)
        {
            try
            {
                position = mService.getQueuePosition();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        
        return position;
    }
    
    /**
     * The service takes and hands out list.MusicItemInfo, whose content types are numbered
     * otherwise: local, U+Box, now playing and none are renumbered, the others (the safe box, 4)
     * keep their number.
     */
    public static com.almero.app.music.list.MusicItemInfo[] toServiceItems(MusicItemInfo[] items)
    {
        // Null input gives null. Otherwise the output array has the same length and order as the
        // input.
        if (items == null)
            return null;
        com.almero.app.music.list.MusicItemInfo[] out = new com.almero.app.music.list.MusicItemInfo[items.length];
        for (int i = 0; i < items.length; i++)
        {
            MusicItemInfo d = items[i];
            int type = d.nCntType;
            // The four content types are translated one by one; any other value, such as the 4
            // named in the method comment, is passed through unchanged.
            if (type == MusicItemInfo.PLAY_LOCAL) type = com.almero.app.music.list.MusicItemInfo.PLAY_LOCAL;
            else if (type == MusicItemInfo.PLAY_UPLUS_BOX) type = com.almero.app.music.list.MusicItemInfo.PLAY_UPLUS_BOX;
            else if (type == MusicItemInfo.PLAY_NOWPLAYING) type = com.almero.app.music.list.MusicItemInfo.PLAY_NOWPLAYING;
            else if (type == MusicItemInfo.PLAY_NONE) type = com.almero.app.music.list.MusicItemInfo.PLAY_NONE;
            // The arguments must stay in the order the service item's constructor expects; it
            // receives the local item's rating and nDRMTryCount as given.
            out[i] = new com.almero.app.music.list.MusicItemInfo(type, d.nAudioID, d.nAlbumID, d.nRating, d.nDuration,
                    d.nDRMTryCount, d.szTitle, d.szDisplayName, d.szAlbum, d.szArtist, d.getURL(), d.szData,
                    d.szAlbumartUrl, d.nSize, d.nDateModified, d.szMimeType);
        }
        return out;
    }

    public static MusicItemInfo fromServiceItem(com.almero.app.music.list.MusicItemInfo l)
    {
        if (l == null)
            return null;
        int type = l.nCntType;
        if (type == com.almero.app.music.list.MusicItemInfo.PLAY_LOCAL) type = MusicItemInfo.PLAY_LOCAL;
        else if (type == com.almero.app.music.list.MusicItemInfo.PLAY_UPLUS_BOX) type = MusicItemInfo.PLAY_UPLUS_BOX;
        else if (type == com.almero.app.music.list.MusicItemInfo.PLAY_NOWPLAYING) type = MusicItemInfo.PLAY_NOWPLAYING;
        else if (type == com.almero.app.music.list.MusicItemInfo.PLAY_NONE) type = MusicItemInfo.PLAY_NONE;
        // The service's long rating is cast to int, keeping only the low 32 bits. nSkipCount goes
        // into the sixth constructor argument, the slot that toServiceItems fills from
        // nDRMTryCount.
        return new MusicItemInfo(type, l.lAudioID, l.nAlbumID, (int) l.lRating, l.nDuration, l.nSkipCount,
                l.szTitle, l.szDisplayName, l.szAlbum, l.szArtist, l.getURL(), l.szData, l.szAlbumartUrl,
                l.nSize, l.nDateModified, l.szMimeType);
    }

    public static MusicItemInfo[] fromServiceItems(com.almero.app.music.list.MusicItemInfo[] items)
    {
        if (items == null)
            return null;
        MusicItemInfo[] out = new MusicItemInfo[items.length];
        for (int i = 0; i < items.length; i++)
            out[i] = fromServiceItem(items[i]);
        return out;
    }

    /**
     * Fetches a single queue entry and converts it to the local item type. A remote failure leaves
     * the result null.
     */
    public static MusicItemInfo getServiceQueue(IMusicPlaybackService mService, int position)
    {
        MusicItemInfo queue = null;
        if(mService != null)
        {
            try
            {
                queue = fromServiceItem(mService.getQueueAt(position));
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodError e)
            {
                e.printStackTrace();
                
                // 롬버전이 이전것이라면 이전 Queue를 이용함
                try
                {
                    // When getQueueAt is missing on the service side, the whole queue is fetched
                    // and indexed instead. An out-of-range position or a null queue throws, which
                    // the next catch handles, so the result stays null.
                    MusicItemInfo[] queueList = fromServiceItems(mService.getQueue());
                    queue = queueList[position];
                }
                catch (RemoteException e1)
                {
                    e.printStackTrace();
                }
                catch (Exception e1)
                {
                    e.printStackTrace();
                }
            }
        }
        
        return queue;
    }    

    /**
     * Fetches the whole queue in one remote call; a null service or a remote failure gives null.
     */
    public static MusicItemInfo[] getServiceQueue(IMusicPlaybackService mService)
    {
        MusicItemInfo[] mArrItemList = null;
        if(mService != null)
        {
            try
            {
                mArrItemList = fromServiceItems(mService.getQueue());
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        return mArrItemList;
    }    
     
    /**
     * Combines a position call with an entry call. A negative position, meaning no queue or a
     * failed call, gives null without asking for the entry.
     */
    public static MusicItemInfo getCurrentPlaying(IMusicPlaybackService mService)
    {
        MusicItemInfo info = null;
        
        if(mService != null)
        {
            int position = getServiceQueuePosition(mService);
            if(position >= 0)
            {
                info = getServiceQueue(mService, position);
            }
        }
        
        return info;
    }
    
    public static int getAudioSessionID(IMusicPlaybackService mService)
    {
        // -1 stands for "no session" when the service is null or the call fails.
        int sessionID = -1;
        
        if(mService != null)
        {
            try
            {
                sessionID = mService.getAudioSessionId();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }
        
        return sessionID;
    }
    
    public static String getExternalStorageState()
    {
    	return Environment.getExternalStorageState();
    }
    
    /**
     * True only for MEDIA_MOUNTED; read-only mounts and every other state count as not ready.
     */
    public static boolean isExternalStorageReady()
    {
        return getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * True only when the queue is non-empty, the current position lies inside it, and external
     * storage is mounted. The queue and the position come from two separate remote calls.
     */
    public static boolean isServiceQueueExist(IMusicPlaybackService mService)
    {        
        MusicItemInfo[] playList = getServiceQueue(mService);
        int pos = getServiceQueuePosition(mService);
        return (playList != null && playList.length > 0 && pos < playList.length && pos >= 0 && isExternalStorageReady());
    }

    public static int getPlayingType(IMusicPlaybackService mService)
    {        
        MusicItemInfo[] playList = getServiceQueue(mService);
        int pos = getServiceQueuePosition(mService);
        // 0 is returned when the queue is missing or empty, or when the position is out of range.
        int mCntsType = 0;
        if (playList != null && playList.length > 0 && pos < playList.length && pos >= 0)
        {
            mCntsType = playList[0].nCntType;
        }
        return mCntsType;
    }

    public static int getServiceQueueCount(IMusicPlaybackService mService)
    {
        MusicItemInfo[] playList = getServiceQueue(mService);
        int pos = getServiceQueuePosition(mService);
        // The length is reported only when the service also gives a valid position, so an empty
        // position of -1 reads as a count of 0.
        return (playList != null && pos >= 0) ? playList.length : 0;
    }

    /**
     * False unless a queue with a valid position exists, so the remote isPlaying call is skipped
     * when nothing is queued.
     */
    public static boolean isServicePlaying(IMusicPlaybackService mService)
    {
        boolean isPlaying = false;
        
        if(mService != null)
        {
            if(isServiceQueueExist(mService))
            {
                try
                {
                    isPlaying = mService.isPlaying();
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return isPlaying;
    }
    
    public static boolean isBuffering(IMusicPlaybackService mService)
    {
        boolean isBuffering = false;
        
        if(mService != null)
        {
            // Only the exact string "buffering" counts.
            try
            {
                String str = mService.getPlayStateString();
                isBuffering = str.equals("buffering");
            }
            catch (RemoteException e)
            {
                e.printStackTrace();    
            }
        }
        return isBuffering;
    }
    
    /**
     * Reads the "_data" path of the cursor's current row and applies the extension check below.
     */
    public static boolean IsDrmContents(Cursor cursor)
    {
        String szPath = MusicDBInfo.getCursorString( cursor, "_data" ); 
    
        return IsDrmContents(szPath);
    }
    
    /**
     * A file counts as DRM content only on a matching carrier: ".odf" files on LG U+ and ".dcf"
     * files on SK Telecom. The match is case-sensitive, and null or empty paths give false.
     */
    public static boolean IsDrmContents(String szPath)
    {
        if( ( Global.isLGUPlus() && !TextUtils.isEmpty(szPath) && szPath.endsWith(".odf") ) ||
        	( Global.isSKTelecom() && !TextUtils.isEmpty(szPath) && szPath.endsWith(".dcf") ) ) 
        {
            return true;
        }
        
        return false;

    }     
    
    /**
     * For LG U+ files, the DRM library is asked for a valid rights object. For SK Telecom files,
     * MediaPlayer is asked to open the file. Non-DRM paths return false.
     */
    public static boolean IsDrmAvailable(String szPath)
    {
        boolean isDrmAvailable = true;
        
        if(IsDrmContents(szPath))
        {
            if( Global.isLGUPlus() && !TextUtils.isEmpty(szPath) && szPath.endsWith(".odf") )
            {	
            	// -10 stays in place when DRMInit fails, so a failed init reads as "not
            	// available".
            	int nRet = -10;
                LGUDRMInterface drmH = new LGUDRMInterface();
                if( drmH != null )
                { 
                    if( drmH.DRMInit() == 0 )
                    { 
                        nRet = drmH.DRMCheckRO( szPath );
                    } 
                    // DRMDestroy runs whether or not init succeeded, so each interface instance is
                    // torn down before the method returns.
                    drmH.DRMDestroy();
                }
                
                isDrmAvailable = nRet == 0;
            }
            
            else if ( Global.isSKTelecom() && szPath != null && szPath.endsWith(".dcf"))
            {
            	// The player is only asked to accept the file as a source, and nothing is played.
            	// An IOException from setDataSource marks the content unusable.
            	MediaPlayer mediaPlayer = new MediaPlayer();
            	try 
        		{
        			mediaPlayer.setDataSource(szPath);
        			MLog.i( "mMediaPlayer.start()");
        		} 
        		catch (IOException e)
        		{
        			MLog.e("IsDrmAvailable IOException:" + e);
        			isDrmAvailable = false;
        		}
            	finally
            	{
            		MLog.i( "finally mMediaPlayer:" + mediaPlayer);
                    // Releasing in finally frees the native player on both the success path and
                    // the IOException path.
                    if( mediaPlayer != null )
                        mediaPlayer.release();
            	}
            	
            }
            
            else
            {
            	isDrmAvailable = false;
            }
        }
        else
        {
            // DRM 컨텐츠가 아니면 false
            isDrmAvailable = false;
        }
        
        return isDrmAvailable;
    }
    
    
    /**
     * The same setDataSource probe, for any file. The return in the catch still runs the finally
     * block first, so the player is released before false is returned.
     */
    public static boolean isAvailableContents(String szPath)
    {
    	MediaPlayer mediaPlayer = new MediaPlayer();
    	try 
		{
			mediaPlayer.setDataSource(szPath);
			MLog.i( "mMediaPlayer.start()");
		} 
		catch (IOException e)
		{
			MLog.e("IsDrmAvailable IOException:" + e);
			return false;
		}
    	finally
    	{
    		MLog.i( "finally mMediaPlayer:" + mediaPlayer);
            if( mediaPlayer != null )
                mediaPlayer.release();
    	}
    	return true;
    }
    
    
    /**
     * True only on LG U+, outside U+ Box song categories, for a DRM file whose rights check fails.
     * It moves the cursor to position, and the caller's cursor stays there afterwards.
     */
    public static boolean isDrmDisableContents(int nCntsType, Cursor cursor, int position)
    {
        boolean runFlag = false;
        
        if( Global.isLGUPlus() && !LibraryCategoryInfo.isUplusBoxSongCategory(nCntsType))
        {
            cursor.moveToPosition(position);
            String szPath = MusicDBInfo.getCursorString(cursor, "_data");
            
            if(!TextUtils.isEmpty(szPath) && IsDrmContents(szPath) && !IsDrmAvailable(szPath))
            {
                runFlag = true;
            }
        }
        
        return runFlag;
    }
    
    /**
     * True when source and mask share at least one set bit. For example, source 6 (binary 110) and
     * mask 2 (binary 010) give true, and source 4 with mask 2 gives false.
     */
    public static boolean checkMask(long source, long mask)
    {
        boolean bRet = false;
        
        if((source & mask) > 0)
            bRet = true;
        
        return bRet;
    }
    
    /**
     * Turns on the mask's bits. For example, 5 (binary 101) with mask 2 gives 7 (binary 111).
     */
    public static long setMask(long source, long mask)
    {
        return source | mask;
    }

    /**
     * Turns off the mask's bits. For example, 7 (binary 111) with mask 2 gives 5 (binary 101).
     */
    public static long clearMask(long source, long mask)
    {
        return source & ~mask;
    }
    
    
    // action bar 안의 ActionMenuView를 시스템 resource id로 찾음
    public static View getActionMenuView(android.app.Activity activity) {
    	// Returns null when the activity, window or decor view is missing, when the orientation is
    	// neither portrait nor landscape, or when no matching child is found.
    	if(activity == null)
    		return null;
    	
        final Window window = activity.getWindow();
        if(window == null)
        	return null;
        final ViewGroup decorView = (ViewGroup)window.getDecorView();
        if(decorView == null)
        	return null;

        // The orientation comes from the system-wide configuration, not from the activity's own
        // resources. Portrait looks for the framework "action_bar" view, and landscape looks for
        // "split_action_bar".
        final int orientation = Resources.getSystem().getConfiguration().orientation;
        int resId=0;
        // compute Id 
        switch(orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                resId=activity.getResources().getIdentifier("action_bar", "id", "android");
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                resId=activity.getResources().getIdentifier("split_action_bar", "id", "android");
                break;
            default:
                return null;
        }
        // getIdentifier returns 0 when no resource with that name exists in the platform package.
        if(resId==0)
        	return null;
        final ViewGroup actionBarView = (ViewGroup)decorView.findViewById(resId);

        if (actionBarView != null) {
            final int childCount = actionBarView.getChildCount();
            // Only direct children are searched. They are matched by class name because the
            // framework menu view class is not part of the public API.
            for (int j=0; j<childCount; ++j) {
                final View innerView = actionBarView.getChildAt(j);
                if (innerView != null && "com.android.internal.view.menu.ActionMenuView".equals(innerView.getClass().getName()))
                    return innerView;
            }
        }
        return null;
    }
    
	public static boolean isAvailableSimStatus( Context context )
	{
		// True only for SIM_STATE_READY. Absent, locked and unknown SIM states all give false, and
		// the state is logged either way.
		boolean bAvailableSimStatus = false;
		
		TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telMgr.getSimState();
		String strState = "";
		switch (simState )
		{
			case TelephonyManager.SIM_STATE_READY :
				strState = "STATE_READY";
				bAvailableSimStatus = true;
				break;
			default:
				strState = "STATE_Not_Available>>"+simState;
				break;
		} 
		
		MLog.i("sim status: " + strState);

		return bAvailableSimStatus;
	}
	
	public static int getOrientation( Context context )
	{
		// Portrait is the fallback when no context, resources or configuration is available.
		if( context != null && context.getResources() != null && 
				context.getResources().getConfiguration() != null )
		{
			return context.getResources().getConfiguration().orientation;
		}
		
		return Configuration.ORIENTATION_PORTRAIT;
	}

	public static void ThreadSleep( long time )
	{
        try 
        {
        	// An interrupt ends the sleep early and is only logged. The thread's interrupted
        	// status is cleared when InterruptedException is thrown.
        	Thread.sleep( time );
        } 
        catch (InterruptedException e) 
        {
        	e.printStackTrace();
        }
	}
	
	public static void guarentee1SecSleep( final long oldTime )
	{
        // Pads the time since oldTime up to 1000 ms. For example, if oldTime was 300 ms ago, the
        // thread sleeps 700 ms; at 1000 ms or more, it does not sleep.
        long diffTime = System.currentTimeMillis() - oldTime;
        long timeEnough = 1 * 1000 - diffTime; // ms 단위
        if( timeEnough > 0 ) 
        {
            MLog.w("Sleep:"+timeEnough);
            ThreadSleep( timeEnough );
        }
	}
	public static void guarenteeNSecSleep( final long oldTime, final int guarenteeTime )
	{
	    // guarenteeTime is in milliseconds. For example, with 2000 and an oldTime 500 ms ago, the
	    // thread sleeps 1500 ms.
	    long diffTime = System.currentTimeMillis() - oldTime;
        long timeEnough = guarenteeTime - diffTime; // ms 단위
        if( timeEnough > 0 ) 
        {
            MLog.w("Sleep:"+timeEnough);
            ThreadSleep( timeEnough );
        }
	}
	
	public static void addSafeBoxPackage( final ActivityManager am, final String packakges)
	{
		// The method is looked up on ActivityManager by name. Where it does not exist, getMethod
		// throws NoSuchMethodException, which is printed and otherwise ignored;
		// removeSafeBoxPackage below works the same way.
		Class<?> methodClass = ActivityManager.class;
		try
		{
			Method m = methodClass.getMethod("addSafeBoxPackage", String.class);
			m.invoke(am, packakges);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void removeSafeBoxPackage( final ActivityManager am, final String packakges)
	{	
		Class<?> methodClass = ActivityManager.class;
		try
		{
			Method m = methodClass.getMethod("removeSafeBoxPackage", String.class);
			m.invoke(am, packakges);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setDisableRearTouchEvent ( final AbsListView listview,  boolean flag )
	{
		// Calls a vendor list method by reflection; on devices without it, the exception is
		// printed and the list is left as it was.
		Class<?> methodClass = AbsListView.class;
		try
		{
			Method m = methodClass.getMethod("setDisableRearTouchEvent", boolean.class);
			m.invoke(listview, flag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setFastScrollIncludeChildview ( final AbsListView listview, boolean flag )
	{
		// The method is looked up on ExpandableListView. Invoking it on a list of another class
		// makes invoke throw IllegalArgumentException, which is printed and ignored.
		Class<?> methodClass = ExpandableListView.class;
		try
		{
			Method m = methodClass.getMethod("setFastScrollIncludeChild", boolean.class);
			m.invoke(listview, flag);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The rear touch pad callback of the vendor firmware (android.view.Window.RearCallback). The
	 * firmware interface is reached by reflection in setRearTouch, so the app runs without it.
	 */
	public interface RearCallback {
		/**
		 * The proxy in setRearTouch matches these methods by name and parameter types, so each
		 * signature must match the firmware callback exactly for it to be forwarded.
		 */
		boolean onTouchUp(MotionEvent event);
		boolean onTouchDown(MotionEvent event);
		boolean onScratchEvent(MotionEvent e1, MotionEvent e2);
		boolean onRearTouchEvent(MotionEvent event);
		void onLongPressWithGyroscope(MotionEvent event);
		void onLongPress(MotionEvent event);
		boolean onFlingUp(MotionEvent e1, MotionEvent e2, float velocity);
		boolean onFlingLeft(MotionEvent e1, MotionEvent e2, float velocity);
		boolean onFlingRight(MotionEvent e1, MotionEvent e2, float velocity);
		boolean onFlingDown(MotionEvent e1, MotionEvent e2, float velocity);
		boolean onDoubleTap(MotionEvent event);
	}

	public static void setRearTouch ( final Activity act,  final RearCallback rearCallback )
	{
	    // Installs rearCallback as the window's rear-touch callback where the firmware provides
	    // one; on other devices the call does nothing.
	    MLog.w("setRearTouch");
        // Get Callback 함수를 가지고 있는지 check
	    try
	    {
    	    
    	    Class<Window> windowClass = Window.class;
    		// getMethod throws NoSuchMethodException when the firmware lacks the method; the
    		// general catch below swallows it, so no callback is installed.
    		Method m = windowClass.getMethod("getRearCallback");
    		
    		// 있는 경우
    		if( m != null )
    		{
    		    // The firmware callback type is found by name and answered by a proxy that hands
    		    // each call on to rearCallback.
    		    Class<?> callbackClass = Class.forName("android.view.Window$RearCallback");
    		    // The proxy is created with the firmware interface's class loader so that
    		    // setRearCallback accepts it as an instance of that interface.
    		    Object proxy = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class<?>[] { callbackClass },
    		            new InvocationHandler() {
    		                @Override
    		                public Object invoke(Object p, Method method, Object[] args) throws Throwable {
    		                    // equals, hashCode and toString go to rearCallback itself, so the
    		                    // proxy compares and prints like the wrapped object.
    		                    if (method.getDeclaringClass() == Object.class)
    		                        return method.invoke(rearCallback, args);
    		                    try {
    		                        return RearCallback.class.getMethod(method.getName(), method.getParameterTypes()).invoke(rearCallback, args);
    		                    } catch (NoSuchMethodException e) {
    		                        // A firmware method with no counterpart here returns false if
    		                        // it returns boolean, and null otherwise.
    		                        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
    		                    }
    		                }
    		            });
    		    // setRearCallback is also looked up by reflection; if it is missing, the exception
    		    // is swallowed like the others.
    		    windowClass.getMethod("setRearCallback", callbackClass).invoke(act.getWindow(), proxy);
    		}
	    }
        catch (NoSuchMethodError e)
        {
            e.printStackTrace();
        }
	    catch(Exception e)
        {
	        // 없는 경우 아무것도 안함.
        }
	}
	
	public static boolean isCallState( final Context context )
	{
		// True only while a call is off-hook. Idle and ringing both give false.
		boolean callStateFlag = true;
		String srvName = Context.TELEPHONY_SERVICE;

		TelephonyManager telephoneManager = (TelephonyManager) context.getSystemService(srvName);

		if( telephoneManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK )
			callStateFlag = false;
		return callStateFlag;
	}
	
	   /******************************************************************************
    **  Method   : MediaLink 연동 함수 
    ******************************************************************************/
   public static void startMediaLink( final Context context, int item_position, long seek_position )
   {
       // Opens a fixed DLNA device-selection activity by explicit component, passing the queue
       // item position and the seek position as extras.
       MLog.w("startMediaLink("+item_position+", "+seek_position+")");

       Intent intent = new Intent( "com.almero.app.dlna.DLNA_LINKAGE" );
       ComponentName cp = null;
       cp = new ComponentName("com.almero.app.dlna", "com.almero.app.dlna.device.LinkageDeviceSelectActivity");

       intent.setComponent( cp );
       intent.putExtra( "item_position" , item_position);
       // The seek position is cast to int, keeping only the low 32 bits of the long.
       intent.putExtra( "seek_position", (int)seek_position);

       // resolveActivity is checked first, so startActivity is only called when the target
       // activity exists; otherwise a short toast is shown instead.
       if( context != null && context.getPackageManager().resolveActivity(intent, 0) != null)
       {
           context.startActivity( intent );
       }
       else
       {
           Toast.makeText(context, "no activity for launch intent", Toast.LENGTH_SHORT).show();
       }

   }
}
