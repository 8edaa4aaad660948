/*
 * Reports network reachability from Android system services in three independent, stateless
 * checks. One check is availability of the active network, one is whether the mobile or Wi-Fi link
 * is connected or connecting, and one is whether the Wi-Fi radio is switched on.
 */
package com.nornetia.gameplus.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class NetworkDetector
{
	/**
	 * 检测网络连接是否可用
	 * 
	 * @param context
	 * @return 网络可用
	 */
	public static boolean detect(Context context)
	{
		// A missing ConnectivityManager is treated as no network.
		ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		{
			return false;
		}
		else
		{
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network, which yields
			// false.
			return networkInfo != null && networkInfo.isAvailable();
		}
	}

	/** 网络连接是否连接 */
	public static boolean checkNet(Context context)
	{
		// A device without a mobile or Wi-Fi radio has no NetworkInfo of that type.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo gprs1 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo gprs2 = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		NetworkInfo.State mobile = gprs1 == null ? null : gprs1.getState();
		NetworkInfo.State wifi = gprs2 == null ? null : gprs2.getState();

		// CONNECTING counts as connected, so true can be returned before a link is usable.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
		{
			// Connected
			return true;
		}

		return false;
	}

	/** wifi网络是否打开 */
	public static boolean checkWifi(Context context)
	{
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		int wifiState = wifi.getWifiState();

		// Every state except DISABLED, including ENABLING, DISABLING and UNKNOWN, returns true.
		if (wifiState != WifiManager.WIFI_STATE_DISABLED)
		{
			return true;
		}

		return false;
	}
}
