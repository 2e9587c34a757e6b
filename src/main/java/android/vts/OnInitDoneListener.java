/*
 * Callback invoked, with no arguments, when initialization has finished.
 */
package android.vts;

public interface OnInitDoneListener {
	public void OnInitDone();
}
