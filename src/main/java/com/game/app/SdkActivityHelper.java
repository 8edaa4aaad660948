package com.game.app;

import android.app.Activity;

/** Keeps the activity the game's SDKs work on. */
public final class SdkActivityHelper {
	private static Activity activity = null;

	public static void init(Activity gameActivity) {
		activity = gameActivity;
	}

	public static Activity getActivity() {
		return activity;
	}
}
