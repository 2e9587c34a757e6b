/*
 * Contract for frame parsers that consume bytes from a ByteBuffer and return an int status.
 */
package com.almero.parser.id3.detailframe;

import java.nio.ByteBuffer;

public interface ParseInterface {
	int doParseProcess(ByteBuffer buffer) throws Exception;
}
