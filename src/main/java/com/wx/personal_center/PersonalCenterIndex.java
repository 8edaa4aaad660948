/*
 * Runs the personal center home screen: a fixed four-entry menu plus a logout action in the frame
 * header. initListItems fills mListItems, whose order must match the positions in the click
 * switch. Logout and the first menu entry first check network state. Back navigation goes to
 * HomeActivity instead of returning to the previous screen.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.setting.Config;
import com.wx.user.HomeActivity;
import com.wx.user.UserParser;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalCenterIndex extends Activity
{
	LinearLayout info = null;
	Button myOrderListButton = null;
	Button myGroup = null;
	Button myTopic = null;
	Button myCollection = null;
	Button myMsg = null;
	Button myContactsButton = null;
	Button config = null;
	
	TextView logOut = null;

	private SimpleAdapter adapter;

	private ArrayList<Map<String, Object>> mListItems;

	/**
	 * Builds the menu rows with "title" and "icon" keys, which the SimpleAdapter binds to the
	 * title text and icon views. Position 0 is personal info, 1 messages, 2 contacts and 3
	 * settings. Reordering here requires the same change in onItemClick.
	 */
	private void initListItems()
	{
		mListItems = new ArrayList<Map<String, Object>>();

		Map<String, Object> item = new HashMap<String, Object>();

		item = new HashMap<String, Object>();
		item.put("title", "个人信息");
		item.put("icon", R.drawable.personal_center_info);
		mListItems.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "我的消息");
		item.put("icon", R.drawable.personal_center_my_msg);
		mListItems.add(item);

		item = new HashMap<String, Object>();
		item.put("title", "我的通讯录");
		item.put("icon", R.drawable.personal_center_my_contacts);
		mListItems.add(item);
		
		item = new HashMap<String, Object>();
		item.put("title", "设置");
		item.put("icon", R.drawable.personal_center_config);
		mListItems.add(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "个人中心", R.layout.personal_center_index_activity);
		this.logOut = (TextView) findViewById(R.id.frame_button);
		logOut.setVisibility(View.VISIBLE);
		logOut.setText("注销");
		logOut.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a connection, logout stops here and the current session is left
				// untouched.
				if (!Utils.isNetworkConnected(PersonalCenterIndex.this))
				{
					Toast.makeText(PersonalCenterIndex.this, "亲，小微无奈的通知您：您断网了，请恢复网络后再重试。", Toast.LENGTH_LONG).show();
					return;
				}
				
				// Logout goes through UserParser.login using the stored mobile and device id, a
				// null third argument and false as the last flag. A true result closes this
				// screen, and anything else keeps it open with an error toast.
				if(UserParser.login(PersonalCenterIndex.this, UserParser.MOBILE, null, UserParser.DEVICE_ID, false))
				{
					finish();
				}else
				{
					Toast.makeText(PersonalCenterIndex.this, "注销用户服务器出错", Toast.LENGTH_LONG).show();
				}
			}
		});

		initListItems();
		ListView listView = new ListView(this);

		adapter = new SimpleAdapter(this, mListItems,
				R.layout.listitem_personal_center_index, new String[] { "icon",
						"title" }, new int[] {
						R.id.listitem_personal_center_index_icon,
						R.id.listitem_personal_center_index_title });
		// The ListView used is the one from the inflated layout. The adapter is attached to it
		// after the click listener is set.
		listView = (ListView) findViewById(R.id.personal_center_index_activity_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions line up with the order of initListItems. Only entry 0 needs a network
				// connection, while messages, contacts and settings open without one.
				switch (position)
				{
					case 0:
						if (!Utils.isNetworkConnected(PersonalCenterIndex.this))
						{
							Toast.makeText(PersonalCenterIndex.this, "亲，小微无奈的通知您：您断网了，请恢复网络后再重试。", Toast.LENGTH_LONG).show();
							return;
						}
						Intent intent = new Intent(PersonalCenterIndex.this, PersonalInfo.class);
						startActivity(intent);
						break;
					case 1:
						intent = new Intent(PersonalCenterIndex.this, PersonalCenterMyMsg.class);
						startActivity(intent);
						break;
					case 2:
						intent = new Intent(PersonalCenterIndex.this, PersonalInfoMyContacts.class);
						startActivity(intent);
						break;
					case 3:
						intent = new Intent(PersonalCenterIndex.this, Config.class);
						startActivity(intent);
						break;
				}
			}
		});
		listView.setAdapter(adapter);
	}
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(PersonalCenterIndex.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
