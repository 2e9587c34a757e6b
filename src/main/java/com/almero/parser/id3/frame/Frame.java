package com.almero.parser.id3.frame;

import com.almero.parser.id3.ID3Global;
import com.almero.parser.id3.utils.LLog;

import java.nio.ByteBuffer;

/**
 * Picks the frame parser for the tag version read from ID3Global. For an unknown version no parser
 * exists, and every accessor returns false, 0 or null.
 */
public class Frame {
	
	private FrameParser mFrameParser;
	/**
	 * Read once, when the object is created; a later change in ID3Global does not affect this
	 * object.
	 */
	private int mVersion = ID3Global.getMP3Version();
	private int mGetType;
	
	public static final int FRAME_MIN_SIZE = 11; // frameId 4 bytes + length 4 bytes + frame flag 2 bytes + unicode 1 byte
	
	
	public Frame(int getType) {
		
		mGetType = getType;
		LLog.i("version: " + mVersion + " type: " + mGetType);
		// version check
		switch(mVersion) {
		  // Versions 0 and 1 also get the v2.2 parser.
		  case 0:
		  case 1:
		  case 2:
		  	      mFrameParser = new FrameParserV22(mVersion, mGetType);
		  	      break;
		  case 3:
		  case 4:
			  	  mFrameParser = new FrameParserV23V24(mVersion, mGetType);
                  break;
		  default:
			  LLog.e("This File not Available Version");
			  break;
		}
	}
	
	/**
	 * Call each Class according to version and parsing.
	 * @param byteBuff
	 * @return boolean <br> - true: success <br> - false: parsing is finished or an invalid tagSize and error
	 * @throws Exception <br> - When an error occurs during parsing
	 */
	public boolean parsingNextFrame(ByteBuffer byteBuff) throws Exception {
		
		if (mFrameParser != null) {
			// Only versions 2, 3 and 4 are parsed. Any other version returns false even when a
			// parser exists.
			switch(mVersion) {
			  case 2:
			  	    return ((FrameParserV22)mFrameParser).doFrameProcess(byteBuff);
			  case 3:
			  case 4:
					return ((FrameParserV23V24)mFrameParser).doFrameProcess(byteBuff);
			  default:
				  break;
			}
		}
		return false;
	}
	
	/**
	 * Skip the data of the previous frame.
	 * 
	 * @param byteBuff
	 * @throws Exception
	 */
	public void previousSkip(ByteBuffer byteBuff) throws Exception {
	    if (mFrameParser != null) {
            mFrameParser.previousFrameSkip(byteBuff);
        }
	}
	
	/**
	 * Get frame length.
	 * 
	 * @return int (frame sizes)
	 */
	public int getFrameLength() {
		// Returns 0 when no parser exists.
		return (mFrameParser != null) ? mFrameParser.getFrameLength() : 0;
	}
	
	/**
	 * Check the current frame.
	 * 
	 * @return boolean <br> - true: success <br> - false: fail
	 */
	public boolean isUSLTFrame() {
		return (mFrameParser != null) ? mFrameParser.isUSLTFrame() : false;
	}
	
	/**
     * Check the current frame.
     * 
	 * @return boolean <br> - true: success <br> - false: fail
     */
    public boolean isTEXTFrame() {
        return (mFrameParser != null) ? mFrameParser.isTEXTFrame() : false;
    }
    
    public boolean isAPICFrame() {
        return (mFrameParser != null) ? mFrameParser.isAPICFrame() : false;
    }
    
    public boolean isSYLTFrame() {
        return (mFrameParser != null) ? mFrameParser.isSYLTFrame() : false;
    }
	
	/**
	 * Get frame Identifier type.
	 * 
	 * @return String
	 */
	public String getFrameID() {
		// Returns null only when there is no parser; a parser reports an unset ID as "".
		return (mFrameParser != null) ? mFrameParser.getFrameID() : null;
	}
	
	public boolean isPadding() {
		return (mFrameParser != null) ? mFrameParser.isPadding() : false;
	}
	
	public boolean checkFrameFlagOK() {
	    return (mFrameParser != null) ? mFrameParser.checkFrameFlagOK() : false;
	}
	
	public FrameData getResultFrameData() {
	    return (mFrameParser != null) ? mFrameParser.getResultFrameData() : null;
	}
}
