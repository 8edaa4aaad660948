package com.game.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Resumes the engine when the user unlocks the screen. */
public final class UserPresentReceiver extends BroadcastReceiver {

	public UserPresentReceiver(Activity activity) {
	}

	public void onReceive(Context context, Intent intent) {
		EngineManager.getInstance().resume();
	}
}
