/*
 * Implements one achievement, keyed by its id, on top of the static session in GamePlus.
 * isUnlocked fetches the current user's unlocked achievements for the game and reports whether
 * this id is among them. unlock works offline when the user is not logged in: the id is appended
 * to the achievement offline store and the save result goes to the callback. When logged in, the
 * unlock request goes through GLResultInvoker with a CallBack, which falls back to the same
 * offline store when the server answers false.
 */
package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLAchievement;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.impl.offline.AchievementOfflineSupport;
import com.nornetia.gameplus.api.impl.offline.OfflineSupport;
import com.nornetia.gameplus.api.util.GLAchievementInvoker;
import com.nornetia.gameplus.api.util.GLResultInvoker;
import com.nornetia.gameplus.model.Achievement;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GLAchievementImpl extends GLAchievement {

	public GLAchievementImpl(String id) {
		this.id = id;
	}

	@Override
	public void isUnlocked(final GLBooleanCB cb) {
		// Checks for a user id, not the login flag.
		if (GamePlus.getUserId() == null) {
			cb.onFailure("No current user info.");
		} else {
			GLRequestExecutor.doAsync(new GLRequest(
					RequestConstant.getUserUnlockAchievementsInGame(GamePlus
							.getUserId(), GamePlus.getGameId())) {
				protected void onFailure(Map map) {
					cb.onFailure("Server response error.");
				}

				protected void onSuccess(Map map) {
					ArrayList<Achievement> achievementList = (ArrayList<Achievement>) JsonUtils
							.bindDataList(map.get("data"), Achievement.class);

					List<GLAchievement> glAchievements = GLAchievementInvoker
							.convert(achievementList);

					if (glAchievements != null) {
						for (GLAchievement achievement : glAchievements) {
							// Any entry with a matching id ends the scan with true.
							if (achievement.id.equals(GLAchievementImpl.this.id)) {
								cb.onSuccess(true);
								return;
							}
						}
						// A list with no match, empty included, reports false rather than failure.
						cb.onSuccess(false);
					} else {
						cb.onFailure("Server response error.");
					}
				}
			});
		}
	}

	/**
	 * Loads the stored ids, starts a new list when there are none, appends this id and saves the
	 * whole list; stored [a1] plus a2 saves [a1, a2], and an id already stored is appended again.
	 */
	final boolean saveOffline() {
		OfflineSupport achievementOfflineSupport = new AchievementOfflineSupport();
		List<String> records = achievementOfflineSupport.load();
		if (records == null) {
			records = new ArrayList<String>(1);
		}
		records.add(this.id);
		return achievementOfflineSupport.save(records);
	}

	@Override
	public void unlock(final GLBooleanCB cb) {
		if (!GamePlus.isLogin()) {
			boolean result = saveOffline();
			// The callback may be null here; it is checked before use.
			if (cb != null){
				cb.onSuccess(result);
			}
			return;
		}

		GLResultInvoker.invokeForResult(new CallBack(this, cb), RequestConstant
				.unlockAchievement(GamePlus.getGameId(), this.id, GamePlus
						.getUserId()));
	}

	/**
	 * An unlock the server did not take is kept offline, and the game is told whether it was kept.
	 */
	static class CallBack implements GLBooleanCB {
		final GLAchievementImpl achievement;
		final GLBooleanCB cb;

		CallBack(GLAchievementImpl achievement, GLBooleanCB cb) {
			this.achievement = achievement;
			this.cb = cb;
		}

		public void onSuccess(boolean result) {
			// Only a false answer triggers the offline save; onFailure passes the message on and
			// saves nothing.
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
}
