/*
 * Shows the group home screen: eight slots for groups fetched from the server, and three fixed
 * shortcuts to the user's own groups, topics and collections. onCreate binds the views and starts
 * GetDataTask. Its background step calls UserParser.getGroupIndex, and its UI-thread step then
 * reads the static UserParser.jsonArrayGetCommonGroupListArray. The fields of each loaded group go
 * into hashMap under its slot's layout ID, and onClick later looks up the tapped slot by that ID
 * to fill the GroupDetail intent. Leaving for GroupList or GroupDetail finishes this activity.
 */
package com.wx.group;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wx.R;
import com.wx.personal_center.PersonalCenterMyCollection;
import com.wx.personal_center.PersonalCenterMyGroup;
import com.wx.personal_center.PersonalCenterMyTopic;
import com.wx.user.UserParser;
import com.wx.utils.AsyncImageLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all eight group slots; the shortcut images and the "more"
 * button use their own anonymous listeners.
 */
public class Group extends Activity implements  OnClickListener {
	TextView moreGroups = null;
	ImageView createGroup = null;
	/**
	 * Eight group slots: index i in commonGroupButtons, commonGroupTextViews,
	 * commonGroupImageViews and commonGroupListId all refer to the same slot.
	 */
	LinearLayout[] commonGroupButtons = new LinearLayout[8];
	LinearLayout[] myGroupButtons = new LinearLayout[3];
	TextView[] commonGroupTextViews = new TextView[8];
	ImageView[] commonGroupImageViews = new ImageView[8];
	TextView[] myGroupTextViews = new TextView[3];
	ImageView[] myGroupImageViews = new ImageView[3];
	/**
	 * Maps a slot's layout ID to that group's display fields. It is filled in onPostExecute and
	 * read in onClick, so a slot whose group never loaded has no entry.
	 */
	HashMap<Integer, HashMap<String, String>> hashMap = new HashMap<Integer, HashMap<String,String>>();
	/**
	 * Layout IDs of the eight slots, used both to find the slot views and as the keys into
	 * hashMap.
	 */
	int[] commonGroupListId = new int[8];
	int[] myGroupListId = new int[3];

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "圈子", R.layout.group_activity);
		
		
		
		// The frame's shared title-bar button is turned into a "more" (更多) link to the full group
		// list.
		moreGroups = (TextView)findViewById(R.id.frame_button);
		moreGroups.setText("更多");
		moreGroups.setVisibility(View.VISIBLE);
		moreGroups.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent moreGroupList = new Intent(Group.this, GroupList.class);
				startActivity(moreGroupList);
				// Finishing means GroupList replaces this screen instead of stacking above it.
				Group.this.finish();
			}
		});
		
		commonGroupListId [0] = R.id.group_activity_hot_0;
		commonGroupListId [1] = R.id.group_activity_hot_1;
		commonGroupListId [2] = R.id.group_activity_hot_2;
		commonGroupListId [3] = R.id.group_activity_hot_3;
		commonGroupListId [4] = R.id.group_activity_hot_4;
		commonGroupListId [5] = R.id.group_activity_hot_5;
		commonGroupListId [6] = R.id.group_activity_hot_6;
		commonGroupListId [7] = R.id.group_activity_hot_7;
		
		commonGroupTextViews[0] = (TextView)findViewById(R.id.group_activity_hot_0_text);
		commonGroupTextViews[1] = (TextView)findViewById(R.id.group_activity_hot_1_text);
		commonGroupTextViews[2] = (TextView)findViewById(R.id.group_activity_hot_2_text);
		commonGroupTextViews[3] = (TextView)findViewById(R.id.group_activity_hot_3_text);
		commonGroupTextViews[4] = (TextView)findViewById(R.id.group_activity_hot_4_text);
		commonGroupTextViews[5] = (TextView)findViewById(R.id.group_activity_hot_5_text);
		commonGroupTextViews[6] = (TextView)findViewById(R.id.group_activity_hot_6_text);
		commonGroupTextViews[7] = (TextView)findViewById(R.id.group_activity_hot_7_text);
		
		commonGroupImageViews[0] = (ImageView)findViewById(R.id.group_activity_hot_0_image);
		commonGroupImageViews[1] = (ImageView)findViewById(R.id.group_activity_hot_1_image);
		commonGroupImageViews[2] = (ImageView)findViewById(R.id.group_activity_hot_2_image);
		commonGroupImageViews[3] = (ImageView)findViewById(R.id.group_activity_hot_3_image);
		commonGroupImageViews[4] = (ImageView)findViewById(R.id.group_activity_hot_4_image);
		commonGroupImageViews[5] = (ImageView)findViewById(R.id.group_activity_hot_5_image);
		commonGroupImageViews[6] = (ImageView)findViewById(R.id.group_activity_hot_6_image);
		commonGroupImageViews[7] = (ImageView)findViewById(R.id.group_activity_hot_7_image);
		
		// The three fixed shortcuts are labelled "my groups", "my topics" and "my collections";
		// only their images take clicks.
		myGroupTextViews[0] = (TextView)findViewById(R.id.group_activity_my_group0_btn_text);
		myGroupTextViews[0].setText("我的圈子");
		
		myGroupTextViews[1] = (TextView)findViewById(R.id.group_activity_my_group1_btn_text);
		myGroupTextViews[1].setText("我的话题");
		
		myGroupTextViews[2] = (TextView)findViewById(R.id.group_activity_my_group2_btn_text);
		myGroupTextViews[2].setText("我的收藏");
		
		myGroupImageViews[0] = (ImageView)findViewById(R.id.group_activity_my_group0_btn_image);
		myGroupImageViews[0].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Group.this, PersonalCenterMyGroup.class);
				startActivity(intent);	
			}
		});
		
		myGroupImageViews[1] = (ImageView)findViewById(R.id.group_activity_my_group1_btn_image);
		myGroupImageViews[1].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Group.this, PersonalCenterMyTopic.class);
				startActivity(intent);	
			}
		});
		
		myGroupImageViews[2] = (ImageView)findViewById(R.id.group_activity_my_group2_btn_image);
		myGroupImageViews[2].setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Group.this, PersonalCenterMyCollection.class);
				startActivity(intent);	
			}
		});
		
		// Every slot gets this activity as its listener before any data arrives; onClick tells the
		// slots apart by view ID.
		for(int i = 0; i < 8; i++) {
			commonGroupButtons[i] = ((LinearLayout)findViewById(commonGroupListId[i]));
			commonGroupButtons[i].setOnClickListener(this);
		}
		
		// Data is fetched once per creation; nothing fetches it again on resume.
		new GetDataTask().execute();
	}

	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// The data lands in UserParser's static field rather than in the return value, so
			// onPostExecute ignores its argument.
			UserParser.getGroupIndex();
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// If the request left the array null, every slot keeps its layout state.
			if(null != UserParser.jsonArrayGetCommonGroupListArray) {
				for(int i = 0; i < UserParser.jsonArrayGetCommonGroupListArray.length();i++)
	            {
	                try
	                {
						// Only eight slots exist. With 12 groups, items 8 to 11 are skipped; with
						// 3 groups, slots 3 to 7 are left untouched.
						if(i >= 8) break;
						commonGroupTextViews[i].setText(UserParser.jsonArrayGetCommonGroupListArray.getJSONObject(i).getString("name"));
						HashMap<String, String> map = new HashMap<String, String>();
	                    JSONObject jsonObject = UserParser.jsonArrayGetCommonGroupListArray.getJSONObject(i);
	                    map.put("groupid", HttpUtils.getJsonValue(jsonObject, "id"));
	                    map.put("listitem_group_list_title", HttpUtils.getJsonValue(jsonObject, "name"));
	                    map.put("desc", HttpUtils.getJsonValue(jsonObject, "desc"));
	                    map.put("author", "创建者: " + HttpUtils.getJsonValue(jsonObject, "authorName"));
	                    // Any isPrivate value other than the string "true" is labelled as a public
	                    // group (公有圈).
	                    map.put("private", (HttpUtils.getJsonValue(jsonObject, "isPrivate").equals("true") ? "私有圈" : "公有圈"));
	                    // The logo path from the server is relative and gets HttpUtils.PATH
	                    // prefixed; the same full URL is stored for GroupDetail and loaded below.
	                    map.put("listitem_group_list_avatar", (HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "logoUrl")));
	                    hashMap.put(commonGroupListId[i], map);
	                    // Shown only once its group is stored for onClick.
	                    commonGroupButtons[i].setVisibility(View.VISIBLE);
	                    AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						// The slot index i is passed as position, so the callback sets the image
						// on the right slot even if it runs after this loop has moved on.
						asyncImageLoader.loadDrawable(HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "logoUrl"), i,  new AsyncImageLoader.ImageCallback() {
			                public void imageLoaded(Drawable imageDrawable, String imageUrl, int position) {
			                    commonGroupImageViews[position]
			                		.setBackgroundDrawable(imageDrawable);
			                }
			            });
	                }
	                catch (JSONException e)
	                {
	                    // A malformed item only skips its own slot; later items still fill theirs.
	                    e.printStackTrace();
	                }
	            }
			}
			super.onPostExecute(result);
		}
	}
 
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, GroupDetail.class);
		// The key is the tapped slot's layout ID, which matches the commonGroupListId key stored
		// in onPostExecute.
		HashMap<String, String> subMap = hashMap.get(v.getId());
		// These extra names are the ones GroupDetail reads in onCreate.
		intent.putExtra("title", subMap.get("listitem_group_list_title"));
		intent.putExtra("groupid", subMap.get("groupid"));
		intent.putExtra("private", subMap.get("private"));
		intent.putExtra("desc", subMap.get("desc"));
		intent.putExtra("author", subMap.get("author"));
		intent.putExtra("logo", subMap.get("listitem_group_list_avatar"));
		startActivity(intent);
		// GroupDetail's back handler starts a new Group, so this one is finished rather than kept
		// on the stack.
		this.finish();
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
