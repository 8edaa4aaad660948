/*
 * Shows a pull-to-refresh list of groups (圈子) where the user can search, join a group or open it
 * in GroupDetail. GetDataTask calls UserParser.getGroupList off the UI thread, passing the search
 * text or null. Back on the UI thread it reads UserParser.jsonArrayGetGroupListArray, rebuilds
 * mGroupListItems through getData and notifies MyAdapter. MyAdapter reads mGroupListItems
 * directly, so that list is the state every part shares: onPostExecute replaces its contents, and
 * a successful public join edits one row in place. Each row's avatar, join button and body share
 * one ItemListener, which either joins the group or opens its detail screen.
 */
package com.wx.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.user.UserParser;
import com.wx.utils.AsyncImageLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupList extends Activity {

	private PullToRefreshListView mPullRefreshListView;
	private MyAdapter adapter;
	/**
	 * One map per group, keyed by the row layout's id names plus "id", "private", "desc" and
	 * "author". MyAdapter and ItemListener index it by list position, so change it only on the UI
	 * thread and follow each change with notifyDataSetChanged.
	 */
	private ArrayList<Map<String, Object>> mGroupListItems = new ArrayList<Map<String, Object>>();
	private Map<String, Object> myOrder;
	private EditText scanEditText;
	private ImageView scanImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.addActivity(GroupList.this);

		Utils.initFrame(GroupList.this, "圈子列表",
				R.layout.pull_refresh_listview);

		TextView titleName = (TextView) findViewById(R.id.frame_title);
		// Hides the frame title and shows the bottom search bar that feeds the group search.
		titleName.setVisibility(View.GONE);

		LinearLayout bottomSearchLinearLayout = (LinearLayout) findViewById(R.id.frame_bottom_search);
		bottomSearchLinearLayout.setVisibility(View.VISIBLE);

		scanEditText = (EditText) findViewById(R.id.frame_bottom_search_edit);

		scanImageView = (ImageView) findViewById(R.id.frame_bottom_search_image);
		scanImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only non-empty text starts a search; GetDataTask forwards the text to
				// UserParser.getGroupList in place of null.
				if (scanEditText.getText().toString() != null
						&& !scanEditText.getText().toString().isEmpty()
						&& !scanEditText.getText().toString().equals("")) {
					new GetDataTask().execute(scanEditText.getText().toString());
				}
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

		adapter = new MyAdapter(mPullRefreshListView.getRefreshableView(),
				GroupList.this);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time in abbreviated
						// form before reloading.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// A pull reloads with no argument, so getGroupList receives null even if
						// search text is still in the box.
						new GetDataTask().execute();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// No further page is loaded here; the toast only tells the user the list
						// has ended.
						Toast.makeText(GroupList.this, "没有更多了!",
								Toast.LENGTH_SHORT).show();
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads the row map through the ListView's getItemAtPosition and sends the
						// same six extras as ItemListener's default branch.
						Log.e("MyListView-click", "line:" + position
								+ "you click whole item");
						@SuppressWarnings({ "unchecked", "rawtypes" })
						ListView listView = (ListView) parent;
						@SuppressWarnings("unchecked")
						HashMap<String, String> hashMap = (HashMap<String, String>) listView
								.getItemAtPosition(position);

						// 得到GroupID
						String groupIDString = hashMap.get("id");

						Intent intent = new Intent(GroupList.this,
								GroupDetail.class);
						intent.putExtra("title",
								hashMap.get("listitem_group_list_title"));
						intent.putExtra("groupid", groupIDString);
						intent.putExtra("private", hashMap.get("private"));
						intent.putExtra("desc", hashMap.get("desc"));
						intent.putExtra("author", hashMap.get("author"));
						intent.putExtra("logo",
								hashMap.get("listitem_group_list_avatar"));
						startActivity(intent);
					}

				});

		ListView actualListView = mPullRefreshListView.getRefreshableView();

		registerForContextMenu(actualListView);

		// The adapter is attached before the first load, so the list stays empty until
		// onPostExecute fills mGroupListItems.
		mPullRefreshListView.setAdapter(adapter);

		new GetDataTask().execute();
	}

	/**
	 * onPostExecute ignores the null that doInBackground returns and reads
	 * UserParser.jsonArrayGetGroupListArray instead.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String[]> {
		// 后台处理部分
		@Override
		protected String[] doInBackground(String... params) {
			// The first load and pulls pass no parameter, which becomes null; a search passes its
			// text.
			if (params.length == 0)
				UserParser.getGroupList(null);
			else {
				UserParser.getGroupList(params[0]);
			}
			return null;
		}

		// 根据AsyncTask的原理，onPostExecute里的result的值就是doInBackground()的返回值
		@Override
		protected void onPostExecute(String[] result) {

			// When the array is null the old rows stay on screen, and this check also keeps addAll
			// from getting getData's null. onRefreshComplete below runs either way, so the pull
			// header always closes.
			if (UserParser.jsonArrayGetGroupListArray != null) {
				mGroupListItems.clear();
				mGroupListItems.addAll(getData());
				adapter.notifyDataSetChanged();
			}

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshListView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Binds mGroupListItems rows to listitem_group_list views through a ViewHolder and loads
	 * avatars with AsyncImageLoader. It keeps the ListView so that late image callbacks can find
	 * the right ImageView by its tag.
	 */
	public class MyAdapter extends BaseAdapter {

		private AsyncImageLoader asyncImageLoader;
		private ListView listView;
		private LayoutInflater m_Inflater;

		public MyAdapter(ListView listView, Context c) {
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader(); // 初始化异步加载类AsyncImageLoader
			m_Inflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mGroupListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mGroupListItems.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated and looked up only for new rows; a recycled convertView already
			// carries its ViewHolder in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = m_Inflater.inflate(R.layout.listitem_group_list,
						null);

				holder.avatar = (ImageView) convertView
						.findViewById(R.id.listitem_group_list_avatar);

				holder.join = (Button) convertView
						.findViewById(R.id.listitem_group_list_join);

				holder.title = (TextView) convertView
						.findViewById(R.id.listitem_group_list_title);

				holder.members = (TextView) convertView
						.findViewById(R.id.listitem_group_list_members);

				holder.topics = (TextView) convertView
						.findViewById(R.id.listitem_group_list_topis);

				holder.linearlayout = (LinearLayout) convertView
						.findViewById(R.id.listitem_group_list_linearlayout);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 获取mGroupListItems中的关于头像的图片链接
			String headUrl = (String) mGroupListItems.get(position).get(
					"listitem_group_list_avatar");

			// A recycled view takes the new position here, so an image still loading for its old
			// position no longer matches it.
			holder.avatar.setTag(position);

			// 以位置作为标记，图片加载完成后据此找回对应的ImageView
			Drawable cachedImage = asyncImageLoader.loadDrawable(headUrl,
					position, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl, int tag) {
							// Looks up the position the request was made for; if that row has
							// scrolled away, no view carries the tag and the image is dropped.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(tag);
							if (imageViewByTag != null) {
								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
							}
						}
					});

			// A null return means the image is not cached yet, so the default avatar shows until
			// the callback replaces it.
			if (cachedImage == null) {
				holder.avatar.setBackgroundResource(R.drawable.avatar);
			} else {
				holder.avatar.setBackgroundDrawable(cachedImage);
			}

			// A joined row's button is made non-clickable and non-focusable; ItemListener also
			// checks this text before joining.
			if (mGroupListItems.get(position).get("listitem_group_list_join")
					.equals("已加入")) {
				holder.join.setClickable(false);
				holder.join.setFocusable(false);
			}

			holder.join.setText((String) mGroupListItems.get(position).get(
					"listitem_group_list_join"));

			holder.title.setText((String) mGroupListItems.get(position).get(
					"listitem_group_list_title"));

			// For example, members "12" is shown as 成员：12人.
			holder.members.setText("成员："
					+ (String) mGroupListItems.get(position).get(
							"listitem_group_list_members") + "人");

			holder.topics.setText("话题："
					+ (String) mGroupListItems.get(position).get(
							"listitem_group_list_topis") + "个");

			// 设置监听事件对象
			ItemListener li = new ItemListener(position);

			// A new listener is built on each bind and captures the current position, so a
			// recycled view acts on the row it now shows.
			holder.avatar.setOnClickListener(li);
			holder.join.setOnClickListener(li);
			holder.linearlayout.setOnClickListener(li);

			return convertView;
		}

		/**
		 * Handles clicks on one row's avatar, join button and body. It dispatches on the clicked
		 * view's id, so only the join button joins and the other views open GroupDetail.
		 */
		class ItemListener implements View.OnClickListener {
			private int m_position;

			ItemListener(int pos) {
				m_position = pos;
			}

			@Override
			public void onClick(final View v) {
				// The row map, the id and the privacy label are captured as finals because the
				// join thread and its UI runnable use them after onClick returns.
				final Map<String, Object> item = mGroupListItems.get(m_position);
				final String groupIDString = (String) mGroupListItems
						.get(m_position).get("id");
				final String privateString = (String) mGroupListItems.get(m_position)
						.get("private");
				String isjoinString = (String) mGroupListItems.get(m_position)
						.get("listitem_group_list_join");
				switch (v.getId()) {
				case R.id.listitem_group_list_join:
					Log.e("MyListView-click", "line:" + m_position
							+ "you click join");

					if (!isjoinString.equals("已加入")) {// 还未加入
						// With no token the user is sent to login and this activity is finished.
						if (UserParser.TOKEN == null
								|| UserParser.TOKEN.equals("")) {
							Intent intent = new Intent(GroupList.this,
									PersonalCenterLoginActivity.class);
							startActivityForResult(intent, 0);
							finish();
						} else {
							// joinCommunity runs off the UI thread; its result comes back through
							// runOnUiThread because the Toast and the button must be touched on
							// the UI thread.
							new Thread() {
								public void run() {
									final boolean joined = UserParser.joinCommunity(groupIDString);
									runOnUiThread(new Runnable() {
										public void run() {
											if (joined) {
												// For a private group, success only means an
												// application was sent, so the button keeps its 加入
												// text. A public group is joined at once, and its
												// row keeps that when it is shown again.
												if (privateString.equals("私有圈")) {
													Toast.makeText(GroupList.this, "已发送申请",
															Toast.LENGTH_SHORT).show();
												} else {
													((Button) v).setText("已加入");
													item.put("listitem_group_list_join", "已加入");
													Toast.makeText(GroupList.this, "加入成功",
															Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(GroupList.this, "发送申请失败",
														Toast.LENGTH_SHORT).show();
											}
										}
									});
								}
							}.start();
						}
					}
					break;

				// The avatar and the row body both land here and open GroupDetail with the row's
				// title, id, privacy label, description, author line and logo URL.
				default:
					Log.e("MyListView-click", "line:" + m_position
							+ "you click item");

					Intent intent = new Intent(GroupList.this,
							GroupDetail.class);
					intent.putExtra("title",
							(String) mGroupListItems.get(m_position).get(
									"listitem_group_list_title"));
					intent.putExtra("groupid", groupIDString);
					intent.putExtra("private", (String) mGroupListItems.get(
							m_position).get("private"));
					intent.putExtra("desc", (String) mGroupListItems.get(
							m_position).get("desc"));
					intent.putExtra("author", (String) mGroupListItems.get(
							m_position).get("author"));
					intent.putExtra("logo", (String) mGroupListItems.get(
							m_position).get("listitem_group_list_avatar"));
					startActivity(intent);
					break;
				}

			}
		}

	}

	/**
	 * Converts each JSON object into a row map; it is called from onPostExecute on the UI thread.
	 * It returns null rather than an empty list when the array is null, and skips any row whose
	 * JSON can't be read.
	 */
	private ArrayList<Map<String, Object>> getData() {

		Map<String, Object> map;

		ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		if (UserParser.jsonArrayGetGroupListArray == null) {
			listItems = null;
		} else {
			for (int i = 0; i < UserParser.jsonArrayGetGroupListArray.length(); i++) {
				JSONObject userJsonObject;
				try {
					userJsonObject = UserParser.jsonArrayGetGroupListArray
							.getJSONObject(i);

					map = new HashMap<String, Object>();
					// HttpUtils.PATH is put in front of logoUrl to form the full avatar URL.
					map.put("listitem_group_list_avatar", HttpUtils.PATH
							+ HttpUtils.getJsonValue(userJsonObject, "logoUrl"));

					String isjoin = HttpUtils.getJsonValue(userJsonObject,
							"isJoinByUser");

					// Anything other than null, empty, "null" or "false" counts as joined: "true"
					// gives 已加入 and "false" gives 加入. getView and ItemListener later use this
					// button text as the joined flag.
					if (isjoin == null || isjoin.isEmpty()
							|| isjoin.equals("null") || isjoin.equals("false")) {
						map.put("listitem_group_list_join", "加入");
					} else {
						map.put("listitem_group_list_join", "已加入");
					}

					map.put("listitem_group_list_title", HttpUtils
							.getJsonValue(userJsonObject, "name"));

					map.put("desc", HttpUtils.getJsonValue(userJsonObject,
							"desc"));

					// The author is stored with its 创建者: prefix, so GroupDetail receives the
					// prefixed string.
					map.put("author", "创建者: "
							+ HttpUtils.getJsonValue(userJsonObject,
									"authorName"));

					String isPrivate = HttpUtils.getJsonValue(userJsonObject,
							"isPrivate");
					// Only the exact string "true" gives 私有圈; ItemListener compares against 私有圈 to
					// decide whether a join only sends an application.
					map.put("private", isPrivate.equals("true") ? "私有圈"
							: "公有圈");

					map.put("listitem_group_list_members", HttpUtils
							.getJsonValue(userJsonObject, "members"));
					map.put("listitem_group_list_topis", HttpUtils
							.getJsonValue(userJsonObject, "topics"));

					// This id is sent as the groupid extra and passed to joinCommunity.
					map.put("id",
							HttpUtils.getJsonValue(userJsonObject, "id"));

					listItems.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return listItems;
	}

	public final class ViewHolder {
		public ImageView avatar;
		public Button join;
		public TextView title;
		public TextView members;
		public TextView topics;
		public LinearLayout linearlayout;
	}

	@Override
	public void onBackPressed() {
		// Back opens Group and finishes this activity instead of returning to whichever screen
		// started it.
		Intent intent = new Intent(GroupList.this, Group.class);
		startActivity(intent);
		finish();
	}

	@Override
	public Resources getResources() {
		// Every resource lookup resets the shared Resources to a default Configuration, so values
		// such as font scale stay at their defaults whatever the system settings are.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

}
