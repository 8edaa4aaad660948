package com.game.app;

import android.app.Activity;
import android.content.Context;

import engine.base.TextInputParams;

import platform.api.PlatformApi;

import runtime.GameRuntime;

/**
 * Holds the engine for the game activity: its size, its runtime and its state, and hands the
 * engine's text requests to the bound input.
 */
public final class EngineManager {
	public static final String CREATED = "created";
	public static final String RUNNING = "running";
	public static final String PAUSED = "paused";
	public static final String STOPPED = "stopped";
	public static final String DESTROYED = "destroyed";

	private static final EngineManager instance = new EngineManager();

	public static PlatformApi platformFactory = null;

	private Activity activity = null;
	private int width, height;
	private GameRuntime runtime = null;
	private String state = null;

	public static EngineManager getInstance() {
		return instance;
	}

	public void init(Activity activity, int width, int height) {
		this.activity = activity;
		this.width = width;
		this.height = height;
		state = CREATED;
	}

	public void start() {
		state = RUNNING;
	}

	public void resume() {
		if (state != null && !DESTROYED.equals(state)) {
			state = RUNNING;
		}
	}

	public void pause() {
		if (RUNNING.equals(state)) {
			state = PAUSED;
		}
	}

	public void stop() {
		if (state != null && !DESTROYED.equals(state)) {
			state = STOPPED;
		}
	}

	public void destroy() {
		state = DESTROYED;
		runtime = null;
		activity = null;
	}

	public Context getContext() {
		return activity;
	}

	public void attach(GameRuntime runtime) {
		this.runtime = runtime;
	}

	public GameRuntime getRuntime() {
		return runtime;
	}

	public String getState() {
		return state;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** The engine asks for text: the bound input opens its editor on the main thread. */
	public void requestTextInput(TextInputParams params) {
		InputBinder.show(params);
	}
}
