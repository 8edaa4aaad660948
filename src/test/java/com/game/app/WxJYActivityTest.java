/*
 * Robolectric tests that build a WxJYActivity and check what it wires up: the engine singleton's
 * state and context, server and SDK settings, a screen-off receiver, and a view tree holding a
 * game surface and a hidden text input. The second test sends a text request through the engine,
 * follows it into the input and the soft keyboard, and checks that edits come back into the
 * request's params. The third drives pause, stop, restart, screen broadcasts, a configuration
 * change and destroy, reading the engine's state after each step. The tests share process-wide
 * singletons (EngineManager, GameRuntime, Tracker), so the first test resets what an earlier start
 * may have left on before building its activity.
 */
package com.game.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.wx.WxJYActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import engine.base.TextInputParams;
import engine.net.config.ServerConfig;
import platform.api.PlatformApi;
import runtime.GameRuntime;
import sdk.core.config.client.Settings;
import sdk.core.tracking.Tracker;

@RunWith(RobolectricTestRunner.class)
public class WxJYActivityTest {

	/**
	 * Returns the first child of the activity's content frame as a RelativeLayout; the tests
	 * expect the game surface at index 0 of it and the text input at index 1.
	 */
	private RelativeLayout root(WxJYActivity activity) {
		return (RelativeLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startInitsEngineAndSdkOnce() throws Exception {
		// what an earlier test's start left on
		Tracker.instance.setEnabled(false);
		// GameRuntime keeps its started flag across tests in the same process, so it is cleared by
		// reflection to let the isStarted assertion below show that this setup started it.
		Field started = GameRuntime.class.getDeclaredField("started");
		started.setAccessible(true);
		started.set(GameRuntime.instance, false);
		// setup() runs create, start and resume, so the engine is expected to be RUNNING when it
		// returns.
		ActivityController<WxJYActivity> controller = Robolectric.buildActivity(WxJYActivity.class).setup();
		WxJYActivity activity = controller.get();
		EngineManager engine = EngineManager.getInstance();

		assertEquals(EngineManager.RUNNING, engine.getState());
		assertSame(activity, engine.getContext());
		// The engine's reported size must be wider than tall, or square.
		assertTrue(engine.getWidth() >= engine.getHeight());
		assertEquals("http://203.0.113.1:8038", ServerConfig.getInstance().getServerUrl());
		assertSame(activity, SdkActivityHelper.getActivity());
		assertSame(activity, PlatformApi.getContext());
		assertEquals(credentials.data.Credentials.clientSecret, Settings.clientSecret);
		assertSame(PlatformApi.defaultFactory, EngineManager.platformFactory);
		assertSame(GameRuntime.instance, engine.getRuntime());
		assertTrue(GameRuntime.instance.isStarted());
		assertTrue(Tracker.instance.isEnabled());
		// After setup exactly one registered receiver matches screen-off; the lifecycle test
		// checks that the count drops to zero after destroy.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());

		RelativeLayout root = root(activity);
		assertTrue(root.getChildAt(0) instanceof GameSurfaceView);
		CustomInput input = (CustomInput) root.getChildAt(1);
		assertEquals(View.GONE, input.getVisibility());
		assertEquals(1, input.getLayoutParams().width);
	}

	@Test
	public void engineTextRequestGoesThroughTheInput() {
		WxJYActivity activity = Robolectric.buildActivity(WxJYActivity.class).setup().get();
		CustomInput input = (CustomInput) root(activity).getChildAt(1);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The params carry a two-character text, a cursor at 2 (the end of that text), a text
		// input type and a boolean the test does not assert on.
		TextInputParams params = new TextInputParams("名字", 2, InputType.TYPE_CLASS_TEXT, true);

		// The request takes effect only after the main looper runs, so the looper is idled before
		// the input's text, selection, type and keyboard are read.
		EngineManager.getInstance().requestTextInput(params);
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, input.getVisibility());
		assertEquals("名字", input.getText().toString());
		assertEquals(2, input.getSelectionStart());
		assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		// Editing goes through the input's own InputConnection, as a keyboard would: "abc"
		// committed at cursor 2 gives a 5-character text with the cursor at 5, and the batch edit
		// is expected to copy text, selection and a change count back into params.
		InputConnection connection = input.onCreateInputConnection(new EditorInfo());
		connection.beginBatchEdit();
		connection.commitText("abc", 1);
		connection.endBatchEdit();
		assertEquals("名字abc", params.getText());
		assertEquals(5, params.getSelection());
		assertTrue(params.getChanges() > 0);

		// This editor action is expected to hide the soft keyboard again.
		input.onEditorAction(6);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		// Back pressed on the input marks the request as cancelled in its params.
		input.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(params.isCancelled());
	}

	@Test
	public void lifecycleAndScreenBroadcastsDriveTheEngine() {
		ActivityController<WxJYActivity> controller = Robolectric.buildActivity(WxJYActivity.class).setup();
		WxJYActivity activity = controller.get();
		EngineManager engine = EngineManager.getInstance();
		Context app = RuntimeEnvironment.getApplication();
		View content = root(activity);
		// The surface is expected to keep the screen on while the game shows.
		assertTrue(((GameSurfaceView) root(activity).getChildAt(0)).getKeepScreenOn());

		// Pause and stop move the engine to STOPPED; restart through resume brings it back to
		// RUNNING.
		controller.pause().stop();
		assertEquals(EngineManager.STOPPED, engine.getState());
		controller.restart().start().resume();
		assertEquals(EngineManager.RUNNING, engine.getState());

		// Screen-off reaches the receiver registered at start; the engine is only paused, not
		// stopped.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertEquals(EngineManager.PAUSED, engine.getState());
		// a locked screen that comes on waits for the user
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		// With the keyguard in restricted input mode, screen-on leaves the engine paused; the
		// user-present broadcast that follows an unlock resumes it.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ShadowLooper.idleMainLooper();
		assertEquals(EngineManager.PAUSED, engine.getState());
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ShadowLooper.idleMainLooper();
		assertEquals(EngineManager.RUNNING, engine.getState());

		// The content view is replaced before a landscape change; the activity is expected to put
		// its own root back, so the same RelativeLayout is found again.
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		activity.setContentView(new View(activity));
		activity.onConfigurationChanged(landscape);
		assertSame(content, root(activity));

		// Destroy moves the engine to DESTROYED and unregisters the screen receiver, so no
		// receiver matches screen-on afterwards.
		controller.pause().stop().destroy();
		assertEquals(EngineManager.DESTROYED, engine.getState());
		assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).size());
	}
}
