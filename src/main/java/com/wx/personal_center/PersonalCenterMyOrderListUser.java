/*
 * Shows the current user's repair orders in a pull-to-refresh list and opens the matching detail
 * screen when a row is tapped. GetDataTask fetches the list from the server into the static
 * UserParser.jsonArrayGetMyOrderListArray. Its onPostExecute then rebuilds the rows through
 * getData() and notifies the adapter. That static array is shared state: onCreate first fills the
 * list from whatever it already holds, so rows from an earlier fetch show before the new request
 * finishes. getData also turns server status codes into the three display labels that the click
 * handler uses to choose a screen.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterMyOrderListUser extends Activity {

	private SimpleAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The adapter is built over this instance, so onPostExecute clears and refills it in place
	 * instead of assigning a new list.
	 */
	private ArrayList<Map<String, Object>> mWorkerListItems = new ArrayList<Map<String, Object>>();
	/**
	 * A scratch field: getData assigns a fresh map to it for each order before adding it to the
	 * result.
	 */
	private Map<String, Object> myOrder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "我的维修单", R.layout.pull_refresh_listview);

		// Starts from the static array left by an earlier fetch, or an empty list when that array
		// is null; the fetch at the end of onCreate refreshes it.
		mWorkerListItems = getData();
		// 生成适配器，数组===》ListItem
		adapter = new SimpleAdapter(this, mWorkerListItems, // 数据源
				R.layout.listitem_myorders, // listitem的XML实现
				new String[] { "applyTime", "servicePart", "status",
						"address" }, // 动态数组对应的子项
				new int[] { R.id.listitem_myorders_date, R.id.listitem_myorders_repair_part,
						R.id.listitem_myorders_already_finish, R.id.listitem_myorders_address }); // listitem的XML文件里面的控件ID
		// 获取到Reference对象
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The current time, with date and time abbreviated, becomes the header's
						// last-updated label before the reload starts.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Do work to refresh the list here.
						new GetDataTask().execute();
					}
				});

		//最后一条事件
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// There is no paging, because one request asks for up to 1000 orders, so reaching
				// the last row only shows "no more" each time.
				Toast.makeText(PersonalCenterMyOrderListUser.this, "没有更多了!", Toast.LENGTH_SHORT).show();
				}
			});

		mPullRefreshListView
		.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				ListView listView = (ListView)parent;
				@SuppressWarnings("unchecked")
				HashMap<String, String> listitem = (HashMap<String, String>)listView.getItemAtPosition(position);
				String status = listitem.get("status");
				Intent intent;
				// The labels come from getData: "已抢" and "完成" open the grabbed-order detail, and
				// every other label ("未抢") opens the ungrabbed one.
				if(status.equals("已抢") || status.equals("完成") )                
                {                                              
					intent= new Intent(PersonalCenterMyOrderListUser.this, PersonalCenterMyOrderDetailGrabedUser.class);
                 }else{
                	 intent= new Intent(PersonalCenterMyOrderListUser.this, PersonalCenterMyOrderDetailUngrabedUser.class);
                 }
				intent.putExtra("orderId", listitem.get("orderId"));
				 startActivity(intent);
				 // This list is finished, and the detail screens' back handler starts it again,
				 // which reloads the data.
				 finish();
			}
		});
		
		// The context menu must be registered on the inner ListView that the pull-to-refresh view
		// wraps.
		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		// You can also just use setListAdapter(mAdapter) or
		// mPullRefreshListView.setAdapter(mAdapter)
		mPullRefreshListView.setAdapter(adapter);
		// 获取数据
		new GetDataTask().execute();

	}

	/**
	 * Builds one row map per entry of the static order array; an entry that getJSONObject cannot
	 * read is skipped, and a null array gives an empty list.
	 */
	private ArrayList<Map<String, Object>> getData() {
		// 动态数组，它将会存入数据
		ArrayList<Map<String, Object>> listItem = new ArrayList<Map<String, Object>>();
		
		if (UserParser.jsonArrayGetMyOrderListArray == null){
			return listItem;
		}
		for (int i = 0; i < UserParser.jsonArrayGetMyOrderListArray.length(); ++i)   
		{
			JSONObject jsonObject = null;
			try {
				jsonObject = UserParser.jsonArrayGetMyOrderListArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			myOrder = new HashMap<String, Object>();
			myOrder.put("orderId", HttpUtils.getJsonValue(jsonObject, "id"));
			// applyTime is parsed as epoch milliseconds and stored already formatted as
			// "yyyy-MM-dd HH:mm", which is the text the row shows.
			String applyTime=DateFormat.format("yyyy-MM-dd HH:mm", 
					Long.valueOf(HttpUtils.getJsonValue(jsonObject, "applyTime"))).toString();
			myOrder.put("applyTime", applyTime);
			myOrder.put("repairManUid", HttpUtils.getJsonValue(jsonObject, "repairManUid"));
			myOrder.put("selectedRepairManUids", HttpUtils.getJsonValue(jsonObject, "selectedRepairManUids"));
			myOrder.put("servicePart", HttpUtils.getJsonValue(jsonObject, "servicePart"));
			myOrder.put("address", HttpUtils.getJsonValue(jsonObject, "address"));
			myOrder.put("condition",HttpUtils.getJsonValue(jsonObject, "condition"));
			String statusString = HttpUtils.getJsonValue(jsonObject, "status");
			// "ACCEPTED" maps to "已抢", and "COMPLETE_REPAIRED" or "COMPLETE_NOT_REPAIRED" map to
			// "完成"; any other code, including an unknown one, maps to "未抢".
			if( statusString.equals("ACCEPTED") )
            {                                  
            	myOrder.put("status", "已抢");
             }else
            	 if( statusString.equals("COMPLETE_REPAIRED") || statusString.equals("COMPLETE_NOT_REPAIRED") )
                 {                                  
                 	myOrder.put("status", "完成");
                  } else {
                  	myOrder.put("status", "未抢");
                  }
			 
			myOrder.put("amount", HttpUtils.getJsonValue(jsonObject, "amount"));
			myOrder.put("payMethod", HttpUtils.getJsonValue(jsonObject, "payMethod"));
			myOrder.put("score", HttpUtils.getJsonValue(jsonObject, "score"));
			myOrder.put("type", HttpUtils.getJsonValue(jsonObject, "type"));
			myOrder.put("latitude", HttpUtils.getJsonValue(jsonObject, "latitude"));
			myOrder.put("longitude", HttpUtils.getJsonValue(jsonObject, "longitude"));
			listItem.add(myOrder);
			
		}
		
		return listItem;
	}

	/**
	 * Runs the request in the background and updates the list on the UI thread; the String[]
	 * result is always null and only the static array carries data.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		// step1,返回json
		@Override
		protected String[] doInBackground(Void... params) {
			// Requests this user's orders with the session token, starting at 0, at most 1000,
			// sorted by id in descending order so the newest ids come first.
			String result=HttpUtils.sendGetMsg(
					null,
					new StringBuilder().append("/mobile/list/my/order/").append(UserParser.UID)
									.append("?token=").append(UserParser.TOKEN)
									.append("&start=0&length=1000&draw=1&orderColumnName=id&orderDir=DESC").toString(),
							HttpUtils.CONTENT_TYPE_JSON);
			
			if(result != null)
			{
				JSONObject jsonUser;
				try {
					jsonUser = new JSONObject(result);
					JSONObject temp = jsonUser.getJSONObject("data");
					// Replaced only when the response parses and has data.list; on a null response
					// or a JSON error the previous array, and so the old rows, stay in place.
					UserParser.jsonArrayGetMyOrderListArray = temp.getJSONArray("list");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			return null;
		}
		// step3，更新界面
		@Override
		protected void onPostExecute(String[] result) {
			// While the array is still null the rows are left as they are; otherwise they are
			// rebuilt from it.
			if(UserParser.jsonArrayGetMyOrderListArray != null)
			{
				mWorkerListItems.clear();
				mWorkerListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}
			
			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
}
