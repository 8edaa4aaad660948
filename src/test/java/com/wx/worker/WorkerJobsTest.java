/*
 * Drives the repairman screens against the RepairServer. Accounts are registered and logged in
 * through UserParser and HttpUtils, customers place boiler-pump orders, and the
 * WorkerRepairListMode tabs are read row by row through their adapter. The helpers and screens
 * share the static login in UserParser, so a login switches whose uid and token the next request
 * and the next built screen use, and the order of logins within a test matters. Each condition
 * text carries its own number, so a row found by that text belongs to one test's order.
 */
package com.wx.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.personal_center.PersonalCenterMyOrderDetailUngrabedUser;
import com.wx.personal_center.PersonalInfo;
import com.wx.personal_center.PersonalInfoUploadImage;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import repairserver.RepairServer;

/** The repairman's jobs: the order lists, taking an order, its details, certification. */
public class WorkerJobsTest extends RepairTestBase {
	/**
	 * The toast an uncertified repairman gets when trying to take an order, from the list button
	 * or from the order's detail screen.
	 */
	private static final String WAIT = "亲，您还没有认证通过，请耐心等待～";

	/** The repairman app, with the service-part data the splash reads. */
	@Before
	public void repairmanMode() throws Exception {
		startRepair(false);
		// The detail screen's part boxes are drawn from this data, and no splash runs before the
		// screens these tests build.
		Utils.initServicePart(app());
	}

	/** A new account, registered with the code the server made, as the register screen does; then logged in. */
	private static void register(String mobile, boolean repairman) throws Exception {
		// The server makes a code for the mobile; it is read back with lastCode and sent with the
		// profile, as a typed-in code would be.
		assertTrue(UserParser.getVcode(mobile));
		// Name, company and address end in the mobile's last four digits (substring from index 7
		// of an eleven-digit number), so 13805500003 gives 新0003, 单位0003 and 上海市徐汇区0003号; names
		// and companies are later matched on these.
		JSONObject account = new JSONObject().put("uname", "新" + mobile.substring(7)).put("mobile", mobile).put("password", PASSWORD)
				.put("company", "单位" + mobile.substring(7)).put("address", "上海市徐汇区" + mobile.substring(7) + "号").put("vcode", RepairServer.lastCode(mobile));
		if (repairman) {
			// Only repairmen send years of service and a skill, and the upload screen later shows
			// this skill before it is edited.
			account.put("serviceYear", "2").put("goodAt", "水泵");
		}
		assertTrue(HttpUtils.checkReturnCode(HttpUtils.sendPostMsgJson(account, "/mobile/create/profile/" + (repairman ? "repairman" : "user"))));
		// Logging in afterwards puts the new account's uid and token into UserParser for the calls
		// that follow.
		assertTrue(login(mobile, PASSWORD));
	}

	/** The logged-in user's new order for a boiler pump, at the place in UserParser; returns its id. */
	private static String order(String condition, String repairmanIds) throws Exception {
		// The company comes from the logged-in customer's mobile while the address is fixed; a
		// null repairmanIds leaves the order open to all, and an id addresses it to that repairman
		// only, as the list test shows.
		assertTrue(UserParser.sendRepairOrderBrocast("锅炉-水泵", condition, "单位" + UserParser.MOBILE.substring(7), "上海市徐汇区1号", repairmanIds));
		JSONArray mine = new JSONObject(HttpUtils.sendGetMsg(null, "/mobile/list/my/order/" + UserParser.UID + "?token=" + UserParser.TOKEN,
				HttpUtils.CONTENT_TYPE_JSON)).getJSONObject("data").getJSONArray("list");
		// The last entry of the customer's own order list is taken as the order just placed, so
		// this assumes the list runs oldest first.
		return mine.getJSONObject(mine.length() - 1).getString("id");
	}

	private static WorkerRepairListMode lists() {
		return Robolectric.buildActivity(WorkerRepairListMode.class).setup().get();
	}

