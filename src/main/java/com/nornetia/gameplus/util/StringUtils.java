package com.nornetia.gameplus.util;

import android.net.Uri;

public class StringUtils {

	/**
	 * Null or empty.
	 */
	public static boolean isNull(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Null, empty or only white space.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * The last segment of the URL's path, e.g. "a.apk" for "http://host/dl/a.apk?v=2".
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return null;
		}
		return Uri.parse(url).getLastPathSegment();
	}
}
