/*
 * Robolectric tests start the SDK's community activities with intents, as a game would, and check
 * both the screens and the rows the local platform server keeps. Server replies arrive off the
 * main thread, so the tests wait with waitFor and settle. Holding the PlatformServer class lock
 * stalls those replies, which lets a test catch a screen before its data arrives. Helpers read a
 * server table as JSON rows, post content through GLRequest on the calling thread, lay out a list
 * view's rows, read a TextView's text, post from the Weibo writer, replay a page finish with its
 * title, and synthesise a horizontal swipe.
 */
package com.nornetia.gameplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlusTestBase;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.friend.LocalContactsActivity;
import com.nornetia.gameplus.ui.guide.GuideActivity;
import com.nornetia.gameplus.ui.lbs.NoLocationServiceDialog;
import com.nornetia.gameplus.ui.mail.ReadMailActivity;
import com.nornetia.gameplus.ui.mail.SelectFriendActivity;
import com.nornetia.gameplus.ui.mail.SendMailsActivity;
import com.nornetia.gameplus.ui.task.impl.SinaWeiboActivity;
import com.nornetia.gameplus.ui.weibo.WriteWeiboActivity;
import com.wx.R;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

/** The SDK's mail, Weibo, contacts, guide and location screens, started as a game or the home page would. */
public class CommunityScreensTest extends GamePlusTestBase {

	/** What the server holds in a table. */
	private static List<JSONObject> rows(String table) throws Exception {
		// The JSONArray is copied into a list so callers can loop or stream over it; an empty
		// table gives an empty list.
		JSONArray a = PlatformServer.records(table);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
		return list;
	}

	/** A signed POST of content, run on this thread. */
	private static void post(String url, String content) throws Exception {
		// GLRequest takes a raw list of name/value pairs. Calling run instead of starting a thread
		// makes the post complete before the next line.
		ArrayList params = new ArrayList();
		params.add(new BasicNameValuePair("content", content));
		new GLRequest(url, "post", params).run();
	}

