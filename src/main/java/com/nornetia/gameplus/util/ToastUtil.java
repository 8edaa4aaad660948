/*
 * The text and resource overloads all pass into the four-argument showMessage, which posts the
 * toast to the main thread.
 */
package com.nornetia.gameplus.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread: each is posted to the main looper.
 */
public class ToastUtil {
	/**
	 * Bound to the main looper when the class loads, so the Runnable runs on the UI thread even
	 * when showMessage is called from a worker thread.
	 */
	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showMessage(Context context, String message) {
		showMessage(context, message, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId) {
		// The resource string is resolved on the calling thread, before the post.
		showMessage(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId, int duration) {
		showMessage(context, context.getString(resId), duration);
	}

	public static void showMessage(final Context context, final String message, final int duration) {
		mainHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}
}
