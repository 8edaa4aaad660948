/*
 * Shows a pull-to-refresh list of repair workers. A user can browse them, or, when the screen is
 * opened with the isSelectMode extra, pick several and broadcast a repair request to them.
 * GetDataTask loads the list into UserParser's shared static array off the UI thread, getData
 * turns each JSON entry into a display map in mWorkerListItems, and MyAdapter renders those maps.
 * In select mode each picked row's map holds its view under "selected" and its index sits in
 * sentPosition, so the two must be changed together. The confirm button sends the collected ids
 * and leaves select mode, while in browse mode rows open a worker profile and the bottom buttons
 * go through login when no token is held.
 */
package com.wx.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.personal_center.PersonalCenterIntroduceWorker;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.personal_center.PersonalCenterMyOrderListUser;
import com.wx.utils.AsyncImageLoader;
import com.wx.utils.AsyncImageTask;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRepairListModeActivity extends Activity
{
	private RadioGroup mRadioGroup;
	private RadioButton mRadio_brodcast;
	private RadioButton mRadio_select;
	private ImageView user_repair_map_mode_image;
	private TextView user_repair_map_mode;
	private Button user_repair_list_mode_ask_repair; // 我要报修按钮
	private Button user_repair_list_mode_my_order; // 我的维修单
	private MyAdapter adapter;
	/**
	 * One display map per worker, in the same order as UserParser.jsonArrayGetWorkerListArray, so
	 * an index here also indexes that array.
	 */
	private ArrayList<Map<String, Object>> mWorkerListItems = new ArrayList<Map<String, Object>>();
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Read from the launching intent; the confirm click sets it back to false once at least one
	 * worker was picked.
	 */
	private boolean isSelectMode = false;
	/**
	 * Indices of selected rows, read by getView so a recycled row view gets the highlight of the
	 * row it now shows rather than the one it showed before.
	 */
	private HashSet<Integer> sentPosition = new HashSet<Integer>();
	private String[] mStrings = { "Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam", "Abondance", "Ackawi",
			"Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu", "Airag", "Airedale", "Aisy Cendre",
			"Allgauer Emmentaler", "Abbaye de Belloc", "Abbaye du Mont des Cats", "Abertam", "Abondance", "Ackawi",
			"Acorn", "Adelost", "Affidelice au Chablis", "Afuega'l Pitu", "Airag", "Airedale", "Aisy Cendre",
			"Allgauer Emmentaler" };
	/**
	 * Repair request details from the launching intent, filled only in select mode and passed
	 * unchanged to the broadcast.
	 */
	String user_ask_repair_servicePart;
	String user_ask_repair_condition;
	String user_ask_repair_company;
	String user_ask_repair_address;

	private Map<String, Object> myOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "微修", R.layout.user_repair_list_mode_activity);
		isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
		if(isSelectMode)
		{
			user_ask_repair_servicePart = getIntent().getStringExtra("servicePart");
			user_ask_repair_condition = getIntent().getStringExtra("condition");
			user_ask_repair_company = getIntent().getStringExtra("company");
			user_ask_repair_address = getIntent().getStringExtra("address");
		}

		((TextView) findViewById(R.id.frame_button)).setVisibility(View.GONE);
		user_repair_map_mode_image = (ImageView) findViewById(R.id.frame_image_button);
		
		if (isSelectMode)
		{
			// The map-mode icon stays hidden while workers are being picked and is shown again
			// after a successful confirm.
			user_repair_map_mode_image.setVisibility(View.INVISIBLE);
		}
		else
		{
			user_repair_map_mode_image.setVisibility(View.VISIBLE);
		}
		
		user_repair_map_mode_image.setImageResource(R.drawable.icon_map);
		user_repair_map_mode_image.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Switching to map mode finishes this screen instead of stacking it.
				Intent intent = new Intent(UserRepairListModeActivity.this , UserRepairMapModeActivity.class);
				startActivity(intent);
				finish();
			}
		});

		user_repair_list_mode_ask_repair = (Button) findViewById(R.id.frame_bottom_btn_right);
		user_repair_list_mode_ask_repair.setVisibility(View.VISIBLE);
		user_repair_list_mode_my_order = (Button) findViewById(R.id.frame_bottom_btn_left);
		
		Paint paint = new Paint();
		Path path = new Path();
		paint.getTextPath("abced", 0, 3, 100, 100, path);
		
		if(isSelectMode)
		{
			user_repair_list_mode_ask_repair.setText("确定");
		}
		else
		{
			user_repair_list_mode_ask_repair.setText("我要报修");
			user_repair_list_mode_my_order.setVisibility(View.VISIBLE);
			user_repair_list_mode_my_order.setText("我的维修单");
		}

		user_repair_list_mode_my_order.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A null or empty token counts as logged out, so the login screen opens instead.
				if (UserParser.TOKEN == null || UserParser.TOKEN.equals(""))
				{
					Intent intent = new Intent(UserRepairListModeActivity.this, PersonalCenterLoginActivity.class);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(UserRepairListModeActivity.this, PersonalCenterMyOrderListUser.class);
					startActivity(intent);
				}
			}
		});

		user_repair_list_mode_ask_repair.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isSelectMode)
				{
					// Collects the id of each selected worker and clears its highlight and marker;
					// for ids 3 and 7 the string becomes "3;7;".
					Iterator<Map<String , Object>> mapIterator = mWorkerListItems.iterator();
					String repairManIdsString = "";
					 while(mapIterator.hasNext()){
						 	Map<String, Object> map = mapIterator.next();
						 	if(map.containsKey("selected"))
						 	{
								View view = (View)map.get("selected");
								view.setBackgroundColor(Color.argb(255, 255, 255, 255));
								map.remove("selected");
						 		repairManIdsString += map.get("id") + ";";
						 	}
					 }
					 // Selections are cleared before the empty check, so a rejected confirm also
					 // leaves nothing picked.
					 sentPosition.clear(); 
					 adapter.notifyDataSetChanged();
					 if(repairManIdsString.equals(""))
					 {
						 Toast.makeText(UserRepairListModeActivity.this, "请至少选择一名师傅", Toast.LENGTH_SHORT).show();
						 return;
					 }
					 isSelectMode = false;
					 user_repair_map_mode_image.setVisibility(View.VISIBLE);
					 user_repair_list_mode_ask_repair.setVisibility(View.VISIBLE);
					 // Drops the trailing separator, turning "3;7;" into "3;7"; the empty case has
					 // already returned, so the string holds at least one character plus the
					 // separator.
					 repairManIdsString = repairManIdsString.substring(0 , repairManIdsString.length() - 1);
					 final String repairManIds = repairManIdsString;
					 // The request runs off the UI thread, and its boolean result only chooses
					 // which toast is shown. Either way the screen leaves select mode.
					 new Thread()
					 {
						 public void run()
						 {
							 final boolean sent = UserParser.sendRepairOrderBrocast(user_ask_repair_servicePart, user_ask_repair_condition, user_ask_repair_company, user_ask_repair_address, repairManIds);
							 runOnUiThread(new Runnable()
							 {
								 public void run()
								 {
									 if(sent)
									 {
										 Toast.makeText(UserRepairListModeActivity.this, "发送抢单成功", Toast.LENGTH_LONG).show();
									 }
									 else
									 {
										 Toast.makeText(UserRepairListModeActivity.this, "发送抢单失败", Toast.LENGTH_LONG).show();
									 }
									 // Restores the browse-mode button labels after the request
									 // finishes, whether or not it succeeded.
									 user_repair_list_mode_ask_repair.setText("我要报修");
									 user_repair_list_mode_my_order.setVisibility(View.VISIBLE);
									 user_repair_list_mode_my_order.setText("我的维修单");
								 }
							 });
						 }
					 }.start();
				}
				else
				{
					// Outside select mode the same button starts a new repair order, through login
					// when no token is held.
					if (UserParser.TOKEN == null || UserParser.TOKEN.equals(""))
					{
						Intent intent = new Intent(UserRepairListModeActivity.this, PersonalCenterLoginActivity.class);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(UserRepairListModeActivity.this, RepairOrder.class);
						startActivity(intent);
					}
				}
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.user_repair_list_mode_listview);

		// Set a listener to be invoked when the list
		// should be refreshed.
		adapter = new MyAdapter(mPullRefreshListView.getRefreshableView(), UserRepairListModeActivity.this);
		// Each pull reloads the whole list through a new GetDataTask and stamps the current time
		// as the last-updated label.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Do work to refresh the list here.
				// Update the LastUpdatedLabel
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Do Real Jobs
				new GetDataTask().execute();
			}
		});

		// Only shows a toast when the end of the list is reached; no further pages are loaded.
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{

			@Override
			public void onLastItemVisible()
			{
				Toast.makeText(UserRepairListModeActivity.this, "没有更多了!", Toast.LENGTH_SHORT).show();
			}
		});

		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(isSelectMode)
				{
					// Click positions count the pull-to-refresh header row, so position 1 is
					// worker index 0.
					Map<String, Object> map = mWorkerListItems.get(position - 1);
					if(map.containsKey("selected"))
					{
						view.setBackgroundColor(Color.argb(255, 255, 255, 255));
						sentPosition.remove(position - 1);
						map.remove("selected");
					}
					else
					{
						// The row view is stored in the map so the confirm click can reset its
						// color later.
						map.put("selected", view);
						view.setBackgroundColor(Color.argb(255, 240, 224, 193));					
						sentPosition.add(position - 1);
					}
				}
				else
				{
					try
					{
						// Publishes the chosen worker's raw JSON through UserParser's shared field
						// for the profile screen; on a JSON error the previous value stays.
						UserParser.currentWorker = UserParser.jsonArrayGetWorkerListArray.getJSONObject(position-1);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent(UserRepairListModeActivity.this, PersonalCenterIntroduceWorker.class);
					ListView listView = (ListView)parent;
					// The profile screen gets the worker's rmid taken from the display map at the
					// same index.
					intent.putExtra("rmid", (String)(mWorkerListItems.get(position - 1)).get("rmid"));
					startActivity(intent);
				}
			}
		});

		// Need to use the Actual ListView when registering for Context Menu
		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);
		mPullRefreshListView.setAdapter(adapter);

		// Initial load; the list stays empty until the task finishes.
		new GetDataTask().execute();
	}

	/**
	 * Builds one display map per entry of the shared worker array, skipping any entry whose JSON
	 * read throws; a null array yields an empty list.
	 */
	private ArrayList<Map<String, Object>> getData()
	{
		ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		if (UserParser.jsonArrayGetWorkerListArray != null)
		{
			for (int i = 0; i < UserParser.jsonArrayGetWorkerListArray.length(); i++)
			{
				try
				{
					JSONObject object = UserParser.jsonArrayGetWorkerListArray.getJSONObject(i);
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("id", HttpUtils.getJsonValue(object, "id"));
					item.put("rmid", HttpUtils.getJsonValue(object, "rmid"));
					// The avatar path is joined onto HttpUtils.PATH to form the full image URL.
					item.put("worker_icon", HttpUtils.PATH + HttpUtils.getJsonValue(object, "avatarPath"));
					item.put("worker_name", HttpUtils.getJsonValue(object, "uname"));
					try
					{
						// Distances over 1000 are shown in kilometres with at most one decimal, so
						// 1500 gives "距离 < 1.5公里"; smaller values keep the raw double, so 800
						// gives "距离 < 800.0米".
						double distance = Double.valueOf(HttpUtils.getJsonValue(object, "distance"));
						if(distance > 1000.)
						{
							distance = distance / 1000.;
							DecimalFormat decimalFormat = new DecimalFormat("#.#");
							item.put("distance", "距离 < " + decimalFormat.format(distance) + "公里");
						}
						else
						{
							item.put("distance", "距离 < " + distance + "米");
						}
					}
					catch (NumberFormatException e)
					{
						// a worker without a distance shows none
					}
					item.put("repair_old", "修龄:" + HttpUtils.getJsonValue(object, "serviceYear") + "年");
					item.put("score", HttpUtils.getJsonValue(object, "score"));
					item.put("introduce", "简介:" + HttpUtils.getJsonValue(object, "goodAt"));
					listItems.add(item);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return listItems;
		}
		else
			return listItems;
	}

	/**
	 * Holds a row's child views in the row's tag so a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder
	{
		public ImageView worker_icon;
		public TextView worker_name;
		public TextView distance;
		public TextView repair_old;
		public RatingBar score;
		public TextView introduce;
	}

	public class MyAdapter extends BaseAdapter
	{
		private LayoutInflater m_Inflater;
		private ListView listView;
		private AsyncImageLoader asyncImageLoader;
		private AsyncImageTask imageTask;

		/**
		 * The list view is kept so image callbacks can find an icon by its position tag.
		 */
		public MyAdapter(ListView listView, Context context)
		{
			this.m_Inflater = LayoutInflater.from(context);
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader();
			imageTask = new AsyncImageTask();
		}

		@Override
		public int getCount()
		{
			// Row count follows mWorkerListItems, so changes to that list need
			// notifyDataSetChanged to show.
			return mWorkerListItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(sentPosition.contains(position))
			{
				Log.e("", "hello world!!!!");
			}
			ViewHolder viewHolder = null;
			// A new row is inflated only when there is no recycled view; otherwise the holder
			// comes back from the tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = m_Inflater.inflate(R.layout.listitem_worker, null);
				viewHolder.worker_icon = (ImageView) convertView.findViewById(R.id.listitem_worker_icon);
				viewHolder.worker_name = (TextView) convertView.findViewById(R.id.listitem_worker_name);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.listitem_distance);
				viewHolder.repair_old = (TextView) convertView.findViewById(R.id.listitem_repair_old);
				viewHolder.score = (RatingBar) convertView.findViewById(R.id.listitem_score);
				viewHolder.introduce = (TextView) convertView.findViewById(R.id.listitem_introduce);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// The background is set on every bind because a recycled view may carry another row's
			// highlight.
			if(sentPosition.contains(position))
			{
				convertView.setBackgroundColor(Color.argb(255, 240, 224, 193));
			}
			else
			{
				convertView.setBackgroundColor(Color.argb(255, 255, 255, 255));
			}
			
			String iconURL = (String) mWorkerListItems.get(position).get("worker_icon");
			// Tagging the icon with its position lets the callback find it only while some row
			// still shows that position; a view recycled for another row has been retagged and is
			// skipped.
			viewHolder.worker_icon.setTag(position);
			Drawable cacheImage = asyncImageLoader.loadDrawable(iconURL, position, new AsyncImageLoader.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl, int position)
				{
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(position);
					if (imageViewByTag != null)
						imageViewByTag.setBackgroundDrawable(imageDrawable);
				}
			});

			// A null result means no cached image yet, so the default avatar shows until the
			// callback sets the loaded one.
			if (cacheImage == null)
				viewHolder.worker_icon.setBackgroundResource(R.drawable.avatar);
			else
				viewHolder.worker_icon.setBackgroundDrawable(cacheImage);
			viewHolder.worker_name.setText((String) mWorkerListItems.get(position).get("worker_name"));
			viewHolder.distance.setText((String) mWorkerListItems.get(position).get("distance"));
			viewHolder.repair_old.setText((String) mWorkerListItems.get(position).get("repair_old"));
			String score = (String) mWorkerListItems.get(position).get("score");
			// An empty score is rated as 0 so Float.valueOf gets a number.
			if(score.equals(""))
			{
				score = "0";
			}
			viewHolder.score.setRating(Float.valueOf(score));
			viewHolder.introduce.setText((String) mWorkerListItems.get(position).get("introduce"));
			return convertView;
		}

	}

	/**
	 * Fetches the worker list into UserParser's shared array off the UI thread and returns null;
	 * onPostExecute reads the shared array instead of the result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected String[] doInBackground(Void... params)
		{
			try
			{
				// A JSON failure is only logged, and onPostExecute then works from whatever the
				// shared array holds.
				UserParser.getWorkerList();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			// A null array leaves the current rows in place, but the refresh indicator is still
			// stopped below.
			if(UserParser.jsonArrayGetWorkerListArray != null)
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

	@Override
	public void onBackPressed()
	{
		// Back always opens the home screen and finishes this one.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public Resources getResources()
	{
		// Every call resets the returned Resources to default configuration values, such as a font
		// scale of 1, before handing them out, so this screen's resources ignore the device's own
		// configuration settings.
		final Resources res = super.getResources();
		final Configuration newConfig = new Configuration();
		newConfig.setToDefaults();
		res.updateConfiguration(newConfig, res.getDisplayMetrics());

		return res;
	}
}
