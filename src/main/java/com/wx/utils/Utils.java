package com.wx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.wx.R;
import com.wx.user.UserParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared helpers of the repair app: the screens opened so far, the common frame, the mode, the
 * network, push tags, versions, the location and the images waiting for upload.
 */
public class Utils {
	/** true: the user app; false: the repairman app (clientType 1 and 2 on the server). */
	public static boolean userMode = true;

	/** Where pictures wait for upload; the upload screens delete the whole folder afterwards. */
	public static String uploadImagePath = Environment.getExternalStorageDirectory().getPath() + "/weixiu/";
	public static String uploadImageName = "upload.jpg";
	public static String uploadImageName0 = "upload0.jpg";
	public static String uploadImageName1 = "upload1.jpg";
	public static String uploadImageName2 = "upload2.jpg";

	private static List<Activity> activities = new ArrayList<Activity>();
	private static Context context;
	private static LocationManager locationManager;

	public interface LockCallback {
		void onSuccess();

		void onFail();
	}

	public static void addActivity(Activity activity) {
		context = activity.getApplicationContext();
		activities.add(activity);
	}

	/** Finishes every screen opened so far, which leaves the app. */
	public static void exit(Context context) {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/** Shows layout inside the shared frame: a title bar whose back acts as the back key, and a bottom bar whose parts start hidden. */
	public static void initFrame(final Activity activity, String title, int layout) {
		activity.setContentView(R.layout.frame);
		LayoutInflater.from(activity).inflate(layout, (ViewGroup) activity.findViewById(R.id.frame_content), true);
		((TextView) activity.findViewById(R.id.frame_title)).setText(title);
		activity.findViewById(R.id.frame_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.onBackPressed();
			}
		});
	}

	public static boolean isUserMode() {
		return userMode;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Reads the service parts (three levels) from the asset "json", as RepairOrder does. */
	public static void initServicePart(Context context) throws JSONException {
		String json;
		try {
			InputStream is = context.getAssets().open("json");
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			is.close();
			json = new String(buffer, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		UserParser.jsonArrayServicePart = new JSONArray(json);
		for (int i = 0; i < UserParser.jsonArrayServicePart.length(); i++) {
			JSONArray level1 = UserParser.jsonArrayServicePart.getJSONObject(i).getJSONArray("sub_list");
			LinkedHashMap<String, LinkedHashMap<String, String>> map1 = new LinkedHashMap<String, LinkedHashMap<String, String>>();
			for (int j = 0; j < level1.length(); j++) {
				JSONArray level2 = level1.getJSONObject(j).getJSONArray("sub_list");
				LinkedHashMap<String, String> map2 = new LinkedHashMap<String, String>();
				for (int k = 0; k < level2.length(); k++) {
					map2.put(level2.getString(k), String.valueOf(k));
				}
				map1.put(level1.getJSONObject(j).getString("level_name"), map2);
			}
			UserParser.linkedHashMapServicePart.put(UserParser.jsonArrayServicePart.getJSONObject(i).getString("level_name"), map1);
		}
	}

	/** The push alias is the user id; the tags name the notices that are switched on (unset means on). */
	public static void setTag(Context context) {
		Set<String> tags = new LinkedHashSet<String>();
		if (!UserParser.loadString(context, "group_msg_notice", "").equals("false")) {
			tags.add("communityNotice");
		}
		if (!UserParser.loadString(context, "leave_msg_notice", "").equals("false")) {
			tags.add("msgNotice");
		}
		if (!UserParser.loadString(context, "repair_msg_notice", "").equals("false")) {
			tags.add("orderNotice");
		}
		JPushInterface.setAliasAndTags(context, UserParser.UID, tags);
	}

	/** The installed versionName, "" when unknown. */
	public static String version() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** Whether the server's version (dotted numbers) is newer than the installed one. */
	public static boolean needUpdate(String serverVersion) {
		String[] server = serverVersion.split("\\.");
		String[] installed = version().split("\\.");
		for (int i = 0; i < Math.max(server.length, installed.length); i++) {
			int s = i < server.length ? number(server[i]) : 0;
			int v = i < installed.length ? number(installed[i]) : 0;
			if (s != v) {
				return s > v;
			}
		}
		return false;
	}

	private static int number(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static void initGPS(Context context) {
		Utils.context = context.getApplicationContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Takes the last fix of the first enabled provider, or asks it for one; the position, and the
	 * address found for it, go to UserParser.LATITUDE, LONTITUDE and ADDRESS, then callback runs on
	 * the UI thread. No enabled provider: onFail.
	 */
	public static void startGPS(final LockCallback callback) {
		String provider = null;
		for (String name : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (provider == null && locationManager.isProviderEnabled(name)) {
				provider = name;
			}
		}
		if (provider == null) {
			callback.onFail();
			return;
		}
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null) {
			located(last, callback);
			return;
		}
		locationManager.requestSingleUpdate(provider, new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				located(location, callback);
			}

			@Override
			public void onProviderDisabled(String provider) {
				callback.onFail();
			}
		}, Looper.getMainLooper());
	}

	private static void located(final Location location, final LockCallback callback) {
		UserParser.LATITUDE = location.getLatitude();
		UserParser.LONTITUDE = location.getLongitude();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String address = null;
				try {
					List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
						address = found.get(0).getAddressLine(0);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// without a known street address the place is given by its coordinates
				UserParser.ADDRESS = address != null ? address : String.format(Locale.US, "%.5f, %.5f", location.getLatitude(), location.getLongitude());
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}
		}.start();
	}

	/** Saves bitmap as uploadImagePath + name for a later upload. */
	public static void SaveBitmap(Bitmap bitmap, String name) {
		File dir = new File(uploadImagePath);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
