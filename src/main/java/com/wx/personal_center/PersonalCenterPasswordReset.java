/*
 * Checks that the two new-password fields, once trimmed, are both non-empty and equal. It then
 * opens PersonalCenterLoginActivity and finishes. The entered password is not sent or stored
 * anywhere by this code.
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
import com.wx.utils.Utils;

public class PersonalCenterPasswordReset extends Activity {
	EditText newPasswordEditText=null;
	EditText repeatNewPasswordEditText=null;
	Button nextStepButton=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "密码重置", R.layout.personal_center_password_reset);
		
		newPasswordEditText=(EditText) findViewById(R.id.personal_center_password_reset_activity_new_password_edit);
		repeatNewPasswordEditText=(EditText) findViewById(R.id.personal_center_password_reset_activity_repeat_new_password_edit);
		nextStepButton=(Button) findViewById(R.id.personal_center_password_reset_activity_next_setup_btn);
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Trimming makes an entry of only spaces count as empty, and it makes " abc "
				// match "abc".
				String newPasswordEditTextString=newPasswordEditText.getText().toString().trim();
				String repeatNewPasswordEditTextString=repeatNewPasswordEditText.getText().toString().trim();
				if((newPasswordEditTextString==null)||(newPasswordEditTextString.equals(""))||(repeatNewPasswordEditTextString==null)||(repeatNewPasswordEditTextString.equals("")))
				{
					Toast.makeText(PersonalCenterPasswordReset.this, "请输入密码", Toast.LENGTH_LONG).show();
				}else if(!newPasswordEditTextString.equals(repeatNewPasswordEditTextString))
				{
					Toast.makeText(PersonalCenterPasswordReset.this, "两次输入不一致，请重新输入", Toast.LENGTH_LONG).show();
				}else
				{
					Intent intent=new Intent(PersonalCenterPasswordReset.this, PersonalCenterLoginActivity.class);
					startActivity(intent);
					// finish removes this screen, so Back from the login screen does not return
					// here.
					finish();
				}
				
				
			}
		});
	}

}
