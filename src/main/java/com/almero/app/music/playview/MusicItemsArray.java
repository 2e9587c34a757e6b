/*
 * Keeps one process-wide list of music items and the index of the one being played, and answers
 * per-index queries about them. setItems replaces the array, the count and the play index
 * together. Most accessors check the index against the array and return a fallback (dummyItem, -1
 * or null) when it is out of range or the list is empty. Album art comes from the MusicAlbumArt
 * cache, and the cache key depends on each item's content type.
 */
package com.almero.app.music.playview;

import android.graphics.Bitmap;
import android.util.Log;

import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.MusicAlbumArt;

public class MusicItemsArray {

    private static final String TAG = "MusicItemsInfo";

    /**
     * Created once when the class loads, so every caller of getInstance, including each MusicView,
     * reads and writes the same list and play index.
     */
    static private MusicItemsArray m_MusicItems = new MusicItemsArray();
    static public MusicItemsArray getInstance() { return m_MusicItems; }

    /**
     * Holds the caller's array by reference, and getList hands back that same reference.
     */
    private MusicItemInfo   [] mMusicArray = null;
    private int                mMusicCount = 0;
    /**
     * -1 means nothing is playing; playItem then falls through to dummyItem because get rejects
     * negative indices.
     */
    private int                mPlayIndex = -1;
    
    /**
     * Returned by get for any bad index so that callers such as getAlbumArt can call methods on
     * the result without a null check; the same object is returned every time.
     */
    private MusicItemInfo      dummyItem = new MusicItemInfo();
    
    /**
     * preIndex is stored without a range check here, whereas setPlayIdx forces -1 when the list is
     * empty.
     */
    public void setItems(MusicItemInfo[] musics, int preIndex) {
        Log.d(TAG, "setMusicItems(" + musics + ")");

        mMusicArray = musics;
        if(musics == null) {
            mMusicCount = 0;
        } else {
            mMusicCount = musics.length;
        }
        mPlayIndex = preIndex;

        Log.d(TAG, "=> mMusicCount(" + mMusicCount + ")");
        Log.d(TAG, "=> mMusicIndex(" + preIndex + ")");
    }

    public MusicItemInfo[] getList() {
        return mMusicArray;
    }
    
    /**
     * With a 3-item array, get(3) or get(-1) returns dummyItem, and get(2) returns the last item.
     */
    public MusicItemInfo get(int index) {
        MusicItemInfo item = dummyItem;
        if (mMusicArray != null && (index >= 0 && index < mMusicArray.length)) {
            item = mMusicArray[index];
        }
        return item;
    }
    
    public MusicItemInfo playItem() {
        return get(mPlayIndex);
    }
    
    /**
     * When the list is empty, any requested index collapses to -1; otherwise the index is stored
     * unchecked and range handling is left to get and the other accessors.
     */
    public void setPlayIdx(int index) {
        if ( mMusicCount <= 0 ) {
            mPlayIndex = -1;
            return;
        }
        
        mPlayIndex = index;
    }

    public int getPlayIdx() {
        return mPlayIndex;
    }

    public int getTotal() {
        return mMusicCount;
    }
    
    public Bitmap getPlayBitmap() {
        return MusicAlbumArt.PlayBackAlbumart.get(mMusicArray[mPlayIndex].nAlbumID);
    }
    
    /**
     * Because get never returns null, an out-of-range index still reaches the content-type switch,
     * using dummyItem's values.
     */
    public Bitmap getAlbumArt(int index) {
        Bitmap bmp = null;
        MusicItemInfo item = get(index);
        // Content type picks the cache key. U+ Box items use the large cache and fall back to the
        // thumbnail handler, type 4 uses the item's hash key, and the rest use the album ID.
        if (item.getCntsType() == MusicItemInfo.PLAY_UPLUS_BOX) {
            bmp = MusicAlbumArt.PlayBackAlbumart.getLarge(ThumbnailDownloadHandler.getUPlusKey(item.getAudioID()));
            if (bmp == null) {
                bmp = ThumbnailDownloadHandler.getAlbumArt(1, String.valueOf(item.getAudioID()));
            }
        } else if (item.getCntsType() == 4) {
            bmp = MusicAlbumArt.PlayBackAlbumart.get(ContentUtils.getHashKey(item));
        } else {
            bmp = MusicAlbumArt.PlayBackAlbumart.get(item.nAlbumID);
        }
        return bmp;
    }
    
    /**
     * -1 signals that there is no item at that index.
     */
    public int getAlbumID(int index) {
        int album = -1;
        if (mMusicArray != null && (index >= 0 && index < mMusicArray.length)) {
            album = mMusicArray[index].nAlbumID;
        }

        return album;
    }

    public int getPlayAlbumID( )
    {
        return mMusicArray[mPlayIndex].nAlbumID;
    }

    public long getPlayAudioID()
    {
        return getAudioID(mPlayIndex);
    }

    /**
     * -1 is returned for a missing item, so the result can't tell this apart from a stored audio
     * ID of -1.
     */
    public long getAudioID(int index) {
        long audio = -1;
        if (mMusicArray != null && (index >= 0 && index < mMusicArray.length)) {
            audio = mMusicArray[index].lAudioID;
        }
        
        return audio;
    }
    
    public String getTitle(int index) {
        String title = null;
        if (mMusicArray != null && (index >= 0 && index < mMusicArray.length)) {
            title = mMusicArray[index].getTitle();
        }
        
        return title;
    }
    
    /**
     * lRating is narrowed to int by the cast, and -1 marks a missing item.
     */
    public int getRating(int index) {
        int rating = -1;
        
        if (mMusicArray != null) {
            if (index >= 0 && index < mMusicArray.length) {
                rating = (int) mMusicArray[index].lRating;
            }
        }
        return rating;
    }
    
    public String getArtist(int index) {
        String artist = null;
        
        if (mMusicArray != null) {
            if (index >= 0 && index < mMusicArray.length) {
                artist = mMusicArray[index].szArtist;
            }
        }
        return artist;
    }

    public String getAlbum(int index) {
        String album = null;
        
        if (mMusicArray != null) {
            if (index >= 0 && index < mMusicArray.length) {
                album = mMusicArray[index].szAlbum;
            }
        }
        return album;
    }
    
    /**
     * Clears the whole shared MusicAlbumArt cache, not only the entries for this list.
     */
    public void removeAllAlbumArt()
    {
        MusicAlbumArt.clearCache();
    }
    
    /**
     * The album argument is passed straight to the cache's own partial clear.
     */
    public void removePlayAlbumArt(int fromAlbum) {
        MusicAlbumArt.clearCache(fromAlbum);
    }
}
