/*
 * Reads tag data from an AudioFileStream; returns whether it succeeded.
 */
package com.almero.audiotag;

import com.almero.audiotag.exception.ReadException;

import java.io.IOException;

public interface IReadTagFileStream {
    public boolean doReadTag(AudioFileStream input) throws IOException, ReadException;
}
