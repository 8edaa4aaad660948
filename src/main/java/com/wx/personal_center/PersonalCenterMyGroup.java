/*
 * Lists the groups returned by UserParser.getMyGroupList in one pull-to-refresh list, with a plus
 * button in the frame for creating a group. Rows are first built from whatever group array
 * UserParser already holds. A GetDataTask then reloads that array in the background, and
 * onPostExecute rebuilds the rows from UserParser.jsonArrayGetMyGroupListArray. Tapping a row
 * opens the group detail screen with the row's strings and also stores the matching JSON object in
 * UserParser.currentGroup.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.group.CreateGroup;
import com.wx.group.GroupDetail;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.MyAdapter;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterMyGroup extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private ArrayList<Map<String, String>> mMyGroupListItems = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	private Map<String, String> myOrder;
	private ImageView createGroup;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "我的圈子", R.layout.pull_refresh_listview);

		// The frame's text button is hidden; the image button takes its place.
		TextView db = (TextView) this.findViewById(R.id.frame_button);
		db.setVisibility(View.GONE);
		
		createGroup = (ImageView)findViewById(R.id.frame_image_button);
		createGroup.setImageResource(R.drawable.plus);
		createGroup.setVisibility(ImageView.VISIBLE);
		createGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A null or empty token sends the user to the login screen and keeps this one
				// open. Otherwise CreateGroup opens and this activity finishes, so back does not
				// return here.
				if(UserParser.TOKEN == null || UserParser.TOKEN.equals("")) {
					Intent i = new Intent(PersonalCenterMyGroup.this, PersonalCenterLoginActivity.class);
					startActivity(i);
				}
				else {
					Intent intent = new Intent(PersonalCenterMyGroup.this,CreateGroup.class);
					startActivity(intent);
					finish();
				}
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

		// Filled before the adapter is built so the adapter gets this list. getData returns an
		// empty list when no array is loaded yet, and rows from an earlier load show until the
		// task below replaces them.
		mMyGroupListItems = getData();
		
		adapter = new MyAdapter(
				mPullRefreshListView.getRefreshableView(),
				"avatar",// 设图片对应的键值
				R.id.listitem_mygroup_avatar, // 指定要显示图片的区域id
				this, // Context == Activity this
				mMyGroupListItems, // 数据 - ArrayList<Map<String, String>>
				R.layout.listitem_mygroup, // ListItem里的layout(id)
				new String[] { "name", "members", "topics" }, // 从HashMap映射进ListView的字段
				new int[] { R.id.listitem_mygroup_name, R.id.listitem_mygroup_members , R.id.listitem_mygroup_topics }); // 映射到的TextView的id

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				Toast.makeText(PersonalCenterMyGroup.this, "没有更多了!", Toast.LENGTH_SHORT).show();
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent groupDetailI = new Intent(PersonalCenterMyGroup.this,
						GroupDetail.class);
				ListView lv = (ListView)parent;
			
				// position - 1: the pull-to-refresh header occupies the first row
				HashMap<String, String> map = (HashMap<String, String>) mMyGroupListItems.get(position - 1);
				String groupid = map.get("id");
				// Extras carry display strings from getData, so private and author already hold
				// their labels.
				groupDetailI.putExtra("title", map.get("name"));
				groupDetailI.putExtra("groupid", groupid);
				groupDetailI.putExtra("private", map.get("private"));
				groupDetailI.putExtra("desc", map.get("desc"));
				groupDetailI.putExtra("author", map.get("author"));
				groupDetailI.putExtra("logo", map.get("avatar"));
				
				// getData adds rows in array order, so position - 1 also picks this row's JSON
				// object. A read failure is only logged, and the detail screen still opens.
				try {
					UserParser.currentGroup = UserParser.jsonArrayGetMyGroupListArray.getJSONObject(position - 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				startActivity(groupDetailI);
			}
		});
		
		ListView actualListView = mPullRefreshListView
				.getRefreshableView();
		registerForContextMenu(actualListView);
		mPullRefreshListView.setAdapter(adapter);
		new GetDataTask().execute();
	}

	/**
	 * Fetches in the background and refills the rows on the UI thread. The result is always null;
	 * the data passes through UserParser.jsonArrayGetMyGroupListArray.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			UserParser.getMyGroupList();

			return null;

		}

		@Override
		protected void onPostExecute(String[] result) {
			// A null array keeps the current rows; the refresh state ends either way.
			if(UserParser.jsonArrayGetMyGroupListArray != null)
			{
				mMyGroupListItems.clear();
				mMyGroupListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one row map per JSON object in the array, or returns an empty list when the array is
	 * null. An element that fails to read is skipped.
	 */
	private ArrayList<Map<String, String>> getData() {
		JSONObject json;
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		if (UserParser.jsonArrayGetMyGroupListArray == null) return list;
		for (int i = 0; i < UserParser.jsonArrayGetMyGroupListArray.length(); i++) {
			try {
				json = UserParser.jsonArrayGetMyGroupListArray.getJSONObject(i);
				Map<String, String> order = new HashMap<String, String>();
				order.put("id", HttpUtils.getJsonValue(json, "id"));
				order.put("avatar", HttpUtils.PATH + HttpUtils.getJsonValue(json, "logoUrl"));
				order.put("name", HttpUtils.getJsonValue(json, "name"));
				order.put("topics", "话题: " + HttpUtils.getJsonValue(json, "topics") + "个");
				order.put("members", "成员:" + HttpUtils.getJsonValue(json, "members") + "人");
				// Only the exact string true marks the group private; any other value gives the
				// public label.
				order.put("private", HttpUtils.getJsonValue(json, "isPrivate").equals("true") ? "私有圈" : "公有圈");
				order.put("desc", HttpUtils.getJsonValue(json, "desc"));
				order.put("author", "创建者: " + HttpUtils.getJsonValue(json, "author"));
				list.add(order);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
	
}
