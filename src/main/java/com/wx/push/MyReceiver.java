/*
 * Handles the broadcasts the JPush library sends and picks a branch by the intent's action. Every
 * broadcast is first logged with a dump of all its extras. Custom messages go to
 * processCustomMessage, which sends them on as a local broadcast only while
 * MainActivity.isForeground is true. A tapped notification goes to processExtras, which parses the
 * payload's nested JSON and opens the screen that its notifyType names. The other actions
 * (registration id, notification arrival, rich push callback, connection change) are only logged.
 */
package com.wx.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.wx.personal_center.ChatActivity;
import com.wx.personal_center.PersonalCenterMyGroup;
import com.wx.personal_center.PersonalCenterMyMsg;
import com.wx.personal_center.PersonalCenterMyOrderDetailGrabedUser;
import com.wx.personal_center.PersonalCenterMyOrderDetailUngrabedUser;
import com.wx.user.HomeActivity;
import com.wx.worker.WorkerOrderDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
* 自定义接收器
*/

public class MyReceiver extends BroadcastReceiver {
	/**
	 * Numeric codes for the kinds of notification; processExtras matches notifyType by these names
	 * as strings, not by these values, and it also handles "ACCEPTED_ORDER", which has no code
	 * here.
	 */
	public static final int PUB_ORDER = 0;
	public static final int OK_ORDER = 1;
	public static final int MSG = 2;
	public static final int TOPIC_COMMENT = 3;
	public static final int JOIN_COMMUNITY_APPLY = 4;
	public static final int JOIN_COMMNUNITY_RESULT = 5;

	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle walks every key, so this dump runs before the action is even checked.
		Log.e(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		// Each branch compares the same getAction() value; an action matching none of them only
		// reaches the final log line.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.e(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.e(TAG, "[MyReceiver] 接收到推送下来的通知");

			// Read with getInt, the same typed getter printBundle uses for this key.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.e(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.e(TAG, "[MyReceiver] 用户点击打开了通知");

			// Only a tap on a notification leads to a new screen; a notification that merely
			// arrives is just logged.
			processExtras(context, bundle);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.e(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// An absent extra reads as false, meaning disconnected.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.e(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 跳转
	private static void processExtras(Context context, Bundle bundle) {
		// The payload has two JSON levels: the EXTRA_EXTRA string holds an object whose "extra"
		// value is itself JSON text, parsed again further down. Example:
		// {"extra":"{\"notifyType\":\"OK_ORDER\",\"data\":{\"id\":\"42\"}}"} opens
		// WorkerOrderDetail with orderId "42".
		try {
			String extraKey = JPushInterface.EXTRA_EXTRA;
			Log.e("11", extraKey);

			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Log.e("22", extras);

			JSONObject extraJson = new JSONObject(extras);

			// isNull is true both when "extra" is absent and when it is JSON null; either way the
			// home screen opens.
			if (extraJson.isNull("extra")) {
				Intent intent = new Intent(context, HomeActivity.class);
				// A receiver's Context is not an Activity, and Android needs
				// FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} else {
				String extra = extraJson.getString("extra");
				Log.e("", extra);
				JSONObject jsonObject = new JSONObject(extra);
				String result;
				Intent intent;
				// getString throws when notifyType is missing, so the catch below runs and no
				// screen opens.
				result = jsonObject.getString("notifyType");
				if (result.equals("PUB_ORDER")) {
					intent = new Intent(context,
							PersonalCenterMyOrderDetailUngrabedUser.class);
					String id = jsonObject.getJSONObject("data").getString("id");
					intent.putExtra("orderId", id);

				} else if (result.equals("OK_ORDER")) {
					intent = new Intent(context, WorkerOrderDetail.class);
					String id = jsonObject.getJSONObject("data").getString("id");
					intent.putExtra("orderId", id);

				} else if (result.equals("MSG")) {
					intent = new Intent(context, ChatActivity.class);
					String fromUid = jsonObject.getJSONObject("data")
							.getString("fromUid");
					intent.putExtra("id", fromUid);

				} else if (result.equals("TOPIC_COMMENT")) {
					// This type and JOIN_COMMNUNITY_RESULT read nothing from "data"; only the
					// target screen changes.
					intent = new Intent(context, PersonalCenterMyGroup.class);

				} else if (result.equals("JOIN_COMMUNITY_APPLY")) {
					intent = new Intent(context, PersonalCenterMyMsg.class);
					// The flag is passed as the string "false", not as a boolean extra.
					intent.putExtra("showMsgs", "false");

				}
				else if (result.equals("ACCEPTED_ORDER")) {
					intent = new Intent(context,
							PersonalCenterMyOrderDetailGrabedUser.class);
					String id = jsonObject.getJSONObject("data").getString("id");
					intent.putExtra("orderId", id);

				}

				else if (result.equals("JOIN_COMMNUNITY_RESULT")) {
					intent = new Intent(context, PersonalCenterMyMsg.class);

				} else {
					// Any notifyType not matched above falls back to the home screen instead of
					// throwing.
					intent = new Intent(context, HomeActivity.class);
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (JSONException e) {
			// Bad JSON, or a missing "data" or "id" or "fromUid", ends here; the error is only
			// printed and nothing is started.
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id and the connection state are stored as int and boolean, so each gets
		// a typed getter; for every other key, Bundle.getString returns null if the value is not a
		// String.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// send msg to MainActivity
	private void processCustomMessage(Context context, Bundle bundle) {
		// Outside that condition the custom message is dropped without any broadcast.
		if (MainActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent(
					"com.wx.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			// Extras are attached only when they parse to a JSON object with at least one key;
			// malformed JSON is swallowed and the message is still sent without them.
			if (!ExampleUtil.isEmpty(extras)) {
				try {
					JSONObject extraJson = new JSONObject(extras);
					if (extraJson != null && extraJson.length() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (JSONException e) {

				}

			}
			context.sendBroadcast(msgIntent);
		}
	}
}
