package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.api.callback.GLBooleanCB;

/**
 * An unlock the server did not take is kept offline, and the game is told whether it was kept.
 */
class GLAchievementImpl$CallBack implements GLBooleanCB {
	final GLAchievementImpl achievement;
	final GLBooleanCB cb;

	GLAchievementImpl$CallBack(GLAchievementImpl achievement, GLBooleanCB cb) {
		this.achievement = achievement;
		this.cb = cb;
	}

	public void onSuccess(boolean result) {
		if (!result) {
			result = achievement.saveOffline();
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
