/*
 * Lets the user pick recipients from their friend list, which onPrepareData loads asynchronously.
 * The incoming userid extra is a comma-separated id string, and initMap turns it into a selected
 * flag for each friend in recommendUser. getSelectedFriends reads those flags back. Tapping a row
 * returns that one friend's id and nickname as the result, while the confirm handler returns all
 * flagged friends as comma-terminated id and name strings.
 */
package com.nornetia.gameplus.ui.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.framework.BaseAdapterActivity;
import com.nornetia.gameplus.framework.BaseNativeActivity;
import com.nornetia.gameplus.model.User;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 提供多个或单一的用户选择
 */
public class SelectFriendActivity extends BaseAdapterActivity{
	/**
	 * Comma-separated ids preselected by the caller. It becomes null when the extra is absent, and
	 * initMap treats that as nothing selected.
	 */
	private String friendIds = "";
	/**
	 * Keyed by User object with Boolean values, so it has to be rebuilt by initMap whenever
	 * mEntries is replaced, giving every current friend a key before getSelectedFriends runs.
	 */
	private Map recommendUser = new HashMap();
	private String devChar = ",";
	
	final ArrayList getSelectedFriends(){
		ArrayList selectedFriends = new ArrayList();
		for (User friend : (ArrayList<User>) mEntries) {
			// Relies on initMap having stored a flag for this exact User object.
			if((Boolean)recommendUser.get(friend)==true)
				selectedFriends.add(friend);
				
		}
		
		return selectedFriends;
	}
	
	final void initMap(){
		recommendUser.clear();

		for (User friend : (ArrayList<User>) mEntries) {
			if(friendIds!=null&&friendIds.length()>0){
				// An id counts as selected when it appears between separators or as the first
				// item. With "12,34,", user 34 matches ",34," and user 12 matches the "12,"
				// prefix. A single id with no trailing comma matches neither test.
				if(friendIds.indexOf(devChar+friend.getUserid()+devChar)>=0
						||friendIds.startsWith(friend.getUserid()+devChar)){
					recommendUser.put(friend, true);
				}else{
					recommendUser.put(friend, false);
				}
			}else{
				recommendUser.put(friend, false);
			}
		}
		
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows keep their ViewHolder in the tag, so the lookups below run only when a row
		// is first inflated.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.gl_list_item_selectfriend, null, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.gl_icon);
			holder.label = (TextView) convertView.findViewById(R.id.gl_label);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final User user = (User) mObjects.get(position);

		holder.icon.setImageBitmap(getBitmap(1, user.getUserid(), user
				.getAvatar(), user.getSex()));
		holder.label.setText(user.getNickname());

		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends back just the tapped friend, reusing the launching intent so its other
				// extras travel back with the result.
				Intent it = getIntent();
				it.putExtra("userid", user.getUserid());
				it.putExtra("username", user.getNickname());
				setResult(RESULT_OK, it);
				finish();
			}
		});
		return convertView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read from the launching intent before anything else. It can be null, which initMap
		// handles.
		friendIds = getIntent().getStringExtra("userid");
		super.onCreate(savedInstanceState);
		
		mLogo.setVisibility(View.INVISIBLE);
		mTitle.setText(R.string.gl_selectfriend);
		mTitle.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onPrepareData() {
		
		doAsync(new BaseNativeActivity.Request(SelectFriendActivity.this,
				RequestConstant.getMyFriends()) {
			protected void onSuccess(Map map) {
				mEntries.clear();
				mEntries = (ArrayList) JsonUtils.bindDataList(map
						.get("data"), User.class);
				
				// Runs only after mEntries has been replaced, so the flags are keyed by the
				// freshly parsed User objects. REFRESH then redraws the list.
				initMap();
				
				sendMessage(REFRESH);
			}
		});
	}

	class ViewHolder {
		ImageView icon;
		TextView label;
	}

private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.confirm:
				ArrayList friends = getSelectedFriends();
				
				// An empty selection shows a warning and returns without setting any result.
				if(friends.size()==0){
					ToastUtil.showMessage(SelectFriendActivity.this, R.string.gl_gamerecommendwarning);
					break;
				}
				// Each id and name is followed by a comma, so friends 12 and 34 give "12,34,", the
				// same layout that initMap parses.
				String returnids = "";
				String returnnames = "";
				Iterator iter = friends.iterator();
				while (iter.hasNext()) {
					User user = (User) iter.next();  
					returnids += user.getUserid();
					returnids += ",";
					returnnames += user.getNickname();
					returnnames += ",";
				}
				
				Intent it = getIntent();
				it.putExtra("userid", returnids);
				it.putExtra("username", returnnames);
				setResult(RESULT_OK, it);
				finish(); 
				break;
			}
		}
	};
}
