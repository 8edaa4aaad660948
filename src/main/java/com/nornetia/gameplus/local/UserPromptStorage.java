/*
 * Saves and loads the three recent account names of UserPrompt in one fixed file using Java
 * serialization. They are written as first, second and third and read back in that order. restore
 * returns null on any failure, including a missing file, rather than an empty prompt. delete
 * removes the file. All methods are synchronized on the class, so reads, writes and deletes never
 * interleave.
 */
package com.nornetia.gameplus.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class UserPromptStorage {

	/**
	 * The three latest account names, newest first; "" for an empty place.
	 */
	public static class UserPrompt {
		public String firstUser = "";
		public String secondUser = "";
		public String thirdUser = "";
	}

	public static synchronized UserPrompt restore() {
		// Returned only when all three reads succeed; on any failure the caller gets null, not
		// this empty prompt.
		UserPrompt userPrompt = new UserPrompt();
		ObjectInputStream ois = null;
		try {
			File fileLocation = StorageConfig.STORAGE_USERPROMPT_FILE;
			ois = new ObjectInputStream(new FileInputStream(fileLocation));
			// A stored null makes toString throw, which ends in a null result.
			String firstUser = ois.readObject().toString();
			String secondUser = ois.readObject().toString();
			String thirdUser = ois.readObject().toString();

			userPrompt.firstUser = firstUser;
			userPrompt.secondUser = secondUser;
			userPrompt.thirdUser = thirdUser;

			return userPrompt;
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
		File fileLocation = StorageConfig.STORAGE_USERPROMPT_FILE;
		// When the path is missing or is a directory, nothing is deleted and the result is false.
		if (fileLocation.isFile() && fileLocation.exists()) {
			return fileLocation.delete();
		}

		return false;
	}

	public static synchronized boolean store(UserPrompt userPrompt) {
		// The fields are written exactly as they are, so a null field is stored as null and makes
		// a later restore return null.
		return store(userPrompt.firstUser, userPrompt.secondUser, userPrompt.thirdUser);
	}
	
	public static synchronized boolean store(String firstUser, String secondUser,
			String thirdUser) {
		File fileLocation = StorageConfig.STORAGE_USERPROMPT_FILE;
		if (!fileLocation.getParentFile().exists()) {
			if (!fileLocation.getParentFile().mkdirs()) {
				return false;
			}
		}

		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates the existing file before the three names are written.
			oos = new ObjectOutputStream(new FileOutputStream(fileLocation));
			oos.writeObject(firstUser);
			oos.writeObject(secondUser);
			oos.writeObject(thirdUser);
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
