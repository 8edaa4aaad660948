/*
 * Abstract leaderboard identified by its fields; subclasses read rankings for friends or for a
 * given user id and submit a score passed as a string, answering through callbacks.
 */
package com.nornetia.gameplus.api;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLRankingListCB;

/**
 * 排行榜。
 */
public abstract class GLLeaderboard {
	public String id;
	public String name;
	public String icon;

	public abstract void getFriendsRankings(GLRankingListCB cb);

	public abstract void getUsersRankings(String userId, GLRankingListCB cb);

	public abstract void submitScore(String score, GLBooleanCB cb);
}
