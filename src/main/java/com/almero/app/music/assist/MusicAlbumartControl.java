/*
 * Loads album art into shared playback caches on one background looper thread per instance. The
 * request methods post messages to an internal handler. Small requests are deduplicated through a
 * static map keyed by id. Large requests replace any pending large request of the same kind and
 * wait 200 ms, so a burst of calls collapses into the last one. The handler fills
 * `MusicAlbumArt.PlayBackAlbumart` from local albums, safe-box files or an online download, then
 * notifies the listener. `release` drops pending work and quits the looper, after which posted
 * messages are no longer handled.
 */
package com.almero.app.music.assist;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.like.ThumbnailDownloadHandler;
import com.almero.app.music.utils.ContentUtils;
import com.almero.app.music.utils.MusicAlbumArt;

import java.util.HashMap;

public class MusicAlbumartControl {
	public static final int GET_LOCAL = 1;
	public static final int GET_LOCAL_LARGE = 2;
	public static final int GET_UPLUS = 3;
	public static final int GET_UPLUS_LARGE = 4;
	public static final int GET_SAFEBOX = 5;
	public static final int GET_SAFEBOX_LARGE = 6;
	public static final int QUIT = 100;
	
	private MyHandler mMyHandler = null;
	private Context mContext;
	/**
	 * Handed only to the local large load, `putLarge` for album ids.
	 */
	private Object mSyncObject;
	private ThumbnailDownloadHandler mOnlineDownload;
	
	/**
	 * Ids with a small request queued but not yet started, shared by every instance. `markRequest`
	 * adds an entry, and the handler removes it when it starts that message. Cancel calls and
	 * `QUIT` also remove entries.
	 */
	private static final HashMap<Long, Object> sRequestObject = new HashMap<Long, Object>();
	/**
	 * Milliseconds a large request waits. For example, three `requestLocal(true, ...)` calls 100
	 * ms apart each remove the previous message, so only the last album is loaded.
	 */
	private static final int REQUEST_DELAY = 200;
	
	public MusicAlbumartControl(Context context, Object syncObject) {
		mContext = context;
		mSyncObject = syncObject;
		// The download handler is built on this same looper as the album art handler.
		HandlerThread handlerThread = new HandlerThread("Playback AlbumArtThread");
		handlerThread.start();
		mMyHandler = new MyHandler(handlerThread.getLooper());
		mOnlineDownload = new ThumbnailDownloadHandler(context, 1, handlerThread.getLooper());
	}

	/**
	 * Invoked from the background looper thread inside `handleMessage`, not from the caller's
	 * thread.
	 */
	private OnResultListener mListener = null;
	public interface OnResultListener {
		public void onUpdated();
	}
	
	public void setOnResultListener(OnResultListener listener) {
		mListener = listener;
	}
	
	/**
	 * Check and insert happen under one lock, so two threads asking for the same id cannot both
	 * get `true`. The loser skips posting.
	 */
	private static boolean markRequest(long id, Object value) {
		synchronized (sRequestObject) {
			if(sRequestObject.containsKey(id)) {
				return false;
			}
			sRequestObject.put(id, value);
			return true;
		}
	}
	
	private static void clearRequest(long id) {
		synchronized (sRequestObject) {
			sRequestObject.remove(id);
		}
	}
	
	public void requestLocal(boolean isLarge, int albumid) {
		Message msg;		
		if(isLarge) {
			// Removal is by message type only, so a pending large request for any album is
			// dropped, not just for this one.
			mMyHandler.removeMessages(GET_LOCAL_LARGE);
			msg = mMyHandler.obtainMessage(GET_LOCAL_LARGE, albumid, 0);
			mMyHandler.sendMessageDelayed(msg, REQUEST_DELAY);
		} else {
			if(markRequest((long)albumid, String.valueOf(albumid))) {
				msg = mMyHandler.obtainMessage(GET_LOCAL, albumid, 0);
				mMyHandler.sendMessage(msg);
			}
		}
	}
	
	public void requestUPlus(boolean isLarge, long audioid, String url) {
		Message msg;	
		if(isLarge) {
			mMyHandler.removeMessages(GET_UPLUS_LARGE);
			msg = mMyHandler.obtainMessage(GET_UPLUS_LARGE, 0, 0, new UPlusAlbumartParam(audioid, url));
			mMyHandler.sendMessageDelayed(msg, REQUEST_DELAY);
		}else {
			if(markRequest(audioid, String.valueOf(audioid))) {
				msg = mMyHandler.obtainMessage(GET_UPLUS, 0, 0, new UPlusAlbumartParam(audioid, url));
				mMyHandler.sendMessage(msg);
			}
		}
	}
	
