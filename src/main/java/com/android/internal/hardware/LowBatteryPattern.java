/*
 * Supplies the low-battery app id with a red entry for LED_DEFAULT_ON_MS followed by a black entry
 * lasting 30000 ms.
 */
package com.android.internal.hardware;

/**
 * Low battery pattern
 *
 */
public class LowBatteryPattern extends AbsSkyLightPattern {
	
	static private final int [] mPatterns = {
		LED_DEFAULT_ON_MS, RED, RED, 30000, BLACK, BLACK,
	};
	
	/**
	 * constructor
	 */
	public LowBatteryPattern() {
		super(mPatterns);
	}

	@Override
	public int getAppId() {
		return APPID_LOWBATT;
	}
}
