/*
 * Builds the user-mode map screen. The shared frame gets a list-mode switch and two bottom
 * buttons, a map fragment is added, and then a location lookup drives the rest. Whether or not the
 * location is found, GetDataTask fetches the repairman list through UserParser. Back on the UI
 * thread, it adds one marker per repairman whose position can be read. Both bottom buttons go
 * through openLoggedIn, which sends a logged-out user to the login screen instead. Back leads to
 * HomeActivity and closes this screen.
 */
package com.wx.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.wx.R;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.personal_center.PersonalCenterMyOrderListUser;
import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user mode's main screen: the user's place and the repairmen around it (the list mode's search)
 * as markers on the map. The frame's image button switches to the list mode.
 */
public class UserRepairMapModeActivity extends FragmentActivity {
	/**
	 * Created in onCreate; the location callback and GetDataTask draw their markers through its
	 * map.
	 */
	private SupportMapFragment map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "微修", R.layout.user_repair_map_mode_activity);

		ImageView listMode = (ImageView) findViewById(R.id.frame_image_button);
		listMode.setImageResource(R.drawable.icon_list);
		listMode.setVisibility(View.VISIBLE);
		listMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserRepairMapModeActivity.this, UserRepairListModeActivity.class));
				// Finishing here replaces this screen with the list mode instead of stacking it on
				// top.
				finish();
			}
		});

		Button myOrder = (Button) findViewById(R.id.frame_bottom_btn_left);
		myOrder.setVisibility(View.VISIBLE);
		myOrder.setText("我的维修单");
		myOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLoggedIn(PersonalCenterMyOrderListUser.class);
			}
		});
		Button askRepair = (Button) findViewById(R.id.frame_bottom_btn_right);
		askRepair.setVisibility(View.VISIBLE);
		askRepair.setText("我要报修");
		askRepair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLoggedIn(RepairOrder.class);
			}
		});

		// The map centres on its first marker: the user's place when it is known.
		map = SupportMapFragment.newInstance(new BaiduMapOptions()
				.mapStatus(new MapStatus.Builder().overlook(0).zoom(12).build())
				.compassEnabled(false)
				.zoomControlsEnabled(false));
		// Adds the fragment under the tag "map_fragment" into the layout's map container.
		getSupportFragmentManager().beginTransaction().add(R.id.user_repair_map_mode_map, map, "map_fragment").commit();

		// Must come first: startGPS uses the LocationManager that initGPS stores.
		Utils.initGPS(this);
		Utils.startGPS(new Utils.LockCallback() {
			@Override
			public void onSuccess() {
				// Runs after UserParser.LATITUDE and LONTITUDE have been set, so the own-place
				// marker is added before the repairmen are fetched.
				map.getBaiduMap().addOverlay(new MarkerOptions()
						.position(new LatLng(UserParser.LATITUDE, UserParser.LONTITUDE))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_dangqian))
						.title("我的位置"));
				new GetDataTask().execute();
			}

			@Override
			public void onFail() {
				// Without a location the repairmen are still fetched; only the own-place marker is
				// missing.
				new GetDataTask().execute();
			}
		});
	}

	/** A null or empty token counts as logged out and leads to the login screen. */
	private void openLoggedIn(Class<?> screen) {
		if (UserParser.TOKEN == null || UserParser.TOKEN.equals("")) {
			screen = PersonalCenterLoginActivity.class;
		}
		startActivity(new Intent(this, screen));
	}

	private class GetDataTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// On success UserParser keeps the list in jsonArrayGetWorkerListArray, which
				// onPostExecute reads.
				return UserParser.getWorkerList();
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean found) {
			// found is part of the loop condition, so on false (a failed fetch or JSON error) no
			// marker is added.
			for (int i = 0; found && i < UserParser.jsonArrayGetWorkerListArray.length(); i++) {
				try {
					JSONObject worker = UserParser.jsonArrayGetWorkerListArray.getJSONObject(i);
					// getJsonValue gives "" for a missing field, and Double.valueOf("") throws
					// NumberFormatException, so such an entry reaches the catch below.
					LatLng position = new LatLng(Double.valueOf(HttpUtils.getJsonValue(worker, "latitude")),
							Double.valueOf(HttpUtils.getJsonValue(worker, "longitude")));
					map.getBaiduMap().addOverlay(new MarkerOptions()
							.position(position)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.avatar))
							.title(HttpUtils.getJsonValue(worker, "uname")));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					// a repairman without a place has no marker
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes to HomeActivity explicitly rather than to whatever screen lies below.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
