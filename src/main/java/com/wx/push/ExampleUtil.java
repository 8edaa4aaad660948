package com.wx.push;

public class ExampleUtil {
	/** Null, empty or blank. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
