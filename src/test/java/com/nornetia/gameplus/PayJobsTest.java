/*
 * Drives the SDK's pay entry points against the platform server and checks what each page's bridge
 * does: the in-game recharge dialog, the community's PayActivity, UC pay reporting and SMS pay.
 * Each test builds a game activity and logs in the seeded player "aming" through the base class.
 * It then calls the page's JavaScript bridge with callJs, which reaches only @JavascriptInterface
 * methods. Orders are read back from the server's recorded tables, and lastOrderKey turns the
 * newest pay order into the JSON a page hands to clientPay. Dialogs and started activities are
 * read as "latest" or "next", so the steps inside each test must stay in their order.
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
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nornetia.gameplus.api.ui.GLChargeUI;
import com.nornetia.gameplus.pay.PayDownloadDialog;
import com.nornetia.gameplus.ui.pay.PayActivity;
import com.nornetia.gameplus.ui.pay.PayWebDialog;
import com.wx.R;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Map;

import platformserver.PlatformServer;

/** Issue 11, jobs 1 and 2: paying in the game's dialog and in the community's pay screen. */
public class PayJobsTest extends GamePlusTestBase {
	/**
	 * Only the first test installs this app, so the community test finds it missing and gets the
	 * download offer.
	 */
	private static final String PAY_APP = "com.nornetia.gameplus.pay", PAY_ACTIVITY = PAY_APP + ".GamePlusPayActivity";

	/** The order the pay page just recorded, as the page hands it to clientPay. */
	private static String lastOrderKey() throws Exception {
		// Reads the newest record, so it must follow whatever recorded the order; on an empty
		// table the index is -1 and getJSONObject throws.
		JSONArray orders = PlatformServer.records("payorders");
		JSONObject o = orders.getJSONObject(orders.length() - 1);
		// Every call builds the key the same way from the same record, so the first test can
		// compare the intent's extra with a second call as plain strings.
		return new JSONObject().put("channel", o.getString("channel")).put("ordersn", o.getString("ordersn"))
				.put("amount", o.getString("amount")).toString();
	}

	/** The page the view loaded has started, as the web view tells its client. */
	private static void started(WebView web) {
		// The shadow web view only records the loaded URL, so the client's page-start handling is
		// called by hand, as a real view would call it after loading.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
	}

	/**
	 * optJSONObject gives null rather than throwing when the table is empty.
	 */
	private static JSONObject lastRecord(String table) {
		JSONArray all = PlatformServer.records(table);
		return all.optJSONObject(all.length() - 1);
	}

