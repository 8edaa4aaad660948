/*
 * Receives a fetched list of leaderboards, or a failure message instead.
 */
package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.GLLeaderboard;

import java.util.List;

public interface GLLeaderboardListCB {
	void onSuccess(List<GLLeaderboard> list);

	void onFailure(String message);
}
