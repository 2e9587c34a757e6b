/*
 * Prepares replacement ID3v2 text frames for title, album, artist, genre and track, and works out
 * how much the tag size changes. The constructor runs three steps in order: compare the new
 * ID3Data values with the old frames to set per-field write, new and old flags; sum the old frame
 * sizes; then encode each field marked for writing as a full frame, adding its size to a running
 * total. Frame layout follows ID3Global.getMP3Version(), which is read again at each encoding and
 * sizing step. Callers then read the frame bytes, the flags and getCalculateGapSize.
 */
package com.almero.parser.id3.data;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.LLog;
import com.almero.parser.id3.utils.SyncSafeInteger;

import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class ID3NewTextDataV2 extends Data {

    private static final byte[] UTF_16LE_BOM = {(byte) 0xFF, (byte) 0xFE};
    
    /**
     * Encoding marker written at the start of every frame body, before the BOM.
     */
    private static final byte[] UTF_16LE_ENCODING_BYTE = {(byte) 0x01};
    
    private static final String NEW_TEXT_ENCODING_NAME = "UTF-16LE";
    
    public static final byte[] ID3V22_NONE_IDENTIFIER   = {(byte) 0x4E, (byte) 0x4F, (byte) 0x4E}; // NON
    public static final byte[] ID3V22_TITLE_IDENTIFIER  = {(byte) 0x54, (byte) 0x54, (byte) 0x32}; // TT2
    public static final byte[] ID3V22_ALBUM_IDENTIFIER  = {(byte) 0x54, (byte) 0x41, (byte) 0x4C}; // TAL
    public static final byte[] ID3V22_ARTIST_IDENTIFIER = {(byte) 0x54, (byte) 0x50, (byte) 0x31}; // TP1
    public static final byte[] ID3V22_GENRE_IDENTIFIER  = {(byte) 0x54, (byte) 0x43, (byte) 0x4F}; // TCO
    public static final byte[] ID3V22_TRACK_IDENTIFIER  = {(byte) 0x54, (byte) 0x52, (byte) 0x4B}; // TRK
 
    public static final byte[] ID3V2324_NONE_IDENTIFIER   = {(byte) 0x4E, (byte) 0x4F, (byte) 0x4E, (byte) 0x45}; // NONE
    public static final byte[] ID3V2324_TITLE_IDENTIFIER  = {(byte) 0x54, (byte) 0x49, (byte) 0x54, (byte) 0x32}; // TIT2
    public static final byte[] ID3V2324_ALBUM_IDENTIFIER  = {(byte) 0x54, (byte) 0x41, (byte) 0x4C, (byte) 0x42}; // TALB
    public static final byte[] ID3V2324_ARTIST_IDENTIFIER = {(byte) 0x54, (byte) 0x50, (byte) 0x45, (byte) 0x31}; // TPE1
    public static final byte[] ID3V2324_GENRE_IDENTIFIER  = {(byte) 0x54, (byte) 0x43, (byte) 0x4F, (byte) 0x4E}; // TCON
    public static final byte[] ID3V2324_TRACK_IDENTIFIER  = {(byte) 0x54, (byte) 0x52, (byte) 0x43, (byte) 0x4B}; // TRCK
    
    /**
     * Two zero bytes written as the frame flags for v2.3, v2.4 and unknown versions.
     */
    public static final byte[] ID3V2324_FLAG = new byte[2];
    

    /**
     * Write flags: true means the field gets a frame encoded; cleared for a null new value or one
     * equal to the old frame's text.
     */
    private boolean mIsWriteTitle = true;
    private boolean mIsWriteAlbum = true;
    private boolean mIsWriteArtist = true;
    private boolean mIsWriteGenre = true;
    private boolean mIsWriteTrack = true;

    /**
     * If an old frame of that type is found, becomes true only when the new value is non-null and
     * that frame's name is null; with no such frame it stays true. setTotalSize counts a frame
     * header only while it is true.
     */
    private boolean mIsNewTitle = true; // MP3 - New Tag?
    private boolean mIsNewAlbum = true; // MP3 - New Tag?
    private boolean mIsNewArtist = true; // MP3 - New Tag?
    private boolean mIsNewGenre = true; // MP3 - New Tag?
    private boolean mIsNewTrack = true; // MP3 - New Tag?
    
    /*
     * TRUE when old Tag exist
     * FALSE when old Tag isn't exist
     */
    private boolean mIsOldTitle = false;
    private boolean mIsOldAlbum = false;
    private boolean mIsOldArtist = false;
    private boolean mIsOldGenre = false;
    private boolean mIsOldTrack = false;

    /**
     * Running sum of encoded frame sizes, built only through setTotalSize.
     */
    private long mNewTotalSize;
    /**
     * Sum of getFrameSize() over every old frame, set once by setOldDataSize.
     */
    private long mOldTotalSize;
    
    private byte[] mByteTitle;
    private byte[] mByteAlbum;
    private byte[] mByteArtist;
    private byte[] mByteGenre;
    private byte[] mByteTrack;
    
    /**
     * Kept so getCalculateGapSize can walk the same old frames later; it is the caller's map, not
     * a copy.
     */
    private LinkedHashMap<Integer, ID3OldTextDataV2> mOldData;

    /**
     * Order matters: the flags must be set before setNewStringToByte, which reads the write flags
     * and, through setTotalSize, the new flags. newData and oldData must both be non-null, since
     * both are dereferenced.
     */
    public ID3NewTextDataV2(ID3Data newData, LinkedHashMap<Integer, ID3OldTextDataV2> oldData) {
        mOldData = oldData;
        setIsNewStringByCompare(newData, oldData);
        setOldDataSize(oldData);
        setNewStringToByte();
    }

    private void setIsNewStringByCompare(ID3Data newData, LinkedHashMap<Integer, ID3OldTextDataV2> oldData) {
        mTitle = newData.getTitle();
        mAlbum = newData.getAlbum();
        mArtist = newData.getArtist();
        mGenre = newData.getGenre();
        mTrack = newData.getTrack();
        
        // A null new value is never written, even when no old frame of that type exists.
        if (mTitle == null) {
            mIsWriteTitle = false;
        }
        
        if (mAlbum == null) {
            mIsWriteAlbum = false;
        }
        
        if (mArtist == null) {
            mIsWriteArtist = false;
        }
        
        if (mGenre == null) {
            mIsWriteGenre = false;
        }
        
        if (mTrack == null) {
            mIsWriteTrack = false;
        }

        // Each old frame's type code picks which field's flags it updates; if the map holds two
        // frames of one type, the later one in insertion order decides. E.g. new title "Hi"
        // against old title "Hi" gives write false, new false, old true. Unknown types are
        // skipped.
        ID3OldTextDataV2 temp;
        Iterator<ID3OldTextDataV2> iterator = oldData.values().iterator();
        while (iterator.hasNext()) {
            temp = iterator.next();
            switch (temp.getType()) {
            case TYPE_TITLE:
                mIsWriteTitle = checkNotSameData(mTitle, temp.getName());
                mIsNewTitle = checkIsNewData(mTitle, temp.getName());
                mIsOldTitle = true;
                break;
            case TYPE_ALBUM:
                mIsWriteAlbum = checkNotSameData(mAlbum, temp.getName());
                mIsNewAlbum = checkIsNewData(mAlbum, temp.getName());
                mIsOldAlbum = true;
                break;
            case TYPE_ARTIST:
                mIsWriteArtist = checkNotSameData(mArtist, temp.getName());
                mIsNewArtist = checkIsNewData(mArtist, temp.getName());
                mIsOldArtist = true;
                break;
            case TYPE_GENRE:
                mIsWriteGenre = checkNotSameData(mGenre, temp.getName());
                mIsNewGenre = checkIsNewData(mGenre, temp.getName());
                mIsOldGenre = true;
                break;
            case TYPE_TRACK:
                mIsWriteTrack = checkNotSameData(mTrack, temp.getName());
                mIsNewTrack = checkIsNewData(mTrack, temp.getName());
                mIsOldTrack = true;
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * True only for a non-null new value against a null old name: ("Hi", null) gives true, ("Hi",
     * "Ho") false, and (null, anything) false.
     */
    private boolean checkIsNewData(String newStr, String oldStr) {
        boolean result = true;
        if (newStr == null) { // if newStr is null, you can't write to MP3
            result = false;
        }

        if (newStr != null && oldStr != null) { // Check whether old Tag exist or not
            result = false;
        }
        LLog.i("checkIsNewData() result: " + result + " newStr/oldStr: " + newStr + "/" + oldStr, true);
        return result;
    }
    
    /*
     * Compare between the new String and the old String.
     * Returns false when the new String is null or the same as the old String.
     */
    private boolean checkNotSameData(String newStr, String oldStr) {
        // The comparison is exact and case-sensitive, so "hi" against old "Hi" returns true and
        // the frame is rewritten; ("Hi", null) also returns true.
        boolean result = true;
        if (newStr == null) { // New String is null
            result = false;
        }

        if (newStr != null && oldStr != null) {
            if (newStr.contentEquals(oldStr)) {
                LLog.w("checkNotSameData() >> newStr(" + newStr + ") same oldStr(" + oldStr + ")");
                result = false;
            }
        }
        LLog.i("checkNotSameData() result: " + result + " newStr/oldStr: " + newStr + "/" + oldStr, true);
        return result;
    }

    /**
     * Encodes, in title, album, artist, genre, track order, only the fields whose write flag is
     * set; the flag rules make each such value non-null. If an exception is caught, fields already
     * encoded keep their bytes, later ones stay null, and mNewTotalSize counts only the earlier
     * ones.
     */
    private void setNewStringToByte() {
        try {
            if (mIsWriteTitle) 
                mByteTitle = getByteFromString(mTitle, TYPE_TITLE);
            if (mIsWriteAlbum)
                mByteAlbum = getByteFromString(mAlbum, TYPE_ALBUM);
            if (mIsWriteArtist)
                mByteArtist = getByteFromString(mArtist, TYPE_ARTIST);
            if (mIsWriteGenre)
                mByteGenre = getByteFromString(mGenre, TYPE_GENRE);
            if (mIsWriteTrack)
                mByteTrack = getByteFromString(mTrack, TYPE_TRACK);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (BufferOverflowException e) {
            e.printStackTrace();
        }
    }

    /*
     * return byte array
     * Identifier + Size + Flags + Text Encoding + BOM + Value
     */
    private byte[] getByteFromString(String str, int type) throws UnsupportedEncodingException, BufferOverflowException, NullPointerException {
        LLog.i("getByteFromString str: " + str + " type: " + type, true);
        byte[] strByte = null, result = null, identifier = null;

        // v2.2 uses a 3-byte identifier and a 3-byte size; v2.3, v2.4 and any unknown value use a
        // 4-byte identifier, a 4-byte size and 2 flag bytes.
        int version = ID3Global.getMP3Version();
        // Header plus the 3 fixed body bytes: v2.2 is 3 + 3 + 3 = 9, v2.3/v2.4 is 4 + 4 + 2 + 3 =
        // 13.
        int addSize = 13; // V2.3 & V2.4 default Size
        int totalByteSize = 0; // Whole frame: Identifier + Size + Flags + Text Encoding + BOM + Value
        int originalFrameSize = 0; // Frame body: Text Encoding + BOM + Value

        switch (version) {
        case 2:
            // V2.2 size
            addSize = 9;
            identifier = getV22Identifier(type);
            break;
        case 3:
        case 4:
        default:
            // V2.3 & V2.4 size
            addSize = 13;
            identifier = getV23V24Identifier(type);
            break;
        }
        
        // Java's UTF-16LE charset writes no BOM, so the explicit BOM below is the only one. E.g.
        // "Hi" is 4 bytes, giving a 7-byte body and a 17-byte v2.3 frame or a 13-byte v2.2 frame.
        strByte = str.getBytes(NEW_TEXT_ENCODING_NAME);
        totalByteSize = addSize + strByte.length;
        originalFrameSize = 3 + strByte.length; // 1(Text Encoding) + 2(BOM) + String Byte Size

        result = new byte[totalByteSize];
        ByteBuffer bb = ByteBuffer.wrap(result);
        bb.rewind();
        
        bb.put(identifier);
        
        // The size field holds only the body length, not the header.
        switch (version) {
        case 2:
            // Size
            bb.put(ByteOperation.convertFromInt(originalFrameSize, 3));
            break;
        case 3:
            // Size + Flag
            bb.put(ByteOperation.convertFromInt(originalFrameSize, 4));
            bb.put(ID3V2324_FLAG);
            break;
        // v2.4 normally writes the size through SyncSafeInteger; when
        // ID3Global.getiTunesHackFile() is set it is written as a plain 4-byte integer, as in
        // v2.3.
        case 4:
            if (ID3Global.getiTunesHackFile()) {
                bb.put(ByteOperation.convertFromInt(originalFrameSize, 4));
            } else {
                bb.put(SyncSafeInteger.convertFromIntegerToByte(originalFrameSize));
            }
            // Flag 
            bb.put(ID3V2324_FLAG);
            break;
        default:
            // Size + Flag
            bb.put(ByteOperation.convertFromInt(originalFrameSize, 4));
            bb.put(ID3V2324_FLAG);
            break;
        }
        
        // Text Encoding
        bb.put(UTF_16LE_ENCODING_BYTE);
        
        // BOM
        bb.put(UTF_16LE_BOM);

        bb.put(strByte);
        
        result = bb.array();
        bb.clear(); bb = null;
        
        ByteOperation.printHEX(getTypeString(type) + ": ", result);
        
        
        strByte = null; identifier = null;
        // Passes the body size; setTotalSize adds the header itself, and only for new frames.
        setTotalSize(originalFrameSize, type);
        
        return result;
    }
    
    /**
     * Unknown type codes map to the NON placeholder identifier rather than failing.
     */
    private byte[] getV22Identifier(int type) {
        byte[] identifier = null;
        switch (type) {
        case TYPE_TITLE:
            identifier = ID3V22_TITLE_IDENTIFIER;
            break;
        case TYPE_ALBUM:
            identifier = ID3V22_ALBUM_IDENTIFIER;
            break;
        case TYPE_ARTIST:
            identifier = ID3V22_ARTIST_IDENTIFIER;
            break;
        case TYPE_GENRE:
            identifier = ID3V22_GENRE_IDENTIFIER;
            break;
        case TYPE_TRACK:
            identifier = ID3V22_TRACK_IDENTIFIER;
            break;
        default:
            identifier = ID3V22_NONE_IDENTIFIER;
            break;
        }
        return identifier;
    }
    
    /**
     * Unknown type codes map to the NONE placeholder identifier rather than failing.
     */
    private byte[] getV23V24Identifier(int type) {
        byte[] identifier = null;
        switch (type) {
        case TYPE_TITLE:
            identifier = ID3V2324_TITLE_IDENTIFIER;
            break;
        case TYPE_ALBUM:
            identifier = ID3V2324_ALBUM_IDENTIFIER;
            break;
        case TYPE_ARTIST:
            identifier = ID3V2324_ARTIST_IDENTIFIER;
            break;
        case TYPE_GENRE:
            identifier = ID3V2324_GENRE_IDENTIFIER;
            break;
        case TYPE_TRACK:
            identifier = ID3V2324_TRACK_IDENTIFIER;
            break;
        default:
            identifier = ID3V2324_NONE_IDENTIFIER;
            break;
        }
        return identifier;
        
    }

    /**
     * Adds a written frame's size to mNewTotalSize: the body size plus 6 (v2.2) or 10 (v2.3/v2.4)
     * header bytes when the field's new flag is set, and the body alone otherwise. E.g. a 7-byte
     * v2.3 body counts 17 for a new title frame, but 7 when an old title frame exists. An unknown
     * type adds just the body.
     */
    private void setTotalSize(long byteSize, int type) {
        int addCount = 10;
        switch (ID3Global.getMP3Version()) {
        case 2:
            addCount = 6;
            break;
        case 3:
        case 4:
        default:
            addCount = 10;
            break;
        }
        
        switch (type) {
        case TYPE_TITLE:
            if (mIsNewTitle) {
                byteSize += addCount;
            }
            break;
        case TYPE_ALBUM:
            if (mIsNewAlbum) {
                byteSize += addCount;
            }
            break;
        case TYPE_ARTIST:
            if (mIsNewArtist) {
                byteSize += addCount;
            }
            break;
        case TYPE_GENRE:
            if (mIsNewGenre) {
                byteSize += addCount;
            }
            break;
        case TYPE_TRACK:
            if (mIsNewTrack) {
                byteSize += addCount;
            }
            break;
        }

        mNewTotalSize += byteSize;
    }

    /*
     * Total size of the new frames
     */
    public long getTotalSize() {
        return mNewTotalSize;
    }

    /**
     * Starts from the new total minus the old total, then adds back the size of each old frame
     * that is not rewritten, so kept frames cancel out. E.g. an old title of 20 and an old album
     * of 15, with only the title rewritten at a counted size of 7: 7 - 35 + 15 = -13.
     */
    public long getCalculateGapSize() {

        long totalGapSize = mNewTotalSize - mOldTotalSize;

        LLog.i("getCalculateGapSize START totalGapSize: " + totalGapSize + " NEW/OLD: " + mNewTotalSize + "/" + mOldTotalSize, true);

        ID3OldTextDataV2 temp;
        Iterator<ID3OldTextDataV2> iterator = mOldData.values().iterator();
        while (iterator.hasNext()) {
            temp = iterator.next();
            switch (temp.getType()) {
            case TYPE_TITLE:
                if (!mIsWriteTitle && mIsOldTitle) {
                    totalGapSize += temp.getFrameSize();
                }
                break;
            case TYPE_ALBUM:
                if (!mIsWriteAlbum && mIsOldAlbum) {
                    totalGapSize += temp.getFrameSize();
                }
                break;
            case TYPE_ARTIST:
                if (!mIsWriteArtist && mIsOldArtist) {
                    totalGapSize += temp.getFrameSize();
                }
                break;
            case TYPE_GENRE:
                if (!mIsWriteGenre && mIsOldGenre) {
                    totalGapSize += temp.getFrameSize();
                }
                break;
            case TYPE_TRACK:
                if (!mIsWriteTrack && mIsOldTrack) {
                    totalGapSize += temp.getFrameSize();
                }
                break;
            default:
                break;
            }
        }
        LLog.i("getCalculateGapSize END totalGapSize: " + totalGapSize);

        return totalGapSize;
    }

    /*
     * Set old String data size
     */
    private void setOldDataSize(LinkedHashMap<Integer, ID3OldTextDataV2> oldData) {
        // Counts every old frame, including types outside 1..5 and repeats of one type.
        long oldStrSize = 0;
        ID3OldTextDataV2 odtd;
        
        Iterator<ID3OldTextDataV2> iterator = oldData.values().iterator();
        while (iterator.hasNext()) {
            odtd = iterator.next();
            oldStrSize += odtd.getFrameSize();
        }
        mOldTotalSize = oldStrSize;
    }

    /**
     * Frame getters return null for fields that were not written or were reached after encoding
     * stopped early; the arrays returned are the internal ones.
     */
    public byte[] getTitleByte() {
        return mByteTitle;
    }

    public byte[] getAlbumByte() {
        return mByteAlbum;
    }

    public byte[] getArtistByte() {
        return mByteArtist;
    }

    public byte[] getGenreByte() {
        return mByteGenre;
    }

    public byte[] getTrackByte() {
        return mByteTrack;
    }
    
    /**
     * A new flag is also true for a field with no old frame even when nothing was written for it,
     * so read it together with the matching write flag.
     */
    public boolean getIsNewTitle() {
        return mIsNewTitle;
    }
    
    public boolean getIsNewAlbum() {
        return mIsNewAlbum;
    }
    
    public boolean getIsNewArtist() {
        return mIsNewArtist;
    }
    
    public boolean getIsNewGenre() {
        return mIsNewGenre;
    }
    
    public boolean getIsNewTrack() {
        return mIsNewTrack;
    }
    
    /**
     * Write flags say which get*Byte arrays were meant to be built; false for a null value or one
     * matching the old frame's text.
     */
    public boolean getIsWriteTitle() {
        return mIsWriteTitle;
    }
    
    public boolean getIsWriteAlbum() {
        return mIsWriteAlbum;
    }
    
    public boolean getIsWriteArtist() {
        return mIsWriteArtist;
    }
    
    public boolean getIsWriteGenre() {
        return mIsWriteGenre;
    }
    
    public boolean getIsWriteTrack() {
        return mIsWriteTrack;
    }
}
