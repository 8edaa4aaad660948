/*
 * Saves the CacheManager contents to a file with Java serialization and loads them back.
 * storeCache writes the value map and then the config map, and restoreCache must read them in that
 * same order. Both methods are synchronized on the class, so a store and a restore never overlap.
 * A restore clears the manager first and then re-adds only entries that have a matching config.
 * Failures come back as false rather than as exceptions.
 */
package com.nornetia.gameplus.local;

import com.nornetia.gameplus.local.cache.CacheConfig;
import com.nornetia.gameplus.local.cache.CacheManager;
import com.nornetia.gameplus.log.LogDebugger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;
import java.util.Set;

public class CacheStorage {
	public static synchronized boolean restoreCache(File fileLocation) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(fileLocation));
			Map<String, String> cacheMap = (Map<String, String>) ois
					.readObject();
			Map<String, CacheConfig> cacheConfigMap = (Map<String, CacheConfig>) ois
					.readObject();

			// Clearing happens only after both maps have been read, so a file that cannot be read
			// leaves the current cache untouched.
			CacheManager.clearCache();

			Set<Map.Entry<String, String>> set = cacheMap.entrySet();
			for (Map.Entry<String, String> entry : set) {
				String key = entry.getKey();
				String value = entry.getValue();
				CacheConfig config = cacheConfigMap.get(key);
				// Keys without a config are dropped: values for "a" and "b" with a config only for
				// "a" restore just "a".
				if (config != null) {
					CacheManager.addCache(key, value, config);
				}
			}

			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
	}

	public static synchronized boolean storeCache(File fileLocation) {
		// Missing parent directories are created first; if that fails, false is returned before
		// the file is opened.
		if (!fileLocation.getParentFile().exists()) {
			if (!fileLocation.getParentFile().mkdirs()) {
				return false;
			}
		}

		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates any existing file, so a write that fails partway leaves
			// an incomplete file behind.
			oos = new ObjectOutputStream(new FileOutputStream(fileLocation));
			Map<String, String> cacheMap = CacheManager.getCacheMap();
			Map<String, CacheConfig> cacheConfig = CacheManager
					.getCacheConfigMap();
			oos.writeObject(cacheMap);
			oos.writeObject(cacheConfig);

			return true;
		} catch (FileNotFoundException e) {
			LogDebugger.exception(e.getMessage());
		} catch (IOException e) {
			LogDebugger.exception(e.getMessage());
		} catch (Exception e) {
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
		}

		// Reached only when one of the catches above ran.
		return false;
	}
}
