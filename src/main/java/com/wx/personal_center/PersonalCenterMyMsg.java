/*
 * Shows two pull-to-refresh lists on one screen: the user's message conversations and requests
 * from others to join the user's circles. Two buttons switch which list is visible. Row data lives
 * in static JSON arrays on UserParser. GetDataTask fetches one of those arrays on a background
 * thread, then on the UI thread turns it into row maps through getDataMsgs or getDataAudits and
 * refreshes that list's adapter. The showMsgs flag is the shared state that decides the visible
 * list, which fetch a new task runs and which list that task fills.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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

/**
 * Keeps one backing list and one adapter per tab; each adapter is handed its list, so row changes
 * must be made on that same list object before calling notifyDataSetChanged.
 */
public class PersonalCenterMyMsg extends Activity {
	private PullToRefreshListView mMyMsgsPullRefreshListView;
	private PullToRefreshListView mMyAuditsPullRefreshListView;
	
	private MyAdapter myMsgsadapter;
	private MyAdapter myAuditsadapter;
	
	/**
	 * Filled only by replacing its contents in place with getDataMsgs output, which keeps the
	 * adapter's reference valid.
	 */
	private ArrayList<Map<String, String>> mMyMsgsListItems = new ArrayList<Map<String, String>>();
	private ArrayList<Map<String, String>> mMyAuditsListItems = new ArrayList<Map<String, String>>();
	private Map<String, String> myOrder;
	
	/**
	 * True while the messages list is the visible tab, false for the join-request list.
	 */
	private boolean showMsgs = true;
	
	private Button msgsButton = null;
	private Button auditsButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		
		Utils.initFrame(this,"我的消息",R.layout.personal_center_my_msg_activity);
		
		if (getIntent().getExtras() != null) {
			// Boolean.valueOf yields true only for the string "true", ignoring case, so extras
			// without a "showMsgs" key (null) or with any other text open the join-request tab.
			showMsgs = Boolean.valueOf ( getIntent().getExtras().getString ("showMsgs") );
			
		}
		
		// Lists that an earlier screen (or account) loaded are not shown here: each tab loads afresh.
		UserParser.jsonArrayGetMyLeaveMsgToAllListArray = UserParser.jsonArrayGetMyAuitMsgListArray = null;
		mMyMsgsPullRefreshListView =  (PullToRefreshListView)findViewById(R.id.personal_center_my_msg_listviews_relativelayout_msg_listview);
		// Row keys line up with the view ids by position, and "avatar" is the key whose value goes
		// to the avatar image view.
		myMsgsadapter = new MyAdapter(
				mMyMsgsPullRefreshListView.getRefreshableView(),
				"avatar",
				R.id.listitem_my_msgs_to_all_avatar,
				this, 
				mMyMsgsListItems, 
				R.layout.listitem_my_msgs_to_all,
				new String[]{"contents","authorName","publishTime","unreadCount"}, 
				new int[]{R.id.listitem_my_msgs_to_all_contents,R.id.listitem_my_msgs_to_all_author,R.id.listitem_my_msgs_to_all_date,R.id.listitem_my_msgs_to_all_bubble});
		
