package com.almero.app.music.widget;

import android.content.Context;
import android.content.Intent;

public class WidgetUtils {

	public static Intent getLaunchLibraryIntent(Context context){
		Intent launchIntent = context.getPackageManager()
									 .getLaunchIntentForPackage("com.almero.app.music");
		// NEW_TASK together with CLEAR_TASK starts the music app in a fresh task, discarding its
		// existing one.
		launchIntent
		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		
		return launchIntent;
	}
	
	public static void startBaselist(Context context){
		Intent intent = getLaunchLibraryIntent(context);
		context.startActivity(intent);
	}
}
