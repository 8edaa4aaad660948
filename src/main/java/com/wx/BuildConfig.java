package com.wx;

/**
 * 自动生成，记录着构建对象的信息
 */
public final class BuildConfig {
	public static final boolean DEBUG = true;
}
