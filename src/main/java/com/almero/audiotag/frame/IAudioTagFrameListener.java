/*
 * Callback that receives a read result with its code and then exposes both.
 */
package com.almero.audiotag.frame;

public interface IAudioTagFrameListener {

	public void onEndReadFrame(Object result, int resultCode);

	public Object getResultData();

	public int getResultCode();
}
