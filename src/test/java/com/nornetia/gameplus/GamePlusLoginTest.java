/*
 * Drives every login path of the SDK through Robolectric: the login dialog (password with a
 * security card, one-tap SMS registration, a mobile-code check), the snda, UC and lewan services
 * called directly, the work done after a login, and sign-out. Each test registers the game and
 * starts a login. It answers whatever dialogs appear by filling and clicking their views, idling
 * the main looper so posted work runs. It then reads the outcome from the shared callback through
 * player() or failure(), which wait on the told slots and clear them. Server-side effects are
 * checked in PlatformServer.records, and local effects in the SDK's storage and static state.
 */
package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.api.GLUser;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.service.GLLoginServiceBase;
import com.nornetia.gameplus.api.service.GLSignoutHelper;
import com.nornetia.gameplus.api.service.login.GLLewanLoginService;
import com.nornetia.gameplus.api.service.login.GLSndaLoginService;
import com.nornetia.gameplus.api.service.login.GLUcwebLoginService;
import com.nornetia.gameplus.api.ui.GLLoginUI;
import com.nornetia.gameplus.local.UserPromptStorage;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.ui.woa.AgreementDialog;
import com.nornetia.gameplus.ui.woa.WoaLoginDialog;
import com.nornetia.gameplus.util.LoginUserCacheUtil;
import com.snda.woa.android.OpenAPI;
import com.wx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import platformserver.PlatformServer;

/** Every way the SDK logs a player in and out, from a game's call, on the sign-in stand-ins. */
public class GamePlusLoginTest extends GamePlusTestBase {
	/** What the login's callback was told last: the player, or the failure's message. */
	private final Object[] told = new Object[2];
	/**
	 * Shared by every login in a test: success fills slot 0 and failure fills slot 1, and neither
	 * slot is ever cleared here. So each login's result must be taken by player() or failure()
	 * before the next login, or the stale slot makes that helper's assertNull fail.
	 */
	private final GLUserCB cb = new GLUserCB() {
		public void onSuccess(GLUser user) {
			told[0] = user;
		}

		public void onFailure(String message) {
			told[1] = message;
		}
	};

	/**
	 * Returns once either slot is set, fails the test if the login was refused, and empties slot 0
	 * so the next call waits for a fresh result.
	 */
	private GLUser player() throws Exception {
		waitFor(() -> told[0] != null || told[1] != null);
		assertNull(told[1]);
		GLUser user = (GLUser) told[0];
		told[0] = null;
		return user;
	}

	/**
	 * Mirror of player(): the login must have been refused, and slot 1 is emptied for the next
	 * refusal.
	 */
	private String failure() throws Exception {
		waitFor(() -> told[0] != null || told[1] != null);
		assertNull(told[0]);
		String message = (String) told[1];
		told[1] = null;
		return message;
	}

