/*
 * Reads device facts for the current activity: a map of model, SDK level, OS release and screen
 * resolution keyed by the PHONE_ constants, the line-one phone number from TelephonyManager, and
 * an IMEI-based emulator test.
 */
package com.nornetia.gameplus.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.util.HashMap;

/**
 *<p>Description: 获取硬件信息</p>
 */
public class HardwareInfoUtil {

	public static final String PHONE_MODEL="phone_model";

	public static final String PHONE_SDK_VERSION="phone_sdk_version";

	public static final String PHONE_OS_VERSION="phone_os_version";

	public static final String PHONE_RESOLUTION="phone_resolution";

	/**
	 * 获取硬件信息  
	 * @return
	 */
	public static HashMap getHardwareInfo(Activity activity){
		HashMap infos = new HashMap(4);
		WindowManager windowManager =activity.getWindowManager();
		
		// Width then height of the default display, for example "720x1280".
		String resolution = new StringBuilder("")
		.append(windowManager.getDefaultDisplay().getWidth())
		.append("x")
		.append(windowManager.getDefaultDisplay().getHeight())
		.toString();
		
		// Brand and model joined by a colon.
		String model = new StringBuilder("")
		.append(android.os.Build.BRAND)
		.append(":")
		.append(android.os.Build.MODEL)
		.toString();
		
		infos.put(PHONE_MODEL, model);
		infos.put(PHONE_SDK_VERSION, android.os.Build.VERSION.SDK);
		infos.put(PHONE_OS_VERSION, android.os.Build.VERSION.RELEASE);
		infos.put(PHONE_RESOLUTION, resolution);
		return infos;
	}
	
	/**
	 * 获取手机号码 
	 * @return
	 */
	public static String getPhoneNum(Activity activity){
		TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
	
	/**
	 * 是否是模拟器(不安全)
	 * @param activity
	 * @return
	 */
	public static boolean isEmulator(Activity activity){
		String imeiStr = IMEIUtil.getImei(activity);
		// A null IMEI, or one equal to the fixed string shown, is reported as an emulator; any
		// other value is reported as a device.
		if(null == imeiStr
				|| imeiStr.equals("000000000000000")){
			return true;
		}else{
			return false;
		}
	}
}
