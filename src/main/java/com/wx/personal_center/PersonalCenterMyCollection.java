/*
 * Shows collected topics and collected groups in two pull-to-refresh lists in one layout, with
 * only one visible at a time. The showTopics flag decides which list is visible, which one a
 * GetDataTask fetches, and which one its result fills. Each task has UserParser load the matching
 * list in the background, where the JSON array lands in a static UserParser field. On the UI
 * thread getDataTopics or getDataGroups turns that array into row maps, which are copied into the
 * list the adapter was built on. Tapping a row opens the topic or group detail screen with that
 * row's fields as extras.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.group.GroupDetail;
import com.wx.group.TopicDetail;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.MyAdapter;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterMyCollection extends Activity {

	private PullToRefreshListView mMyCollectionTopicsPullRefreshListView;
	private PullToRefreshListView mMyCollectionGroupsPullRefreshListView;
	/**
	 * Rows shown by the topic adapter. onPostExecute clears and refills this same list rather than
	 * assigning a new one, so the field keeps naming the list the adapter was given.
	 */
	private ArrayList<Map<String, String>> mMyCollectionTopicsListItems = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> mMyCollectionGroupsListItems = new ArrayList<Map<String, String>>();
	private MyAdapter myCollectionTopicsadapter;
	private MyAdapter myCollectionGroupsadapter;
	/**
	 * Selects the tab: true means the topics list is shown and fetched, false means the groups
	 * list. It starts true, so the first load in onCreate fetches topics.
	 */
	private boolean showTopics = true;
	private Map<String, String> myOrder;
	private Button groupButton = null;
	private Button topicButton = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		
		Utils.initFrame(this, "我的收藏", R.layout.personal_center_mycollection_activity);
		// Lists that an earlier screen (or account) loaded are not shown here: each loads afresh.
		UserParser.jsonArrayGetMyCollectionTopicsListArray = UserParser.jsonArrayGetMyCollectionGroupsListArray = null;

		mMyCollectionTopicsPullRefreshListView = (PullToRefreshListView)findViewById(R.id.personal_center_mycollection_listviews_relativelayout_topics_listview);

		// Each row binds the four map keys to the four TextViews in order, and the avatar key
		// names the row's image for the given image view.
		myCollectionTopicsadapter = new MyAdapter(
				mMyCollectionTopicsPullRefreshListView.getRefreshableView(),
				"avatar",// 设图片对应的键值
				R.id.listitem_mytopic_imageview, // 指定要显示图片的区域id
				this, // Context == Activity this
				mMyCollectionTopicsListItems, // 数据 - ArrayList<Map<String, String>>
				R.layout.listitem_mytopic, // ListItem里的layout(id)
				new String[] {"listitem_mytopic_contents","authorName", "publishTime", "comments" }, // 从HashMap映射进ListView的字段
				new int[] { R.id.listitem_mytopic_contents, R.id.listitem_mytopic_author , R.id.listitem_mytopic_date, R.id.listitem_mytopic_topic_num }); // 映射到的TextView的id

		mMyCollectionTopicsPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then starts a fetch. The
				// task loads whichever tab showTopics selects, which is this list, since only the
				// visible list can be pulled.
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		
		mMyCollectionTopicsPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			// Nothing is paged in. Reaching the last row only shows a no-more toast, each time it
			// comes into view.
			public void onLastItemVisible() {
				Toast.makeText(PersonalCenterMyCollection.this, "没有更多了!", Toast.LENGTH_SHORT).show();
			}
		});
		
		mMyCollectionTopicsPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				ListView lv = (ListView)parent;
			
				// position - 1: the pull-to-refresh header occupies the first row
				HashMap<String, String> map = (HashMap<String, String>) mMyCollectionTopicsListItems.get(position - 1);
				// The detail screen gets the row's display strings as built in getDataTopics, so
				// author and date carry their label prefixes. imgs0 to imgs2 are null when the
				// topic had fewer images.
				String topicid = map.get("id");

				Intent topicDetailI = new Intent(PersonalCenterMyCollection.this,
						TopicDetail.class);
				topicDetailI.putExtra("author", map.get("authorName"));
				topicDetailI.putExtra("date", map.get("publishTime"));
				topicDetailI.putExtra("content", map
						.get("listitem_mytopic_contents"));
				topicDetailI.putExtra("body", map.get("body"));
				topicDetailI.putExtra("topicid", topicid);
				topicDetailI.putExtra("avatarPath", map.get("listitem_mytopic_imageview"));
				topicDetailI.putExtra("imgs0", map.get("imgs0"));
				topicDetailI.putExtra("imgs1", map.get("imgs1"));
				topicDetailI.putExtra("imgs2", map.get("imgs2"));
				startActivity(topicDetailI);
			}
		});
		
		ListView actualTopicsListView = mMyCollectionTopicsPullRefreshListView
				.getRefreshableView();
		registerForContextMenu(actualTopicsListView);
		mMyCollectionTopicsPullRefreshListView.setAdapter(myCollectionTopicsadapter);
		
		mMyCollectionGroupsPullRefreshListView = (PullToRefreshListView)findViewById(R.id.personal_center_mycollection_listviews_relativelayout_groups_listview);

		myCollectionGroupsadapter = new MyAdapter(
				mMyCollectionGroupsPullRefreshListView.getRefreshableView(),
				"avatar",// 设图片对应的键值
				R.id.listitem_mygroup_avatar, // 指定要显示图片的区域id
				this, // Context == Activity this
				mMyCollectionGroupsListItems, // 数据 - ArrayList<Map<String, String>>
				R.layout.listitem_mygroup, // ListItem里的layout(id)
				new String[] { "name", "members", "topics" }, // 从HashMap映射进ListView的字段
				new int[] { R.id.listitem_mygroup_name, R.id.listitem_mygroup_members , R.id.listitem_mygroup_topics }); // 映射到的TextView的id

		mMyCollectionGroupsPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				new GetDataTask().execute();
			}
		});
		
		mMyCollectionGroupsPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				Toast.makeText(PersonalCenterMyCollection.this, "没有更多了!", Toast.LENGTH_SHORT).show();
			}
		});
		
		mMyCollectionGroupsPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Same header offset as the topic list: tapping the first data row gives position
				// 1, which reads index 0.
				HashMap<String, String> map = (HashMap<String, String>) mMyCollectionGroupsListItems.get(position - 1);
				String groupid = map.get("id");

				Intent groupDetailI = new Intent(PersonalCenterMyCollection.this,
						GroupDetail.class);
				groupDetailI.putExtra("groupid", groupid);
				// body here holds the group's desc field, as mapped in getDataGroups.
				groupDetailI.putExtra("body", map.get("body"));
				startActivity(groupDetailI);
			}
		});
		
		ListView actualGroupsListView = mMyCollectionGroupsPullRefreshListView
				.getRefreshableView();
		registerForContextMenu(actualGroupsListView);
		mMyCollectionGroupsPullRefreshListView.setAdapter(myCollectionGroupsadapter);
		
		groupButton = (Button) this.findViewById(R.id.personal_center_mycollection_group_btn);
		// Switches to groups only while topics are showing. The flag is set before any fetch so
		// the task loads groups. A fetch starts if no group array has been loaded, or if one has
		// been loaded but the adapter still has no rows; otherwise the rows already built are
		// reused.
		groupButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showTopics) {
					showTopics = false;
					if (UserParser.jsonArrayGetMyCollectionGroupsListArray == null){
						Log.e("", "hello " + "GetDataTask().execute(); " + "jsonArrayGetMyCollectionGroupsListArray == null");
						
						new GetDataTask().execute();
					}else{
						if (myCollectionGroupsadapter.isEmpty()) {
							new GetDataTask().execute();
						}
						Log.e("", "hello " + "jsonArrayGetMyCollectionGroupsListArray != null" + UserParser.jsonArrayGetMyCollectionGroupsListArray.length());
					}
					mMyCollectionTopicsPullRefreshListView.setVisibility(ListView.INVISIBLE);
					mMyCollectionGroupsPullRefreshListView.setVisibility(ListView.VISIBLE);
				}
			}
		});
		// Hidden right after being wired, so on this screen the group tab cannot be chosen by
		// tapping and topics stay shown.
		groupButton.setVisibility(View.GONE);
		
		topicButton = (Button) this.findViewById(R.id.personal_center_mycollection_topics_btn);
		// Returning to topics fetches only if the topic array is still null; otherwise the rows
		// already shown are kept.
		topicButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!showTopics) {
					showTopics = true;
					if (UserParser.jsonArrayGetMyCollectionTopicsListArray == null)
						new GetDataTask().execute();
					mMyCollectionTopicsPullRefreshListView.setVisibility(ListView.VISIBLE);
					mMyCollectionGroupsPullRefreshListView.setVisibility(ListView.INVISIBLE);
				}
			}
		});
		
		// Sets the starting visibility from showTopics so only one list is on screen.
		if (showTopics) mMyCollectionGroupsPullRefreshListView.setVisibility(ListView.INVISIBLE);
		else mMyCollectionTopicsPullRefreshListView.setVisibility(ListView.INVISIBLE);
	
		// Initial load for the starting tab. Both arrays were set to null above, so the rows come
		// from this fetch.
		new GetDataTask().execute();
	}

	/**
	 * Runs the UserParser fetch for the current tab off the UI thread, then rebuilds that tab's
	 * rows on the UI thread. The result value carries nothing; the data travels through
	 * UserParser's static arrays.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// showTopics is read here and again in onPostExecute. If the tab changes during the
			// fetch, the rows rebuilt are those of the tab that is current at the end.
			if (showTopics)
				UserParser.getMyCollectionTopicsList();
			else{
				UserParser.getMyCollectionGroupsList();
				Log.e("", "hello " + "UserParser.getMyCollectionGroupsList();");
			}

			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {
			if (showTopics) {
				// A null array leaves the existing rows untouched; onRefreshComplete still runs,
				// so the refresh state ends either way.
				if(UserParser.jsonArrayGetMyCollectionTopicsListArray != null)
				{
					mMyCollectionTopicsListItems.clear();
					mMyCollectionTopicsListItems.addAll(getDataTopics());
					myCollectionTopicsadapter.notifyDataSetChanged();
				}
				// Call onRefreshComplete when the list has been refreshed.
				mMyCollectionTopicsPullRefreshListView.onRefreshComplete();
			} else {
				if(UserParser.jsonArrayGetMyCollectionGroupsListArray != null)
				{
					mMyCollectionGroupsListItems.clear();
					mMyCollectionGroupsListItems.addAll(getDataGroups());
					myCollectionGroupsadapter.notifyDataSetChanged();
					Log.e("", "hello " + "myCollectionGroupsadapter.notifyDataSetChanged();");
				}
				// Call onRefreshComplete when the list has been refreshed.
				mMyCollectionGroupsPullRefreshListView.onRefreshComplete();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Builds one row map per element of the topic array, which must be non-null because the loop
	 * reads its length; onPostExecute checks this before calling. An element that fails to read as
	 * a JSON object is skipped, so there can be fewer rows than elements.
	 */
	private ArrayList<Map<String, String>> getDataTopics() {
		JSONObject json;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < UserParser.jsonArrayGetMyCollectionTopicsListArray.length(); i++) {
			try {
				json = UserParser.jsonArrayGetMyCollectionTopicsListArray.getJSONObject(i);
				Map<String, String> order = new HashMap<String, String>();
				// title is stored twice, under title and under listitem_mytopic_contents, the
				// latter being the key bound to the contents TextView.
				order.put("title", HttpUtils.getJsonValue(json, "title"));
				// The avatar URL is HttpUtils.PATH followed by the server's avatarPath. The same
				// string goes under listitem_mytopic_imageview for the detail screen.
				order.put("avatar", HttpUtils.PATH + HttpUtils.getJsonValue(json, "avatarPath"));
				order.put("comments", HttpUtils.getJsonValue(json, "comments"));
				order.put("id", HttpUtils.getJsonValue(json, "id"));
				order.put("authorName", "发布者:" + HttpUtils.getJsonValue(json, "authorName"));
			
				// publishTime is epoch milliseconds formatted in local time. For example, 0 gives
				// 1970-01-01 00:00 in a UTC zone. A missing or non-numeric value shows no time.
				String time = "";
				try {
					time = DateFormat.format("yyyy-MM-dd HH:mm",
							Long.valueOf(HttpUtils.getJsonValue(json, "publishTime")).longValue()).toString();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				order.put("publishTime", "发布时间:" + time);
				order.put("listitem_mytopic_contents", HttpUtils.getJsonValue(json, "title"));
				order.put("body", HttpUtils.getJsonValue(json, "body"));

				order.put("listitem_mytopic_imageview", HttpUtils.PATH + HttpUtils.getJsonValue(json, "avatarPath"));
				
				// Each image gets its own key, imgs0, imgs1 and so on. With two images imgs2 is
				// absent, and the click handler passes only the first three.
				String[] imgArray = HttpUtils.getJsonStringArray(json, "imgs");
				if (imgArray != null && imgArray.length != 0)
				{
					for (int j = 0; j < imgArray.length; j++) {
						order.put("imgs" + j, HttpUtils.PATH + imgArray[j]);
						Log.e("", "before before TopDetail " + j + imgArray[j]);
					}
				}
			
				list.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
	
	/**
	 * Same pattern as getDataTopics for the group array, which also must be non-null here.
	 */
	private ArrayList<Map<String, String>> getDataGroups() {
		JSONObject json;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < UserParser.jsonArrayGetMyCollectionGroupsListArray.length(); i++) {
			try {
				json = UserParser.jsonArrayGetMyCollectionGroupsListArray.getJSONObject(i);
				Map<String, String> order = new HashMap<String, String>();
				order.put("name", HttpUtils.getJsonValue(json, "name"));
				order.put("id", HttpUtils.getJsonValue(json, "id"));
				// The group's desc is kept under body, the key the group click handler passes on.
				order.put("body", HttpUtils.getJsonValue(json, "desc"));
				order.put("avatar", HttpUtils.PATH + HttpUtils.getJsonValue(json, "logoUrl"));
			
				// Counts are wrapped in display labels; for example, a topics value of 5 gives 话题:
				// 5个.
				order.put("topics", "话题: " + HttpUtils.getJsonValue(json, "topics") + "个");
				order.put("members", "成员:" + HttpUtils.getJsonValue(json, "members") + "人");

				list.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
}
