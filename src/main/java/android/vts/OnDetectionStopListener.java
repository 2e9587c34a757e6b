/*
 * Callback invoked, with no arguments, when detection stops.
 */
package android.vts;

public interface OnDetectionStopListener {
	public void OnDetectionStop();
}
