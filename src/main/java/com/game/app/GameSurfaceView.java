package com.game.app;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the engine draws on.
 */
public class GameSurfaceView extends SurfaceView {

	public GameSurfaceView(Context context) {
		super(context);
		setFocusable(true);
	}

	/** Keeps the screen on while the game shows. */
	public void resume() {
		setKeepScreenOn(true);
	}
}
