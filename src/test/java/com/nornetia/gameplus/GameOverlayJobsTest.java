/*
 * Tests the on-screen features the game library adds over a game activity: the update check, a
 * corner entry button for a community app, the more-games page, customer service, a timed push
 * banner, and the login and Wi-Fi prompts. Each test takes a game activity and the test server
 * from GamePlusTestBase, calls a public UI entry point, then finds the resulting dialog through
 * ShadowDialog or the view appended to the content frame and clicks its buttons. Intents the
 * buttons fire are read back from the activity's shadow; work that goes to the server is awaited
 * with waitFor. Static settings changed for one case, a download URL or a feature flag, are set
 * back before the next case or in a finally block.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornetia.gameplus.api.ui.GLGameApkUpdateUI;
import com.nornetia.gameplus.api.ui.GLGamePlusEntryUI;
import com.nornetia.gameplus.api.ui.GLMoreGamesUI;
import com.nornetia.gameplus.api.ui.GLOnlineServiceUI;
import com.nornetia.gameplus.api.ui.GLPushUI;
import com.nornetia.gameplus.api.ui.GLSingleLoginUI;
import com.nornetia.gameplus.api.ui.GLWifiUI;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.nornetia.gameplus.ui.support.GLMoreGamesDialog;
import com.nornetia.gameplus.ui.support.GameApkUpdateDialog;
import com.nornetia.gameplus.ui.support.GggApkUpdateDialog;
import com.nornetia.gameplus.ui.support.GggDiscussEntry;
import com.nornetia.gameplus.ui.support.OnlineServiceDialog;
import com.nornetia.gameplus.ui.support.SingleDialog;
import com.nornetia.gameplus.ui.support.WifiDialog;
import com.wx.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Issue 11, jobs 3 to 8: update, entry button, more games, customer service, push ad banner, prompts. */
public class GameOverlayJobsTest extends GamePlusTestBase {

	/**
	 * Text of the TextView with that id in the dialog; a missing view or one of another type makes
	 * the call throw.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The game's version as the manifest gives it. */
	private static void gameVersion(String name) {
		Context app = RuntimeEnvironment.getApplication();
		// Writes versionName into the shadow package manager's record for the app's own package,
		// so the update check sees the game at that version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = name;
	}

	/** Runs check() for the game at that version; the dialog it shows, or null when the game was told to go on. */
	private static GameApkUpdateDialog check(Activity game, String version, Boolean[] quit) throws Exception {
		gameVersion(version);
		// quit[0] is reset so the wait below can tell this check's answer from the previous one's.
		quit[0] = null;
		new GLGameApkUpdateUI(game, q -> quit[0] = q).check();
		// Done once the callback has answered or an update dialog is showing; && binds tighter
		// than ||, so the dialog must be both the latest one and showing.
		waitFor(() -> quit[0] != null || ShadowDialog.getLatestDialog() instanceof GameApkUpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		// A null return means the callback answered without a dialog; otherwise the dialog is
		// returned and quit[0] stays null until one of its buttons is clicked.
		return quit[0] == null ? (GameApkUpdateDialog) ShadowDialog.getLatestDialog() : null;
	}

	@Test
	public void gameUpdateOffersTheNewerVersionAndTellsTheGameWhetherToQuit() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		Boolean[] quit = new Boolean[1];
		// 1.1.7 is below the server's 1.2.0, so an optional update is offered; OK starts an intent
		// whose data is the apk URL for game 1001 and tells the game to quit.
		GameApkUpdateDialog offer = check(game, "1.1.7", quit);
		assertEquals("发现新版本 1.2.0，是否更新？", text(offer, R.id.gl_txt_share_content));
		offer.findViewById(R.id.gl_btn_ok).performClick();
		assertEquals(server + "/apk/1001-1.2.0.apk", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(true, quit[0]);
		assertFalse(offer.isShowing());

		// below force_below the update is forced: even Cancel quits
		GameApkUpdateDialog forced = check(game, "0.9.3_beta", quit);
		assertEquals("发现新版本 1.2.0，更新后才能继续游戏。", text(forced, R.id.gl_txt_share_content));
		// On a forced update Cancel still sets quit to true.
		forced.findViewById(R.id.gl_btn_cancel).performClick();
		assertEquals(true, quit[0]);
		// 1.0.4 is below 1.2.0 but not forced: Cancel lets the game go on and starts no activity.
		check(game, "1.0.4", quit).findViewById(R.id.gl_btn_cancel).performClick();
		assertEquals(false, quit[0]);
		assertNull(shadowOf(game).getNextStartedActivity());
		// up to date: the game goes on
		assertNull(check(game, "1.2.0", quit));
		assertEquals(false, quit[0]);
	}

	@Test
	public void entryButtonOpensTheCommunityAppOrDownloadsIt() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		// setStatic points the app download at a path the server lacks, so the first click goes
		// down the failure path.
		setStatic(GggDiscussEntry.class, "gggDownloadUrl", server + "/client/gone.cgi");
		// addEntry appends the button to the content frame at the given corner, which is why it is
		// read as the last child.
		GLGamePlusEntryUI.addEntry(game, GLGamePlusEntryUI.RIGHT_BOTTOM);
		FrameLayout content = game.findViewById(android.R.id.content);
		View entry = content.getChildAt(content.getChildCount() - 1);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((FrameLayout.LayoutParams) entry.getLayoutParams()).gravity);

