package com.almero.audiotag.id3.data;

import com.almero.audiotag.AudioFileTagData;
import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.common.util.GenreUtil;
import com.almero.audiotag.data.Data;
import com.almero.audiotag.id3.ID3TagGlobal;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

/**
 * The Class ID3TagTextNewV1.
 */
public class ID3TagTextNewV1 {

    /** The Constant V1_TAG_SIZE. */
    private static final int V1_TAG_SIZE = 128;

    /** The Constant V1_TAG_NAME. (TAG name of ID3TagV1) */
    private static final byte[] V1_TAG_NAME = {'T', 'A', 'G'};


    // NEW DATA VERSION 1
    String mTitle;

    /** The artist. */
    String mArtist;

    /** The album. */
    String mAlbum;

    /** The genre. */
    String mGenre;

    /** The track. */
    String mTrack;

    /** The full byte for write. */
    private byte[] mV1FullTagByte;

    /**
     * Instantiates a new i d3 tag text new v1.
     *
     * @param newData setted data
     */
    public ID3TagTextNewV1(
            AudioFileTagData newData,
            ID3TagTextOld oldData) throws Exception {
        // When newData is null every field stays null, so each tag field below falls back to the
        // old v1 value or to zero bytes.
        if(newData != null) {
            mTitle = newData.getText(1);
            mAlbum = newData.getText(3);
            mArtist = newData.getText(2);
            mGenre = newData.getText(4);
            mTrack = newData.getText(5);
        }

        // oldData must be non-null; its v1 map supplies the value for any field the caller left
        // null.
        setFullByteV1Tag(newData, oldData.getV1TextMap());
    }

    /**
     * Sets the v1 full tag.
     */
    private void setFullByteV1Tag(AudioFileTagData newData, ID3TagTextMap oldID3TagTextMapV1) throws Exception {
        LinkedHashMap<Integer, Data> oldDataV1Map = oldID3TagTextMapV1.getTextMap();

        // The ID3v1 layout is fixed at 128 bytes: "TAG" 3, title 30, artist 30, album 30, year 4,
        // comment 30, genre 1. Each branch below must put exactly its field's width in this order.
        // Old bytes are put as stored, so a wrong length shifts later fields or overflows the
        // buffer.
        ByteBuffer buffer = ByteBuffer.allocate(V1_TAG_SIZE);
        buffer.rewind();
        buffer.put(V1_TAG_NAME);
        
        if(mTitle != null) {
            buffer.put(getStringByte(30, mTitle));
        } else {
            if(oldDataV1Map.get(1) != null) {
                buffer.put(oldDataV1Map.get(1).getTextByte());
            } else {
                buffer.put(new byte[30]);
            }
        }

        if(mArtist != null) {
            buffer.put(getStringByte(30, mArtist));
         } else {
             if(oldDataV1Map.get(2) != null) {
                 buffer.put(oldDataV1Map.get(2).getTextByte());
             } else {
                 buffer.put(new byte[30]);
             }
        }

        if(mAlbum != null) {
            buffer.put(getStringByte(30, mAlbum));
        } else {
            if(oldDataV1Map.get(3) != null) {
                buffer.put(oldDataV1Map.get(3).getTextByte());
            } else {
                buffer.put(new byte[30]);
            }
        }

        // Type 7 supplies the 4-byte year, and it is never taken from newData.
        if(oldDataV1Map.get(7) != null) {
            buffer.put(oldDataV1Map.get(7).getTextByte());
        } else {
            buffer.put(new byte[4]);
        }

        // a new track number takes the last byte of the 30 byte comment field
        if(mTrack != null) {
            if(oldDataV1Map.get(8) != null) {
                // The old comment is re-encoded into 29 bytes and its last byte is zeroed. That
                // leaves at most 28 text bytes and a terminator before the track byte, so 29 + 1 =
                // 30.
                byte[] commentByte = getStringByte(29, oldDataV1Map.get(8).getText());
                commentByte[commentByte.length-1] = 0;
                buffer.put(commentByte);
                buffer.put(getNumberByte(mTrack));
            } else {
                buffer.put(new byte[29]);
                buffer.put(getNumberByte(mTrack));
            }
        } else { // new track is null
            LLog.e("ID3TagGlobal.getMP3V1Version(): " + ID3TagGlobal.getMP3V1Version());
            // Values 6 and 5 reuse old bytes for this 30-byte slot; others zero it. With 6, the old comment bytes are
            // followed by the old track byte, so they must be 29 long. With 5, the old comment
            // fills all 30 bytes.
            if(ID3TagGlobal.getMP3V1Version()==6) {
                if(oldDataV1Map.get(8) != null) {
                    buffer.put(oldDataV1Map.get(8).getTextByte());
                    if(oldDataV1Map.get(5) != null) {
                        ByteOperation.printHEX(oldDataV1Map.get(5).getTextByte());
                        buffer.put(oldDataV1Map.get(5).getTextByte());
                    } else {
                        buffer.put(new byte[1]);
                    }
                } else {
                    buffer.put(new byte[29]);
                    if(oldDataV1Map.get(5) != null) {
                        ByteOperation.printHEX(oldDataV1Map.get(5).getTextByte());
                        buffer.put(oldDataV1Map.get(5).getTextByte());
                    } else {
                        buffer.put(new byte[1]);
                    }
                }
            } else if(ID3TagGlobal.getMP3V1Version()==5) {
                if(oldDataV1Map.get(8) != null) {
                    buffer.put(oldDataV1Map.get(8).getTextByte());
                } else {
                    buffer.put(new byte[30]);
                }
            } else {
                buffer.put(new byte[30]);
            }
        }


        if(mGenre != null) {
            buffer.put(getGenreByte(mGenre));
        } else {
            if(oldDataV1Map.get(4) != null) {
                buffer.put(oldDataV1Map.get(4).getTextByte());
            } else {
                // 0xFF is the ID3v1 value for no genre.
                buffer.put((byte) 0xFF);
            }
        }

        mV1FullTagByte = buffer.array();
    }

