/*
 * Exercises the in-game task tips end to end. A new player is registered and logged in, GLTaskUI
 * fetches the task list from the platform server into TaskListManager's static list, and each task
 * kind's dialog is opened through the game's task icon and the task list. Finishing a task is
 * checked three ways at once: the boolean callback given to GLTaskUI, the task state the server
 * records for the user, and the list shrinking by one. Task support, the task list and the dialogs
 * are held in statics, so @Before turns support on and empties the list, and @After stops polling
 * and dismisses every shown dialog.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.service.login.GLLewanLoginService;
import com.nornetia.gameplus.api.ui.GLTaskUI;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.ui.task.impl.LoginTaskDialog;
import com.nornetia.gameplus.ui.task.impl.SinaWeiboActivity;
import com.nornetia.gameplus.ui.task.impl.TaskListDialog;
import com.nornetia.gameplus.util.MD5Util;
import com.wx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import platformserver.PlatformServer;

/** In-game tasks: the tips, each kind's dialog, the finish told to the game, the task pictures. */
public class TaskJobsTest extends GamePlusTestBase {
	private Activity game;
	private GLTaskUI ui;
	/**
	 * Collects each result from GLTaskUI's callback in arrival order; finish() reads the entry its
	 * own click added.
	 */
	private final List<Boolean> told = new ArrayList<Boolean>();

	@Before
	public void tasksInGame() {
		// A static flag, set before the game activity is built and cleared again in @After.
		Assembly.supportTaskInGame = true;
		// Empties the static task list, so no tasks are carried over from an earlier test.
		TaskListManager.init();
		game = game();
	}

	@After
	public void stopTasks() {
		// ui is still null when a test failed before newPlayer created it.
		if (ui != null) {
			ui.stop();
		}
		// the task dialogs are kept in statics: a showing one would hold the next test's fetch
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		Assembly.supportTaskInGame = false;
	}