	private static ListView rows(Activity screen) {
		ListView list = screen.findViewById(android.R.id.list);
		// populateItems makes the shadow lay out the adapter's rows so getChildAt finds them. The
		// helper calls it every time, because the rows change as replies arrive.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void readMailShowsTheConversationRepliesAndDeletes() throws Exception {
		Activity game = game();
		// Two fresh players are made. The friend logs in and sends the other a plain message and a
		// game recommendation; then the other logs in to read them.
		String friend = newPlayer(game, "mail_friend"), me = newPlayer(game, "mail_me");
		login(game, "mail_friend", "mail_friend-pw");
		post(RequestConstant.sendMessage(me), "明晚组队吗？");
		post(RequestConstant.recommendGameToFriend("1002", me), "推荐你玩");
		login(game, "mail_me", "mail_me-pw");

		Intent open = new Intent(game, ReadMailActivity.class).putExtra("fuserid", friend);
		// delete mode entered before the conversation has come: delete asks for a choice
		ReadMailActivity early;
		// While the lock is held the conversation cannot load, so delete mode is switched on over
		// an empty list.
		synchronized (PlatformServer.class) {
			early = Robolectric.buildActivity(ReadMailActivity.class, open).setup().get();
			early.findViewById(R.id.func).performClick();
		}
		waitFor(() -> rows(early).getChildCount() == 2);
		// Once the two rows arrive, delete with nothing ticked only shows the select prompt as a
		// toast.
		early.findViewById(R.id.gl_btn_delete_mail).performClick();
		waitFor(() -> early.getString(R.string.gl_selectdeletemailprompt).equals(ShadowToast.getTextOfLatestToast()));
		// A fresh screen is used for the checks below. Its wait also requires the game card in the
		// second row to be visible, not just the two rows to be present.
		ReadMailActivity mail = Robolectric.buildActivity(ReadMailActivity.class, open).setup().get();
		waitFor(() -> rows(mail).getChildCount() == 2
				&& rows(mail).getChildAt(1).findViewById(R.id.gl_readmail_content_left_gamerecommend).getVisibility() == View.VISIBLE);
		ListView list = rows(mail);
		assertTrue(text(list.getChildAt(0), R.id.gl_readmail_content_left_msg).endsWith("明晚组队吗？"));
		assertEquals("方块乐园", text(list.getChildAt(1), R.id.gl_txt_gamerecommendmail_name));
		// the game card's icon opens the game's page
		list.getChildAt(1).findViewById(R.id.gl_icon).performClick();
		Intent page = shadowOf(mail).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
		// The game page's URI must carry callback=gamedetail and the game id 1002 among its gameid
		// values.
		Uri uri = Uri.parse(page.getStringExtra("uri"));
		assertEquals("gamedetail", uri.getQueryParameter("callback"));
		assertTrue(uri.getQueryParameters("gameid").contains("1002"));

		// a reply that the server refuses keeps its typed text
		Dialog shown = ShadowDialog.getLatestDialog();
		ReadMailActivity gone = Robolectric.buildActivity(ReadMailActivity.class,
				new Intent(game, ReadMailActivity.class).putExtra("fuserid", "99999")).setup().get();
		waitFor(() -> ShadowDialog.getLatestDialog() != shown);
		EditText unsent = gone.findViewById(R.id.gl_edit_readmail_replymailcontent);
		unsent.setText("还在吗？");
		gone.findViewById(R.id.gl_btn_send_mail).performClick();
		// The list being enabled again marks the end of the refused send, and the typed text must
		// still be there.
		waitFor(() -> rows(gone).isEnabled());
		assertEquals("还在吗？", unsent.getText().toString());

		((EditText) mail.findViewById(R.id.gl_edit_readmail_replymailcontent)).setText("好的，八点见");
		mail.findViewById(R.id.gl_btn_send_mail).performClick();
		// A successful reply adds a third row. The server row holding that text gives the message
		// id, whose recipient must be the friend.
		waitFor(() -> rows(mail).getChildCount() == 3);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(text(rows(mail).getChildAt(2), R.id.content_right).endsWith("好的，八点见"));
		String reply = field("messages", "content", "好的，八点见", "messageid");
		assertEquals(friend, field("messages", "messageid", reply, "to"));

		// delete mode: Back leaves it; a ticked row is deleted on the server and from the list
		mail.findViewById(R.id.func).performClick();
		assertEquals(View.VISIBLE, mail.findViewById(R.id.gl_readmail_deletemail_panel).getVisibility());
		// Back in delete mode is consumed to leave delete mode, not the screen.
		assertTrue(mail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, mail.findViewById(R.id.gl_readmail_deletemail_panel).getVisibility());
		assertFalse(mail.isFinishing());
		mail.findViewById(R.id.func).performClick();
		// Ticking the third row (the reply) and deleting leaves two rows. On the server the
		// message keeps its row, and this player's id is added to its del array.
		rows(mail).getChildAt(2).findViewById(R.id.gl_checkbox_readmail_selectall).performClick();
		mail.findViewById(R.id.gl_btn_delete_mail).performClick();
		waitFor(() -> mail.findViewById(R.id.gl_readmail_deletemail_panel).getVisibility() == View.GONE);
		assertEquals(2, rows(mail).getChildCount());
		assertEquals("[\"" + me + "\"]", field("messages", "messageid", reply, "del"));
		// select all deletes the rest and closes the screen
		mail.findViewById(R.id.func).performClick();
		// Select all then delete closes the screen. Every message from the friend to this player
		// must then list this player in del.
		mail.findViewById(R.id.checkbox_select_mail).performClick();
		mail.findViewById(R.id.gl_btn_delete_mail).performClick();
		waitFor(mail::isFinishing);
		for (JSONObject m : rows("messages")) {
			if (m.getString("from").equals(friend) && m.getString("to").equals(me)) {
				assertTrue(m.optJSONArray("del").toString().contains(me));
			}
		}
	}

	@Test
	public void sendMailGoesToTheFriendPickedFromTheServersList() throws Exception {
		Activity game = game();
		login(game, "aming", "aming123");
		SendMailsActivity send = Robolectric.buildActivity(SendMailsActivity.class, new Intent(game, SendMailsActivity.class)).setup().get();
		EditText content = send.findViewById(R.id.gl_edit_readmail_replymailcontent);
		content.setText("周六来打一局");
		// no recipient yet
		send.findViewById(R.id.gl_btn_send_mail).performClick();
		settle();
		assertEquals(send.getString(R.string.gl_gamerecommendwarning), ShadowToast.getTextOfLatestToast());
		assertNull(field("messages", "content", "周六来打一局", "to"));

		send.findViewById(R.id.gl_btn_sendmails_add_friend).performClick();
		// The add button starts the friend picker for a result. The test builds the picker from
		// that intent and hands its result back by hand.
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		SelectFriendActivity select = Robolectric.buildActivity(SelectFriendActivity.class, pick).setup().get();
		// The picker lists three friends from the server; picking the third sets the recipient
		// label.
		waitFor(() -> rows(select).getChildCount() == 3);
		View row = rows(select).getChildAt(2);
		assertEquals("丽丽", text(row, R.id.gl_label));
		row.performClick();
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("收件人：丽丽", text(send.getWindow().getDecorView(), R.id.gl_edit_sendmails_friend));
		// a mail that the server refuses keeps its typed text
		Dialog shown = ShadowDialog.getLatestDialog();
		// A made-up recipient id 99999 replaces the picked friend, so the server refuses the send
		// and the typed text stays.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userid", "99999").putExtra("username", "旧友"));
		send.findViewById(R.id.gl_btn_send_mail).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != shown);
		assertEquals("周六来打一局", content.getText().toString());
		Thread.sleep(2000);
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		send.findViewById(R.id.gl_btn_send_mail).performClick();
		waitFor(send::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
		// The stored message goes to user 10004 from 10001, the ids the server holds for the
		// picked friend and the logged-in player.
		assertEquals("10004", field("messages", "content", "周六来打一局", "to"));
		assertEquals("10001", field("messages", "content", "周六来打一局", "from"));
	}

