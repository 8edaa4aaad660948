/*
 * Plays the user's side of repair jobs against the in-process RepairServer. The account helper
 * registers, logs in, places and, for repairmen, certifies an account, and the order helper
 * creates orders and optionally has them grabbed and completed. The tests then open the map, list,
 * form, profile and order screens and check them against the server's data. Login state lives in
 * UserParser's static UID, TOKEN and MOBILE fields, so the account created or logged in last is
 * the one every request acts for. That is why each test creates ME after the repairmen.
 * RepairServer.stop after each test drops what the test created.
 */
package com.wx.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.SupportMapFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.personal_center.ChatActivity;
import com.wx.personal_center.PersonalCenterIntroduceWorker;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.personal_center.PersonalCenterMyOrderDetailGrabedUser;
import com.wx.personal_center.PersonalCenterMyOrderDetailUngrabedUser;
import com.wx.personal_center.PersonalCenterMyOrderListUser;
import com.wx.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import repairserver.RepairServer;

public class UserRepairJobsTest extends RepairTestBase {
	/** A place of these tests' own, away from the seeded repairmen in Shanghai. */
	static final double LAT = 30.2741, LNG = 120.1551;
	/**
	 * The phone numbers of the user and two repairmen, named by their distance from the user in
	 * the tests that place them apart.
	 */
	static final String ME = "13700004001", NEAR = "13700004002", FAR = "13700004003";

	/** The accounts and orders made here go, so that the other tests find the server as seeded. */
	@After
	public void reseed() {
		// JUnit runs this even after a failed test, so a half-finished test cannot leave its
		// accounts or orders behind.
		RepairServer.stop();
	}

