/*
 * Keeps a UPlusBox session in the private "uplus_sessionid_pref" preferences. setSession writes
 * the session id, absolute expiry and save time from a UPlusSessionData, sessionInit resets them,
 * getSession returns the id, and isValidSession weighs all three against the clock. refreshSession
 * only broadcasts a request for a new session id and waits for nothing. With a null context every
 * method does nothing or returns null or false.
 */
package com.almero.app.music.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.almero.app.music.utils.MLog;
import com.almero.multimedia.common.UPlusSessionData;

public class UPlusBoxSession implements CloudSession{
	private Context mContext = null;

	public UPlusBoxSession(Context context){
		mContext = context;
	}

	@Override
	public Object getSession() {
		String session = null;
		if(checkContext())
			session = mContext.getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE).getString("key_uplus_sessionid", null);
		return session;
	}

	@Override
	public void refreshSession() {
		if(checkContext() == false)
			return;

		Intent i = new Intent();                                                                                                                        
		i.setAction("lg.uplusbox.intent.action.REQUEST_COMMON_SESSION_ID");   
		i.putExtra("extra_necessary_login", false);                                                                                                                                                                                                                                                             
		mContext.sendBroadcast(i);                                    
	}

	@Override
	public boolean isValidSession() {
		if(!checkContext()) 
			return false;

		SharedPreferences prefs = mContext.getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
		String session = prefs.getString("key_uplus_sessionid",null);
		long HoldTime = prefs.getLong("key_extra_session_hold_time", 0);
		long time = prefs.getLong("key_uplus_sessionid_current_time",0);		
		long curTime = System.currentTimeMillis();
		// Valid needs an id, an expiry still ahead and a save under one day old. Saved at T with
		// expiry T+3600000, a check at T+600000 gives calHoldTime 3000000 and calCurrentTime
		// 600000, so true. After sessionInit the zero expiry makes calHoldTime negative.
		long calHoldTime = HoldTime - curTime;	
		long calCurrentTime = curTime - time;

		MLog.v("BongBong calHoldTime : " + calHoldTime + " calCurrentTime : " + calCurrentTime);
		// a saved session is valid for at most one day
		if(session != null && calHoldTime > 0 && calCurrentTime < 86400000L )
			return true;

		return false;
	}

	@Override
	public void sessionInit() {
		if(checkContext()){
			SharedPreferences prefs = mContext.getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("key_uplus_sessionid",null);
			edit.putLong("key_extra_session_hold_time",0);
			edit.putLong("key_uplus_sessionid_current_time",0);
			// This key is reset here but never written by setSession.
			edit.putString("key_uplus_current_dt", "0");
			edit.commit();
		}		
	}

	@Override
	public void setSession(Object session) {
		if(checkContext() == false || session == null)
			return;

		// Any other object type makes this cast throw ClassCastException.
		UPlusSessionData data = (UPlusSessionData)session;
		SharedPreferences prefs = mContext.getSharedPreferences("uplus_sessionid_pref", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();

		edit.putString("key_uplus_sessionid", data.getSession());
		edit.putLong("key_extra_session_hold_time", data.getHoldTime());
		edit.putLong("key_uplus_sessionid_current_time", data.getCurrentTime());
		// commit writes synchronously; its success result is ignored.
		edit.commit();

	}	

	private boolean checkContext(){
		if(mContext != null)
			return true;
		return false;		
	}
}
