/*
 * Callback that receives an integer code for each detected gesture.
 */
package android.vts;

public interface OnGestureDetectedListener {
	public void OnGestureDetected(int gesture);
}
