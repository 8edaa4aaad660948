package com.game.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Pauses the engine when the screen goes off. */
public final class ScreenOffReceiver extends BroadcastReceiver {

	public ScreenOffReceiver(Activity activity) {
	}

	public void onReceive(Context context, Intent intent) {
		EngineManager.getInstance().pause();
	}
}
