/*
 * On startup, reads developer preferences for vendor, allowed log level, filename display and
 * function mask, each defaulting to the value Global currently reports, and applies them to Global
 * and AdapterUtil. It then starts memory monitoring, and only after all of that calls
 * super.onCreate().
 */
package com.almero.app.music.common;

import android.app.Application;

import com.almero.app.music.adapter.AdapterUtil;
import com.almero.app.music.library.MusicLibrarySetting;
import com.almero.app.music.library.MusicLibraryUtils;

public class MusicApplication extends Application{


    @Override
	public void onCreate() 
    {
	        // Model Vender, Function Mask, LogLevel 
	        int pref;
	        long pref_mask;
	        boolean devOption = false;
	        
		    pref = MusicLibraryUtils.getPreference(this, "devSelectedVendor", Global.getVendor());
		    Global.changeModelVender(pref);
		    
		    pref = MusicLibraryUtils.getPreference(this, "devAllowLogLevelAllow", Global.getAllowLogLevel());
		    Global.changeDebugLevel(pref);
		    
		    devOption = MusicLibraryUtils.getPreference(this, "displayFilenameOn", false);
		    AdapterUtil.setDisplayTitleOption(devOption);		    
		    
	        // The cast makes the default a long, matching the type of pref_mask.
	        pref_mask = MusicLibraryUtils.getPreference(this, "devFunctionmask", (long)Global.getFunctionMask());
	        Global.changeModelFunction(pref_mask);

		    MusicLibrarySetting.startMemMntr(this);

		    super.onCreate();

	}
}
