/*
 * Fixed files under Config.FILE_LOCAL's storage folder for role, cache, user and prompt data, each
 * path built once when the class loads.
 */
package com.nornetia.gameplus.local;

import com.nornetia.gameplus.config.Config;

import java.io.File;

/**
 * 本地存储文件
 */
public class StorageConfig {
	public static final File STORAGE_ROLE_FILE = new File(Config.FILE_LOCAL, "storage/role");
	public static final File STORAGE_CACHE_FILE = new File(Config.FILE_LOCAL, "storage/cache");
	public static final File STORAGE_USER_FILE = new File(Config.FILE_LOCAL, "storage/user");
	public static final File STORAGE_USERPROMPT_FILE = new File(Config.FILE_LOCAL, "storage/userprompt");
}