	/** The latest shown dialog of this type that is no progress dialog. */
	private static <T extends Dialog> T latest(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest dialog back with no lower bound, so if nothing matches, get(-1)
		// throws and the test fails there. Progress dialogs are skipped because ProgressDialog
		// extends AlertDialog and would otherwise be returned for AlertDialog.class while a
		// request is running.
		for (int i = shown.size() - 1;; i--) {
			if (type.isInstance(shown.get(i)) && !(shown.get(i) instanceof ProgressDialog)) {
				return type.cast(shown.get(i));
			}
		}
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	/**
	 * Idling the main looper runs the handlers, toasts and dialog changes the click posted, so the
	 * caller can assert on them right away.
	 */
	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Shows the login dialog and logs in on its account page. */
	private WoaLoginDialog loginByPassword(Activity game, String name, String password, boolean remember) {
		GLLoginUI.show(game, cb);
		WoaLoginDialog dialog = latest(WoaLoginDialog.class);
		// The username and password fields belong to the account page, so that page is opened
		// before typing.
		click(dialog, R.id.btn_login_snda);
		type(dialog, R.id.edit_login_username, name);
		type(dialog, R.id.edit_login_password, password);
		((CheckBox) dialog.findViewById(R.id.check_auto_login)).setChecked(remember);
		click(dialog, R.id.btn_login);
		return dialog;
	}

	/** Types into the latest alert's own fields (a security or UC dialog) and presses its OK. */
	private static void answer(String... texts) {
		// Relies on the alert's view ending with one EditText per text, in order. With two texts
		// and a form of N children, children N-2 and N-1 receive them, as in the UC name and
		// password.
		AlertDialog alert = latest(AlertDialog.class);
		ViewGroup form = (ViewGroup) shadowOf(alert).getView();
		for (int i = 0; i < texts.length; i++) {
			((EditText) form.getChildAt(form.getChildCount() - texts.length + i)).setText(texts[i]);
		}
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String alertTitle() {
		// Idles first so an alert posted by the login is showing before it is looked up.
		// String.valueOf yields "null" for a missing title instead of throwing.
		ShadowLooper.idleMainLooper();
		return String.valueOf(shadowOf(latest(AlertDialog.class)).getTitle());
	}

	/** Waits for the server to record a failed login of account with this code. */
	private static void waitForReport(String account, int code) throws Exception {
		// Only the newest thirdlogs record counts, so the wait lasts until this refusal is the
		// latest one. Its account must end with "|" plus the name, and its remark must be the code
		// as text, e.g. -10801003 against "-10801003". An empty log keeps the wait going.
		waitFor(() -> {
			JSONArray logs = PlatformServer.records("thirdlogs");
			JSONObject last = logs.length() == 0 ? null : logs.getJSONObject(logs.length() - 1);
			return last != null && last.getString("account").endsWith("|" + account)
					&& last.getString("remark").equals(String.valueOf(code));
		});
	}

	@Test
	public void loginDialogByPasswordAndSecurityCardKeepsTheAccount() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		Task task = new Task();
		task.setIdentifier("login");
		// A queued "login" task lets the test show that a successful login empties the task list.
		TaskListManager.addTask(task);
		GLLoginUI.show(game, cb);
		assertTrue(GLLoginUI.isShowing());
		WoaLoginDialog dialog = latest(WoaLoginDialog.class);
		click(dialog, R.id.text_agreement);
		assertTrue(latest(AgreementDialog.class).isShowing());

		click(dialog, R.id.btn_login_snda);
		// Both fields are still empty here.
		click(dialog, R.id.btn_login);
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edit_login_username, "ecardzhou");
		// A password of spaces gets past the empty-field check and is refused as a wrong name or
		// password, a different toast from the one above.
		type(dialog, R.id.edit_login_password, "   ");
		click(dialog, R.id.btn_login);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		type(dialog, R.id.edit_login_password, "zhou2024");
		((CheckBox) dialog.findViewById(R.id.check_auto_login)).setChecked(true);
		click(dialog, R.id.btn_login);
		// This account needs a security-card code before the login completes.
		assertEquals("密宝卡", alertTitle());
		answer("123456");
		GLUser user = player();
		assertEquals("ecardzhou", user.name);
		assertEquals(user.id, GamePlus.getUserId());
		assertEquals("ecardzhou", GamePlus.getWoaLoginName());
		assertFalse(dialog.isShowing());
		assertFalse(GLLoginUI.isShowing());
		assertEquals(0, TaskListManager.getSize());
		assertEquals("ecardzhou", UserPromptStorage.restore().firstUser);
		assertEquals("zhou2024", UserStorage.restore().password);

		// the next dialog has the account in its fields and history, and logs it in at its start
		GLLoginUI.show(game, cb);
		WoaLoginDialog next = latest(WoaLoginDialog.class);
		// No idling is needed: the fields are already filled from the stored account when the page
		// opens.
		next.findViewById(R.id.btn_login_snda).performClick();
		assertEquals("ecardzhou", ((EditText) next.findViewById(R.id.edit_login_username)).getText().toString());
		assertEquals("zhou2024", ((EditText) next.findViewById(R.id.edit_login_password)).getText().toString());
		ViewGroup history = (ViewGroup) next.findViewById(R.id.gl_ll_username_prompts);
		assertEquals("ecardzhou", ((Button) history.getChildAt(0)).getText().toString());
		// The remembered account logs itself in when the dialog opens, so a second result arrives
		// without pressing login.
		assertEquals(user.id, player().id);
		assertFalse(GLLoginUI.isShowing());
	}

