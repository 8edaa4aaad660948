/*
 * Shows one pending join request as a chat-style screen and lets the user accept or reject it with
 * an optional reply. The request id, avatar path and request text arrive as intent extras, and the
 * text becomes the first OTHER bubble in chatList, which MyChatAdapter draws. Agree and disagree
 * each pass the id, a decision word and the edit box text to UserParser.processAudits, show the
 * outcome and close the screen. Pulling the list down runs GetDataTask, which rebuilds chatList
 * from UserParser's cached message array through getData.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditsActivity extends Activity{
	/**
	 * Shared with MyChatAdapter by reference. Refreshes must clear and refill this same instance
	 * rather than assign a new list, or the adapter keeps drawing the old one.
	 */
	ArrayList<HashMap<String, Object> > chatList = new ArrayList<HashMap<String,Object>>();

	private Button agree;
	private Button disagree;
	
	/**
	 * from names the map keys the adapter reads. to holds two view ids per sender: ME uses to[0]
	 * and to[1], OTHER uses to[2] and to[3]. layout[0] is the ME row and layout[1] the OTHER row.
	 */
	String from[] = new String[] { "image", "text" };
	int to[] = new int[] {
			R.id.chatlist_image_me, R.id.chatlist_text_me,
			R.id.chatlist_image_other, R.id.chatlist_text_other };
	int layout[] = new int[] { R.layout.me_chat, R.layout.other_chat };
	
	/**
	 * Stored under "person" and also used as array indexes in getView, so they must stay 0 and 1.
	 */
	public static final int ME = 0;
	public static final int OTHER = 1;
	
	String userQQ = null;
	String id = null;
	
	protected PullToRefreshListView chatListView = null;
	protected Button chatSendButton = null;
	protected EditText editText = null;
	protected MyChatAdapter adapter = null;
	
	String avatarPath = null;
	String contentString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Utils.addActivity(this);
		Utils.initFrame(this, "审核加入", R.layout.personal_center_leave_msg_activity);
		
		// Assumes the launching intent carries extras. If getExtras() returns null, these lookups
		// throw. A missing key just leaves the field null.
		id = (String) getIntent().getExtras().get("id");
		avatarPath = (String) getIntent().getExtras().get("avatar");
		contentString = (String) getIntent().getExtras().get("contents");
		
		agree = (Button) findViewById(R.id.frame_bottom_btn_right);
		agree.setVisibility(View.VISIBLE);
		agree.setText("同意");
		agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reply is sent exactly as typed and may be empty. finish() below runs whether
				// or not the call succeeded, so a failure only shows the toast.
				if(UserParser.processAudits(id, "accept", editText.getText().toString())){
					Toast.makeText(AuditsActivity.this, "已同意", Toast.LENGTH_SHORT).show();;
				}else{
					Toast.makeText(AuditsActivity.this, "同意失败，服务器出错", Toast.LENGTH_SHORT).show();;
				}
				finish();
			}
		});
		disagree = (Button) findViewById(R.id.frame_bottom_btn_left);
		disagree.setText("拒绝");
		disagree.setVisibility(View.VISIBLE);
		disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserParser.processAudits(id, "reject", editText.getText().toString())){
					Toast.makeText(AuditsActivity.this, "已拒绝", Toast.LENGTH_SHORT).show();;
				}else{
					Toast.makeText(AuditsActivity.this, "拒绝失败，服务器出错", Toast.LENGTH_SHORT).show();;
				}
				finish();
			}
		});
		
		// Must run before the adapter is built at the MyChatAdapter construction, because the
		// adapter keeps whichever list it is handed.
		this.chatList = new ArrayList<HashMap<String, Object>>();
		addTextToList(contentString, OTHER);
		chatSendButton = (Button) findViewById(R.id.personal_center_leave_msg_activity_btn);
		this.editText = (EditText) findViewById(R.id.personal_center_leave_msg_activity_edit);
		this.editText.setHint("在此输入申请的回复信息");
		
		// Full width, wrap-content height and weight 2 give the edit box row a weighted share of
		// its LinearLayout parent's spare space.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
		LinearLayout linearLayout 
					= (LinearLayout) findViewById(R.id.personal_center_leave_msg_activity_edit_linearlayout);
		linearLayout.setLayoutParams(param);

		this.chatListView = (PullToRefreshListView) findViewById(R.id.personal_center_leave_msg_activity_listview);
		adapter = new MyChatAdapter(AuditsActivity.this, this.chatList,
				layout, from, to);
		this.chatSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.notifyDataSetChanged();
			}
		});
		// With the send button gone, the reply text is read only by the agree and disagree
		// buttons.
		chatSendButton.setVisibility(View.GONE);
		this.chatListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull header with the current date and time, with short month
						// and day names, before the reload starts.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						new GetDataTask().execute();
					}
				});
		chatListView.setAdapter(adapter);
	}

	/**
	 * Each row map carries the sender under "person", the default avatar drawable id under "image"
	 * and the message under "text". The adapter reads these exact keys.
	 */
	protected void addTextToList(String text, int who) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("person", who);
		map.put("image", R.drawable.avatar);
		map.put("text", text);
		chatList.add(map);
	}

	/**
	 * Appends messages straight into chatList, walking the array from last to first. An entry
	 * whose fromUid equals UserParser.UID is shown as ME, any other as OTHER, and a JSON error
	 * skips only that entry. The returned list holds the applicant's bubble, built from the contents
	 * extra.
	 */
	private ArrayList<HashMap<String, Object>> getData() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("person", OTHER);
		map.put("image", R.drawable.avatar);
		map.put("text", contentString);
		JSONObject jsonObject = null;
		if(UserParser.jsonArrayGetMyLeaveMsgToOneListArray != null){
			// Walks from the last index down to 0, so the bubbles appear in reverse array order.
			for (int i = UserParser.jsonArrayGetMyLeaveMsgToOneListArray.length() - 1; i >= 0; i--) {
				try {
					jsonObject = UserParser.jsonArrayGetMyLeaveMsgToOneListArray.getJSONObject(i);
					if(HttpUtils.getJsonValue(jsonObject, "fromUid").equals(UserParser.UID)){
						addTextToList(HttpUtils.getJsonValue(jsonObject, "body"), ME);
					}else{
						addTextToList(HttpUtils.getJsonValue(jsonObject, "body"), OTHER);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Trace with two cached messages A and B: onPostExecute clears chatList, this loop appends
		// B and then A to it, and addAll then appends the returned applicant bubble. The list ends
		// as B, A, contents.
		list.add(map);
		return list;
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// When no cached array exists, the list is left unchanged but the scroll and refresh
			// completion below still run.
			if(UserParser.jsonArrayGetMyLeaveMsgToOneListArray != null){
				chatList.clear();
				chatList.addAll(getData());
				adapter.notifyDataSetChanged();
			}
			ListView actualListView = chatListView.getRefreshableView();
			// Scrolls to the newest row. With a count of n, the target position is n - 1.
			actualListView.smoothScrollToPosition(actualListView.getCount() - 1);
			// Ends the pull-to-refresh indicator. Without this call the header stays in its
			// loading state.
			chatListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * A two-layout chat adapter. Each row's "person" value picks both the row layout and the pair
	 * of view ids inside it.
	 */
	private class MyChatAdapter extends BaseAdapter {

		Context context = null;
		ArrayList<HashMap<String, Object>> chatList = null;
		int[] layout;
		String[] from;
		int[] to;

		public MyChatAdapter(Context context,
				ArrayList<HashMap<String, Object>> chatList, int[] layout,
				String[] from, int[] to) {
			this.context = context;
			this.chatList = chatList;
			this.layout = layout;
			this.from = from;
			this.to = to;
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The "person" value must be present as an Integer (ME or OTHER), or this unboxing
			// fails.
			int who = (Integer) (chatList.get(position).get("person"));
			final View view = LayoutInflater.from(context).inflate(
					layout[who == ME ? 0 : 1], null);
			ViewHolder holder = new ViewHolder();
			// The index is who * 2 plus 0 or 1. For OTHER (1) that gives to[2] and to[3], the ids
			// inside the other_chat layout. For ME (0) it gives to[0] and to[1].
			holder.imageView = (ImageView) view.findViewById(to[who * 2 + 0]);
			holder.textView = (TextView) view.findViewById(to[who * 2 + 1]);
			System.out.println(holder);
			System.out.println("WHYWHYWHYWHYW");
			System.out.println(holder.imageView);
			// The "image" value is a drawable resource id, applied as the row's background rather
			// than its image source.
			holder.imageView.setBackgroundResource((Integer) chatList.get(
					position).get(from[0]));
			holder.textView.setText(chatList.get(position).get(from[1])
					.toString());
			return view;
		}

		class ViewHolder {
			public ImageView imageView = null;
			public TextView textView = null;
		}
	}
}
