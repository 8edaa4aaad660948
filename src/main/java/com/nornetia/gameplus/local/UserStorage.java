/*
 * Keeps one account name and password in a fixed file through Java serialization, written as name
 * then password and read back in that same order. restore gives a filled UserInfo, or null on any
 * failure. delete removes the file. store accepts either a UserInfo or the two strings. All
 * methods synchronize on the class.
 */
package com.nornetia.gameplus.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserStorage {

	/**
	 * Both fields stay null until restore fills them.
	 */
	public static class UserInfo {
		public String userName;
		public String password;
	}

	public static synchronized UserInfo restore() {
		UserInfo userInfo = new UserInfo();
		ObjectInputStream ois = null;
		try {
			File fileLocation = StorageConfig.STORAGE_USER_FILE;
			ois = new ObjectInputStream(new FileInputStream(fileLocation));
			// A stored null makes toString throw, and the caller gets null instead of a partly
			// filled UserInfo.
			String username = ois.readObject().toString();
			String password = ois.readObject().toString();

			userInfo.userName = username;
			userInfo.password = password;

			return userInfo;
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (ois != null)
					ois.close();
			} catch (IOException e) {
			}
		}
	}

	public static synchronized boolean delete() {
		File fileLocation = StorageConfig.STORAGE_USER_FILE;
		// When the path is missing or is a directory, nothing is deleted and the result is false.
		if (fileLocation.isFile() && fileLocation.exists()) {
			return fileLocation.delete();
		}

		return false;
	}

	public static synchronized boolean store(UserInfo userInfo) {
		// Null fields are written as null, which makes a later restore return null.
		return store(userInfo.userName, userInfo.password);
	}
	
	public static synchronized boolean store(String username, String password) {
		File fileLocation = StorageConfig.STORAGE_USER_FILE;
		// Missing parent directories are created first; if creation fails, false is returned
		// before writing.
		if (!fileLocation.getParentFile().exists()) {
			if (!fileLocation.getParentFile().mkdirs()) {
				return false;
			}
		}

		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates any existing file before the new pair is written.
			oos = new ObjectOutputStream(new FileOutputStream(fileLocation));
			oos.writeObject(username);
			oos.writeObject(password);
			return true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (Exception e) {
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
			}
		}
		// Reached only after one of the catches above.
		return false;
	}
}
