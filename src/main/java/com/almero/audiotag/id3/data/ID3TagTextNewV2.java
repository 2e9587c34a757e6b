package com.almero.audiotag.id3.data;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.data.Data;
import com.almero.audiotag.id3.ID3TagGlobal;
import com.almero.audiotag.id3.util.SyncSafeInteger;
import com.almero.audiotag.textcoder.MUTF8Util;

import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The Class ID3TagTextNewV2.
 */
public class ID3TagTextNewV2 {

    /** The Constant ID3V2X_SIZE_LENGTH. */
    private static final int ID3V2X_SIZE_LENGTH = 3;

    /** The Constant ID3V2X_FRAME_LENGTH. (Text String Tag size of ID3TagV2 Size)*/
    private static final int ID3V2X_FRAME_LENGTH = 3;

    /** The Constant ID3V2X_FRAME_HEADER_LENGTH. */
    private static final int ID3V2X_FRAME_HEADER_LENGTH = 6;

    /** The Constant ID3V2324_SIZE_LENGTH. */
    private static final int ID3V2324_SIZE_LENGTH = 4;

    /** The Constant ID3V2324_FRAME_LENGTH. */
    private static final int ID3V2324_FRAME_LENGTH = 4;

    /**
     * These are the types written as v2 frames. Each needs a case in getV22Identifier and
     * getV23V24Identifier, otherwise its frame gets the NON/NONE identifier. Old frames are looked
     * up in the map built from this list.
     */
    private static final int[] WRITE_TYPE_LIST = new int[] {
                    1,
                    2,
                    3,
                    4,
                    5,
                    7
    };


    /** The Constant UTF_8_ENCODING_BYTE. */
    private static final byte[] UTF_8_ENCODING_BYTE = {0x03};

    /** The Constant ID3V2X_EXTRA_LENGTH. */
    private static final int ID3V2X_EXTRA_LENGTH = (UTF_8_ENCODING_BYTE.length);

    /*
        ID3 Tag Frame
    */
    /** The Constant ID3V22_NONE_IDENTIFIER. */
    public static final byte[] ID3V22_NONE_IDENTIFIER = {'N', 'O', 'N'};

    /** The Constant ID3V22_TITLE_IDENTIFIER. */
    public static final byte[] ID3V22_TITLE_IDENTIFIER = {'T', 'T', '2'};

    /** The Constant ID3V22_ALBUM_IDENTIFIER. */
    public static final byte[] ID3V22_ALBUM_IDENTIFIER = {'T', 'A', 'L'};

    /** The Constant ID3V22_ARTIST_IDENTIFIER. */
    public static final byte[] ID3V22_ARTIST_IDENTIFIER = {'T', 'P', '1'};

    /** The Constant ID3V22_GENRE_IDENTIFIER. */
    public static final byte[] ID3V22_GENRE_IDENTIFIER = {'T', 'C', 'O'};

    /** The Constant ID3V22_TRACK_IDENTIFIER. */
    public static final byte[] ID3V22_TRACK_IDENTIFIER = {'T', 'R', 'K'};

    /** The Constant ID3V22_YEAR_IDENTIFIER. */
    public static final byte[] ID3V22_YEAR_IDENTIFIER = {'T', 'Y', 'E'};



    /** The Constant ID3V2324_NONE_IDENTIFIER. */
    public static final byte[] ID3V2324_NONE_IDENTIFIER = {'N', 'O', 'N', 'E'};

    /** The Constant ID3V2324_TITLE_IDENTIFIER. */
    public static final byte[] ID3V2324_TITLE_IDENTIFIER = {'T', 'I', 'T', '2'};

    /** The Constant ID3V2324_ALBUM_IDENTIFIER. */
    public static final byte[] ID3V2324_ALBUM_IDENTIFIER = {'T', 'A', 'L', 'B'};

    /** The Constant ID3V2324_ARTIST_IDENTIFIER. */
    public static final byte[] ID3V2324_ARTIST_IDENTIFIER = {'T', 'P', 'E', '1'};

    /** The Constant ID3V2324_GENRE_IDENTIFIER. */
    public static final byte[] ID3V2324_GENRE_IDENTIFIER = {'T', 'C', 'O', 'N'};

    /** The Constant ID3V2324_TRACK_IDENTIFIER. */
    public static final byte[] ID3V2324_TRACK_IDENTIFIER = {'T', 'R', 'C', 'K'};

