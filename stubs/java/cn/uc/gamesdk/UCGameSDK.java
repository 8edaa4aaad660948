/*
 * Stand-in for the UC game SDK (cn.uc.gamesdk; outside code that no registry serves), with the members
 * GamePlus calls. It asks no server and answers from its input:
 * - initSDK answers 0 when the GameParamInfo has a cpId and a gameId above 0, else -100.
 * - login answers -10 before a good initSDK; else it shows its login dialog: an account with a password
 *   of at least 6 characters signs in (0 with the sid), a blank account, a shorter password or Cancel
 *   answer -200.
 * - enterUserCenter answers -10 before initSDK and -11 before login; else it shows the user centre with
 *   the UC account and answers 0 when that is closed.
 * - pay answers unpaid (-500, no order) unless a test's own setPaidOrder gave it the order to answer
 *   with, once.
 * A sid is the account in URL-safe Base64 (no padding) + "." + the hex CRC32 of "uc:" + account; the
 * platform stand-in server's uclogin.php checks it by the same rule.
 */
package cn.uc.gamesdk;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.uc.gamesdk.info.ExInfo;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

public class UCGameSDK {
	private static final UCGameSDK SDK = new UCGameSDK();
	private boolean initialized;
	private String account;
	private String sid;
	private OrderInfo paidOrder;

	public static UCGameSDK defaultSDK() {
		return SDK;
	}

	public void initSDK(Context ctx, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		initialized = info != null && info.getCpId() > 0 && info.getGameId() > 0;
		post(listener, initialized ? 0 : -100, initialized ? "初始化成功" : "初始化失败：参数错误");
	}

	public void login(Context ctx, final UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		if (!initialized) {
			post(listener, -10, "未初始化");
			return;
		}
		LinearLayout form = new LinearLayout(ctx);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText name = new EditText(ctx);
		name.setHint("UC账号");
		final EditText password = new EditText(ctx);
		password.setHint("密码");
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		form.addView(name);
		form.addView(password);
		new AlertDialog.Builder(ctx).setTitle("UC账号登录").setView(form).setCancelable(false)
				.setPositiveButton("登录", (dialog, which) -> {
					String a = name.getText().toString().trim();
					if (a.length() == 0 || password.getText().length() < 6) {
						listener.callback(-200, "账号或密码错误");
					} else {
						account = a;
						sid = sid(a);
						listener.callback(0, sid);
					}
				}).setNegativeButton("取消", (dialog, which) -> listener.callback(-200, "登录取消")).show();
	}

	public String getSid() {
		return sid;
	}

	public void enterUserCenter(Context ctx, final UCCallbackListener<String> listener, ExInfo info)
			throws UCCallbackListenerNullException {
		check(listener);
		if (!initialized || account == null) {
			post(listener, initialized ? -11 : -10, initialized ? "未登录" : "未初始化");
			return;
		}
		new AlertDialog.Builder(ctx).setTitle("UC用户中心").setMessage("UC账号：" + account)
				.setPositiveButton("关闭", null).setOnDismissListener(dialog -> listener.callback(0, "closed")).show();
	}

	public void pay(Context ctx, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		OrderInfo order = paidOrder;
		paidOrder = null;
		post(listener, order == null ? -500 : 0, order);
	}

	/** For a test's own call only: the next pay answers paid with this order. */
	public void setPaidOrder(OrderInfo order) {
		paidOrder = order;
	}

	private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	private static <T> void post(final UCCallbackListener<T> listener, final int code, final T data) {
		new Handler(Looper.getMainLooper()).post(() -> listener.callback(code, data));
	}

	static String sid(String account) {
		CRC32 crc = new CRC32();
		crc.update(("uc:" + account).getBytes(StandardCharsets.UTF_8));
		return Base64.encodeToString(account.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING)
				+ "." + Long.toHexString(crc.getValue());
	}
}
