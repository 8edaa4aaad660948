/*
 * Formats a timestamp given in seconds as "yyyy-MM-dd HH:mm" in the default time zone.
 */
package com.nornetia.gameplus.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *<p>Description: 日期格式转换工具类</p>
 */
public class DateFormatter {
	
	private static final String PATTERN="yyyy-MM-dd HH:mm";

	public static String format(String dateTime){
		String result = "";
		try {
			// Appending "000" turns seconds into milliseconds ("90" becomes 90000); input that
			// fails to parse returns an empty result.
			result = new SimpleDateFormat(PATTERN).format(new Date(Long.parseLong(dateTime+"000")));
		} catch (NumberFormatException e) {
		}
		return result;
	}
}
