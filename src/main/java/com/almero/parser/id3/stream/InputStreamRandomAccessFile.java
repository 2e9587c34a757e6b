/*
 * Adapts a RandomAccessFile to the InputStream interface, so reads advance the file's own pointer.
 * reset seeks the file to the value last stored by mark, and skip breaks counts above int range
 * into int-sized skipBytes calls.
 */
package com.almero.parser.id3.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class InputStreamRandomAccessFile extends InputStream{

	private final RandomAccessFile file;
	/**
	 * Offset that reset seeks to; it holds whatever value mark last received, and zero before any
	 * mark call.
	 */
	private long mMarkPos;

	public InputStreamRandomAccessFile(RandomAccessFile file) {
		if (file == null) { throw new IllegalArgumentException("null"); }
		this.file = file;
	}

	@Override
	public int read() throws IOException {
		return this.file.read();
		}

	@Override
	public int read(byte b[], int off, int len) throws IOException {

		return this.file.read(b, off, len);
	}

	@Override
	public synchronized void mark(int readlimit) {
		mMarkPos = readlimit;
	}

	@Override
	public synchronized void reset() throws IOException {
		file.seek(mMarkPos);
	}

	@Override
	public long skip(long size) throws IOException {
		long remain = size;
		// Negative counts are rejected with an exception rather than treated as skipping nothing.
		if (size < 0) { throw new IllegalArgumentException("amout is nagative value");}
		
		// skipBytes takes an int, so a long count is consumed in steps of Integer.MAX_VALUE before
		// the remainder.
		while(remain > Integer.MAX_VALUE)
		{
			file.skipBytes(Integer.MAX_VALUE);
			remain -= Integer.MAX_VALUE;
		}
		return file.skipBytes((int)remain);
		}

}
