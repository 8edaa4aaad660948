/*
 * Returns the freshest last-known location from the GPS and network providers. getLocation first
 * registers the shared mLocationListener on both providers, then compares their last-known fixes
 * and unregisters the listener before returning, so the registration lasts only for the call. The
 * listener only logs events. startLocationService and stopLocationService expose the same register
 * and unregister steps separately.
 */
package com.nornetia.gameplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.nornetia.gameplus.log.LogDebugger;

/**
 * 
 *<p>Description: 获取位置信息, 基于GPS和网络定位</p>
 */
public class LBSUtil {
	

	/**
	 * One static instance is shared, so removeUpdates in any method cancels a registration made by
	 * any other.
	 */
	private final static LocationListener mLocationListener = new LocationListener() {
		public final void onLocationChanged(Location location) {
			LogDebugger.println("onLocationChanged:" + location.getLatitude());
		}

		public final void onProviderDisabled(String provider) {
			LogDebugger.println("onProviderDisabled:" + provider);
		}

		public final void onProviderEnabled(String provider) {
			LogDebugger.println("onProviderEnabled:" + provider);
		}

		public final void onStatusChanged(String provider, int status, Bundle extras) {
			LogDebugger.println("onStatusChanged:" + status);
		}
	};

	/**
	 * 获取位置
	 * 
	 * @return
	 */
	public static Location getLocation( Context context ){
		// requestLocationUpdates with a listener needs a Looper on the calling thread, so a
		// background thread gets one prepared here.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		
		// Returns before any listener is registered when both providers are off.
		if(!isEnabled(context)){
			return null;
		}
		
		//从GPS和网络采集数据
		startLocationService(context);
		
		Location gpsLocation = getLocationByGPS(context);
		Location networkLocation = getLocationByNetwork(context);

		if (gpsLocation == null && networkLocation == null){
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
			return null;
		}else if(gpsLocation != null && networkLocation != null){
			// The fix with the later getTime wins; on equal times the GPS fix is kept.
			gpsLocation = gpsLocation.getTime() >= networkLocation.getTime() ? gpsLocation : networkLocation;
		}else if(gpsLocation != null){
			//只有GPS
		}else if(networkLocation != null){
			//只有网络
			gpsLocation = networkLocation;
		}
		
		((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mLocationListener);
		return gpsLocation;
	}
	
	public static Location getLocationByGPS( Context context ){
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	
	public static Location getLocationByNetwork( Context context ){
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	
	/**
	 * 判断位置服务是否开启，GPS和网络二者之一开启即返回true
	 * @return
	 */
	public static boolean isEnabled(Context context){
		// GPS is checked first; the network provider decides only when GPS is off.
		LocationManager locate = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if( locate.isProviderEnabled(LocationManager.GPS_PROVIDER) )
			return true;
		return locate.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	} 
	
	
	/**
	 * 打开位置设置界面
	 * @param activity
	 * @param requestCode
	 */
	public static void openLocationSetting( final Activity activity, final int requestCode ){
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// The outcome comes back to the activity's onActivityResult under requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * 开启位置监听服务
	 */
	public static void startLocationService(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		// Asks for updates at most every 10 seconds and only after 500 metres of movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 500, mLocationListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 500, mLocationListener);
	}
	
	public static void stopLocationService(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(mLocationListener);
	}
}