    /**
     * Gets the number byte.
     *
     * @param str the str
     * @return the number byte
     */
    private byte getNumberByte(String str) {
        // Non-numeric text such as "3/12" makes parseInt throw NumberFormatException, which
        // reaches the constructor's caller. Values are clamped to 0..255, so 300 gives 255, stored
        // as byte 0xFF.
        int temp = Integer.parseInt(str);
        if(temp > 255) temp = 255;
        else if(temp < 0) temp = 0;

        return (byte)temp;
    }

    /**
     * Gets the genre byte.
     *
     * @param str the str
     * @return the genre byte
     */
    private byte getGenreByte(String str) {
        // Negative values and values above GenreUtil.mGenreList.length become 0xFF. Non-numeric
        // text throws NumberFormatException.
        int temp = Integer.parseInt(str);
        if(temp > GenreUtil.mGenreList.length || temp < 0) temp = 0xFF;

        return (byte)temp;
    }

    /**
     * Gets the string byte.
     *
     * @param length the length
     * @param str the str
     * @return the string byte
     * @throws Exception 
     */
    private byte[] getStringByte(int length, String str) throws Exception {
        // Always returns length bytes: EUC-KR text cut to length and zero-padded. If EUC-KR is
        // unsupported the result is all zeros. A null str throws NullPointerException.
        byte[] dest = new byte[length];

        ByteBuffer buffer = ByteBuffer.allocate(length);
        buffer.rewind();

        try {
            byte[] temp = str.getBytes("EUC-KR");
            int limitCount = length;
            if(limitCount > temp.length) limitCount = temp.length;
            for(int i=0;i<limitCount ;i++) {
                dest[i] = temp[i];
            }
            // count trailing multi-byte bytes; an odd count means a character was cut in half
            int OddOrEven = 0;
            for(int i=limitCount-1; i >=0; i--) {
                if((dest[i] & 0x80) != 0) {
                    OddOrEven++;
                } else {
                    break;
                }
              }

            LLog.i("OddOrEven: " + OddOrEven
                    +" str: " + str, true);
            // EUC-KR two-byte characters have both bytes at 0x80 or above, so an odd trailing run
            // means the cut split one. For example, "a" plus 15 two-byte characters is 31 bytes.
            // Cut to 30, it leaves 29 high bytes, so the last byte is zeroed.
            if(OddOrEven%2 == 1) {
                dest[length-1] = 0;
            }
            buffer.put(dest);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return buffer.array();
    }

    /**
     * Gets the full byte v1 tag.
     *
     * @return the full byte v1 tag
     */
    public byte[] getV1FullTagByte() {
        // Always 128 bytes once the constructor has returned.
        return mV1FullTagByte;
    }
}
