/*
 * Shows the topics fetched by UserParser.getMyTopicsList in a pull-to-refresh list and opens
 * TopicDetail when a row is tapped. onCreate binds the adapter to mTopicsListItems and starts a
 * GetDataTask, and each pull starts another. The task fetches off the UI thread; the result
 * travels through the static UserParser.jsonArrayGetMyTopicsListArray, not through the task's
 * return value. Back on the UI thread, getData turns that JSON array into string maps, which
 * replace the list contents before the adapter is told to redraw.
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
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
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

/**
 *我的话题
 */
public class PersonalCenterMyTopic extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	
	/**
	 * The adapter holds this same list object, so it is only ever changed in place (clear and
	 * addAll). Assigning a new list here would leave the adapter showing the old rows.
	 */
	private ArrayList<Map<String, String>> mTopicsListItems  = new ArrayList<Map<String, String>>();
	private MyAdapter adapter;
	private boolean firstShow = true;
	private Map<String,Object> myOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.addActivity(this);
		Utils.initFrame(this, "我的话题", R.layout.pull_refresh_listview);
		// Topics that an earlier screen (or account) loaded are not shown here: the list loads afresh.
		UserParser.jsonArrayGetMyTopicsListArray = null;
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		
		// The text keys bind to the view ids in the same order: title goes to contents, authorName
		// to author, publishTime to date and comments to topic_num. The "avatar" key and its image
		// view id are passed apart from these text bindings.
		adapter = new MyAdapter(mPullRefreshListView.getRefreshableView(),
				"avatar",
				R.id.listitem_mytopic_imageview,
				this, mTopicsListItems, R.layout.listitem_mytopic,
				new String[] { "title", "authorName", "publishTime","comments" },
				new int[] { R.id.listitem_mytopic_contents, 
				R.id.listitem_mytopic_author,
				R.id.listitem_mytopic_date,
				R.id.listitem_mytopic_topic_num
			    });
		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The label holds the current date and time in abbreviated form. It is set before
				// the fetch starts, so it records when the pull happened rather than when the data
				// arrived.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});

		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// No next page is requested. The toast appears each time the last row scrolls into
				// view.
				Toast.makeText(PersonalCenterMyTopic.this, "没有更多了!", Toast.LENGTH_SHORT).show();
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				ListView lstv = (ListView)parent;
				@SuppressWarnings("unchecked")
				HashMap<String, String> map = (HashMap<String, String>) mTopicsListItems.get(position - 1);
				String topicId = map.get("id");
				Intent intent=new Intent(PersonalCenterMyTopic.this,TopicDetail.class);
				intent.putExtra("author", map.get("authorName"));
				intent.putExtra("date", map.get("publishTime"));
				intent.putExtra("content", map.get("title"));
				intent.putExtra("body", map.get("body"));
				intent.putExtra("avatarPath", map.get("avatar"));
				// Only the first three images are passed on. For a topic with fewer images,
				// map.get returns null and the unused imgsN extras are null.
				intent.putExtra("imgs0", map.get("imgs0"));
				intent.putExtra("imgs1", map.get("imgs1"));
				intent.putExtra("imgs2", map.get("imgs2"));
				intent.putExtra("topicid", topicId);
				startActivity(intent);
			}
		});
		
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);
		
		mPullRefreshListView.setAdapter(adapter);	
		
		// Starts the initial load. The static array was nulled just above, so if the fetch leaves
		// it null, the list stays empty.
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			
			// The fetched topics are picked up in onPostExecute from the static array. The task
			// itself returns null, so result is always null.
			UserParser.getMyTopicsList();
					
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// When the array is null, the current rows are kept. onRefreshComplete still runs in
			// either case, so the pull indicator always stops.
			if(UserParser.jsonArrayGetMyTopicsListArray!=null){
				mTopicsListItems.clear();
				mTopicsListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds one map per JSON element, in array order. It returns an empty list when the static
	 * array is null.
	 */
	private  ArrayList<Map<String, String>> getData() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
		if(UserParser.jsonArrayGetMyTopicsListArray!=null){

			
			for(int i=0;i<UserParser.jsonArrayGetMyTopicsListArray.length();i++){
				JSONObject jsonObject;
				try {
					jsonObject = UserParser.jsonArrayGetMyTopicsListArray.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					// The relative avatarPath is prefixed with HttpUtils.PATH. For example,
					// "a.png" becomes PATH + "a.png", and the click handler passes that value on
					// as avatarPath.
					map.put("avatar", HttpUtils.PATH+HttpUtils.getJsonValue(jsonObject, "avatarPath"));
					map.put("title", HttpUtils.getJsonValue(jsonObject, "title") );
					map.put("communityId", HttpUtils.getJsonValue(jsonObject, "communityId") );
					map.put("authorId", HttpUtils.getJsonValue(jsonObject, "authorId") );
					map.put("id", HttpUtils.getJsonValue(jsonObject, "id") );
					// Labels are added to the values here, so the detail screen receives "发布者:" +
					// name rather than the bare name.
					map.put("authorName", "发布者:" + HttpUtils.getJsonValue(jsonObject, "authorName"));
					String timeValue=HttpUtils.getJsonValue(jsonObject, "publishTime");
					// publishTime must be a number of milliseconds since the epoch. It is shown as
					// "yyyy-MM-dd HH:mm" in the device time zone. A topic without one is left out.
					String strTimeValue=DateFormat.format("yyyy-MM-dd HH:mm", Long.valueOf(timeValue)).toString();
					map.put("publishTime",  "发布时间:"+strTimeValue);
					map.put("comments", HttpUtils.getJsonValue(jsonObject, "comments"));
					map.put("imgs", HttpUtils.getJsonValue(jsonObject, "imgs"));
					map.put("body", HttpUtils.getJsonValue(jsonObject, "body"));
					// The raw imgs value is also kept under "imgs". Each array entry becomes a
					// numbered key with the PATH prefix: ["x.jpg","y.jpg"] gives imgs0 = PATH +
					// "x.jpg" and imgs1 = PATH + "y.jpg".
					String []imgArray=HttpUtils.getJsonStringArray(jsonObject, "imgs");
					if(imgArray==null||imgArray.length==0)
					{
						
					}else
					{
						for(int j=0;j<imgArray.length;j++)
						{
							map.put("imgs"+j, HttpUtils.PATH+imgArray[j]);
							Log.e("", "before before TopDetail "+j+imgArray[j]);
						}
						
					}
					
					list.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				
			}
		}

		return list;
	}
}
