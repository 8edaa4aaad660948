/*
 * Hosts the game and its text input. The first onCreate registers three screen-state receivers,
 * measures the display, hands the long and short sides to EngineManager, runs the SDK setup and
 * starts the engine. The content view is a RelativeLayout holding a GameSurfaceView at child 0 and
 * a 1x1 CustomInput that starts hidden and is bound through InputBinder. Resume, stop and destroy
 * are forwarded to EngineManager, and onDestroy also unregisters the receivers. onResume reads the
 * surface view from rootLayout, so it depends on onCreate having built the layout.
 */
package com.game.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

public class WxActivity extends Activity {
	private RelativeLayout rootLayout = null;
	private int maxSize, minSize;
	/**
	 * Guards the one-time setup block within this activity instance.
	 */
	private boolean initialized = false;

	private final BroadcastReceiver screenOffReceiver = new ScreenOffReceiver(this);
	private final BroadcastReceiver userPresentReceiver = new UserPresentReceiver(this);
	private final BroadcastReceiver screenOnReceiver = new ScreenOnReceiver(this);

	public void onCreate(Bundle savedInstanceState) {
		Log.e("onCreate", "onCreate");

		super.onCreate(savedInstanceState);
		if (!initialized) {
			registerReceiver(screenOffReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
			registerReceiver(userPresentReceiver, new IntentFilter(
					Intent.ACTION_USER_PRESENT));
			registerReceiver(screenOnReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_ON));

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The layout is always sized long side by short side: a 1080x1920 screen gives maxSize
			// 1920 and minSize 1080.
			maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
			minSize = Math.min(metrics.widthPixels, metrics.heightPixels);

			EngineManager.getInstance().init(this, maxSize, minSize);
			initSdk();
			startEngine();
			initialized = true;
		}
		// Runs on every onCreate, outside the guard; createContentView builds the layout only
		// while rootLayout is null.
		setContentView(createContentView());
	}

	protected void onDestroy() {
		// Each receiver registered in onCreate is unregistered here before the engine is
		// destroyed.
		unregisterReceiver(screenOffReceiver);
		unregisterReceiver(screenOnReceiver);
		unregisterReceiver(userPresentReceiver);

		EngineManager.getInstance().destroy();
		super.onDestroy();
	}

	public void onLowMemory() {
		engine.base.DebugLog.log("Low Memory");
	}

	protected void onResume() {
		EngineManager.getInstance().resume();
		((GameSurfaceView) this.rootLayout.getChildAt(0)).resume();
		super.onResume();
	}

	protected void onStop() {
		EngineManager.getInstance().stop();

		super.onStop();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Only landscape re-sets the content view, and it is the same rootLayout once built.
			setContentView(createContentView());
		}
		super.onConfigurationChanged(newConfig);
	}

	// Builds the game view with a hidden text input on top, once.
	private View createContentView() {
		if (rootLayout == null) {
			rootLayout = new RelativeLayout(this);
			rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(maxSize,
					minSize));

			GameSurfaceView gameSurfaceView = new GameSurfaceView(this);
			// Added first so it sits at child 0, where onResume expects it.
			rootLayout.addView(gameSurfaceView, maxSize, minSize);

			CustomInput editText = new CustomInput(this);
			editText.setVisibility(View.GONE);
			// The input stays GONE and 1x1 until showEditor makes it visible.
			rootLayout.addView(editText, new RelativeLayout.LayoutParams(1, 1));

			InputBinder.bind(editText);
		}
		return rootLayout;
	}

	public void initSdk() {

		// The network config gets its server address before the SDK is started.
		engine.net.config.ServerConfig.getInstance().setServerUrl("http://203.0.113.1:8038");
		SdkActivityHelper.init(this);
		SdkBootstrap.instance.start();
	}

	public void startEngine() {
		EngineManager.getInstance().start();
	}

}