		// the server has no such file: the download fails and is offered again
		entry.performClick();
		// The dialog is taken right after the click, and the looper is idled before OK so it has
		// finished showing.
		Dialog gone = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		// OK starts the download; on failure a toast with the download-fail string appears and the
		// update button row is visible again, so the download can be retried.
		gone.findViewById(R.id.gl_btn_ok).performClick();
		waitFor(() -> game.getString(R.string.gl_update_download_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, gone.findViewById(R.id.gl_update_bottom_update).getVisibility());
		gone.dismiss();
		// Points the download at a URL that serves a file, for the next case.
		setStatic(GggDiscussEntry.class, "gggDownloadUrl", server + "/client/download.cgi");

		// missing: download it with progress and hand it to the installer
		entry.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With the app not installed, the click shows the apk-update dialog whose content says the
		// app will be downloaded.
		assertTrue(dialog instanceof GggApkUpdateDialog);
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(R.string.gl_update_download_ggg), text(dialog, R.id.gl_update_content));
		dialog.findViewById(R.id.gl_btn_ok).performClick();
		// The install row appears only when the download has finished, with the percent reading
		// 100%.
		waitFor(() -> dialog.findViewById(R.id.gl_update_bottom_install).getVisibility() == View.VISIBLE);
		assertEquals("100%", text(dialog, R.id.gl_download_percent));
		// Install starts an intent of the package-archive MIME type whose path is the downloaded,
		// non-empty file, and closes the dialog.
		dialog.findViewById(R.id.gl_btn_install).performClick();
		Intent installer = shadowOf(game).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		assertFalse(dialog.isShowing());

