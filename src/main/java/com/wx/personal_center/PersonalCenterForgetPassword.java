/*
 * Runs the password reset screen. One button asks the server to send a verification code to the
 * entered phone number. The other checks the phone, code and two new password fields, then submits
 * the reset through UserParser.resetPassword. Only a successful reset opens the login screen and
 * closes this one.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.Utils;

public class PersonalCenterForgetPassword extends Activity{
	EditText phonenumEditText = null;
	EditText checkCodeEditText = null;
	Button getCheckCodeButton = null;
	Button nextStepButton = null;
	
	EditText newPasswordEditText = null;
	EditText repeatNewPasswordEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "忘记密码", R.layout.personal_center_forget_password_activity);
		
		phonenumEditText = (EditText) findViewById(R.id.personal_center_forget_password_activity_phonenum_edit);
		checkCodeEditText = (EditText) findViewById(R.id.personal_center_forget_password_activity_check_code_edit);
		newPasswordEditText = (EditText) findViewById(R.id.personal_center_forget_password_activity_new_password_edit);
		repeatNewPasswordEditText = (EditText) findViewById(R.id.personal_center_forget_password_activity_repeat_new_password_edit);
		
		getCheckCodeButton = (Button) findViewById(R.id.personal_center_forget_password_activity_get_check_code_btn);
		nextStepButton = (Button) findViewById(R.id.personal_center_forget_password_activity_next_step_btn);
		
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs are trimmed, so a field holding only spaces counts as empty.
				String phoneNumString = phonenumEditText.getText().toString().trim();
				String checkCodeString = checkCodeEditText.getText().toString().trim();
				// Phone and code are checked first. A form missing both the phone and a password
				// shows only the phone-and-code message.
				if(phoneNumString == null || phoneNumString.equals("") || checkCodeString == null || checkCodeString.equals("")){
					Toast.makeText(PersonalCenterForgetPassword.this, "请输入手机号和验证码", Toast.LENGTH_LONG).show();
					return;
				}
				
				String newPasswordString = newPasswordEditText.getText().toString().trim();
				String repeatPasswordString = repeatNewPasswordEditText.getText().toString().trim();
				// Both password fields must be non-empty before they are compared. For example,
				// "abc" and "abd" pass this check and are then rejected as a mismatch.
				if(newPasswordString == null || newPasswordString.equals("") || repeatPasswordString == null || repeatPasswordString.equals("")){
					Toast.makeText(PersonalCenterForgetPassword.this, "请输入密码", Toast.LENGTH_LONG).show();
					return;
				}
				if(newPasswordString.equals(repeatPasswordString) == false){
					Toast.makeText(PersonalCenterForgetPassword.this, "两次输入不一致，请重新输入", Toast.LENGTH_LONG).show();
				}else{
					// The screen moves on to login only after the reset succeeded; on a failure it
					// stays open with what was entered.
					if(UserParser.resetPassword(checkCodeString, newPasswordString, phoneNumString)){
						Toast.makeText(PersonalCenterForgetPassword.this, "密码重置成功", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(PersonalCenterForgetPassword.this, PersonalCenterLoginActivity.class);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(PersonalCenterForgetPassword.this, "密码重置失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		getCheckCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check does not trim, unlike the next-step handler. A phone field of "  "
				// passes here and is sent as is.
				if(phonenumEditText.getText().toString() == null || phonenumEditText.getText().toString().isEmpty()){
					Toast.makeText(PersonalCenterForgetPassword.this, "请填写手机号码", Toast.LENGTH_LONG).show();
				}else{
					// Only a true result shows a message. A false result leaves the screen silent.
					if(UserParser.getVcodeForgetPass(phonenumEditText.getText().toString())){
						Toast.makeText(PersonalCenterForgetPassword.this, "验证码发送成功", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}
}
