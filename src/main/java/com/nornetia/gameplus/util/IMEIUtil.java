package com.nornetia.gameplus.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtil {

	/**
	 * The device id, or null when the device has none or doesn't give it out.
	 */
	public static String getImei(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
