/*
 * Covers the SDK's entry points other than login: game registration and install activation, the
 * GamePlus home page and its menu, exit with its ad and server logout, the crash handler, and how
 * the request executor routes replies. Tests use game(), login(), settle() and waitFor() from the
 * base class and check server effects by counting PlatformServer.records before and after an
 * action. request() wraps GLRequestExecutor.doAsync so a reply can be asserted as a plain return
 * value.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.exception.GamePlusExceptionHandler;
import com.nornetia.gameplus.framework.BaseWebActivity;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.nornetia.gameplus.ui.pay.PayActivity;
import com.wx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import platformserver.PlatformServer;

public class GamePlusTest extends GamePlusTestBase {

	private static String md5(String s) throws Exception {
		// The digest as lowercase hex; %032x pads on the left so a digest starting with a zero
		// byte still gives 32 characters.
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	/** The reply map of a signed request (a post if it has files), with "ok" telling onSuccess from onFailure; null for none. */
	private static Map request(String url, File... files) throws Exception {
		// One-element arrays because the anonymous request can only capture effectively final
		// locals. done is kept apart from reply since a failure may leave reply null.
		final Map[] reply = new Map[1];
		final boolean[] done = new boolean[1];
		// Any file turns the request into a POST that carries it.
		String method = files.length == 0 ? GLRequest.GET : GLRequest.POST;
		GLRequestExecutor.doAsync(new GLRequest(url, method, new ArrayList(), new ArrayList(Arrays.asList(files))) {
			protected void onSuccess(Map map) {
				map.put("ok", true);
				reply[0] = map;
				done[0] = true;
			}

			protected void onFailure(Map map) {
				// Failures without a map are passed on as null, which is how the no-map cases
				// below are told apart.
				if (map != null) {
					map.put("ok", false);
				}
				reply[0] = map;
				done[0] = true;
			}
		});
		// Blocks until either callback has run.
		waitFor(() -> done[0]);
		return reply[0];
	}

	@Test
	public void registerGameActivatesOncePerInstall() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The count before registering is the index of the activation this install adds.
		int activations = PlatformServer.records("activations").length();
		GamePlus.registerGame(app, GAME_ID, SECRET);
		assertEquals(GAME_ID, GamePlus.getGameId());
		assertEquals(SECRET, GamePlus.getSecretKey());
		// The "active" flag in gamelive is only set once the server has taken the activation.
		SharedPreferences prefs = app.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
		waitFor(() -> prefs.getBoolean("active", false));
		JSONObject activation = PlatformServer.records("activations").getJSONObject(activations);
		assertEquals(GAME_ID, activation.getString("gameid"));
		assertEquals("A000", activation.getString("channelid"));

		GamePlus.registerGame(app, GAME_ID, SECRET);
		settle();
		// The second registration adds no record: the install is activated once.
		assertEquals(activations + 1, PlatformServer.records("activations").length());
		// a null argument throws and changes nothing
		for (Object[] args : new Object[][] { { null, "2", "k" }, { app, null, "k" }, { app, "2", null } }) {
			try {
				GamePlus.registerGame((Context) args[0], (String) args[1], (String) args[2]);
				fail();
			} catch (IllegalArgumentException e) {
				// The game id is still the one from the first registration.
				assertEquals(GAME_ID, GamePlus.getGameId());
			}
		}
	}

	@Test
	public void enterGamePlusOpensTheSignedHomeAndItsMenu() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		GamePlus.enterGamePlus(game);
		Intent start = shadowOf(game).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), start.getComponent().getClassName());
		// The home activity is built from the very intent enterGamePlus started.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();

		String url = shadowOf(home.mWebView).getLastLoadedUrl();
		Uri uri = Uri.parse(url);
		assertTrue(url.startsWith(server + "/index.php?c=setheader&"));
		assertEquals(GamePlus.getUserSid(), uri.getQueryParameter("sid"));
		assertEquals(GAME_ID, uri.getQueryParameter("gameid"));
		// gameskey is the MD5 of the MD5 of the secret joined to gameseed, recomputed here from
		// the seed in the same URL.
		assertEquals(md5(md5(SECRET + uri.getQueryParameter("gameseed"))), uri.getQueryParameter("gameskey"));
		// Loading the page from the server checks that it recognises the session.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("你好，阿明"));
		}
		shadowOf(home).clickMenuItem(R.id.menu_setting);
		// Setting and about reload the same web view with their own callback parameter.
		assertEquals("setting", Uri.parse(shadowOf(home.mWebView).getLastLoadedUrl()).getQueryParameter("callback"));
		shadowOf(home).clickMenuItem(R.id.menu_about);
		assertEquals("about", Uri.parse(shadowOf(home.mWebView).getLastLoadedUrl()).getQueryParameter("callback"));
		shadowOf(home).clickMenuItem(R.id.menu_charge);
		// Charge starts PayActivity with a pay URI carrying the session id.
		Intent pay = shadowOf(home).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(pay.getStringExtra("uri").startsWith(server + "/index.php?c=pay&sid=" + GamePlus.getUserSid()));
		home.findViewById(R.id.returngame).performClick();
		Intent back = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity.class.getName(), back.getComponent().getClassName());
		// Returning to the game starts the game's activity class with only CLEAR_TOP.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void exitGamePlusLogsOutSignedAndShowsTheExitAd() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		// the config is fetched 0.8 s after the login; it asks for the exit ad
		waitFor(() -> CrossPromotionConfig.getConfig() != null);
		// The session id is kept to try it again after exit.
		String sid = GamePlus.getUserSid();

		GamePlus.exitGamePlus();
		// The exit ad opens as an ACTION_VIEW of the ad URL from the config.
		Intent ad = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals(server + "/ad.php?id=2", ad.getDataString());
		assertNull(GamePlus.getUserId());
		assertFalse(GamePlus.isLogin());
		// The session id is cleared later than the user id, so it is waited for.
		waitFor(() -> GamePlus.getUserSid() == null);
		assertNull(GamePlus.getGameId());
		assertNull(CrossPromotionConfig.getConfig());

		// the server ended that session
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// Restoring the old session id and asking for the profile shows whether the server still
		// accepts it.
		GamePlus.setUserSid(sid);
		// 00000002 is the code a profile request with no session gets in
		// repliesAreRoutedByTheirCode.
		assertEquals("00000002", request(RequestConstant.getProfile(null, false)).get("code"));
	}

	@Test
	public void crashReportPostsTheFirstUncaughtException() throws Exception {
		// Both statics are reset so the handler is installed again and counts as not having sent a
		// report.
		setStatic(BaseWebActivity.class, "hasExceptionHandler", false);
		setStatic(GamePlusExceptionHandler.class, "send", false);
		GamePlus.registerGame(RuntimeEnvironment.getApplication(), GAME_ID, SECRET);
		// Creating HomeActivity installs the SDK's handler as the default one.
		Robolectric.buildActivity(HomeActivity.class).setup();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof GamePlusExceptionHandler);

		int crashes = PlatformServer.records("crashes").length();
		// Every permission is allowed, so only System.exit is stopped. It becomes a
		// SecurityException carrying the status, which lets the test go on and check that the
		// status is 0.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Two crashes in a row, yet the count below expects a single report: only the first is
			// posted.
			for (String message : new String[] { "boom", "again" }) {
				try {
					handler.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
					fail("the process goes on");
				} catch (SecurityException e) {
					assertEquals("exit 0", e.getMessage());
				}
			}
		} finally {
			System.setSecurityManager(null);
		}
		waitFor(() -> PlatformServer.records("crashes").length() > crashes);
		// The extra settle gives a second report time to arrive before counting.
		settle();
		JSONArray all = PlatformServer.records("crashes");
		assertEquals(crashes + 1, all.length());
		String report = all.getJSONObject(crashes).getString("error_content");
		// The report begins with the message and holds a stack frame of this test method.
		assertTrue(report, report.startsWith("boom") && report.contains("GamePlusTest.crashReportPostsTheFirstUncaughtException"));
		assertEquals(GAME_ID, all.getJSONObject(crashes).getString("gameid"));
	}

	@Test
	public void activationOnlyCountsWhenTheServerTakesIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("gamelive", Context.MODE_PRIVATE);
		int activations = PlatformServer.records("activations").length();
		// a wrong key is refused by the server, so the install stays unactivated
		GamePlus.registerGame(app, GAME_ID, "wrong");
		// Settling twice before asserting gives an activation request time to be answered, so the
		// false below is not just early.
		settle();
		settle();
		assertFalse(prefs.getBoolean("active", false));
		assertEquals(activations, PlatformServer.records("activations").length());
		// Registering again with the right key activates the install, which shows a refused
		// activation is not counted as done.
		GamePlus.registerGame(app, GAME_ID, SECRET);
		waitFor(() -> prefs.getBoolean("active", false));
		assertEquals(activations + 1, PlatformServer.records("activations").length());
	}

	@Test
	public void repliesAreRoutedByTheirCode() throws Exception {
		GamePlus.registerGame(RuntimeEnvironment.getApplication(), GAME_ID, SECRET);
		Map ok = request(RequestConstant.getAchievementList(GAME_ID));
		assertEquals(true, ok.get("ok"));
		assertTrue(((String) ok.get("data")).contains("初次胜利"));
		// a post with a file reads its reply as UTF-8 too
		Map posted = request(RequestConstant.getAchievementList(GAME_ID), File.createTempFile("shot", ".png"));
		assertTrue(((String) posted.get("data")).contains("初次胜利"));
		// a refusal brings the server's code, message and title
		Map refused = request(RequestConstant.getProfile(null, false));
		assertEquals(false, refused.get("ok"));
		assertEquals("00000002", refused.get("code"));
		assertEquals("请先登录", refused.get("message"));
		assertEquals("提示", refused.get("title"));
		// an HTML page, an unknown path or no server: no map
		assertNull(request(server + "/ad.php?id=1"));
		assertNull(request(server + "/nothing.php"));
		// Nothing answers on port 9 of the local host, so the request fails without a map.
		assertNull(request("http://127.0.0.1:9/logout.php"));
	}

	@Test
	public void exitWithoutTheAdConfigOpensNothing() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GamePlus.exitGamePlus();
		// With no login, no ad config was fetched, so exit starts no activity.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
