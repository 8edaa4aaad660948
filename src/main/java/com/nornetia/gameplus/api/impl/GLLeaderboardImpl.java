/*
 * Implements one leaderboard, keyed by its id, on top of the static session in GamePlus. Ranking
 * queries need a current user id and otherwise fail through the callback. submitScore works
 * offline when the user is not logged in: a record of this leaderboard id and the score is
 * appended to the score offline store. When logged in, the score goes to the server through
 * GLResultInvoker with a CallBack, which keeps the score offline when the server answers false.
 */
package com.nornetia.gameplus.api.impl;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLLeaderboard;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLRankingListCB;
import com.nornetia.gameplus.api.impl.offline.OfflineSupport;
import com.nornetia.gameplus.api.impl.offline.RankingScoreOfflineSupport;
import com.nornetia.gameplus.api.impl.offline.RankingScoreOfflineSupport.ScoreRecord;
import com.nornetia.gameplus.api.util.GLRankingInvoker;
import com.nornetia.gameplus.api.util.GLResultInvoker;
import com.nornetia.gameplus.network.RequestConstant;

import java.util.ArrayList;
import java.util.List;

public class GLLeaderboardImpl extends GLLeaderboard {

	/**
	 * 排行榜中一个用户的分数。
	 */
	public static class GLRanking {
		/**
		 * The score is kept as a string, as submitScore receives it.
		 */
		public String score;
		public String userId;
	}

	public GLLeaderboardImpl(String id) {
		this.id = id;
	}

	@Override
	public void getFriendsRankings(GLRankingListCB cb) {
		if (GamePlus.getUserId() == null) {
			cb.onFailure("No current user info.");
		} else {
			GLRankingInvoker.invokeForRankingList(cb, RequestConstant
					.getFriendsRankingInGame(GamePlus.getGameId(), this.id,
							GamePlus.getUserId()));
		}
	}

	@Override
	public void getUsersRankings(String userId, GLRankingListCB cb) {
		// Checks the current user, not the userId argument, which may differ.
		if (GamePlus.getUserId() == null) {
			cb.onFailure("No current user info.");
		} else {
			// Sends the current user's id and the userId argument, with a literal "1" between
			// them.
			GLRankingInvoker.invokeForRankingList(cb, RequestConstant
					.getAllplayersRankingInGame(GamePlus.getGameId(), this.id,
							GamePlus.getUserId(), "1", userId));
		}
	}

	/**
	 * Appends one record to the stored list and saves it all; two scores submitted offline for
	 * board b1 are kept as two records, not merged.
	 */
	final boolean saveOffline(String score) {
		OfflineSupport scoreOfflineSupport = new RankingScoreOfflineSupport();
		List<ScoreRecord> records = scoreOfflineSupport
				.load();
		if (records == null) {
			records = new ArrayList<ScoreRecord>(1);
		}
		ScoreRecord record = new ScoreRecord();
		record.leaderboardId = this.id;
		record.score = score;
		records.add(record);
		return scoreOfflineSupport.save(records);
	}

	@Override
	public void submitScore(String score, final GLBooleanCB cb) {
		// Offline saves are reported through onSuccess with the save result, never through
		// onFailure.
		if (!GamePlus.isLogin()) {
			boolean result = saveOffline(score);
			if (cb != null) {
				cb.onSuccess(result);
			}

			return;
		}
		GLResultInvoker.invokeForResult(new CallBack(this, cb, score),
				RequestConstant.updateScore(GamePlus.getGameId(), this.id,
						GamePlus.getUserId(), score));
	}

	/**
	 * A score the server did not take is kept offline, and the game is told whether it was kept.
	 */
	static class CallBack implements GLBooleanCB {
		final GLLeaderboardImpl leaderboard;
		final GLBooleanCB cb;
		final String score;

		CallBack(GLLeaderboardImpl leaderboard, GLBooleanCB cb, String score) {
			this.leaderboard = leaderboard;
			this.cb = cb;
			this.score = score;
		}

		public void onSuccess(boolean result) {
			// Only a false answer keeps the score offline; onFailure passes the message on and
			// saves nothing.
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
}
