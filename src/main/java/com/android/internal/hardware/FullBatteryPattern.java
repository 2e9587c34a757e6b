/*
 * Supplies the full-battery app id with two entries: green for LED_INFINITY_ON_MS, then black for
 * LED_INFINITY_ON_OFF_MS.
 */
package com.android.internal.hardware;

/**
 * Full battery pattern
 *
 */
public class FullBatteryPattern extends AbsSkyLightPattern {

	static private final int [] mPatterns = {
		LED_INFINITY_ON_MS, GREEN, GREEN, LED_INFINITY_ON_OFF_MS, BLACK, BLACK,
	};

	/**
	 * constructor
	 */
	public FullBatteryPattern() {
		super(mPatterns);
	}

	@Override
	public int getAppId() {
		return APPID_FULLBATT;
	}
}
