package com.wx.push;

/**
 * Whether the screen that takes custom push messages is in front; MyReceiver relays them only then.
 */
public class MainActivity {
	public static boolean isForeground = false;
}
