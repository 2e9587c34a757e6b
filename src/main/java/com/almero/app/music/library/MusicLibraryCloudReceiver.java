/*
 * Handles broadcasts carrying the cloud auto-login flag action: it reads the boolean extra
 * "LoginCheck", which is false when absent, and logs it through MLog.e, and both branches log the
 * same text.
 */
package com.almero.app.music.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.almero.app.music.utils.MLog;

public class MusicLibraryCloudReceiver extends BroadcastReceiver {
	 
	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals("com.pelridor.tcloud.action.TCLOUD_AUTO_LOGIN_FLAG")){
			boolean value = intent.getBooleanExtra("LoginCheck", false);
			boolean isAutoLogin = value;
			if(isAutoLogin){

				MLog.e("BongBong isAutoLogin : " + isAutoLogin);
			}else{
				MLog.e("BongBong isAutoLogin : " + isAutoLogin);
			}
		}
	}
}
