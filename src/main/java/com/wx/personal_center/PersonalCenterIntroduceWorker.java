/*
 * Shows a repair worker's profile with call, collect and message actions. onCreate builds the
 * frame, initWidgets binds the views and registers this activity as the click listener for the
 * three bottom buttons, and an asynchronous loader fetches the profile for the "rmid" extra. The
 * after() callback fills the views and also sets the fields number and userId, which onClick reads
 * later: call dials number, collect sends a collect request for userId, and message opens a chat
 * with userId. Until that response is parsed, number and userId stay null. Collect and message
 * send a logged-out user (null or empty UserParser.TOKEN) to the login screen.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.AsyncImageLoader;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 个人页 <-- 维修工个人资料
 */
public class PersonalCenterIntroduceWorker extends Activity implements View.OnClickListener {

	private TextView uname_txt;								//维修工名称
	private TextView service_year_txt;						//从业年限
	private RatingBar score;								//星级
	private TextView successrate_txt;						//成功率
	private TextView goodat_txt;							//个人描述
	private TextView cases_txt;								//成功案例
	private ImageView photo;								//维修工照片
	private Button call_btn;								//拨号按钮
	private Button collect_btn;								//收藏按钮
	private Button leave_msg_btn;							//留言按钮
	/**
	 * The account id from the response's "id" field, distinct from repairManId; collect and
	 * message use this one.
	 */
	private String userId = null;
	/**
	 * Read from the "rmid" extra and used only in the profile request path.
	 */
	private String repairManId = null;
	/**
	 * The worker's mobile number from the response; null until the profile is parsed.
	 */
	String number = null;
	/**
	 * Must run after initFrame has set the content layout, because findViewById searches that
	 * layout; it uses the left, center and right frame buttons.
	 */
	private void initWidgets(){
		call_btn = (Button) findViewById(R.id.frame_bottom_btn_left);
		call_btn.setVisibility(View.VISIBLE);
		collect_btn = (Button) findViewById(R.id.frame_bottom_btn_center);
		collect_btn.setVisibility(View.VISIBLE);
		leave_msg_btn = (Button) findViewById(R.id.frame_bottom_btn_right);
		leave_msg_btn.setVisibility(View.VISIBLE);
		
		uname_txt = (TextView) findViewById(R.id.personal_center_intrduce_worker_uname);
		goodat_txt = (TextView) findViewById(R.id.personal_center_intrduce_worker_goodat);
		cases_txt = (TextView) findViewById(R.id.personal_center_intrduce_worker_cases);
		service_year_txt = (TextView) findViewById(R.id.personal_center_intrduce_worker_service_year);
		photo = (ImageView) findViewById(R.id.personal_center_intrduce_worker_photoid);
		score = (RatingBar) findViewById(R.id.personal_center_intrduce_worker_score);
		successrate_txt = (TextView) findViewById(R.id.personal_center_intrduce_worker_successrate);
		
		call_btn.setOnClickListener(this);
		collect_btn.setOnClickListener(this);
		leave_msg_btn.setOnClickListener(this);
	}

	//拨打电话、收藏、留言
	@Override
	public void onClick(View v) {
		// The buttons are told apart by comparing view ids, so the three frame buttons need
		// distinct ids.
		if(v.getId() == call_btn.getId()){
			// ACTION_CALL places the call directly rather than opening the dialer, which on
			// Android needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ number));
			startActivity(intent);
		} else if(v.getId() == collect_btn.getId()){
			if(UserParser.TOKEN == null || UserParser.TOKEN.equals("")){
				Intent intent = new Intent(PersonalCenterIntroduceWorker.this, PersonalCenterLoginActivity.class);
				startActivity(intent);
			} else {
				if(UserParser.sendCollect(userId, HttpUtils.COLLOCTION_TYPE_USER)){
					Toast.makeText(PersonalCenterIntroduceWorker.this, "加好友成功", Toast.LENGTH_SHORT).show();
				}
			}
		} else if(v.getId() == leave_msg_btn.getId()){
			if(UserParser.TOKEN == null || UserParser.TOKEN.equals("")){
				Intent intent = new Intent(PersonalCenterIntroduceWorker.this, PersonalCenterLoginActivity.class);
				
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterIntroduceWorker.this, ChatActivity.class);
				intent.putExtra("id", userId);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.addActivity(this);
		Utils.initFrame(this, "个人页", R.layout.personal_center_introduce_worker);
		
		initWidgets();
		
		//维修工的id
		repairManId = getIntent().getExtras().getString("rmid");
		Log.e("", "personal_center_introduce_worker repairManId = " + repairManId);
		
		AsyncJsonLoader jsonLoader = new AsyncJsonLoader();
		jsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback() {
			@Override
			public String before() {
				return HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + repairManId + "?token=" + UserParser.TOKEN + "&roleType=REPAIR_MAN", HttpUtils.CONTENT_TYPE_JSON);
			}
			
			@Override
			public void after(String resultString) {
				if (resultString == null || resultString.equals("")) {
					Toast.makeText(HttpUtils.applicationContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();			
				} else {
					try {
						// Expects the shape {"data":{"repairman":{...}}}.
						JSONObject jsonObject = new JSONObject(resultString).getJSONObject("data").getJSONObject("repairman");
						
						number = HttpUtils.getJsonValue(jsonObject, "mobile");
						uname_txt.setText(HttpUtils.getJsonValue(jsonObject, "uname"));
						service_year_txt.setText(HttpUtils.getJsonValue(jsonObject, "serviceYear") + "年");
						// The score string is parsed to a float, so "4.5" sets a rating of 4.5.
						score.setRating(Float.valueOf(HttpUtils.getJsonValue(jsonObject, "score")));
						userId = HttpUtils.getJsonValue(jsonObject, "id");
						// successRate is a fraction: "0.876" times 100 gives 87.600, which
						// setScale(0, HALF_UP) rounds to 88, shown as "88%"; an empty value shows
						// "--". BigDecimal keeps the decimal string exact before rounding.
						if (!HttpUtils.getJsonValue(jsonObject, "successRate").equals("")) {
							BigDecimal srate = new BigDecimal(HttpUtils.getJsonValue(jsonObject, "successRate"));
							srate = srate.multiply(new BigDecimal("100"));
							srate = srate.setScale(0, RoundingMode.HALF_UP);
							successrate_txt.setText(srate.toString() + "%");
						} else {
							successrate_txt.setText("--");
						}
						goodat_txt.setText("个人描述：" + HttpUtils.getJsonValue(jsonObject, "goodAt"));
						cases_txt.setText(HttpUtils.getJsonValue(jsonObject, "cases"));
						AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
						Log.e("", "avatar path fuck " + HttpUtils.getJsonValue(jsonObject, "avatarPath"));
						asyncImageLoader.loadDrawable(HttpUtils.PATH + HttpUtils.getJsonValue(jsonObject, "avatarPath"), 0, new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,String imageUrl, int resId) {
								photo.setBackgroundDrawable(imageDrawable);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		
		// Hides the frame's top button, which the login screen shows as its register action.
		findViewById(R.id.frame_button).setVisibility(View.INVISIBLE);
		
	}
}
