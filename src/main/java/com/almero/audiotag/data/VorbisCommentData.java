package com.almero.audiotag.data;

import com.almero.audiotag.common.ByteOperation;
import com.almero.audiotag.common.LLog;
import com.almero.audiotag.textcoder.MUTF8Util;

import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Maps between AbsData type codes and Vorbis comment field names, and builds a length-prefixed
 * comment entry. getTypeOfID turns a field name read from a file into a type code; it matches the
 * exact upper-case names only, so "title" gives -1, and it never returns YEAR or COMMENT.
 * getCompleteVorbisCommentByte works in the other direction: it builds the text "NAME=value",
 * encodes it with MUTF8Util and puts the encoded byte count in front of it. The returned array is
 * exactly the prefix plus the encoded text.
 */
public class VorbisCommentData extends AbsData{
    public static String TAG = "[VorbisCommentData] ";
    public static final String EQUAL_SIGN = "=";
    public static final String TITLE = "TITLE";
    public static final String ARTIST = "ARTIST";
    public static final String ALBUM = "ALBUM";
    public static final String GENRE = "GENRE";
    public static final String TRACK = "TRACKNUMBER";
    public static final String UNKNOWN = "UNKNOWN";
    public static String LYRICS = "LYRICS";
	
    /**
     * The result starts at -1, the same value as TYPE_UNKNOWN, and stays there for any name not
     * listed, including "TRACK", because the track field is named "TRACKNUMBER".
     */
    public static int getTypeOfID(String type) {
        // field name to AbsData type
        int dataType = -1;
        if (type.equals(TITLE)) {
            dataType = TYPE_TITLE;
        } else if (type.equals(ARTIST)) {
            dataType = TYPE_ARTIST;
        } else if (type.equals(ALBUM)) {
            dataType = TYPE_ALBUM;
        } else if (type.equals(TRACK)) {
            dataType = TYPE_TRACK;
        } else if (type.equals(GENRE)) {
            dataType = TYPE_GENRE;
        } else if (type.equals(LYRICS)) {
            dataType = TYPE_LYRICS;
        }
        return dataType;
    }
	
    public static byte[] getCompleteVorbisCommentByte(int type, String data) throws UnsupportedEncodingException, UTFDataFormatException {
        // Types with no case below, such as YEAR and COMMENT, are written under the name
        // "UNKNOWN".
        String typeName = "UNKNOWN=";
        switch(type) {
            case TYPE_TITLE:
                typeName = "TITLE" + VorbisCommentData.EQUAL_SIGN;
                break;
            case TYPE_ARTIST:
                typeName = "ARTIST" + VorbisCommentData.EQUAL_SIGN;
                break;
            case TYPE_ALBUM:
                typeName = "ALBUM" + VorbisCommentData.EQUAL_SIGN;
                break;
            case TYPE_TRACK:
                typeName = "TRACKNUMBER" + VorbisCommentData.EQUAL_SIGN;
                break;
            case TYPE_GENRE:
                typeName = "GENRE" + VorbisCommentData.EQUAL_SIGN;
                break;
            case TYPE_LYRICS:
                typeName = "LYRICS" + VorbisCommentData.EQUAL_SIGN;
                break;
            default:
                break;
        }
        // For TYPE_TITLE and the data "Hi", the string encoded is "TITLE=Hi". The size written in
        // front counts encoded bytes, not characters.
        byte[] resultByte = MUTF8Util.encode(typeName + data);
        int dataSize = resultByte.length;
        byte[] sizeByte = ByteOperation.getSizeLEInt32(dataSize);
		
        // The buffer is allocated at exactly the prefix length plus the text length, so bb.array()
        // returns the whole entry with no spare bytes.
        final ByteBuffer bb = ByteBuffer.allocate(sizeByte.length + resultByte.length);
        bb.rewind();
		
        bb.put(sizeByte);
        bb.put(resultByte);
		
        LLog.i(TAG+"getCompleteVorbisCommentByte() full length: "+(sizeByte.length + resultByte.length));
		
        return bb.array();
    }
}
