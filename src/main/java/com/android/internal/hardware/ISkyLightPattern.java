package com.android.internal.hardware;

public interface ISkyLightPattern {
	/**
	 * Color codes fit in a byte, since getData narrows them into the caller's byte buffer.
	 */
	final static public byte	WHITE						= 0;
	final static public byte	RED							= 1;
	final static public byte	YELLOW						= 2;
	final static public byte	GREEN						= 3;
	final static public byte	CYAN						= 4;
	final static public byte	BLUE						= 5;
	final static public byte	MAGENTA						= 6;
	final static public byte	BLACK						= 7;
	final static public byte	RED_DARK					= 10;
	
	/**
	 * As a player duration, -1 ends a non-looping run and 0 waits until woken. The two zero
	 * constants are equal.
	 */
	final static public int		LED_INFINITY_ON_OFF_MS		= -1;
	final static public int		LED_INFINITY_ON_MS			= 0;
	final static public int		LED_INFINITY_BLINK_OFF_MS	= 0;
	final static public int		LED_DEFAULT_ON_MS			= 720;

	final static public int		LED_SHORT_ON_MS				= 240;
	
	/**
	 * A negative cycle count makes the player loop forever.
	 */
	final static public int		INFINITE_LOOP				= -1;
	
	/**
	 * Each id is the previous one plus one, giving 1 to 13. APPID_MAX_COUNT is 14, one past the
	 * last.
	 */
	final static public int		APPID_MIDDLEBATT			= 1;	////< Middle battery state
	final static public int		APPID_FULLBATT				= APPID_MIDDLEBATT + 1;	////< Full battery state
	final static public int		APPID_MISSED				= APPID_FULLBATT + 1;	////< Missed event
	final static public int		APPID_LOWBATT				= APPID_MISSED + 1;		////< Low battery state
	final static public int		APPID_PEN_NOTI				= APPID_LOWBATT + 1;	////< Pen notification
	final static public int		APPID_NOTIFICATION			= APPID_PEN_NOTI + 1;	////< Notification
	final static public int		APPID_RECORDING				= APPID_NOTIFICATION + 1;	////< Recording
	final static public int		APPID_CAMERA				= APPID_RECORDING + 1;	////< Camera
	final static public int		APPID_VOICE					= APPID_CAMERA + 1;		////< voice recording
	final static public int		APPID_MOTION				= APPID_VOICE + 1;		////< motion recording
	final static public int		APPID_ALARM					= APPID_MOTION + 1;		////< alarm condition
	final static public int		APPID_SMS_RECV				= APPID_ALARM + 1;		////< receive msg
	final static public int		APPID_INCOMING				= APPID_SMS_RECV + 1;	////< receive incoming call
	final static public int		APPID_MAX_COUNT				= APPID_INCOMING + 1;


	/**
	 *get pattern count
	 *
	 *@return pattern count
	 */
	public int getCount();

	/**
	 *get pattern data at a position
	 *
	 *@param pos pattern position
	 *@param mData receives the two LED color values
	 *@return duration of the entry
	 */
	public int getData(final int pos, final byte[] mData);
	
	/**
	 *get application id
	 *
	 *@return application id
	 *@see ISkyLightPattern
	 */
	public int getAppId();
}
