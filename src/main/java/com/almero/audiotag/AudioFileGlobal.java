/*
 * Shared result codes: 0 means success and -1 means error.
 */
package com.almero.audiotag;

public class AudioFileGlobal {
	public final static int CODE_OK     = 0;
	public final static int CODE_ERROR  = -1;
}
