/*
 * Lists the signed-in user's contacts in a pull-to-refresh list and opens a contact's profile when
 * one is tapped. GetDataTask runs once from onCreate and again on each pull: it calls
 * UserParser.getMyContactsList() and then rebuilds mMyContactsListItems through getData() from the
 * static UserParser.jsonArrayGetMyCollectionContactsListArray. The adapter is built over that same
 * list object, so the task clears and refills the list in place rather than replacing it, then
 * notifies the adapter. The plus button opens a person search and closes this screen.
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
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.MyAdapter;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoMyContacts extends Activity {
	private ImageView searchPerson = null;
	private PullToRefreshListView mPullRefreshListView = null;
	/**
	 * Backing list shared with the adapter. Each row is a map of string fields built by getData();
	 * only "uname" is bound to text and "avatar" to the image view, while "id" is read on tap.
	 */
	private ArrayList<Map<String, String>> mMyContactsListItems = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	private Map<String, String> myOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "我的通讯录", R.layout.pull_refresh_listview);
		TextView textView = (TextView) findViewById(R.id.frame_button);
		textView.setVisibility(View.GONE);
		searchPerson = (ImageView) findViewById(R.id.frame_image_button);
		searchPerson.setImageResource(R.drawable.plus);
		searchPerson.setVisibility(View.VISIBLE);
		searchPerson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoMyContacts.this, PersonalCenterSearchPersonActivity.class);
				PersonalInfoMyContacts.this.startActivity(intent);
				PersonalInfoMyContacts.this.finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		adapter = new MyAdapter(mPullRefreshListView.getRefreshableView(), "avatar", R.id.listitem_mycontacts_avatar, PersonalInfoMyContacts.this, mMyContactsListItems,
				R.layout.listitem_mycontacts, new String[] { "uname", },
				new int[] { R.id.listitem_mycontacts_name, });
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// No paging is done here. Reaching the end only shows a "nothing more" toast,
				// every time it happens.
				Toast.makeText(PersonalInfoMyContacts.this, "没有更多了!",
						Toast.LENGTH_SHORT).show();
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// The position includes the pull-to-refresh header row, so it is shifted by one:
				// tapping the first contact gives position 1 and index 0. The contact's "id" is
				// passed on as "userId".
				String userId = mMyContactsListItems.get(position - 1).get("id");
				Intent intent = new Intent(PersonalInfoMyContacts.this, PersonalCenterIntroduceUser.class);
				intent.putExtra("userId", userId);
				PersonalInfoMyContacts.this.startActivity(intent);
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		mPullRefreshListView.setAdapter(adapter);
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			UserParser.getMyContactsList();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// 用于修改本地数据
			if (UserParser.jsonArrayGetMyCollectionContactsListArray != null) {
				mMyContactsListItems.clear();
				mMyContactsListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one map per element of the static contacts array, or returns an empty list when the
	 * array is null.
	 */
	private ArrayList<Map<String, String>> getData() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		if (UserParser.jsonArrayGetMyCollectionContactsListArray == null) {
			return list;
		}
		for (int i = 0; i < UserParser.jsonArrayGetMyCollectionContactsListArray.length(); i++) {
			// An element that is not a JSON object is logged and skipped, so the list can be
			// shorter than the array.
			try {
				JSONObject tempJsonObject = UserParser.jsonArrayGetMyCollectionContactsListArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				// The adapter was given the key "avatar" for its image view, so this entry gets
				// the HttpUtils.PATH prefix. For a path "/a.png" it holds PATH + "/a.png", while
				// "avatarPath" keeps the bare value.
				map.put("avatar", HttpUtils.PATH + HttpUtils.getJsonValue(tempJsonObject, "avatarPath"));
				map.put("id", HttpUtils.getJsonValue(tempJsonObject, "id"));
				map.put("uname", HttpUtils.getJsonValue(tempJsonObject, "uname"));
				map.put("mobile", HttpUtils.getJsonValue(tempJsonObject, "mobile"));
				map.put("company", HttpUtils.getJsonValue(tempJsonObject, "company"));
				map.put("address", HttpUtils.getJsonValue(tempJsonObject, "address"));
				map.put("avatarPath", HttpUtils.getJsonValue(tempJsonObject, "avatarPath"));
				map.put("lastActionTime", HttpUtils.getJsonValue(tempJsonObject, "lastActionTime"));
				list.add(map);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

}
