/*
 * Reads an audio file in order through an InputStreamRandomAccessFile wrapped around a read-only
 * RandomAccessFile, and counts the bytes consumed itself. open must come first: before it, skip,
 * readBySize, mark and reset return false or null. mark and reset save and restore both the stream
 * position and that count. close releases the stream and the file together.
 */
package com.almero.audiotag;

import com.almero.audiotag.common.LLog;
import com.almero.audiotag.stream.InputStreamRandomAccessFile;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioFileStream {
    private RandomAccessFile mFile;
    private InputStreamRandomAccessFile mIs;
    /**
     * mIs_offset counts the bytes consumed through skip and readBySize, and getCurrentReadPosition
     * reports it.
     */
    private long mIs_offset, mFileSize;
    private long mMark_offset;

    public boolean open(String file) throws IOException {
        mIs_offset  = 0;
        mFileSize   = 0;
        
        mFile = new RandomAccessFile(file, "r"); 
        mIs = new InputStreamRandomAccessFile(mFile);
        mFileSize = mFile.length();
        // An empty file returns false but stays open, so the caller still has to call close.
        return (mFileSize > 0) ? true : false;
    }
    
    public RandomAccessFile getFile() {
        return mFile;
    }
 
    public void close() {
        try {
            if( mIs   != null ) {
                mIs.close();
            }      
            if( mFile != null ) {
                mFile.close();
            }
        }
				catch( IOException e ) {
            LLog.e( "error=" + e);
        }        
        return;
    }
    
    public boolean skip(long byteSize) throws IOException {
        long successed = 0;
        try {
            if (mIs != null) {    
                successed = mIs.skip(byteSize);
                // The offset advances and true is returned only when the full count was skipped;
                // exceptions are swallowed and also give false.
                if (successed == byteSize) {
                    mIs_offset += byteSize;
                    return true;
                }                                
            }                  
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return false;
    }
    
    public byte[] readBySize(int byteSize) throws IOException {
        int successed = 0;
        try {
            if (mIs == null) {
                return null;
            }
            byte[] chunk = new byte[byteSize];
            successed = mIs.read(chunk, 0, byteSize);
            // Adds whatever read returned, even on a short read; a short read then returns null
            // instead of a partial chunk.
            mIs_offset += successed;
            return (successed == byteSize) ? chunk : null;
        } catch (Exception e) {
            // Covers any failure, including a negative byteSize, by returning null instead of
            // throwing.
            return null;
        }        
    }       

    public long getFileSize() {
        return mFileSize;
    }

    public long getCurrentReadPosition() {
        return mIs_offset;
    }

    public long getCurrentAvailablePosition() throws IOException {
        return mIs.available();
    }
    
    public boolean mark() throws IOException {
        if (mIs != null) {
            mIs.mark((int)mIs_offset);
            // Saves the current offset so that reset can restore the count together with the
            // stream position.
            mMark_offset = mIs_offset;
            return true;
        }
        return false;
    }
    
    public boolean reset() throws IOException {
        if (mIs != null) {    
            mIs.reset();
            mIs_offset = mMark_offset;
            // The saved offset is cleared after use, so a second reset without a new mark sets the
            // count to 0.
            mMark_offset = 0;
            return true;
        }
        return false;
    }
}
