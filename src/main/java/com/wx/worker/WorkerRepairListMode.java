/*
 * A repairman's order screen with three tabs that share one pull-to-refresh list: orders open to
 * all workers, orders open to this worker, and orders already taken. Each tab button sets showTag,
 * puts in that tab's adapter and starts a GetDataTask. The task calls the matching UserParser
 * fetch in the background, then rebuilds that tab's row list through getData and notifies the
 * adapter. MyAdapter and its ItemListener read showTag on every call, so showTag decides which
 * list, button label and click action apply. Row clicks take an order, phone the customer or open
 * a detail screen, and on creation a version check may offer an update.
 */
package com.wx.worker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.group.TopicDetail;
import com.wx.personal_center.PersonalCenterMyOrderDetailUngrabedUser;
import com.wx.user.HomeActivity;
import com.wx.user.UserParser;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.UpdateManager;
import com.wx.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkerRepairListMode extends Activity {
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Backing rows for the three tabs, one list per showTag value; each is cleared and refilled in
	 * place by GetDataTask.onPostExecute so the adapters keep seeing the same list object.
	 */
	private ArrayList<Map<String, Object>> mListItemsUnGrabedForAllForWorkersOnly = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> mListItemsUnGrabedForMeForWorkersOnly = new ArrayList<Map<String, Object>>();
	private ArrayList<Map<String, Object>> mListItemsAlreadyGrabedForWorkersOnly = new ArrayList<Map<String, Object>>();

	/**
	 * Three adapters exist, but each picks its list from showTag rather than from its own field,
	 * so whichever one is attached shows the currently selected tab.
	 */
	private MyAdapter adapterWaitForAllGrabed;
	private MyAdapter adapterWaitForMeGrabed;
	private MyAdapter adapterAlreadyGrabed;

	private Button waitForAllGrabedbtnButton = null;
	private Button waitForMeGrabedbtnButton = null;
	private Button alreadyGrabedbtnButton = null;

	/**
	 * Current tab, one of the three constants below; it starts as FOR_ALL_UNGRABED and is read by
	 * getData, GetDataTask, MyAdapter and ItemListener.
	 */
	private int showTag = 0;
	private static final int FOR_ALL_UNGRABED = 0;
	private static final int FOR_ME_UNGRABED = 1;
	private static final int ALREADY_GRABED = 2;

	private SimpleAdapter adapter;

	UpdateManager mUpdateManager;

	private void initAdapter() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 把当前activity添加到集合中，以便在各个activity中通过集合finish所有的activity
		Utils.addActivity(this);

		Utils.initFrame(this, "维修", R.layout.worker_repair_list_mode_activity);

		adapterWaitForAllGrabed = new MyAdapter(this);

		adapterWaitForMeGrabed = new MyAdapter(this);

		adapterAlreadyGrabed = new MyAdapter(this);

		waitForAllGrabedbtnButton = (Button) findViewById(R.id.worker_repair_list_mode_activity_wait_for_all_grabed_btn);
		// Each tab button sets showTag before swapping the adapter and fetching, so the adapter's
		// first getCount after setAdapter already reads the new tab's list.
		waitForAllGrabedbtnButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTag = FOR_ALL_UNGRABED;
						mPullRefreshListView
								.setAdapter(adapterWaitForAllGrabed);
						new GetDataTask().execute();
					}
				});

		waitForMeGrabedbtnButton = (Button) findViewById(R.id.worker_repair_list_mode_activity_wait_for_me_btn);
		waitForMeGrabedbtnButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTag = FOR_ME_UNGRABED;
						mPullRefreshListView.setAdapter(adapterWaitForMeGrabed);
						new GetDataTask().execute();
					}
				});

		alreadyGrabedbtnButton = (Button) findViewById(R.id.worker_repair_list_mode_activity_already_grabed_btn);
		alreadyGrabedbtnButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showTag = ALREADY_GRABED;
						mPullRefreshListView.setAdapter(adapterAlreadyGrabed);
						new GetDataTask().execute();
					}
				});

		AsyncJsonLoader mJsonLoader = new AsyncJsonLoader();
		mJsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback() {

			@Override
			public String before() {
				// The version lookup result is passed on as a JSON string; a null object becomes a
				// null string for after().
				JSONObject jsonObject = UserParser.getVersion();
				if (jsonObject == null) {
					return null;
				}
				return jsonObject.toString();
			}

			@Override
			public void after(String jsonString) {
				JSONObject jsonObject = null;
				// An unparseable string is caught here and ends the check quietly, so a failed
				// version lookup never blocks the screen.
				try {
					jsonObject = new JSONObject(jsonString);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				if (jsonString != null && !jsonString.equals("")) {
					// When Utils.needUpdate judges the server "version" newer, the download
					// address is built as HttpUtils.PATH plus the server's "url" field.
					if (Utils.needUpdate(HttpUtils.getJsonValue(jsonObject,
							"version"))) {
						mUpdateManager = new UpdateManager(WorkerRepairListMode.this,
								HttpUtils.PATH
										+ HttpUtils.getJsonValue(jsonObject,
												"url"));
						mUpdateManager.checkUpdateInfo();
					}
				}
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.worker_repair_list_mode_activity_listview);

		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The label shows the refresh time with date and time in abbreviated form
						// and is written into the header before the reload starts.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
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

		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// Every time the last row scrolls into view, the same notice is shown,
						// because this screen loads each list in a single request with no paging.
						Toast.makeText(WorkerRepairListMode.this, "没有更多了!",
								Toast.LENGTH_SHORT).show();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long arg3) {
						// Opens TopicDetail with the "id" value of the clicked row as the
						// "orderId" extra.
						ListView actualListView = (ListView) parent;
						HashMap<String, String> mMap = (HashMap<String, String>) actualListView
								.getItemAtPosition(position);
						String id = mMap.get("id");

						Intent intent = new Intent(WorkerRepairListMode.this,
								TopicDetail.class);
						intent.putExtra("orderId", id);
						startActivity(intent);
					}
				});

		// The context menu must be registered on the inner ListView returned by
		// getRefreshableView, not on the pull-to-refresh wrapper.
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		// Need to use the Actual ListView when registering for Context Menu
		registerForContextMenu(actualListView);

		// Set the Adapter
		mPullRefreshListView.setAdapter(adapterWaitForAllGrabed);

		// The first screen is the all-workers ungrabed tab, which is loaded straight away, and again
		// once the repairman's place is known.
		showTag = FOR_ALL_UNGRABED;
		// GPS must be initialised before startGPS; onSuccess starts a second fetch for whatever
		// tab is selected at that moment.
		Utils.initGPS(this);
		Utils.startGPS(new Utils.LockCallback() {
			@Override
			public void onSuccess() {
				new GetDataTask().execute();
			}

			// On failure nothing happens, so the list keeps whatever the immediate fetch below
			// loaded.
			@Override
			public void onFail() {
			}
		});
		new GetDataTask().execute();

	}

	/**
	 * Swaps in the given adapter and starts a fetch for the current showTag.
	 */
	private void setAdapterForListView(SimpleAdapter adapter) {
		mPullRefreshListView.setAdapter(adapter);
		new GetDataTask().execute();
	}

	/**
	 * Builds display rows for the current tab from the JSONArray held on UserParser, returning an
	 * empty list when that array is null; a bad element is logged and skipped, so the rows are not
	 * always one per element.
	 */
	private ArrayList<Map<String, Object>> getData() {
		// Distance is turned into text: an empty or "null" value gives "0米"; 1500 becomes 1.5 and
		// formats with "#.#" as "距离 < 1.5公里"; 800 stays in metres and, being a double, prints as
		// "<800.0米".
		double distance = 0;

		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		switch (showTag) {
		case FOR_ALL_UNGRABED:
			// "requestCompany" is stored under the key "company", which getView reads for the
			// company line.
			if (UserParser.jsonArrayGetForAllUnGrabedListArrayForWorker != null) {
				for (int i = 0; i < UserParser.jsonArrayGetForAllUnGrabedListArrayForWorker
						.length(); i++) {
					try {
						JSONObject object = UserParser.jsonArrayGetForAllUnGrabedListArrayForWorker
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("servicePart", HttpUtils.getJsonValue(object,
								"servicePart"));
						map.put("condition", HttpUtils.getJsonValue(object,
								"condition"));
						map.put("company", HttpUtils.getJsonValue(object,
								"requestCompany"));
						if (HttpUtils.getJsonValue(object, "distance").equals(
								"")
								|| HttpUtils.getJsonValue(object, "distance")
										.equals("null")) {
							map.put("distance", "0米");
						} else {
							distance = Double.valueOf(HttpUtils.getJsonValue(
									object, "distance"));
							if (distance > 1000) {
								distance = distance / 1000;
								DecimalFormat df = new DecimalFormat("#.#"); // 保留1位小数
								map.put("distance", "距离 < " + df.format(distance)
										+ "公里");
							} else {
								map.put("distance", "<" + distance + "米");
							}
						}
						map.put("id",
								HttpUtils.getJsonValue(object, "id"));
						list.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case FOR_ME_UNGRABED:
			if (UserParser.jsonArrayGetForMeUnGrabedListArrayForWorker != null) {
				for (int i = 0; i < UserParser.jsonArrayGetForMeUnGrabedListArrayForWorker
						.length(); i++) {
					try {
						// This tab walks the array backwards: with 3 elements, i = 0, 1, 2 reads
						// indexes 2, 1, 0, so rows appear in reverse server order.
						JSONObject object = UserParser.jsonArrayGetForMeUnGrabedListArrayForWorker
								.getJSONObject(UserParser.jsonArrayGetForMeUnGrabedListArrayForWorker
										.length() - i - 1);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("servicePart", HttpUtils.getJsonValue(object,
								"servicePart"));
						map.put("condition", HttpUtils.getJsonValue(object,
								"condition"));
						map.put("company", HttpUtils.getJsonValue(object,
								"requestCompany"));
						if (HttpUtils.getJsonValue(object, "distance").equals(
								"")
								|| HttpUtils.getJsonValue(object, "distance")
										.equals("null")) {
							map.put("distance", "0米");
						} else {
							distance = Double.valueOf(HttpUtils.getJsonValue(
									object, "distance"));
							if (distance > 1000) {
								distance = distance / 1000;
								DecimalFormat df = new DecimalFormat("#.#"); // 保留1位小数
								map.put("distance", "距离 < " + df.format(distance)
										+ "公里");
							} else {
								map.put("distance", "<" + distance + "米");
							}
						}

						map.put("id",
								HttpUtils.getJsonValue(object, "id"));
						list.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case ALREADY_GRABED:
			if (UserParser.jsonArrayGetGrabedListArrayForWorker != null) {
				for (int i = 0; i < UserParser.jsonArrayGetGrabedListArrayForWorker
						.length(); i++) {
					try {
						JSONObject object = UserParser.jsonArrayGetGrabedListArrayForWorker
								.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("servicePart", HttpUtils.getJsonValue(object,
								"servicePart"));
						map.put("condition", HttpUtils.getJsonValue(object,
								"condition"));
						map.put("company", HttpUtils.getJsonValue(object,
								"requestCompany"));
						if (HttpUtils.getJsonValue(object, "distance").equals(
								"")
								|| HttpUtils.getJsonValue(object, "distance")
										.equals("null")) {
							map.put("distance", "0米");
						} else {
							distance = Double.valueOf(HttpUtils.getJsonValue(
									object, "distance"));
							if (distance > 1000) {
								distance = distance / 1000;
								DecimalFormat df = new DecimalFormat("#.#"); // 保留1位小数
								map.put("distance", "距离 < " + df.format(distance)
										+ "公里");
							} else {
								map.put("distance", "<" + distance + "米");
							}
						}

						// Only taken orders keep "mobile", which the call button and the
						// WorkerOrderDetail extra both read; the other tabs' rows have no such
						// key.
						map.put("mobile",
								HttpUtils.getJsonValue(object, "mobile"));
						map.put("id",
								HttpUtils.getJsonValue(object, "id"));
						list.add(map);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
		return list;
	}

	@Override
	public void onBackPressed() {
		// Back always goes to HomeActivity and finishes this screen instead of returning to the
		// previous activity on the stack.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 屏蔽系统字体影响
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		// A fresh Configuration with setToDefaults has font scale 1, and applying it on every
		// getResources call keeps text sizes fixed whatever the user's system setting.
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Background fetch for the tab selected when the task runs; it returns nothing and the rows
	 * are rebuilt on the UI thread afterwards.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			switch (showTag) {
			case FOR_ALL_UNGRABED:
				UserParser.getForAllUnGrabedOrderListForWorkerMode();
				break;
			case FOR_ME_UNGRABED:
				UserParser.getForMeUnGrabedOrderListForWorkerMode();
				break;
			case ALREADY_GRABED:
				UserParser.getGrabedOrderListForWorkerMode();
				break;
			default:
				break;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// showTag is read again here at completion, so the list refilled is the one for the
			// tab selected when the task finishes, and getData reads the same tab.
			switch (showTag) {
			case FOR_ALL_UNGRABED:
				mListItemsUnGrabedForAllForWorkersOnly.clear();
				mListItemsUnGrabedForAllForWorkersOnly.addAll(getData());
				adapterWaitForAllGrabed.notifyDataSetChanged();
				break;
			case FOR_ME_UNGRABED:
				mListItemsUnGrabedForMeForWorkersOnly.clear();
				mListItemsUnGrabedForMeForWorkersOnly.addAll(getData());
				adapterWaitForMeGrabed.notifyDataSetChanged();
				break;
			case ALREADY_GRABED:
				mListItemsAlreadyGrabedForWorkersOnly.clear();
				mListItemsAlreadyGrabedForWorkersOnly.addAll(getData());
				adapterAlreadyGrabed.notifyDataSetChanged();
				break;
			default:
				break;
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Adapter whose count, rows and button label all follow showTag; getItem and getItemId carry
	 * no data, and clicks are handled by ItemListener on each row.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater m_Inflater;

		// 初始化
		public MyAdapter(Context context) {
			m_Inflater = LayoutInflater.from(context);// 根据一个上下文 获得适当的LayoutInflater对象
		}

		// 返回item的个数
		@Override
		public int getCount() {
			int ret = 0;
			// An unknown showTag gives a count of 0, so the list shows empty rather than failing.
			switch (showTag) {
			case FOR_ALL_UNGRABED:
				ret = mListItemsUnGrabedForAllForWorkersOnly.size();
				break;
			case FOR_ME_UNGRABED:
				ret = mListItemsUnGrabedForMeForWorkersOnly.size();
				break;
			case ALREADY_GRABED:
				ret = mListItemsAlreadyGrabedForWorkersOnly.size();
				break;
			default:
				break;
			}

			return ret;
		}

		// get item's data
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		// get id
		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The button reads "接单" for both open-order tabs and "呼叫" for taken orders.
			String btnText = null;
			ArrayList<Map<String, Object>> list = null;
			switch (showTag) {
			case FOR_ALL_UNGRABED:
				list = mListItemsUnGrabedForAllForWorkersOnly;
				btnText = "接单";
				break;
			case FOR_ME_UNGRABED:
				list = mListItemsUnGrabedForMeForWorkersOnly;
				btnText = "接单";
				break;
			case ALREADY_GRABED:
				list = mListItemsAlreadyGrabedForWorkersOnly;
				btnText = "呼叫";
				break;
			default:
				break;
			}
			ViewHolder holder = null;
			// 用来缓存
			if (convertView == null) {
				// 为那一行布置数据
				holder = new ViewHolder();
				// 获得那一行的界面
				convertView = m_Inflater
						.inflate(
								R.layout.listitem_ungrabed_orders_for_worker_mode_only,
								null);
				holder.button = (Button) convertView
						.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_btn);
				holder.servicePart = (TextView) convertView
						.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_service_part_text);
				holder.condition = (TextView) convertView
						.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_introduce_text);
				holder.company = (TextView) convertView
						.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_company_text);
				holder.distance = (TextView) convertView
						.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_distance_text);
				// The distance line is hidden for taken orders, and this happens only when a row
				// view is first inflated.
				if (showTag == ALREADY_GRABED) {
					holder.distance.setVisibility((View.INVISIBLE));
				}

				holder.linearlayout = (LinearLayout) convertView
						.findViewById(R.id.listitem_ungrabed_orders_for_worker_mode_only_linearlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.button.setText(btnText);
			holder.servicePart.setText((String) list
					.get(position).get("servicePart"));
			holder.condition.setText((String) list
					.get(position).get("condition"));
			holder.company
					.setText((String) list.get(
							position).get("company"));
			holder.distance
					.setText((String) list.get(
							position).get("distance"));
			// A new listener carrying this position is set on both the button and the row body,
			// replacing the one left by any earlier use of a reused view.
			ItemListener itemListener = new ItemListener(position);
			holder.button.setOnClickListener(itemListener);
			holder.linearlayout.setOnClickListener(itemListener);

			return convertView;
		}

		/**
		 * 点击listview的listitem的某个button的一个监听器
		 * 
		 */
		class ItemListener implements View.OnClickListener {
			/**
			 * Position captured when the row was drawn; onClick looks it up in the current tab's
			 * list at click time.
			 */
			private int m_position;

			ItemListener(int pos) {
				m_position = pos;
			}

			@Override
			public void onClick(View v) {
				ArrayList<Map<String, Object>> list = null;
				switch (showTag) {
				case FOR_ALL_UNGRABED:
					list = mListItemsUnGrabedForAllForWorkersOnly;
					break;
				case FOR_ME_UNGRABED:
					list = mListItemsUnGrabedForMeForWorkersOnly;
					break;
				case ALREADY_GRABED:
					list = mListItemsAlreadyGrabedForWorkersOnly;
					break;
				default:
					break;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) list.get(m_position);
				String order_id = (String) map.get("id");
				// Clicks on the button id act on the order; every other id, that is the row body,
				// opens a detail screen.
				switch (v.getId()) {
				case R.id.listitem_ungrabed_orders_for_worker_mode_only_btn:
					Log.e("MyListView-click", "line:" + m_position
							+ "you click 按钮");

					switch (showTag) {
					case FOR_ALL_UNGRABED:
						// Taking an order needs WORKER_STATUS "CERTIFIED"; otherwise only a long
						// notice is shown and no request is made.
						if (UserParser.WORKER_STATUS.equals("CERTIFIED")) {
							// On success the clicked button shows "已抢"; the row list itself is not
							// refreshed, so a later redraw or fetch decides what the row shows.
							if (UserParser.workerGrabOrder(order_id,
									UserParser.UID)) {
								Toast.makeText(WorkerRepairListMode.this, "抢单成功！",
										Toast.LENGTH_SHORT).show();
								((Button) v).setText("已抢");
							} else {
								Toast.makeText(WorkerRepairListMode.this,
										"抢单失败！貌似已经被抢啦！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(WorkerRepairListMode.this,
									"亲，您还没有认证通过，请耐心等待～",
									Toast.LENGTH_LONG).show();
						}
						break;
					case FOR_ME_UNGRABED:
						if (UserParser.WORKER_STATUS.equals("CERTIFIED")) {
							if (UserParser.workerGrabOrder(order_id,
									UserParser.UID)) {
								Toast.makeText(WorkerRepairListMode.this, "抢单成功！",
										Toast.LENGTH_SHORT).show();
								((Button) v).setText("已抢");
							} else {
								Toast.makeText(WorkerRepairListMode.this,
										"抢单失败！貌似已经被抢啦！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(WorkerRepairListMode.this,
									"亲，您还没有认证通过，请耐心等待～",
									Toast.LENGTH_LONG).show();
						}
						break;
					case ALREADY_GRABED:
						// Dials the order's "mobile" straight away with ACTION_CALL rather than
						// opening the dialler.
						Intent intent3 = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + (String) map.get("mobile")));
						startActivity(intent3);
						break;
					default:
						break;
					}
					break;
				default:
					Log.e("MyListView-click", "line:" + m_position + "you click item");
					Intent intent = null;
					// Both open-order tabs open PersonalCenterMyOrderDetailUngrabedUser; taken
					// orders open WorkerOrderDetail and also pass the phone number.
					switch (showTag) {
					case FOR_ALL_UNGRABED:
						intent = new Intent(WorkerRepairListMode.this,
								PersonalCenterMyOrderDetailUngrabedUser.class);
						break;
					case FOR_ME_UNGRABED:
						intent = new Intent(WorkerRepairListMode.this,
								PersonalCenterMyOrderDetailUngrabedUser.class);
						break;
					case ALREADY_GRABED:
						intent = new Intent(WorkerRepairListMode.this,
								WorkerOrderDetail.class);
						intent.putExtra("mobile", (String) map.get("mobile"));
						break;
					default:
						break;
					}
					intent.putExtra("orderId", order_id);
					// On devices whose release string starts with "2" the intent is built but not
					// started, so tapping a row does nothing there.
					if (Build.VERSION.RELEASE.startsWith("2")) {
						// 2.X版本机器
					} else {
						startActivity(intent);
					}
					break;
				}
			}
		}

	}

	/**
	 * Views of one row, found once at inflation and kept in the row's tag for reuse.
	 */
	public final class ViewHolder {
		public Button button;
		public TextView servicePart;
		public TextView condition;
		public TextView company;
		public TextView distance;
		public LinearLayout linearlayout;
	}
}
