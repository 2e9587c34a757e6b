/*
 * Builds a CloudClient chosen by the integer type fixed at construction: 0 gives Tcloud, 1
 * UPlusBox, 2 CloudLive, and any other value yields null. The three-argument createCloud uses its
 * own context argument and passes the existing-database flag and version to Tcloud only.
 */
package com.almero.multimedia.cloud;

import android.content.Context;

public class CloudCreator {
	private final int CLOUD_TYPE_TCLOUD = 0;
	private final int CLOUD_TYPE_UPLUSBOX = 1;
	private final int CLOUD_TYPE_CLOUDLIVE = 2;
	
	private int cloudType = CLOUD_TYPE_TCLOUD;
	private Context mContext;
	
	public CloudCreator(int nType, Context context) {
		cloudType = nType;
		mContext = context;
	}

	/**
	 * No context is set here, so createCloud() hands null to the client it builds.
	 */
	public CloudCreator() {
		cloudType = CLOUD_TYPE_TCLOUD;
	}
	
	public CloudClient createCloud() {
		CloudClient cloud = null;
		
		switch(cloudType) {
		case CLOUD_TYPE_TCLOUD:
			cloud = new Tcloud(mContext);
			break;
		case CLOUD_TYPE_UPLUSBOX:
			cloud = new UPlusBox(mContext);
			break;
		case CLOUD_TYPE_CLOUDLIVE:
			cloud = new CloudLive(mContext);
			break;
		}
		
		return cloud;
	}
	
	public CloudClient createCloud(Context context, boolean isExsistDB, long ver) {
		CloudClient cloud = null;
		
		switch(cloudType) {
		case CLOUD_TYPE_TCLOUD:
			cloud = new Tcloud(context, isExsistDB, ver);
			break;
		case CLOUD_TYPE_UPLUSBOX:
			cloud = new UPlusBox(context);
			break;
		case CLOUD_TYPE_CLOUDLIVE:
			cloud = new CloudLive(context);
			break;
		}
		
		return cloud;
	}
}
