/*
 * Drives the community screens of the repair app, one user flow per test, against the repair
 * server that the base class starts and resets before each test. Setup data goes through the same
 * HTTP calls the app makes: newUser, newGroup and newTopic. Screens are then built with
 * Robolectric and checked through their list rows, toasts, opened intents and shown bitmaps. Login
 * leaves the session in UserParser's statics, and UserParser's list calls fill static JSON arrays
 * that the tests read right after each call. Gallery, camera and crop requests are answered by
 * hand with picture files that the tests draw themselves.
 */
package com.wx.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.RepairTestBase;
import com.wx.personal_center.PersonalCenterIndex;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.personal_center.PersonalCenterMyCollection;
import com.wx.personal_center.PersonalCenterMyGroup;
import com.wx.personal_center.PersonalCenterMyMsg;
import com.wx.personal_center.PersonalCenterMyTopic;
import com.wx.user.HomeActivity;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import repairserver.RepairServer;

/** The community jobs: groups, topics, comments, favourites, from the screens a user opens. */
public class CommunityJobsTest extends RepairTestBase {

	@Before
	public void device() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** Registers a new user with the server's code and logs him in; returns his id. */
	private static String newUser(String mobile, String name) throws Exception {
		// The code is then read back from the server for this number, so registration needs no
		// message to reach a phone.
		assertTrue(UserParser.getVcode(mobile));
		JSONObject user = new JSONObject().put("uname", name).put("mobile", mobile).put("password", PASSWORD)
				.put("company", "六号公司").put("address", "上海市").put("vcode", RepairServer.lastCode(mobile));
		// Registration must succeed, or every later step would run without a session.
		assertTrue(HttpUtils.checkReturnCode(HttpUtils.sendPostMsgJson(user, "/mobile/create/profile/user")));
		// Login fills UserParser.UID and TOKEN. The id returned below is read from there, and
		// newGroup and newTopic put this TOKEN in their URLs.
		assertTrue(login(mobile, PASSWORD));
		return UserParser.UID;
	}

