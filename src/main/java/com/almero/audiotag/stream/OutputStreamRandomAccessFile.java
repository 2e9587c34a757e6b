/*
 * Adapts a RandomAccessFile to the OutputStream interface, writing at the file's current pointer.
 * It keeps a counter that getPosition reports.
 */
package com.almero.audiotag.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class OutputStreamRandomAccessFile extends OutputStream {
private final RandomAccessFile file;
    
    /**
     * Changed only by the array writes, and never read from or synced with the file pointer.
     */
    private int mPos;
    
    public OutputStreamRandomAccessFile(RandomAccessFile file) {
        this.file = file;
    }
    
    @Override
    public void write(int toWrite) throws IOException {
    	file.write(toWrite);
    }
    
    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
    	file.write(bytes, off, len);
    	mPos = off + len;
    }
    
    @Override
    public void write(byte[] bytes) throws IOException {
    	file.write(bytes);
    	// Adds the whole array length to the counter.
    	mPos += bytes.length;
    }
    
    public int getPosition() {
    	return mPos;
    }
}
