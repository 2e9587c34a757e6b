/*
 * Reports a menu selection by menu id, a done flag and an untyped Object payload.
 */
package com.almero.app.music.list.listener;

public interface ISelectMenuCallback {
	void onSelectMenuResult(int menuid, boolean done, Object object);
}