	@Test
	public void rechargeInGameOpensTheSignedPageAndClosingTellsTheGame() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		final Map[] dismissed = new Map[1];
		// 12.5f comes back as the order's "rate" and 30f as the "30.0 元" on the page. The dismiss
		// callback keeps the map it gets so the end of the test can see it was called.
		GLChargeUI.rechargeRMBCoinInGame(game, "SQ-20931", "http://game.example/paid", "sig-8841", 12.5f, 30f, map -> dismissed[0] = map);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PayWebDialog && dialog.isShowing());
		WebView web = dialog.findViewById(R.id.gl_webview);
		Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
		assertEquals("newrechargegame", url.getQueryParameter("c"));
		assertEquals(GamePlus.getUserSid(), url.getQueryParameter("sid"));
		assertEquals("http://game.example/paid", url.getQueryParameter("notifyurl"));
		// the server's page takes the order
		assertTrue(page(url.toString()).contains("30.0 元"));
		// The fetch by page() just above is what the server answers with the order, so this read
		// must come after it.
		JSONObject order = lastRecord("payorders");
		assertEquals("SQ-20931", order.getString("ordersngame"));
		assertEquals("12.5", order.getString("rate"));
		assertEquals("A000", order.getString("channel"));

		// its client pay goes to the pay app through the game's activity (the dialog has no owner)
		install(PAY_APP, PAY_ACTIVITY, 3);
		// "gameplus" is the name under which the dialog's bridge is exposed to the page.
		Object bridge = shadowOf(web).getJavascriptInterface("gameplus");
		callJs(bridge, "clientPay", lastOrderKey());
		// The start for result is taken from the game activity, not from the dialog.
		ShadowActivity.IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(PAY_ACTIVITY, pay.intent.getComponent().getClassName());
		assertEquals(lastOrderKey(), pay.intent.getStringExtra("data"));
		assertEquals(9999, pay.requestCode);
		// in the game's own task: a start for result in a new task is answered cancelled at once
		assertEquals(0, pay.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

		// a link to another site opens in the browser, the platform's pages open in the dialog
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://pay.example/help"));
		// getNextStartedActivity consumes the intent, so each link check reads only the start that
		// its own call caused.
		assertEquals("http://pay.example/help", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url.toString()));

		callJs(bridge, "hideCloseButton");
		// The bridge's view changes are posted to the main looper and show only after it runs.
		ShadowLooper.idleMainLooper();
		// INVISIBLE, not GONE, so the button keeps its place in the layout.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.gl_button_close).getVisibility());
		callJs(bridge, "showCloseButton");
		ShadowLooper.idleMainLooper();
		dialog.findViewById(R.id.gl_button_close).performClick();
		assertFalse(dialog.isShowing());
		// An empty map, not null: the callback runs on close even though nothing was paid.
		assertTrue(dismissed[0].isEmpty());
	}

	@Test
	public void rechargeInCommunityOpensThePayScreenWithItsBridge() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		GLChargeUI.rechargeInCommunity(game);
		Intent start = shadowOf(game).getNextStartedActivity();
		// Robolectric does not launch the started activity, so the pay screen is built from the
		// captured intent.
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, start).setup().get();
		String url = shadowOf(pay.mWebView).getLastLoadedUrl();
		// The screen loads exactly its "uri" extra.
		assertEquals(start.getStringExtra("uri"), url);
		assertEquals("pay", Uri.parse(url).getQueryParameter("c"));
		assertTrue(page(url).contains("客户端支付"));

		Object bridge = shadowOf(pay.mWebView).getJavascriptInterface("gameplus");
		callJs(bridge, "setPageTitle", "充值中心");
		// The title and message count are set through the main looper, so it is idled before each
		// read.
		ShadowLooper.idleMainLooper();
		TextView title = pay.findViewById(R.id.title);
		assertEquals("充值中心", title.getText().toString());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.back).getVisibility());
		callJs(bridge, "showNewMessages", "4");
		ShadowLooper.idleMainLooper();
		assertEquals("4", ((TextView) pay.findViewById(R.id.gl_tx_mes_number)).getText().toString());
		callJs(bridge, "openBrowser", "http://pay.example/help");
		assertEquals("http://pay.example/help", shadowOf(pay).getNextStartedActivity().getDataString());
		// so does a link to another site; the platform's pages open in the screen
		assertTrue(shadowOf(pay.mWebView).getWebViewClient().shouldOverrideUrlLoading(pay.mWebView, "http://pay.example/help"));
		assertEquals("http://pay.example/help", shadowOf(pay).getNextStartedActivity().getDataString());
		assertFalse(shadowOf(pay.mWebView).getWebViewClient().shouldOverrideUrlLoading(pay.mWebView, url));

		// an order without a channel goes nowhere; the pay app is missing: its download is offered
		int dialogs = ShadowDialog.getShownDialogs().size();
		callJs(bridge, "clientPay", "{\"ordersn\":\"P1\"}");
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// This key has a channel, and no pay app is installed in this test, so the not-installed
		// offer appears.
		callJs(bridge, "clientPay", lastOrderKey());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer instanceof PayDownloadDialog);
		assertEquals(pay.getString(R.string.gl_pay_notinstall), ((TextView) offer.findViewById(R.id.gl_txt_share_content)).getText().toString());
		offer.findViewById(R.id.gl_btn_ok).performClick();
		// OK on the offer starts an ACTION_VIEW intent and closes the offer.
		assertEquals(Intent.ACTION_VIEW, shadowOf(pay).getNextStartedActivity().getAction());
		assertFalse(offer.isShowing());

		// Back steps through the pages, then leaves with the pay result
		shadowOf(pay.mWebView).pushEntryToHistory(url);
		shadowOf(pay.mWebView).pushEntryToHistory(server + "/index.php?c=page&name=about");
		pay.findViewById(R.id.back).performClick();
		assertEquals(url, pay.mWebView.getOriginalUrl());
		assertFalse(pay.isFinishing());
		// After the pay success is reported, back on the first page finishes with RESULT_OK and
		// PAY_FINISHED.
		callJs(bridge, "paySuccessInGCoin");
		pay.findViewById(R.id.back).performClick();
		assertTrue(pay.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
		// The default -1 makes a missing extra fail this check instead of passing as zero.
		assertEquals(PayActivity.PAY_FINISHED, shadowOf(pay).getResultIntent().getIntExtra("pay_result", -1));
	}

	@Test
	public void ucPayReportsOnlyAPaidOrderToTheServer() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		String me = GamePlus.getUserId();
		// A null dismiss callback is enough here, as this test never closes the dialog.
		GLChargeUI.rechargeGCoinInGame(game, "SQ-77102", "http://game.example/uc", "sig-3", 10f, 60f, null);
		Object bridge = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.gl_webview)).getJavascriptInterface("gameplus");
		// Counts are compared with this starting number rather than with zero.
		int orders = PlatformServer.records("ucorders").length();
		// UC answers unpaid: nothing is reported
		callJs(bridge, "gotoUCPay", "http://game.example/uc", "SQ-77102", "10.0");
		// settle gives a stray report time to land, so the unchanged count proves none was sent.
		settle();
		assertEquals(orders, PlatformServer.records("ucorders").length());

		UCGameSDK.defaultSDK().setPaidOrder(new OrderInfo("UC-604417", 6f, 2, "支付宝"));
		callJs(bridge, "gotoUCPay", "http://game.example/uc", "SQ-77102", "10.0");
		// The report goes out in the background, so the test polls the table instead of reading it
		// at once.
		waitFor(() -> PlatformServer.records("ucorders").length() > orders);
		JSONObject uc = lastRecord("ucorders");
		assertEquals("UC-604417", uc.getString("ordersn"));
		assertEquals(me, uc.getString("userid"));
		assertEquals("SQ-77102", uc.getString("game_ordersn"));
		assertEquals("http://game.example/uc", uc.getString("gamenotify"));

		// the community's UC pay reports the order without the game's fields
		Intent start = new Intent(game, PayActivity.class).putExtra("uri", server + "/index.php?c=pay&sid=" + GamePlus.getUserSid());
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, start).setup().get();
		UCGameSDK.defaultSDK().setPaidOrder(new OrderInfo("UC-604418", 1f, 1, "话费"));
		// PayActivity itself carries a no-argument gotoUCPay for its page, separate from the
		// dialog bridge's three-argument one.
		callJs(pay, "gotoUCPay");
		waitFor(() -> PlatformServer.records("ucorders").length() > orders + 1);
		assertEquals("UC-604418", lastRecord("ucorders").getString("ordersn"));
		// optString gives "" for a missing field, so this holds whether game_ordersn is absent or
		// empty.
		assertEquals("", lastRecord("ucorders").optString("game_ordersn"));
		callJs(pay, "closeWindow");
		assertTrue(pay.isFinishing());
	}

	@Test
	public void smsPayTextsEachNumberAndNeedsASim() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		GLChargeUI.rechargeInCommunity(game);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The page start is signalled before sendSms, as a loaded page would have had it.
		started(pay.mWebView);
		ShadowSmsManager sms = shadowOf(android.telephony.SmsManager.getDefault());
		// The shadow keeps only the last message's parameters, so the check sees the last number
		// in the comma-separated list.
		assertEquals("1", callJs(pay, "sendSms", "13900004411,12345,13900004412", "GP P88"));
		assertEquals("13900004412", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("GP P88", sms.getLastSentTextMessageParams().getText());

		final Map[] dismissed = new Map[1];
		GLChargeUI.rechargeGCoinInGame(game, "SQ-1", "http://game.example/n", "s", 1f, 1f, map -> dismissed[0] = map);
		WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.gl_webview);
		started(web);
		Object dialog = shadowOf(web).getJavascriptInterface("gameplus");
		assertEquals("1", callJs(dialog, "sendSms", "13900004413", "GP G9"));
		assertEquals("13900004413", sms.getLastSentTextMessageParams().getDestinationAddress());

		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// With the SIM absent, both bridges must refuse. The cleared parameters staying null below
		// proves nothing was sent.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		sms.clearLastSentTextMessageParams();
		assertEquals("0", callJs(pay, "sendSms", "13900004414", "GP P89"));
		assertEquals("0", callJs(dialog, "sendSms", "13900004414", "GP G10"));
		assertNull(sms.getLastSentTextMessageParams());
		// the page's own close button
		callJs(dialog, "closeDialog");
		ShadowLooper.idleMainLooper();
		// A non-null map shows the page's close went through the same dismiss callback as the
		// close button.
		assertTrue(dismissed[0] != null && !ShadowDialog.getLatestDialog().isShowing());
	}
}
