/*
 * Shows one repair order to a worker and lets the worker call the customer and send repair
 * feedback. onCreate reads the order id and phone number from the launching intent and fetches the
 * order through UserParser. It fills the text views, then splits the service part on "-" to look
 * up second-level options in UserParser.linkedHashMapServicePart. Up to eight of those options
 * become checkboxes, pre-checked from the confirmed parts. The feedback click later reads
 * checkBoxs and checkboxContext by the same index that setup used.
 */
package com.wx.worker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every piece of state is filled in onCreate, and the two click listeners read it later.
 */
public class WorkerOrderDetail extends Activity {
	private PullToRefreshListView mPullRefreshListView;
	private SimpleAdapter adapter;// 数据适配器
	private Map<String, Object> myOrder;
	private JSONArray jsonArrayLevel0;
	private ArrayList<Map<String, Object>> mMyGroupListItems = new ArrayList<Map<String, Object>>();
	TextView servicePart;// 维修部位
	TextView company;// 报修单位
	TextView content;// 问题描述
	TextView distance;// 距离
	TextView mobile;// 联系电话
	TextView address;// 故障地点
	TextView payStatus;// 支付状态
	EditText result;// 维修结果反馈
	CheckBox[] checkBoxs = new CheckBox[8];// 选择多个维修部位结果的复选框
	String orderId;

	Button call = null;// 报修电话
	Button feedback = null;// 提交反馈

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 添加Activity到堆栈
		Utils.addActivity(this);

		Utils.initFrame(this, "维修单详情", R.layout.repairmen_order_detail_activity);

		// Both extras must be in the intent: orderId picks the order to fetch, and mobile is the
		// number the call button dials.
		orderId = getIntent().getExtras().getString("orderId");
		numString = getIntent().getExtras().getString("mobile");

		servicePart = (TextView) findViewById(R.id.repairman_order_detail_activity_servicePart_text);
		company = (TextView) findViewById(R.id.repairman_order_detail_activity_user_company_txt);
		content = (TextView) findViewById(R.id.repairman_order_detail_activity_content_text);
		mobile = (TextView) findViewById(R.id.repairman_order_detail_activity_apply_mobile_text);
		address = (TextView) findViewById(R.id.repairman_order_detail_activity_address_text);
		distance = (TextView) findViewById(R.id.repairman_order_detail_activity_apply_distance_text);
		result = (EditText) findViewById(R.id.repairman_order_detail_activity_repair_result);
		payStatus = (TextView) findViewById(R.id.repairman_order_detail_activity_pay_status);

		// 一键拨号按钮
		call = (Button) findViewById(R.id.frame_bottom_btn_left);
		call.setVisibility(View.VISIBLE);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 直接拨打电话
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + numString));
				startActivity(intent);
			}
		});

		// 提交反馈
		feedback = (Button) findViewById(R.id.frame_bottom_btn_right);
		feedback.setText("提交反馈");
		feedback.setVisibility(View.VISIBLE);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String servicepartString = "";
				for (int i = 0; i < 8; i++) {
					// Slots past the end of level2 hold null, so this check skips boxes that were
					// never given a label.
					if (checkboxContext[i] != null && !checkboxContext[i].isEmpty() && !checkboxContext[i].equals("")) {
						if (checkBoxs[i].isChecked()) {
							servicepartString += "+" + checkboxContext[i];
						}
					}
				}
				// Each checked label is added with a leading "+", so the first character is
				// dropped. For example, checked "X" and "Z" give "+X+Z", which becomes "X+Z". If
				// nothing is checked, the empty string is sent.
				if (!servicepartString.equals("")) {
					servicepartString = servicepartString.substring(1);
				}
				// feed back
				boolean isSent = UserParser.sendOrderFeedbackWorker(servicepartString, orderId, result.getText().toString());
				if (isSent) {
					Toast.makeText(WorkerOrderDetail.this, "订单反馈成功", Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		});

		// 订单详情
		JSONObject jsonObject = UserParser.getOneOrder(this.orderId);
		if (jsonObject != null) {

			servicePart.setText(HttpUtils.getJsonValue(jsonObject, "servicePart"));
			company.setText(HttpUtils.getJsonValue(jsonObject, "requestCompany"));
			content.setText(HttpUtils.getJsonValue(jsonObject, "condition"));
			address.setText(HttpUtils.getJsonValue(jsonObject, "address"));

			String statusString = HttpUtils.getJsonValue(jsonObject, "status");
			// Only the two COMPLETE_ statuses count as paid. Every other status, including an
			// empty value, shows as unpaid.
			if (statusString.equals("COMPLETE_REPAIRED") || statusString.equals("COMPLETE_NOT_REPAIRED")) {
				payStatus.setText("已支付");
			} else {
				payStatus.setText("未支付");
			}

			servicePartReturn = HttpUtils.getJsonValue(jsonObject, "servicePartConfirm");

			result.setText(HttpUtils.getJsonValue(jsonObject, "repairResult"));

		}

		// 显示维修部位复选框
		String[] servicPartArray = servicePart.getText().toString().split("-");
		LinkedHashMap<String, LinkedHashMap<String, String>> level1 = null;
		LinkedHashMap<String, String> level2 = null;

		if (servicPartArray[0] != null && !servicPartArray[0].equals("")) {
			level1 = UserParser.linkedHashMapServicePart.get(servicPartArray[0]);
		}
		// A top-level part missing from the service-part data shows no boxes.
		if (servicPartArray.length > 1 && level1 != null) {
			if (servicPartArray[1] != null && !servicPartArray[1].equals("")) {
				level2 = level1.get(servicPartArray[1]);
			}
		}

		// 显示checkbox，通过级别2的数目确定
		int checkboxSize = 8;
		if (level2 != null && level2.size() > checkboxSize) {
			checkboxSize = level2.size();
		}
		checkboxContext = new String[checkboxSize];

		if (level2 != null) {
			// 保存复选框内容
			level2.keySet().toArray(checkboxContext);

			checkBoxs[0] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox0);
			checkBoxs[1] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox1);
			checkBoxs[2] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox2);
			checkBoxs[3] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox3);
			checkBoxs[4] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox4);
			checkBoxs[5] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox5);
			checkBoxs[6] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox6);
			checkBoxs[7] = (CheckBox) findViewById(R.id.repairman_order_detail_activity_checkbox7);

			// 根据维修部位确认复选框内容
			for (int i = 0; i < level2.size() && i < 8; i++) {

				checkBoxs[i].setVisibility(View.VISIBLE);
				checkBoxs[i].setText(checkboxContext[i]);

				// This is a substring test, so a box is checked whenever its label appears
				// anywhere in servicePartConfirm.
				if (this.servicePartReturn.contains(checkboxContext[i])) {
					checkBoxs[i].setChecked(true);
				}

			}
		}

	}

	/**
	 * 每次获取资源时恢复默认配置，使界面不受系统设置（如字体大小）影响
	 */
	@Override
	public Resources getResources() {// 重写的方法
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		// This runs on every call, so any configuration the system applied is replaced by the
		// defaults before the resources are used.
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * Holds the labels by the same index as checkBoxs. onCreate replaces it with an array sized
	 * from level2.
	 */
	String[] checkboxContext = new String[8];
	/**
	 * The phone number comes from the intent's mobile extra, not from the fetched order.
	 */
	String numString = null;
	/**
	 * Set only when the order fetch succeeds. It holds the confirmed parts that decide which boxes
	 * start checked.
	 */
	String servicePartReturn = null;
}
