/*
 * Adapts a RandomAccessFile to the OutputStream interface, writing at the file's current pointer,
 * and keeps a separate counter in mPos that the two array write methods update and getPosition
 * returns.
 */
package com.almero.parser.id3.stream;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class OutputStreamRandomAccessFile extends OutputStream {

	private final RandomAccessFile file;
	private int mPos;

	public OutputStreamRandomAccessFile(RandomAccessFile _file) {
		this.file = _file;
	}

	@Override
	public void write(int b) throws IOException {
		// Single-byte writes leave mPos unchanged.
		this.file.write(b);

	}

	@Override
	public void write(byte b[], int off, int len) throws IOException {
		this.file.write(b, off, len);
		mPos = off + len;
	}

	@Override
	public void write(byte b[]) throws IOException {
		this.file.write(b);
		// Adds the whole array length, so two 8-byte writes raise mPos by 16.
		mPos += b.length;
	}

	public int getPosition()
	{
		return mPos;
	}

}
