/*
 * Stand-in for the vendor firmware's LED manager (com.android.internal.almero.led.LedManager), a
 * system service only the maker's phones have. There is no LED here: events are accepted and
 * dropped. Only the member the app calls.
 */
package com.android.internal.almero.led;

public class LedManager {
    public void postEvent(LedInfo info, int eventType) {
    }
}
