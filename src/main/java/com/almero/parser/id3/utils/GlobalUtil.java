/*
 * Checks for frame data built from 10-byte headers. One method walks a byte array frame by frame
 * to confirm that each header's size keeps the frame inside a given total. The other reads a frame
 * body, skipping an optional 4-byte length field and undoing unsynchronization when the flag bytes
 * ask for it.
 */
package com.almero.parser.id3.utils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class GlobalUtil {

	/**
	 * Returns true only if headers starting at offset 0 chain within readableFrameSize. Each
	 * header is a 4-byte ID, a 4-byte size and 2 more bytes, and the next header starts size + 10
	 * bytes later. E.g. with a total of 30, sizes 5 and 5 give offsets 0, 15 and 30 and pass,
	 * while a size of 25 at offset 0 reaches 35 and fails. Fewer than 10 trailing bytes are not
	 * examined.
	 */
	public static boolean checkiTunesHackFileTotalFrameSizeV24(byte[] readedData, long readableFrameSize, boolean checkiTunes)
    {
        boolean checkOK = false;
        int readableFrameSizeINT = (int)(readableFrameSize);
        ByteBuffer bb = ByteBuffer.wrap(readedData);
        bb.rewind();
        int offset = 0;

        while(offset + 10 <= readableFrameSizeINT)
        {

            bb.position(offset);
            byte[] buffer = new byte[4];

            // skip the frame ID
            bb.get(buffer);

            buffer = new byte[4];
            bb.get(buffer);

            int byteToInt = 0;
            if(!checkiTunes)
            {
                // Sizes are read as syncsafe when checkiTunes is false; -1 means a byte had its
                // top bit set, which fails the check.
                byteToInt = SyncSafeInteger.convertFromByteToInteger(buffer);
                if(byteToInt < 0)
                {
                    LLog.e("Error: removeUnsynchronizationV24 checkSyncSafeIntegerValid");
                    return checkOK;
                }
            }
            else
            {
                // With checkiTunes set, the size is a plain big-endian int, and a top bit set in
                // the first byte makes it negative.
                byteToInt = ByteOperation.convertToInt(buffer);
                if(byteToInt < 0)
                {
                    LLog.e("Error: removeUnsynchronizationV24 negative frame size: " + byteToInt);
                    return checkOK;
                }
            }

            // Summed as a long so that a large size cannot wrap around before the bound check.
            long checkedOffset = (long)offset + byteToInt + 10;

            if(checkedOffset > readableFrameSizeINT)
            {
                LLog.e("Error: removeUnsynchronizationV24 over the total frame size: " + checkedOffset + "/" + readableFrameSizeINT + "checkiTunes:" + checkiTunes);
                return checkOK;
            }
            offset+= 10 + byteToInt;
        }

        checkOK = true;

        return checkOK;
    }

    /**
     * Reads a frame body from the buffer's position according to the second flag byte. Bit 0 means
     * a 4-byte length field comes first; it is read, discarded and taken off _allDataSize. Bit 1
     * passes the body through Unsynchronization.removeUnsynchronization. Returns null and reads
     * nothing when neither bit is set.
     */
    public static byte[] checkFrameFlagIndicatorAndUnsyncForV24(ByteBuffer _ByteBuffer, int _allDataSize, byte[] _flags)
    {
    	byte[] tmp = null;


    	if( ( _flags[1] & 1 ) != 0 )
     	{
    		LLog.w("checkFrameFlagIndicatorAndUnsyncForV24: Data indicator length flag is exists");

    		byte[] tmpDataSizeByte = new byte[4];
    		_ByteBuffer.get(tmpDataSizeByte);

    		_allDataSize -= 4;
             tmp = readFrameData(_ByteBuffer, _allDataSize);
     	}

    	if( ( _flags[1] & 2 ) != 0 )
     	{
    		if( tmp == null)
    		{
    	         // Read here only when no length field was present; otherwise the bytes from the
    	         // first branch are reused.
    	         tmp = readFrameData(_ByteBuffer, _allDataSize);
    		}

    		tmp = Unsynchronization.removeUnsynchronization(tmp);

    		LLog.w("checkFrameFlagIndicatorAndUnsyncForV24: Unsynchronization flag is exists >> " + "result origin: " + _allDataSize + " result: " + tmp.length);
     	}

    	return tmp;
    }

    /**
     * Checks size before reading, so a negative size or one larger than what remains throws
     * BufferUnderflowException without consuming any bytes.
     */
    private static byte[] readFrameData(ByteBuffer buffer, int size)
    {
    	if(size < 0 || size > buffer.remaining())
    	{
    		throw new BufferUnderflowException();
    	}
    	byte[] data = new byte[size];
    	buffer.get(data, 0, size);
    	return data;
    }
}
