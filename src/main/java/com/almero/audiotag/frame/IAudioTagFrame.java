/*
 * Contract for a parsed tag frame: its ID, length and data, whether its flags are valid, whether
 * it is padding, picture, lyrics or text, and a buffer hook named skipPreviousFrame.
 */
package com.almero.audiotag.frame;

import java.nio.ByteBuffer;

public interface IAudioTagFrame {

	public String getFrameID();

	public int getFrameLength();

	public AudioTagFrameData getFrameData();

	public boolean isPadding();

	public boolean isValidFrameFlag();
	
	public boolean isPictureFrame();
	
	public boolean isLyricsFrame();
	
	public boolean isTextFrame();

	public void skipPreviousFrame(ByteBuffer buffer);
}
