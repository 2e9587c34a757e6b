package com.skt.tcloud.lib.util;

import android.os.Build;

import com.skt.tcloud.lib.CommonSetting;
import com.skt.tcloud.lib.Model;

/**
 * The handset model name sent to the server.
 */
public final class ModelUtil {

	public static String getModelName() {
		return Build.MODEL;
	}

	/**
	 * With CommonSetting.IS_FAKE_MODEL a registered handset's name is sent in place of this one.
	 */
	public static String getModelNameForLogin() {
		return CommonSetting.IS_FAKE_MODEL ? Model.Almero.VEGA_LTE3 : getModelName();
	}
}
