/*
 * Abstract base for tag frames that read from a byte buffer; it keeps the file type, get type and
 * version given at construction for subclasses to use.
 */
package com.almero.audiotag.frame;

import com.almero.audiotag.IReadTagByteBuffer;
import com.almero.audiotag.common.LLog;

public abstract class AbsAudioTagFrame implements IReadTagByteBuffer,
		IAudioTagFrame {

	protected int mFileType = 0;
	protected int mVersion = 0;
	protected int mGetType = 0;

	public AbsAudioTagFrame(int fileType, int getType, int version) {
		LLog.i("fileType: " + fileType + " version: " + version + " type: " + getType);
		mFileType = fileType;
		mGetType = getType;
		mVersion = version;
	}
}
