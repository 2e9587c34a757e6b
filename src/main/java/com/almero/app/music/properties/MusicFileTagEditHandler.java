/*
 * Reads and writes the tags of one audio file on a MusicWorker's looper and reports each result to
 * a main-thread Handler. The caller sends MSG_READ_TAG first, which builds the AudioFile parser
 * for the path in PropertyIndex.LOCATION. A later MSG_WRITE_TAG reuses that parser, so writing
 * without a prior read returns false. After a write, the handler drops its main handler and stops
 * the worker.
 */
package com.almero.app.music.properties;

import android.os.Handler;
import android.os.Message;

import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.utils.MLog;
import com.almero.audiotag.AudioFile;
import com.almero.audiotag.AudioFileTagData;

public class MusicFileTagEditHandler extends Handler {
	public static final int MSG_READ_TAG = 1;
	public static final int MSG_WRITE_TAG = 2;
	
	public static final String TAG_EDIT_FILE_TYPE_MP3 = "MP3";
	public static final String TAG_EDIT_FILE_TYPE_FLAC = "FLAC";
	
	public static final int ERROR_FILE_TYPE = -1;
	
	private String mFilePath;
	private MusicWorker mWorker;
	
	private Handler mMainHandler;
	
	private AudioFile mParser;
	
	private boolean mIsWorking = false;
	
	public MusicFileTagEditHandler(MusicWorker mWorker, Handler mainHandler) {
		super(mWorker.getLooper());
		mMainHandler = mainHandler;
		this.mWorker = mWorker;	
	}
	
	/**
	 * 넘어온 메시지 종류에 따라 태그 읽기/쓰기를 수행한다.
	 */
	@Override
	public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // The replies swap the codes: the read result goes back with what MSG_WRITE_TAG and the
        // type in arg1, and the write result with what MSG_READ_TAG and a Boolean in obj.
        switch (msg.what) {
        case MSG_READ_TAG:
    		Message msgToSend;
			setWorking(true);
			int rstType = readFileTag();
			
			if (mMainHandler != null) {
				msgToSend = mMainHandler.obtainMessage();
				msgToSend.what = MSG_WRITE_TAG;
				msgToSend.arg1 = rstType;
				mMainHandler.sendMessage(msgToSend);
			}

			setWorking(false);
        	break;
        	
        case MSG_WRITE_TAG:
    		// The file stays marked as in use for the whole write and is cleared only after the
    		// worker is stopped.
    		MusicFileTagEdit.setFileUsedNow(MusicProperties.PropertyIndex.LOCATION.getPath(), true);

			setWorking(true);
			AudioFileTagData newData = (AudioFileTagData)msg.obj;
			boolean rstWrite = writeToFile(newData);
			
			if (mMainHandler != null) {
				msgToSend = mMainHandler.obtainMessage();
				msgToSend.what = MSG_READ_TAG;
				msgToSend.obj = rstWrite;
				mMainHandler.sendMessage(msgToSend);
			}

			// This must be cleared before stopWorker, which stops the worker only when no job is
			// marked as running.
			setWorking(false);
			
			stopWorker();
    		MusicFileTagEdit.setFileUsedNow(MusicProperties.PropertyIndex.LOCATION.getPath(), false);
    		break;

        }
	}

	public int readFileTag() {
		mFilePath = MusicProperties.PropertyIndex.LOCATION.getPath();
		int rst = ERROR_FILE_TYPE;
		
		// Without a path, no parser is created, so ERROR_FILE_TYPE is returned and a later write
		// fails.
		if (mFilePath != null) {
			String format = MusicProperties.PropertyIndex.FORMAT.getProperty();
			// 1: single file type, 2: FLAC
			int type = 1;
			// A null format keeps type 1; the FLAC comparison ignores case.
			if (format != null)
				type = format.equalsIgnoreCase(TAG_EDIT_FILE_TYPE_FLAC) ? 2 : 1;

			mParser = new  AudioFile(AudioFile.GET_TYPE_TEXT, type);
			mParser.doReadProcess(mFilePath);
			
			MLog.d("VMusicTagEdit", "mParser.getWriteType(): V_" + mParser.getWriteType());
			rst = mParser.getWriteType();
		}
		
		return rst;
	}
	public boolean writeToFile(AudioFileTagData newData) {
		boolean rst = false;
		MLog.i("VMusicTagEdit", "new String >> title: " + newData.getTitle()
				+ " album: " + newData.getAlbum()
				+ " artist: " + newData.getArtist()
				+ " genre: " + newData.getGenre()
				+ " track: " + newData.getTrack());
		
		if (mParser != null) {
			mParser.setGetType(1);
			
			mParser.doWriteProcess(mFilePath, newData);
			int result = mParser.getResultCode();
			MLog.d("VMusicTagEdit", "Result code: " + result);
			// Only result code 0 counts as success.
			if(result == 0)
				rst = true;
		}
		
		return rst;
	}
	
	public int getResultCode() {
		// -9999999 means no read has created a parser yet.
		if(mParser != null)
			return mParser.getResultCode();
		else
			return -9999999;
	}

	private void setWorking(boolean working) {
		mIsWorking = working;
	}
	
	public boolean getIsWorking() {
		return mIsWorking;
	}
	
	public void destroy() {
		mMainHandler = null;
		mFilePath = null;
	}
	
	public void stopWorker() {
		destroy();
		
		// A running job keeps the worker alive. Either way, destroy has already cleared
		// mMainHandler, so no further replies are sent.
		if (mWorker != null && (!getIsWorking())) {
			mWorker.stopWorkerNoSync();
			mWorker = null;
		}
	}
}
