/*
 * Template base whose public entry points simply forward to the subclass's startParsing and
 * getData.
 */
package com.almero.parser.id3.detailframe;

import java.nio.ByteBuffer;

public abstract class DetailFrame {
	
	public int doDetailFrameProcess(ByteBuffer buffer) throws Exception {
		return startParsing(buffer);
	}
	
	public Object getResultData() {
		return getData();
	}

	public abstract int startParsing(ByteBuffer buffer) throws Exception; 
	public abstract Object getData();


}
