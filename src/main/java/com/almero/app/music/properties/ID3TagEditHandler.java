/*
 * Runs ID3 tag reads and writes for the track at the LOCATION property on a MusicWorker's looper
 * thread, and posts the results to a caller's handler. A read message parses the file and replies
 * with the parser's write type. A write message reuses the parser and path from that read, writes
 * the given ID3Data, replies with a Boolean and then shuts down the worker. A read must come
 * first, because writeToFile returns false while no parser exists. mIsWorking brackets each job so
 * stopWorker can tell whether the worker may be stopped.
 */
package com.almero.app.music.properties;

import android.os.Handler;
import android.os.Message;

import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.utils.MLog;
import com.almero.parser.id3.ID3parser;
import com.almero.parser.id3.data.ID3Data;

@SuppressWarnings ( "unused" )
public class ID3TagEditHandler extends Handler {
    public static final String TAG_EDIT_FILE_TYPE = "MP3";

    public static final int MSG_ID3_READ_TAG = 1;
    public static final int MSG_ID3_WRITE_TAG = 2;

    public static final int ERROR_FILE_TYPE     = -1;

    private long mAudioID = -1;
 	private Handler mMainHandler;
 	private ID3parser mID3parser;
 	private String mFilePath;
 	private MusicWorker mWorker;
 	private boolean mIsWorking = false;

    public ID3TagEditHandler(MusicWorker worker, Handler handler, long trackID) {
        // Binding to the worker's looper makes handleMessage, and with it all file I/O, run on the
        // worker thread rather than on the sender's thread.
        super(worker.getLooper());
        mAudioID = trackID;
        mMainHandler = handler;
        mWorker = worker;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
        case MSG_ID3_READ_TAG:
            {
                setWorking(true);
                int nRet = readFileTag();
                if ( mMainHandler != null) {
                    // The read result is posted under the MSG_ID3_WRITE_TAG code, with the write
                    // type or ERROR_FILE_TYPE (-1) in arg1.
                    Message answer = mMainHandler.obtainMessage(MSG_ID3_WRITE_TAG);
                    answer.arg1 = nRet;
                    mMainHandler.sendMessage(answer);
                }
                setWorking(false);
            }
            break;
        case MSG_ID3_WRITE_TAG:
            {
                // Marks the file as in use for the whole write; the mark is cleared only after the
                // worker has been stopped.
                ID3TagEdit.setFileUsedNow(MusicProperties.PropertyIndex.LOCATION.getProperty(), true);
                setWorking(true);
                ID3Data id3Data = (ID3Data)msg.obj;
                boolean bRet = writeToFile(id3Data);
                if ( mMainHandler != null ) {
                    // The write result goes back as a Boolean in obj, under the MSG_ID3_READ_TAG
                    // code.
                    Message answer = mMainHandler.obtainMessage(MSG_ID3_READ_TAG);
                    answer.obj = Boolean.valueOf(bRet);
                    mMainHandler.sendMessage(answer);
                }
                setWorking(false);
                // Working is already false here, so stopWorker stops the worker and clears the
                // main handler and path; no further replies are sent after this.
                stopWorker();
                ID3TagEdit.setFileUsedNow(MusicProperties.PropertyIndex.LOCATION.getProperty(), false);
            }
            break;
        }
    }

    public int readFileTag() {
         // Stays -1 when no LOCATION path is set; otherwise it becomes the parser's write type.
         int nRet = ERROR_FILE_TYPE;
         mFilePath  = MusicProperties.PropertyIndex.LOCATION.getProperty();
         if ( mFilePath != null ) {
             // A new parser is made for each read and kept in mID3parser for writeToFile and
             // getResultCode.
             mID3parser = new ID3parser( ID3parser.GET_TYPE_TEXT );
             mID3parser.doReadProcess(mFilePath );
            MLog.d("VMusicID3Edit", "mID3parser.getWriteType(): V_" + mID3parser.getWriteType());
             nRet = mID3parser.getWriteType();
         }
         return nRet;
    }

    public boolean writeToFile(ID3Data id3Data) {
        String title    = id3Data.getTitle();
        String album       = id3Data.getAlbum();
        String artist      = id3Data.getArtist();
        String genre     = id3Data.getGenre();
        String track   = id3Data.getTrack();

        MLog.i("VMusicID3Edit", "new String >> title: " + title + " album: " + album + " artist: " + artist + " genre: "+ genre + " track: " + track);

        if ( mID3parser != null ) {
            // Switches the parser from the text-read type to the default write type, then writes
            // to the path captured by the last read.
            mID3parser.setType(ID3parser.WRITE_TYPE_DEFAULT);
            mID3parser.doWriteProcess(mFilePath, id3Data);
            int nRet = mID3parser.getCode();
            MLog.d("VMusicID3Edit", "Result code: " + nRet);
            // Parser code 0 means success; any other code, or the lack of a prior read, yields
            // false.
            if ( nRet == 0 ) return true;
            else return false;
        }
        return false;
    }

    public int getResultCode() {
        // Sentinel returned when no read has created a parser yet.
        int nRet = -9999999;
        if ( mID3parser != null ) {
            nRet = mID3parser.getCode();
        }
        return nRet;
    }

    /** 작업 중 상태를 설정한다. */
    private void setWorking(boolean working) {
    	mIsWorking = working;
    }

    public boolean getIsWorking() {
    	return mIsWorking;
    }

    public void destroy() {
 		mMainHandler = null;
 		mAudioID = -1;
 		mFilePath = null;
    }

    public void stopWorker() {
    	destroy();
    	// Stops the worker only when no job is running; dropping the reference means it is stopped
    	// at most once.
    	if (mWorker != null && !getIsWorking()) {
    		mWorker.stopWorkerNoSync();
    		mWorker = null;
    	}
    }
}
