/*
 * Wraps android.util.Log so every message is prefixed with the calling code's file name, line
 * number and method, read from a fresh stack trace. Each level method builds the same prefixed
 * text and passes the tag through unchanged.
 */
package com.almero.app.music.utils;

public final class Log
{
	/* Constants */
	public static final int		LEVEL_NONE		= 0;
	public static final int		LEVEL_VERBOSE	= 1;
	public static final int		LEVEL_DEBUG		= 2;
	public static final int		LEVEL_INFO		= 4;
	public static final int		LEVEL_WARNING	= 8;
	public static final int		LEVEL_ERROR		= 16;

	public static void v(String tag, String msg) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String totalMsg = makeSimpleMsg(msg, ste);

		android.util.Log.v(tag, totalMsg);
	}

	public static void d(String tag, String msg) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String totalMsg = makeSimpleMsg(msg, ste);
		android.util.Log.d(tag, totalMsg);
	}

	public static void i(String tag, String msg) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String totalMsg = makeSimpleMsg(msg, ste);
			android.util.Log.i(tag, totalMsg);
	}

	public static void w(String tag, String msg) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String totalMsg = makeSimpleMsg(msg, ste);
			android.util.Log.w(tag, totalMsg);
	}

	public static void e(String tag, String msg) {
		StackTraceElement[] ste = new Throwable().getStackTrace();
		String totalMsg = makeSimpleMsg(msg, ste);

		android.util.Log.e(tag, totalMsg);
	}

	private static String makeSimpleMsg(String msg, StackTraceElement[] ste) {
		String strMsg = "";
		strMsg += String.format("      [%s:%d][%s()] #[%s]#", ste[1].getFileName(), ste[1].getLineNumber(), ste[1].getMethodName(), msg);

		return strMsg;
	}
}
