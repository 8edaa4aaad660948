/*
 * Reads application meta-data and the version name from the package manager. getMetaData backs the
 * channel code, which initMarketCode caches once for getMarketCode() to return, and getVersion
 * trims the version name.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Manifest中meta-data相关操作
 * 
 */
public class ManifestUtil {
	/**
	 * 渠道号
	 */
	private static String marketCode = null;

	/**
	 * 获取apk的版本号 currentVersionName
	 * 
	 * @param ctx
	 * @return
	 */
	private static String getApkVersionName(Context ctx) {
		String versionName = null;
		// Any failure leaves versionName null.
		try {
			PackageManager packMan = ctx.getPackageManager();
			PackageInfo packageInfo = packMan.getPackageInfo(ctx.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

	public static String getMarketCode() {
		return marketCode;
	}

	/**
	 * 从Manifest获取渠道号
	 * 
	 * @return
	 */
	public static String getMarketCode(Context context) {
		String value = getMetaData(context, "APPLICATION_CHANNEL");
		if (value == null) {
			// "A000" is the fallback when the APPLICATION_CHANNEL key is absent.
			return "A000";
		}else{
			return value;
		}
	}

	public static String getMetaData(Context context, String key) {
		try {
			// Any exception, including an app with no meta-data bundle, yields null; non-string
			// values are converted with toString.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);

			/**
			 * 读取指定的meta-data
			 */
			Object value = appInfo.metaData.get(key);
			if (value != null) {
				return value.toString();
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * apk版本名中"_"之前的部分
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getVersion(Context ctx) {
		String version = getApkVersionName(ctx);
		String clientVer = null;
		if (version == null) {
			clientVer = null;
		} else {
			if (version.indexOf("_") >= 0) {
				// Keeps only the text before the first underscore: "2.1.0_beta" becomes "2.1.0".
				version = version.substring(0, version.indexOf("_"));
			}
			clientVer = version;
		}
		return clientVer;
	}

	public static void initMarketCode(Context c) {
		// Only the first call reads the manifest; before it, getMarketCode() returns null.
		if (marketCode == null) {
			marketCode = getMarketCode(c);
		}
	}
}
