/*
 * Repair-order form where the user enters a company (prefilled from a profile request) and a fault
 * condition, picks a service part on cascading wheels built from a three-level JSON asset, and
 * gets an address from a GPS callback. On confirm, select mode hands the fields to the list screen
 * in the intent, while broadcast mode sends them through UserParser.sendRepairOrderBrocast and
 * opens the list only if that returns true. The wheels, their listener and getServicePart all
 * share the level* fields. getJson must run before initSource, and both must run before the wheels
 * are filled.
 */
package com.wx.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.wx.R;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairOrder extends Activity {
	private RadioGroup selectCoordinates;
	private RadioGroup selectMode;
	private TextView LocationResult, ModeInfor;
	private LocationClient mLocationClient;

	private Button startLocation;
	private CheckBox checkGeoLocation;
	private EditText frequence;

	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";

	public Vibrator mVibrator;
	public GeofenceClient mGeofenceClient;
	public TextView trigger, exit;
	public TextView logMsg;
	public TextView mLocationResult;

	private RadioGroup mRadioGroup;
	private RadioButton mRadio_select, mRadio_brodcast;

	/**
	 * False means broadcast mode and true means select mode; only the radio-group listener changes
	 * it after start.
	 */
	boolean isSelectMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.addActivity(this);
		Utils.initFrame(this, "报修单", R.layout.user_ask_repair_dialog);
		
		
		btn = (Button) findViewById(R.id.frame_bottom_btn);
		btn.setText("确定");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Because of trim, a field holding only spaces counts as empty; the address is not
				// checked.
				if (user_ask_repair_dialog_company.getText().toString() == null || user_ask_repair_dialog_company.getText().toString().trim().isEmpty() || user_ask_repair_dialog_condition.getText().toString() == null
						|| user_ask_repair_dialog_condition.getText().toString().trim().isEmpty()) {
					Toast.makeText(RepairOrder.this, "请补全信息", Toast.LENGTH_SHORT).show();
					return;
				}

				// Only select mode passes the form values as extras, with isSelectMode set to
				// true.
				if (isSelectMode) {
					Intent intent = new Intent(RepairOrder.this, UserRepairListModeActivity.class);
					intent.putExtra("servicePart", getServicePart());
					intent.putExtra("condition", user_ask_repair_dialog_condition.getText().toString());
					intent.putExtra("company", user_ask_repair_dialog_company.getText().toString());
					intent.putExtra("address", user_ask_repair_dialog_address.getText().toString());
					intent.putExtra("isSelectMode", true);
					startActivity(intent);
					RepairOrder.this.finish();
				} else {
					// The last argument is null. On a false result the form stays open so the user
					// can try again.
					if (UserParser.sendRepairOrderBrocast(getServicePart(), user_ask_repair_dialog_condition.getText().toString(), user_ask_repair_dialog_company.getText().toString(), user_ask_repair_dialog_address.getText().toString(), null)) {
						Toast.makeText(RepairOrder.this, "发送抢单成功", Toast.LENGTH_LONG).show();

						Intent intent = new Intent(RepairOrder.this, UserRepairListModeActivity.class);
						startActivity(intent);

						RepairOrder.this.finish();
					} else {
						Toast.makeText(RepairOrder.this, "发送抢单失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// From User_ask_repair_dialog用
		mRadioGroup = (RadioGroup) findViewById(R.id.user_ask_repair_dialog_type);
		mRadio_select = (RadioButton) findViewById(R.id.user_ask_repair_dialog_type_select);
		mRadio_brodcast = (RadioButton) findViewById(R.id.user_ask_repair_dialog_type_brodcast);
		// isSelectMode is still false here, so the broadcast button starts checked. This runs
		// before the listener is attached, so it does not fire it.
		mRadio_brodcast.setChecked(isSelectMode ? false : true);// 设置默認是抢单模式
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// A checked ID matching neither button leaves the mode unchanged.
				if (checkedId == mRadio_select.getId()) {
					isSelectMode = true;
				}
				if (checkedId == mRadio_brodcast.getId()) {
					isSelectMode = false;
				}
			}
		});
		user_ask_repair_dialog_condition = (EditText) findViewById(R.id.user_ask_repair_dialog_condition);
		user_ask_repair_dialog_company = (EditText) findViewById(R.id.user_ask_repair_dialog_company);

		// Gets getUserCompany's result, which is an empty string when the request or parsing
		// fails.
		user_ask_repair_dialog_company.setText(getUserCompany());
		user_ask_repair_dialog_address = (TextView) findViewById(R.id.user_ask_repair_dialog_address);
		/**
		 * 级联选择器
		 * */
		try {
			// getJson fills jsonArrayLevel0, which initSource reads, so this order is required.
			// Exceptions are only printed.
			getJson(this);
			initSource();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final WheelView year = (WheelView) findViewById(R.id.year);
		final WheelView month = (WheelView) findViewById(R.id.month);
		final WheelView day = (WheelView) findViewById(R.id.day);
		// The third wheel is hidden; getServicePart uses only the first two levels, yet the day
		// wheel is still filled and listened to.
		day.setVisibility(View.GONE);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Turning the first wheel to index n loads that entry's level-1 keys into month.
				// It resets level1String and month to the first key, and loads that key's level-2
				// items into day at index 0.
				if (wheel == year) {
					level0String = level0strStrings[newValue];
					level1hasHashMap = source.get(level0strStrings[newValue]);
					level1strStrings = new String[level1hasHashMap.size()];
					level1hasHashMap.keySet().toArray(level1strStrings);
					level1String = level1strStrings[0];
					level2haHashMap = level1hasHashMap.get(level1strStrings[0]);
					level2strStrings = new String[level2haHashMap.size()];
					level2haHashMap.keySet().toArray(level2strStrings);
					month.setViewAdapter(new ArrayWheelAdapter<String>(RepairOrder.this, level1strStrings));
					month.setCurrentItem(0);
					day.setViewAdapter(new ArrayWheelAdapter<String>(RepairOrder.this, level2strStrings));
					day.setCurrentItem(0);
				} else if (wheel == month) {
					// Turning the second wheel only refreshes the third wheel from the chosen
					// level-1 entry.
					level1String = level1strStrings[newValue];
					level2haHashMap = level1hasHashMap.get(level1strStrings[newValue]);
					level2strStrings = new String[level2haHashMap.size()];
					level2haHashMap.keySet().toArray(level2strStrings);
					day.setViewAdapter(new ArrayWheelAdapter<String>(RepairOrder.this, level2strStrings));
					day.setCurrentItem(0);
				} else if (wheel == day) {
					level2String = level2strStrings[newValue];
				}
			}
		};
		// LinkedHashMap keeps JSON insertion order, so a wheel index equals the index into these
		// arrays and the order in the asset.
		level0strStrings = new String[source.size()];
		source.keySet().toArray(level0strStrings);

		// The initial selection is the first entry at each level, matching setCurrentItem(0) on
		// every wheel.
		level1hasHashMap = source.get(level0strStrings[0]);
		level1strStrings = new String[level1hasHashMap.size()];
		level1hasHashMap.keySet().toArray(level1strStrings);

		level2haHashMap = level1hasHashMap.get(level1strStrings[0]);
		level2strStrings = new String[level2haHashMap.size()];
		level2haHashMap.keySet().toArray(level2strStrings);

		year.setWheelBackground(R.drawable.wheel_bg_holo);
		year.setShadowColor(Color.WHITE, Color.WHITE, Color.WHITE);
		year.setViewAdapter(new ArrayWheelAdapter<String>(this, level0strStrings));
		year.setCurrentItem(0);
		year.addChangingListener(listener);
		month.setVisibleItems(7);
		month.setWheelBackground(R.drawable.wheel_bg_holo);
		month.setShadowColor(Color.WHITE, Color.WHITE, Color.WHITE);
		year.setViewAdapter(new ArrayWheelAdapter<String>(this, level0strStrings));
		year.setCurrentItem(0);
		year.addChangingListener(listener);
		month.setVisibleItems(7);
		month.setViewAdapter(new ArrayWheelAdapter<String>(this, level1strStrings));
		month.setCurrentItem(0);
		month.addChangingListener(listener);
		month.setVisibleItems(7);
		day.setViewAdapter(new ArrayWheelAdapter<String>(this, level2strStrings));
		day.setCurrentItem(0);
		day.addChangingListener(listener);
		month.setVisibleItems(7);
		
		// If the user never turns a wheel, getServicePart still returns the first level-0 and
		// level-1 names.
		level0String = level0strStrings[0];
		level1String = level1strStrings[0];
		level2String = level2strStrings[0];

		// initGPS runs before startGPS. On success the address view shows UserParser.ADDRESS; on
		// failure it is left unchanged.
		Utils.initGPS(RepairOrder.this);
		Utils.startGPS(new Utils.LockCallback() {

			@Override
			public void onSuccess() {
				user_ask_repair_dialog_address.setText(UserParser.ADDRESS);
			}

			@Override
			public void onFail() {
			}
		});
	}

	Button btn = null;

	// From User_ask_repair_dialog用
	EditText user_ask_repair_dialog_company;
	EditText user_ask_repair_dialog_condition;
	TextView user_ask_repair_dialog_address;

	/**
	 * 级联选择器
	 * */
	JSONArray jsonArrayLevel0 = null;
	protected Map<String, String[]> mCitisDatasMap = new LinkedHashMap<String, String[]>();
	protected Map<String, String[]> mDistrictDatasMap = new LinkedHashMap<String, String[]>();
	protected Map<String, String> mZipcodeDatasMap = new LinkedHashMap<String, String>();
	/**
	 * Nested as level-0 name, then level-1 name, then level-2 item mapped to its index as a
	 * string. For example,
	 * [{"level_name":"A","sub_list":[{"level_name":"B","sub_list":["x","y"]}]}] yields
	 * {A:{B:{x:"0",y:"1"}}}.
	 */
	LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> source = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();

	ArrayList<Map<?, ?>> rstList;

	/**
	 * Current wheel state shared by onCreate, the wheel listener and getServicePart; each
	 * strStrings array holds the keys shown on one wheel, in order.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> level1hasHashMap = null;
	LinkedHashMap<String, String> level2haHashMap = null;
	String level0String = "";
	String level1String = "";
	String level2String = "";
	String[] level0strStrings = null;
	String[] level1strStrings = null;
	String[] level2strStrings = null;

	/**
	 * Reads the asset named "json" as UTF-8 into jsonArrayLevel0. initSource() must run after this.
	 */
	public void getJson(Context context) throws PackageManager.NameNotFoundException, IOException, JSONException {
		String test_package = context.getPackageName();
		InputStream is = context.createPackageContext(test_package, Context.CONTEXT_IGNORE_SECURITY).getAssets().open("json");
		// The whole asset goes into one buffer sized from available() and filled by a single read.
		byte[] buffer = new byte[is.available()];
		is.read(buffer);
		String json = new String(buffer, "utf-8");
		is.close();

		jsonArrayLevel0 = new JSONArray(json);
	}

	/**
	 * Adds to source without clearing it. A repeated name at a level replaces the earlier entry's
	 * value but keeps its original position.
	 */
	public void initSource() throws JSONException {
		for (int i = 0; i < jsonArrayLevel0.length(); i++) {
			String name0 = jsonArrayLevel0.getJSONObject(i).getString("level_name");
			JSONArray jsonArrayLevel1 = jsonArrayLevel0.getJSONObject(i).getJSONArray("sub_list");
			LinkedHashMap<String, LinkedHashMap<String, String>> hashMap1 = new LinkedHashMap<String, LinkedHashMap<String, String>>();
			for (int j = 0; j < jsonArrayLevel1.length(); j++) {
				String name1 = jsonArrayLevel1.getJSONObject(j).getString("level_name");
				JSONArray jsonArrayLevel2 = jsonArrayLevel1.getJSONObject(j).getJSONArray("sub_list");
				LinkedHashMap<String, String> hashMap2 = new LinkedHashMap<String, String>();
				for (int k = 0; k < jsonArrayLevel2.length(); k++) {
					// The value is the item's position in its sub_list. If an item name repeats,
					// the later position wins.
					hashMap2.put(jsonArrayLevel2.getString(k), String.valueOf(k));
				}
				hashMap1.put(name1, hashMap2);
			}
			source.put(name0, hashMap1);
		}

	}

	/**
	 * 获取当前用户的公司信息
	 * */
	public String getUserCompany() {
		// The path carries the current UID and TOKEN, with the role fixed as a normal user.
		String resultString = HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + UserParser.UID + "?token=" + UserParser.TOKEN + "&roleType=NORMAL_USER", HttpUtils.CONTENT_TYPE_JSON);
		String jsonValue = "";

		// A null or empty response shows a toast and returns an empty string. A JSON error prints
		// the trace and also returns an empty string, since jsonValue is only set on success.
		if (resultString != null && !resultString.equals(""))
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				jsonValue = HttpUtils.getJsonValue(jsonObject.getJSONObject("data").getJSONObject("user"), "company");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		else {
			Toast.makeText(HttpUtils.applicationContext, "获取用户信息失败", Toast.LENGTH_SHORT).show();
		}

		return jsonValue;
	}
	
	private String getServicePart(){
		// With the example data above and both wheels at index 0, this gives "A-B".
		return level0String+"-"+level1String;
	}
	
	@Override
	public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
	    // Same font-scale reset as in the home screen, applied on every call.
	    Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	}
	
}
