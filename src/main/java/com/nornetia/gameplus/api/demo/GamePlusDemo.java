/*
 * Chains its steps so each starts only inside the previous step's success callback: onCreate
 * registers and logs in, achievements runs after login, leaderboards after the unlock, and
 * entering GamePlus comes last. Any onFailure prints its message and ends the chain there.
 */
package com.nornetia.gameplus.api.demo;

import android.app.Activity;
import android.os.Bundle;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.GLAchievement;
import com.nornetia.gameplus.api.GLLeaderboard;
import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLAchievementListCB;
import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.callback.GLLeaderboardListCB;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.GLGameImpl;
import com.nornetia.gameplus.api.service.login.GLLewanLoginService;
import com.nornetia.gameplus.config.Config;

import java.util.List;

/**
 * A game's part: registers the game, logs a player in, reads the player and the game's
 * achievements and leaderboards, unlocks an achievement, submits a score and enters GamePlus,
 * printing what comes back. Extras: "domain" (the platform server), "username" and "password".
 */
public class GamePlusDemo extends Activity {

	/**
	 * The prefix lets the demo's output be picked out of standard output.
	 */
	static void print(String text) {
		System.out.println("GamePlusDemo: " + text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A domain extra replaces both Config domains before any call below runs; without the
		// extra the existing values stay.
		String domain = getIntent().getStringExtra("domain");
		if (domain != null) {
			Config.DOMAIN = domain;
			Config.WEB_DOMAIN = domain;
		}
		GamePlus.registerGame(this, "1001", "s3cret-1001");
		print("registered game " + GamePlus.getGameId());
		// A missing username or password extra arrives as null and is passed on as is.
		GLLewanLoginService.login(this, getIntent().getStringExtra("username"),
				getIntent().getStringExtra("password"), new GLUserCB() {
					public void onSuccess(GLUser user) {
						print("logged in " + user.name + " (id " + user.id + ", level " + user.level
								+ ", " + user.points + " points)");
						achievements();
					}

					public void onFailure(String message) {
						print("login failed: " + message);
					}
				});
	}

	void achievements() {
		new GLGameImpl().getAchievements(new GLAchievementListCB() {
			public void onSuccess(List<GLAchievement> list) {
				for (GLAchievement achievement : list) {
					print("achievement " + achievement.id + " " + achievement.name + ": " + achievement.description);
				}
				// The chain needs at least one achievement: on an empty list get(0) throws
				// IndexOutOfBoundsException inside this callback.
				list.get(0).unlock(new GLBooleanCB() {
					public void onSuccess(boolean result) {
						print("unlocked achievement: " + result);
						// Runs on any onSuccess, whether the unlock result is true or false.
						leaderboards();
					}

					public void onFailure(String message) {
						print("unlock failed: " + message);
					}
				});
			}

			public void onFailure(String message) {
				print("achievements failed: " + message);
			}
		});
	}

	void leaderboards() {
		new GLGameImpl().getLeaderboards(new GLLeaderboardListCB() {
			public void onSuccess(List<GLLeaderboard> list) {
				// Final so the score callback below can print its name; like the achievements
				// step, it needs a non-empty list.
				final GLLeaderboard leaderboard = list.get(0);
				print("leaderboard " + leaderboard.id + " " + leaderboard.name);
				leaderboard.submitScore("1200", new GLBooleanCB() {
					public void onSuccess(boolean result) {
						print("submitted score 1200 to " + leaderboard.name + ": " + result);
						// runOnUiThread makes enterGamePlus run on the activity's main thread
						// whatever thread delivers this callback.
						runOnUiThread(new Runnable() {
							public void run() {
								GamePlus.enterGamePlus(GamePlusDemo.this);
							}
						});
					}

					public void onFailure(String message) {
						print("submit failed: " + message);
					}
				});
			}

			public void onFailure(String message) {
				print("leaderboards failed: " + message);
			}
		});
	}
}
