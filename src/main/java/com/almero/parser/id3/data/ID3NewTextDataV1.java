/*
 * Builds a full 128-byte ID3v1 tag block by merging new values with an old tag. The constructor
 * copies the new text fields from an ID3Data, then setFullByteV1Tag fills a fixed buffer slot by
 * slot: a new value present is encoded into its slot, otherwise the old tag's raw bytes are
 * reused, otherwise zeros go in. Track and comment share one 30-byte area, and their layout when
 * no new track is given depends on ID3Global.getMP3V1Version(). The finished block is read through
 * getV1FullTagByte.
 */
package com.almero.parser.id3.data;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.utils.ByteOperation;
import com.almero.parser.id3.utils.GenreUtil;
import com.almero.parser.id3.utils.LLog;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class ID3NewTextDataV1 extends Data {

    private static final int V1_TAG_SIZE = 128;

    /**
     * Three-byte marker that opens the block.
     */
    private static final byte[] V1_TAG_NAME = { (byte) 0x54, (byte) 0x41, (byte) 0x47 };

    private byte[] mV1FullTagByte;

    /**
     * newData may be null, in which case every slot falls back to oldData; oldData must not be
     * null, because the year slot is always read from it.
     */
    public ID3NewTextDataV1(ID3Data newData, ID3OldTextDataV1 oldData) throws Exception {
        if (newData != null) {
            mTitle = newData.getTitle();
            mAlbum = newData.getAlbum();
            mArtist = newData.getArtist();
            mGenre = newData.getGenre();
            mTrack = newData.getTrack();
        }

        setFullByteV1Tag(newData, oldData);

    }

    private void setFullByteV1Tag(ID3Data newData, ID3OldTextDataV1 oldData) throws Exception {
        
        // Slots are put in order marker, title, artist, album, year, comment/track, genre, with
        // widths 3 + 30 + 30 + 30 + 4 + 30 + 1 = 128, so each branch below must put exactly its
        // slot's width; more throws BufferOverflowException.
        ByteBuffer bb = ByteBuffer.allocate(V1_TAG_SIZE);
        bb.rewind();
        
        bb.put(V1_TAG_NAME);
        
        if (mTitle != null)
            bb.put(getStringByte(30, mTitle));
        else {
            if (oldData.getTitle() != null)
                bb.put(oldData.getTitleByte());
            else
                bb.put(new byte[30]);
        }

        if (mArtist != null)
            bb.put(getStringByte(30, mArtist));
        else {
            if (oldData.getArtist() != null)
                bb.put(oldData.getArtistByte());
            else
                bb.put(new byte[30]);
        }
        
        if (mAlbum != null)
            bb.put(getStringByte(30, mAlbum));
        else {
            if (oldData.getAlbum() != null)
                bb.put(oldData.getAlbumByte());
            else
                bb.put(new byte[30]);
        }

        // No new year is taken, so the year always comes from the old tag or is zero-filled.
        if (oldData.getYear() != null)
            bb.put(oldData.getYearByte());
        else 
            bb.put(new byte[4]);
        
        // With a new track the old comment is cut to 29 bytes and its last byte forced to zero,
        // then the track fills the 30th byte; e.g. track "7" ends the area with 0x00 then 0x07.
        if (mTrack != null) {
            if (oldData.getComment() != null) {
                byte[] commentByte = getStringByte(29, oldData.getComment());
                commentByte[commentByte.length - 1] = '\0';
                bb.put(commentByte);
                bb.put(getNumberByte(mTrack));
            } else {
                bb.put(new byte[29]);
                bb.put(getNumberByte(mTrack));
            }
        } else {
            LLog.e("ID3Global.getMP3V1Version(): " + ID3Global.getMP3V1Version());
            // Without a new track the layout follows the version value: 6 puts the old comment
            // bytes (or 29 zeros) then the old track byte or a zero, 5 puts the old comment bytes
            // or 30 zeros, and any other value zero-fills the whole 30-byte area.
            if (ID3Global.getMP3V1Version() == 6) {
                if (oldData.getComment() != null) {
                    bb.put(oldData.getCommentByte());
                    if (oldData.getTrack() != null) {
                        ByteOperation.printHEX(oldData.getTrackByte());
                        bb.put(oldData.getTrackByte());
                    } else {
                        bb.put(new byte[1]);
                    }
                } else {
                    bb.put(new byte[29]);
                    if (oldData.getTrack() != null) {
                        ByteOperation.printHEX(oldData.getTrackByte());
                        bb.put(oldData.getTrackByte());
                    } else {
                        bb.put(new byte[1]);
                    }
                }
            } else if (ID3Global.getMP3V1Version() == 5) {
                if (oldData.getComment() != null)
                    bb.put(oldData.getCommentByte());
                else 
                    bb.put(new byte[30]);
            } else {
                bb.put(new byte[30]);
            }
        }

        // Genre is one byte: the new numeric genre, else the old genre byte, else 0xFF.
        if (mGenre != null) {
            bb.put(getGenreByte(mGenre));
        } else {
            if (oldData.getGenre() != null)
                bb.put(oldData.getGenreByte());
            else
                bb.put((byte) 0xFF);
        }
        mV1FullTagByte = bb.array();
    }

    /**
     * Clamps a decimal track string to 0..255 so it fits one unsigned byte: "300" becomes 255
     * (stored as 0xFF), "-3" becomes 0, "12" stays 12. Text such as "3/12" throws
     * NumberFormatException out of the constructor.
     */
    private byte getNumberByte(String str) {
        int temp = Integer.parseInt(str);
        if (temp > 255)
            temp = 255;
        else if (temp < 0)
            temp = 0;
        return (byte)temp;
    }

    /**
     * Parses the genre as an index into GenreUtil.mGenreList; a negative value or one greater than
     * the list length becomes 0xFF. Non-numeric text throws NumberFormatException.
     */
    private byte getGenreByte(String str) {
        int temp = Integer.parseInt(str);
        if (temp > GenreUtil.mGenreList.length || temp < 0)
            temp = 0xFF;
        return (byte)temp;
    }
    
    /**
     * Encodes str in EUC-KR, copies at most size bytes into a zero-padded array, then counts the
     * run of high-bit bytes at its end; an odd run means the last two-byte character was cut in
     * half, so the final byte is zeroed. E.g. size 30 with "a" plus 15 two-byte characters: 31
     * bytes are cut to 30, the trailing run is 29, odd, so the last byte is cleared. If EUC-KR is
     * unsupported the returned array is all zeros.
     */
    private byte[] getStringByte(int size, String str) throws Exception {
        byte[] temp = null;
        byte[] result = new byte[size];
        int wordSize = size;
        int OddOrEven = 0;
        ByteBuffer bb = ByteBuffer.allocate(size);
        bb.rewind();
        
        try {
            temp = str.getBytes("EUC-KR");
            if (size > temp.length)
                wordSize = temp.length;
            
            for(int i = 0; i < wordSize; i++) {
                result[i] = temp[i];
            }
            
            for(int i = wordSize - 1; 0 <= i; i--) {
                if((result[i] & 0x80) == 0) // high bit zero: not part of a two-byte EUC character
                    break;
                OddOrEven++;
            }

            LLog.i("OddOrEven: " + OddOrEven + " str: " + str, true);
            if ((OddOrEven % 2) == 1)
                result[size - 1] = 0;
            
            bb.put(result);
            
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        finally {
            temp = null; result = null;
        } 
        // bb was filled before the finally block cleared the locals, so the returned array still
        // holds the copied bytes.
        return bb.array();
    }
    
    /**
     * Returns the internal array itself, so changes a caller makes to it show in later calls.
     */
    public byte[] getV1FullTagByte() {
        return mV1FullTagByte;
    }
}