		// too old: the update is offered
		install("cn.ggg.market", "cn.ggg.market.activity.CoverActivity", 2059);
		entry.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(R.string.gl_update_ggg), text(ShadowDialog.getLatestDialog(), R.id.gl_update_content));
		// new enough: the app opens for this player
		install("cn.ggg.market", "cn.ggg.market.activity.CoverActivity", 2060);
		entry.performClick();
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals("cn.ggg.market.activity.CoverActivity", open.getComponent().getClassName());
		// The open intent carries the logged-in player's id and the game's package name as extras.
		assertEquals(GamePlus.getUserId(), open.getStringExtra("uid"));
		assertEquals(game.getPackageName(), open.getStringExtra("gamePackageName"));

		// removeEntry detaches the button from the content frame.
		GLGamePlusEntryUI.removeEntry();
		assertNull(entry.getParent());
	}

	@Test
	public void moreGamesOpensTheMoreGamesPageWhenTheFeatureIsOn() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GLMoreGamesUI.addEntry(game, GLMoreGamesUI.LEFT_UP);
		FrameLayout content = game.findViewById(android.R.id.content);
		View entry = content.getChildAt(content.getChildCount() - 1);
		// A click on the more-games entry shows the more-games dialog with its web view already
		// loading the page.
		entry.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof GLMoreGamesDialog);
		WebView web = dialog.findViewById(R.id.gl_webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The page URL carries the game id, a channel and a platform number as query parameters.
		assertEquals(server + "/moregame.php?gameid=1001&channel=A000&platform=0", url);
		// page() fetches that URL from the test server; the listing must include one title and
		// leave out another.
		String page = page(url);
		assertTrue(page.contains("方块乐园") && !page.contains("星际远征"));
		// a game's download button opens the browser
		callJs(shadowOf(web).getJavascriptInterface("gameplus"), "openBrowser", server + "/apk/1002.apk");
		assertEquals(server + "/apk/1002.apk", shadowOf(game).getNextStartedActivity().getDataString());
		// so does a link to another site; the platform's pages open in the dialog
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://games.example/"));
		assertEquals("http://games.example/", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));

		// Back walks the page's history
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(server + "/apk/1002.apk");
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(url, web.getOriginalUrl());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.gl_button_close).performClick();
		assertFalse(dialog.isShowing());

		GLMoreGamesUI.removeEntry();
		assertNull(entry.getParent());
		// With supportMoreGames off, addEntry adds nothing; the finally restores the flag because
		// Assembly is static and shared with later tests.
		Assembly.supportMoreGames = false;
		try {
			int children = content.getChildCount();
			GLMoreGamesUI.addEntry(game, GLMoreGamesUI.LEFT_UP);
			assertEquals(children, content.getChildCount());
		} finally {
			Assembly.supportMoreGames = true;
		}
	}

	@Test
	public void customerServiceOpensTheServiceAppOrItsPage() throws Exception {
		Activity game = game();
		// Without the service app installed, show() asks to install it; OK starts an intent whose
		// data carries the given id as the appid query parameter.
		GLOnlineServiceUI.show(game, "kf-5530");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof OnlineServiceDialog);
		assertEquals(game.getString(R.string.gl_support_onlineservice_notinstall), text(dialog, R.id.gl_txt_share_content));
		dialog.findViewById(R.id.gl_btn_ok).performClick();
		assertEquals("kf-5530", shadowOf(game).getNextStartedActivity().getData().getQueryParameter("appid"));
		assertFalse(dialog.isShowing());

		// Once the package and activity are registered, show() skips the dialog and starts that
		// activity with appid as an extra.
		install("com.sdo.crm.kf", "com.sdo.crm.kf.main", 1);
		GLOnlineServiceUI.show(game, "kf-5531");
		Intent app = shadowOf(game).getNextStartedActivity();
		assertEquals("com.sdo.crm.kf.main", app.getComponent().getClassName());
		assertEquals("kf-5531", app.getStringExtra("appid"));
	}

	@Test
	public void pushBannerShowsTheServersAdOnItsIntervalForItsShowTime() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		// The banner needs the cross-promotion config, which is only available some time after
		// login.
		waitFor(() -> CrossPromotionConfig.getConfig() != null);
		// start adds a hidden banner around the push web view at the bottom of the game.
		GLPushUI.start(game, GLPushUI.BOTTOM);
		WebView web = game.findViewById(R.id.gl_pushview);
		View banner = (View) web.getParent();
		assertEquals(View.GONE, banner.getVisibility());
		// Nothing is loaded after 299 seconds of main-looper time; one more second reaches the
		// 300-second interval, and the ad URL, which arrives asynchronously, is awaited.
		ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
		assertNull(shadowOf(web).getLastLoadedUrl());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String ad = shadowOf(web).getLastLoadedUrl();
		assertTrue(ad.startsWith(server + "/ad.php?id="));
		assertTrue(page(ad).contains("</p>"));

		// the loaded ad slides in for the show time (3 s) plus the slides
		shadowOf(web).getWebViewClient().onPageFinished(web, ad);
		ShadowLooper.idleMainLooper(3500, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, banner.getVisibility());
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, banner.getVisibility());

		// a new start replaces the banner; stop removes it
		Activity next = game();
		// Starting on a second activity removes the first banner from its parent; stop() detaches
		// the current one.
		GLPushUI.start(next, GLPushUI.BOTTOM);
		assertNull(banner.getParent());
		View nextBanner = (View) next.findViewById(R.id.gl_pushview).getParent();
		GLPushUI.stop();
		assertNull(nextBanner.getParent());
	}

	@Test
	public void promptsAskToLogInWhenOnlineAndToTurnOnWifi() throws Exception {
		Activity game = game();
		// Logged out with the default shadow network online, checkNetWork shows a SingleDialog
		// asking to enter the platform; OK starts HomeActivity.
		GLSingleLoginUI.checkNetWork(game);
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login instanceof SingleDialog);
		assertEquals(game.getString(R.string.gl_support_enter_gamelive), text(login, R.id.gl_txt_share_content));
		login.findViewById(R.id.gl_btn_ok).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// a device with no mobile radio, online on Wi-Fi, is asked too; logged in, or offline, it isn't
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No mobile network and Wi-Fi connected still counts as online, so the prompt is shown
		// once more.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// shown is the dialog count so far; ++shown makes it the expected count with the one new
		// prompt.
		int shown = ShadowDialog.getShownDialogs().size();
		GLSingleLoginUI.checkNetWork(game);
		assertEquals(++shown, ShadowDialog.getShownDialogs().size());
		// Logged in, the check shows nothing; this is proven by the count comparison after the
		// offline case, which must add no dialog either.
		GamePlus.setLogin(true);
		GLSingleLoginUI.checkNetWork(game);
		GamePlus.setLogin(false);
		// Both network types disconnected: the device is offline and no prompt appears.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					NetworkInfo.State.DISCONNECTED));
		}
		GLSingleLoginUI.checkNetWork(game);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		WifiManager wifi = (WifiManager) game.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi disabled, checkWifi shows a WifiDialog whose OK starts the wireless settings
		// for a result.
		wifi.setWifiEnabled(false);
		GLWifiUI.checkWifi(game);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof WifiDialog);
		prompt.findViewById(R.id.gl_btn_ok).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(game).getNextStartedActivityForResult().intent.getAction());
		wifi.setWifiEnabled(true);
		// With Wi-Fi on, no further dialog: the count stays at shown + 1, the Wi-Fi prompt being
		// the only dialog added since.
		GLWifiUI.checkWifi(game);
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
