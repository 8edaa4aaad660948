/*
 * Shows a pull-to-refresh conversation with one other user and a box for sending a line.
 * GetDataTask runs the fetch off the UI thread, and UserParser keeps the fetched array in a static
 * field. On the UI thread, showList reads that array back and turns it into chatList rows of
 * speaker and text. MyChatAdapter picks each row's layout and view ids by speaker. A successful
 * send through UserParser.sendMsgList rebuilds the list from the same static array.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * One-to-one messages with the user in extra "id": the conversation from the server, the user's
 * own lines apart from the other's, and a box that sends a new line.
 */
public class ChatActivity extends Activity {
	/**
	 * Each row maps "person" to ME or OTHER (boxed as Integer) and "text" to the line. showList
	 * rebuilds the list from scratch.
	 */
	ArrayList<HashMap<String, Object>> chatList = new ArrayList<HashMap<String, Object>>();

	/** Indexed by speaker, as in AuditsActivity: ME uses the first pair of ids, OTHER the second. */
	int to[] = new int[] {
			R.id.chatlist_image_me, R.id.chatlist_text_me,
			R.id.chatlist_image_other, R.id.chatlist_text_other };
	/**
	 * Row layout per speaker, indexed like to: layout[ME] holds the user's own lines and
	 * layout[OTHER] holds the other user's lines.
	 */
	int layout[] = new int[] { R.layout.me_chat, R.layout.other_chat };

	public static final int ME = 0;
	public static final int OTHER = 1;

	/**
	 * Comes from the launching Intent and is used for both fetching and sending. getStringExtra
	 * gives null when the extra is absent.
	 */
	String id = null;

	protected PullToRefreshListView chatListView = null;
	protected Button chatSendButton = null;
	protected EditText editText = null;
	protected MyChatAdapter adapter = new MyChatAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "留言", R.layout.personal_center_leave_msg_activity);

		id = getIntent().getStringExtra("id");
		editText = (EditText) findViewById(R.id.personal_center_leave_msg_activity_edit);
		chatSendButton = (Button) findViewById(R.id.personal_center_leave_msg_activity_btn);
		chatSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String body = editText.getText().toString();
				// Text made only of spaces counts as empty and is refused before any request is
				// made.
				if (body.trim().isEmpty()) {
					Toast.makeText(ChatActivity.this, "请输入留言内容", Toast.LENGTH_SHORT).show();
				} else if (UserParser.sendMsgList(body, id)) {
					// The reply holds the conversation with the new line.
					editText.setText("");
					showList();
				} else {
					Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		chatListView = (PullToRefreshListView) findViewById(R.id.personal_center_leave_msg_activity_listview);
		chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull starts a new fetch, and onPostExecute stops the spinner whatever the
				// result.
				new GetDataTask().execute();
			}
		});
		chatListView.setAdapter(adapter);
		// The first load happens on opening, without a pull.
		new GetDataTask().execute();
	}

	/** The server lists the newest line first; the screen shows it last. */
	private void showList() {
		// Example: three lines from the server at indexes 0, 1 and 2 are read as i = 2, 1, 0, so
		// the oldest line is added first. A row whose JSON fails to parse is left out.
		chatList.clear();
		if (UserParser.jsonArrayGetMyLeaveMsgToOneListArray != null) {
			for (int i = UserParser.jsonArrayGetMyLeaveMsgToOneListArray.length() - 1; i >= 0; i--) {
				try {
					JSONObject jsonObject = UserParser.jsonArrayGetMyLeaveMsgToOneListArray.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// A line is the user's own only when its fromUid text equals UserParser.UID.
					// Any other sender gives OTHER, and so does a missing field, which reads as
					// "".
					map.put("person", HttpUtils.getJsonValue(jsonObject, "fromUid").equals(UserParser.UID) ? ME : OTHER);
					map.put("text", HttpUtils.getJsonValue(jsonObject, "body"));
					chatList.add(map);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		adapter.notifyDataSetChanged();
		ListView actualListView = chatListView.getRefreshableView();
		// Scrolls to the last row so the newest line is visible.
		actualListView.setSelection(actualListView.getCount() - 1);
	}

	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			return UserParser.getMyLeaveMsgToOneList(id);
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			// After a failed load the previous rows stay unchanged.
			if (loaded) {
				showList();
			}
			chatListView.onRefreshComplete();
		}
	}

	private class MyChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int who = (Integer) chatList.get(position).get("person");
			// convertView is not reused; each call inflates the layout for this row's speaker.
			View view = LayoutInflater.from(ChatActivity.this).inflate(layout[who], null);
			// who * 2 selects the speaker's id pair in to. For OTHER (1), the image id is to[2]
			// and the text id is to[3].
			view.findViewById(to[who * 2]).setBackgroundResource(R.drawable.avatar);
			((TextView) view.findViewById(to[who * 2 + 1])).setText((String) chatList.get(position).get("text"));
			return view;
		}
	}
}
