package com.skt.tcloud.lib.util;

import android.util.Log;

import com.skt.tcloud.lib.CommonSetting;

/**
 * Log를 출력하기 위한 클래스
 * 
 */
public final class LogUtil {

	/** 로그 태그 */
	private static final String ONE_LOG_TAG = "TCLOUD";
	

	/** Verbose 로그를 찍기 위한 구현부 */
	private static void logVerboseImpl(String Tag, String msg, Throwable tr) {
		if(CommonSetting.Log.IS_SHOW) {
			String strTag = ONE_LOG_TAG;
			
			String strVerbose = "["+Tag+"]";
			Thread current = Thread.currentThread();
			long tid = current.getId();
			String methodName = current.getStackTrace()[4].getMethodName();
			
			strVerbose = strVerbose + "[" + tid + "] [" + methodName +"] ";
			StringBuffer b = new StringBuffer();
			b.append(strVerbose);
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.v(strTag, b.toString(), tr);
			} else {
				Log.v(strTag, b.toString());
			}
		}
	}
	
	/**
	 * LOG를 Verbose레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 * @param exception 예외
	 */
	public static void v(String Tag, String msg, Throwable exception) {
		logVerboseImpl(Tag, msg, exception);
	}
	/**
	 * LOG를 Verbose레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 */
	public static void v(String Tag, String msg) {
		logVerboseImpl(Tag, msg, null);
	}
	/**
	 * LOG를 Verbose레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param exception 예외
	 */
	public static void v(String Tag, Throwable exception) {
		logVerboseImpl(Tag, "", exception);
	}

	
	/** Debug 로그를 찍기 위한 구현부 */
	private static void logDebugImpl(String Tag, String msg, Throwable tr) {
		if(CommonSetting.Log.IS_SHOW) {
			String strTag = ONE_LOG_TAG;
			
			String strVerbose = "["+Tag+"]";
			Thread current = Thread.currentThread();
			long tid = current.getId();
			String methodName = current.getStackTrace()[4].getMethodName();
			
			strVerbose = strVerbose + "[" + tid + "] [" + methodName +"] ";
			StringBuffer b = new StringBuffer();
			b.append(strVerbose);
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.d(strTag, b.toString(), tr);
			} else {
				Log.d(strTag, b.toString());
			}
		}
	}
	/**
	 * LOG를 Debug레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 * @param exception 예외
	 */
	public static void d(String Tag, String msg, Throwable exception) {
		logDebugImpl(Tag, msg, exception);
	}
	/**
	 * LOG를 Debug레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 */
	public static void d(String Tag, String msg) {
		logDebugImpl(Tag, msg, null);
	}
	/**
	 * LOG를 Debug레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param exception 예외
	 */
	public static void d(String Tag, Throwable exception) {
		logDebugImpl(Tag, "", exception);
	}
	
	
	/** Info 로그를 찍기 위한 구현부 */
	private static void logInfoImpl(String Tag, String msg, Throwable tr) {
		if(CommonSetting.Log.IS_SHOW) {
			String strTag = ONE_LOG_TAG;
			
			String strVerbose = "["+Tag+"]";
			Thread current = Thread.currentThread();
			long tid = current.getId();
			String methodName = current.getStackTrace()[4].getMethodName();
			
			strVerbose = strVerbose + "[" + tid + "] [" + methodName +"] ";
			StringBuffer b = new StringBuffer();
			b.append(strVerbose);
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.i(strTag, b.toString(), tr);
			} else {
				Log.i(strTag, b.toString());
			}
		}
	}
	/**
	 * LOG를 Info레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 * @param exception 예외
	 */
	public static void i(String Tag, String msg, Throwable exception) {
		logInfoImpl(Tag, msg, exception);
	}
	/**
	 * LOG를 Info레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 */
	public static void i(String Tag, String msg) {
		logInfoImpl(Tag, msg, null);
	}
	/**
	 * LOG를 Info레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param exception 예외
	 */
	public static void i(String Tag, Throwable exception) {
		logInfoImpl(Tag, "", exception);
	}
	
	
	/** Warn 로그를 찍기 위한 구현부 */
	private static void logWarnImpl(String Tag, String msg, Throwable tr) {
		if(CommonSetting.Log.IS_SHOW) {
			String strTag = ONE_LOG_TAG;
			
			String strVerbose = "["+Tag+"]";
			Thread current = Thread.currentThread();
			long tid = current.getId();
			String methodName = current.getStackTrace()[4].getMethodName();
			
			strVerbose = strVerbose + "[" + tid + "] [" + methodName +"] ";
			StringBuffer b = new StringBuffer();
			b.append(strVerbose);
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.w(strTag, b.toString(), tr);
			} else {
				Log.w(strTag, b.toString());
			}
		} else {
			// LogUtil.w() 는 log show 여부와 상관없이 출력
			StringBuffer b = new StringBuffer();
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.w(Tag, b.toString(), tr);
			} else {
				Log.w(Tag, b.toString());
			}
		}
	}
	/**
	 * LOG를 Warn레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 * @param exception 예외
	 */
	public static void w(String Tag, String msg, Throwable exception) {
		logWarnImpl(Tag, msg, exception);
	}
	/**
	 * LOG를 Warn레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 */
	public static void w(String Tag, String msg) {
		logWarnImpl(Tag, msg, null);
	}
	/**
	 * LOG를 Warn레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param exception 예외
	 */
	public static void w(String Tag, Throwable exception) {
		logWarnImpl(Tag, "", exception);
	}
	
	
	/** Error 로그를 찍기 위한 구현부 */
	private static void logErrorImpl(String Tag, String msg, Throwable tr) {
		if(CommonSetting.Log.IS_SHOW) {
			String strTag = ONE_LOG_TAG;
			
			String strVerbose = "["+Tag+"]";
			Thread current = Thread.currentThread();
			long tid = current.getId();
			String methodName = current.getStackTrace()[4].getMethodName();
			
			strVerbose = strVerbose + "[" + tid + "] [" + methodName +"] ";
			StringBuffer b = new StringBuffer();
			b.append(strVerbose);
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.e(strTag, b.toString(), tr);
			} else {
				Log.e(strTag, b.toString());
			}
		} else {
			// LogUtil.e() 는 log show 여부와 상관없이 출력
			StringBuffer b = new StringBuffer();
			b.append("[");
			b.append(msg);
			b.append("]");
			
			if(tr != null) {
				Log.e(Tag, b.toString(), tr);
			} else {
				Log.e(Tag, b.toString());
			}
		}
	}
	/**
	 * LOG를 Error레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 * @param exception 예외
	 */
	public static void e(String Tag, String msg, Throwable exception) {
		logErrorImpl(Tag, msg, exception);
	}
	/**
	 * LOG를 Error레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param msg 찍고싶은 LOG message
	 */
	public static void e(String Tag, String msg) {
		logErrorImpl(Tag, msg, null);
	}
	/**
	 * LOG를 Error레벨로 찍는 메소드 <br>
	 * 
	 * @param Tag 사용자지정태그
	 * @param exception 예외
	 */
	public static void e(String Tag, Throwable exception) {
		logErrorImpl(Tag, "", exception);
	}
}
