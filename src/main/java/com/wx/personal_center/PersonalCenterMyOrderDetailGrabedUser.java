/*
 * Shows one repair order to the user who placed it and lets that user submit feedback on it:
 * amount paid, payment method, whether it was repaired, a score and free text. onCreate binds the
 * views, sets form defaults and attaches the submit handler. It then loads the order named by the
 * "orderId" intent extra and fills the page from it. For a completed order the form becomes
 * read-only and the submit button is hidden. Next it fetches the assigned worker by the order's
 * repairManUid to fill in the worker's name, avatar, rating, company and phone. Back navigation
 * returns to the user's order list or the worker list, depending on the current mode.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.AsyncImageLoader;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;
import com.wx.worker.WorkerRepairListMode;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterMyOrderDetailGrabedUser extends Activity {
	TextView name = null;
	RatingBar worker_score_ratingBar = null;
	ImageView callImageView = null;
	TextView mobileTextView = null;
	TextView workerCompany = null;
	TextView userCompany= null;
	TextView servicePart=null;
	TextView content=null;
	TextView address=null;
	TextView time=null;
	TextView orderStatus=null;
	/**
	 * Read from the launching intent's extras, so this screen requires an "orderId" extra; it is
	 * used both to load the order and to submit feedback.
	 */
	String orderId = null;
	Button bottombtn = null;
	/**
	 * Set from the order's "repairManUid" once the order loads, then used to look up the worker's
	 * profile.
	 */
	String rmUid = null;
	/**
	 * Filled from the worker profile; the avatar click handler reads this field when clicked, so
	 * it holds the value from the most recent load.
	 */
	String rmid = null;
	ImageView avatar = null;
	RatingBar feedback_ratingBar = null;
	RadioGroup repaired = null;
	RadioButton repaired_yes = null;
	RadioButton repaired_no = null;
	RadioGroup pay_status = null;
	RadioButton pay_online = null;
	RadioButton pay_offline = null;
	EditText moneyedit = null;
	/**
	 * repaired1 and pay_status1 are looked up only for completed orders, where they replace the
	 * radio groups with plain text.
	 */
	TextView repaired1 = null;
	TextView pay_status1 = null;
	EditText feeback_content = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将当前Activity添加到Activity控制器中
		Utils.addActivity(this);
		// 初始化界面
		Utils.initFrame(this, "维修单详情",
				R.layout.personal_center_order_detail_user_grabed_activity);
		// 获取维修订单ID
	    orderId = getIntent().getExtras().getString("orderId");
		
		// 关联控件的初始化
		{
			name = (TextView)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_name_txt);
			worker_score_ratingBar = (RatingBar)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_worker_score_ratingbar);
			callImageView = (ImageView)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_call_worker_imageview);
			mobileTextView = (TextView)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_mobile_text);
			workerCompany  = (TextView)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_worker_conpany_text);
			avatar =(ImageView)findViewById(
					R.id.personal_center_intrduce_worker_avatar);			
			
			orderStatus = (TextView)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_order_condition_text);
			servicePart = (TextView)findViewById(
				R.id.personal_center_order_detail_user_grabed_activity_servicePart_text);
			userCompany = (TextView)findViewById(
				R.id.personal_center_order_detail_user_grabed_activity_user_company_text);
			content = (TextView)findViewById(
				R.id.personal_center_order_detail_user_grabed_activity_content_text);
			address = (TextView)findViewById(
				R.id.personal_center_order_detail_user_grabed_activity_address_text);
			time = (TextView)findViewById(
				R.id.personal_center_order_detail_user_grabed_activity_apply_time_text);
			
			repaired = (RadioGroup)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_repaird);
			repaired_yes = (RadioButton)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_repaird_yes);
			repaired_no = (RadioButton)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_repaird_no);
			// Defaults for the form: a user who submits without touching the radio groups reports
			// the order as repaired and paid offline.
			repaired_yes.setChecked(true);
			
			pay_status = (RadioGroup)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_paystatus);
			pay_online = (RadioButton)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_online);
			pay_offline = (RadioButton)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_offline);
			pay_offline.setChecked(true);
			
			feedback_ratingBar = (RatingBar)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_score_ratingbar);
			moneyedit = (EditText)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_money);
			feeback_content = (EditText)findViewById(
					R.id.personal_center_order_detail_user_grabed_activity_feedback);
			
			bottombtn = (Button)findViewById(
					R.id.frame_bottom_btn);
			bottombtn.setText("提交");
			// The shared frame's bottom button doubles as the submit button; completed orders hide
			// it again after loading.
			bottombtn.setVisibility(View.VISIBLE);
			//设置提交按钮被按时候的监听事件
			bottombtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An amount is the only required field; with no text or an empty string the
					// user gets a prompt and nothing is sent.
					if(moneyedit.getText()!= null){
						// The score sent with the feedback is the rating cast to int, which
						// truncates, so a rating of 3.5 is sent as "3".
						String money = moneyedit.getText().toString();
						if(money== null || money.isEmpty() || money.equals("")){
							Toast.makeText(PersonalCenterMyOrderDetailGrabedUser.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
						}
						else{
						//1.首先获取必要的参数数据
							int score = (int)feedback_ratingBar.getRating();
						//2.调用后台接口提交献给订单的反馈数据
							UserParser.sendOrderFeedbackUser(money, orderId, pay_offline.isChecked(), String.valueOf(score), 
									repaired_yes.isChecked(),feeback_content.getText().toString());

						//3.支付功能的实现
							try {
								// With online payment chosen, the feedback is sent first and then
								// an external payment app is opened by package name. If that app
								// is not installed, getLaunchIntentForPackage returns null and
								// startActivity throws. The empty catch lets the flow continue to
								// the toast and finish either way.
								if(!pay_offline.isChecked()){
									Intent intent = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
									 startActivity(intent);
								}
							} catch (Exception e) {}
					    //4.提示成功并结束当前页面
							Toast.makeText(PersonalCenterMyOrderDetailGrabedUser.this,"订单反馈完成", Toast.LENGTH_SHORT).show();
							// Closes this screen right after the success toast, so the user
							// returns to whatever activity is below it.
							finish();

						}
					}
					else{
						Toast.makeText(PersonalCenterMyOrderDetailGrabedUser.this, "请输入支付金额", Toast.LENGTH_SHORT).show();

					}

				}
			});
		}
		// 通过订单编号，获取维修单信息并绑定数据
				{
					// before() returns the order as a JSON string, or null when UserParser cannot
					// fetch it. after() receives that string, so a null result skips all view
					// binding.
					AsyncJsonLoader jsonLoader = new AsyncJsonLoader();
					jsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback() {
						
						@Override
						public String before() {
							JSONObject jsonObject = UserParser.getOneOrder(orderId);
							if (jsonObject == null) {
								return null;
							} else
								return jsonObject.toString();
						}
						
						@Override
						public void after(String result) {
							if (result != null) {
								JSONObject jsonObject = null;
								try {
									// If parsing fails, jsonObject stays null and the whole
									// binding block is skipped.
									jsonObject = new JSONObject(result);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (jsonObject != null) {
									servicePart.setText(HttpUtils.getJsonValue(jsonObject, "servicePart"));
									userCompany.setText(HttpUtils.getJsonValue(jsonObject, "requestCompany"));
									content.setText(HttpUtils.getJsonValue(jsonObject, "condition"));
									address.setText(HttpUtils.getJsonValue(jsonObject, "address"));
									
									rmUid = HttpUtils.getJsonValue(jsonObject,
											"repairManUid");
									//时间格式的统一
									String s = DateFormat.format("yyyy-MM-dd HH:mm",
											Long.valueOf(HttpUtils.getJsonValue(
													jsonObject, "applyTime"))
													.longValue()).toString();
									// DateFormat.format treats applyTime as milliseconds since the
									// epoch and renders it in the device's time zone, for example
									// "2020-03-05 14:07".
									time.setText(s);
									
								
									// 获取订单状态
									String ordertatusString = HttpUtils.getJsonValue(
											jsonObject,
											"status");
									// Status mapping: ACCEPTED is shown as grabbed, either
									// COMPLETE_* status as finished, and any other value as not
									// yet grabbed.
									if (ordertatusString.equals("ACCEPTED")) {
										orderStatus.setText("已抢");
									} else if (ordertatusString
											.equals("COMPLETE_REPAIRED")
											|| ordertatusString
													.equals("COMPLETE_NOT_REPAIRED")) {
										orderStatus.setText("完成");
										// 获取评分并进行设置，并无法用户评分
										String scoreString = HttpUtils
												.getJsonValue(jsonObject, "score");
										// Shows the score the user already gave; the next three
										// calls make the bar display-only so it cannot be changed.
										feedback_ratingBar.setRating(Float
												.valueOf(scoreString));
										feedback_ratingBar.setClickable(false);
										feedback_ratingBar.setFocusable(false);
										feedback_ratingBar.setIsIndicator(true);
										
										//隐藏repaired的radioGroup的选项
										repaired.setVisibility(View.GONE);
										//隐藏pay_status的radioButton的选项
										pay_status.setVisibility(View.GONE);
										//显示pay_status1
										pay_status1 = (TextView)findViewById(
												R.id.personal_center_order_detail_user_grabed_activity_paystatus1);
										
										String pay = HttpUtils.getJsonValue(jsonObject,"payMethod");
										// Only the exact value "OFFLINE" shows offline payment;
										// any other payMethod value shows online payment.
										if(pay.equals("OFFLINE")){
											pay_status1.setText("线下支付");
										}
										else{
											pay_status1.setText("线上支付");
										}
										pay_status1.setVisibility(View.VISIBLE);
										
										String repairedStatus_string = HttpUtils.getJsonValue(jsonObject,"status");
										repaired1 = (TextView)findViewById(R.id.personal_center_order_detail_user_grabed_activity_repaird1);
										// The raw status text is set here only briefly; the check
										// just below replaces it with repaired or not repaired.
										repaired1.setText(repairedStatus_string);
										TextView score_title = (TextView)findViewById(R.id.personal_center_order_detail_user_grabed_activity_score_title);
										score_title.setText("评价");
										if(repairedStatus_string.equals("COMPLETE_REPAIRED")){
											repaired1.setText("已修缮");
										}else{
											repaired1.setText("未修缮");
										}
										repaired1.setVisibility(View.VISIBLE);

										// Hiding the submit button means a completed order cannot
										// be sent feedback twice from this screen.
										bottombtn.setVisibility(View.GONE);
										
										
										feeback_content.setText(HttpUtils.getJsonValue(jsonObject, "userFeedback"));
										feeback_content.setClickable(false);
										feeback_content.setFocusable(false);
										
										// The stored amount and feedback text are shown in their
										// EditTexts, made non-focusable so they act as read-only
										// displays.
										moneyedit.setText(HttpUtils.getJsonValue(jsonObject, "amount"));
										moneyedit.setClickable(false);
										moneyedit.setFocusable(false);
										
										
									} else {
										orderStatus.setText("未抢");
									}
									
									// jsonObject is reused for the worker profile. This lookup
									// runs for every status, using the repairManUid read from the
									// order.
									jsonObject = UserParser.getWorkerInfoWithUID(rmUid);
									if(jsonObject == null){
										// Uses the application context held by HttpUtils rather
										// than this activity for the failure toast.
										Toast.makeText(HttpUtils.applicationContext, "获取师傅信息失败", Toast.LENGTH_SHORT).show();
									}
									else{
										//设置师傅姓名
										 name.setText(HttpUtils.getJsonValue(jsonObject, "uname"));
										
										 rmid = HttpUtils.getJsonValue(jsonObject, "rmid"); 
										//绑定个人头像的监听函数（能够进入到师傅的资料界面）
										avatar.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												//将师傅的rmid传递给下一个界面，以便读取师傅的资料
												Intent intent = new Intent(PersonalCenterMyOrderDetailGrabedUser.this,
															PersonalCenterIntroduceWorker.class);
												// The worker profile screen receives the worker's
												// rmid, not the rmUid that is logged below.
												intent.putExtra("rmid", rmid);
												Log.e("", "personal_center_ddetail_grabed user rmUid = "+rmUid);
												startActivity(intent);
											}
										});
										//加载头像
										AsyncImageLoader imageLoader = new com.wx.utils.AsyncImageLoader();
										// The avatar URL is HttpUtils.PATH followed by the
										// profile's relative "avatarPath". The position argument 0
										// is passed back to the callback unchanged, which ignores
										// it.
										imageLoader.loadDrawable(HttpUtils.PATH+HttpUtils.getJsonValue(jsonObject, "avatarPath"), 0, new com.wx.utils.AsyncImageLoader.ImageCallback() {
											
											@Override
											public void imageLoaded(Drawable imageDrawable, String imageUrl,
													int position) {
												avatar.setImageDrawable(imageDrawable);
												
											}
										});
										//设置评分
										String score = HttpUtils.getJsonValue(jsonObject, "score");
										// Guards against a missing score, including the literal
										// string "null", which Float.valueOf would fail to parse.
										if(score != null && !score.isEmpty() && !score.equals("null") && !score.equals("")){
											worker_score_ratingBar.setRating(Float
													.valueOf(HttpUtils.getJsonValue(
															jsonObject, "score")));
										}

										
										//设置公司名称
										workerCompany.setText(HttpUtils.getJsonValue(jsonObject, "company"));
										
										//设置电话号码
										final String mobilenum = HttpUtils.getJsonValue(jsonObject, "mobile");
										// mobilenum is final so the call button's listener can
										// capture it.
										mobileTextView.setText(mobilenum);
										
										// 绑定联系电话的事件，使其能够拨打电话
										callImageView.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												// ACTION_CALL places the call directly instead of
												// opening the dialer, which Android allows only when
												// the app holds the CALL_PHONE permission.
												Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mobilenum));
												startActivity(intent);
											}
										});
										
										
										
									}
								}
							}
						}
					});
				}

	}
	
	@Override
	public void onBackPressed() {
		Intent intent;
		// Back always starts a fresh list activity and then finishes this one. In user mode it
		// goes to the user's order list; otherwise it goes to the worker repair list.
		if (Utils.isUserMode()) {
			intent = new Intent(PersonalCenterMyOrderDetailGrabedUser.this,
					PersonalCenterMyOrderListUser.class);
		} else {
			intent = new Intent(PersonalCenterMyOrderDetailGrabedUser.this,
					WorkerRepairListMode.class);
		}
		startActivity(intent);
		finish();

	}



}
