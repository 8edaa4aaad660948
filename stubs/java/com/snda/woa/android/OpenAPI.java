/*
 * Stand-in for the Snda woa sign-in SDK (com.snda.woa.android; outside code that no registry serves),
 * with the members GamePlus calls. It asks no server: it answers each call from its input, on the main
 * thread, by these rules.
 * - pwdLogin: a password shorter than 6 characters is refused (-10801003). An account name starting with
 *   "ecard" asks for the security card (-10801030, cells A1 B2 C3), "ekey" for the dynamic password
 *   (-10801010), "a8" for the A8 token (-10801020), "mobile" for a mobile number (-10801101); any other
 *   account signs in (0).
 * - The security card reads 12 at A1, 34 at B2 and 56 at C3, and both tokens show 123456: the answer
 *   "123456" (eCardLogin's three parts joined) signs the account in, another one is refused (-10801031),
 *   an unknown guid too (-10801040).
 * - fastLogin (one tap) signs in the SIM's own number (TelephonyManager line 1, 11 digits starting with
 *   1), and needSendSms is true when there is one; without it fastLogin asks for a number (-10801101).
 * - customMobileLogin and getSMS "send" a code to an 11-digit number starting with 1 (-10801102 with a
 *   uuid) and refuse another number (-10801004). The code is the number's last six digits:
 *   validateCodeLogin and fastLoginCallBack sign the number in with it, refuse another code (-10801002)
 *   and ask for the number again when the uuid is unknown (-10801101).
 * - The account signed in last is kept for autoLogin until clearAutoLoginData; without one autoLogin
 *   answers -10801005.
 * A session is hex(UTF-8 account) + "-" + md5hex("woa:" + account); the platform stand-in server's
 * autologin.php checks it by the same rule.
 */
