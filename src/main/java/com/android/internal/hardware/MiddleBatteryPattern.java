/*
 * Supplies the middle-battery app id with two entries, red for LED_INFINITY_ON_MS then black for
 * LED_INFINITY_ON_OFF_MS, each a duration and two colors.
 */
package com.android.internal.hardware;

/**
 * Middle battery pattern
 *
 */
public class MiddleBatteryPattern extends AbsSkyLightPattern {
	
	static private final int [] mPatterns = {
		LED_INFINITY_ON_MS, RED, RED, LED_INFINITY_ON_OFF_MS, BLACK, BLACK,
	};

	/**
	 * constructor
	 */
	public MiddleBatteryPattern() {
		super(mPatterns);
	}
	
	@Override
	public int getAppId() {
		return APPID_MIDDLEBATT;
	}
}
