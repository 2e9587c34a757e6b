/*
 * Contract for classes that parse tag data held in a ByteBuffer.
 */
package com.almero.parser.id3.v1;

import java.nio.ByteBuffer;

public interface ID3V1XInterface {
	public boolean doID3V1XProcess(ByteBuffer buffer) throws Exception;
	
}
