package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.api.callback.GLBooleanCB;

/**
 * A score the server did not take is kept offline, and the game is told whether it was kept.
 */
class GLLeaderboardImpl$CallBack implements GLBooleanCB {
	final GLLeaderboardImpl leaderboard;
	final GLBooleanCB cb;
	final String score;

	GLLeaderboardImpl$CallBack(GLLeaderboardImpl leaderboard, GLBooleanCB cb, String score) {
		this.leaderboard = leaderboard;
		this.cb = cb;
		this.score = score;
	}

	public void onSuccess(boolean result) {
		if (!result) {
			result = leaderboard.saveOffline(score);
		}
		if (cb != null) {
			cb.onSuccess(result);
		}
	}

	public void onFailure(String message) {
		if (cb != null) {
			cb.onFailure(message);
		}
	}
}
