/*
 * Robolectric tests drive the SDK's web screens by feeding page events into each screen's web view
 * client by hand, because the shadow web view runs no pages itself. visit starts a page, replays
 * each bridge call found in the page's last script block through callJs, then finishes the page
 * and idles the main looper. fail reports a load error to the same client. The home test walks one
 * activity through sub-pages, Back, refresh, the error page and exit in a fixed order. Each step
 * relies on the history, reload count and last loaded URL that the earlier steps left behind.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nornetia.gameplus.framework.BaseWebActivity;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.wx.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Issue 11, job 9: the web screens step back through history, show the error page and obey their menus. */
public class WebScreenJobsTest extends GamePlusTestBase {
	private static final String ERROR_PAGE = "file:///android_asset/gl_www/error.html";

	/**
	 * Calls the four-argument onReceivedError with a null view and code -2, the WebViewClient code
	 * for a failed host lookup.
	 */
	private static void fail(ShadowWebView web, String url) {
		web.getWebViewClient().onReceivedError(null, -2, "net::ERR_NAME_NOT_RESOLVED", url);
	}

	/** Loads url as the screen's web view would: the page starts, its script calls the bridge, and it finishes. */
	private static void visit(BaseWebActivity screen, String url) throws Exception {
		WebViewClient client = shadowOf(screen.mWebView).getWebViewClient();
		client.onPageStarted(screen.mWebView, url, null);
		String page = page(url);
		// Only the text from the last script tag on is searched. Each match has the form
		// )gp.name(args); where group 1 is the name and group 2 runs to the first closing
		// parenthesis, so ')gp.f("a", 1);' gives f and '"a", 1'.
		Matcher call = Pattern.compile("\\)gp\\.(\\w+)\\(([^)]*)\\);").matcher(page.substring(page.lastIndexOf("<script>")));
		while (call.find()) {
			// Wrapping the argument text in brackets lets JSONArray parse the comma-separated
			// literals, and each element is passed on as the string getString returns.
			JSONArray args = new JSONArray("[" + call.group(2) + "]");
			Object[] values = new Object[args.length()];
			for (int i = 0; i < values.length; i++) {
				values[i] = args.getString(i);
			}
			callJs(screen, call.group(1), values);
		}
		// onPageFinished comes after the bridge calls, as in a real load. Idling the main looper
		// then runs whatever UI work the callbacks posted, before the caller checks any views.
		client.onPageFinished(screen.mWebView, url);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void homeStepsBackShowsTheErrorPageAndObeysItsMenu() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		GamePlus.enterGamePlus(game);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		ShadowWebView web = shadowOf(home.mWebView);
		String first = web.getLastLoadedUrl();
		// The first URL the home screen loads must be the page holding the messages entry, whose
		// count is parsed below.
		assertTrue(page(first).contains("我的消息"));

		// the home page shows its unread count and the way back to the game
		visit(home, first);
		// The unread count is read from the page's own text, so the badge check holds for whatever
		// number the server put there.
		Matcher unread = Pattern.compile("我的消息（(\\d+)）").matcher(page(first));
		assertTrue(unread.find());
		assertEquals(unread.group(1), ((TextView) home.findViewById(R.id.gl_tx_mes_number)).getText().toString());
		assertEquals(View.VISIBLE, home.findViewById(R.id.returngame).getVisibility());
		// On the home page the return-to-game control shows and the back arrow is hidden; the
		// sub-page below swaps them.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.back).getVisibility());
		// a sub-page shows its title and the back arrow; the arrow and Back both lead to the home page
		String mymsg = CommonOperation.getMainUri(home, "mymsg");
		visit(home, mymsg);
		assertEquals("我的消息", ((TextView) home.findViewById(R.id.title)).getText().toString());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.returngame).getVisibility());
		home.findViewById(R.id.back).performClick();
		// The URL is read after the arrow click, and the page it names must carry the same unread
		// count as before.
		String homePage = web.getLastLoadedUrl();
		assertTrue(page(homePage).contains("我的消息（" + unread.group(1) + "）"));
		visit(home, CommonOperation.getMainUri(home, "setting"));
		// On the settings page Back is consumed (true) and loads the home page again rather than
		// closing the screen.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(home.isFinishing());
		assertEquals(homePage, web.getLastLoadedUrl());
		shadowOf(home).clickMenuItem(R.id.menu_refresh);
		// Refresh on an ordinary page triggers exactly one reload.
		assertEquals(1, web.getReloadInvocations());

		// a failed load shows the error page; refresh goes back to the page that failed
		web.pushEntryToHistory(mymsg);
		fail(web, mymsg);
		assertEquals(ERROR_PAGE, web.getLastLoadedUrl());
		assertEquals(View.VISIBLE, home.findViewById(R.id.back).getVisibility());
		// Opening the asset shows that the error page is packaged; the stream is closed at once.
		home.getAssets().open("gl_www/error.html").close();
		web.pushEntryToHistory(ERROR_PAGE);
		shadowOf(home).clickMenuItem(R.id.menu_refresh);
		// With the error page as the current history entry, refresh adds no reload (the count
		// stays 1) and the original URL is the page that failed.
		assertEquals(1, web.getReloadInvocations());
		assertEquals(mymsg, home.mWebView.getOriginalUrl());
		// from the error page Back leaves the screen
		fail(web, mymsg);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(home.isFinishing());

		// Exit restarts the game activity's class with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		shadowOf(home).clickMenuItem(R.id.menu_exit);
		Intent back = shadowOf(home).getNextStartedActivity();
		assertEquals(Activity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
	}

	@Test
	public void commonWebScreenShowsItsPageWithoutMenu() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		String about = CommonOperation.getMainUri(game, "about");
		Intent start = new Intent(game, CommonWebActivity.class).putExtra("uri", about);
		CommonWebActivity screen = Robolectric.buildActivity(CommonWebActivity.class, start).setup().get();
		assertEquals(about, shadowOf(screen.mWebView).getLastLoadedUrl());
		assertTrue(page(about).contains("GamePlus 1.5.8.0"));
		// Returning false means this screen offers no options menu.
		assertFalse(screen.onCreateOptionsMenu(null));
		fail(shadowOf(screen.mWebView), about);
		assertEquals(ERROR_PAGE, shadowOf(screen.mWebView).getLastLoadedUrl());
		// Unlike the home screen, the back arrow here closes the screen once the error page is
		// showing.
		screen.findViewById(R.id.back).performClick();
		assertTrue(screen.isFinishing());
	}
}
