/*
 * Tag reader base that adds a mapping from an encoding byte to an int.
 */
package com.almero.audiotag.id3.frame;

import com.almero.audiotag.IReadTagByteBuffer;

public abstract  class AbsID3TagDetailFrameReader implements IReadTagByteBuffer {
    public abstract int getTextEncoding(byte encoding);
}
