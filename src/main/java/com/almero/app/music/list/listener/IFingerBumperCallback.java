package com.almero.app.music.list.listener;

import android.content.Intent;

/**
 * Receives finger bumper backup requests and running-state changes as broadcast callbacks.
 */
public interface IFingerBumperCallback extends IBroadcastCallback{
	/**
	 * 핑거범퍼 백업요청을 수신 할 때 콜백
	 */
	public void onSecretboxBackupRequest(Intent intent);
	
	/**
	 * 핑거범퍼가 상태 변화 되었음을 알리는 콜백
	 * @param running TRUE - 실행된 상태
	 * 				  FALSE - 중지된 상태
	 */
	public void onFingerBumperStateChange(boolean running);
}
