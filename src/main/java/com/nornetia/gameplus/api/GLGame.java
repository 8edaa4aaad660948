/*
 * Abstract game whose public fields identify it; subclasses fetch its achievements, unlocked
 * achievements, leaderboards, friends and players, each query answering through a list callback's
 * onSuccess or onFailure instead of a return value.
 */
package com.nornetia.gameplus.api;

import com.nornetia.gameplus.api.callback.GLAchievementListCB;
import com.nornetia.gameplus.api.callback.GLLeaderboardListCB;
import com.nornetia.gameplus.api.callback.GLUserListCB;

/**
 * 游戏。
 */
public abstract class GLGame {
	public String id;
	public String name;
	public String icon;
	public String company;

	public abstract void getAchievements(GLAchievementListCB cb);

	public abstract void getFriendsInGame(GLUserListCB cb);

	public abstract void getLeaderboards(GLLeaderboardListCB cb);

	public abstract void getPlayersInGame(String leaderboardId, GLUserListCB cb);

	public abstract void getUnlockAchievementsInGame(GLAchievementListCB cb);
}
