/*
 * Adapts a RandomAccessFile to the InputStream interface, so stream-based readers read from the
 * file's current pointer. Reads and skips move that shared pointer, and reset seeks the file to
 * the value that mark stored.
 */
package com.almero.audiotag.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class InputStreamRandomAccessFile extends InputStream {

    private final RandomAccessFile file;
    private long mMarkPos;
    
    /**
     * Rejects null here, so the other methods can use file without checking it.
     */
    public InputStreamRandomAccessFile (RandomAccessFile file) {
        if (file == null) {
            throw new IllegalArgumentException("null");
        }

        this.file = file;
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }
    
    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        return file.read(buffer, off, len);
    }
    
    @Override
    public synchronized void mark(int readlimit) {
    	// The argument itself is kept as the offset that reset later seeks to.
    	mMarkPos = readlimit;
    }
	
    @Override
	public synchronized void reset() throws IOException {
    	file.seek(mMarkPos);
    }
    
	@Override
	public long skip(long skipCount) throws IOException {
    	if(skipCount < 0) {
    		throw new IllegalArgumentException("amout is nagative value");
    	}
    	
       	long mSkipCount = skipCount;
    	while(mSkipCount > Integer.MAX_VALUE) {
    		file.skipBytes(Integer.MAX_VALUE);
    		mSkipCount-=Integer.MAX_VALUE;
    	}
    	return (long)file.skipBytes((int)mSkipCount);
	}
}
