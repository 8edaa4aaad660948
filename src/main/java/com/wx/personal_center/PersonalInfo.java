/*
 * Shows one person's profile (name, id, company, address and avatar) and lets the viewer edit the
 * text fields or move on to the photo screen. onCreate wires the views, then starts an
 * AsyncJsonLoader whose before() fetches the profile as a JSON string and whose after() fills the
 * views and the fields avatarPath, rmidString and goodAt. Those fields are shared with the click
 * listeners, so the avatar and certification buttons send whatever values the load has stored by
 * the time they are pressed, which is null before it finishes. Utils.isUserMode() decides both the
 * data source and which buttons appear.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfo extends Activity{

	ImageView personal_center_info_image = null;
	TextView personal_center_info_niky_name_text = null;
	TextView personal_center_info_weixiu_id = null;
	EditText personal_center_info_original_password_edit = null;
	EditText personal_center_info_new_password_edit = null;
	EditText personal_center_info_company_edit = null;
	EditText personal_center_info_address_edit = null;
	Button personal_center_info_confirm_btn = null;
	Button personal_center_info_confirm_accreditation = null;
	/**
	 * Filled by the load's after(); rmidString and goodAt are filled only outside user mode, so in
	 * user mode they stay null.
	 */
	String avatarPath = null;
	String uid = null;
	String rmidString = null;
	String goodAt = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "个人信息", R.layout.personal_center_info_activity);
		personal_center_info_image = (ImageView) findViewById(R.id.personal_center_info_image);
		personal_center_info_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfo.this, PersonalInfoUploadImage.class);
				if (!Utils.isUserMode()) {
					intent.putExtra("rmid", rmidString);
				}
				PersonalInfo.this.startActivity(intent);
				// Because this screen is finished here, leaving the photo screen does not return
				// to it.
				PersonalInfo.this.finish();
			}
		});
		personal_center_info_weixiu_id = (TextView) findViewById(R.id.personal_center_info_weixiu_id);
		Bundle bundle = this.getIntent().getExtras();
		// With no extras the logged-in id in UserParser.UID is shown. With extras the "uid" entry
		// is used, which is null if the caller left it out.
		if (bundle == null) {
			uid = UserParser.UID;
		} else {
			uid = bundle.getString("uid");
		}
		personal_center_info_weixiu_id.setText(uid);
		personal_center_info_niky_name_text = (TextView) findViewById(R.id.personal_center_info_niky_name_edit);
		personal_center_info_company_edit = (EditText) findViewById(R.id.personal_center_info_company_edit);
		personal_center_info_address_edit = (EditText) findViewById(R.id.personal_center_info_address_edit);
		personal_center_info_confirm_btn = (Button) findViewById(R.id.frame_bottom_btn_left);
		personal_center_info_confirm_btn.setVisibility(View.VISIBLE);
		personal_center_info_confirm_btn.setText("确定");
		// The certification button on the right appears only outside user mode. In user mode the
		// field stays null and gets no listener.
		if (!Utils.isUserMode()) {
			personal_center_info_confirm_accreditation = (Button) findViewById(R.id.frame_bottom_btn_right);
			personal_center_info_confirm_accreditation.setVisibility(View.VISIBLE);
			personal_center_info_confirm_accreditation.setText("认证");
			personal_center_info_confirm_accreditation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PersonalInfo.this, PersonalInfoUploadImage.class);
					if (!Utils.isUserMode()) {
						intent.putExtra("rmid", rmidString);
					}
					// Unlike the avatar tap, this keeps the current screen open and tells the
					// photo screen to show the goodAt editor and send a certification.
					intent.putExtra("isRenZheng", true);
					intent.putExtra("goodAt", goodAt);
					PersonalInfo.this.startActivity(intent);
				}
			});
		}
		AsyncJsonLoader asyncJsonLoader = new AsyncJsonLoader();
		asyncJsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback() {
			@Override
			public String before() {
				String str = null;
				// User mode asks the server for the profile with the stored token. The other mode
				// reuses the JSON object UserParser returns for this uid and leaves str null when
				// there is none.
				if (Utils.isUserMode()) {
					str = HttpUtils.sendGetMsg(null,
							"/mobile/load/profile/" + uid + "?token=" + UserParser.TOKEN + "&roleType=NORMAL_USER",
							HttpUtils.CONTENT_TYPE_JSON);
				} else {
					JSONObject userObject = UserParser.getWorkerInfoWithUID(uid);
					if (userObject != null) {
						str = userObject.toString();
					}
				}
				return str;
			}

			@Override
			public void after(String result) {
				if (result == null || result.equals("")) {
					Toast.makeText(HttpUtils.applicationContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only the server response wraps the profile, as {"data":{"user":{...}}}.
						// The worker object already is the profile, so it is read as is.
						if (Utils.isUserMode()) {
							jsonObject = jsonObject.getJSONObject("data");
							jsonObject = jsonObject.getJSONObject("user");
						}
						personal_center_info_niky_name_text.setText(HttpUtils.getJsonValue(jsonObject, "uname"));
						personal_center_info_company_edit.setText(HttpUtils.getJsonValue(jsonObject, "company"));
						personal_center_info_address_edit.setText(HttpUtils.getJsonValue(jsonObject, "address"));
						avatarPath = HttpUtils.getJsonValue(jsonObject, "avatarPath");
						if (!Utils.isUserMode()) {
							rmidString = HttpUtils.getJsonValue(jsonObject, "rmid");
							goodAt = HttpUtils.getJsonValue(jsonObject, "goodAt");
						}
						personal_center_info_image.setImageBitmap(HttpUtils.getNetBitmap(avatarPath));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		personal_center_info_confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the three edited texts. The boolean that UserParser.updateUserInfo returns
				// picks the success or failure toast, and nothing is reloaded.
				if (UserParser.updateUserInfo(UserParser.UID,
						personal_center_info_niky_name_text.getText().toString(),
						personal_center_info_company_edit.getText().toString(),
						personal_center_info_address_edit.getText().toString())) {
					Toast.makeText(PersonalInfo.this, "用户信息更新成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PersonalInfo.this, "用户信息更新失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
