/*
 * Shows one topic with its comments below it and lets the user comment on it or add it to
 * favourites. The topic comes from intent extras and is kept in headMap. GetDataTask puts headMap
 * first in mCommentListItems, followed by the comments getData builds from
 * UserParser.jsonArrayGetCommentsListArray. MyHeaderAdapter is given that same list, so the screen
 * updates by clearing and refilling it and then calling notifyDataSetChanged. Sending a comment
 * and collecting the topic each run a UserParser call on a separate thread and report back through
 * runOnUiThread; a successful comment starts a fresh GetDataTask.
 */
package com.wx.group;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.MyHeaderAdapter;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetail extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private MyHeaderAdapter adapter;

	/**
	 * After a load, position 0 holds headMap and the comment maps follow it.
	 */
	private ArrayList<Map<String, String>> mCommentListItems = new ArrayList<Map<String, String>>();
	private Map<String, String> myOrder;

	private EditText contentEditText;
	private Button contentButton;

	private String topicCid = null;

	private Map<String, String> headMap = new HashMap<String, String>();

	private Button commentButton;

	private TextView collecTextView = null;
	private ImageView collecImageView = null;

	private boolean fromGroup = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.addActivity(TopicDetail.this);

		// The starting intent must carry extras: content becomes the frame title, and topicid
		// identifies the topic for every UserParser call.
		Utils.initFrame(TopicDetail.this, getIntent().getExtras().getString(
				"content"), R.layout.topic_detail_activity);

		topicCid = getIntent().getExtras().getString("topicid");

		// Copies the topic's text and image fields from the extras into headMap under the same
		// keys that are handed to MyHeaderAdapter below.
		String headerItemNameTex[] = { "author", "date", "body" };
		for (int i = 0; i < headerItemNameTex.length; i++)
			headMap.put(headerItemNameTex[i], getIntent().getExtras().getString(
					headerItemNameTex[i]));

		String headerItemNameImg[] = { "avatarPath", "imgs0", "imgs1", "imgs2" };
		for (int i = 0; i < headerItemNameImg.length; i++)
			headMap.put(headerItemNameImg[i], getIntent().getExtras().getString(
					headerItemNameImg[i]));

		contentEditText = (EditText) findViewById(R.id.frame_bottom_edit);
		contentEditText.setVisibility(View.VISIBLE);

		contentButton = (Button) findViewById(R.id.frame_bottom_btn_send);
		contentButton.setVisibility(View.VISIBLE);

		collecTextView = (TextView) findViewById(R.id.frame_button);
		collecTextView.setVisibility(View.GONE);

		collecImageView = (ImageView) findViewById(R.id.frame_image_button);
		collecImageView.setImageResource(R.drawable.icon_favorites);
		collecImageView.setVisibility(View.VISIBLE);
		collecImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no token this only opens login and leaves this screen open; otherwise
				// sendCollect runs off the UI thread with the topic type constant.
				if (UserParser.TOKEN == null
						|| UserParser.TOKEN.equals("")) {
					Intent intent = new Intent(TopicDetail.this,
							PersonalCenterLoginActivity.class);
					startActivity(intent);
				} else {
					new Thread() {
						public void run() {
							final boolean collected = UserParser.sendCollect(topicCid,
									HttpUtils.COLLOCTION_TYPE_TOPIC);
							runOnUiThread(new Runnable() {
								public void run() {
									if (collected) {
										Toast.makeText(TopicDetail.this, "话题收藏成功",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(TopicDetail.this, "话题收藏失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}.start();
				}
			}
		});

		contentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Empty input is ignored. The text is copied into a final before the thread
				// starts, so later edits don't change what is sent.
				if (contentEditText.getText().toString() != null
						&& !contentEditText.getText().toString().isEmpty()
						&& !contentEditText.getText().toString().equals("")) {
					final String content = contentEditText.getText().toString();
					new Thread() {
						public void run() {
							final boolean commented = UserParser.createTopicComment(topicCid,
									UserParser.UID, content);
							runOnUiThread(new Runnable() {
								public void run() {
									if (commented) {
										Toast.makeText(TopicDetail.this, "评论成功",
												Toast.LENGTH_SHORT).show();

										// The box is cleared and the list reloaded only on
										// success, so a failed comment keeps the typed text.
										contentEditText.setText("");

										new GetDataTask().execute();
									} else {
										Toast.makeText(TopicDetail.this, "评论失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}.start();
				}
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.topic_detail_activity_listview);

		// Header keys are paired with header view ids by order (three text fields, four images),
		// and the three comment keys with their ids the same way.
		// "topic_detail_listitem_imageview" is the key getData fills with each commenter's avatar
		// URL.
		adapter = new MyHeaderAdapter(R.layout.listitem_topic_detail_header,
				headerItemNameTex, new int[] {
						R.id.listitem_topic_detail_header_author,
						R.id.listitem_topic_detail_header_date,
						R.id.listitem_topic_detail_header_content },
				headerItemNameImg, new int[] {
						R.id.listitem_topic_detail_header_imageview,
						R.id.listitem_topic_detail_header_imageview0,
						R.id.listitem_topic_detail_header_imageview1,
						R.id.listitem_topic_detail_header_imageview2 },
				mPullRefreshListView.getRefreshableView(),
				"topic_detail_listitem_imageview",
				R.id.topic_detail_listitem_imageview, TopicDetail.this,
				mCommentListItems, R.layout.listitem_topic_detail,

				new String[] { "topic_detail_listitem_author",
						"topic_detail_listitem_date",
						"topic_detail_listitem_content" }, new int[] {
						R.id.topic_detail_listitem_author,
						R.id.topic_detail_listitem_date,
						R.id.topic_detail_listitem_content });

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// A pull reloads the whole list, header included.
						new GetDataTask().execute();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						Toast.makeText(TopicDetail.this, "没有更多了!",
								Toast.LENGTH_SHORT).show();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
					}

				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);

		mPullRefreshListView.setAdapter(adapter);

		// The first load runs after the adapter is attached; until it finishes the list is empty,
		// without even the header row.
		new GetDataTask().execute();
	}

	/**
	 * Fetches comments for topicCid off the UI thread; onPostExecute ignores the returned null and
	 * reads UserParser.jsonArrayGetCommentsListArray.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		// 后台处理部分
		@Override
		protected String[] doInBackground(Void... params) {
			UserParser.getCommentList(topicCid);

			return null;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(String[] result) {

			// With a null array the previous rows, header included, stay on screen; otherwise the
			// header plus fresh comments replace them. onRefreshComplete below runs in both cases.
			if (UserParser.jsonArrayGetCommentsListArray != null) {

				mCommentListItems.clear();
				mCommentListItems.add(headMap);
				mCommentListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one map per comment. Returns an empty list, never null. Comments whose JSON or publish
	 * time can't be read are skipped.
	 */
	private ArrayList<Map<String, String>> getData() {

		Map<String, String> map;

		ArrayList<Map<String, String>> listItems = new ArrayList<Map<String, String>>();

		if (UserParser.jsonArrayGetCommentsListArray == null) {
			return listItems;
		}

		for (int i = 0; i < UserParser.jsonArrayGetCommentsListArray.length(); i++) {
			JSONObject userJsonObject;
			try {
				userJsonObject = UserParser.jsonArrayGetCommentsListArray
						.getJSONObject(i);

				map = new HashMap<String, String>();
				// HttpUtils.PATH is put in front of avatarPath to form the full image URL.
				map.put("topic_detail_listitem_imageview", HttpUtils.PATH
						+ HttpUtils.getJsonValue(userJsonObject, "avatarPath"));

				map.put("topic_detail_listitem_author", HttpUtils
						.getJsonValue(userJsonObject, "authorName"));

				map.put("topic_detail_listitem_content", HttpUtils
						.getJsonValue(userJsonObject, "body"));

				// publishTime is read as milliseconds and formatted in the device's time zone as
				// yyyy-MM-dd HH:mm. A missing value makes Long.valueOf throw
				// NumberFormatException, which the handler below catches.
				long datelong = Long.valueOf(HttpUtils.getJsonValue(
						userJsonObject, "publishTime"));
				String dateString = DateFormat.format("yyyy-MM-dd HH:mm",
						datelong).toString();
				map.put("topic_detail_listitem_date", "发布时间：" + dateString);

				listItems.add(map);

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return listItems;
	}

	@Override
	public Resources getResources() {
		// Resets resources to a default Configuration on each lookup, as GroupList does, so font
		// scale stays at its default.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