    /** The Constant ID3V2324_YEAR_IDENTIFIER. */
    public static final byte[] ID3V2324_YEAR_IDENTIFIER = {'T', 'Y', 'E', 'R'};

    /** The Constant ID3V2324_FLAG. */
    public static final byte[] ID3V2324_FLAG = new byte[2];

    /** The Constant ID3V2324_FRAME_HEADER_LENGTH. */
    private static final int ID3V2324_FRAME_HEADER_LENGTH = 8 + ID3V2324_FLAG.length; // + frameflag;

    /** The m new data map v2. */
    private ID3TagTextMap mNewDataMapV2 = new ID3TagTextMap();

    /** The m old data map v2. */
    private ID3TagTextMap mOldDataMapV2;

    /** The m new total size. */
    private long mNewTotalSize, mOldTotalSize;

    /**
     * Instantiates a new i d3 tag text new v2.
     *
     * @param userData the user data
     * @param oldData the old data
     */
    public ID3TagTextNewV2(
            AudioFileTagData userData,
            ID3TagTextOld oldData) {
        // Order matters. The compare step sets the write and new flags, setNewStringToByte encodes
        // only frames marked for write, and setTotalSize, called during encoding, adds a header
        // only for frames marked new. userData and oldData must be non-null.
        mOldDataMapV2  = oldData.getV2TextMap();
        setIsNewStringByCompare(userData, mOldDataMapV2);
        setOldDataSize(mOldDataMapV2);
        setNewStringToByte();
    }

    /**
     * Sets the checks if is new string by compare.
     *
     * @param userData the user data
     * @param oldID3TagTextMapV2 the old id3 tag text map v2
     */
    private void setIsNewStringByCompare(AudioFileTagData userData, ID3TagTextMap oldID3TagTextMapV2) {
        // get all text data
        LinkedHashMap<Integer, Data> oldTextMapV2 = oldID3TagTextMapV2.getTextMap();

        // append newtext if not exisit on newdatamapv2
        for(int i=0; i < WRITE_TYPE_LIST.length; i++) {
            // There is one entry per written type, and a type with no user text is marked not to
            // be written.
            Data newItem = new Data();
            newItem.setType(WRITE_TYPE_LIST[i]);
            if(userData.getText(newItem.getType()) == null) {
                newItem.setWrite(false);
            } else {
                newItem.setText(userData.getText(newItem.getType()));
            }
            mNewDataMapV2.putDataInMap(newItem);
        }

        // check old data and new data for write
        Iterator<Data> iterator = oldTextMapV2.values().iterator();
        while(iterator.hasNext()) {
            Data oldItem = iterator.next();
            // The lookup result is used directly, so every old type needs an entry from the loop
            // above.
            Data newItem = mNewDataMapV2.getDataInMap(oldItem.getType());
            newItem.setType(oldItem.getType());
            // A frame is rewritten only when the user text differs from the old text. It is new
            // only when user text is given and the old text is null, so it needs a fresh header.
            newItem.setWrite(checkNotSameData(userData.getText(newItem.getType()), oldItem.getText()));
            newItem.setNew(checkIsNewData(userData.getText(newItem.getType()), oldItem.getText()));
            newItem.setOld(true);
            mNewDataMapV2.insertOrReplaceDataInMap(newItem);
        }
    }

    /**
     * Check is new data.
     *
     * @param newStr the new str
     * @param oldStr the old str
     * @return true, if successful
     */
    private boolean checkIsNewData(String newStr, String oldStr) {
        boolean result = true;

        if(newStr == null)
            result = false;

        // if newStr != null and oldStr != null
        if( (newStr != null) && (oldStr != null) ) {
            result = false;
        }

        LLog.i("checkIsNewData() result: " + result + " newStr/oldStr: " + newStr + "/" + oldStr);
        return result;
    }

    /**
     * Check not same data.
     *
     * @param newStr the new str
     * @param oldStr the old str
     * @return true, if successful
     */
    private boolean checkNotSameData(String newStr, String oldStr) {
        // An equal string returns false, so an unchanged frame is not rewritten.
        boolean result = true;

        if(newStr == null)
            result = false;

        // if newStr != null and oldStr != null and newStr and oldStr is same
        if( (newStr != null) && (oldStr != null) && newStr.contentEquals(oldStr) ) {
            LLog.w("checkNotSameData() >> newStr(" + newStr + ") same oldStr(" + oldStr + ")");         
            result = false;
        }

        LLog.i("checkNotSameData() result: " + result + " newStr/oldStr: " + newStr + "/" + oldStr);
        return result;
    }

