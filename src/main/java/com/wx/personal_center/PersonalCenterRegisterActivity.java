/*
 * Collects registration details, asks the server for a verification code, and posts the form as
 * JSON. Utils.isUserMode() chooses between two variants. When it is false, the screen shows the
 * service-year and good-at fields with their dividers, requires them, adds them to the JSON, and
 * posts to the repairman path; otherwise it posts to the user path. The terms checkbox starts
 * checked and must stay checked for the form to be sent. Any non-null server reply is treated as
 * success and closes the screen.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterRegisterActivity extends Activity{
	EditText phoneNum=null;
	EditText checkCode=null;
	EditText nikyname=null;
	EditText password=null;
	EditText company=null;
	EditText address=null;
	EditText serviceYear=null;
	EditText goodAt=null;
	Button regisiterButton=null;//确认注册
	Button get_check_codeButton=null;//获得验证码
	TextView rules=null;
	CheckBox checkBox=null;
	
	View dividerView1;
	View dividerView2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "用户注册", R.layout.personal_center_register1_activity);
		
		phoneNum=(EditText) findViewById(R.id.personal_center_register1_activity_phone_num_edit);
		checkCode=(EditText) findViewById(R.id.personal_center_register1_activity_check_code_edit);
		nikyname=(EditText) findViewById(R.id.personal_center_register1_activity_niky_name_edit);
		password=(EditText) findViewById(R.id.personal_center_register1_activity_password_edit);
		company=(EditText) findViewById(R.id.personal_center_register1_activity_company_edit);
		address=(EditText) findViewById(R.id.personal_center_register1_activity_niky_adress_edit);
	
		
		checkBox=(CheckBox) findViewById(R.id.personal_center_register1_activity_checkbox);
		checkBox.setChecked(true);
		// serviceYear and goodAt are only looked up in this branch and stay null in user mode.
		// Every later read of them sits behind the same isUserMode test.
		if(!Utils.isUserMode())//如果是维修人员，则显示相关信息
		{
			serviceYear=(EditText) findViewById(R.id.personal_center_register1_activity_service_year);
			serviceYear.setVisibility(View.VISIBLE);
			goodAt=(EditText) findViewById(R.id.personal_center_register1_activity_good_at);
			goodAt.setVisibility(View.VISIBLE);
			dividerView1=findViewById(R.id.personal_center_register1_activity_divider1);
			dividerView1.setVisibility(View.VISIBLE);
			dividerView2=findViewById(R.id.personal_center_register1_activity_divider2);
			dividerView2.setVisibility(View.VISIBLE);
			
		}
		
		rules=(TextView) findViewById(R.id.personal_center_register1_activity_rules);
		rules.setText("《微修应用注册条款》");
		// Opens the terms page with ACTION_VIEW, so an external app such as a browser handles it.
		rules.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();        
			     intent.setAction("android.intent.action.VIEW");    
			     Uri content_url = Uri.parse("http://www.app-service.example:8080/WebPro/registNotice.jsp");   
			     intent.setData(content_url);  
			     startActivity(intent);
				
			}
		});
		
		regisiterButton=(Button) findViewById(R.id.frame_bottom_btn);
		regisiterButton.setText("注册");
		regisiterButton.setVisibility(View.VISIBLE);
		
		
		
		get_check_codeButton=(Button) findViewById(R.id.personal_center_register1_activity_get_check_code_btn);
		
		
		regisiterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!checkBox.isChecked())
				{
					Toast.makeText(PersonalCenterRegisterActivity.this, "请您遵守微修应用注册条款", Toast.LENGTH_LONG).show();
				}else
				{
					// The values are not trimmed, so a field holding only spaces passes the
					// emptiness checks below.
					String phoneNums=phoneNum.getText().toString();
					String checkCodes=checkCode.getText().toString();
					String niknames=nikyname.getText().toString();
					String passwords=password.getText().toString();
					String companys=company.getText().toString();
					String addresss=address.getText().toString();
					String serviceYears=null;
					String goodAts=null;
					if(!Utils.isUserMode())
					{
						serviceYears=serviceYear.getText().toString();
						goodAts=goodAt.getText().toString();
					}
						
					// All six common fields must be non-empty. The extra pair is checked only
					// after these pass, and both failures show the same toast.
					if((phoneNums==null)||(phoneNums.equals(""))||(checkCodes==null)||(checkCodes.equals(""))||(niknames==null)||(niknames.equals(""))||(passwords==null)||(passwords.equals(""))||(companys==null)||(companys.equals(""))||(addresss==null)||(addresss.equals("")))
					{
						Toast.makeText(PersonalCenterRegisterActivity.this, "请填写相关信息", Toast.LENGTH_LONG).show();
					}else if(!Utils.isUserMode()&&((serviceYears==null)||(serviceYears.equals(""))||(goodAts==null)||(goodAts.equals(""))))
					{
						Toast.makeText(PersonalCenterRegisterActivity.this, "请填写相关信息", Toast.LENGTH_LONG).show();
						
					}
					else
					{
						// The JSON keys differ from the view names: the nickname goes out as
						// "uname" and the check code as "vcode". The values are read again from
						// the views, so they equal the strings checked above.
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("uname", nikyname.getText().toString());
							jsonObject.put("mobile", phoneNum.getText().toString());
							jsonObject.put("password", password.getText().toString());
							jsonObject.put("company", company.getText().toString());
							jsonObject.put("address", address.getText().toString());
							jsonObject.put("vcode", checkCode.getText().toString());
							if(!Utils.isUserMode())
							{
								jsonObject.put("serviceYear", serviceYear.getText().toString());
								jsonObject.put("goodAt", goodAt.getText().toString());
								
								
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String resultString;
						String urlString=null;
						if(Utils.isUserMode())
						{
							urlString="/mobile/create/profile/user";
						}else
						{
							urlString="/mobile/create/profile/repairman";
						}
						// Only a null reply counts as failure. The contents of a non-null reply
						// are not examined before "注册成功" is shown.
						resultString=HttpUtils.sendPostMsgJson(jsonObject, urlString);
						if(resultString==null)
						{
							Toast.makeText(PersonalCenterRegisterActivity.this, "注册失败，服务器抽筋", Toast.LENGTH_LONG).show();
						}else
						{
							Toast.makeText(PersonalCenterRegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
							finish();
						}
						
					}
				}
				
				
			}
		});
		get_check_codeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if((phoneNum.getText().toString()==null)||(phoneNum.getText().toString().isEmpty()))
				{
					Toast.makeText(PersonalCenterRegisterActivity.this, "请填写手机号码", Toast.LENGTH_LONG).show();
				}else
				{
					// The request goes out only when the phone field is non-empty. A false result
					// shows no message, and the button stays enabled for another try.
					boolean isReponseSucs=UserParser.getVcode(phoneNum.getText().toString());
					if(isReponseSucs)
					{
						Toast.makeText(PersonalCenterRegisterActivity.this, "验证码发送成功", Toast.LENGTH_LONG).show();
					}
					
				}
				
				
			}
		});
		
		
		
	}

}
