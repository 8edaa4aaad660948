package com.game.app;

import engine.base.TextInputParams;

/**
 * Joins the engine's text requests to the hidden edit field.
 */
public final class InputBinder {
	private static CustomInput input = null;

	public static void bind(CustomInput customInput) {
		input = customInput;
	}

	static void show(final TextInputParams params) {
		final CustomInput target = input;
		if (target == null) {
			return;
		}
		target.post(new Runnable() {
			public void run() {
				target.showEditor(params);
			}
		});
	}
}
