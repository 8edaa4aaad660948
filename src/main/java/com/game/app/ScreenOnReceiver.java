package com.game.app;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Resumes the engine when the screen comes on unlocked; a locked screen waits for the user. */
public final class ScreenOnReceiver extends BroadcastReceiver {
	private final Activity activity;

	public ScreenOnReceiver(Activity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		KeyguardManager keyguard = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
		if (!keyguard.inKeyguardRestrictedInputMode()) {
			EngineManager.getInstance().resume();
		}
	}
}
