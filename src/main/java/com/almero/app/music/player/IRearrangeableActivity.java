/*
 * Contract for an activity that can switch into list rearranging.
 */
package com.almero.app.music.player;

public interface IRearrangeableActivity {
	public void startRearrangeMode();
}
