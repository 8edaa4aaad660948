/*
 * Receives ranking rows, a type nested in GLLeaderboardImpl, or a failure message.
 */
package com.nornetia.gameplus.api.callback;

import com.nornetia.gameplus.api.impl.GLLeaderboardImpl.GLRanking;

import java.util.List;

public interface GLRankingListCB {
	void onSuccess(List<GLRanking> list);

	void onFailure(String message);
}
