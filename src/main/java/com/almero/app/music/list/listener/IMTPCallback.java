/*
 * Three MTP events: connect, disconnect, and any file insert, update or delete.
 */
package com.almero.app.music.list.listener;

public interface IMTPCallback extends IBroadcastCallback {
	void onMTPConnected();
	void onMTPDisConnected();
	void onMTPFileModified();
}
