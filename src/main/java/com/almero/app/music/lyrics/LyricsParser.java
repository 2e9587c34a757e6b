/*
 * Fetches unsynchronized lyrics for audio file paths, from a shared bounded cache or by queuing a
 * parse on one background worker thread. getInstance keeps one parser per Context and creates the
 * worker and handler when no instance exists. releaseInstance removes a Context and, once none
 * remain, discards queued requests, stops the worker and clears the cache. setListener must
 * precede startGetLyrics because the listener is looked up per Context and invoked directly.
 */
package com.almero.app.music.lyrics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.utils.MLog;
import com.almero.audiotag.AudioFile;

import java.util.HashMap;

public class LyricsParser {
	/**
	 * Cache marker for files that yielded no lyrics, suffixed with the model ID.
	 */
	public static final String NO_LYRICS = "NO LYRICS IN FILE" + ModelInfo.getModelID();
	
	//static field
	private static volatile HashMap<Context, LyricsParser> mInstanceMap = new HashMap<Context, LyricsParser>();
	private static HashMap<Context, ILyricsParserListener> mListenerMap = new HashMap<Context, ILyricsParserListener>();
	private static LyricsParserHandler mHandler;
	private static MusicWorker mWorker;
	
	//TODO cache class need to be protected.
	//could the request before cache in be attached immediately with message queue.
	private static LyricsCacheMap<String, String> mCacheMap = new LyricsCacheMap<String, String>(100, 0.75F, true);
	
	//Message hanlder
	private static class LyricsParserHandler extends Handler {
		public static final int MSG_START_PARSE = 0x01;

		/**
		 * One AudioFile is reused for every message handled on this handler's worker thread.
		 */
		private AudioFile mParser;
		
		public LyricsParserHandler(Looper looper) {
			super(looper);
			mParser = new AudioFile(1);
		}

		@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what) {
             case MSG_START_PARSE:
            	LyricsParam param = (LyricsParam)msg.obj;
            
             	// The file type is set from the path before reading, and the lyrics are then taken
             	// from the same parser state.
             	mParser.setFileType(param.path);
             	mParser.doReadProcess(param.path);
             	MLog.e("VMusicLyrics", "Result: " + mParser.getResultCode());
             	
             	String result = mParser.getUnSyncLyrics(param.path);
             	// The listener runs on the worker thread before the result is cached.
             	param.listener.onLyricsParseEnd(result);
             	MLog.i("VMusicLyrics", "PARSING END");
             
             	//save to cache
             	saveLyricsIntoCache(param.path, result);
             	
             	break;
            }
		}
		
		 private void saveLyricsIntoCache(String path, String result) {
             //no lyrics 
             synchronized (mCacheMap) {
             // A null result is stored as NO_LYRICS, so a repeat request is answered null without
             // reparsing.
             if (result == null) {
            	 mCacheMap.put(path, NO_LYRICS);
             } else {
            	 mCacheMap.put(path, result);
             }
             }
		 }
	}
	
	public static LyricsParser getInstance(final Context context) {
		MLog.v("VMusicLyrics", "getInstance()");

		// The worker is created on the first call and on the first call after all instances were
		// released.
		if(mInstanceMap.isEmpty()) {
			MLog.v("VMusicLyrics", "getInstance() make thread");
			mWorker = new MusicWorker("Lyrics worker", 1);
			mHandler = new LyricsParserHandler(mWorker.getLooper());

		}
		if (mInstanceMap.get(context) == null) {
			MLog.v("VMusicLyrics", "getInstance() set new Instance");
			LyricsParser instance = new LyricsParser();
			mInstanceMap.put(context, instance);
		}

		return mInstanceMap.get(context);
	}
	
	public static void releaseInstance(final Context context) {
		synchronized (LyricsParser.class) {
			MLog.v("VMusicLyrics", "releaseInstance()");

			mInstanceMap.remove(context);
			mListenerMap.remove(context);

			if (mInstanceMap.isEmpty()) {
				MLog.v("VMusicLyrics", "releaseInstance() exit thread and clear cache");
				// Queued requests that have not started are discarded before the worker stops.
				mHandler.removeCallbacksAndMessages(null);
				mWorker.stopWorkerNoSync();
				synchronized (mCacheMap) {
					mCacheMap.clear();
				}
			}
		}
	}
	
	public void setListener(final Context context, ILyricsParserListener listener) {
		mListenerMap.put(context, listener);
	}
	
	private ILyricsParserListener getListener(final Context context) {
		return mListenerMap.get(context);
	}

	public void startGetLyrics(final Context context, final String path) {
		MLog.d("VMusicLyrics", "startGetLyrics()  context: " + context + ", path: " + path);
		
		String resultData;
		synchronized (mCacheMap) {
			resultData = mCacheMap.get(path);
		}
		MLog.v("VMusicLyrics", "resultData: " + resultData);
		
		ILyricsParserListener listener = getListener(context);

		// A null path or a cached NO_LYRICS marker answers null at once on the calling thread.
		if (path == null || resultData != null && resultData.equals(NO_LYRICS)) {
			MLog.i("VMusicLyrics", "NO LYRICS");
			listener.onLyricsParseEnd(null);
			return;
		}
		
		if (resultData != null && resultData.equals(NO_LYRICS) == false) {
			MLog.i("VMusicLyrics", "LYRICS IN CACHE");
			listener.onLyricsParseEnd(resultData);
		} else if (resultData == null){
			MLog.i("VMusicLyrics", "NO PARSING. REQUEST");
			LyricsParam param = new LyricsParam();
			param.listener = listener;
			param.path = path;
			
			Message msg = mHandler.obtainMessage(LyricsParserHandler.MSG_START_PARSE, param);
			mHandler.sendMessageDelayed(msg, 50);
		} else {
			MLog.i("VMusicLyrics", "else  ");
		}
	}
	
	/**
	 * Carries a request's path and listener to the worker thread.
	 */
	private class LyricsParam {
		public String path;
		public ILyricsParserListener listener;
	}
}
