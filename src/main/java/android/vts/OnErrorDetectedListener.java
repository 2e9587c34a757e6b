/*
 * Callback that receives an integer error code when an error is detected.
 */
package android.vts;

public interface OnErrorDetectedListener {
	public void OnErrorDetected(int errorcode);
}