		// Set a listener to be invoked when the list should be refreshed.
		mMyMsgsPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		
		mMyMsgsPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Each fetch loads a whole list at once, so reaching the end only shows a notice
				// and loads nothing more.
				Toast.makeText(PersonalCenterMyMsg.this, "没有更多了!", Toast.LENGTH_SHORT).show();	
			}
		});
		
		// ListView的点击事件
		mMyMsgsPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(PersonalCenterMyMsg.this,ChatActivity.class);
				// Click positions run one ahead of the backing list here, so row position 1 opens
				// the conversation for item 0.
				String uid = mMyMsgsListItems.get(position-1).get("uid");
				intent.putExtra("id", uid);
				startActivity(intent);
			}
		});
		
		ListView actualTopicsListView = mMyMsgsPullRefreshListView.getRefreshableView();
		registerForContextMenu ( actualTopicsListView );
		mMyMsgsPullRefreshListView.setAdapter(myMsgsadapter);
		
		mMyAuditsPullRefreshListView =  (PullToRefreshListView)findViewById(R.id.personal_center_my_msg_listviews_relativelayout_audits_listview);
		myAuditsadapter = new MyAdapter(
				mMyAuditsPullRefreshListView.getRefreshableView(),
				"avatar",
				R.id.listitem_my_msgs_audits_avatar,
				this, 
				mMyAuditsListItems, 
				R.layout.listitem_my_audits,
				new String[]{"contents","authorName","publishTime"}, 
				new int[]{R.id.listitem_my_msgs_audits_contents,R.id.listitem_my_msgs_audits_author,R.id.listitem_my_msgs_audits_date});
		
		
		// Set a listener to be invoked when the list should be refreshed.
		mMyAuditsPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
		
		mMyAuditsPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				Toast.makeText(PersonalCenterMyMsg.this, "没有更多了!", Toast.LENGTH_SHORT).show();	
			}
		});
		
		// ListView的点击事件
		mMyAuditsPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(PersonalCenterMyMsg.this,AuditsActivity.class);
				// Same one-row offset as the messages list. The cast holds because getDataAudits
				// fills this list only with HashMap instances.
				HashMap<String, String> map = (HashMap<String, String>) mMyAuditsListItems.get(position-1);
				String id = map.get("id");
				intent.putExtra( "id",  id);
				intent.putExtra( "contents",  map.get("contents") );
				startActivity(intent);
			}
		});
		
		ListView actualGroupsListView = mMyAuditsPullRefreshListView.getRefreshableView();
		registerForContextMenu ( actualGroupsListView );
		mMyAuditsPullRefreshListView.setAdapter(myAuditsadapter);
		
		
		auditsButton = (Button)findViewById(R.id.personal_center_my_msg_audits_btn);
		auditsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only on an actual switch, so pressing the button of the tab already shown
				// does nothing.
				if ( showMsgs == true ) {
					// This must be set before the task below is created, because GetDataTask reads
					// showMsgs when it is constructed to decide what to fetch.
					showMsgs = false;
					// Reuses an array fetched earlier in this screen's life. A fresh fetch happens
					// only when none is held, since onCreate cleared both arrays.
					if ( UserParser.jsonArrayGetMyAuitMsgListArray == null )  {
						new GetDataTask().execute();
					} else {
						mMyAuditsListItems.clear();
						mMyAuditsListItems.addAll(getDataAudits());
						myAuditsadapter.notifyDataSetChanged();
					}
					mMyMsgsPullRefreshListView.setVisibility(View.INVISIBLE);
					mMyAuditsPullRefreshListView.setVisibility(View.VISIBLE);
				} 	
			}
		});
		
		msgsButton = (Button)findViewById(R.id.personal_center_my_msg_msgs_btn);
		msgsButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirror of the other button: switches to the messages tab, then reloads or
				// re-renders from the cached array.
				if ( showMsgs == false ) {
					showMsgs = true;
					if ( UserParser.jsonArrayGetMyLeaveMsgToAllListArray == null ) {
						new GetDataTask().execute();
					} else {
						mMyMsgsListItems.clear();
						mMyMsgsListItems.addAll(getDataMsgs());
						myMsgsadapter.notifyDataSetChanged();
					}
					mMyMsgsPullRefreshListView.setVisibility(View.VISIBLE);
					mMyAuditsPullRefreshListView.setVisibility(View.INVISIBLE);
				} 
			}
		});
		
		// Leaves only the list that matches the starting tab visible.
		if ( showMsgs ) {
			mMyAuditsPullRefreshListView.setVisibility( View.INVISIBLE );
		} else {
			mMyMsgsPullRefreshListView.setVisibility( View.INVISIBLE );
		}
		
		
		// First load for whichever tab showMsgs selected; the other tab loads when its button is
		// first pressed.
		new GetDataTask().execute();
	}
	
	/**
	 * 动态数据设置： ListView -> JsonArray
	 */
	private ArrayList<Map<String, String>>  getDataMsgs() {
		JSONObject jsonObject;
		// Builds one row per array entry in array order. An entry that raises JSONException is
		// skipped, its stack trace is printed, and later entries are still used.
		ArrayList<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		for(int i=0;i< UserParser.jsonArrayGetMyLeaveMsgToAllListArray.length();i++)
		{
			try {
				jsonObject = UserParser.jsonArrayGetMyLeaveMsgToAllListArray.getJSONObject(i);
				Map<String, String> listItem = new HashMap<String, String>();
				// The avatar URL is HttpUtils.PATH with the entry's relative avatarPath appended.
				listItem.put("avatar", HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "avatarPath") );
				listItem.put("contents", "内容:" + HttpUtils.getJsonValue(jsonObject, "lastMsg") );
				listItem.put("authorName", HttpUtils.getJsonValue(jsonObject, "uname") );
				// lastMsgDate must be a decimal millisecond count, because it goes through
				// Long.valueOf before being formatted as year-month-day hour:minute.
				String temp = DateFormat.format("yyyy-MM-dd HH:mm", Long.valueOf( HttpUtils.getJsonValue(jsonObject, "lastMsgDate") )).toString();
				listItem.put("publishTime", temp );
				// uid is not shown in the row but is read by the click handler to open
				// ChatActivity.
				listItem.put("uid", HttpUtils.getJsonValue(jsonObject, "uid") );
				// Passed as "unreadCount" to the bubble view of the row layout.
				listItem.put("unreadCount", HttpUtils.getJsonValue(jsonObject, "unreadMsgCount") );
				listItems.add ( listItem );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listItems;
	}
	
	/**
	 * 动态数据设置： ListView -> JsonArray
	 */
	private ArrayList<Map<String, String>>  getDataAudits() {
		JSONObject jsonObject;
		ArrayList<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
		// Newest entries first
		for(int i = UserParser.jsonArrayGetMyAuitMsgListArray.length() - 1;i>=0;i--) {
			try {
				jsonObject = UserParser.jsonArrayGetMyAuitMsgListArray.getJSONObject(i);
				Map<String, String> listItem = new HashMap<String, String>();
				listItem.put("avatar", HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "avatarPath") );
				// Builds the text from the applicant's name and the circle name, and labels the
				// sender as the system rather than the applicant.
				listItem.put("contents", HttpUtils.getJsonValue(jsonObject, "applyUname") + "申请加入您的圈子: " + HttpUtils.getJsonValue(jsonObject, "communityName") );
				listItem.put("authorName", "系统" );
				String temp = DateFormat.format("yyyy-MM-dd HH:mm", Long.valueOf( HttpUtils.getJsonValue(jsonObject, "applyTime") )).toString();
				listItem.put("publishTime", temp );
				listItem.put("uid", HttpUtils.getJsonValue(jsonObject, "applyUid") );
				// id is the request's own id, passed with contents to AuditsActivity when the row
				// is clicked.
				listItem.put("id", HttpUtils.getJsonValue(jsonObject, "id") );
				listItems.add ( listItem );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listItems;
	}

	@Override
	public void onBackPressed() {
		// Back always goes to PersonalCenterIndex and closes this screen, rather than returning to
		// whatever screen opened it.
		Intent intent = new Intent(this, PersonalCenterIndex.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Fetches and renders one tab. Because the tab is fixed when the task is created, switching
	 * tabs while it runs still sends the result to the list that asked for it.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {
		// The tab showing when the task is made, which is the list that was pulled or opened.
		private final boolean forMsgs = PersonalCenterMyMsg.this.showMsgs;

		@Override
		protected String[] doInBackground(Void... params) {

			// Each UserParser call fills its static array; this method returns nothing, and
			// onPostExecute reads the array directly.
			if ( forMsgs ) {
				UserParser.getMyLeaveMsgToAllList();
			} else {
				UserParser.getMyAuditMsgList();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			
			// Rebuilds rows only if the array is non-null, so a fetch that leaves it null keeps
			// the old rows on screen.
			if ( forMsgs ) {
				if ( UserParser.jsonArrayGetMyLeaveMsgToAllListArray != null ) {
					mMyMsgsListItems.clear();
					mMyMsgsListItems.addAll(getDataMsgs());
					myMsgsadapter.notifyDataSetChanged();
				}
				// Call onRefreshComplete when the list has been refreshed.
				mMyMsgsPullRefreshListView.onRefreshComplete();
			} else {
				if ( UserParser.jsonArrayGetMyAuitMsgListArray != null ) {
					mMyAuditsListItems.clear();
					mMyAuditsListItems.addAll(getDataAudits());
					myAuditsadapter.notifyDataSetChanged();
				}
				// Call onRefreshComplete when the list has been refreshed.
				mMyAuditsPullRefreshListView.onRefreshComplete();
			} 
			
			super.onPostExecute(result);
		}
	}

}
