/*
 * Lets callers switch the shared CommonSetting.Log.IS_SHOW flag, which LogUtil checks on every log
 * call to pick its output format.
 */
package com.skt.tcloud.lib.setting;

import com.skt.tcloud.lib.CommonSetting;
import com.skt.tcloud.lib.TcloudLibSettingAPI;

public class TcloudLibSetting implements TcloudLibSettingAPI {
	@Override
	public void setLogVisiable(boolean isVisialbe) {
		CommonSetting.Log.IS_SHOW = isVisialbe;
	}
	
	public static TcloudLibSettingAPI newInstance(){
		return new TcloudLibSetting();
	}
}
