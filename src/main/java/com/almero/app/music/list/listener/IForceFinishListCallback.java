/*
 * broadcastType is one MusicListCallbackRegister bit naming the eject, mount or finish event.
 */
package com.almero.app.music.list.listener;

import android.content.Intent;

public interface IForceFinishListCallback extends IBroadcastCallback {
	void onForceFinish(int broadcastType, Intent intent);
}
