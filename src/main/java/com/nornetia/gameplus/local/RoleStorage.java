/*
 * Persists the user id and session id held by GamePlus to a file with Java serialization and loads
 * them back. storeRole writes the id first and the sid second, and restoreRole reads them in that
 * order, so the two methods must change together. Both are synchronized on the class and report
 * failure as false.
 */
package com.nornetia.gameplus.local;

import com.nornetia.gameplus.GamePlus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class RoleStorage {
	public static synchronized boolean restoreRole(File fileLocation) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(fileLocation));
			// If a null was stored, toString throws. The general catch turns that into false, and
			// GamePlus keeps its old values.
			String userId = ois.readObject().toString();
			String userSid = ois.readObject().toString();
			// The setters run only after both reads succeed, so a failed restore never changes
			// just one of the two values.
			GamePlus.setUserId(userId);
			GamePlus.setUserSid(userSid);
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

	public static synchronized boolean storeRole(File fileLocation) {
		// Missing parent directories are created first; if creation fails, false is returned.
		if (!fileLocation.getParentFile().exists()) {
			if (!fileLocation.getParentFile().mkdirs()) {
				return false;
			}
		}

		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(fileLocation));
			oos.writeObject(GamePlus.getUserId());
			oos.writeObject(GamePlus.getUserSid());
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
		// Reached only when an exception was caught.
		return false;
	}
}