	@Test
	public void loginDialogByOneTapAndByMobileCode() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// One-tap registration uses the phone's own line number as the account name, as the check
		// two lines below shows.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13711112222");
		GLLoginUI.show(game, cb);
		click(latest(WoaLoginDialog.class), R.id.btn_register);
		assertEquals("短信费用提示", alertTitle());
		// Confirming the SMS-cost alert is what sends the registration.
		latest(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("13711112222", player().name);

		// an account that asks for a mobile number: the number, a wrong code, then the right one
		OpenAPI.clearAutoLoginData(game);
		// Auto-login data was cleared just above, so this dialog waits for the typed account
		// instead of logging the one-tap account back in.
		loginByPassword(game, "mobilexu", "xu123456", false);
		// The mobile-number and code dialogs are plain Dialogs, so they are found by the base
		// type.
		Dialog number = latest(Dialog.class);
		type(number, R.id.edit_mobile_num, "13698765432");
		click(number, R.id.btn_mobile_num_sure);
		Dialog code = latest(Dialog.class);
		type(code, R.id.edit_validate_code, "000000");
		click(code, R.id.btn_validate_code_sure);
		// The dialog is looked up again after the wrong code, so the right code goes to whichever
		// code dialog is showing now.
		code = latest(Dialog.class);
		type(code, R.id.edit_validate_code, "765432");
		click(code, R.id.btn_validate_code_sure);
		// The account ends up named after the bound mobile number.
		assertEquals("13698765432", player().name);
		assertFalse(GLLoginUI.isShowing());
	}

	@Test
	public void loginDialogRefusalIsShownReportedAndTold() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		WoaLoginDialog dialog = loginByPassword(game, "sunwei", "12345", false);
		// The callback's message and the toast carry the same server text.
		assertEquals("账号或密码错误", failure());
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		waitForReport("sunwei", -10801003);
		// A refused login leaves the dialog open for another try; only its close button ends it.
		assertTrue(GLLoginUI.isShowing());
		click(dialog, R.id.button_close);
		assertFalse(dialog.isShowing());
		assertFalse(GLLoginUI.isShowing());

		// the server's refusal of the session (a game with a wrong key) reaches the game too
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13755556666");
		// Registering again with a wrong key lets the dialog's own steps pass, but the server
		// refuses the session signature.
		GamePlus.registerGame(game, GAME_ID, "not-the-key");
		GLLoginUI.show(game, cb);
		click(latest(WoaLoginDialog.class), R.id.btn_register);
		latest(AlertDialog.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("签名校验失败", failure());
		// A refused session leaves no one logged in.
		assertFalse(GamePlus.isLogin());
		// Dismissing from the API closes the dialog as well as clearing the showing flag.
		GLLoginUI.dismiss();
		assertFalse(latest(WoaLoginDialog.class).isShowing());
		assertFalse(GLLoginUI.isShowing());
	}

	@Test
	public void sndaLoginWithoutTheDialog() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// The count before the login is the index of the record this login adds.
		int logs = PlatformServer.records("loginlogs").length();
		GLSndaLoginService.loginByPwd(game, "ekeyqian", "qian888", cb);
		// This account asks for a dynamic password, one field, before it is let in.
		assertEquals("动态密码", alertTitle());
		answer("123456");
		GLUser user = player();
		assertEquals("ekeyqian", user.name);
		assertEquals("ekeyqian", GamePlus.getWoaLoginName());
		waitFor(() -> PlatformServer.records("loginlogs").length() > logs);
		assertEquals(user.id, PlatformServer.records("loginlogs").getJSONObject(logs).getString("userid"));

