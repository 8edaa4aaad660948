/*
 * Holds the app's custom permission name as a string constant.
 */
package com.wx;

/** 自动生成，项目的AndroidManifest配置文件信息保存的数据载体 */
public final class Manifest {
	/** 权限列表数据载体 */
	public static final class permission {
		public static final String JPUSH_MESSAGE="com.wx.permission.JPUSH_MESSAGE";
	}
}
