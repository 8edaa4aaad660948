/*
 * Runs game-level queries for the registered game. Each method builds a RequestConstant request
 * with the game id from GamePlus and hands it with the callback to the matching invoker, which
 * sends the request and delivers the result. Friends in game and unlocked achievements need a
 * current user id and fail at once through the callback without one; the achievement list,
 * leaderboards and players in game are requested without that check.
 */
package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLGame;
import com.nornetia.gameplus.api.callback.GLAchievementListCB;
import com.nornetia.gameplus.api.callback.GLLeaderboardListCB;
import com.nornetia.gameplus.api.callback.GLUserListCB;
import com.nornetia.gameplus.api.util.GLAchievementInvoker;
import com.nornetia.gameplus.api.util.GLLeaderboardInvoker;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.network.RequestConstant;

public class GLGameImpl extends GLGame {

	@Override
	public void getAchievements(GLAchievementListCB cb) {
		GLAchievementInvoker.invokeForAchievementList(cb, RequestConstant
				.getAchievementList(GamePlus.getGameId()));
	}

	@Override
	public void getFriendsInGame(GLUserListCB cb) {
		if (GamePlus.getUserId() == null) {
			cb.onFailure("No current user info.");
		} else {
			GLUserInvoker.invokeForUserList(cb, RequestConstant
					.getFriendsInGame(GamePlus.getGameId(), GamePlus
							.getUserId()));
		}
	}

	@Override
	public void getLeaderboards(GLLeaderboardListCB cb) {
		GLLeaderboardInvoker.invokeForLeaderboardList(cb, RequestConstant
				.getLeaderboards(GamePlus.getGameId()));
	}

	@Override
	public void getPlayersInGame(String leaderboardId, GLUserListCB cb) {
		// There is no user check here. No page size is given, so the default applies.
		GLUserInvoker.invokeForUserList(cb, RequestConstant.getAllplayersInGame(
				GamePlus.getGameId(), null));
	}

	@Override
	public void getUnlockAchievementsInGame(GLAchievementListCB cb) {
		// The request takes the user id first and the game id second, the same order
		// GLAchievementImpl uses.
		if (GamePlus.getUserId() == null) {
			cb.onFailure("No current user info.");
		} else {
			GLAchievementInvoker.invokeForAchievementList(cb, RequestConstant
					.getUserUnlockAchievementsInGame(GamePlus.getUserId(),
							GamePlus.getGameId()));
		}
	}

}
