/*
 * Configures app-wide state at process start. It records the launch time, then overrides the
 * vendor, log level and function mask from stored developer preferences, falling back to
 * ModelInfo's own values, and sets the title display option. On terminate it shuts down the shared
 * query and album-art singletons.
 */
package com.almero.app.music;

import android.app.Application;

import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.common.Global;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.module.QueryFactory;
import com.almero.app.music.list.module.albumart.AlbumartExtracter;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;

public class MusicApplication extends Application {
	@Override
    public void onCreate() {		
		// Taken first, so the recorded start time comes before all other setup work.
		Global.mStartLap = System.currentTimeMillis();
		// Apply setting dev. preference
		int vendor = MusicLibraryUtils.getPreference(this, "devSelectedVendor",
				ModelInfo.getVendor());
		int allowLogLevel = MusicLibraryUtils.getPreference(this,
				"devAllowLogLevelAllow", ModelInfo.getAllowLogLevel());
		long functionMask = MusicLibraryUtils.getPreference(this, "devFunctionmask_music3.0_changed",
				ModelInfo.getFunctionMask());
		ModelInfo.changeDeviceInfo(vendor, allowLogLevel, functionMask);
		
		
        
		MLog.debugI("MusicApplication", "onCreate()");
		PreferenceUtils.initialize(this);
		// Runs after PreferenceUtils.initialize, so the display-as-filename setting is read from
		// preferences that are already initialized.
		AdapterUtil.setDisplayTitleOption(PreferenceUtils.isDisplayAsFilename());
		
		
		
		super.onCreate();	
	}

	@Override
	public void onTerminate() {
		MLog.debugI("MusicApplication", "onTerminate()");
		QueryFactory.getInstance(getApplicationContext()).terminate();
		AlbumartExtracter.getInstance(getApplicationContext()).terminate();
		super.onTerminate();
	}
}
