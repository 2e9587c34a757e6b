/*
 * Wraps the action bar of the activity passed to the constructor so callers can show, hide,
 * retitle or read its custom view without null checks. The bar is fetched once at construction.
 * Every method quietly does nothing (or returns null) when that activity has no action bar.
 */
package com.almero.app.music.player;

import android.app.ActionBar;
import android.app.Activity;
import android.util.Log;
import android.view.View;

public class ActionBarHelper {
	private static final String TAG="MusicActionBarHelper";
	
	Activity mActivity = null;
	ActionBar mActionBar = null;
	
	public ActionBarHelper(Activity activity) {
		mActivity = activity;
		// Null when the activity's theme has no action bar; each method below checks for that.
		mActionBar = mActivity.getActionBar();
		
		Log.d(TAG,"construct::"+mActivity);
		Log.d(TAG,"getActionBar::"+mActionBar);
	}
	public void show(){
		if(mActionBar!=null){
			Log.d(TAG,"show::");
			mActionBar.show();
		}else{
			Log.e(TAG,"ActionBar is null~!~!~!~!~!~!~!~!~!~!~!!~!~");
			Log.e(TAG,"ActionBar is null~!~!~!~!~!~!~!~!~!~!~!!~!~");
			Log.e(TAG,"ActionBar is null~!~!~!~!~!~!~!~!~!~!~!!~!~");
			Log.e(TAG,"ActionBar is null~!~!~!~!~!~!~!~!~!~!~!!~!~");
			Log.e(TAG,"ActionBar is null~!~!~!~!~!~!~!~!~!~!~!!~!~");
			
		}
	}
	public void hide(){
		if(mActionBar!=null){
			Log.d(TAG,"hide::");
			mActionBar.hide();
		}
	}
	
	public View getCustomView(){
		Log.d(TAG,"getCustomView::");
		// Returns null both when there is no action bar and when the bar has no custom view.
		return mActionBar!=null?mActionBar.getCustomView():null;
	}
	
	public void setTitle(String title){
		if(mActionBar!=null){
			Log.d(TAG,"setTitle:"+title);
			mActionBar.setTitle(title);
		}
	}	
	
	public void setTitle(int rid){
		if(mActionBar!=null){
			// The resource id is resolved only for the log line. The bar itself is given the id.
			Log.d(TAG,"setTitle:"+mActivity.getResources().getString(rid));
			mActionBar.setTitle(rid);
		}
	}
    
}
