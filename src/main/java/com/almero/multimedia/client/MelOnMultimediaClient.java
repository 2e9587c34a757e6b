/*
 * Runs the same worker-thread and Handler cycle as the other vendor clients, but reads the
 * response code in its own way. processResponse turns the code into either a normal result or an
 * abnormal one, and an abnormal result carries the code as text with a constant that marks its
 * kind. A normal result for query type 11 sends only the lyrics, not the whole feed data.
 */
package com.almero.multimedia.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.vendor.MelonFeedData;
import com.almero.multimedia.parser.FeedParser;

import java.io.IOException;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class MelOnMultimediaClient extends MultimediaClient {

	public MelOnMultimediaClient(Context context, int vendor) {
		super(context, vendor);
	}
	public MelOnMultimediaClient(Context context, int vendor, String keywords,
            String category, int total, int startIndex) {
	    super(context, vendor, keywords, category, total, startIndex);		
	}
	
	@Override
	public boolean request() {
		// No network or no listener means nothing is started and false is returned.
		if(Util.chkNetworkEnable(mContext) && mOnResponseListener!=null){
			super.request();
			Thread requestThread = new Thread(mReqeustRunnable);
			requestThread.start();
			return true;
		} 
		else {
			return false;
		}
	}

	private Runnable mReqeustRunnable = new Runnable() {
		@Override
		public void run() {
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
				// JSON and XML failures are all reported as JSONEXCEPTION by this client.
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

			// The message is dropped if the thread that owns the Handler has ended.
			if (!(mHandler == null || mHandler.getLooper().getThread().isAlive() == false))
				mHandler.sendEmptyMessage(what);
		}
	};

    /**
     * The Handler binds to the looper of the constructing thread, so the listener is called there.
     */
    protected Handler mHandler = new Handler() {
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
		// code stays 0 when resCode is null or equals the total count string, and 0 is handled as
		// a normal result.
		int code 		= 0;
		// These final locals have constant initializers, so they are compile-time constants and
		// can serve as case labels below.
		final int code_s 	= 3000;
		final int code_f	= 9000;
		
		if (resCode != null) {
			// Example: with a total count of "25" and a resCode of "25", code stays 0; a resCode
			// of "4001" is parsed to 4001.
			if (((MelonFeedData) mFeedData).getTotalCnt().equals(resCode) == false) {
				code = Integer.parseInt(resCode.trim());
			}
		}
		
		switch (code) {
			case 0:
			case code_s:
				responseNormal(requestType);
				break;
			case code_f:
			case 1000:	//Version정보 확인 필요.
			case 4000:
			case 4001:
			case 4002:
				// Example: code 4001 reaches the listener as ("4001", QUERYEXCEPTION), with the
				// message in the data slot and the constant in the type slot.
				responseAbnormal(QUERYEXCEPTION, "" + code);
				break;
			default:
				// Any other code, for example 500, is delivered as ("500", ABNORMAL_RESULT).
				responseAbnormal(ABNORMAL_RESULT, "" + code);
				break;
		}
    }

    private void responseNormal(final int requestType) {
    	if (mOnResponseListener != null) {
    		// Query type 11 sends only the lyrics taken from the feed data; every other type sends
    		// the whole feed data object.
    		if (mQueryType == 11) { // lyrics query
	    		mOnResponseListener.onResponse(((MelonFeedData) mFeedData).getLyrics(), requestType);
	    	}
	    	else {
	    		mOnResponseListener.onResponse(mFeedData, requestType);	
	    	}
    	}
	}
	
    private void responseAbnormal(final int requestType, final String msg) { 
		if (mOnResponseListener != null) {
			mOnResponseListener.onResponse(msg, requestType);
		}
	}
}
