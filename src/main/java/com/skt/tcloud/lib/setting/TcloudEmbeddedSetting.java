package com.skt.tcloud.lib.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.skt.tcloud.lib.TcloudSettingAPI;

/**
 * 실제 T 클라우드 Setting Activity객체 생성 및 이동을 하기위한 class
 */
public class TcloudEmbeddedSetting implements TcloudSettingAPI{
	
	private TcloudEmbeddedSetting() {

	}

	public static TcloudEmbeddedSetting newInstance() {
		return new TcloudEmbeddedSetting();
	}

	@Override
	public void setContactSynchronize(boolean isContactSync) {
		// no OP
	}
	
	@Override
	public boolean getContactSynchronize() {
		// no OP
		return false;
	}

	@Override
	public void setPhotosynchronize(boolean isPhotoSync) {
		// no OP
	}

	@Override
	public boolean getPhotoSynchronize() {
		// no OP
		return false;
	}

	@Override
	public void setMusicSynchronize(boolean isMusicSync) {
		// no OP
	}

	@Override
	public boolean getMusicSynchronize() {
		// no OP
		return false;
	}

	@Override
	public void setVideoSynchronize(boolean isVideoSync) {
		// no OP
	}
	
	@Override
	public boolean getVideoSynchronize() {
		// no OP
		return false;
	}
	
	
	@Override
	public void moveSettingActivity(Context context) {
		Intent intent = new Intent("com.pelridor.tcloud.action.SETTING");
		Uri.Builder builder = new Uri.Builder().scheme("setting");
		intent.setData(builder.build());
		context.startActivity(intent);
	}
}
