/*
 * Picks a client subclass from a numeric vendor code and can also set its query type. The client
 * is built once in the constructor and returned by getClient.
 */
package com.almero.multimedia.client;

import android.content.Context;

public class MultimediaClientCreator {

	MultimediaClient mClientData;

	public MultimediaClientCreator(Context context, int vendorType) {
		// This constructor sets no query type, so mQueryType keeps its default of 0 until
		// setQueryType is called.
		mClientData = makeClient(context, vendorType);
		
	}
	public MultimediaClientCreator(Context context, int vendorType, int queryType) {
		mClientData = makeClient(context, vendorType);
		// An unknown vendor code makes makeClient return null, and this call then throws
		// NullPointerException.
		mClientData.setQueryType(queryType);
	}
	
	public MultimediaClientCreator(Context context, int vendorType, int queryType, String keywords, String category, int total, int startIndex) {
		mClientData = makeClient(context, 
								 vendorType, 
								 keywords, 
								 category, 
								 total, 
								 startIndex);
		mClientData.setQueryType(queryType);
	}
	
	
	private MultimediaClient makeClient(Context context, int vendorType) {
		MultimediaClient mc = null;
		// Codes 0, 1, 2, 100 and 200 each map to one client subclass, and the same code is passed
		// on as that client's vendor value.
		switch (vendorType) {
			case 0:
				mc = new YouTubeMultimediaClient(context, vendorType);
				break;
			case 1:
				mc = new MelOnMultimediaClient(context, vendorType);
				break;
			case 2:
				mc = new OllehMultimediaClient(context, vendorType);
				break;
			case 100:
				mc = new UPlusMultimediaClient(context, vendorType);
				break;
			case 200:
				mc = new CloudLiveMultimediaClient(context, vendorType);
				break;
			// Any other code leaves mc null.
			default:
				break;
				
		}
		return mc;
	}
	/**
	 * Uses the same code mapping as above, but forwards the search values so the query is built
	 * with them.
	 */
	private MultimediaClient makeClient(Context context, int vendorType, 
										String keywords, String category, int total, int startIndex) {

		MultimediaClient mc = null;
		switch (vendorType) {
			case 0:
				mc = new YouTubeMultimediaClient(context, vendorType, 
			                                     keywords, category, total, startIndex);
				break;
			case 1:
				mc = new MelOnMultimediaClient(context, vendorType, 
                                               keywords, category, total, startIndex);
				break;
			case 2:
				mc = new OllehMultimediaClient(context, vendorType, 
                                               keywords, category, total, startIndex);
				break;
			case 100:
				mc = new UPlusMultimediaClient(context, vendorType, 
                                               keywords, category, total, startIndex);
				break;
			case 200:
				mc = new CloudLiveMultimediaClient(context, vendorType, 
                                                   keywords, category, total, startIndex);
				break;
			default:
				break;
		}
		return mc;
	}

	/**
	 * Returns null when the vendor code matched no case.
	 */
	public MultimediaClient getClient() {
		return mClientData;
	}

}
