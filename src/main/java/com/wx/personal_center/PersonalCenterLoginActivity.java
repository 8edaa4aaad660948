/*
 * Login screen. onCreate prefills the phone and password fields from the stored "remember-num" and
 * "remember-pass" values, then wires three actions. Login checks that both fields are filled and
 * the network is up, then calls UserParser.login with the device's ANDROID_ID. On success it
 * updates the remembered values according to the checkbox, stores the credentials under "num" and
 * "pass", closes, and calls Utils.setTag when a token is present. Register and forget-password
 * each open their own screen and finish this one, so Back does not return here.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.Utils;

/*
 * 登陆界面
 */
public class PersonalCenterLoginActivity extends Activity {
	
	EditText phoneNum = null;
	EditText password = null;
	Button loginButton = null;
	TextView regisiterButton = null;
	Button forgetPassword = null;
	CheckBox remember = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.addActivity(this);
		Utils.initFrame(this, "登陆", R.layout.personal_center_login_activity);
		
		//手机号码和密码框
		phoneNum = (EditText) findViewById(R.id.personal_center_login_activity_phone_num_edit);
		password = (EditText) findViewById(R.id.personal_center_login_activity_password_edit);
		// loadString is given "" as the default, so on first use both fields start empty.
		phoneNum.setText(UserParser.loadString(this, "remember-num", ""));
		password.setText(UserParser.loadString(this, "remember-pass", ""));
		//记住密码
		remember = (CheckBox) findViewById(R.id.personal_center_login_activity_remeber_password_checkbutton);
		
		//登录按钮
		loginButton = (Button) findViewById(R.id.personal_center_login_activity_login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			//登陆
			@Override
			public void onClick(View v) {
				String num = phoneNum.getText().toString();
				String pass = password.getText().toString();
				
				// If either field is empty, the prompt is shown and no request is sent.
				if(num == null || pass == null || num.equals("") || pass.equals("")){
					Toast.makeText(PersonalCenterLoginActivity.this, "请输入手机号和密码", Toast.LENGTH_LONG).show();
				} else {
					// 检测网络是否通畅
					if (!Utils.isNetworkConnected(PersonalCenterLoginActivity.this)) {
						Toast.makeText(
								PersonalCenterLoginActivity.this,
								"亲，你的网络貌似不太通畅哦～，没有办法登陆哦～",
								Toast.LENGTH_LONG).show();
						return;
					}
					
					// The variable named IMEI holds Settings.Secure.ANDROID_ID, which is passed to
					// login as the device identifier.
					String IMEI = Settings.Secure.getString(getContentResolver(),
							Settings.Secure.ANDROID_ID);
					// The login result alone decides between storing the credentials and showing
					// the error toast.
					if(UserParser.login(PersonalCenterLoginActivity.this, num, pass, IMEI, true)) {
						if(remember.isChecked()){
							UserParser.saveString(PersonalCenterLoginActivity.this, "remember-num", num);
							UserParser.saveString(PersonalCenterLoginActivity.this, "remember-pass", pass);
						} else {
							// With the box unchecked, the remembered values are reset to "", so
							// the next visit shows empty fields.
							UserParser.saveString(PersonalCenterLoginActivity.this, "remember-num", "");
							UserParser.saveString(PersonalCenterLoginActivity.this, "remember-pass", "");
						}
						
						// These keys are written on every successful login whatever the checkbox
						// says; they are separate from the prefill keys above.
						UserParser.saveString(PersonalCenterLoginActivity.this, "num", num);
						UserParser.saveString(PersonalCenterLoginActivity.this, "pass", pass);

						// finish() only schedules the close, so the setTag call below still runs
						// with this activity as its context.
						PersonalCenterLoginActivity.this.finish();
						// setTag runs only when login has left a non-empty TOKEN.
						if(UserParser.TOKEN != null && !UserParser.TOKEN.isEmpty() && !UserParser.TOKEN.equals("")){
							Utils.setTag(PersonalCenterLoginActivity.this);
						}
					} else {
						Toast.makeText(PersonalCenterLoginActivity.this, "用户名密码出错", Toast.LENGTH_LONG).show();
					}
					
				}
			}
		});

		//注册
		regisiterButton = (TextView) findViewById(R.id.frame_button);
		regisiterButton.setVisibility(View.VISIBLE);
		regisiterButton.setText("注册");
		regisiterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterLoginActivity.this, PersonalCenterRegisterActivity.class);
				startActivity(intent);
				PersonalCenterLoginActivity.this.finish();
			}
		});
		
		//忘记密码
		forgetPassword = (Button) findViewById(R.id.personal_center_login_activity_forget_password_btn);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalCenterLoginActivity.this, PersonalCenterForgetPassword.class);
				startActivity(intent);
				PersonalCenterLoginActivity.this.finish();
			}
		});
	}
}
