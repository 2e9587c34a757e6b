/*
 * Turns Vorbis comment items of the form KEY=value into Data entries in the inherited map, each
 * marked as old and carrying its position inside the comment block and its sizes. putParsedData
 * splits an item at its first '=', resolves the upper-cased key to a type from 1 to 6 through
 * VorbisCommentData.getTypeOfID, and passes known types to setData. setData builds the Data and
 * stores it through insertOrReplaceDataInMap. The same object also holds the read result code, the
 * comment count and the block offset of that count, which the block reader sets before adding any
 * item.
 */
package com.almero.audiotag.flac.data;

import com.almero.audiotag.common.LLog;
import com.almero.audiotag.data.AbsDataMap;
import com.almero.audiotag.data.Data;
import com.almero.audiotag.data.VorbisCommentData;

/**
 * [FLAC Tag Reader]<br>
 * 
 * FLAC을 Read Callback했을 때 얻어진 데이터를 가지고있다.
 *
 */
public class FLACDataOld extends AbsDataMap {
    
    private static final String TAG = "[FLACDataOld] ";
    
    private int mResultCode;
    private int mCommentCount;
    private int mPositionFrontOfItem;
    private String mLyrics;
    
    public void putParsedData(int itemStartPosition, int commentLength, String comment_item) {
        String id = null;
        String itemStr = null;
        
        // Only the first '=' splits the item, so a value that itself contains '=' stays whole. An
        // item with no '=' leaves id null, so it is logged but not stored.
        int i = comment_item.indexOf("=");
        if(i == -1) {
            LLog.w(TAG + "VorbisCommentData getParsedData() has no String '='");
        } else {
            // Keys are upper-cased so that title=, Title= and TITLE= all resolve to the same type.
            id = comment_item.substring(0, i).toUpperCase();
            if(comment_item.length() > i) {
                itemStr = comment_item.substring(i + 1);
            } else {
                LLog.w(TAG + "VorbisCommentData getParsedData() itemStr is empty");
                itemStr = "";
            }
        }
        LLog.d(TAG + "putParsedData() id: " + id + " comment: " + itemStr);
        if(id != null) {
            // Any type other than 1 to 6 is dropped without being stored.
            switch(VorbisCommentData.getTypeOfID(id)) {
                case 1:
                    setData(itemStartPosition, commentLength, 1, itemStr);
                    break;
                case 2:
                    setData(itemStartPosition, commentLength, 2, itemStr);
                    break;
                case 3:
                    setData(itemStartPosition, commentLength, 3, itemStr);
                    break;
                case 4:
                    setData(itemStartPosition, commentLength, 4, itemStr);
                    break;
                case 5:   
                    setData(itemStartPosition, commentLength, 5, itemStr);
                    break;
                case 6:
                    setData(itemStartPosition, commentLength, 6, itemStr);
                    break;
                default:
                    break;
            }
        }
    }

    public void setData(int position, int commentLength, int type, String itemStr) {
        LLog.i("[FLACDataOld] setData: position" + position + " length: " + commentLength);
        
        Data item = new Data();
        item.setType(type);
        item.setText(itemStr);
        item.setOld(true);
        item.setPos(position);
        item.setFullSize(commentLength);
        // The full size counts all the KEY=value bytes, while the data size counts only the value
        // part.
        item.setDataSize(calcDataLength(type, commentLength));
        
        insertOrReplaceDataInMap(item);
    }
    
    /**
     * Subtracts the key name plus one byte for '=' from the item length. For example, TITLE=Hello
     * has length 11, which gives 11 - 6 = 5. Unknown types return 0.
     */
    private int calcDataLength(int type, int commentLength) {
        int i = 0;
        switch(type) {
            case 1:
                i = commentLength - (("TITLE").length() + ("=").length());
                break;
            case 2:
                i = commentLength - (("ARTIST").length() + ("=").length());
                break;
            case 3:
                i = commentLength - (("ALBUM").length() + ("=").length());
                break;
            case 4:
                i = commentLength - (("GENRE").length() + ("=").length());
                break;
            case 5:
                i = commentLength - (("TRACKNUMBER").length() + ("=").length());
                break;
            case 6:
                i = commentLength - ((VorbisCommentData.LYRICS).length() + ("=").length());
                break;
            default:
                break;
        }
        return i;
    }

    public void setResultCode(int code) {
        mResultCode = code;
    }

    public int getResultCode() {
        return mResultCode;
    }
    
    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }
    
    public int getCommentCount() {
        return mCommentCount;
    }

    public void setPositionFrontOfCommentCount(int position) {
        mPositionFrontOfItem = position;
    }

    public int getPositionFrontOfCommentCount() {
        return mPositionFrontOfItem;
    }
}
