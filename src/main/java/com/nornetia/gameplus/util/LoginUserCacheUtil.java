/*
 * Keeps a start-guide flag in a static string; isStartGuide is true only when it equals exactly
 * "1", and clear resets it.
 */
package com.nornetia.gameplus.util;

/**
 * 
 *<p>Description: 缓存登录用户信息</p>
 */
public class LoginUserCacheUtil {
	
	private static String startGuide = "";

	public static void clear() {
		startGuide = "";
	}
	
	/**
	 * 是否需要启动指南
	 * 
	 * @return
	 */
	public static boolean isStartGuide(){
		if( "1".equals(startGuide) ){
			return true;
		}
		return false;
	}

	public static void setStartGuide(String startGuide) {
		LoginUserCacheUtil.startGuide = startGuide;
	}
	
}
