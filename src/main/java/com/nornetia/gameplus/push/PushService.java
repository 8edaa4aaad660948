/*
 * Polls a server for push notices for the saved user and game and posts one system notification
 * per notice. actionStart arms a repeating alarm that restarts the service, then starts it
 * immediately. On its first run in the process, onStart moves that alarm to an hourly cycle,
 * checks the stored ids and reads a next-fetch timestamp kept in a file on external storage. Once
 * that time has passed, a request returns the server's interval and notices. The callback stores
 * the new timestamp, re-arms the alarm and calls showNotification, which picks the tap action by
 * notice type.
 */
package com.nornetia.gameplus.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.PushNotice;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.EnvUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.wx.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class PushService extends Service {

	public static final String TAG = "PushService ";

	public static final int NOTICE_TYPE_URL = 0;
	public static final int NOTICE_TYPE_GAME = 1;
	public static final int NOTICE_TYPE_COMMUNITY = 2;

	/**
	 * Start time of the latest onStart; the request callback uses it to compute the next fetch
	 * time.
	 */
	public static long now;

	private SharedPreferences mPrefs;
	public static final String PREF_USER_ID = "user_id";
	public static final String PREF_GAME_ID = "game_id";

	private static final Random RANDOM = new Random(System.currentTimeMillis());

	public static boolean hasStarted = false;

	private static final long SERVICE_INTERVAL = 1 * 60 * 1000; // 1 minute

	private NotificationManager mNotifMan;

	/**
	 * Set only by actionStart. While they are null, onStart and the request callback leave the
	 * alarm untouched.
	 */
	static AlarmManager alarmMgr;
	static PendingIntent pi;
	/**
	 * Once true, onStart no longer replaces the alarm with the hourly one.
	 */
	private static boolean isPush = false;

	/**
	 * The first alarm fires one minute from now and then repeats every minute. FLAG_CANCEL_CURRENT
	 * replaces any earlier pending intent for this service.
	 */
	protected static void actionStart(Context ctx) {
		LogDebugger.println("PushService dddddddd");
		Intent timeIntent = new Intent(ctx, PushService.class);
		pi = PendingIntent.getService(ctx, 0, timeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + SERVICE_INTERVAL, SERVICE_INTERVAL, pi);
		ctx.startService(timeIntent);
		hasStarted = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogDebugger.println(TAG + " Creating service");
		mPrefs = getSharedPreferences(TAG, MODE_PRIVATE);
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		LogDebugger.println(TAG + " Service destroyed");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		now = System.currentTimeMillis();
		LogDebugger.println(TAG + " Service started with intent=" + intent);
		EnvUtil.initEnv(getApplicationContext());

		// Both ids come from the preferences written by saveUserInfo; without them every run stops
		// below.
		String userId = mPrefs.getString(PREF_USER_ID, null);
		String gameId = mPrefs.getString(PREF_GAME_ID, null);
		// set the next alarm after 1 hour
		if (!isPush && alarmMgr != null && pi != null) {
			// The first fire comes two minutes short of an hour (3,600,000 − 120,000 = 3,480,000
			// ms from now), and after that it repeats hourly.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR - 60 * 1000 * 2, AlarmManager.INTERVAL_HOUR, pi);
			isPush = true;
		}
		if (null == userId || userId.trim().equals("")) {
			LogDebugger.println(TAG + " User ID not found.");
			stopSelf();
			return;
		}
		if (null == gameId || gameId.trim().equals("")) {
			LogDebugger.println(TAG + "Game ID not found.");
			stopSelf();
			return;
		}

		// Without mounted storage the run returns here, neither fetching nor calling stopSelf.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return;
		}

		// The file holds the epoch time in milliseconds from which the next fetch is allowed; a
		// missing or empty value means fetch now.
		String timeStr = readStringFromFile(Config.FILE_PUSH_TIME);
		boolean gotPushCountNow = false;
		if (null == timeStr || timeStr.trim().equals("")) {
			gotPushCountNow = true;
		} else {
			long time = Long.parseLong(timeStr);
			if (time <= now) {
				gotPushCountNow = true;
			} else {
				LogDebugger.println(TAG + (time - now) / 1000 + " seconds left to get push notice");
			}
		}
		LogDebugger.println(TAG + "get push notices now = " + gotPushCountNow);

		if (gotPushCountNow) {
			TelephonyManager telephonyManager = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
			// The request carries the user id, the device id from TelephonyManager and the game
			// id.
			GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getNoticesToMass(userId, telephonyManager.getDeviceId(), gameId)) {

				@Override
				protected void onSuccess(Map result) {
					super.onSuccess(result);
					String jsonString = (String) result.get("data");
					JSONObject resultObj = null;
					String interval = null;
					String notices = null;
					try {
						resultObj = new JSONObject(jsonString);
						interval = resultObj.getString("interval");
						notices = resultObj.getString("notices");
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The server's interval is in seconds, e.g. "600" gives 600,000 ms; a missing,
					// empty or non-positive value falls back to one hour.
					long intervalMillis = -1;
					LogDebugger.println(PushService.TAG + "server set interval:" + interval);
					if (null != interval && !interval.equals("")) {
						intervalMillis = Integer.parseInt(interval) * 1000;
					}
					if (intervalMillis <= 0) {
						intervalMillis = AlarmManager.INTERVAL_HOUR;
					}
					LogDebugger.println(PushService.TAG + "set push interval " + intervalMillis / 1000);
					// With a 600 s interval, the stored time is now + 595,000 ms. It is five
					// seconds early so the alarm, set two minutes after it (now + 715,000 ms),
					// finds that the time has passed.
					long nextTime = now + intervalMillis - 5000;
					writeStringToFile(Config.FILE_PUSH_TIME, "" + nextTime);
					if (alarmMgr != null && pi != null) {
						alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, nextTime + 60 * 1000 * 2, intervalMillis, pi);
					}
					// A null or empty list ends the callback here, after the timestamp and alarm
					// have already been updated.
					List<PushNotice> noticeList = (List<PushNotice>) JsonUtils.bindDataList(notices, PushNotice.class);

					if (null == noticeList || noticeList.size() <= 0) {
						LogDebugger.println(PushService.TAG + "no notice");
						return;
					}
					LogDebugger.println(PushService.TAG + " notice size:" + noticeList.size());
					for (PushNotice notice : noticeList) {
						showNotification(notice);
					}

				}

			});

		}

		stopSelf();
	}

	/**
	 * Sends an implicit broadcast with the LAUNCH action and no extras.
	 */
	public static void sendBroadcast(Context context) {
		Intent intent = new Intent();
		intent.setAction("com.nornetia.gameplus.intent.action.LAUNCH");
		context.sendBroadcast(intent);
	}

	/**
	 * Chooses the tap action from the notice type (0 URL, 1 game, 2 community), then posts under a
	 * random id so that several notices do not replace each other. Any other type, or a URL with
	 * an unsupported scheme, gets a pending intent built from a null intent.
	 */
	final void showNotification(PushNotice notice) {
		boolean installed = false;
		PendingIntent contentIntent = null;

		switch (Integer.parseInt(notice.getType())) {
		case NOTICE_TYPE_URL:
			if (notice.getTarget() != null && notice.getTarget().length() > 0) {
				// Only these four schemes become a VIEW intent.
				if (notice.getTarget().startsWith("http:") || notice.getTarget().startsWith("https:") || notice.getTarget().startsWith("tel:") || notice.getTarget().startsWith("geo:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(notice.getTarget()));
					contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
				}
			}
			break;
		case NOTICE_TYPE_GAME:
			// launch the game if an up-to-date version is installed, otherwise offer the download
			try {
				List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
				for (PackageInfo packageInfo : packages) {
					// A match needs the same package name and an installed version code at least
					// equal to the notice's. Any exception inside the loop is caught and only
					// logged.
					if (packageInfo.packageName.trim().equals(notice.getPackageName()) && packageInfo.versionCode >= Integer.parseInt(notice.getVersionCode())) {
						installed = true;
						Intent intent = getPackageManager().getLaunchIntentForPackage(notice.getPackageName().trim());
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!installed) {
				Intent intent = new Intent(this, ApkDownloadService.class);
				intent.putExtra("package", notice.getPackageName());
				intent.putExtra("version_code", notice.getVersionCode());
				intent.putExtra("version_name", notice.getVersionName());
				intent.putExtra("game_name", notice.getGameName());
				intent.putExtra("target", notice.getTarget());
				// A random request code keeps this notice from reusing an earlier pending intent
				// for the same service that carries another notice's extras.
				contentIntent = PendingIntent.getService(this, RANDOM.nextInt(), intent, 0);
			}
			break;
		case NOTICE_TYPE_COMMUNITY:
			if (notice.getCallback() != null) {
				if (!notice.getCallback().equals("")) {
					// The callback is saved to the push-intent file before the game is launched or
					// its download is offered.
					writeStringToFile(Config.FILE_PUSH_INTENT, notice.getCallback() + "");
				}
			}
			try {
				List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
				for (PackageInfo packageInfo : packages) {
					if (packageInfo.packageName.trim().equals(notice.getPackageName().trim()) && packageInfo.versionCode >= Integer.parseInt(notice.getVersionCode().trim())) {
						installed = true;
						Intent intent = getPackageManager().getLaunchIntentForPackage(notice.getPackageName().trim());
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!installed) {
				Intent intent = new Intent(this, ApkDownloadService.class);
				intent.putExtra("package", notice.getPackageName());
				intent.putExtra("version_code", notice.getVersionCode());
				intent.putExtra("version_name", notice.getVersionName());
				intent.putExtra("game_name", notice.getGameName());
				intent.putExtra("target", notice.getTarget());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_UPDATE_CURRENT refreshes the extras if a random request code ever repeats.
				contentIntent = PendingIntent.getService(this, RANDOM.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			break;
		default:
			break;
		}
		int icon = R.drawable.gl_icon;
		long when = System.currentTimeMillis();

		Notification notification = new Notification();

		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// DEFAULT_ALL adds the default sound, vibration and lights to the notification.
		notification.defaults = Notification.DEFAULT_ALL;
		notification.icon = icon;
		notification.when = when;

		if (null == contentIntent) {
			contentIntent = PendingIntent.getActivity(this, 0, null, 0);
		}
		notification.tickerText = notice.getMessage();
		notification.setLatestEventInfo(this, notice.getTitle(), notice.getMessage(), contentIntent);
		mNotifMan.notify(RANDOM.nextInt(), notification);
	}

	/**
	 * Reads the whole file as text in the platform default charset. It returns null when storage
	 * is not mounted, the file does not exist or reading fails.
	 */
	public static String readStringFromFile(File file) {
		String result = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (file.exists()) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					FileInputStream fis = new FileInputStream(file);
					byte[] buf = new byte[1024];
					int len = -1;
					while ((len = fis.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.close();
					fis.close();
					result = bos.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the file's content. The old file is removed first and the Config.FILE_PUSH
	 * directory is created if missing; the write happens only while storage is mounted, and
	 * failures are only logged.
	 */
	public static void writeStringToFile(File file, String str) {
		if (file.exists()) {
			file.delete();
		}
		if (!Config.FILE_PUSH.exists()) {
			Config.FILE_PUSH.mkdirs();
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				FileOutputStream fos = new FileOutputStream(file, false);
				fos.write(str.getBytes());
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the current user and game ids in the preference file that onStart reads; until this
	 * has run, every start of the service stops early.
	 */
	public static void saveUserInfo(Context context) {
		SharedPreferences pref = context.getSharedPreferences(TAG, MODE_PRIVATE);
		SharedPreferences.Editor prefEd = pref.edit();
		prefEd.putString(PREF_USER_ID, GamePlus.getUserId());
		prefEd.putString(PREF_GAME_ID, GamePlus.getGameId());
		prefEd.commit();
	}
}
