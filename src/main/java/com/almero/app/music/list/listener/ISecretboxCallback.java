package com.almero.app.music.list.listener;

import android.content.Intent;

/**
 * 시크릿박스를 통한 파일 추가 및 동기화 과정의 브로드케스트를 수신하는 콜백 인터페이스.
 */

public interface ISecretboxCallback extends IBroadcastCallback{
	/**
	 * 시크릿박스로 부터 <b>백업이 시작됨을 알리는</b> 브로드케스트 수신시 콜백
	 */
	public void onSecretboxTransferStart(Intent intent);
	
	/**
	 * 시크릿박스로 부터 <b>백업이 진행 되고 있음을 알리는</b> 브로드케스트 수신시 콜백
	 */
	public void onSecretboxTransfering(Intent intent);
	
	/**
	 * 시크릿박스로 부터 <b>백업이 완료되었음을 알리는</b> 브로드케스트 수신시 콜백
	 */
	public void onSecretboxTransferOver(Intent intent);
}