	public void requestSafeBox(boolean isLarge, MusicItemInfo item) {
		Message msg;	
		if(isLarge) {
			mMyHandler.removeMessages(GET_SAFEBOX_LARGE);
			msg = mMyHandler.obtainMessage(GET_SAFEBOX_LARGE, 0, 0, item);
			mMyHandler.sendMessageDelayed(msg, REQUEST_DELAY);
		} else {
			// Keyed by audio id, while the handler caches the bitmap under
			// `ContentUtils.getHashKey(item)`.
			if(markRequest(item.getAudioID(), item)) {
				msg = mMyHandler.obtainMessage(GET_SAFEBOX, 0, 0, item);
				mMyHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Clearing the mark lets a later `requestUPlus` for the same id be posted again.
	 */
	public void cancelUPlus(long remoteid, Object container) {
		clearRequest(remoteid);
		mMyHandler.removeMessages(GET_UPLUS, container);
		mMyHandler.removeMessages(GET_UPLUS_LARGE, container);
	}
	
	/**
	 * Only the pending mark is cleared, so a message already queued for this id still runs.
	 */
	public void cancelCloudLive(long audioid, Object container) {
		clearRequest(audioid);
	}
	
	public void release() {
		mMyHandler.removeMessages(GET_LOCAL);
		mMyHandler.removeMessages(GET_LOCAL_LARGE);
		mMyHandler.removeMessages(GET_UPLUS);
		mMyHandler.removeMessages(GET_UPLUS_LARGE);
		mMyHandler.removeMessages(GET_SAFEBOX);
		mMyHandler.removeMessages(GET_SAFEBOX_LARGE);
		// Sent after the removals so it is the next message handled. The quit then happens on the
		// looper's own thread.
		mMyHandler.sendEmptyMessage(QUIT);
	}
	
	class UPlusAlbumartParam {
		public long audioID;
		public String szUrl;
		public UPlusAlbumartParam(long _id, String _url) {
			audioID = _id;
			szUrl = _url;
		}
	}

	/**
	 * Messages run one at a time on the background thread, so loads never overlap within one
	 * instance.
	 */
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(final Message msg) {
			final Bitmap bmp;
			final long audioid;
			final String szURL;
			switch(msg.what) {
			case GET_LOCAL:
				int albumid = msg.arg1;
				// The mark is cleared before loading, so a new request for this album made during
				// the load can queue again. The cache check below then turns it into a no-op.
				clearRequest((long)albumid);
				// An already cached album skips both the load and the listener call.
				if(MusicAlbumArt.PlayBackAlbumart.get(albumid) == null) {
					MusicAlbumArt.PlayBackAlbumart.put(mContext, albumid);
					
					if(mListener!=null) {
						mListener.onUpdated();
					}
				}
				break;
			case GET_LOCAL_LARGE:
				albumid = msg.arg1;
				// Large art is always reloaded and the listener always called, with no cache
				// check.
				MusicAlbumArt.PlayBackAlbumart.putLarge(mContext, albumid, mSyncObject);
				
				if(mListener!=null) {
					mListener.onUpdated();
				}
				break;
			case GET_SAFEBOX_LARGE:
				MusicItemInfo item = (MusicItemInfo)msg.obj;
				// Safe-box large art is decoded at a fixed 500 by 500, while the small path uses
				// the default size.
				int width = 500;
				int height = 500;
				bmp = MusicAlbumArt.SafeBoxAlbumart.getAlbumart(mContext, 
						item.getData(), width, height);
				MusicAlbumArt.PlayBackAlbumart.putLarge(ContentUtils.getHashKey(item), bmp);
				
				if(mListener!=null) {
					mListener.onUpdated();
				}
				break;
			case GET_SAFEBOX:
				item = (MusicItemInfo)msg.obj;
				clearRequest(item.getAudioID());
				if(MusicAlbumArt.PlayBackAlbumart.get(ContentUtils.getHashKey(item)) == null) {
					int w = MusicAlbumArt.getDefaultWidth();
					int h = MusicAlbumArt.getDefaultHeight();

					bmp = MusicAlbumArt.SafeBoxAlbumart.getAlbumart(mContext, item.getData(), w, h);
					MusicAlbumArt.PlayBackAlbumart.put(ContentUtils.getHashKey(item), bmp);
					if(mListener!=null) {
						mListener.onUpdated();
					}
				}
				break;
			case GET_UPLUS:
				audioid = ((UPlusAlbumartParam)msg.obj).audioID;
				szURL = ((UPlusAlbumartParam)msg.obj).szUrl;
				
				ThumbnailDownloadHandler.ParamGetAlbumart param = new ThumbnailDownloadHandler.ParamGetAlbumart(szURL, String.valueOf(audioid), null);
				
				// The listener below is called whatever the download produced, and the return
				// value of the small download is not used.
				clearRequest(audioid);
				mOnlineDownload.setDownloadType(1);
				mOnlineDownload.updateAlbumArt(param, false);
				
				if(mListener!=null) {
					mListener.onUpdated();
				}
				break;
			case GET_UPLUS_LARGE:
				audioid = ((UPlusAlbumartParam)msg.obj).audioID;
				szURL = ((UPlusAlbumartParam)msg.obj).szUrl;
				Log.e("MusicAlbumartControl", "audioid:" + audioid + ", szURL:" + szURL);
				param = new ThumbnailDownloadHandler.ParamGetAlbumart(szURL, String.valueOf(audioid), null);
				mOnlineDownload.setDownloadType(1);
				// With `true`, the returned bitmap is what gets cached under the online key.
				bmp = mOnlineDownload.updateAlbumArt(param, true);

				MusicAlbumArt.PlayBackAlbumart.putLarge(ThumbnailDownloadHandler.getUPlusKey(audioid), bmp);
				
				if(mListener!=null) {
					mListener.onUpdated();
				}
				
				break;
			// Clearing the shared map here affects pending marks of every instance, not just this
			// one.
			case QUIT:
				synchronized (sRequestObject) {
					sRequestObject.clear();
				}
				getLooper().quit();
				break;
			}
		}
		
	}
}
