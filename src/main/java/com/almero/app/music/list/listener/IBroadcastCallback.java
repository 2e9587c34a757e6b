/*
 * Empty marker type that MusicListCallbackRegister holds and casts to specific listener
 * interfaces.
 */
package com.almero.app.music.list.listener;

public interface IBroadcastCallback {
	
}
