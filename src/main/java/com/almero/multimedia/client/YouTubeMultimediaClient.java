/*
 * Runs a feed request on a worker thread and delivers the outcome through a Handler bound to the
 * thread that built the client. request() prepares the URL and headers, and the runnable passes
 * the shared feed data to the parser. It then posts FEED_DONE or an error constant. The response
 * code is never examined, so every finished parse hands the whole feed data to the listener.
 */
package com.almero.multimedia.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.parser.FeedParser;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class YouTubeMultimediaClient extends MultimediaClient {

	public YouTubeMultimediaClient(Context context, int vendor) {
		super(context, vendor);
	}

	public YouTubeMultimediaClient(Context context, int vendor, String keywords,
            String category, int total, int startIndex) {
	    super(context, vendor, keywords, category, total, startIndex);		
	}
	
	@Override
	public boolean request() {
		// Both a working network and a listener are needed; otherwise it returns false.
		if(Util.chkNetworkEnable(mContext) && mOnResponseListener!=null){
			super.request();
			Thread requestThread = new Thread(mReqeustRunnable);
			requestThread.start();
			// True only means the worker started; the outcome arrives later on the Handler thread.
			return true;
		} 
		else {
			return false;
		}
	}

	private Runnable mReqeustRunnable = new Runnable() {
		@Override
		public void run() {
			// FEED_DONE is kept unless one of the catches below replaces it.
			int what = FEED_DONE;
			try {
				if (mFeedParser != null) {
					mFeedParser.startParser(mFeedData);	
				}
			} catch (UnknownHostException e) {
				what = IOEXCEPTION;
				e.printStackTrace();
			} catch (IOException e) {
				what = IOEXCEPTION;
				e.printStackTrace();
			} catch (JSONException e) {
				// JSON and XML parser failures are all reported as JSONEXCEPTION.
				what = JSONEXCEPTION;
				e.printStackTrace();
			} catch (FeedParser.MMClientConnException e) {
				what = MMCLIENTEXCEPTION;
				e.printStackTrace();
			} catch(ParserConfigurationException e) {
				what = JSONEXCEPTION;
				e.printStackTrace();
			} catch(SAXException e){
				what = JSONEXCEPTION;
				e.printStackTrace();
			}

			// The message is not sent if the Handler's looper thread is no longer alive.
			if (!(mHandler == null || mHandler.getLooper().getThread().isAlive() == false))
				mHandler.sendEmptyMessage(what);

		}
	};

	/**
	 * This Handler is public and binds to the looper of the constructing thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FEED_DONE:
					String resCode  = mFeedData.getResCode();
					processResponse(msg.what, resCode);
					break;
				case IOEXCEPTION:
				case JSONEXCEPTION:
				case MMCLIENTEXCEPTION:
				case UNKNOWHOSTEXCEPTION:
					if (mOnResponseListener != null) {
						mOnResponseListener.onResponse(null, msg.what);	
					}
					break;
			}
		}
	};
	
	@Override
	protected void processResponse(final int requestType, String resCode) {
		// resCode is read by the Handler but not used here; the feed data is always delivered with
		// FEED_DONE.
		if (mOnResponseListener != null) {
	    	mOnResponseListener.onResponse(mFeedData, requestType);	
		}	
	}

}
