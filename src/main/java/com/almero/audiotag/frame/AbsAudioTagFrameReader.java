/*
 * Abstract base joining IReadTagByteBuffer and IAudioTagFrame, with no members of its own.
 */
package com.almero.audiotag.frame;

import com.almero.audiotag.IReadTagByteBuffer;

public abstract class AbsAudioTagFrameReader implements IReadTagByteBuffer,
		IAudioTagFrame {

}