    // new data
    /**
     * Sets the new string to byte.
     */
    private void setNewStringToByte() {
        try {
            // Any caught exception ends the loop, so later entries keep no bytes and their sizes
            // never reach mNewTotalSize.
            Iterator<Data> iterator = mNewDataMapV2.getValueIterator();
            while(iterator.hasNext()) {
                Data item = iterator.next();
                if(item.isWrite()) {
                    item.setTextByte(getByteFromString(item.getText(), item.getType()));
                }
                mNewDataMapV2.insertOrReplaceDataInMap(item);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (BufferOverflowException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (UTFDataFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the byte from string.
     *
     * @param str the str
     * @param type the type
     * @return the byte from string
     * @throws UnsupportedEncodingException the unsupported encoding exception
     * @throws BufferOverflowException the buffer overflow exception
     * @throws NullPointerException the null pointer exception
     * @throws UTFDataFormatException the UTF data format exception
     */
    private byte[] getByteFromString(String str, int type) throws 
                            UnsupportedEncodingException,
                            BufferOverflowException,
                            NullPointerException,
                            UTFDataFormatException {
            // Builds one frame: identifier, size, flags for v2.3/2.4 only, encoding byte 0x03,
            // then text. The size field counts the encoding byte plus text, not the header. For 5
            // text bytes the size is 6, and the frame is 12 bytes in v2.2 or 16 in v2.3/2.4.
            LLog.i("getByteFromString str: " + str + " type: " + type);
            int mp3Version = ID3TagGlobal.getMP3Version();
            int addSize;
            byte[] identifier;

            // Versions other than 2 use the 10-byte header, matching the default case of the size
            // switch below. Both switches must agree, or the wrapped buffer overflows or ends with
            // zero bytes.
            switch(mp3Version) {
                case 2:
                    addSize = ID3V2X_EXTRA_LENGTH + ID3V2X_FRAME_HEADER_LENGTH;
                    identifier = getV22Identifier(type);
                    break;
                case 3:
                case 4:
                default:
                    addSize = ID3V2324_FRAME_HEADER_LENGTH + ID3V2X_EXTRA_LENGTH;
                    identifier = getV23V24Identifier(type);
                    break;
            }

            byte[] strByte = MUTF8Util.encode(str);
            int totalByteSize = strByte.length + addSize;
            // Make FrameSize
            int originalFrameSize = strByte.length + ID3V2X_EXTRA_LENGTH;
            byte[] total = new byte[totalByteSize];

            ByteBuffer buffer = ByteBuffer.wrap(total);
            buffer.rewind();

            //Set Identifier 
            buffer.put(identifier);

            // Set FrameSize & Flag
            switch(mp3Version) {
                case 2:
                    buffer.put(ByteOperation.convertFromInt(originalFrameSize, ID3V2X_SIZE_LENGTH));
                    break;

                case 3:
                    buffer.put(ByteOperation.convertFromInt(originalFrameSize, ID3V2324_SIZE_LENGTH));
                    buffer.put(ID3V2324_FLAG);
                    break;

                case 4:
                    // v2.4 sizes are sync-safe, with 7 bits per byte. When getiTunesHackFile() is
                    // set, a plain 4-byte integer is written as in v2.3.
                    if(ID3TagGlobal.getiTunesHackFile())
                        buffer.put(ByteOperation.convertFromInt(originalFrameSize, ID3V2324_SIZE_LENGTH));
                    else {
                        buffer.put(SyncSafeInteger.convertFromIntegerToByte(originalFrameSize));
                    }
                    buffer.put(ID3V2324_FLAG);
                    break;

                default:
                    buffer.put(ByteOperation.convertFromInt(originalFrameSize, ID3V2324_SIZE_LENGTH));
                    buffer.put(ID3V2324_FLAG);
                    break;
            }

            // Set Encoding
            buffer.put(UTF_8_ENCODING_BYTE);
            buffer.put(strByte);

            total = buffer.array();
            buffer.clear();
            ByteOperation.printHEX(Data.getTypeString(type) + ": ", total);
            // Every encoded frame adds its size to mNewTotalSize here.
            setTotalSize(originalFrameSize, type);
            return total;
    }

    /**
     * Gets the v22 identifier.
     *
     * @param type the type
     * @return the v22 identifier
     */
    private byte[] getV22Identifier(int type) {
        byte[] identifier = null;
        switch(type) {
            case 1:
                identifier = ID3V22_TITLE_IDENTIFIER;
                break;
            case 2:
                identifier = ID3V22_ARTIST_IDENTIFIER;
                break;
            case 3:
                identifier = ID3V22_ALBUM_IDENTIFIER;
                break;
            case 4:
                identifier = ID3V22_GENRE_IDENTIFIER;
                break;
            case 5:
                identifier = ID3V22_TRACK_IDENTIFIER;
                break;
            case 7:
                identifier = ID3V22_YEAR_IDENTIFIER;
                break;
            default:
                identifier = ID3V22_NONE_IDENTIFIER;
                break;
        }
        return identifier;
    }

    /**
     * Gets the v23 v24 identifier.
     *
     * @param type the type
     * @return the v23 v24 identifier
     */
    private byte[] getV23V24Identifier(int type) {
        byte[] identifier = null;
        switch(type) {
            case 1:
                identifier = ID3V2324_TITLE_IDENTIFIER;
                break;
            case 2:
                identifier = ID3V2324_ARTIST_IDENTIFIER;
                break;
            case 3:
                identifier = ID3V2324_ALBUM_IDENTIFIER;
                break;
            case 4:
                identifier = ID3V2324_GENRE_IDENTIFIER;
                break;
            case 5:
                identifier = ID3V2324_TRACK_IDENTIFIER;
                break;
            case 7:
                identifier = ID3V2324_YEAR_IDENTIFIER;
                break;
            default:
                identifier = ID3V2324_NONE_IDENTIFIER;
                break;
        }
        return identifier;
    }

    /**
     * Sets the total size.
     *
     * @param totalSize the new total size
     * @param type the type
     */
    private void setTotalSize(long totalSize, int type) {
        // Adds the frame size, plus the 6- or 10-byte header only for frames marked new. A missing
        // map entry adds no header.
        int i = 0;
        Data item;
        int mp3Version = ID3TagGlobal.getMP3Version();
        switch(mp3Version) {
            case 2:
                i = ID3V2X_FRAME_HEADER_LENGTH;
                break;
            case 3:
            case 4:
            default:
                i = ID3V2324_FRAME_HEADER_LENGTH;
                break;
        }

        item = mNewDataMapV2.getDataInMap(type);
        if(item != null) {            
            if(item.isNew())
                totalSize += i;
        }
        mNewTotalSize += totalSize;
    }

    /**
     * Gets the total size.
     *
     * @return the total size
     */
    public long getTotalSize() {
        return mNewTotalSize;
    }

    /**
     * Gets the calculate gap size.
     *
     * @return the calculate gap size
     */
    public long getCalculateGapSize() {
        // The gap is new bytes minus all old bytes, then old frames left unwritten are added back
        // because they stay in the tag. For example, with old frames of 20 and 30, the 20 one
        // rewritten at 25 and the other unchanged: 25 - 50 + 30 = 5. A negative result means the
        // text shrinks.
        long totalGapSize = mNewTotalSize - mOldTotalSize;
        LLog.i("getCalculateGapSize START totalGapSize: " + totalGapSize
                + " NEW/OLD: " + mNewTotalSize + "/" + mOldTotalSize);
        Iterator<Data> iterator = mOldDataMapV2.getValueIterator();
        Data item;
        while(iterator.hasNext()) {
            Data oldItem = iterator.next();
            item = mNewDataMapV2.getDataInMap(oldItem.getType());
            if(item != null) {            
                if(!item.isWrite()) {
                    if(item.isOld()) {
                        totalGapSize += oldItem.getFrameSize();
                    }
                }
            }
            LLog.i("type: " + oldItem.getType()
            + " data.getFrameSize(): " + oldItem.getFrameSize());
        }
        
        LLog.i("getCalculateGapSize END totalGapSize: " + totalGapSize);
        return totalGapSize;
    }

    private void setOldDataSize(ID3TagTextMap oldID3TagTextMapV2) {
        // Sums every old frame, including those that will not be rewritten, and
        // getCalculateGapSize adds those back.
        long oldStrSize = 0;
        Iterator<Data> iterator = oldID3TagTextMapV2.getValueIterator();
        while(iterator.hasNext()) {
            Data item = iterator.next();
            oldStrSize += item.getFrameSize();
        }
        mOldTotalSize = oldStrSize;
    }

    /**
     * Returns the live map with the write, new and old flags set above.
     */
    public ID3TagTextMap getV2TextMap() {
        return mNewDataMapV2;
    }
}