		// the account signed in last comes back by itself
		GLSndaLoginService.autoLogin(game, cb);
		// autoLogin brings back the same user id without any dialog.
		assertEquals(user.id, player().id);

		// a phone without a number of its own: the number, then the code sent to it
		GLSndaLoginService.loginByPhone(game, cb);
		// Idled so the number dialog posted by loginByPhone is showing.
		ShadowLooper.idleMainLooper();
		Dialog number = latest(Dialog.class);
		type(number, R.id.edit_input_mobile, "15055556666");
		click(number, R.id.button_next);
		Dialog code = latest(Dialog.class);
		// The code dialog echoes the number typed on the previous one.
		assertEquals("15055556666", ((TextView) code.findViewById(R.id.text_mobile)).getText().toString());
		// The code typed is the number's last six digits, as 765432 was for 13698765432 above.
		type(code, R.id.edit_input_code, "556666");
		click(code, R.id.button_next);
		assertEquals("15055556666", player().name);

		// a refusal is shown, reported and told
		GLSndaLoginService.loginByPwd(game, "qianwu", "123", cb);
		assertEquals("账号或密码错误", failure());
		// Refusals outside the dialog are reported with the same code as inside it.
		waitForReport("qianwu", -10801003);
	}

	@Test
	public void ucLoginAndItsUserCentre() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GLUcwebLoginService.ucLogin(game, cb, 20, 1001, 1);
		// Called only for its idling, so the UC alert is showing; its title is not checked.
		alertTitle();
		// The UC alert takes the account name, then the password.
		answer("uc_zhao", "zhao5678");
		GLUser user = player();
		assertEquals("uc_zhao", user.name);
		assertEquals(user.id, GamePlus.getUserId());
		assertEquals("uc_zhao", GLUcwebLoginService.getUcAccount());
		// The account setting shows an alert naming the account remembered from the last UC login.
		GLUcwebLoginService.ucAccountSetting(game);
		assertEquals("UC用户中心", alertTitle());
		assertEquals("UC账号：uc_zhao", shadowOf(latest(AlertDialog.class)).getMessage().toString());

		GLUcwebLoginService.ucLogin(game, cb, 20, 1001, 1);
		alertTitle();
		// A wrong password is refused through the same callback.
		answer("uc_zhao", "123");
		assertEquals("账号或密码错误", failure());
	}

	@Test
	public void lewanRegistersAndLogsIn() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GLLewanLoginService.register(game, "zhouxing", "xing2024", "zx@example.com", "13600001234");
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		// every refusal is shown or told, more of them than the SDK has request threads
		for (int i = 0; i < 12; i++) {
			// The toast count is taken first because every refusal shows the same text; only a new
			// toast proves this register call was answered.
			int toasts = ShadowToast.shownToastCount();
			GLLewanLoginService.register(game, "zhouxing", "other" + i, "", "");
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("用户名已被注册", ShadowToast.getTextOfLatestToast());
		}
		for (int i = 0; i < 12; i++) {
			// Each refused login reaches the callback, not just a toast.
			GLLewanLoginService.login(game, "zhouxing", "wrong" + i, cb);
			assertEquals("用户名或密码错误", failure());
		}
		GLLewanLoginService.login(game, "zhouxing", "xing2024", cb);
		assertEquals("zhouxing", player().name);
	}

	@Test
	public void afterALoginTheSessionPushUserWelcomeAndAd() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// An empty login cache makes this account count as new, which is what puts the start guide
		// on below.
		LoginUserCacheUtil.clear();
		// The ad view is nulled so the wait further down sees this login's ad, not one left by an
		// earlier test.
		setStatic(GLLoginServiceBase.class, "pushAdView", null);
		GLLewanLoginService.register(game, "liuyang", "yang3344", "", "");
		waitFor(() -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		GLLewanLoginService.login(game, "liuyang", "yang3344", cb);
		GLUser user = player();
		assertEquals(user.id, GamePlus.getUserId());
		assertNotNull(GamePlus.getUserSid());
		assertTrue(GamePlus.isLogin());
		assertEquals("liuyang", GamePlus.getNickName());
		// a new player is due the start guide
		assertTrue(LoginUserCacheUtil.isStartGuide());
		// After login the push preferences hold the user and game, under the keys PushService
		// defines.
		assertEquals(user.id, game.getSharedPreferences(PushService.TAG, 0).getString(PushService.PREF_USER_ID, null));
		assertEquals(GAME_ID, game.getSharedPreferences(PushService.TAG, 0).getString(PushService.PREF_GAME_ID, null));
		// The welcome view is added to the game's window later than the callback, so it has to be
		// waited for.
		waitFor(() -> game.findViewById(R.id.text_welcome) != null);
		assertEquals("欢迎你，liuyang", ((TextView) game.findViewById(R.id.text_welcome)).getText().toString());

		// the config asks for the after-login ad: shown over the game once its page has loaded
		Field ad = GLLoginServiceBase.class.getDeclaredField("pushAdView");
		ad.setAccessible(true);
		waitFor(() -> ad.get(null) != null);
		WebView page = (WebView) ((View) ad.get(null)).findViewById(R.id.gl_webview);
		assertEquals(server + "/ad.php?id=1", shadowOf(page).getLastLoadedUrl());
		// The shadow WebView never loads pages, so the page-finished callback is called by hand;
		// the ad only becomes visible after it.
		shadowOf(page).getWebViewClient().onPageFinished(page, server + "/ad.php?id=1");
		ShadowLooper.idleMainLooper();
		View close = game.findViewById(R.id.gl_ad_button_close);
		assertEquals(View.VISIBLE, ((View) ad.get(null)).getVisibility());
		close.performClick();
		assertEquals(View.GONE, ((View) ad.get(null)).getVisibility());
	}

	@Test
	public void signoutForgetsTheAccountAndGoesBack() throws Exception {
		Activity game = game();
		GamePlus.registerGame(game, GAME_ID, SECRET);
		// The account is remembered so sign-out has stored data to forget.
		loginByPassword(game, "wuqiang", "qiang777", true);
		player();
		assertNotNull(UserStorage.restore());
		GamePlus.enterGamePlus(game);
		// The HomeActivity intent from enterGamePlus is taken off the queue, so the next started
		// activity read is the one sign-out starts.
		shadowOf(game).getNextStartedActivity();
		Task task = new Task();
		task.setIdentifier("invite");
		// A queued task shows that sign-out empties the task list too.
		TaskListManager.addTask(task);

		GLSignoutHelper.signout(game);
		// Without a target, sign-out goes back to the game's own activity class with only
		// CLEAR_TOP set.
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(Activity.class.getName(), back.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
		assertFalse(GamePlus.isLogin());
		assertNull(UserStorage.restore());
		assertEquals(0, TaskListManager.getSize());
		// Sign-out leaves a change_account flag in the default preferences, which keeps the dialog
		// from logging the old account back in.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(game).getBoolean("change_account", false));
		// the dialog no longer logs anyone in by itself
		GLLoginUI.show(game, cb);
		// settle() gives any auto-login time to run before checking that none happened.
		settle();
		assertNull(told[0]);
		assertTrue(GLLoginUI.isShowing());

		// With a target class, sign-out starts that class instead, with the same flag.
		GLSignoutHelper.signout(game, HomeActivity.class);
		Intent next = shadowOf(game).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
	}
}
