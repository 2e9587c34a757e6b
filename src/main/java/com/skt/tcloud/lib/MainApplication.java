package com.skt.tcloud.lib;

import android.content.Context;

/**
 * Holds the process context for the SDK's classes that have none of their own. Each API entry
 * point registers its caller's context through SetContext.
 */
public class MainApplication {
	private static final MainApplication sInstance = new MainApplication();
	private static Context sContext;

	private MainApplication() {
	}

	public static MainApplication getInstance() {
		return sInstance;
	}

	public static Context getContext() {
		return sContext;
	}

	public void SetContext(Context context) {
		if (context != null) {
			Context appContext = context.getApplicationContext();
			sContext = appContext != null ? appContext : context;
		}
	}
}
