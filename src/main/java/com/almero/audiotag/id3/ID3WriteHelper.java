package com.almero.audiotag.id3;

import com.almero.audiotag.common.LLog;

/**
 * Picks how an existing v2 tag is rewritten from tagGapSize, the change in frame bytes, and the
 * original padding. A calculated padding of -1 means none was computed.
 */
public class ID3WriteHelper {
    public final static int WRITE_MODE_TYPE_1_V2X = 1; // Versions other than 2.4 (OverWrite)
    
    public final static int WRITE_MODE_TYPE_1_V24 = 2; // Support only 2.4 (Rewrite)
    
    public final static int WRITE_MODE_TYPE_2_COVER = 3; // Padding cover the data(gap) (OverWrite)

    public final static int WRITE_MODE_TYPE_2_NOTCOVER = 4;// Padding NOT cover the data (gap) (Rewrite)
    
    private int mWriteMode;
    private int mTagBodySize;
    private int mCalculatedPaddingSize;
    
    public ID3WriteHelper(long endTagSize, long tagGapSize, long headerSize, long paddingSize) {
        setWriteModeAndData(endTagSize, tagGapSize, headerSize, paddingSize);
    }

    private void setWriteModeAndData(long endTagSize, long tagGapSize, long headerSize, long paddingSize) {
        // Gap of 0 or less means the frames shrink or stay the same. For v2.4 the body shrinks by
        // the gap. Otherwise the length is kept and the freed bytes join the padding: gap -30 with
        // padding 50 gives 80.
        if(tagGapSize <= 0) {
            LLog.d("ID3WriteHelper() WRITE TYPE: 1: gapSize is under 0. gapsize>> " + tagGapSize);
            
            // TYPE 2.4
            if(ID3TagGlobal.getMP3Version() == 4) {
                // Write tag size = endTagSize - header size + gapsize
                setTagBodySize((int)(endTagSize - headerSize + tagGapSize ));
                // Type of Save, Rewrite
                // newPaddingSize = -1
                setWriteModeAndCalculPaddingSize(WRITE_MODE_TYPE_1_V24, -1);
            } else {
                // Write tag size = endTagSize - header size
                setTagBodySize((int)(endTagSize - headerSize));
                setWriteModeAndCalculPaddingSize(WRITE_MODE_TYPE_1_V2X, (int)(-1 * tagGapSize + paddingSize));
            }        
        } else if(paddingSize > 0 && paddingSize > tagGapSize) {
            LLog.d("ID3WriteHelper() WRITE TYPE: 2: gapSize is over 0 and original padding size cover gapsize >> originPadding/gapsize: " 
                    + paddingSize + "/" + tagGapSize);

            // Write tag size = endTagSize - header size
            setTagBodySize((int)(endTagSize - headerSize));
            // NewPaddingSize = originPaddingSize - gap
            setWriteModeAndCalculPaddingSize(WRITE_MODE_TYPE_2_COVER, (int)(paddingSize - tagGapSize));
        } else {
            // The body grows by the gap and drops the padding: endTagSize 1000, gap 40, header 10,
            // padding 20 gives 1010.
            LLog.d("ID3WriteHelper() WRITE TYPE: 3: gapSize is over 0 and original padding size DO NOT cover gapsize");
            
            // Write tag size = endTagSize + gap - header size -  original padding size
            setTagBodySize((int)(endTagSize + tagGapSize - headerSize - paddingSize));
            // Type of Save, Rewrite
            // newPaddingSize = -1            
            setWriteModeAndCalculPaddingSize(WRITE_MODE_TYPE_2_NOTCOVER, -1);
        }        
    }
    
    public int getWriteMode() {
        return mWriteMode;
    }

    public int getTagBodySize() {
        return mTagBodySize;
    }
    
    public int getCalculatedPaddingSize() {
        return mCalculatedPaddingSize;
    }    
    
    private void setTagBodySize(int size) {
        mTagBodySize = size;
    }
    
    private void setWriteModeAndCalculPaddingSize(int mode, int size) {
        mWriteMode = mode;
        mCalculatedPaddingSize = size;
    }
}
