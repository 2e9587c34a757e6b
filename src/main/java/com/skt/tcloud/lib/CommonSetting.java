/*
 * Compile-time switches for the cloud library: server, model and emulator flags, plus a nested Log
 * group of logging and measurement flags. Every one is final except Log.IS_SHOW, which can change
 * at run time.
 */
package com.skt.tcloud.lib;

public class CommonSetting {
	public static final boolean IS_TEST_SERVER = false;
	public static final boolean IS_FAKE_MODEL = false;
	
	public static final boolean IS_EMUL = false;
	
	public static class Log {
		public static final boolean ENABLE_NETWORK_LOG = true;
		public static final boolean IS_MEMORY_CHECK = false;
		public static boolean IS_SHOW = true;
		public static final boolean IS_SPEED_CHECK = true;
		public static final boolean IS_ONE_TAG = true;
		public static final boolean ENABLE_LOG_IN_FILE = false;
		public static final boolean IS_VERBOSE = true;
	}

}
