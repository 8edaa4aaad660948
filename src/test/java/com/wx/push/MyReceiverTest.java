/*
 * Drives the push receiver by broadcasting push-service intents on the application and idling the
 * main looper, then inspecting what resulted: the next activity started, lines logged under the
 * "JPush" tag, and relay broadcasts sent with the action "com.wx.MESSAGE_RECEIVED_ACTION". The
 * tap-routing test builds each notice with tapped and checks the started intent with assertOpens.
 * The message test reads the recorded broadcasts through relayed and the log through logged. The
 * static MainActivity.isForeground decides whether a custom message is relayed, and it is shared
 * by every test in the process.
 */
package com.wx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.wx.RepairTestBase;
import com.wx.personal_center.ChatActivity;
import com.wx.personal_center.PersonalCenterMyGroup;
import com.wx.personal_center.PersonalCenterMyMsg;
import com.wx.personal_center.PersonalCenterMyOrderDetailGrabedUser;
import com.wx.personal_center.PersonalCenterMyOrderDetailUngrabedUser;
import com.wx.user.HomeActivity;
import com.wx.utils.Utils;
import com.wx.worker.WorkerOrderDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import cn.jpush.android.api.JPushInterface;

/** The push service's broadcasts, sent to the receiver the manifest declares for them. */
public class MyReceiverTest extends RepairTestBase {

	/**
	 * Runs after every test, pass or fail, so a test that brings the screen to the front cannot
	 * make a later test relay messages.
	 */
	@After
	public void background() {
		MainActivity.isForeground = false;
	}

	/**
	 * sendBroadcast only queues delivery; idling the main looper runs the receiver before
	 * returning, so every assertion after a push sees its effects.
	 */
	private static void push(String action, Bundle extras) {
		app().sendBroadcast(new Intent(action).putExtras(extras));
		ShadowLooper.idleMainLooper();
	}

	private static Bundle extra(String key, String value) {
		Bundle extras = new Bundle();
		extras.putString(key, value);
		return extras;
	}

