/*
 * Reads tag data from a ByteBuffer; returns whether the read succeeded.
 */
package com.almero.audiotag;

import com.almero.audiotag.exception.ReadException;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IReadTagByteBuffer {
    public boolean doReadTag(ByteBuffer buf) throws IOException, ReadException;
}