	/** The server's record of a user. */
	private static JSONObject user(String loginname) throws Exception {
		// A linear scan by login name; it returns null for an unknown name, so state() throws for
		// one.
		JSONArray users = PlatformServer.records("users");
		for (int i = 0; i < users.length(); i++) {
			if (loginname.equals(users.getJSONObject(i).optString("loginname"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** What the server holds of a user's task: "finished:...", "rejected:..." or "" while open. */
	private static String state(String loginname, String taskId) throws Exception {
		// optJSONObject is null until the server holds any task state for the user, which reads as
		// "" (open).
		JSONObject s = user(loginname).optJSONObject("taskstate");
		return s == null ? "" : s.optString(taskId);
	}

	/**
	 * Registers a new Lewan player, logs them in and starts the task tips as a game does; waits
	 * for the fetched tasks and the login task's dialog, which opens at once.
	 */
	private Dialog newPlayer(String name) throws Exception {
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GLLewanLoginService.register(game, name, name + "-pw", name + "@example.com", "13700000000");
		// register has no callback, so the test polls the server's users table before logging in.
		waitFor(() -> user(name) != null);
		login(game, name, name + "-pw");
		ui = new GLTaskUI(game, new GLBooleanCB() {
			public void onSuccess(boolean result) {
				told.add(result);
			}

			public void onFailure(String message) {
			}
		});
		ui.start();
		// Seven tasks come from the server. The login task's dialog shows without a click, so the
		// wait covers both.
		waitFor(() -> TaskListManager.getSize() == 7 && ShadowDialog.getLatestDialog() instanceof LoginTaskDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** A new player, with the login task's dialog closed. */
	private void playing(String name) throws Exception {
		newPlayer(name).findViewById(R.id.gl_btn_close).performClick();
	}

	/** Opens a task's dialog as a player does: the icon, then the task's row in the list. */
	private Dialog open(String identifier) throws Exception {
		game.findViewById(R.id.gl_task_icon).performClick();
		// The cast assumes the icon opened the list, which is only so while the list holds more
		// than one task.
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gl_task_list_view);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (identifier.equals(((Task) rows.getAdapter().getItem(i)).getIdentifier())) {
				// Every row with the identifier is clicked; with unique identifiers that is
				// exactly one.
				rows.performItemClick(null, i, i);
			}
		}
		// The task's dialog appears after the main looper runs.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** OK on a dialog; waits until the server has finished the task and the game was told. */
	private void finish(Dialog d, String name, String taskId) throws Exception {
		// left is taken before the click, so the check below proves that finishing removed exactly
		// one task.
		int before = told.size(), left = TaskListManager.getSize() - 1;
		d.findViewById(R.id.gl_btn_ok).performClick();
		// Waits on the callback count rather than the server, then checks that the game was told
		// true.
		waitFor(() -> told.size() > before);
		assertTrue(told.get(before));
		assertTrue(state(name, taskId).startsWith("finished:"));
		assertFalse(d.isShowing());
		assertEquals(left, TaskListManager.getSize());
	}

	@Test
	public void taskTipsShowTheTasksAndOpenTheirDialogs() throws Exception {
		Dialog login = newPlayer("tipper");
		assertTrue(login.isShowing());
		// The tip icon stays hidden while a task dialog is on screen.
		assertEquals(View.GONE, game.findViewById(R.id.gl_task_icon).getVisibility());
		// close keeps the task; the icon comes back
		login.findViewById(R.id.gl_btn_close).performClick();
		assertFalse(login.isShowing());
		assertEquals(7, TaskListManager.getSize());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gl_task_icon).getVisibility());

		// several tasks: the list, a row each
		game.findViewById(R.id.gl_task_icon).performClick();
		TaskListDialog list = (TaskListDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) list.findViewById(R.id.gl_task_list_view);
		assertEquals(7, rows.getAdapter().getCount());
		// Row 6 is the weekend task. Its bonus "5" shows up again later in the tip panel's sum.
		View row = rows.getAdapter().getView(6, null, rows);
		assertEquals("周末活动", ((TextView) row.findViewById(R.id.gl_task_name)).getText().toString());
		assertEquals("5", ((TextView) row.findViewById(R.id.gl_task_bonus)).getText().toString());
		// a task without a bonus shows none
		Task first = (Task) rows.getAdapter().getItem(0);
		String bonus = first.getBonus();
		// The bonus is blanked only to render one row and then put back, so later steps see the
		// task unchanged.
		first.setBonus(null);
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.gl_task_bonus).getVisibility());
		first.setBonus(bonus);
		rows.performItemClick(row, 6, 6);
		Dialog express = ShadowDialog.getLatestDialog();
		assertFalse(list.isShowing());
		assertEquals("查看活动详情", text(express, R.id.task_express));
		express.findViewById(R.id.gl_btn_close).performClick();
		game.findViewById(R.id.gl_task_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_btn_close).performClick();
		assertEquals(7, TaskListManager.getSize());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gl_task_icon).getVisibility());

		// one task: its dialog at once
		Task weibo = null;
		for (Object t : TaskListManager.getTasks()) {
			weibo = "weibo".equals(((Task) t).getIdentifier()) ? (Task) t : weibo;
		}
		// With only the weibo task left in the list, a click on the icon opens that task's dialog
		// instead of the list.
		TaskListManager.init();
		TaskListManager.addTask(weibo);
		ui.update();
		// in the portrait layout when the task asks for it
		weibo.setOrientation("1");
		game.findViewById(R.id.gl_task_icon).performClick();
		Dialog one = ShadowDialog.getLatestDialog();
		assertTrue(text(one, R.id.gl_task_share_content).startsWith(" 我正在玩星际远征，快来和我一起探索银河"));
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) one.findViewById(R.id.gl_task_icon).getParent()).getOrientation());
		one.findViewById(R.id.gl_btn_close).performClick();

		// the logo enters GamePlus
		game.findViewById(R.id.gl_logo).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// the server is asked again each minute, until stop()
		TaskListManager.init();
		ui.update();
		assertEquals(View.GONE, game.findViewById(R.id.gl_task_icon).getVisibility());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// The fetch runs in the background, so the list refilling to seven is polled for.
		waitFor(() -> TaskListManager.getSize() == 7);
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_btn_close).performClick();
		ui.stop();
		TaskListManager.init();
		// After stop(), another 60 s plus settle brings no fetch, so the list stays empty.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		settle();
		assertEquals(0, TaskListManager.getSize());
	}

	@Test
	public void inviteAsksFourStrangersAndTheFinishIsTold() throws Exception {
		playing("inviter");
		String me = user("inviter").getString("userid");
		Dialog d = open("invite");
		final List<View> added = new ArrayList<View>();
		((ViewGroup) game.findViewById(android.R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				added.add(child);
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// The friends load in the background; the fourth nickname being filled means all four are
		// shown.
		waitFor(() -> text(d, R.id.friend_four_nickname).length() > 0);
		assertEquals("阿明", text(d, R.id.friend_one_nickname));
		assertEquals("20", text(d, R.id.task_award));
		finish(d, "inviter", "301");
		// the award rises over the game
		assertEquals("20", ((TextView) added.get(0).findViewById(R.id.gl_task_bonus_sum)).getText().toString());
		assertEquals("20", user("inviter").getString("points"));
		// Invites are sent after the finish. The test waits for the one to 10004, then counts all
		// of this player's invites, which must be four.
		waitFor(() -> PlatformServer.records("invites").toString().contains("\"from\":\"" + me + "\",\"to\":\"10004\""));
		JSONArray invites = PlatformServer.records("invites");
		int mine = 0;
		for (int i = 0; i < invites.length(); i++) {
			mine += me.equals(invites.getJSONObject(i).getString("from")) ? 1 : 0;
		}
		assertEquals(4, mine);
		assertFalse(TaskListManager.hasTask("invite"));
	}

	/** Makes two users friends on the server, which has no request for it. */
	private static void befriend(String a, String b) throws Exception {
		// The server's private static db is reached by reflection. Writing under the class lock
		// keeps it from interleaving with a request the server is handling.
		Field db = PlatformServer.class.getDeclaredField("db");
		db.setAccessible(true);
		synchronized (PlatformServer.class) {
			((JSONObject) db.get(null)).getJSONArray("friends").put(new JSONArray().put(a).put(b));
		}
	}

	@Test
	public void friendMailsTheGameToFriends() throws Exception {
		playing("recommender");
		String me = user("recommender").getString("userid");
		// Friendships are stored in both directions, and both kinds are expected to appear as mail
		// targets.
		befriend(me, "10008");
		befriend("10009", me);
		int mails = PlatformServer.records("messages").length();
		Dialog d = open("friend");
		waitFor(() -> text(d, R.id.friend_two_nickname).length() > 0);
		assertEquals("强子", text(d, R.id.friend_one_nickname));
		assertEquals("晓东", text(d, R.id.friend_two_nickname));
		finish(d, "recommender", "302");
		waitFor(() -> PlatformServer.records("messages").length() == mails + 2);
		JSONArray all = PlatformServer.records("messages");
		for (int i = 0; i < 2; i++) {
			// Indexing from the starting count skips mails that existed before, so i 0 and 1 are
			// this finish's two mails, in the order 10008 then 10009.
			JSONObject m = all.getJSONObject(mails + i);
			assertEquals(me, m.getString("from"));
			assertEquals(i == 0 ? "10008" : "10009", m.getString("to"));
			assertEquals("1", m.getString("type"));
			assertEquals(GAME_ID, m.getString("data_id"));
			assertEquals(game.getString(R.string.gl_recommendgamemailhint), m.getString("content"));
		}
	}

	@Test
	public void weiboPostsTheShareTextOnceBound() throws Exception {
		playing("sharer");
		int posts = PlatformServer.records("weibos").length();
		// not bound: the Weibo login opens and the task stays
		Dialog d = open("weibo");
		d.findViewById(R.id.gl_btn_ok).performClick();
		Intent weiboLogin = null;
		// The Weibo login starts only after a background check, so the test settles up to 100
		// times until a start appears.
		for (int i = 0; i < 100 && weiboLogin == null; i++) {
			settle();
			weiboLogin = shadowOf(game).getNextStartedActivity();
		}
		assertEquals(SinaWeiboActivity.class.getName(), weiboLogin.getComponent().getClassName());
		assertFalse(d.isShowing());
		assertEquals(7, TaskListManager.getSize());
		assertEquals("", state("sharer", "303"));
		// the player binds on that page, then shares
		try (InputStream in = new URL(weiboLogin.getStringExtra("uri") + "&name=sharer_wb&password=x").openStream()) {
			in.readAllBytes();
		}
		finish(open("weibo"), "sharer", "303");
		JSONObject post = PlatformServer.records("weibos").getJSONObject(posts);
		assertEquals(user("sharer").getString("userid"), post.getString("userid"));
		assertEquals("sina", post.getString("kind"));
		assertTrue(post.getString("content").startsWith("我正在玩星际远征，快来和我一起探索银河"));
		// The success toast follows the post, so it is waited for rather than read at once.
		waitFor(() -> game.getString(R.string.gl_findfriend_sina_send_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contactTextsTheCheckedContacts() throws Exception {
		// The providers are set up before the player plays, so the contact dialog can query them.
		phoneBook();
		playing("texter");
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared so a null below means this dialog sent nothing.
		sms.clearLastSentTextMessageParams();
		// none checked is refused, and the task stays in the list
		Dialog d = open("contact");
		d.findViewById(R.id.gl_btn_ok).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(game.getString(R.string.gl_select_contacts), ShadowToast.getTextOfLatestToast());
		assertNull(sms.getLastSentTextMessageParams());
		assertTrue(TaskListManager.hasTask("contact"));
		assertTrue(TaskListManager.hasTask("invite"));
		// settle gives a stray finish request time; the state still being "" proves none was made.
		settle();
		assertEquals("", state("texter", "304"));

		// opened again: the mobile numbers of the phone book, then the SIM's new ones
		d.findViewById(R.id.gl_btn_close).performClick();
		Dialog c = open("contact");
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) c.findViewById(android.R.id.list);
		// Contact 1's type-2 (mobile) number and contact 2's number make two rows. Of the SIM's
		// numbers, 13800138000 is already in the book and the 021 number is a fixed line, so only
		// 139-1234-5678 is added, shown as 13912345678 without dashes, making three.
		assertEquals(3, list.getAdapter().getCount());
		View sim = list.getAdapter().getView(2, null, list);
		assertEquals("13912345678", ((TextView) sim.findViewById(R.id.number)).getText().toString());
		((CheckBox) sim.findViewById(R.id.btn_check)).performClick();
		finish(c, "texter", "304");
		assertEquals("13912345678", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("我在玩星际远征，一起来吧！", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void loginShowsTheFiveDayBonusAndClaimsToday() throws Exception {
		Dialog d = newPlayer("daily");
		// The bonuses fill in from the server's answer; slot 5 reading "50" means all five are
		// filled.
		waitFor(() -> text(d, R.id.gl_task_login_bonus5).equals("50"));
		assertEquals("连续登录第1天", text(d, R.id.gl_task_login_title));
		assertEquals("10", text(d, R.id.gl_task_login_bonus1));
		assertEquals("领取", text(d, R.id.gl_btn_ok));
		assertEquals(R.drawable.gl_task_login_icon1,
				shadowOf(((ImageView) d.findViewById(R.id.gl_task_login_icon)).getDrawable()).getCreatedFromResId());
		// today's slot gets the bonus picture
		waitFor(() -> ((ImageView) d.findViewById(R.id.gl_task_login_img_bonus1)).getDrawable() != null);
		assertNull(((ImageView) d.findViewById(R.id.gl_task_login_img_bonus2)).getDrawable());
		// opened again while the server is busy, it shows at once and fills in when the answer comes
		d.findViewById(R.id.gl_btn_close).performClick();
		CountDownLatch busy = new CountDownLatch(1), answered = new CountDownLatch(1);
		// Holds PlatformServer's class lock for up to a second, so requests made meanwhile wait.
		// busy.await makes sure the lock is held before the dialog opens.
		new Thread(() -> {
			synchronized (PlatformServer.class) {
				busy.countDown();
				LockSupport.parkNanos(TimeUnit.SECONDS.toNanos(1));
				answered.countDown();
			}
		}).start();
		busy.await();
		Dialog again = open("login");
		// The latch not yet counted down proves the dialog showed while the server was still held.
		assertEquals(1, answered.getCount());
		assertEquals("", text(again, R.id.gl_task_login_bonus5));
		waitFor(() -> text(again, R.id.gl_task_login_bonus5).equals("50"));
		assertEquals("连续登录第1天", text(again, R.id.gl_task_login_title));
		finish(again, "daily", "305");
		// The 10 points match day 1's bonus shown in the dialog.
		assertEquals("10", user("daily").getString("points"));

		// in the next game, with today's login claimed, the new tasks show the latest in the tip panel for a while
		ui.stop();
		// A new game activity and GLTaskUI without a callback; the list is emptied so the tasks
		// are fetched afresh.
		TaskListManager.init();
		game = game();
		ui = new GLTaskUI(game);
		ui.start();
		final View panel = game.findViewById(R.id.gl_task_panel);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("看看本周的活动", ((TextView) game.findViewById(R.id.gl_task_title)).getText().toString());
		// The sum "5" is the weekend task's bonus, the only task shown in the panel.
		assertEquals("5", ((TextView) game.findViewById(R.id.gl_task_bonus_sum)).getText().toString());
		assertEquals(View.GONE, game.findViewById(R.id.gl_task_icon).getVisibility());
		// After three seconds of looper time the panel hides and the icon takes its place.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gl_task_icon).getVisibility());
	}

	@Test
	public void newGameDownloadsExpressOpensItsPageCancelRejects() throws Exception {
		playing("tryout");
		NotificationManager notes = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Finishing the new-game task downloads 1002.apk to the SD card path and posts one
		// notification for it.
		finish(open("newgame"), "tryout", "306");
		waitFor(() -> shadowOf(notes).size() == 1);
		assertEquals("1002.apk", shadowOf(notes).getAllNotifications().get(0).tickerText.toString());
		assertTrue(new File(Config.FILE_SDCARD, "1002.apk").length() > 0);

		finish(open("express"), "tryout", "307");
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
		String uri = page.getStringExtra("uri");
		// The activity page is opened in CommonWebActivity with callback=activity in its URL.
		assertEquals("activity", Uri.parse(uri).getQueryParameter("callback"));
		try (InputStream in = new URL(uri).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("周末双倍积分"));
		}

		int toldBefore = told.size();
		// Cancel drops the task locally at once. The server then records it as rejected, and the
		// settle below proves the game is never told.
		open("invite").findViewById(R.id.gl_btn_cancel).performClick();
		assertFalse(TaskListManager.hasTask("invite"));
		waitFor(() -> state("tryout", "301").startsWith("rejected:"));
		settle();
		assertEquals(toldBefore, told.size());
	}

	/** The colour of the stand-in server's picture at a path. */
	private static int colour(String path) {
		// Alpha is forced to 0xff and each channel gets bit 0x40, which the mask always leaves
		// clear. Each channel thus lies between 0x40 and 0xff and the colour is never black or
		// transparent.
		return 0xff000000 | 0x404040 | (path.hashCode() & 0xbfbfbf);
	}

	private static int pixel(Drawable d) {
		// Anything but a bitmap gives 0, which no value of colour() can equal.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
	}

	@Test
	public void taskPicturesLoadIntoTheCacheAndRedraw() throws Exception {
		playing("painter");
		// the tips' icon
		waitFor(() -> pixel(game.findViewById(R.id.gl_task_icon_inner).getBackground()) == colour("/img/coin.png"));
		// a dialog's background, then the list's icons with an empty cache
		Dialog d = open("express");
		waitFor(() -> pixel(d.findViewById(R.id.bg_pic).getBackground()) == colour("/img/taskbg.png"));
		// The cache file is named by the MD5 of the full picture URL, server address included.
		assertTrue(new File(Config.FILE_IMAGE_TASKS, MD5Util.md5(server + "/img/taskbg.png")).isFile());
		d.findViewById(R.id.gl_btn_close).performClick();
		// Emptying the cache makes the list's icons load again from the server.
		for (File f : Config.FILE_IMAGE_TASKS.listFiles()) {
			f.delete();
		}
		game.findViewById(R.id.gl_task_icon).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gl_task_list_view);
		final boolean[] redrawn = new boolean[1];
		// The adapter notifies its observers when a picture arrives, so redrawn marks that the
		// loaded icons were applied.
		rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				redrawn[0] = true;
			}
		});
		waitFor(() -> redrawn[0]);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(colour("/img/coin.png"), pixel(row.findViewById(R.id.gl_task_bonus_img).getBackground()));
	}
}
