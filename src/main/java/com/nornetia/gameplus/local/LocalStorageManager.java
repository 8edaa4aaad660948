/*
 * Ties the storage helpers to the fixed file paths in StorageConfig and reports failures only as
 * debug log lines. The cache is refreshed with CacheManager.updateCache before it is stored, and
 * again after a restore succeeds. initialize and clearAllStorage do nothing and always return
 * true.
 */
package com.nornetia.gameplus.local;

import com.nornetia.gameplus.local.cache.CacheManager;
import com.nornetia.gameplus.log.LogDebugger;

public class LocalStorageManager {
	public static boolean initialize() {
		return true;
	}

	public static boolean hasRoleInfo() {
		return StorageConfig.STORAGE_ROLE_FILE.exists();
	}

	public static void restoreRole() {
		boolean b = RoleStorage.restoreRole(StorageConfig.STORAGE_ROLE_FILE);
		if (!b)
			LogDebugger.debug("GameLive", "Can't restore role.");
	}

	public static void restoreCache() {
		boolean b = CacheStorage.restoreCache(StorageConfig.STORAGE_CACHE_FILE);
		if (!b)
			LogDebugger.debug("GameLive", "Can't restore cache.");

		// The refresh runs only after a successful restore, never on an empty or failed one.
		if (b) {
			CacheManager.updateCache();
		}
	}

	public static void storeRole() {
		boolean b = RoleStorage.storeRole(StorageConfig.STORAGE_ROLE_FILE);
		if (!b)
			LogDebugger.debug("GameLive", "Can't store role.");
	}

	public static void storeCache() {
		CacheManager.updateCache();
		boolean b = CacheStorage.storeCache(StorageConfig.STORAGE_CACHE_FILE);
		if (!b)
			LogDebugger.debug("GameLive", "Can't store cache.");
	}

	public static boolean clearAllStorage() {
		return true;
	}
}
