/*
 * Mirrors UPlusBox account changes into the app. A login stores the new session id with an
 * absolute expiry. A logout deletes the cached UPlusBox songs, empties the play queue if it holds
 * cloud contents, and resets the stored session. A set UPlusData.UBOX_BROADCAST_RECEIVED flag
 * makes the receiver skip one such broadcast and clear the flag. An auto-login flag broadcast from
 * another cloud is only logged.
 */
package com.almero.app.music.cloud;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.almero.app.music.db.MusicDBStore;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.service.MusicPlaybackService;
import com.almero.app.music.utils.MLog;
import com.almero.multimedia.common.UPlusData;
import com.almero.multimedia.common.UPlusSessionData;

public class MusicCloudReceiver extends BroadcastReceiver {	
	/**
	 * Reassigned from SessionFactory on every handled session-change broadcast.
	 */
	private CloudSession mCloudSessionControl = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if(action.equals("com.pelridor.tcloud.action.TCLOUD_AUTO_LOGIN_FLAG")) {
			boolean isAutoLogin = intent.getBooleanExtra("LoginCheck", false);
			if(isAutoLogin){
				MLog.w("BongBong isAutoLogin : " +isAutoLogin);
			} else {
				MLog.w("BongBong isAutoLogin : " +isAutoLogin);
			}
		}else if(action.equals("lg.uplusbox.intent.action.COMMON_SESSION_ID_CHANGED")) {
			if(UPlusData.UBOX_BROADCAST_RECEIVED) {
				UPlusData.UBOX_BROADCAST_RECEIVED = false;
			}else {
				// 0: logged in, 1: logged out
				int value = intent.getIntExtra("extra_status", 1);
				mCloudSessionControl = SessionFactory.getCloudSessionInstance(SessionFactory.TYPE_UPLUSBOX, context);
				// A missing status extra defaults to 1, so it is handled as a logout.
				switch(value){
				case 0:
					MLog.w("BongBong Android manifest Receiver Account Change Login");
					String sessionID = intent.getCharSequenceExtra("extra_session_id").toString();
					long holdtime = intent.getLongExtra("extra_session_hold_time", 0);
					// The extra is a duration, and adding the current time turns it into an
					// absolute expiry; e.g. 3600000 received at time T is stored as T+3600000.
					holdtime = holdtime + System.currentTimeMillis();

					String savedSession = (String)mCloudSessionControl.getSession();
					// A null saved session never equals the new id, so a first login is stored.
					if(!sessionID.equals(savedSession)){
						UPlusSessionData data = UPlusSessionData.getSessionInstance(sessionID, holdtime, System.currentTimeMillis());
						mCloudSessionControl.setSession(data);
					}
					break;

				case 1:
					MLog.w("BongBong Android manifest Receiver Account Change Logout");
					ContentResolver cr = context.getContentResolver();
					if( cr != null) {
						cr.delete(MusicDBStore.Cloud.UPlusBox.Song.CONTENT_URI, null, null);
						String[] proj = new String[]{	"contentsType"};					
						Cursor cursor = cr.query(MusicQueueStore.MusicQueueColumns.CONTENT_URI, proj, null, null, null );
						// Only the first queue row is read to decide what the whole queue holds.
						if(cursor != null && cursor.moveToFirst()) {
							int ContentsType = cursor.getInt(cursor.getColumnIndex("contentsType"));
							// 3: the queue holds cloud contents
							if(ContentsType == 3){        					        						         						 
								Intent i = new Intent(context, MusicPlaybackService.class);
								i.setAction("com.android.music.musicservicecommand");
								i.putExtra("command", "clearQueue");
								context.startService(i);

								// The queue rows are deleted here as well, after the service has
								// been sent its clearQueue command.
								context.getContentResolver().delete(MusicQueueStore.MusicQueueColumns.CONTENT_URI, null, null);
							}
						}
						if( cursor != null) 
							cursor.close();        				
					}
					mCloudSessionControl.sessionInit();
					break;
				}	
			}
		}
	}	
}
