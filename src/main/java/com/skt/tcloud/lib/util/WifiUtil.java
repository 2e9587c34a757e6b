/*
 * Supplies a device identifier and the Wi-Fi IP address, caching both in Global so later calls
 * skip the system services.
 */
package com.skt.tcloud.lib.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.skt.tcloud.lib.Global;

public final class WifiUtil {

	private static final String LOG_TAG = WifiUtil.class.getSimpleName();

	public static String getDeviceUniqueId(Context ctx) {
		return SystemUtil.getIMEI(ctx);
	}

	public static String getWifiIpAddress(Context context) {
		String result = "oops, no ip";

		// A cached non-empty address is returned at once. Otherwise the text of DhcpInfo is split
		// on spaces, and the token after "ipaddr" is cached and returned; if no such token exists,
		// the placeholder text is returned.
		if(Global.getIpAddress() == null || "".equals(Global.getIpAddress()))
		{
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = wm.getDhcpInfo();

			String dhcpInfo = dhcp.toString();
			String[] dhcpInfos = dhcpInfo.split(" ");

			for (int i=0; i<dhcpInfos.length; i++)
			{
				if (dhcpInfos[i].equals("ipaddr"))
				{
					result = dhcpInfos[i+1];
					Global.setIpAddress(result);

					return result;
				}
			}

			return result;
		}
		else
		{
			result = Global.getIpAddress();
			return result;
		}
	}

	public static String getDeviceID(Context ctx) {
		// Any non-null cached value is returned. Otherwise the IMEI is stored in Global's MAC
		// address slot and returned from there.
		if (Global.getMacAddress() != null) {
			return Global.getMacAddress();
		} else {
			String deviceID = SystemUtil.getIMEI(ctx);
			LogUtil.i(LOG_TAG, "DeviceID : " + deviceID);

			Global.setMacAddress(deviceID);

			return Global.getMacAddress();
		}
	}

}