	private static WriteWeiboActivity writeWeibo(Activity game) throws Exception {
		WriteWeiboActivity w = Robolectric.buildActivity(WriteWeiboActivity.class, new Intent(game, WriteWeiboActivity.class)).setup().get();
		// settle lets the screen's start-up requests finish before the test types.
		settle();
		return w;
	}

	/**
	 * Ticks both the share box and the mention box, posts, and waits for the screen to close with
	 * OK.
	 */
	private static void postWeibo(WriteWeiboActivity w, String text) throws Exception {
		((EditText) w.findViewById(R.id.gl_weibo_content)).setText(text);
		((CheckBox) w.findViewById(R.id.gl_cbox_share_to_weibo)).setChecked(true);
		((CheckBox) w.findViewById(R.id.gl_cbox_at_gm)).setChecked(true);
		w.findViewById(R.id.gl_btn_write_weibo).performClick();
		waitFor(w::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		settle();
	}

	@Test
	public void writeWeiboPostsAndSharesOnceTheLoginPageBoundWeibo() throws Exception {
		Activity game = game();
		String me = newPlayer(game, "weibo_me");
		login(game, "weibo_me", "weibo_me-pw");
		WriteWeiboActivity w = writeWeibo(game);
		TextView left = w.findViewById(R.id.gl_weibo_textlength);
		EditText content = w.findViewById(R.id.gl_weibo_content);
		// Whitespace-only text leaves the counter at 140, and posting it neither sends nor closes
		// the screen.
		content.setText("   ");
		assertEquals("140", left.getText().toString());
		w.findViewById(R.id.gl_btn_write_weibo).performClick();
		settle();
		assertFalse(w.isFinishing());
		content.setText(" 第一次通关！ ");
		// The counter counts the trimmed text: the six characters left after trimming give 140 - 6
		// = 134.
		assertEquals("134", left.getText().toString());
		// not bound yet: the post goes to the community only
		postWeibo(w, " 第一次通关！ ");
		// The server stores the trimmed text with sendadmin 1 for the ticked mention box, the
		// author's id and kind community, and only one row starts with that text.
		assertEquals("1", field("weibos", "content", "第一次通关！", "sendadmin"));
		assertEquals(me, field("weibos", "content", "第一次通关！", "userid"));
		assertEquals("community", field("weibos", "content", "第一次通关！", "kind"));
		assertEquals(1, rows("weibos").stream().filter(o -> o.optString("content").startsWith("第一次通关！")).count());

		// the Weibo login page: its form page stays, the page whose title says 200 closes it with OK
		Intent login = new Intent(game, SinaWeiboActivity.class).putExtra("uri", RequestConstant.getSinaWeiboLoginUri());
		SinaWeiboActivity sina = Robolectric.buildActivity(SinaWeiboActivity.class, login).setup().get();
		// The screen loads the login URI exactly as given in the extra.
		String form = shadowOf(sina.mWebView).getLastLoadedUrl();
		assertEquals(login.getStringExtra("uri"), form);
		finishPage(sina, form);
		assertFalse(sina.isFinishing());
		// The second page is reached with a name and password; finishing it closes the screen with
		// OK and stores that name as the player's weibo.
		finishPage(sina, form + "&name=" + URLEncoder.encode("我的微博", "UTF-8") + "&password=secret");
		assertTrue(sina.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sina).getResultCode());
		assertEquals("我的微博", field("users", "userid", me, "weibo"));

		postWeibo(writeWeibo(game), "第二关也过了");
		// Sharing happens in the background, so the test waits for a row of kind sina by this
		// player whose content starts with the text followed by " <".
		waitFor(() -> rows("weibos").stream().anyMatch(o -> o.optString("kind").equals("sina")
				&& o.optString("userid").equals(me) && o.optString("content").startsWith("第二关也过了 <")));
	}