	/** Registers an account through the app's requests and logs it in; a repairman is placed and certified. */
	private static String account(String mobile, String name, double lat, double lng, String goodAt) throws Exception {
		// The verification code is read back from the server through RepairServer.lastCode, so
		// registration goes through without a phone.
		assertTrue(UserParser.getVcode(mobile));
		JSONObject form = new JSONObject().put("uname", name).put("mobile", mobile).put("password", PASSWORD)
				.put("company", name + "公司").put("address", "杭州").put("vcode", RepairServer.lastCode(mobile));
		if (goodAt != null) {
			form.put("serviceYear", "6").put("goodAt", goodAt);
		}
		// A null goodAt makes a plain user; otherwise a repairman profile is created with six
		// service years, which the list later shows.
		assertNotNull(HttpUtils.sendPostMsgJson(form, "/mobile/create/profile/" + (goodAt == null ? "user" : "repairman")));
		assertTrue(login(mobile, PASSWORD));
		// The coordinates are set before updateUserInfo. The distance and marker checks rely on
		// the account sitting at them.
		UserParser.LATITUDE = lat;
		UserParser.LONTITUDE = lng;
		assertTrue(UserParser.updateUserInfo(UserParser.UID, name, name + "公司", "杭州"));
		if (goodAt != null) {
			// Certification needs a photo file and the repairman's rmid, looked up from his worker
			// info. Three bytes are enough for the upload.
			File photo = File.createTempFile("cer", ".png");
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
			String rmid = HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(UserParser.UID), "rmid");
			assertTrue(HttpUtils.sendPostMsgMultipart(Collections.singletonMap("goodAt", goodAt), Collections.singletonMap("cerPhoto", photo), null, null,
					"/mobile/certify/repairman/" + rmid + "?token=" + UserParser.TOKEN));
		}
		// The new account is still the one logged in when this returns.
		return UserParser.UID;
	}

	/** The logged-in user's orders on the server, newest first. */
	private static JSONArray myOrders() throws Exception {
		// orderDir=DESC puts the newest order at index 0, which order relies on to find the order
		// it just made.
		String reply = HttpUtils.sendGetMsg(null, "/mobile/list/my/order/" + UserParser.UID + "?token=" + UserParser.TOKEN + "&orderDir=DESC",
				HttpUtils.CONTENT_TYPE_JSON);
		return new JSONObject(reply).getJSONObject("data").getJSONArray("list");
	}

	private static List<String> markers(BaiduMap map) {
		List<String> titles = new ArrayList<String>();
		// Titles come back in overlay order, and the cast assumes every overlay on the map is a
		// Marker.
		for (Overlay overlay : map.getOverlays()) {
			titles.add(((Marker) overlay).getTitle());
		}
		return titles;
	}

	private static BaiduMap map(FragmentActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
	}

	/** Pulls the list down past its header and lets go, as a finger would. */
	private static void pull(PullToRefreshListView list) {
		// The gesture moves from y 10 to 600 in events 20 ms apart. The large last move drags past
		// the header, and the release at 600 triggers the refresh. Idling afterwards lets the
		// refresh start before the test goes on.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 40, 50, 600, 600 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
			list.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	private static void tapRow(Activity screen, int listId, int index) {
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// Header rows come first in the ListView, so index 0 maps to the first data row. The
		// position is also passed as the row id.
		int position = index + list.getHeaderViewsCount();
		// The row view comes from the adapter, since performItemClick needs a view and the test
		// shows no rows on screen.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Makes an order of the logged-in user's; the repairman takes it, and the user completes it when finish says so. */
	private static String order(String part, String condition, String repairman, boolean finish) throws Exception {
		// The user's mobile is kept because grabbing logs in as the repairman, and the user must
		// log back in afterwards.
		String user = UserParser.MOBILE;
		assertTrue(UserParser.sendRepairOrderBrocast(part, condition, "周女士公司", "杭州西湖", null));
		// Relies on DESC ordering: the order just sent is the newest.
		String id = myOrders().getJSONObject(0).getString("id");
		if (repairman != null) {
			assertTrue(login(repairman, PASSWORD));
			assertTrue(UserParser.workerGrabOrder(id, UserParser.UID));
			assertTrue(login(user, PASSWORD));
		}
		if (finish) {
			// Completes the order with feedback. The profile test later reads the repairman's
			// rating back as 4.
			assertTrue(UserParser.sendOrderFeedbackUser("80", id, true, "4", true, "修好了"));
		}
		return id;
	}

	private static int width(Drawable background) {
		// Anything that is not a bitmap counts as width 0, so a wait on width keeps polling until
		// the downloaded picture is set.
		return background instanceof BitmapDrawable ? ((BitmapDrawable) background).getBitmap().getWidth() : 0;
	}

	private static <T extends Activity> T open(Class<T> screen, String key, String value) {
		// setup runs the full start-up lifecycle, so the screen has already begun loading what the
		// extra names.
		return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra(key, value)).setup().get();
	}

	@Test
	public void repairmenAroundShowOnTheMapAndInTheListWhichOpensOne() throws Exception {
		// NEAR sits 0.004° north of the user and FAR 0.03° north; ME is made last so the screens
		// act as the user.
		String near = account(NEAR, "钱师傅", LAT + 0.004, LNG, "水泵");
		account(FAR, "孙师傅", LAT + 0.03, LNG, "电梯");
		account(ME, "周女士", LAT, LNG, null);
		placeDevice(LAT, LNG);
		UserRepairMapModeActivity mapMode = Robolectric.buildActivity(UserRepairMapModeActivity.class).setup().get();
		final BaiduMap map = map(mapMode);
		// FAR's marker appearing means the asynchronous load finished. The first three markers are
		// the user's own position, then NEAR, then FAR.
		assertTrue(waitFor(() -> markers(map).contains("孙师傅")));
		assertEquals(Arrays.asList("我的位置", "钱师傅", "孙师傅"), markers(map).subList(0, 3));

		// The image button switches to list mode, finishing the map screen.
		click(mapMode, R.id.frame_image_button);
		assertTrue(mapMode.isFinishing());
		final UserRepairListModeActivity list = next(mapMode, UserRepairListModeActivity.class);
		assertTrue(waitFor(() -> shows(list, "孙师傅")));
		// One degree of latitude is about 111.2 km. For NEAR, 0.004 × 111.2 km ≈ 444.8 m, shown as
		// under 445.0 m; for FAR, 0.03° ≈ 3.34 km, shown as under 3.3 km.
		assertTrue(shows(list, "距离 < 445.0米"));
		assertTrue(shows(list, "距离 < 3.3公里"));
		assertTrue(shows(list, "修龄:6年"));
		assertTrue(shows(list, "简介:水泵"));

		// A repairman only about 111 m north is added while the list is open; making him logs him
		// in, so ME logs back in before refreshing.
		account("13700004004", "吴师傅", LAT + 0.001, LNG, "锅炉");
		assertTrue(login(ME, PASSWORD));
		pull((PullToRefreshListView) list.findViewById(R.id.user_repair_list_mode_listview));
		assertTrue(waitFor(() -> shows(list, "吴师傅")));

		// After the refresh, row 1 opens NEAR's profile, identified by his rmid.
		tapRow(list, R.id.user_repair_list_mode_listview, 1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PersonalCenterIntroduceWorker.class.getName(), intent.getComponent().getClassName());
		assertEquals(HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(near), "rmid"), intent.getStringExtra("rmid"));

		// The image button here switches back to the map.
		click(list, R.id.frame_image_button);
		assertTrue(list.isFinishing());
		assertEquals(UserRepairMapModeActivity.class.getName(), opened(list));
	}

	@Test
	public void aRepairmansProfileCallsStoresHimAsAContactAndOpensTheChat() throws Exception {
		String uid = account(NEAR, "钱师傅", LAT, LNG, "水泵");
		String rmid = HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(uid), "rmid");
		File avatar = File.createTempFile("avatar", ".png");
		// A 21-pixel-wide picture makes the displayed avatar recognisable by its width.
		Bitmap picture = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
		picture.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(avatar));
		assertTrue(HttpUtils.sendPostMsgMultipart(null, null, null, Collections.singletonMap("avatar", avatar),
				"/mobile/update/profile/avatar/" + uid + "?token=" + UserParser.TOKEN));
		account(ME, "周女士", LAT, LNG, null);
		// One order is grabbed and completed by NEAR so the profile has a finished job to report.
		order("锅炉-水泵", "漏水", NEAR, true);
		// the photo shows each time the profile is opened
		for (int i = 0; i < 2; i++) {
			final PersonalCenterIntroduceWorker seen = open(PersonalCenterIntroduceWorker.class, "rmid", rmid);
			assertTrue(waitFor(() -> width(seen.findViewById(R.id.personal_center_intrduce_worker_photoid).getBackground()) == 21));
		}
		final PersonalCenterIntroduceWorker screen = open(PersonalCenterIntroduceWorker.class, "rmid", rmid);
		assertTrue(waitFor(() -> shows(screen, "钱师傅")));
		assertTrue(shows(screen, "6年"));
		// "100%", the count "1" and the 4-star rating all come from the single order completed
		// above.
		assertTrue(shows(screen, "100%"));
		assertTrue(shows(screen, "个人描述：水泵"));
		assertTrue(shows(screen, "1"));
		assertEquals(4f, ((RatingBar) screen.findViewById(R.id.personal_center_intrduce_worker_score)).getRating(), 0);

		// The three bottom buttons call NEAR, add him as a contact, which the contacts list then
		// confirms with his uid first, and open a chat keyed by his uid.
		click(screen, R.id.frame_bottom_btn_left);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + NEAR, call.getDataString());
		click(screen, R.id.frame_bottom_btn_center);
		assertEquals("加好友成功", ShadowToast.getTextOfLatestToast());
		assertTrue(UserParser.getMyContactsList());
		assertEquals(uid, UserParser.jsonArrayGetMyCollectionContactsListArray.getJSONObject(0).getString("id"));
		click(screen, R.id.frame_bottom_btn_right);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(uid, chat.getStringExtra("id"));

		// With an empty token, adding a contact and chatting both send the user to the login
		// screen instead.
		UserParser.TOKEN = "";
		click(screen, R.id.frame_bottom_btn_center);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(screen));
		click(screen, R.id.frame_bottom_btn_right);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(screen));
	}

	@Test
	public void aRepairReportedToAllIsCreatedWithThePartAndThePlace() throws Exception {
		account(ME, "周女士", LAT, LNG, null);
		placeDevice(LAT, LNG);
		UserRepairMapModeActivity mapMode = Robolectric.buildActivity(UserRepairMapModeActivity.class).setup().get();
		// The right bottom button opens the repair form, prefilled with the company saved when the
		// account was made.
		click(mapMode, R.id.frame_bottom_btn_right);
		final RepairOrder form = next(mapMode, RepairOrder.class);
		assertEquals("周女士公司", text(form, R.id.user_ask_repair_dialog_company));
		// The address is filled asynchronously; the created order must carry this same address.
		assertTrue(waitFor(() -> !text(form, R.id.user_ask_repair_dialog_address).isEmpty()));
		String address = text(form, R.id.user_ask_repair_dialog_address);
		((WheelView) form.findViewById(R.id.year)).setCurrentItem(2);
		((WheelView) form.findViewById(R.id.month)).setCurrentItem(1);

		// With no condition typed, the form refuses with a toast and sends nothing.
		click(form, R.id.frame_bottom_btn);
		assertEquals("请补全信息", ShadowToast.getTextOfLatestToast());
		type(form, R.id.user_ask_repair_dialog_condition, "水泵漏水");
		String token = UserParser.TOKEN;
		// A token the server rejects gives a failure toast. The form stays open, and no order
		// exists once the real token is back.
		UserParser.TOKEN = "expired";
		click(form, R.id.frame_bottom_btn);
		assertEquals("发送抢单失败", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		UserParser.TOKEN = token;
		assertEquals(0, myOrders().length());

		// The two wheel positions chosen above make the order record servicePart 锅炉-水泵. Success
		// finishes the form and opens list mode.
		click(form, R.id.frame_bottom_btn);
		assertEquals("发送抢单成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		assertEquals(UserRepairListModeActivity.class.getName(), opened(form));
		JSONObject order = myOrders().getJSONObject(0);
		assertEquals("broadcast", order.getString("type"));
		assertEquals("锅炉-水泵", order.getString("servicePart"));
		assertEquals("水泵漏水", order.getString("condition"));
		assertEquals("周女士公司", order.getString("requestCompany"));
		assertEquals(address, order.getString("address"));
		// The order's latitude is the user's position, LAT.
		assertEquals(LAT, order.getDouble("latitude"), 1e-9);
		assertEquals("INIT", order.getString("status"));
	}

	@Test
	public void aRepairReportedToChosenRepairmenGoesToThoseMarked() throws Exception {
		String near = account(NEAR, "钱师傅", LAT + 0.004, LNG, "水泵");
		String far = account(FAR, "孙师傅", LAT + 0.03, LNG, "电梯");
		account(ME, "周女士", LAT, LNG, null);
		placeDevice(LAT, LNG);
		// Built directly, the form keeps its default part, which the order records as 空调-压缩机.
		RepairOrder form = Robolectric.buildActivity(RepairOrder.class).setup().get();
		type(form, R.id.user_ask_repair_dialog_condition, "不制冷");
		// This switch makes sending open the repairman list in selection mode instead of creating
		// an order.
		click(form, R.id.user_ask_repair_dialog_type_select);
		click(form, R.id.frame_bottom_btn);
		assertTrue(form.isFinishing());
		final UserRepairListModeActivity list = next(form, UserRepairListModeActivity.class);
		// In selection mode, the map button is hidden and the right button confirms.
		assertEquals(View.INVISIBLE, list.findViewById(R.id.frame_image_button).getVisibility());
		Button ok = (Button) list.findViewById(R.id.frame_bottom_btn_right);
		assertEquals("确定", ok.getText().toString());
		assertTrue(waitFor(() -> shows(list, "孙师傅")));

		// Confirming with nobody chosen only shows a toast; no order is created.
		click(list, R.id.frame_bottom_btn_right);
		assertEquals("请至少选择一名师傅", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myOrders().length());
		// Row 2 is tapped twice and ends unselected, so only NEAR and FAR remain. In this mode a
		// tap opens no profile.
		for (int row : new int[] { 0, 1, 2, 2 }) {
			tapRow(list, R.id.user_repair_list_mode_listview, row);
		}
		assertNull(opened(list));
		// the confirm doesn't wait for the server, which answers only afterwards
		synchronized (RepairServer.class) {
			click(list, R.id.frame_bottom_btn_right);
		}
		assertTrue(waitFor(() -> "发送抢单成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject order = myOrders().getJSONObject(0);
		assertEquals("select", order.getString("type"));
		// The chosen repairmen's uids are joined with ";" in the order NEAR, FAR.
		assertEquals(near + ";" + far, order.getString("selectedRepairManUids"));
		assertEquals("空调-压缩机", order.getString("servicePart"));
		assertEquals("不制冷", order.getString("condition"));
		assertEquals("周女士公司", order.getString("requestCompany"));
		// After sending, the list returns to its normal mode: both bottom buttons get their usual
		// labels, the map button shows, and a tapped row opens a profile again.
		assertEquals("我要报修", ok.getText().toString());
		assertEquals("我的维修单", ((Button) list.findViewById(R.id.frame_bottom_btn_left)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.frame_image_button).getVisibility());
		tapRow(list, R.id.user_repair_list_mode_listview, 0);
		assertEquals(PersonalCenterIntroduceWorker.class.getName(), opened(list));
	}

	@Test
	public void myOrdersListTheirStatesAndOpenTheirDetails() throws Exception {
		account(NEAR, "钱师傅", LAT, LNG, "水泵");
		account(ME, "周女士", LAT, LNG, null);
		// Three orders in three states: never grabbed, grabbed by NEAR, and grabbed then
		// completed.
		String open = order("空调-室内机", "漏水", null, false);
		String taken = order("电梯-门机", "门关不上", NEAR, false);
		String finished = order("锅炉-燃烧器", "点不着火", NEAR, true);
		placeDevice(LAT, LNG);
		UserRepairMapModeActivity mapMode = Robolectric.buildActivity(UserRepairMapModeActivity.class).setup().get();
		click(mapMode, R.id.frame_bottom_btn_left);
		final PersonalCenterMyOrderListUser list = next(mapMode, PersonalCenterMyOrderListUser.class);
		assertTrue(waitFor(() -> shows(list, "空调-室内机")));
		for (String shown : new String[] { "锅炉-燃烧器", "完成", "电梯-门机", "已抢", "未抢", "杭州西湖" }) {
			assertTrue(shown, shows(list, shown));
		}
		// applyTime is in epoch milliseconds and is formatted in the device's time zone, as the
		// list does.
		String date = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", myOrders().getJSONObject(0).getLong("applyTime")).toString();
		assertTrue(shows(list, date));

		// The list is newest first. Grabbed orders, finished or not, open the grabbed detail
		// screen, and the open order opens the ungrabbed one.
		String[] ids = { finished, taken, open };
		Class<?>[] screens = { PersonalCenterMyOrderDetailGrabedUser.class, PersonalCenterMyOrderDetailGrabedUser.class,
				PersonalCenterMyOrderDetailUngrabedUser.class };
		for (int i = 0; i < ids.length; i++) {
			tapRow(list, R.id.pull_refresh_listview, i);
			Intent intent = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(ids[i], intent.getStringExtra("orderId"));
		}
	}

	@Test
	public void aTakenOrdersFeedbackCompletesItAndHandsOnlinePaymentToThePayApp() throws Exception {
		String uid = account(NEAR, "钱师傅", LAT, LNG, "水泵");
		account(ME, "周女士", LAT, LNG, null);
		String id = order("电梯-门机", "门关不上", NEAR, false);
		final PersonalCenterMyOrderDetailGrabedUser screen = open(PersonalCenterMyOrderDetailGrabedUser.class, "orderId", id);
		assertTrue(waitFor(() -> shows(screen, "钱师傅")));
		// The grabbed order's screen shows the repairman's mobile and company next to the order's
		// own fields.
		for (String shown : new String[] { "已抢", NEAR, "钱师傅公司", "电梯-门机", "周女士公司", "门关不上", "杭州西湖" }) {
			assertTrue(shown, shows(screen, shown));
		}
		click(screen, R.id.personal_center_order_detail_user_grabed_activity_call_worker_imageview);
		assertEquals("tel:" + NEAR, shadowOf(screen).getNextStartedActivity().getDataString());
		click(screen, R.id.personal_center_intrduce_worker_avatar);
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(PersonalCenterIntroduceWorker.class.getName(), profile.getComponent().getClassName());
		assertEquals(HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(uid), "rmid"), profile.getStringExtra("rmid"));

		// Without an amount, feedback is refused and the order stays ACCEPTED.
		click(screen, R.id.frame_bottom_btn);
		assertEquals("请输入支付金额", ShadowToast.getTextOfLatestToast());
		assertEquals("ACCEPTED", UserParser.getOneOrder(id).getString("status"));
		// A launcher activity is registered for the pay app's package, so that choosing online
		// payment can start it.
		String payApp = "com.eg.android.AlipayGphone";
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = payApp;
		launcher.activityInfo.name = payApp + ".AlipayLogin";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(payApp), launcher);
		// Amount 120, not repaired, online payment, 3 stars and a comment. The server then holds
		// COMPLETE_NOT_REPAIRED, ONLINE, "120" and score 3.
		type(screen, R.id.personal_center_order_detail_user_grabed_activity_money, "120");
		click(screen, R.id.personal_center_order_detail_user_grabed_activity_repaird_no);
		click(screen, R.id.personal_center_order_detail_user_grabed_activity_online);
		((RatingBar) screen.findViewById(R.id.personal_center_order_detail_user_grabed_activity_score_ratingbar)).setRating(3);
		type(screen, R.id.personal_center_order_detail_user_grabed_activity_feedback, "还要再来一次");
		click(screen, R.id.frame_bottom_btn);
		assertEquals(payApp, shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
		assertEquals("订单反馈完成", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
		JSONObject order = UserParser.getOneOrder(id);
		assertEquals("COMPLETE_NOT_REPAIRED", order.getString("status"));
		assertEquals("ONLINE", order.getString("payMethod"));
		assertEquals("120", order.getString("amount"));
		assertEquals(3, order.getInt("score"));
		assertEquals("还要再来一次", order.getString("userFeedback"));

		// Reopened after completion, the screen is read-only: no submit button, the amount cannot
		// take focus, and the rating is indicator-only.
		final PersonalCenterMyOrderDetailGrabedUser done = open(PersonalCenterMyOrderDetailGrabedUser.class, "orderId", id);
		assertTrue(waitFor(() -> shows(done, "钱师傅")));
		for (String shown : new String[] { "完成", "线上支付", "未修缮", "评价", "120", "还要再来一次" }) {
			assertTrue(shown, shows(done, shown));
		}
		assertEquals(View.GONE, done.findViewById(R.id.frame_bottom_btn).getVisibility());
		assertFalse(done.findViewById(R.id.personal_center_order_detail_user_grabed_activity_money).isFocusable());
		assertTrue(((RatingBar) done.findViewById(R.id.personal_center_order_detail_user_grabed_activity_score_ratingbar)).isIndicator());
	}

	@Test
	public void anOpenOrderShowsItsPlaceAndIsSentOutAgainAsItWas() throws Exception {
		// The user is placed 0.01° north and 0.02° east. The order's map marker must land exactly
		// there, with no device location placed.
		account(ME, "周女士", LAT + 0.01, LNG + 0.02, null);
		String id = order("电梯-控制柜", "停层不准", null, false);
		final PersonalCenterMyOrderDetailUngrabedUser screen = open(PersonalCenterMyOrderDetailUngrabedUser.class, "orderId", id);
		assertTrue(waitFor(() -> shows(screen, "停层不准")));
		for (String shown : new String[] { "电梯-控制柜", "周女士公司", "杭州西湖" }) {
			assertTrue(shown, shows(screen, shown));
		}
		Marker place = (Marker) map(screen).getOverlays().get(0);
		assertEquals(LAT + 0.01, place.getPosition().latitude, 1e-9);
		assertEquals(LNG + 0.02, place.getPosition().longitude, 1e-9);

		// Sending again creates a second order with a new id but the same part, condition, company
		// and broadcast type.
		click(screen, R.id.frame_bottom_btn);
		assertEquals("发送抢单成功", ShadowToast.getTextOfLatestToast());
		JSONArray orders = myOrders();
		assertEquals(2, orders.length());
		JSONObject again = orders.getJSONObject(0);
		assertFalse(id.equals(again.getString("id")));
		assertEquals("停层不准", again.getString("condition"));
		assertEquals("周女士公司", again.getString("requestCompany"));
		assertEquals("电梯-控制柜", again.getString("servicePart"));
		assertEquals("broadcast", again.getString("type"));
	}
}
