/*
 * Play state or track changes pass the intent; queue changes pass the size, -1 when absent.
 */
package com.almero.app.music.list.listener;

import android.content.Intent;

public interface IPlayStatusCallback extends IBroadcastCallback {
	void onPlayingStatusChanged(Intent intent);
	void onPlayingQueueChanged(int queuesize);
}
