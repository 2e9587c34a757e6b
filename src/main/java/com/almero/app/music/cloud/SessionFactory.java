/*
 * Lazily creates and caches one CloudSession per type in a static array. TYPE_UPLUSBOX yields a
 * UPlusBoxSession, while TYPE_TCLOUD and any other type return null.
 */
package com.almero.app.music.cloud;

import android.content.Context;

public class SessionFactory {
	public static final int TYPE_UPLUSBOX = 0;
	public static final int TYPE_TCLOUD = 1;
	
	static CloudSession[] mCloudSession = {null,null,null,};

	public static CloudSession getCloudSessionInstance(int type, Context context){	
		switch(type){
		case TYPE_UPLUSBOX:
			synchronized (context) {
					if(mCloudSession[type] == null){												
						mCloudSession[type] = new UPlusBoxSession(context);
					}
					return mCloudSession[type];
			}	
			
		case TYPE_TCLOUD:
			return null;
			
		}
		
		return null;
	}	
}
