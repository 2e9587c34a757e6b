/*
 * Checks whether the three bytes at a buffer's current position start an MPEG audio frame header,
 * using absolute reads so the buffer position is left where it was.
 */
package com.almero.parser.id3.mpeg;

import java.nio.ByteBuffer;

public class MP3MPEGHeader {
	public static final int SYNC_BYTE1               = 0xFF;
	public static final int SYNC_BYTE2               = 0xE0;
	public static final int SYNC_BIT_ANDSAMPING_BYTE3 = 0xFC;
	public static final int FILE_BUFFER_SIZE = 5 * 1000;
	public static final int MIN_BUFFER_REMAINING_REQUIRED = 4 * 49;

	public static boolean isMPEGFrame(ByteBuffer bb) {
		int pos = bb.position();
		// The first byte must be all ones, the second must have its top three bits set, and the
		// third must not have its top six bits all set; e.g. FF FB 90 passes. At least three bytes
		// must be readable from the position, or get throws.
		return (bb.get(pos) & 0xFF) == SYNC_BYTE1
			&& (bb.get(pos + 1) & 0xE0) == SYNC_BYTE2
			&& (bb.get(pos + 2) & 0xFC) != SYNC_BIT_ANDSAMPING_BYTE3;
	}
}
