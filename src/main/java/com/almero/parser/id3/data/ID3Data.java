/*
 * Result holder for the tag of one file: the inherited text fields plus version, result code,
 * lyrics, album art and a string map, each set and read through plain accessors. The path passed
 * to the constructor has no setter and is only compared through checkPath.
 */
package com.almero.parser.id3.data;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ID3Data extends Data {

    private int mDataVersion;
    private int mResultCode;
    private String mLyrics;
    private Bitmap mAlbumArt;
    private HashMap<String, String> mSYLTData;
    
    public ID3Data(String path) {
        mPath = path;
    }
    
    public int getDataVersion() {
        return mDataVersion;
    }

    public void setDataVersion(int dataVersion) {
        this.mDataVersion = dataVersion;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }
    
    public String getLyrics() {
        return mLyrics;
    }
    
    public void setLyrics(String lyrics) {
        this.mLyrics = lyrics;
    }
    
    public Bitmap getAlbumArt() {
        return mAlbumArt;
    }
    
    public void setAlbumArt(Bitmap mAlbumArt) {
        this.mAlbumArt = mAlbumArt;
    }
    
    public HashMap<String, String> getSYLTData() {
        return mSYLTData;
    }
    
    /**
     * Stores the caller's map itself, so later changes the caller makes to it show through
     * getSYLTData.
     */
    public void setSYLTData(HashMap<String, String> sYLTData) {
        this.mSYLTData = sYLTData;
    }
    
    /**
     * Uses case-sensitive String.equals; a null argument gives false, and if the stored path is
     * null every call gives false.
     */
    public boolean checkPath(String path) {
        if (path != null) {
            if (path.equals(mPath)) {
                return true;
            }
        }
        return false;
    }
    
}
