/*
 * Tests the library's player, game, achievement and leaderboard calls against the test platform
 * server, and the offline stores that keep unlocks and scores when nobody is logged in or the
 * server can't be reached or refuses them. Every call reports through a callback; Got implements
 * every callback interface, call() waits for it and returns its value, and refused() expects a
 * failure delivered before the call returns. newPlayer registers and logs in a fresh account so
 * the new player's state starts empty, and rows() reads the server's tables back to see what
 * reached it. Config.DOMAIN is switched to an unreachable address for the offline cases; since the
 * stores outlive a test, tests clear them first and @After removes them.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.nornetia.gameplus.api.GLAchievement;
import com.nornetia.gameplus.api.GLGame;
import com.nornetia.gameplus.api.GLLeaderboard;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLAchievementListCB;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLGameListCB;
import com.nornetia.gameplus.api.callback.GLLeaderboardListCB;
import com.nornetia.gameplus.api.callback.GLRankingListCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.callback.GLUserListCB;
import com.nornetia.gameplus.api.impl.GLAchievementImpl;
import com.nornetia.gameplus.api.impl.GLGameImpl;
import com.nornetia.gameplus.api.impl.GLLeaderboardImpl;
import com.nornetia.gameplus.api.impl.GLLeaderboardImpl.GLRanking;
import com.nornetia.gameplus.api.impl.GLUserImpl;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.impl.offline.AchievementOfflineSupport;
import com.nornetia.gameplus.api.impl.offline.RankingScoreOfflineSupport;
import com.nornetia.gameplus.api.impl.offline.RankingScoreOfflineSupport.ScoreRecord;
import com.nornetia.gameplus.api.service.login.GLLewanLoginService;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.offline.OfflineDataOperator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import platformserver.PlatformServer;

public class GamePlusDataJobsTest extends GamePlusTestBase {
	/**
	 * An address the tests use as a server that cannot be reached.
	 */
	private static final String CLOSED = "http://127.0.0.1:9";
	/**
	 * Credentials of the last account newPlayer created, kept so a test can log back in after
	 * switching to another player.
	 */
	private String name, password;

	/** What a call's callback got: its value, or the failure's message. */
	@SuppressWarnings("rawtypes")
	static class Got implements GLUserCB, GLUserListCB, GLGameListCB, GLAchievementListCB, GLLeaderboardListCB,
			GLRankingListCB, GLBooleanCB {
		/**
		 * Fields are volatile because a callback may run on another thread while waitFor polls
		 * them; each method writes done last, so once done is seen the value or failure is visible
		 * too.
		 */
		volatile Object value;
		volatile String failure;
		volatile boolean done;

		/**
		 * One raw-List method serves every list callback, since the element type differs per
		 * interface.
		 */
		public void onSuccess(List list) {
			value = list;
			done = true;
		}

		public void onSuccess(GLUser user) {
			value = user;
			done = true;
		}

		/**
		 * The boolean result is boxed into value, which is why tests compare it with true or
		 * false.
		 */
		public void onSuccess(boolean result) {
			value = result;
			done = true;
		}

		public void onFailure(String message) {
			failure = message;
			done = true;
		}
	}

	/** The value the call's callback gets once the server answered. */
	private static Object call(Consumer<Got> call) throws Exception {
		// Waits for the callback and asserts it succeeded; the value is a List, a GLUser or a
		// Boolean depending on the call.
		Got got = new Got();
		call.accept(got);
		waitFor(() -> got.done);
		assertNull(got.failure);
		return got.value;
	}

	/** The message the call fails with at once, before any request. */
	private static String refused(Consumer<Got> call) {
		// No waiting: the call must have run its callback before returning, or the done assertion
		// fails.
		Got got = new Got();
		call.accept(got);
		assertTrue(got.done);
		return got.failure;
	}

	/** The ids of the users, games, achievements or boards, or userid:score of the rankings. */
	private static String ids(Object list) {
		StringBuilder sb = new StringBuilder();
		// Joins each element's id, or userId:score for rankings, with single spaces; elements of
		// none of the first four types are cast to GLRanking, and an empty list gives "".
		for (Object o : (List) list) {
			sb.append(sb.length() == 0 ? "" : " ").append(o instanceof GLUser ? ((GLUser) o).id : o instanceof GLGame ? ((GLGame) o).id
					: o instanceof GLAchievement ? ((GLAchievement) o).id : o instanceof GLLeaderboard ? ((GLLeaderboard) o).id
					: ((GLRanking) o).userId + ":" + ((GLRanking) o).score);
		}
		return sb.toString();
	}

	/** A new Lewan account, registered and logged in. */
	private GLUser newPlayer(Activity game) throws Exception {
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// nanoTime makes each account name unique; the password is derived from the name, so the
		// pair can be given to login again later.
		name = "i10_" + System.nanoTime();
		password = "pw" + name.hashCode();
		GLLewanLoginService.register(game, name, password, name + "@example.com", "13700000010");
		// Registration is confirmed by its toast text, waited for before logging in.
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		return login(game, name, password);
	}

	/** The server's code for a request of the logged-in player. */
	private static String send(String url, String... form) throws Exception {
		// form is read as name and value pairs; with no pairs the request is a GET, otherwise a
		// POST.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < form.length; i += 2) {
			params.add(new BasicNameValuePair(form[i], form[i + 1]));
		}
		final String[] code = new String[1];
		GLRequestExecutor.doAsync(new GLRequest(url, form.length == 0 ? GLRequest.GET : GLRequest.POST, params) {
			protected void onSuccess(Map map) {
				code[0] = (String) map.get("code");
			}

			protected void onFailure(Map map) {
				// A failure without a response map still yields the string "null", which is
				// non-null, so the wait below ends either way.
				code[0] = String.valueOf(map == null ? null : map.get("code"));
			}
		});
		waitFor(() -> code[0] != null);
		return code[0];
	}

	/** The offline stores of the game, sorted: its unlocks, and its scores as board:score. */
	private static String stored() {
		// load() may return null; a missing achievement store prints as "null", as in "null
		// [201:555]", and both lists are sorted so the order of saving doesn't matter.
		List achievements = new AchievementOfflineSupport().load(), scores = new RankingScoreOfflineSupport().load();
		List<String> records = new ArrayList<String>();
		for (int i = 0; scores != null && i < scores.size(); i++) {
			records.add(((ScoreRecord) scores.get(i)).leaderboardId + ":" + ((ScoreRecord) scores.get(i)).score);
		}
		if (achievements != null) {
			Collections.sort(achievements);
		}
		Collections.sort(records);
		return achievements + " " + records;
	}

	/** The stores live on in the process: each test starts with none. */
	private static void clearStores() {
		new AchievementOfflineSupport().delete();
		new RankingScoreOfflineSupport().delete();
	}

	@After
	public void leaveNoStores() {
		if (GamePlus.getGameId() != null) {
			clearStores();
		}
	}

	private static String rows(String table, String uid, String... keys) throws Exception {
		// For each server record of that user, the given keys' values are joined by ':' and
		// records by spaces; keys gameid and achid give "1001:102".
		JSONArray all = PlatformServer.records(table);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("userid").equals(uid)) {
				for (String key : keys) {
					sb.append(all.getJSONObject(i).getString(key)).append(key == keys[keys.length - 1] ? " " : ":");
				}
			}
		}
		return sb.toString().trim();
	}

	@Test
	public void playerCallsBringTheServersData() throws Exception {
		Activity game = game();
		GLUserImpl user = new GLUserImpl();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// nobody logged in
		assertEquals("No current user info.", refused(user::getLoginUser));
		assertEquals("No current user info.", refused(user::getMyFriends));
		assertEquals("No current user info.", refused(user::getMyGames));
		assertEquals("No current user info.", refused(user::getNewMessageCount));

		GLUser me = newPlayer(game);
		// a friend writes to the new player and an other player invites him
		login(game, "aming", "aming123");
		assertEquals("10002 10003 10004", ids(call(user::getMyFriends)));
		assertEquals("10000000", send(RequestConstant.sendMessage(me.id), "content", "欢迎"));
		assertEquals("10000000", send(RequestConstant.addFriend(me.id)));
		login(game, name, password);
		GLUser profile = (GLUser) call(user::getLoginUser);
		// The fresh account is expected at level 1 with 0 points and no friends, the invitation
		// not yet making them friends; it plays only GAME_ID and has 2 new messages after one
		// message and one invitation.
		assertEquals(me.id + " " + name + " 1 0", profile.id + " " + profile.name + " " + profile.level + " " + profile.points);
		assertEquals("", ids(call(user::getMyFriends)));
		assertEquals(GAME_ID, ids(call(user::getMyGames)));
		assertEquals("2", ((GLUser) call(user::getNewMessageCount)).newMsgCount);
	}

	@Test
	public void gameCallsBringTheGamesData() throws Exception {
		Activity game = game();
		GLGameImpl g = new GLGameImpl();
		login(game, "aming", "aming123");
		assertEquals("101 102 103", ids(call(g::getAchievements)));
		assertEquals("201 202", ids(call(g::getLeaderboards)));
		// 10004 plays another game
		assertEquals("10002 10003", ids(call(g::getFriendsInGame)));

		GLUser me = newPlayer(game);
		// The player list for this game is expected to begin with 10001 and end with the newest
		// account.
		String players = ids(call(c -> g.getPlayersInGame("1", c)));
		assertTrue(players, players.startsWith("10001 ") && players.endsWith(" " + me.id));
		assertEquals("", ids(call(g::getUnlockAchievementsInGame)));
		// An unlock shows in the player's unlocked list on the next read.
		assertEquals(true, call(new GLAchievementImpl("102")::unlock));
		assertEquals("102", ids(call(g::getUnlockAchievementsInGame)));
	}

	@Test
	public void achievementsUnlockOnTheServerOrOffline() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		clearStores();
		// nobody logged in: kept offline
		assertEquals(true, call(new GLAchievementImpl("103")::unlock));
		// stored() lists the unlocks, then the score records as board:score.
		assertEquals("[103] []", stored());

		GLUser me = newPlayer(game);
		GLAchievementImpl collector = new GLAchievementImpl("102");
		assertEquals(false, call(collector::isUnlocked));
		assertEquals(true, call(collector::unlock));
		assertEquals(true, call(collector::isUnlocked));
		// The server recorded the unlock for game 1001, achievement 102.
		assertEquals("1001:102", rows("unlocks", me.id, "gameid", "achid"));
		// the server out of reach, or refusing an unknown achievement: kept offline too
		Config.DOMAIN = CLOSED;
		assertEquals(true, call(new GLAchievementImpl("101")::unlock));
		Config.DOMAIN = server;
		// The server does not take 999, yet unlock still reports true: like 101 it goes to the
		// store, and the server keeps only 102 for this player.
		assertEquals(true, call(new GLAchievementImpl("999")::unlock));
		assertEquals("[101, 103, 999] []", stored());
		assertEquals("1001:102", rows("unlocks", me.id, "gameid", "achid"));
	}

	@Test
	public void scoresGoToTheBoardOrOffline() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		clearStores();
		assertEquals(true, call(c -> new GLLeaderboardImpl("201").submitScore("555", c)));
		// Logged out, the score is stored offline; no unlock store exists yet, hence null.
		assertEquals("null [201:555]", stored());

		GLUser me = newPlayer(game);
		GLLeaderboardImpl best = new GLLeaderboardImpl("201"), fastest = new GLLeaderboardImpl("202");
		assertEquals(true, call(c -> best.submitScore("987654", c)));
		assertEquals(true, call(c -> fastest.submitScore("1", c)));
		assertEquals("201:987654 202:1", rows("scores", me.id, "configid", "points"));
		// best first: the highest score, the shortest time
		assertTrue(ids(call(c -> best.getUsersRankings(me.id, c))).startsWith(me.id + ":987654 "));
		assertTrue(ids(call(c -> fastest.getUsersRankings(me.id, c))).startsWith(me.id + ":1 "));
		// the new player has no friends
		assertEquals(me.id + ":987654", ids(call(best::getFriendsRankings)));

		// With the server unreachable the new 202 score joins the earlier offline 201 score.
		Config.DOMAIN = CLOSED;
		assertEquals(true, call(c -> fastest.submitScore("30", c)));
		assertEquals("null [201:555, 202:30]", stored());
	}

	@Test
	public void upgradeSendsTheOfflineResultsAndKeepsTheRefused() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		clearStores();
		// Null callbacks are passed; with nobody logged in all four results go to the stores.
		new GLAchievementImpl("103").unlock(null);
		new GLAchievementImpl("999").unlock(null);
		new GLLeaderboardImpl("201").submitScore("4321", null);
		new GLLeaderboardImpl("299").submitScore("7", null);
		assertEquals("[103, 999] [201:4321, 299:7]", stored());

		GLUser me = newPlayer(game);
		// upgrade sends the stored results for the new player; the server takes 103 and 201 and
		// refuses 999 and 299, which stay stored, so the stores are polled until only those
		// remain.
		new OfflineDataOperator().upgrade();
		waitFor(() -> "[999] [299:7]".equals(stored()));
		assertEquals("1001:103", rows("unlocks", me.id, "gameid", "achid"));
		assertEquals("201:4321", rows("scores", me.id, "configid", "points"));
		// out of reach: all kept
		Config.DOMAIN = CLOSED;
		// With the server unreachable, settle() lets the pending work finish and nothing is
		// removed from the stores.
		new OfflineDataOperator().upgrade();
		settle();
		assertEquals("[999] [299:7]", stored());
	}

	@Test
	public void readsFailWithTheirMessageWithoutAPlayerOrAServer() throws Exception {
		GamePlus.registerGame(game(), GAME_ID, SECRET);
		GLGameImpl g = new GLGameImpl();
		GLLeaderboardImpl board = new GLLeaderboardImpl("201");
		// Reads that need a player fail at once without one.
		assertEquals("No current user info.", refused(g::getFriendsInGame));
		assertEquals("No current user info.", refused(g::getUnlockAchievementsInGame));
		assertEquals("No current user info.", refused(new GLAchievementImpl("101")::isUnlocked));
		assertEquals("No current user info.", refused(board::getFriendsRankings));
		assertEquals("No current user info.", refused(c -> board.getUsersRankings("10001", c)));

		// A read that needs no player is sent, and with the server unreachable it fails with
		// "Server response error." and no value.
		Config.DOMAIN = CLOSED;
		Got got = new Got();
		g.getAchievements(got);
		waitFor(() -> got.done);
		assertEquals("Server response error.", got.failure);
		assertNull(got.value);
	}
}
