/*
 * Sends debug output only when one static flag is true, so every method here does nothing
 * otherwise. Tagged methods go to the Android log at debug, info, warn or error level, and the
 * rest print to standard output or print a stack trace.
 */
package com.nornetia.gameplus.log;

import android.util.Log;

import com.nornetia.gameplus.config.Assembly;

public class LogDebugger {
	/**
	 * Copied once when the class loads, so changing the config value later has no effect.
	 */
	private static boolean on = Assembly.showDebugLog;

	public LogDebugger() {
	}

	public static void debug(String TAG, String msg) {
		if (on) {
			Log.d(TAG, msg);
		}
	}

	public static void error(String TAG, String msg) {
		if (on) {
			Log.e(TAG, msg);
		}
	}

	public static void exception(String msg) {
		if (on) {
			System.out.println(msg);
		}
	}

	public static void exception(String msg, Exception e) {
		if (on) {
			System.out.println(msg);
			e.printStackTrace();
		}
	}

	public static void info(String TAG, String msg) {
		if (on) {
			Log.i(TAG, msg);
		}
	}

	public static void print(String msg) {
		if (on) {
			System.out.print(msg);
		}
	}

	public static void println(String msg) {
		if (on) {
			System.out.println(msg);
		}
	}

	public static void println(Class cls, String msg) {
		if (on) {
			System.out.println(cls.getName() + ": " + msg);
		}
	}

	public static void printError(Exception e) {
		if (on) {
			e.printStackTrace();
		}
	}

	public static void warn(String TAG, String msg) {
		if (on) {
			Log.w(TAG, msg);
		}
	}
}
