/*
 * Callback that receives an integer status when detection starts.
 */
package android.vts;

public interface OnDetectionStartListener {
	public void OnDetectionStart(int status);
}
