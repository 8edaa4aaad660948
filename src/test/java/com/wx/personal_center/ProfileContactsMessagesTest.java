/*
 * Tests the profile, avatar upload, contacts, chat, message list and group-audit screens end to
 * end against RepairServer, creating fresh accounts through the same HTTP calls the app uses.
 * Helpers at the top read the pull-to-refresh lists row by row: every position is shifted past the
 * list's header views, and each conversation is flattened into "me:" or "other:" strings so it can
 * be compared as a list. Several tests log in as one user and then as another to see each side of
 * an exchange. Because UserParser keeps the session and loaded lists in static fields, the order
 * of the login calls decides whose data each screen shows.
 */
package com.wx.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import repairserver.RepairServer;

public class ProfileContactsMessagesTest extends RepairTestBase {

	/** Registers an account (a repairman in repairman mode) with the code the server sends; returns its uid. */
	private static String account(String mobile, String name) throws Exception {
		// The code must be requested first so that RepairServer.lastCode has one to return for
		// this mobile.
		assertTrue(UserParser.getVcode(mobile));
		JSONObject form = new JSONObject().put("mobile", mobile).put("vcode", RepairServer.lastCode(mobile)).put("uname", name)
				.put("password", PASSWORD).put("company", name + "公司").put("address", "上海市徐汇区" + mobile.substring(7) + "号")
				.put("serviceYear", "2").put("goodAt", "水泵");
		String reply = HttpUtils.sendPostMsgJson(form, "/mobile/create/profile/" + (Utils.isUserMode() ? "user" : "repairman"));
		return new JSONObject(reply).getJSONObject("data").getString("userId");
	}

