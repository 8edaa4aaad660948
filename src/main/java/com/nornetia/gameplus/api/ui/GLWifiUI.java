/*
 * Shows a WifiDialog on the given activity when NetworkDetector reports no Wi-Fi; otherwise it
 * does nothing.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;

import com.nornetia.gameplus.network.NetworkDetector;
import com.nornetia.gameplus.ui.support.WifiDialog;
import com.wx.R;

/**
 * 当需要使用wifi网络，但当前实际为其他网络时，使用该类提醒用户
 */
public class GLWifiUI {

	public static void checkWifi(Activity act){
		if(!NetworkDetector.checkWifi(act)){
			new WifiDialog(act, R.style.gl_dialog_share).show();
		}
	}
}