package com.snda.woa.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class OpenAPI {
	public static final int ENCODE_AES_WITH_TIMESTAMP = 1;
	private static final String[] CARD_CELLS = { "A1", "B2", "C3" };
	private static final String ANSWER = "123456";
	/** guid or uuid of a login waiting for a security answer or a code -> its account or number */
	private static final Map<String, String> pending = new HashMap<String, String>();

	private interface MobileCallBack {
		void callBack(int code, String message, String uuid, String session);
	}

	public static void init(Context ctx) {
		// nothing to set up: the stand-in keeps its state in the context given to each call
	}

	public static void autoLogin(final AutoLoginCallBack cb, boolean b, Activity act, Object extra) {
		final String account = prefs(act).getString("account", null);
		post(() -> {
			if (account == null) {
				cb.callBack(-10801005, "没有可自动登录的账号", null);
			} else {
				cb.callBack(0, "登录成功", session(account));
			}
		});
	}

	public static void pwdLogin(final PwdLoginCallBack cb, String account, String password, boolean b1, boolean b2,
			Activity act, Object extra) {
		final String guid = UUID.randomUUID().toString();
		String name = account.toLowerCase();
		if (password == null || password.length() < 6) {
			post(() -> cb.callBack(-10801003, "账号或密码错误", null));
		} else if (name.startsWith("ecard")) {
			pending.put(guid, account);
			post(() -> cb.eCardCallBack(-10801030, "请输入密保卡", guid, CARD_CELLS));
		} else if (name.startsWith("ekey") || name.startsWith("a8")) {
			pending.put(guid, account);
			final int code = name.startsWith("a8") ? -10801020 : -10801010;
			post(() -> cb.eKeyCallBack(code, "请输入动态密码", guid, "(T-0001)"));
		} else if (name.startsWith("mobile")) {
			post(() -> cb.callBack(-10801101, "请输入手机号", null));
		} else {
			final String session = signIn(act, account);
			post(() -> cb.callBack(0, "登录成功", session));
		}
	}

	public static void eCardLogin(PwdLoginCallBack cb, String guid, String[] answers, Activity act, boolean b1, boolean b2) {
		answer(cb, guid, TextUtils.join("", answers), act);
	}

	public static void eKeyLogin(PwdLoginCallBack cb, String guid, String answer, Activity act, boolean b1, boolean b2) {
		answer(cb, guid, answer, act);
	}

	public static void pwdCallBack(PwdLoginCallBack cb, String guid, String account, String password, String appId,
			int encode, boolean card, boolean dynamic, boolean a8, Activity act, String answer, Object extra) {
		answer(cb, guid, answer, act);
	}

	private static void answer(final PwdLoginCallBack cb, String guid, String answer, Activity act) {
		String account = pending.remove(guid);
		if (account == null) {
			post(() -> cb.callBack(-10801040, "登录已过期，请重新登录", null));
		} else if (!ANSWER.equals(answer)) {
			post(() -> cb.callBack(-10801031, "密保验证失败", null));
		} else {
			final String session = signIn(act, account);
			post(() -> cb.callBack(0, "登录成功", session));
		}
	}

	public static boolean needSendSms(Context ctx) {
		return lineNumber(ctx) != null;
	}

	public static void fastLogin(final FastLoginCallBack cb, boolean b1, int type, boolean b2, boolean b3, Activity act,
			Object extra) {
		final String uuid = UUID.randomUUID().toString();
		String number = lineNumber(act);
		if (number == null) {
			post(() -> cb.callBack(-10801101, "请输入手机号", uuid, null));
		} else {
			final String session = signIn(act, number);
			post(() -> cb.callBack(0, "登录成功", uuid, session));
		}
	}

	public static void customMobileLogin(CustomMobileLoginCallBack cb, String mobile, boolean b, Activity act, Object extra) {
		sendCode(cb::callBack, mobile);
	}

	public static void getSMS(CustomMobileLoginCallBack cb, String mobile, String appId, Activity act) {
		sendCode(cb::callBack, mobile);
	}

	private static void sendCode(final MobileCallBack cb, String mobile) {
		final String uuid = UUID.randomUUID().toString();
		if (mobile != null && mobile.trim().matches("1\\d{10}")) {
			pending.put(uuid, mobile.trim());
			post(() -> cb.callBack(-10801102, "验证码已发送", uuid, null));
		} else {
			post(() -> cb.callBack(-10801004, "手机号码无效", uuid, null));
		}
	}

	public static void validateCodeLogin(CustomMobileLoginCallBack cb, String uuid, String code, Activity act, boolean b) {
		checkCode(cb::callBack, uuid, code, act);
	}

	public static void fastLoginCallBack(FastLoginCallBack cb, String uuid, String mobile, String code, String appId,
			Activity act) {
		checkCode(cb::callBack, uuid, code, act);
	}

	private static void checkCode(final MobileCallBack cb, final String uuid, String code, Activity act) {
		String mobile = pending.get(uuid);
		if (mobile == null) {
			post(() -> cb.callBack(-10801101, "请输入手机号", uuid, null));
		} else if (code == null || !code.trim().equals(mobile.substring(5))) {
			post(() -> cb.callBack(-10801002, "验证码错误", uuid, null));
		} else {
			pending.remove(uuid);
			final String session = signIn(act, mobile);
			post(() -> cb.callBack(0, "登录成功", uuid, session));
		}
	}

	/** The woa server that the feedback is for can't be had: it goes nowhere. */
	public static void loginFeedBack(Context ctx, boolean ok, int resultCode, String token) {
	}

	public static void clearAutoLoginData(Context ctx) {
		prefs(ctx).edit().remove("account").commit();
	}

	private static String signIn(Context ctx, String account) {
		prefs(ctx).edit().putString("account", account).commit();
		return session(account);
	}

	private static String lineNumber(Context ctx) {
		try {
			String number = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			return number != null && number.matches("1\\d{10}") ? number : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("woa_stand_in", Context.MODE_PRIVATE);
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static String session(String account) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(("woa:" + account).getBytes(StandardCharsets.UTF_8));
			return hex(account.getBytes(StandardCharsets.UTF_8)) + "-" + hex(md5);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
