/*
 * Callback that receives the new integer status when a status change is detected.
 */
package android.vts;

public interface OnStatusChangeDetectedListener {
	public void OnStatusChangeDetected(int status);
}
