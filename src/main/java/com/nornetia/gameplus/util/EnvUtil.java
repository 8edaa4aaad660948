/*
 * Holds the application context and chooses which server domains Config uses. initEnv is
 * synchronized and guarded by a flag: on its first call it stores the context that
 * getApplicationContext later returns, then reads the ENV manifest meta-data to set Config.DOMAIN,
 * Config.WEB_DOMAIN and Assembly.releaseCode. changeServer switches the domains at runtime by name
 * and then opens the login UI.
 */
package com.nornetia.gameplus.util;

import android.app.Activity;
import android.content.Context;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.ui.GLLoginUI;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;

/**
 * 
 *<p>Description: 变量设置</p>
 */
public class EnvUtil {
	private static boolean ENV_SETTING_FLAG = false;
	private static Context mContext;


	/**
	 * 切换到指定environment
	 * 
	 * @param activity
	 * @param callback
	 * @param env
	 */
	public static void changeServer(Activity activity , GLUserCB callback , String env) {
		// An unknown env name leaves Config unchanged but still opens the login screen.
		if (env.equals("inner")) {
			Config.DOMAIN = "http://test.platform.example";
			Config.WEB_DOMAIN = "http://m.test.platform.example";
		} else if (env.equals("formal")) {
			Config.DOMAIN = "http://api.platform.example";
			Config.WEB_DOMAIN = "http://m.platform.example";
		} else if (env.equals("qa")) {
			Config.DOMAIN = "http://qa.platform.example";
			Config.WEB_DOMAIN = "http://m.qa.platform.example";
		}
		GLLoginUI.show(activity, callback,  false);
	}

	public static Context getApplicationContext() {
		return mContext;
	}

	/**
	 * 启用环境
	 */
	public synchronized static void initEnv(Context c) {
		// Later calls are ignored, so the first context passed stays in use.
		if (!ENV_SETTING_FLAG) {
			mContext = c;

			String metaValue = ManifestUtil.getMetaData(mContext, "ENV");
			if (metaValue != null) {
				// Compared case-insensitively; a missing or unknown ENV value keeps the current
				// Config values yet still marks setup as done.
				if ("qa".equals(metaValue.toLowerCase())) {
					Config.DOMAIN = "http://qa.platform.example";
					Config.WEB_DOMAIN = "http://m.qa.platform.example";
					Assembly.releaseCode = true;
				} else if ("release".equals(metaValue.toLowerCase())) {
					Config.DOMAIN = "http://api.platform.example";
					Config.WEB_DOMAIN = "http://m.platform.example";
					Assembly.releaseCode = true;
				} else if ("develop".equals(metaValue.toLowerCase())) {
					Config.DOMAIN = "http://test.platform.example";
					Config.WEB_DOMAIN = "http://m.test.platform.example";
					Assembly.releaseCode = false;
				}
			}

			ENV_SETTING_FLAG = true;
		}
	}
}
