/*
 * Shows another ordinary user's profile page and lets the viewer collect or message that user.
 * onCreate builds the frame, binds the name, company, address and avatar views, then fetches the
 * profile for the userId passed in the launching Intent. The request runs in the loader's before()
 * step, and after() writes the parsed fields to the views and starts a second asynchronous load
 * for the avatar image. The two bottom buttons share userId: the right one sends a collect request
 * for the user and the left one opens a chat, and both send a logged-out user (null or empty
 * UserParser.TOKEN) to the login screen instead.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.AsyncImageLoader;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人页 <-- 他的个人资料
 */
public class PersonalCenterIntroduceUser extends Activity {
	TextView uname = null;
	TextView company = null;
	TextView address = null;
	ImageView avatar = null;
	/**
	 * Read once from the "userId" extra in onCreate and reused by the profile request and both
	 * button handlers.
	 */
	String userId;
	Button collectionButton;
	Button leaveMsg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.addActivity(this);
		Utils.initFrame(this, "个人页", R.layout.personal_center_introduce_user);
		
		//底部按钮
		collectionButton = (Button) findViewById(R.id.frame_bottom_btn_right);
		collectionButton.setText("加好友");
		collectionButton.setVisibility(View.VISIBLE);
		
		leaveMsg = (Button) findViewById(R.id.frame_bottom_btn_left);
		leaveMsg.setText("留言");
		leaveMsg.setVisibility(View.VISIBLE);
		
		uname = (TextView) findViewById(R.id.personal_center_intrduce_user_uname);
		company = (TextView) findViewById(R.id.personal_center_intrduce_user_company);
		address = (TextView) findViewById(R.id.personal_center_intrduce_user_address);
		avatar = (ImageView) findViewById(R.id.personal_center_intrduce_user_image);
		
		// getExtras() is dereferenced directly, so the launching Intent must carry extras, with
		// the target under "userId".
		userId = getIntent().getExtras().getString("userId");
		
		AsyncJsonLoader asyncJsonLoader = new AsyncJsonLoader();
		asyncJsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback() {
			@Override
			public String before() {
				// The token goes in the query string and roleType is sent as NORMAL_USER; the
				// worker page uses the same path with REPAIR_MAN.
				return HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + userId + "?token=" + UserParser.TOKEN + "&roleType=NORMAL_USER", HttpUtils.CONTENT_TYPE_JSON);
			}
			
			@Override
			public void after(String resultString) {
				// A null or empty response counts as a failed load; the views keep their layout
				// defaults.
				if(resultString == null || resultString.equals("")){
					Toast.makeText(HttpUtils.applicationContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				} else {
					try {
						// Expects the shape {"data":{"user":{...}}}; a missing level throws
						// JSONException, which shows the same failure toast.
						JSONObject jsonObject = new JSONObject(resultString).getJSONObject("data").getJSONObject("user");
						uname.setText(HttpUtils.getJsonValue(jsonObject, "uname"));
						company.setText(HttpUtils.getJsonValue(jsonObject, "company"));
						address.setText(HttpUtils.getJsonValue(jsonObject, "address"));
						
						// The avatar URL is a plain concatenation of HttpUtils.PATH and the
						// avatarPath value, with no separator added.
						String imageUrl = HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "avatarPath");
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						asyncImageLoader.loadDrawable(imageUrl, 0, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl, int resId) {
								avatar.setBackgroundDrawable(imageDrawable);
							}
						});		
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(HttpUtils.applicationContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//收藏
		collectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserParser.TOKEN == null || UserParser.TOKEN.equals("")){
					Intent intent = new Intent(PersonalCenterIntroduceUser.this, PersonalCenterLoginActivity.class);
					startActivity(intent);
				} else {
					// A toast appears only when sendCollect returns true; a false result shows
					// nothing.
					if(UserParser.sendCollect(userId, HttpUtils.COLLOCTION_TYPE_USER)){
						Toast.makeText(PersonalCenterIntroduceUser.this, "加好友成功", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		//留言
		leaveMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 检测网络是否通畅
				if (!Utils.isNetworkConnected(PersonalCenterIntroduceUser.this)) {
					Toast.makeText(
							PersonalCenterIntroduceUser.this,
							"亲，小微无奈的通知您：您断网了，请恢复网络联通后再重试。",
							Toast.LENGTH_LONG).show();
					return;
				}

				if (UserParser.TOKEN == null || UserParser.TOKEN.equals("")) {
					Intent intent = new Intent(PersonalCenterIntroduceUser.this, PersonalCenterLoginActivity.class);

					startActivity(intent);
				} else {
					Intent intent = new Intent(PersonalCenterIntroduceUser.this, ChatActivity.class);
					// ChatActivity reads its target user from the "id" extra.
					intent.putExtra("id", userId);
					startActivity(intent);
				}
			}
		});
	}
}
