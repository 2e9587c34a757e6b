/*
 * Copies a FileInputStream into a RandomAccessFile in chunks of up to 16 KiB. The byte count is
 * taken from available() once at the start and is reduced by each buffer's length.
 */
package com.almero.parser.id3.stream;

import com.almero.parser.id3.utils.LLog;

import java.io.FileInputStream;
import java.io.RandomAccessFile;

public class StreamUtil {

	public static final int BUF_MAX_SIZE = 4096 * 4;

	public static void copy(FileInputStream from, RandomAccessFile to) throws Exception
	{
		int cnt = from.available();
		byte[] buf = new byte[BUF_MAX_SIZE];

		while(cnt > 0)
		{
			LLog.e("Remain: " + cnt);
			// last chunk: shrink the buffer to the remaining size
			if(cnt <= BUF_MAX_SIZE)
				buf = new byte[cnt];
			
			from.read(buf);
			to.write(buf);
			cnt -= buf.length;
		}
	}

}