	/** The screen opened for a tapped notice of this type and data; null when none. */
	private static Intent tapped(String notifyType, JSONObject data) throws Exception {
		// The data is nested twice: it is serialised inside an object with notifyType, and that
		// text becomes the "extra" field of the object sent as EXTRA_EXTRA. For PUB_ORDER with
		// {"id":"1"}, EXTRA_EXTRA holds
		// {"extra":"{\"notifyType\":\"PUB_ORDER\",\"data\":{\"id\":\"1\"}}"}.
		JSONObject extra = new JSONObject().put("notifyType", notifyType).put("data", data);
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("extra", extra.toString()).toString()));
		// getNextStartedActivity removes the intent it returns, so each call sees only activities
		// started since the previous call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * A receiver starts activities outside any activity, so the intent must carry
	 * FLAG_ACTIVITY_NEW_TASK. When value is null, getStringExtra must also return null, so the
	 * extra has to be absent.
	 */
	private static void assertOpens(Class<? extends Activity> screen, String key, String value, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(value, intent.getStringExtra(key));
	}

	@Test
	public void anOpenedNoticeOpensTheScreenItsTypeNamesWithTheIdItCarries() throws Exception {
		// Each row gives the notifyType, the key put in data, the screen expected, the extra key
		// on its intent, and that extra's value. A null value means data still gets an id of "9"
		// but the screen must not carry that extra. For example, TOPIC_COMMENT opens
		// PersonalCenterMyGroup with no "id".
		Object[][] routes = {
				{ "PUB_ORDER", "id", PersonalCenterMyOrderDetailUngrabedUser.class, "orderId", "1" },
				{ "ACCEPTED_ORDER", "id", PersonalCenterMyOrderDetailGrabedUser.class, "orderId", "4" },
				{ "MSG", "fromUid", ChatActivity.class, "id", "2" },
				{ "TOPIC_COMMENT", "id", PersonalCenterMyGroup.class, "id", null },
				{ "JOIN_COMMUNITY_APPLY", "id", PersonalCenterMyMsg.class, "showMsgs", "false" },
				{ "JOIN_COMMNUNITY_RESULT", "id", PersonalCenterMyMsg.class, "showMsgs", null },
				{ "SOMETHING_NEW", "id", HomeActivity.class, "id", null } };
		for (Object[] route : routes) {
			// The cast is unchecked; it holds only because every row's third entry is an Activity
			// class.
			Intent intent = tapped((String) route[0], new JSONObject().put((String) route[1], route[4] == null ? "9" : route[4]));
			assertOpens((Class<? extends Activity>) route[2], (String) route[3], (String) route[4], intent);
		}
		// An EXTRA_EXTRA with no "extra" field at all still opens HomeActivity, without an
		// orderId.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra(JPushInterface.EXTRA_EXTRA, "{}"));
		assertOpens(HomeActivity.class, "orderId", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// An OK_ORDER notice whose data has no id starts nothing, so the next started activity is
		// null.
		assertNull("a notice without its id opens nothing", tapped("OK_ORDER", new JSONObject()));

		// a repairman's order notice shows that order
		startRepair(false);
		Utils.initServicePart(app());
		assertTrue(login(REPAIRMAN, PASSWORD));
		// The id is sent as the number 3 but must arrive as the string "3".
		Intent ok = tapped("OK_ORDER", new JSONObject().put("id", 3));
		assertOpens(WorkerOrderDetail.class, "orderId", "3", ok);
		// Building the detail screen from that very intent checks that the extra is enough for it
		// to load order 3 from the server and show its part and condition.
		WorkerOrderDetail order = Robolectric.buildActivity(WorkerOrderDetail.class, ok).setup().get();
		assertTrue(shows(order, "锅炉-燃烧器"));
		assertTrue(shows(order, "点不着火"));
	}

	/**
	 * The application's broadcast list keeps every intent sent during the test, in order, so relay
	 * indexes count from the first relay of the test.
	 */
	private static List<Intent> relayed() {
		List<Intent> relayed = new ArrayList<Intent>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.wx.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				relayed.add(intent);
			}
		}
		return relayed;
	}

	/**
	 * Matches whole messages only, so each expected line must reproduce the receiver's exact text,
	 * spaces included.
	 */
	private static boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
			if (item.msg.equals(message)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eventsAreLoggedAndACustomMessageIsRelayedOnlyWhileItsScreenIsInFront() {
		push(JPushInterface.ACTION_REGISTRATION_ID, extra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-0505"));
		assertTrue(logged("[MyReceiver] 接收Registration Id : reg-0505"));
		Bundle notice = new Bundle();
		notice.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 505);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, notice);
		assertTrue(logged("[MyReceiver] 接收到推送下来的通知的ID: 505"));
		Bundle connection = new Bundle();
		connection.putBoolean(JPushInterface.EXTRA_CONNECTION_CHANGE, true);
		push(JPushInterface.ACTION_CONNECTION_CHANGE, connection);
		assertTrue(logged("[MyReceiver]" + JPushInterface.ACTION_CONNECTION_CHANGE + " connected state change to true"));

		// The same bundle is pushed three times below: once in the background, and twice in front
		// with different extras.
		Bundle message = extra(JPushInterface.EXTRA_MESSAGE, "新订单5");
		message.putString(JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"5\"}");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message);
		assertTrue(logged("[MyReceiver] 接收到推送下来的自定义消息: 新订单5"));
		// In the background the message is only logged: there is no relay and no started activity.
		assertTrue(relayed().isEmpty());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		MainActivity.isForeground = true;
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message);
		// The bundle is mutated after its second send, so the third relay carries the new "{}"
		// extras.
		message.putString(JPushInterface.EXTRA_EXTRA, "{}");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message);
		// Exactly two relays proves that the background message was not relayed later. The relay
		// for "{}" carries no "extras" extra at all, not an empty one.
		assertEquals(2, relayed().size());
		assertEquals("新订单5", relayed().get(0).getStringExtra("message"));
		assertEquals("{\"orderId\":\"5\"}", relayed().get(0).getStringExtra("extras"));
		assertFalse("empty extras are left out", relayed().get(1).hasExtra("extras"));
	}
}