	private static JSONObject profile(String uid) throws Exception {
		// Reads the profile as a normal user and returns the data.user object, so assertions see
		// what the server stored, not what the screen shows.
		String reply = HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + uid + "?roleType=NORMAL_USER", HttpUtils.CONTENT_TYPE_JSON);
		return new JSONObject(reply).getJSONObject("data").getJSONObject("user");
	}

	/** What a pull on the list does. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView list) throws Exception {
		// The refresh listener is a private field of the library's base class, so it is read by
		// reflection and called directly; this runs the same code a finger pull would, without
		// simulating the gesture.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
	}

	/** How many rows a pull-to-refresh list shows (its loading header and footer aside). */
	private static int rows(Activity screen, int list) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		// Subtracts the loading header and footer the list adds itself: for example, a count of 4
		// with one header and one footer gives 2 data rows.
		return view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
	}

	/** Row i of a pull-to-refresh list (under its header), bound into old when given. */
	private static View row(Activity screen, int list, int i, View old) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getAdapter().getView(view.getHeaderViewsCount() + i, old, view);
	}

	private static void tap(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		// The click position is shifted by the header count just as in row, so index i here and in
		// row refers to the same data row.
		view.performItemClick(row(screen, list, i, null), view.getHeaderViewsCount() + i, 0);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The conversation as shown: "me: ..." for the user's own lines, "other: ..." for the rest. */
	private static List<String> lines(BaseAdapter adapter) {
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			// A row counts as the user's own when its layout has the "me" text view; any other row
			// is read through the "other" text view.
			TextView mine = (TextView) row.findViewById(R.id.chatlist_text_me);
			lines.add(mine != null ? "me: " + mine.getText() : "other: " + text(row, R.id.chatlist_text_other));
		}
		return lines;
	}

	private static ChatActivity chat(String with) {
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("id", with)).setup().get();
		// Waits for the conversation that loads after startup before the caller reads the adapter.
		settle();
		return chat;
	}

	private static void say(ChatActivity chat, String line) {
		type(chat, R.id.personal_center_leave_msg_activity_edit, line);
		click(chat, R.id.personal_center_leave_msg_activity_btn);
	}

	/** A small real picture, as the crop app hands it back. */
	private static Bitmap picture() {
		// A 30×30 bitmap is used so the later width check can tell that this exact picture came
		// back from the server.
		Bitmap bitmap = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		return bitmap;
	}

	@Test
	public void profileShowsSavesAndTakesANewAvatar() throws Exception {
		String uid = account("13707000001", "周一");
		assertTrue(login("13707000001", PASSWORD));
		final PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		assertTrue(waitFor(() -> shows(info, "周一")));
		assertTrue(shows(info, uid));
		assertTrue(shows(info, "周一公司"));
		type(info, R.id.personal_center_info_company_edit, "新单位");
		type(info, R.id.personal_center_info_address_edit, "上海市徐汇区漕溪路9号");
		click(info, R.id.frame_bottom_btn_left);
		assertEquals("用户信息更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals("新单位", profile(uid).getString("company"));
		assertEquals("上海市徐汇区漕溪路9号", profile(uid).getString("address"));
		assertEquals("周一", profile(uid).getString("uname"));

		click(info, R.id.personal_center_info_image);
		final PersonalInfoUploadImage upload = next(info, PersonalInfoUploadImage.class);
		ShadowActivity screen = shadowOf(upload);
		click(upload, R.id.frame_bottom_btn);
		// With no picture chosen yet, the upload must fail.
		assertEquals("上传头像失败", ShadowToast.getTextOfLatestToast());
		// the gallery's pick and the camera's photo both go to the crop
		click(upload, R.id.personal_center_info_upload_image_activity_local_photo_btn);
		ShadowActivity.IntentForResult pick = screen.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/17");
		// The gallery returns a content URI, and the crop request must carry that same URI as its
		// data.
		screen.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		ShadowActivity.IntentForResult crop = screen.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		Robolectric.buildContentProvider(MediaScanner.class).create(android.provider.MediaStore.AUTHORITY);
		// a photo cancelled goes to no crop
		click(upload, R.id.personal_center_info_upload_image_activity_take_photo_btn);
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// After a cancelled camera result, the next queued request must not be a crop.
		assertNotEquals("com.android.camera.action.CROP", screen.peekNextStartedActivityForResult().intent.getAction());
		click(upload, R.id.personal_center_info_upload_image_activity_take_photo_btn);
		ShadowActivity.IntentForResult camera = screen.getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Writes a real PNG to the path the camera was asked to fill, standing in for the photo
		// the camera app would save.
		FileOutputStream out = new FileOutputStream(photo.getPath());
		picture().compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// a screen made anew while the camera was open crops the photo too
		PersonalInfoUploadImage fresh = Robolectric.buildActivity(PersonalInfoUploadImage.class).setup().get();
		// A fresh instance that gets an OK result with no data must still start a crop of the same
		// output URI. So the photo location must be readable by a new screen, not only held by the
		// instance that launched the camera.
		fresh.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(photo, shadowOf(fresh).getNextStartedActivityForResult().intent.getData());
		screen.receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop = screen.getNextStartedActivityForResult();
		assertEquals(photo, crop.intent.getData());
		// The crop hands the bitmap back under the "data" extra.
		screen.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
		click(upload, R.id.frame_bottom_btn);
		assertTrue(waitFor(upload::isFinishing));
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// A successful upload deletes the temporary upload file and stores a server path beginning
		// with /upload/.
		assertFalse(new File(Utils.uploadImagePath).exists());
		String avatar = profile(uid).getString("avatarPath");
		assertTrue(avatar, avatar.startsWith("/upload/"));

		// the profile shows it back
		final PersonalInfo again = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		final ImageView image = (ImageView) again.findViewById(R.id.personal_center_info_image);
		assertTrue(waitFor(() -> image.getDrawable() != null));
		// A width of 30 shows the bitmap shown is the uploaded picture.
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void repairmansProfileComesFromHisRepairmanRecord() throws Exception {
		Utils.userMode = false;
		String uid = account("13707000002", "吴师傅");
		assertTrue(login("13707000002", PASSWORD));
		final PersonalInfo info = Robolectric.buildActivity(PersonalInfo.class).setup().get();
		assertTrue(waitFor(() -> shows(info, "吴师傅公司")));
		type(info, R.id.personal_center_info_company_edit, "吴氏机电");
		click(info, R.id.frame_bottom_btn_left);
		assertEquals("用户信息更新成功", ShadowToast.getTextOfLatestToast());
		// In repairman mode the edited company is saved to the worker record, so it is checked
		// there rather than in the user profile.
		assertEquals("吴氏机电", HttpUtils.getJsonValue(UserParser.getWorkerInfoWithUID(uid), "company"));
		click(info, R.id.personal_center_info_image);
		// For a repairman, tapping the avatar still leads to the upload screen.
		assertEquals(PersonalInfoUploadImage.class.getName(), opened(info));
	}

	@Test
	public void contactsFindAPersonByIdAddHimAndLeaveHimAMessage() throws Exception {
		account("13707000003", "郑三");
		final String other = account("13707000004", "王四");
		assertTrue(login("13707000003", PASSWORD));
		PersonalInfoMyContacts contacts = Robolectric.buildActivity(PersonalInfoMyContacts.class).setup().get();
		click(contacts, R.id.frame_image_button);
		PersonalCenterSearchPersonActivity search = next(contacts, PersonalCenterSearchPersonActivity.class);
		type(search, R.id.personal_center_search_person_weixiu_id, other);
		click(search, R.id.personal_center_search_person_image);
		final PersonalCenterIntroduceUser person = next(search, PersonalCenterIntroduceUser.class);
		assertTrue(waitFor(() -> shows(person, "王四")));
		assertTrue(shows(person, "王四公司"));
		// The right button adds the person as a contact, and the left one opens a chat keyed by
		// his uid in the "id" extra.
		click(person, R.id.frame_bottom_btn_right);
		assertEquals("加好友成功", ShadowToast.getTextOfLatestToast());
		click(person, R.id.frame_bottom_btn_left);
		Intent chat = shadowOf(person).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getStringExtra("id"));

		final PersonalInfoMyContacts listed = Robolectric.buildActivity(PersonalInfoMyContacts.class).setup().get();
		assertTrue(waitFor(() -> rows(listed, R.id.pull_refresh_listview) == 1));
		assertEquals("王四", text(row(listed, R.id.pull_refresh_listview, 0, null), R.id.listitem_mycontacts_name));
		tap(listed, R.id.pull_refresh_listview, 0);
		// The contacts list passes the chosen contact on under a different extra name, "userId".
		assertEquals(other, shadowOf(listed).getNextStartedActivity().getStringExtra("userId"));

		// logged out, both lead to login
		UserParser.TOKEN = "";
		click(person, R.id.frame_bottom_btn_right);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(person));
		click(person, R.id.frame_bottom_btn_left);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(person));
	}

	@Test
	public void chatShowsOwnLinesApartAndTheOtherSideSeesThem() throws Exception {
		String first = account("13707000005", "钱五");
		String second = account("13707000006", "孙六");
		assertTrue(login("13707000005", PASSWORD));
		ChatActivity chat = chat(second);
		assertTrue(lines(chat.adapter).isEmpty());
		// A line of spaces counts as empty and is refused.
		say(chat, "  ");
		assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
		say(chat, "孙先生您好");
		say(chat, "水泵明天能修吗");
		assertEquals(Arrays.asList("me: 孙先生您好", "me: 水泵明天能修吗"), lines(chat.adapter));

		// Logging in as the second account switches the session, so the new chat screen loads that
		// side of the conversation.
		assertTrue(login("13707000006", PASSWORD));
		ChatActivity reply = chat(first);
		assertEquals(Arrays.asList("other: 孙先生您好", "other: 水泵明天能修吗"), lines(reply.adapter));
		say(reply, "可以");
		assertEquals(Arrays.asList("other: 孙先生您好", "other: 水泵明天能修吗", "me: 可以"), lines(reply.adapter));
	}

	@Test
	public void myMessagesListConversationsWithUnreadCountsAndOpenTheChat() throws Exception {
		String reader = account("13707000007", "李七");
		account("13707000008", "冯八");
		assertTrue(login("13707000008", PASSWORD));
		// Sends the message as the other account so the reader has exactly one unread
		// conversation.
		assertTrue(UserParser.sendMsgList("李先生，图纸已发", reader));
		assertTrue(login("13707000007", PASSWORD));
		final PersonalCenterMyMsg msgs = Robolectric.buildActivity(PersonalCenterMyMsg.class).setup().get();
		final int list = R.id.personal_center_my_msg_listviews_relativelayout_msg_listview;
		assertTrue(waitFor(() -> rows(msgs, list) == 1));
		View row = row(msgs, list, 0, null);
		assertEquals("冯八", text(row, R.id.listitem_my_msgs_to_all_author));
		assertEquals("内容:李先生，图纸已发", text(row, R.id.listitem_my_msgs_to_all_contents));
		// The date is shown as year-month-day and hours:minutes.
		assertTrue(text(row, R.id.listitem_my_msgs_to_all_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals("1", text(row, R.id.listitem_my_msgs_to_all_bubble));
		assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_my_msgs_to_all_bubble).getVisibility());
		tap(msgs, list, 0);
		ChatActivity chat = next(msgs, ChatActivity.class);
		settle();
		assertEquals(Arrays.asList("other: 李先生，图纸已发"), lines(chat.adapter));

		// read now: after a pull the row that showed the count shows none
		pull((PullToRefreshListView) msgs.findViewById(list));
		assertTrue(waitFor(() -> "0".equals(text(row(msgs, list, 0, null), R.id.listitem_my_msgs_to_all_bubble))));
		assertNotEquals(View.VISIBLE, row(msgs, list, 0, row).findViewById(R.id.listitem_my_msgs_to_all_bubble).getVisibility());
	}

	/** Creates a private group of the logged-in user's on the server; returns its id. */
	private static String privateGroup(String name) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("name", name);
		fields.put("desc", "内部");
		fields.put("isPrivate", "true");
		fields.put("creatorId", UserParser.UID);
		// Creates the group with a multipart form posted with the current token, as the logged-in
		// user.
		assertTrue(HttpUtils.sendPostMsgMultipart(fields, null, null, null, "/mobile/create/community?token=" + UserParser.TOKEN));
		assertTrue(UserParser.getMyGroupList());
		JSONArray mine = UserParser.jsonArrayGetMyGroupListArray;
		// Takes the last group in the reloaded list as the one just created. If the list were
		// empty, index -1 would make the JSON lookup throw.
		return mine.getJSONObject(mine.length() - 1).getString("id");
	}

	private static boolean member(String group) throws Exception {
		assertTrue(UserParser.getMyGroupList());
		// Reloads the logged-in user's groups and scans them for the id, so the answer reflects
		// the server's current state.
		for (int i = 0; i < UserParser.jsonArrayGetMyGroupListArray.length(); i++) {
			if (UserParser.jsonArrayGetMyGroupListArray.getJSONObject(i).getString("id").equals(group)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void joinRequestsOpenTheAuditWhoseAnswerDecidesMembership() throws Exception {
		account("13707000009", "陈九");
		String applicant = account("13707000010", "褚十");
		assertTrue(login("13707000009", PASSWORD));
		String accepted = privateGroup("九号楼物业"), rejected = privateGroup("十号楼物业");
		assertTrue(login("13707000010", PASSWORD));
		assertTrue(UserParser.joinCommunity(accepted));
		assertTrue(UserParser.joinCommunity(rejected));
		// A join request to a private group does not make the applicant a member until it is
		// answered.
		assertFalse(member(accepted));

		assertTrue(login("13707000009", PASSWORD));
		final PersonalCenterMyMsg msgs = Robolectric.buildActivity(PersonalCenterMyMsg.class).setup().get();
		final int list = R.id.personal_center_my_msg_listviews_relativelayout_audits_listview;
		click(msgs, R.id.personal_center_my_msg_audits_btn);
		assertTrue(waitFor(() -> rows(msgs, list) == 2));
		// The list holds two requests, and row 1 is the one for the first group; the test approves
		// this one.
		assertEquals("褚十申请加入您的圈子: 九号楼物业", text(row(msgs, list, 1, null), R.id.listitem_my_msgs_audits_contents));
		tap(msgs, list, 1);
		final AuditsActivity audit = next(msgs, AuditsActivity.class);
		assertEquals(Arrays.asList("other: 褚十申请加入您的圈子: 九号楼物业"), lines(audit.adapter));
		// a pull, after a conversation was loaded, keeps the applicant's words
		assertTrue(UserParser.getMyLeaveMsgToOneList(applicant));
		pull((PullToRefreshListView) audit.findViewById(R.id.personal_center_leave_msg_activity_listview));
		settle();
		assertEquals(Arrays.asList("other: 褚十申请加入您的圈子: 九号楼物业"), lines(audit.adapter));
		// The ampersand checks that the comment is not cut short when sent; the server's private
		// store is then read directly, under the lock on RepairServer's class, to see the whole
		// text arrived.
		type(audit, R.id.personal_center_leave_msg_activity_edit, "欢迎加入 & 请守群规");
		click(audit, R.id.frame_bottom_btn_right);
		assertEquals("已同意", ShadowToast.getTextOfLatestToast());
		assertTrue(audit.isFinishing());
		// the reply reaches the server whole
		Field db = RepairServer.class.getDeclaredField("db");
		db.setAccessible(true);
		synchronized (RepairServer.class) {
			assertTrue(((JSONObject) db.get(null)).getJSONArray("requests").toString().contains("\"comment\":\"欢迎加入 & 请守群规\""));
		}

		tap(msgs, list, 0);
		AuditsActivity refusal = next(msgs, AuditsActivity.class);
		type(refusal, R.id.personal_center_leave_msg_activity_edit, "暂不开放");
		click(refusal, R.id.frame_bottom_btn_left);
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		// a request is answered once
		AuditsActivity again = Robolectric.buildActivity(AuditsActivity.class, refusal.getIntent()).setup().get();
		click(again, R.id.frame_bottom_btn_right);
		assertEquals("同意失败，服务器出错", ShadowToast.getTextOfLatestToast());
		// and the next visit lists neither
		final PersonalCenterMyMsg later = Robolectric.buildActivity(PersonalCenterMyMsg.class).setup().get();
		click(later, R.id.personal_center_my_msg_audits_btn);
		settle();
		// Once answered, neither request is listed any more.
		assertEquals(0, rows(later, list));

		assertTrue(login("13707000010", PASSWORD));
		assertTrue(member(accepted));
		assertFalse(member(rejected));
	}
}
