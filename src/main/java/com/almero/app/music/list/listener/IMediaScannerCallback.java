/*
 * Media scan notice; started is true for the start action and false on finish.
 */
package com.almero.app.music.list.listener;

import android.content.Intent;

public interface IMediaScannerCallback extends IBroadcastCallback {
	void onMediaScanner(boolean started, Intent intent);
}