	/** A group made by the logged-in user, as CreateGroup sends it; returns its id. */
	private static String newGroup(String name, boolean isPrivate, File logo) throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		data.put("name", name);
		data.put("desc", name + "简介");
		data.put("isPrivate", String.valueOf(isPrivate));
		data.put("creatorId", UserParser.UID);
		// With no logo the file map is null, so the group is sent with its fields only.
		assertTrue(HttpUtils.sendPostMsgMultipart(data, logo == null ? null : Collections.singletonMap("logo", logo), null, null,
				"/mobile/create/community?token=" + UserParser.TOKEN));
		// Searches by name and takes the first match. Each test therefore gives its groups names
		// that no seed group or earlier group shares.
		assertTrue(UserParser.getGroupList(name));
		return UserParser.jsonArrayGetGroupListArray.getJSONObject(0).getString("id");
	}

	/** A topic by the logged-in user, as CreateTopic sends it. */
	private static void newTopic(String groupId, String title, File picture) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("authorId", UserParser.UID);
		data.put("title", title);
		data.put("body", title + "的内容");
		data.put("communityId", groupId);
		// Like newGroup, but the optional file goes under the key "pic".
		assertTrue(HttpUtils.sendPostMsgMultipart(data, picture == null ? null : Collections.singletonMap("pic", picture), null, null,
				"/mobile/create/topic?token=" + UserParser.TOKEN));
	}

	/** A picture of this size and colour, as a gallery or a camera would leave it. */
	private static File picture(File file, int size, int color) throws Exception {
		// The size becomes the width that showsPicture later compares. For example, a 24-pixel
		// logo sent with newGroup is expected back 24 pixels wide on the group header.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Camera output paths can point into folders that do not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Answers the crop request that screen made: the picture at its Uri, scaled to the asked size. */
	private static void crop(Activity screen) {
		// The crop request is the next one the screen started for a result. It must be taken
		// before anything else is started, or the action check fails.
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", request.intent.getAction());
		Bitmap source = BitmapFactory.decodeFile(request.intent.getData().getPath());
		// Scales to the outputX and outputY extras the screen put in its request. Pictures that go
		// through a screen's crop are later checked at width 300, not at the size they were drawn.
		Bitmap cropped = Bitmap.createScaledBitmap(source, request.intent.getIntExtra("outputX", 0), request.intent.getIntExtra("outputY", 0), true);
		// The screen receives the cropped Bitmap under "data", as it would from a crop activity.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** Picks a picture from the gallery with that screen's button, then crops it. */
	private static void fromGallery(Activity screen, int button, File picture) {
		click(screen, button);
		IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		// The crop request exists only after the screen gets the picked Uri, so crop must come
		// second.
		shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		crop(screen);
	}

	/** Takes a photo with the screen's camera button: cancelled, then once more across a recreation of the screen. */
	private static void camera(ActivityController<? extends Activity> screen, int button) throws Exception {
		click(screen.get(), button);
		// A cancelled camera result must not lead to a crop request. The next line checks that
		// nothing was started.
		shadowOf(screen.get()).receiveResult(shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
		click(screen.get(), button);
		// The Uri the screen asked the camera to write to. The file is only written after the
		// recreation below, as a camera would.
		Uri photo = shadowOf(screen.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		screen.recreate();
		picture(new File(photo.getPath()), 60, Color.BLUE);
		// The recreated instance has no record of the earlier request, so receiveResult cannot
		// match it. The result is delivered directly with request code 1 and no data.
		shadowOf(screen.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
		// The crop must point at the same Uri, which proves the screen kept the output path across
		// the recreation.
		assertEquals(photo, shadowOf(screen.get()).getNextStartedActivityForResult().intent.getData());
	}

	/** Taps a button whose request runs off the UI thread: its toast comes only once the main looper runs. */
	private static void request(View button, String toast) {
		// The toast count is recorded before the click, so that only a new toast satisfies the
		// wait.
		final int shown = ShadowToast.shownToastCount();
		button.performClick();
		// No toast yet right after the click, which proves the request did not finish on the UI
		// thread.
		assertEquals(shown, ShadowToast.shownToastCount());
		// waitFor runs the main looper between pauses until the background request posts its
		// toast, for up to about 10 s.
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static ListView list(Activity screen, int id) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter and rows the helpers
		// read.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The texts of each row of a list, joined by "|". */
	private static List<String> rows(Activity screen, int id) {
		ListView list = list(screen, id);
		// With header views, ListView wraps the adapter. The wrapped one holds only the data rows,
		// so a list's own header rows are not counted.
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with getView, so its texts come from the adapter data even
			// if the row is not laid out on screen. A row with texts "A", "" and "B" becomes
			// "A||B".
			rows.add(String.join("|", texts(adapter.getView(i, null, list), new ArrayList<String>())));
		}
		return rows;
	}

	/**
	 * Collects every TextView depth first, in layout order, including empty and hidden ones,
	 * unlike the base class's shows.
	 */
	private static List<String> texts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}

	/** Taps row i of the list's data (the list's own header row comes first). */
	private static void tap(Activity screen, int id, int i) {
		// Position 0 of the ListView is its header, so data row i is at i + 1. The view and id are
		// not needed by the screens' listeners.
		list(screen, id).performItemClick(null, i + 1, 0);
	}

	/** The row on screen that shows this text. */
	private static View row(Activity screen, int id, final String text) {
		final ListView list = list(screen, id);
		// An array, because the lambda can only capture effectively final locals. If several
		// laid-out rows match, the last one wins.
		final View[] row = new View[1];
		// Only rows laid out on screen are searched, so the wait also covers the list's first
		// layout after its data arrives.
		assertTrue("no row shows " + text, waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		}));
		return row[0];
	}

	/** Pulls the list down with a finger and waits until it has refreshed. */
	private static void pull(Activity screen, int id) {
		final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(id);
		long time = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// A finger goes down at y 10 and drags down through 40 and 50 to 600, then lifts, with
		// events 10 ms apart. The long last move is what starts the refresh.
		int[] heights = { 10, 40, 50, 600, 600 };
		for (int i = 0; i < actions.length; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * i, actions[i], 50, heights[i], 0));
		}
		// The refresh must have started by the time of the lift. Only then does the wait for its
		// end mean a reload happened.
		assertTrue(list.isRefreshing());
		assertTrue(waitFor(() -> !list.isRefreshing()));
	}

	/** The text of a view, once the screen shows it (a list's rows come with its load). */
	private static String text(final Activity screen, final int id) {
		// Views inside list headers exist only once the list has loaded, so the wait polls until
		// findViewById finds one.
		assertTrue(waitFor(() -> screen.findViewById(id) != null));
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Whether the view shows a picture the server sent, of this width. */
	private static boolean showsPicture(View view, int width) {
		// False for a missing view, so a waitFor around this keeps polling until the row that
		// holds it is built.
		if (view == null) {
			return false;
		}
		Drawable picture = view.getBackground();
		// The screens show pictures as the view's background. For example, the seeded group logo
		// on the groups home is checked at width 16.
		return view.getVisibility() == View.VISIBLE && picture instanceof BitmapDrawable && ((BitmapDrawable) picture).getBitmap().getWidth() == width;
	}

	@Test
	public void groupsHomeShowsTheIndexWithLogosAndOpensEachPlace() throws Exception {
		// A logged-in user, so the home and its places open without the login screen.
		newUser("13660060101", "六号甲");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.home_activity_group);
		final Group group = next(home, Group.class);
		assertTrue(waitFor(() -> showsPicture(group.findViewById(R.id.group_activity_hot_0_image), 16)));
		assertEquals("空调维修交流", text(group, R.id.group_activity_hot_0_text));
		assertEquals("电梯安全圈", text(group, R.id.group_activity_hot_1_text));
		// Fetches all groups to learn their count. Slot i must be visible exactly when i is below
		// that count, so with 5 groups slots 0 to 4 show and 5 to 7 are hidden.
		assertTrue(UserParser.getGroupList(null));
		int[] slots = { R.id.group_activity_hot_0, R.id.group_activity_hot_1, R.id.group_activity_hot_2, R.id.group_activity_hot_3,
				R.id.group_activity_hot_4, R.id.group_activity_hot_5, R.id.group_activity_hot_6, R.id.group_activity_hot_7 };
		for (int i = 0; i < 8; i++) {
			assertEquals(i < UserParser.jsonArrayGetGroupListArray.length(), group.findViewById(slots[i]).getVisibility() == View.VISIBLE);
		}

		click(group, R.id.group_activity_hot_0);
		// Opening a group finishes the groups home.
		assertTrue(group.isFinishing());
		GroupDetail detail = next(group, GroupDetail.class);
		assertTrue(waitFor(() -> !rows(detail, R.id.group_detail_activity_listview).isEmpty()));
		// The first data row is the group's header: its kind, description and creator.
		assertEquals("公有圈|空调故障与保养|创建者: 李师傅", rows(detail, R.id.group_detail_activity_listview).get(0));

		// back from the list comes a new home, whose logos were loaded before
		Group again = Robolectric.buildActivity(Group.class).setup().get();
		click(again, R.id.frame_button);
		assertTrue(again.isFinishing());
		GroupList more = next(again, GroupList.class);
		// Back from the full list opens a new home, which the next line checks, rather than
		// returning to a kept one.
		more.onBackPressed();
		final Group back = next(more, Group.class);
		assertTrue(waitFor(() -> back.findViewById(R.id.group_activity_hot_0).getVisibility() == View.VISIBLE));
		// Checked without waiting once the slot is visible, because the logo was already loaded by
		// the earlier home.
		assertTrue(showsPicture(back.findViewById(R.id.group_activity_hot_0_image), 16));
		click(back, R.id.group_activity_my_group0_btn_image);
		// opened takes each started intent in turn, so every click is checked against its own
		// screen.
		assertEquals(PersonalCenterMyGroup.class.getName(), opened(back));
		click(back, R.id.group_activity_my_group1_btn_image);
		assertEquals(PersonalCenterMyTopic.class.getName(), opened(back));
		click(back, R.id.group_activity_my_group2_btn_image);
		assertEquals(PersonalCenterMyCollection.class.getName(), opened(back));
	}

	@Test
	public void groupListSearchesJoinsAPublicGroupAndAsksTheOwnerOfAPrivateOne() throws Exception {
		newUser("13660060201", "六号圈主");
		// The owner's session is kept before newUser replaces UserParser's statics with the
		// joiner's.
		String ownerToken = UserParser.TOKEN, ownerId = UserParser.UID;
		newGroup("六号甲公开圈", false, null);
		newGroup("六号甲私密圈", true, null);
		String joinerId = newUser("13660060202", "六号新人");

		final GroupList screen = Robolectric.buildActivity(GroupList.class).setup().get();
		// The unfiltered list must finish loading first, or its late result could overwrite the
		// search's two rows.
		assertTrue(waitFor(() -> rows(screen, R.id.pull_refresh_listview).size() >= 5));
		type(screen, R.id.frame_bottom_search_edit, "六号甲");
		click(screen, R.id.frame_bottom_search_image);
		assertTrue(waitFor(() -> rows(screen, R.id.pull_refresh_listview).size() == 2));
		assertEquals("[六号甲公开圈|成员：1人|话题：0个|加入, 六号甲私密圈|成员：1人|话题：0个|加入]", rows(screen, R.id.pull_refresh_listview).toString());

		TextView join = (TextView) row(screen, R.id.pull_refresh_listview, "六号甲公开圈").findViewById(R.id.listitem_group_list_join);
		request(join, "加入成功");
		assertEquals("已加入", join.getText().toString());
		// A private group only gets a request, so its row keeps the join label and its member
		// count stays 1.
		request(row(screen, R.id.pull_refresh_listview, "六号甲私密圈").findViewById(R.id.listitem_group_list_join), "已发送申请");
		assertEquals("[六号甲公开圈|成员：1人|话题：0个|已加入, 六号甲私密圈|成员：1人|话题：0个|加入]", rows(screen, R.id.pull_refresh_listview).toString());

		// a pull brings the whole list back, as the server now holds it
		pull(screen, R.id.pull_refresh_listview);
		List<String> rows = rows(screen, R.id.pull_refresh_listview);
		assertTrue(rows.toString(), rows.size() >= 5);
		// After the pull, the joined public group shows 2 members, as counted by the server.
		assertTrue(rows.contains("六号甲公开圈|成员：2人|话题：0个|已加入"));
		assertTrue(rows.contains("六号甲私密圈|成员：1人|话题：0个|加入"));
		assertTrue(UserParser.getMyGroupList());
		assertEquals("六号甲公开圈", UserParser.jsonArrayGetMyGroupListArray.getJSONObject(0).getString("name"));

		// the owner finds the request under his messages
		UserParser.TOKEN = ownerToken;
		UserParser.UID = ownerId;
		final PersonalCenterMyMsg messages = Robolectric.buildActivity(PersonalCenterMyMsg.class).setup().get();
		click(messages, R.id.personal_center_my_msg_audits_btn);
		assertTrue(waitFor(() -> !rows(messages, R.id.personal_center_my_msg_listviews_relativelayout_audits_listview).isEmpty()));
		assertTrue(rows(messages, R.id.personal_center_my_msg_listviews_relativelayout_audits_listview).get(0).endsWith("六号新人申请加入您的圈子: 六号甲私密圈"));
		assertTrue(UserParser.getMyAuditMsgList());
		// The audit message names the joiner by the id newUser returned.
		assertEquals(joinerId, UserParser.jsonArrayGetMyAuitMsgListArray.getJSONObject(0).getString("applyUid"));
	}

	@Test
	public void groupDetailShowsItsHeaderAndFindsTopicsByTitle() throws Exception {
		newUser("13660060301", "六号版主");
		// The "&" in the name and the 24-pixel logo check that text is sent whole and that the
		// uploaded picture comes back at its own width.
		String id = newGroup("六号话题圈 & 友", false, picture(new File(app().getCacheDir(), "logo.png"), 24, Color.GREEN));
		newTopic(id, "出租挖掘机", null);
		newTopic(id, "求购水泵 & 阀门", null);

		// searched text goes to the server whole, "&" and all
		final GroupList groups = Robolectric.buildActivity(GroupList.class).setup().get();
		type(groups, R.id.frame_bottom_search_edit, "& 友");
		click(groups, R.id.frame_bottom_search_image);
		assertTrue(waitFor(() -> rows(groups, R.id.pull_refresh_listview).size() == 1));
		tap(groups, R.id.pull_refresh_listview, 0);
		final GroupDetail screen = next(groups, GroupDetail.class);
		// The header plus both topics. The topic created later is listed first.
		assertTrue(waitFor(() -> rows(screen, R.id.group_detail_activity_listview).size() == 3));
		List<String> rows = rows(screen, R.id.group_detail_activity_listview);
		assertEquals("公有圈|六号话题圈 & 友简介|创建者: 六号版主", rows.get(0));
		assertTrue(rows.get(1).startsWith("求购水泵 & 阀门|发布者：六号版主|发布时间：20"));
		assertTrue(rows.get(2).startsWith("出租挖掘机|"));
		assertTrue(waitFor(() -> showsPicture(screen.findViewById(R.id.listitem_group_detail_header_imageview), 24)));

		type(screen, R.id.frame_bottom_search_edit, "& 阀门");
		click(screen, R.id.frame_bottom_search_image);
		assertTrue(waitFor(() -> rows(screen, R.id.group_detail_activity_listview).size() == 2));
		// Row 1 of the data is the only topic left by the search; row 0 is the header.
		tap(screen, R.id.group_detail_activity_listview, 1);
		TopicDetail topic = next(screen, TopicDetail.class);
		assertEquals("求购水泵 & 阀门", text(topic, R.id.frame_title));
		assertEquals("求购水泵 & 阀门的内容", text(topic, R.id.listitem_topic_detail_header_content));
	}

	@Test
	public void createTopicTakesATemplateAndPicturesFromGalleryAndCamera() throws Exception {
		newUser("13660060401", "六号车主");
		String id = newGroup("六号车队圈", false, null);
		// The extras GroupDetail reads. Empty description, author and logo are enough for this
		// flow.
		Intent intent = new Intent(app(), GroupDetail.class).putExtra("title", "六号车队圈").putExtra("groupid", id).putExtra("private", "公有圈")
				.putExtra("desc", "").putExtra("author", "").putExtra("logo", "");
		// The controller is kept so the group screen can be paused and resumed after the topic is
		// created.
		ActivityController<GroupDetail> group = Robolectric.buildActivity(GroupDetail.class, intent).setup();
		click(group.get(), R.id.frame_bottom_btn);
		final CreateTopic screen = next(group.get(), CreateTopic.class);

		((Spinner) screen.findViewById(R.id.create_topic_activity_template_spinner)).setSelection(4);
		// The template fills the title and content through a listener that runs on the looper, so
		// the test waits for the title.
		assertTrue(waitFor(() -> text(screen, R.id.create_topic_activity_title_edit).equals("[运输]")));
		assertTrue(text(screen, R.id.create_topic_activity_content_edit).startsWith("起始时间: \n终止时间: \n起点: "));
		type(screen, R.id.create_topic_activity_title_edit, "[运输] 六号车队");

		fromGallery(screen, R.id.create_topic_activity_local_btn, picture(new File(app().getCacheDir(), "gallery.png"), 40, Color.RED));
		// Selects the second picture slot, so the camera picture lands there and not over the
		// gallery one.
		click(screen, R.id.create_topic_activity_imageview_1);
		click(screen, R.id.create_topic_activity_take_photo_btn);
		IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, Color.BLUE);
		// The camera returns no data, and the screen reads the photo from the output Uri it asked
		// for.
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(screen);
		assertTrue(new File(Utils.uploadImagePath + Utils.uploadImageName0).exists());
		assertTrue(new File(Utils.uploadImagePath + Utils.uploadImageName1).exists());
		// Two slots were filled, so only the first two upload files exist.
		assertFalse(new File(Utils.uploadImagePath + Utils.uploadImageName2).exists());

		request(screen.findViewById(R.id.frame_bottom_btn), "创建话题成功");
		assertTrue(screen.isFinishing());
		// A successful submit finishes the screen and deletes its upload files.
		assertFalse(new File(Utils.uploadImagePath + Utils.uploadImageName0).exists());

		// back in the group, the topic shows with its pictures as the server keeps them
		group.pause().resume();
		assertTrue(waitFor(() -> rows(group.get(), R.id.group_detail_activity_listview).size() == 2));
		assertTrue(rows(group.get(), R.id.group_detail_activity_listview).get(1).startsWith("[运输] 六号车队|发布者：六号车主|"));
		tap(group.get(), R.id.group_detail_activity_listview, 1);
		final TopicDetail topic = next(group.get(), TopicDetail.class);
		assertTrue(waitFor(() -> showsPicture(topic.findViewById(R.id.listitem_topic_detail_header_imageview0), 300)
				&& showsPicture(topic.findViewById(R.id.listitem_topic_detail_header_imageview1), 300)));
		// Only two pictures were sent, so the third picture view is hidden.
		assertEquals(View.GONE, topic.findViewById(R.id.listitem_topic_detail_header_imageview2).getVisibility());
		assertTrue(text(topic, R.id.listitem_topic_detail_header_content).startsWith("起始时间: "));

		// the upload screen that nothing opens shows the same form
		Activity upload = Robolectric.buildActivity(CreateTopicUploadImage.class).setup().get();
		assertEquals("创建话题", text(upload, R.id.frame_title));
		assertEquals(View.VISIBLE, upload.findViewById(R.id.create_topic_activity_take_photo_btn).getVisibility());
	}

	@Test
	public void topicDetailShowsTheTopicTakesACommentAndAFavourite() throws Exception {
		newUser("13660060501", "六号楼主");
		String id = newGroup("六号评论圈", false, null);
		newTopic(id, "电梯异响", picture(new File(app().getCacheDir(), "lift.png"), 32, Color.YELLOW));
		Intent intent = new Intent(app(), GroupDetail.class).putExtra("title", "六号评论圈").putExtra("groupid", id).putExtra("private", "公有圈")
				.putExtra("desc", "").putExtra("author", "").putExtra("logo", "");
		final GroupDetail group = Robolectric.buildActivity(GroupDetail.class, intent).setup().get();
		assertTrue(waitFor(() -> rows(group, R.id.group_detail_activity_listview).size() == 2));
		tap(group, R.id.group_detail_activity_listview, 1);
		final TopicDetail screen = next(group, TopicDetail.class);
		assertTrue(waitFor(() -> showsPicture(screen.findViewById(R.id.listitem_topic_detail_header_imageview0), 32)));
		assertEquals("电梯异响", text(screen, R.id.frame_title));
		assertEquals("发布者：六号楼主", text(screen, R.id.listitem_topic_detail_header_author));
		assertTrue(text(screen, R.id.listitem_topic_detail_header_date).startsWith("发布时间：20"));
		assertEquals("电梯异响的内容", text(screen, R.id.listitem_topic_detail_header_content));
		// Only the topic header so far, because no comments exist yet.
		assertEquals(1, rows(screen, R.id.topic_detail_activity_listview).size());

		type(screen, R.id.frame_bottom_edit, "六号的评论");
		request(screen.findViewById(R.id.frame_bottom_btn_send), "评论成功");
		// A sent comment empties the input field.
		assertEquals("", text(screen, R.id.frame_bottom_edit));
		assertTrue(waitFor(() -> rows(screen, R.id.topic_detail_activity_listview).size() == 2));
		List<String> rows = rows(screen, R.id.topic_detail_activity_listview);
		assertTrue(rows.get(1), rows.get(1).matches("六号楼主\\|发布时间：20.*\\|六号的评论"));

		request(screen.findViewById(R.id.frame_image_button), "话题收藏成功");
		assertTrue(UserParser.getMyCollectionTopicsList());
		assertEquals("电梯异响", UserParser.jsonArrayGetMyCollectionTopicsListArray.getJSONObject(0).getString("title"));
	}

	@Test
	public void createGroupFromMyGroupsMakesTheUserItsCreator() throws Exception {
		newUser("13660060601", "六号会长");
		PersonalCenterMyGroup mine = Robolectric.buildActivity(PersonalCenterMyGroup.class).setup().get();
		click(mine, R.id.frame_image_button);
		// With a session, the add button finishes My Groups and opens CreateGroup.
		assertTrue(mine.isFinishing());
		CreateGroup screen = next(mine, CreateGroup.class);
		type(screen, R.id.create_group_activity_name_edit, "六号设备圈");
		type(screen, R.id.create_group_activity_introduce_edit, "二手设备交流");
		// The yes choice is checked through the header's first text later.
		click(screen, R.id.create_group_activity_radio_yes);
		fromGallery(screen, R.id.create_group_activity_local_photo_btn, picture(new File(app().getCacheDir(), "group.png"), 48, Color.CYAN));
		request(screen.findViewById(R.id.frame_bottom_btn), "创建圈子成功");
		assertTrue(screen.isFinishing());
		// The upload file of the cropped logo is gone once the group is created.
		assertFalse(new File(Utils.uploadImagePath + Utils.uploadImageName).exists());

		final PersonalCenterMyGroup again = Robolectric.buildActivity(PersonalCenterMyGroup.class).setup().get();
		// This list formats its counts unlike GroupList, so the expected row text differs.
		assertTrue(waitFor(() -> rows(again, R.id.pull_refresh_listview).contains("六号设备圈|成员:1人|话题: 0个")));
		tap(again, R.id.pull_refresh_listview, 0);
		final GroupDetail detail = next(again, GroupDetail.class);
		assertTrue(waitFor(() -> !rows(detail, R.id.group_detail_activity_listview).isEmpty()));
		assertEquals("私有圈|二手设备交流|创建者: 六号会长", rows(detail, R.id.group_detail_activity_listview).get(0));
		// A logo that came through the crop is shown at width 300, not at the 48 pixels it was
		// drawn.
		assertTrue(waitFor(() -> showsPicture(detail.findViewById(R.id.listitem_group_detail_header_imageview), 300)));
	}

	@Test
	public void picturesOfAnAbandonedFormOrACancelledCameraReachNoNewGroupOrTopic() throws Exception {
		newUser("13660060801", "六号草稿");
		CreateGroup left = Robolectric.buildActivity(CreateGroup.class).setup().get();
		fromGallery(left, R.id.create_group_activity_local_photo_btn, picture(new File(app().getCacheDir(), "left.png"), 48, Color.CYAN));
		// Leaving with back must drop the picked picture, or the next form would upload it.
		left.onBackPressed();
		ActivityController<CreateGroup> group = Robolectric.buildActivity(CreateGroup.class).setup();
		// The camera flow stops at its unanswered crop request, so this form has no picture
		// either.
		camera(group, R.id.create_group_activity_take_photo_btn);
		type(group.get(), R.id.create_group_activity_name_edit, "六号无图圈");
		request(group.get().findViewById(R.id.frame_bottom_btn), "创建圈子成功");
		assertTrue(UserParser.getGroupList("六号无图圈"));
		// An empty logoUrl proves that neither the abandoned pick nor the uncropped photo reached
		// the server.
		assertEquals("", UserParser.jsonArrayGetGroupListArray.getJSONObject(0).getString("logoUrl"));

		Intent intent = new Intent(app(), CreateTopic.class).putExtra("groupid", UserParser.jsonArrayGetGroupListArray.getJSONObject(0).getString("id"));
		CreateTopic abandoned = Robolectric.buildActivity(CreateTopic.class, intent).setup().get();
		fromGallery(abandoned, R.id.create_topic_activity_local_btn, picture(new File(app().getCacheDir(), "left.png"), 40, Color.RED));
		abandoned.onBackPressed();
		ActivityController<CreateTopic> topic = Robolectric.buildActivity(CreateTopic.class, intent).setup();
		camera(topic, R.id.create_topic_activity_take_photo_btn);
		request(topic.get().findViewById(R.id.frame_bottom_btn), "创建话题成功");
		assertTrue(UserParser.getTopicList(intent.getStringExtra("groupid"), null));
		// The same holds for topics: the new topic has no images.
		assertEquals(0, UserParser.jsonArrayGetTopicsListArray.getJSONObject(0).getJSONArray("imgs").length());
	}

	@Test
	public void myTopicsAndMyCollectionListTheUsersOwnAndOpenThem() throws Exception {
		newUser("13660060701", "六号作者");
		String id = newGroup("六号收藏圈", false, null);
		newTopic(id, "水泵保养心得", null);
		newTopic(id, "锅炉除垢", null);
		assertTrue(UserParser.getTopicList(id, "锅炉除垢"));
		// Only the second topic is made a favourite, so the collection below lists exactly one
		// row.
		assertTrue(UserParser.sendCollect(UserParser.jsonArrayGetTopicsListArray.getJSONObject(0).getString("id"), HttpUtils.COLLOCTION_TYPE_TOPIC));

		final PersonalCenterMyTopic topics = Robolectric.buildActivity(PersonalCenterMyTopic.class).setup().get();
		assertTrue(waitFor(() -> rows(topics, R.id.pull_refresh_listview).size() == 2));
		// The topic created first is the second row, because newer topics come first.
		assertTrue(rows(topics, R.id.pull_refresh_listview).get(1).matches("水泵保养心得\\|发布者:六号作者\\|发布时间:20.*\\|0"));
		tap(topics, R.id.pull_refresh_listview, 1);
		TopicDetail topic = next(topics, TopicDetail.class);
		assertEquals("水泵保养心得", text(topic, R.id.frame_title));
		assertEquals("水泵保养心得的内容", text(topic, R.id.listitem_topic_detail_header_content));

		final PersonalCenterMyCollection collection = Robolectric.buildActivity(PersonalCenterMyCollection.class).setup().get();
		// The groups tab of the collection is hidden, so only topics are listed.
		assertEquals(View.GONE, collection.findViewById(R.id.personal_center_mycollection_group_btn).getVisibility());
		assertTrue(waitFor(() -> rows(collection, R.id.personal_center_mycollection_listviews_relativelayout_topics_listview).size() == 1));
		assertTrue(rows(collection, R.id.personal_center_mycollection_listviews_relativelayout_topics_listview).get(0).startsWith("锅炉除垢|发布者:六号作者|"));
		tap(collection, R.id.personal_center_mycollection_listviews_relativelayout_topics_listview, 0);
		topic = next(collection, TopicDetail.class);
		assertEquals("锅炉除垢", text(topic, R.id.frame_title));
		assertEquals("锅炉除垢的内容", text(topic, R.id.listitem_topic_detail_header_content));

		// logged out, both open empty again from the groups home
		PersonalCenterIndex index = Robolectric.buildActivity(PersonalCenterIndex.class).setup().get();
		// The index's button logs out and finishes the index.
		click(index, R.id.frame_button);
		assertTrue(index.isFinishing());
		Group home = Robolectric.buildActivity(Group.class).setup().get();
		click(home, R.id.group_activity_my_group1_btn_image);
		PersonalCenterMyTopic noTopics = next(home, PersonalCenterMyTopic.class);
		click(home, R.id.group_activity_my_group2_btn_image);
		PersonalCenterMyCollection noCollection = next(home, PersonalCenterMyCollection.class);
		// Nothing signals when the empty loads finish, so settle lets background work run for a
		// fixed time before the lists are read.
		settle();
		assertTrue(rows(noTopics, R.id.pull_refresh_listview).isEmpty());
		assertTrue(rows(noCollection, R.id.personal_center_mycollection_listviews_relativelayout_topics_listview).isEmpty());
	}

	@Test
	public void loggedOutJoiningCreatingAndFavouritingLeadToLogin() {
		// No user is logged in here, because the base class cleared the session and no newUser was
		// called.
		final GroupList groups = Robolectric.buildActivity(GroupList.class).setup().get();
		assertTrue(waitFor(() -> !rows(groups, R.id.pull_refresh_listview).isEmpty()));
		row(groups, R.id.pull_refresh_listview, "空调维修交流").findViewById(R.id.listitem_group_list_join).performClick();
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(groups));
		// Joining without a session opens the login screen and finishes the group list.
		assertTrue(groups.isFinishing());

		PersonalCenterMyGroup mine = Robolectric.buildActivity(PersonalCenterMyGroup.class).setup().get();
		click(mine, R.id.frame_image_button);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(mine));
		// Unlike the group list, My Groups stays open behind the login screen.
		assertFalse(mine.isFinishing());

		// Only a title and id are given. Creating a topic without a session opens the login screen
		// before anything else is read.
		Intent intent = new Intent(app(), GroupDetail.class).putExtra("title", "空调维修交流").putExtra("groupid", "1");
		GroupDetail group = Robolectric.buildActivity(GroupDetail.class, intent).setup().get();
		click(group, R.id.frame_bottom_btn);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(group));

		TopicDetail topic = Robolectric.buildActivity(TopicDetail.class, new Intent(app(), TopicDetail.class).putExtra("topicid", "1").putExtra("content", "空调不制冷怎么办")).setup().get();
		click(topic, R.id.frame_image_button);
		assertEquals(PersonalCenterLoginActivity.class.getName(), opened(topic));
	}
}
