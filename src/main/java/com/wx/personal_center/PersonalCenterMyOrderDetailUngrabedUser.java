/*
 * Shows one order's details, looked up by the "orderId" intent extra, with a bottom button that
 * either re-submits the order (user mode) or tries to grab it (worker mode), and a map marker at
 * the order's position. onCreate binds the views and the button, starts an async load whose
 * before() fetches the order JSON and whose after() fills the text views and places the marker,
 * then adds the map fragment. mHandler reports an order that could not be loaded. Back navigation
 * returns to the order list that fits the current mode.
 */
package com.wx.personal_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.AsyncJsonLoader;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;
import com.wx.worker.WorkerRepairListMode;

import org.json.JSONObject;

public class PersonalCenterMyOrderDetailUngrabedUser extends FragmentActivity
{
	/**
	 * Created and added at the end of onCreate; addMarker reads its BaiduMap, so the marker can
	 * only be placed once this fragment exists.
	 */
	SupportMapFragment map;
	TextView servicePart = null;
	TextView company = null;
	TextView content = null;
	TextView address = null;
	TextView time = null;
	/**
	 * Set from the "orderId" extra that the list screen puts in the intent; used both to load the
	 * order and to grab it.
	 */
	String orderId = null;
	Button bottombtn=null;

	private BaiduMap mBaiduMap = null;
	/**
	 * Filled from the order JSON in after() and passed to addMarker; they stay 0 until the load
	 * succeeds.
	 */
	double longitude = 0;
	double latitude = 0;
	/**
	 * Any message shows the "order does not exist, may already be grabbed" toast; after() sends
	 * one when the loaded result cannot be parsed into JSON.
	 */
	private final Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "订单不存在，可能已经被抢。!_!", Toast.LENGTH_LONG).show();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "维修单详情", R.layout.personal_center_order_detail_user_ungrabed_activity);

		// getExtras() must not be null, so this screen has to be started with the "orderId" extra
		// set.
		orderId = this.getIntent().getExtras().getString("orderId");
		servicePart = (TextView) this.findViewById(R.id.personal_center_order_detail_user_ungrabed_activity_servicePart_text);
		company = (TextView) this.findViewById(R.id.personal_center_order_detail_user_ungrabed_activity_company_text);
		content = (TextView) this.findViewById(R.id.personal_center_order_detail_user_ungrabed_activity_content_text);
		address = (TextView) this.findViewById(R.id.personal_center_order_detail_user_ungrabed_activity_address_text);
		time = (TextView) this.findViewById(R.id.personal_center_order_detail_user_ungrabed_activity_apply_time_text);

		if (Utils.isUserMode()){
			bottombtn = (Button) this.findViewById(R.id.frame_bottom_btn);
			bottombtn.setText("重新下单");
			bottombtn.setVisibility(View.VISIBLE);
			bottombtn.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The fields are read at click time, so a click before the load
							// finishes re-submits whatever the text views hold at that moment;
							// only a true result shows a toast.
							if (UserParser.sendRepairOrderBrocast(servicePart.getText().toString(),
                                    content.getText().toString(),
                                    company.getText().toString(),
                                    address.getText().toString(), null))
								Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "发送抢单成功", Toast.LENGTH_LONG).show();
						}
					});
		}else{
			bottombtn = (Button) this.findViewById(R.id.frame_bottom_btn);
			bottombtn.setText("抢单");
			bottombtn.setVisibility(View.VISIBLE);
			bottombtn.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//当前只能认证过才能抢单
							if(!UserParser.WORKER_STATUS.equals("CERTIFIED"))
							{
								Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "亲，您还没有认证通过，请耐心等待～", Toast.LENGTH_LONG).show();
								return ;
							}
							if (!Utils.isNetworkConnected(PersonalCenterMyOrderDetailUngrabedUser.this))
							{
								Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "亲，您无法连接网络，请退出应用，待网络恢复，再重新打开。", Toast.LENGTH_LONG).show();
							}else
								if (UserParser.workerGrabOrder(orderId, UserParser.UID)){
									Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "抢单成功！", Toast.LENGTH_SHORT).show();
									((Button) v).setText("已抢");
								}else{
									Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "抢单失败！貌似已经被抢啦！", Toast.LENGTH_SHORT).show();
								}
						}
					});
		}

		// before() turns the fetched order into a string, or null when getOneOrder returns null;
		// after() receives that string and parses it.
		final AsyncJsonLoader asyncJsonLoader = new AsyncJsonLoader();
		//检测网络
		if (!Utils.isNetworkConnected(PersonalCenterMyOrderDetailUngrabedUser.this))
		{
			Toast.makeText(PersonalCenterMyOrderDetailUngrabedUser.this, "亲，您无法连接网络，请退出应用，待网络恢复，再重新打开。", Toast.LENGTH_LONG).show();
		}else{
			asyncJsonLoader.loadJson(new AsyncJsonLoader.JsonLoadCallback()
			{
								@Override
								public String before() {
									JSONObject jsonObject = UserParser.getOneOrder(orderId);
									return jsonObject!=null ? jsonObject.toString() : null;
								}

								@Override
								public void after(final String result) {
									JSONObject jsonObject = null;
									// 解析返回结果
									try {
										// A null or malformed result throws here; the catch below
										// posts to mHandler and returns before any view is
										// touched.
										jsonObject = new JSONObject(result);
										if (jsonObject == null)
										{
											return;
										}
									} catch (Exception e) {
										mHandler.sendEmptyMessage(0);
										e.printStackTrace();
										return;
									}
									servicePart.setText(HttpUtils.getJsonValue(jsonObject, "servicePart"));
									company.setText(HttpUtils.getJsonValue(jsonObject, "requestCompany"));
									content.setText(HttpUtils.getJsonValue(jsonObject, "condition"));
									address.setText(HttpUtils.getJsonValue(jsonObject, "address"));
									// Coordinates and applyTime come back as strings and are
									// converted with Double.valueOf and Long.valueOf.
									longitude = Double.valueOf(HttpUtils.getJsonValue(jsonObject, "longitude"));
									latitude = Double.valueOf(HttpUtils.getJsonValue(jsonObject, "latitude"));
									// applyTime is treated as epoch milliseconds and shown as
									// "yyyy-MM-dd HH:mm" in the device's time zone.
									String timeString=DateFormat.format("yyyy-MM-dd HH:mm",
											Long.valueOf(HttpUtils.getJsonValue(jsonObject, "applyTime"))).toString();
									time.setText(timeString);
									// The marker is added only after every text field has been
									// set.
									addMarker(PersonalCenterMyOrderDetailUngrabedUser.this, latitude, longitude);
								}
					});
		}

		// No target is set in the map status, so the map opens with no tilt at zoom 11 and is not
		// moved to the order's marker.
		MapStatus ms = new MapStatus.Builder().overlook(0).zoom(11).build();
		BaiduMapOptions bo = new BaiduMapOptions()
				.mapStatus(ms)
				.compassEnabled(false)
				.zoomControlsEnabled(false)
				;
		map = SupportMapFragment.newInstance(bo);
		FragmentManager fm = getSupportFragmentManager();
		fm.beginTransaction()
		.add(R.id.personal_center_order_detail_user_ungrabed_activity_map, map, "map_fragment")
		.commit();

	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Puts an icon_dangqian marker at the given point on the fragment's map; the returned marker
	 * is not stored.
	 */
	private void addMarker(Context context, double mlatitude, double mlongitude)
	{
		mBaiduMap = map.getBaiduMap();
		LatLng point = new LatLng(mlatitude, mlongitude);  
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_dangqian); 
		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);  

		Marker marker = (Marker) mBaiduMap.addOverlay(option);   
	}

	/**
	 * Opens the order list for the current mode and finishes this screen, so the detail view does
	 * not stay on the back stack.
	 */
	@Override
	public void onBackPressed() {
		Intent intent  = null;
		if(Utils.isUserMode()){
			intent= new Intent(this, PersonalCenterMyOrderListUser.class);
		}else{
			intent= new Intent(this, WorkerRepairListMode.class);
		}
		startActivity(intent);
		finish();
	}
}
