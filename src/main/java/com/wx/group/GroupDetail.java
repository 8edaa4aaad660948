/*
 * Shows one group's topics in a pull-to-refresh list. A row describing the group heads the list,
 * and the screen also offers a search box, a create-topic button and navigation to each topic. The
 * group's fields arrive as intent extras from Group.onClick; three of them, plus the logo, form
 * headMap, which sits at index 0 of mTopicListItems. GetDataTask calls UserParser.getTopicList on
 * a background thread, then on the UI thread rebuilds mTopicListItems from the static
 * UserParser.jsonArrayGetTopicsListArray through getData. A load runs on each onResume,
 * pull-to-refresh and search, and the back button returns to a fresh Group screen.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

public class GroupDetail extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The list handed to the adapter: index 0 is headMap, and each later index holds one topic map
	 * from getData.
	 */
	private ArrayList<Map<String, String>> mTopicListItems = new ArrayList<Map<String, String>>();
	private MyHeaderAdapter adapter;
	/**
	 * Header row data under the keys private, desc, author and logo, copied from the intent
	 * extras.
	 */
	private Map<String, String> headMap = new HashMap<String, String>();
	private String groupCid; 
	private String isPrivate; 
	private String content;
	private String author;
	private String logo;
	private EditText scanEditText;
	private ImageView scanImageView;
	private ImageView collecImageView;
	private TextView collecTextView;
	private Map<String, String> myOrder;
	private Button  createTopicButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		// The intent must carry the extras sent by Group.onClick, starting with the title.
		Utils.initFrame(this, getIntent().getExtras().getString("title"), R.layout.group_detail_activity);

		
		TextView textView = (TextView)findViewById(R.id.frame_title);
		textView.setVisibility(View.GONE);
		
		LinearLayout linear = (LinearLayout)findViewById(R.id.frame_bottom_search);
		linear.setVisibility(View.VISIBLE);
		scanEditText= (EditText)findViewById(R.id.frame_bottom_search_edit);
		scanImageView= (ImageView)findViewById(R.id.frame_bottom_search_image);
		scanImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A search runs only when the box holds text; the keyword reaches GetDataTask as
				// its single parameter.
				if(scanEditText.getText().toString() != null && !scanEditText.getText().toString().isEmpty() && !scanEditText.getText().toString().equals(""))
				 new GetDataTask().execute(scanEditText.getText().toString());
			}
		});
		
		
		groupCid = getIntent().getExtras().getString("groupid");
		isPrivate = getIntent().getExtras().getString("private");
	    content =  getIntent().getExtras().getString("desc"); 
		author = getIntent().getExtras().getString("author");
		logo = getIntent().getExtras().getString("logo");
		// The header keys match the intent extra names, so each value is copied straight across;
		// the same arrays later tell the adapter which keys to bind.
		String[] _headerItemName={"private","desc","author"};
		for(int i = 0; i < _headerItemName.length; i++) {
			headMap.put(_headerItemName[i],getIntent().getExtras().getString(_headerItemName[i]));
		}
		String[] _headerItemNameimg = {"logo"};
		for(int i = 0; i < _headerItemNameimg.length; i++) {
			headMap.put(_headerItemNameimg[i],getIntent().getExtras().getString(_headerItemNameimg[i]));
		}
		
		collecTextView= (TextView)findViewById(R.id.frame_button);
		collecTextView.setVisibility(View.GONE);
		collecImageView= (ImageView)findViewById(R.id.frame_image_button);
		collecImageView.setImageResource(R.drawable.icon_favorites);
		// INVISIBLE rather than GONE, so the icon keeps its space in the title bar.
		collecImageView.setVisibility(View.INVISIBLE);
		
		createTopicButton = (Button)findViewById(R.id.frame_bottom_btn);
		createTopicButton.setVisibility(View.VISIBLE);
		createTopicButton.setText("创建话题");
		createTopicButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Creating a topic needs a non-empty login token; without one, the user is sent to
				// the login screen instead.
				if(UserParser.TOKEN != null && !UserParser.TOKEN.equals("")) {
					  Intent intent = new Intent(GroupDetail.this, com.wx.group.CreateTopic.class);
					  Log.e("", "groupCid = " + groupCid);
					  intent.putExtra("groupid", groupCid);
					  intent.putExtra("title", getIntent().getExtras().getString("title"));
					  startActivity(intent);
				}
				else {
					Intent intent = new Intent(GroupDetail.this, PersonalCenterLoginActivity.class);
					startActivity(intent);
				}	
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.group_detail_activity_listview);

		// Header and topic rows share one list. The header layout receives the three header keys
		// and the logo key alongside view IDs given in the same order; topic rows receive the four
		// listitem_mytopic keys plus the avatar key.
		adapter = new MyHeaderAdapter(
				R.layout.listitem_group_detail_header,
				_headerItemName, new int[]{R.id.listitem_group_detail_header_isprivate,R.id.listitem_group_detail_header_content,R.id.listitem_group_detail_header_author},
				_headerItemNameimg, new int[]{R.id.listitem_group_detail_header_imageview},
				mPullRefreshListView.getRefreshableView(),
				"listitem_mytopic_imageview",
				R.id.listitem_mytopic_imageview,
				this, mTopicListItems, R.layout.listitem_mytopic,
				new String[] {"listitem_mytopic_contents","listitem_mytopic_author","listitem_mytopic_date","listitem_mytopic_topic_num"},
				new int[] { R.id.listitem_mytopic_contents,R.id.listitem_mytopic_author,R.id.listitem_mytopic_date,R.id.listitem_mytopic_topic_num });

		
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						// Do Refresh
						new GetDataTask().execute();

					}
				});

		// Add an end-of-list listener
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// All topics arrive in one request, so reaching the end only ever shows
						// "no more" (没有更多了).
						Toast.makeText(GroupDetail.this, "没有更多了!", Toast.LENGTH_SHORT)
								.show();
					}
				});
		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of mTopicListItems: position n shows item n - 1,
				// and position 1 is the group header (headMap), which opens nothing. For example,
				// position 3 opens the second topic, mTopicListItems[2].
				if(position == 1) return;
				ListView parentListView = (ListView) parent;
				@SuppressWarnings("unchecked")
				HashMap<String, String> subMap = (HashMap<String, String>) mTopicListItems.get(position - 1);
				String topicId = subMap.get("id");
				
				Intent intent = new Intent(GroupDetail.this, TopicDetail.class);
				intent.putExtra("topicid", topicId);
				intent.putExtra("author", subMap.get("listitem_mytopic_author"));
				intent.putExtra("date", subMap.get("listitem_mytopic_date"));
				intent.putExtra("content", subMap.get("listitem_mytopic_contents"));
				intent.putExtra("body", subMap.get("body"));
				intent.putExtra("title", getIntent().getExtras().getString("title"));
				intent.putExtra("avatarPath", subMap.get("listitem_mytopic_imageview"));
				// Only the first three image URLs are passed; for a topic with fewer images, the
				// missing keys give null.
				intent.putExtra("imgs0", subMap.get("imgs0"));
				intent.putExtra("imgs1", subMap.get("imgs1"));
				intent.putExtra("imgs2", subMap.get("imgs2"));
				Log.e("", "before TopDetail 0" + subMap.get("imgs0"));
				Log.e("", "before TopDetail 1" + subMap.get("imgs1"));
				Log.e("", "before TopDetail 2" + subMap.get("imgs2"));
				
				startActivity(intent);	
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		registerForContextMenu(actualListView);
		mPullRefreshListView.setAdapter(adapter);
	}
		
	@Override
	public void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the first load happens here, and returning from
		// CreateTopic or TopicDetail reloads the list.
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			// An optional search keyword narrows the topic list
			if(params.length == 0) UserParser.getTopicList(groupCid, null);
			else UserParser.getTopicList(groupCid, params[0]);
			// The data travels through UserParser's static field, not through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// A null array keeps the current rows. Otherwise the list is refilled in place with
			// headMap first, which the offset in onItemClick relies on.
			if(null != UserParser.jsonArrayGetTopicsListArray) {
				mTopicListItems.clear();
				mTopicListItems.add(headMap);
				mTopicListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}
			// Called on every outcome, so the pull-to-refresh indicator stops even when nothing
			// loaded.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Turns each topic's JSON object into a row map. A topic that throws JSONException or
	 * NumberFormatException is dropped, because its map is added only at the end; the other topics
	 * are kept.
	 */
	private ArrayList<Map<String, String>> getData() {
		ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		
            // Returns an empty list when nothing has loaded.
            if(null == UserParser.jsonArrayGetTopicsListArray) return list;
            for(int i = 0; i < UserParser.jsonArrayGetTopicsListArray.length(); i++)
            {
                try
                {
                    JSONObject jsonObject = UserParser.jsonArrayGetTopicsListArray.getJSONObject(i);
                    Map<String, String> map = new HashMap<String, String>();
                    // Server paths are relative and get HttpUtils.PATH prefixed, as in Group.
                    map.put("listitem_mytopic_imageview", (HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "avatarPath")));
                    String imgArray [] = HttpUtils.getJsonStringArray(jsonObject, "imgs");
                    if(imgArray != null && imgArray.length!= 0){
	                    for(int j = 0; j < imgArray.length; j++){
	                    	// Keys are numbered from 0, so two images give only imgs0 and imgs1.
	                    	map.put("imgs"+j,  (HttpUtils.PATH + imgArray[j]));
	                    	Log.e("", "before before TopDetail " + j + imgArray[j]);
	                    }
                    }
                    map.put("listitem_mytopic_contents", HttpUtils.getJsonValue(jsonObject, "title"));
                    // The author gets a "publisher:" (发布者) prefix; the date below gets a "publish
                    // time:" (发布时间) prefix.
                    map.put("listitem_mytopic_author", "发布者：" + HttpUtils.getJsonValue(jsonObject, "authorName"));
                    map.put("id", HttpUtils.getJsonValue(jsonObject, "id"));
                    map.put("body", HttpUtils.getJsonValue(jsonObject, "body"));
             		// publishTime has to be a numeric string in milliseconds since the epoch. It
             		// is formatted in the device's time zone, for example as 2014-03-05 09:30. A
             		// topic without one is left out.
             		String datetime = DateFormat.format("yyyy-MM-dd HH:mm", Long.valueOf(HttpUtils.getJsonValue(jsonObject, "publishTime"))).toString(); 
                    map.put("listitem_mytopic_date", "发布时间：" + datetime);
                    // The topic's comments value fills the row's count field.
                    map.put("listitem_mytopic_topic_num", HttpUtils.getJsonValue(jsonObject, "comments"));
                    list.add(map);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }
		return list;
	}
	
	@Override
	public void onBackPressed() {
		// Back opens a new Group screen and finishes this one, since Group finished itself when it
		// opened this screen.
		Intent intent = new Intent(this, Group.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();    
		Configuration config=new Configuration();     
		config.setToDefaults();
		res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
}
