/*
 * Handles two kinds of broadcast. On boot it resets AutoStop in the musicLibraryPreference
 * preferences to 0. For any other action it reads the boolean extra ready: if true it only shows
 * the one-minute warning toast; otherwise it shows the done toast, resets AutoStop to 0 and
 * broadcasts the music service pause command.
 */
package com.almero.app.music.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.almero.app.music.R;

public class MusicAutoStopReceiver extends BroadcastReceiver
{
	private static final String TAG = "MusicAutoStopReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A missing extra reads as false, so an intent without it takes the stop path.
		boolean bReady = intent.getBooleanExtra("ready", false);
		String action = intent.getAction();
		SharedPreferences mPreferences;
		SharedPreferences.Editor ed;
		
		// A null action is not a boot, so it also falls into the ready or stop branch.
		if(action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
		{
			mPreferences = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
			ed = mPreferences.edit();
			ed.putInt("AutoStop", 0);		// Initialize The Setup Menu
			ed.apply();
		}
		else
		{
			Log.e(TAG,"onReceive()");
			if(bReady)
			{
				Toast.makeText(context, R.string.autostop_after1min, Toast.LENGTH_LONG).show();
			}
			else // auto stop
			{
				Toast.makeText(context, R.string.autostop_done, Toast.LENGTH_LONG).show();
				mPreferences = context.getSharedPreferences("musicLibraryPreference", Context.MODE_PRIVATE);
				ed = mPreferences.edit();
				ed.putInt("AutoStop", 0);		// Initialize The Setup Menu
				ed.apply();
				
				// The pause request goes out as a broadcast with this action string, not by
				// calling the service directly.
				Intent i = new Intent("com.almero.app.music.musicservicecommand.pause");
				context.sendBroadcast(i);
			}
		}
	}

}
