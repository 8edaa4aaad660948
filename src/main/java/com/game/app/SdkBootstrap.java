package com.game.app;

/** Starts the game's SDKs; they are enabled once started on an activity. */
public final class SdkBootstrap {
	public static final SdkBootstrap instance = new SdkBootstrap();

	private boolean enabled = false;

	public void start() {
		enabled = SdkActivityHelper.getActivity() != null;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
