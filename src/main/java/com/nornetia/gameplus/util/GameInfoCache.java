/*
 * Keeps one static current game that all callers share; it is null until assigned.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.model.Game;

/**
 * 缓存当前游戏信息
 */
public class GameInfoCache {
	private static Game currentGame = null;

	public static Game getCurrentGame() {
		return currentGame;
	}
}