	/** The row of the showing tab with this condition, as its adapter draws it; null when there is none. */
	private static View row(WorkerRepairListMode lists, String condition) {
		ListView list = ((PullToRefreshListView) lists.findViewById(R.id.worker_repair_list_mode_activity_listview)).getRefreshableView();
		// The pull-to-refresh list wraps the app's adapter in a HeaderViewListAdapter; unwrapping
		// it makes positions start at the first order rather than at a header.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no view to reuse has the adapter draw the row from its current data.
			View row = adapter.getView(i, null, list);
			if (condition.equals(text(row, R.id.listitem_ungrabed_orders_for_worker_mode_only_introduce_text))) {
				return row;
			}
		}
		return null;
	}

	private static String text(Object from, int id) {
		View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private static View rowWhenLoaded(WorkerRepairListMode lists, String condition) {
		// Waits with the condition as the failure message, then draws the row once more, since the
		// view checked inside the wait is not kept.
		assertTrue(condition, waitFor(() -> row(lists, condition) != null));
		return row(lists, condition);
	}

	private static Button button(View row) {
		return (Button) row.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_btn);
	}

	private static String status(String orderId) throws Exception {
		return UserParser.getOneOrder(orderId).getString("status");
	}

	/** Pulls the list down by touch and lets go. */
	private static void pull(WorkerRepairListMode lists) {
		View list = lists.findViewById(R.id.worker_repair_list_mode_activity_listview);
		long t = SystemClock.uptimeMillis();
		// A press near the top, small moves to 60 and 70, then a drag to 900 and a release there,
		// all stamped with the same time t, pull the list down by 890 pixels.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y : new int[] { 60, 70, 900 }) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 900, 0));
	}

	@Test
	public void theThreeListsLoadForTheRepairmansPlaceRefreshOnPullAndTheUpdateIsOffered() throws Exception {
		register("13905500001", true);
		String me = UserParser.UID;
		File photo = File.createTempFile("cer", ".png");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
		// The rmid from the worker info names the repairman in the certify path, which carries the
		// token as a query parameter.
		String rmid = HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(me), "rmid");
		assertTrue(HttpUtils.sendPostMsgMultipart(Collections.singletonMap("goodAt", "水泵"), Collections.singletonMap("cerPhoto", photo), null, null,
				"/mobile/certify/repairman/" + rmid + "?token=" + UserParser.TOKEN));
		register("13805500001", false);
		UserParser.LATITUDE = 31.2304;
		UserParser.LONTITUDE = 121.4737;
		order("水泵不出水1", null);
		order("水泵异响1", me);
		assertTrue(login("13905500001", PASSWORD));
		// The device is 0.01 degrees of latitude north of the orders, about 1.1 km, which the open
		// row's distance text reflects.
		placeDevice(31.2404, 121.4737);

		WorkerRepairListMode lists = lists();
		assertEquals("距离 < 1.1公里", text(rowWhenLoaded(lists, "水泵不出水1"), R.id.listitem_ungrabed_orders_for_worker_mode_only_distance_text));
		assertEquals("单位0001", text(row(lists, "水泵不出水1"), R.id.listitem_ungrabed_orders_for_worker_mode_only_company_text));
		assertNull("an order for chosen repairmen is not open to all", row(lists, "水泵异响1"));
		// Once the lists screen is built, a dialog offering a newer package appears without any
		// tap, so it is waited for rather than requested.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertEquals("有最新的软件包哦，快下载吧~", shadowOf(offer).getMessage().toString());

		settle();
		// The customer logs in again to place a second open order after the lists have loaded, and
		// the repairman logs back in before pulling, so this row can only come from the refresh.
		assertTrue(login("13805500001", PASSWORD));
		String taken = order("水泵不出水2", null);
		assertTrue(login("13905500001", PASSWORD));
		pull(lists);
		rowWhenLoaded(lists, "水泵不出水2");
		assertTrue(UserParser.workerGrabOrder(taken, me));

		click(lists, R.id.worker_repair_list_mode_activity_wait_for_me_btn);
		// The order addressed to this repairman appears in the second tab, where its button offers
		// to take it, and the open order is absent there.
		assertEquals("接单", button(rowWhenLoaded(lists, "水泵异响1")).getText().toString());
		assertNull(row(lists, "水泵不出水1"));
		// the third tab, once loaded, holds the taken order alone
		click(lists, R.id.worker_repair_list_mode_activity_already_grabed_btn);
		rowWhenLoaded(lists, "水泵不出水2");
		assertNull(row(lists, "水泵异响1"));
	}

	@Test
	public void aCertifiedRepairmanTakesAnOrderWhichMovesToTheThirdTabWhoseButtonCallsTheCustomer() throws Exception {
		register("13805500002", false);
		String id = order("水泵不出水3", null);
		// REPAIRMAN is a certified account, as the successful take and its uid of 2 on the order
		// show.
		assertTrue(login(REPAIRMAN, PASSWORD));
		WorkerRepairListMode lists = lists();
		Button take = button(rowWhenLoaded(lists, "水泵不出水3"));
		take.performClick();
		assertEquals("抢单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("已抢", take.getText().toString());
		assertEquals("ACCEPTED", status(id));
		assertEquals("2", UserParser.getOneOrder(id).getString("repairManUid"));
		take.performClick();
		assertEquals("抢单失败！貌似已经被抢啦！", ShadowToast.getTextOfLatestToast());

		click(lists, R.id.worker_repair_list_mode_activity_already_grabed_btn);
		Button call = button(rowWhenLoaded(lists, "水泵不出水3"));
		assertEquals("呼叫", call.getText().toString());
		call.performClick();
		Intent dial = shadowOf(lists).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13805500002", dial.getDataString());

		click(lists, R.id.worker_repair_list_mode_activity_wait_for_all_grabed_btn);
		assertTrue(waitFor(() -> row(lists, "水泵不出水3") == null));
	}

	@Test
	public void anOpenOrderIsTakenFromItsDetailsAndATakenOneGetsTheConfirmedPartsAndResult() throws Exception {
		register("13805500003", false);
		String id = order("水泵不出水4", null);
		assertTrue(login(REPAIRMAN, PASSWORD));
		WorkerRepairListMode lists = lists();
		// Tapping the row's body, not its button, opens the open-order detail screen, whose bottom
		// button takes the order.
		rowWhenLoaded(lists, "水泵不出水4").findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_linearlayout).performClick();
		PersonalCenterMyOrderDetailUngrabedUser open = next(lists, PersonalCenterMyOrderDetailUngrabedUser.class);
		assertTrue(waitFor(() -> shows(open, "水泵不出水4")));
		assertTrue(shows(open, "单位0003"));
		assertEquals("抢单", text(open, R.id.frame_bottom_btn));
		click(open, R.id.frame_bottom_btn);
		assertEquals("抢单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("ACCEPTED", status(id));

		click(lists, R.id.worker_repair_list_mode_activity_already_grabed_btn);
		rowWhenLoaded(lists, "水泵不出水4").findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_linearlayout).performClick();
		WorkerOrderDetail work = next(lists, WorkerOrderDetail.class);
		for (String shown : new String[] { "锅炉-水泵", "单位0003", "水泵不出水4", "上海市徐汇区1号", "未支付" }) {
			assertTrue(shown, shows(work, shown));
		}
		CheckBox[] boxes = new CheckBox[3];
		int[] ids = { R.id.repairman_order_detail_activity_checkbox0, R.id.repairman_order_detail_activity_checkbox1, R.id.repairman_order_detail_activity_checkbox2 };
		for (int i = 0; i < 3; i++) {
			boxes[i] = (CheckBox) work.findViewById(ids[i]);
		}
		// one box per part of 锅炉-水泵 in the service-part data
		assertEquals("叶轮", boxes[0].getText().toString());
		assertEquals("密封", boxes[1].getText().toString());
		assertFalse(boxes[0].isChecked());
		// 锅炉-水泵 has two parts here, so the third box is hidden.
		assertEquals(View.GONE, boxes[2].getVisibility());
		boxes[0].setChecked(true);
		boxes[1].setChecked(true);
		type(work, R.id.repairman_order_detail_activity_repair_result, "换叶轮和密封圈");
		click(work, R.id.frame_bottom_btn_right);
		assertEquals("订单反馈成功", ShadowToast.getTextOfLatestToast());
		assertTrue(work.isFinishing());
		// Checked parts are joined with "+" in box order, so 叶轮 and 密封 become 叶轮+密封.
		assertEquals("叶轮+密封", UserParser.getOneOrder(id).getString("servicePartConfirm"));
		assertEquals("换叶轮和密封圈", UserParser.getOneOrder(id).getString("repairResult"));

		// shown again as sent; a completed order shows as paid
		WorkerOrderDetail again = Robolectric.buildActivity(WorkerOrderDetail.class, new Intent().putExtra("orderId", id)).setup().get();
		// The second box comes back checked and the result text restored, read from the server
		// with only the orderId extra.
		assertTrue(((CheckBox) again.findViewById(ids[1])).isChecked());
		assertEquals("换叶轮和密封圈", ((EditText) again.findViewById(R.id.repairman_order_detail_activity_repair_result)).getText().toString());
		WorkerOrderDetail done = Robolectric.buildActivity(WorkerOrderDetail.class, new Intent().putExtra("orderId", "4")).setup().get();
		assertTrue(shows(done, "已支付"));
		// a part the service-part data doesn't name is shown with no boxes
		assertTrue(login("13805500003", PASSWORD));
		assertTrue(UserParser.sendRepairOrderBrocast("门窗-玻璃", "玻璃裂了", "单位0003", "上海市徐汇区1号", null));
		// The glass order's id is taken as the next id the server gives after the pump order, so
		// an id of "7" gives "8".
		String glass = String.valueOf(Integer.parseInt(id) + 1);
		WorkerOrderDetail unknown = Robolectric.buildActivity(WorkerOrderDetail.class, new Intent().putExtra("orderId", glass)).setup().get();
		assertTrue(shows(unknown, "门窗-玻璃"));
		assertEquals(View.GONE, unknown.findViewById(ids[0]).getVisibility());
	}

	@Test
	public void anUncertifiedRepairmanWaitsThenCertifiesWithAPhotoAndSkillsAndTakesOrders() throws Exception {
		register("13805500004", false);
		String id = order("水泵不出水5", null);
		register("13905500004", true);
		// A repairman registered through the profile path starts out uncertified, as UserParser
		// holds after the login.
		assertEquals("UNCERTIFIED", UserParser.WORKER_STATUS);
		WorkerRepairListMode lists = lists();
		View row = rowWhenLoaded(lists, "水泵不出水5");
		// Both the list button and the detail button refuse with the WAIT toast, and the order
		// stays INIT on the server.
		button(row).performClick();
		assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_linearlayout).performClick();
		PersonalCenterMyOrderDetailUngrabedUser open = next(lists, PersonalCenterMyOrderDetailUngrabedUser.class);
		click(open, R.id.frame_bottom_btn);
		assertEquals(WAIT, ShadowToast.getTextOfLatestToast());
		assertEquals("INIT", status(id));

		PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		assertTrue(waitFor(() -> shows(info, "新0004")));
		assertEquals("认证", text(info, R.id.frame_bottom_btn_right));
		click(info, R.id.frame_bottom_btn_right);
		PersonalInfoUploadImage upload = next(info, PersonalInfoUploadImage.class);
		assertEquals("水泵", text(upload, R.id.personal_center_info_upload_image_activity_goodat));
		type(upload, R.id.personal_center_info_upload_image_activity_goodat, "水泵、锅炉");
		click(upload, R.id.personal_center_info_upload_image_activity_local_photo_btn);
		ShadowActivity shadow = shadowOf(upload);
		// Choosing a local photo asks for a picked image; the screen then starts a second request
		// on that same URI, answered with a 30×30 bitmap in the "data" extra.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("content://media/external/images/media/7", crop.getDataString());
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		assertEquals("认证", text(upload, R.id.frame_bottom_btn));
		click(upload, R.id.frame_bottom_btn);
		assertTrue(waitFor(upload::isFinishing));

		// The server now holds the new status, the edited skills and a photo path under /upload/,
		// and UserParser's own status has changed too, so a newly built list lets the take
		// succeed.
		JSONObject me = UserParser.getWorkerInfoWithUID(UserParser.UID);
		assertEquals("CERTIFIED", me.getString("status"));
		assertEquals("水泵、锅炉", me.getString("goodAt"));
		assertTrue(me.getString("cerPhoto").startsWith("/upload/"));
		assertEquals("CERTIFIED", UserParser.WORKER_STATUS);
		button(rowWhenLoaded(lists(), "水泵不出水5")).performClick();
		assertEquals("抢单成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("ACCEPTED", status(id));
	}
}