	/** The page the web view shows at url, as it reaches the page's client with its title. */
	private static void finishPage(SinaWeiboActivity sina, String url) throws Exception {
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The title is the text between <title> and </title>; 7 is the length of <title>.
		String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
		// An anonymous WebView subclass reports the given URL and title, and it is passed to the
		// screen's client in place of the screen's own view.
		WebView page = new WebView(sina) {
			public String getUrl() {
				return url;
			}

			public String getTitle() {
				return title;
			}
		};
		shadowOf(sina.mWebView).getWebViewClient().onPageFinished(page, url);
		settle();
	}

	@Test
	public void localContactsTextsTheTickedNumbers() throws Exception {
		// phoneBook fills the device contacts; the screen must list two of them with their
		// numbers.
		phoneBook();
		Activity game = game();
		login(game, "aming", "aming123");
		Intent open = new Intent(game, LocalContactsActivity.class).putExtra("gametip", "来星际远征找我").putExtra("gamedesc", "驾驶战舰");
		LocalContactsActivity contacts = Robolectric.buildActivity(LocalContactsActivity.class, open).setup().get();
		settle();
		ListView list = rows(contacts);
		assertEquals(2, list.getChildCount());
		assertEquals("欧阳娜娜大", text(list.getChildAt(0), R.id.name));
		assertEquals("13800138000", text(list.getChildAt(0), R.id.number));
		assertEquals("13900139000", text(list.getChildAt(1), R.id.number));
		// nobody ticked: no dialog
		contacts.findViewById(R.id.btn_phone_notify).performClick();
		settle();
		assertEquals(contacts.getString(R.string.gl_gamerecommendwarning), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		contacts.findViewById(R.id.btn_selectall).performClick();
		contacts.findViewById(R.id.btn_phone_notify).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		// Without a share text, the dialog shows the gametip extra.
		assertEquals("来星际远征找我", text(share.getWindow().getDecorView(), R.id.gl_txt_share_content));
		share.findViewById(R.id.gl_btn_share_send).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("来星际远征找我", sms.getLastSentTextMessageParams().getText());
		// The last sent message is cleared so the second check cannot pass on this one.
		sms.clearLastSentTextMessageParams();
		assertTrue(contacts.isFinishing());
		assertFalse(share.isShowing());

		// a share text wins; only the ticked row gets it
		open = new Intent(game, LocalContactsActivity.class).putExtra("sharetext", "我的战绩：第一名");
		contacts = Robolectric.buildActivity(LocalContactsActivity.class, open).setup().get();
		settle();
		rows(contacts).getChildAt(1).findViewById(R.id.btn_check).performClick();
		contacts.findViewById(R.id.btn_phone_notify).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_btn_share_send).performClick();
		// Only the second row was ticked, so the message went to that row's number.
		assertEquals("13900139000", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("我的战绩：第一名", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void guideTellsTheServerAndClosesOnASwipeToTheLeft() throws Exception {
		Activity game = game();
		String me = newPlayer(game, "guide_me");
		login(game, "guide_me", "guide_me-pw");
		// A new player has startguide 1, and opening the guide must make the server set it to 0.
		assertEquals("1", field("users", "userid", me, "startguide"));
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(game, GuideActivity.class)).setup().get();
		waitFor(() -> "0".equals(field("users", "userid", me, "startguide")));

		// A full Back press, down then up, leaves the guide open.
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(guide.isFinishing());
		// A drag to the right from 100 to 250 keeps the guide open; a drag to the left from 400 to
		// 250 closes it with OK.
		swipe(guide, 100, 250);
		assertFalse(guide.isFinishing());
		swipe(guide, 400, 250);
		assertTrue(guide.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
	}

	/**
	 * Sends a down at fromX, three moves at thirds of the way, then an up at toX, all at y 300 and
	 * 10 ms apart with the up at 40 ms. From 400 to 250, for example, the moves pass 350, 300 and
	 * 250.
	 */
	private static void swipe(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 3; i++) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 3, 300, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void noLocationServiceDialogRunsTheCallersActionOrCloses() {
		Activity game = game();
		NoLocationServiceDialog dialog = new NoLocationServiceDialog(game);
		// A one-element array lets the lambda count clicks.
		final int[] opened = new int[1];
		dialog.setOpenListener(v -> opened[0]++);
		dialog.show();
		// Open runs the caller's listener once. Cancel closes the dialog without running the
		// listener again.
		dialog.findViewById(R.id.gl_btn_nolocation_open).performClick();
		assertEquals(1, opened[0]);
		dialog.findViewById(R.id.gl_btn_nolocation_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(1, opened[0]);
	}
}
