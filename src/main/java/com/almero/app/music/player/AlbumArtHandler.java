/*
 * Loads album art on the Looper given to the constructor. The request methods queue delayed
 * messages, and handleMessage fetches small, large or downloaded thumbnail art, then sends the
 * what-code set by registerHandler to the registered Handler. registerHandler must run before any
 * load message is handled. quit() drops pending small and large loads and queues QUIT, which stops
 * the looper, and the thumbnail downloader shares that looper.
 */
package com.almero.app.music.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.utils.MusicAlbumArt;

public class AlbumArtHandler extends Handler{

	public static final int GET_ALBUMART = 0x01;
	public static final int GET_ALBUMART_LARGE = 0x02;
	public static final int GET_ALBUMART_UPLUS = 0x03;
	public static final int QUIT = 0x04;
	
	private Context mContext;
	private int mMsgDone;
	private Handler mHandler;
	private Object mSyncObject;
	private ThumbnailDownloadHandler mUPlusDownload;
	
	public AlbumArtHandler(Looper looper, Context context, Object syncObject) {
		super(looper);
		mContext = context;
		mSyncObject = syncObject;
		mUPlusDownload = new ThumbnailDownloadHandler(context, ThumbnailDownloadHandler.DOWNLOAD_UPLUS_BOX, looper);
	}
	
	/**
	 * Must be called before any GET_ALBUMART, GET_ALBUMART_LARGE or GET_ALBUMART_UPLUS message is
	 * handled, because handleMessage posts straight to mHandler.
	 */
	public void registerHandler(Handler handler, int msg)
	{
		mHandler = handler;
		mMsgDone = msg;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case GET_ALBUMART:
				MusicAlbumArt.PlayBackAlbumart.put(mContext, msg.arg1);
				// Removing before sending keeps at most one done message queued, even when several
				// loads finish before mHandler gets to run.
				mHandler.removeMessages(mMsgDone);
				mHandler.sendEmptyMessage(mMsgDone);
				break;
				
			case GET_ALBUMART_LARGE:
				MusicAlbumArt.PlayBackAlbumart.putLarge(mContext, msg.arg1, mSyncObject);
				mHandler.removeMessages(mMsgDone);
				mHandler.sendEmptyMessage(mMsgDone);
				break;
				
			case GET_ALBUMART_UPLUS:
				// The thumbnail string arrives in msg.obj and the album id in arg1, turned into
				// the same string key that requestAlbumArtUPlus checks.
				mUPlusDownload.updateAlbumArt(new ThumbnailDownloadHandler.ParamGetAlbumart((String)msg.obj, String.valueOf(msg.arg1), null), false);
				mHandler.removeMessages(mMsgDone);
				mHandler.sendEmptyMessage(mMsgDone);
				break;
				
			 case QUIT:
				 /**
			            * Stops the Handler Thread
			            */
			           getLooper().quit();

				break;
		}
	}
	
	/* 앨범아트 요청 메세지 처리(SmallAlbumart, LargeAlbumart) */
	public void requestAlbumArt(boolean isALL, int albumid, int time){
		// A large request replaces any pending large one, so calls for albums 5 then 7 within the
		// delay load only 7. Small art is queued only when it is not already cached, and it is not
		// deduplicated.
		if( isALL ){
			removeMessages(GET_ALBUMART_LARGE);
			Message laceMsg = obtainMessage(GET_ALBUMART_LARGE);
			laceMsg.arg1 = albumid;
			sendMessageDelayed(laceMsg, time);
		}else{
			if(MusicAlbumArt.PlayBackAlbumart.get(albumid) == null) {
				Message laceMsg = obtainMessage(GET_ALBUMART);
				laceMsg.arg1 = albumid;
				sendMessageDelayed(laceMsg, time);
			} 
		}
	}
	
	/* U+ 앨범아트 요청 메세지 처리(SmallAlbumart) */
	public void requestAlbumArtUPlus(boolean isMuDRM, int albumid, String thm, int time){
		// Queued only when isMuDRM is false and getAlbumArt(1, id) returns null for this album.
		if( isMuDRM == false ) {
			if(ThumbnailDownloadHandler.getAlbumArt(1, String.valueOf(albumid)) == null ) {
				Message laceMsg = obtainMessage(GET_ALBUMART_UPLUS);
				laceMsg.obj = thm;
				laceMsg.arg1 = albumid;
				sendMessageDelayed(laceMsg, time);
			}
		}
	}

    public void quit() {
    	
        /**
         * Remove any pending posts of Message.what that are in the message queue
         */
        this.removeMessages(GET_ALBUMART);
        this.removeMessages(GET_ALBUMART_LARGE);
        sendEmptyMessage(QUIT);

    }	
	
}
