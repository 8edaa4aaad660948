/*
 * Downloads an APK from a URL given in the start intent to a fixed file on external storage and
 * shows progress in a notification. onStart reads the extras, builds the notification and runs
 * downFile on a new thread. downFile posts progress codes through sendMsg to the handler, which
 * updates or removes the notification. When the stream ends at 100 percent, the handler makes the
 * notification auto-cancelling, and tapping it opens the installer for the saved file. onDestroy
 * sets the cancelled flag that ends the read loop.
 */
package com.nornetia.gameplus.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.widget.RemoteViews;

import com.wx.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ApkDownloadService extends Service {

	public static final String TAG = "PushService: apk download";

	public static final String APP_FILENAME = "app.apk";

	private static final int NOTIFY_ID = 0;

	/**
	 * Written by onDestroy and read by the download thread on each loop pass; downFile clears it
	 * when a download begins.
	 */
	private boolean cancelled;
	private String packageName;
	private int versionCode;
	private String versionName;
	String gameName;
	String target;
	NotificationManager mNotificationManager;
	Notification mNotification;
	Context mContext = this;

	/**
	 * Runs on the thread that created the service, so notification changes requested by the
	 * download thread happen here. what 0 removes the notification; what 1 carries a percentage in
	 * arg1; other codes fall through with no effect.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			switch (what) {
			case 0:
				mNotificationManager.cancel(NOTIFY_ID);
				break;
			case 1:
				int progress = msg.arg1;
				RemoteViews contentView = mNotification.contentView;
				if (progress < 100) {
					contentView.setTextViewText(R.id.gl_push_title, String.format(ApkDownloadService.this.getString(R.string.gl_push_downloading), gameName));
					contentView.setProgressBar(R.id.gl_push_progress, 100, progress, false);
				} else {
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					contentView.setTextViewText(R.id.gl_push_title, String.format(ApkDownloadService.this.getString(R.string.gl_push_downloaded), gameName));
					contentView.setProgressBar(R.id.gl_push_progress, 100, progress, false);

					// tapping the finished notification opens the package installer
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), APP_FILENAME)), "application/vnd.android.package-archive");
					PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.contentIntent = pendingIntent;
				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			}
		}

	};

	/**
	 * Wraps a code and a progress value into a handler message, so downFile never touches the
	 * notification from its worker thread.
	 */
	private void sendMsg(int what, int progressRate) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = progressRate;
		handler.sendMessage(msg);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void setUpNotification() {
		int icon = R.drawable.gl_icon;
		CharSequence tickerText = "";
		long when = System.currentTimeMillis();
		mNotification = new Notification(icon, tickerText, when);
		mNotification.flags = Notification.FLAG_SHOW_LIGHTS;
		mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.gl_download_notification);
		// The notification starts with a pending intent built from a null intent; the handler
		// replaces it with the installer intent at 100 percent.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, null, 0);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	/**
	 * Blocking, and called from the worker thread started in onStart. It returns early with code 4
	 * when the server reports no positive content length, and with code 3 when storage is not
	 * mounted or has fewer free bytes than that length.
	 */
	public void downFile(String urlString) throws IOException {
		cancelled = false;
		int progressRate = 0;
		String dest = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + APP_FILENAME;
		URL url = new URL(urlString);
		URLConnection con = url.openConnection();
		con.connect();
		InputStream is = con.getInputStream();
		int length = con.getContentLength();
		if (length <= 0) {
			sendMsg(4, 0);
			return;
		}
		if (null == is) {
			throw new RuntimeException("apk cann't download :" + urlString);
		}
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdcard = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcard.getPath());
			long blockSize = sf.getBlockSize();
			long availableBlocks = sf.getAvailableBlocks();
			// Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000,
			// which is enough for a 2,000,000-byte APK.
			long avaiableSize = blockSize * availableBlocks;

			if (avaiableSize < length) {
				sendMsg(3, 0);
				return;
			} else {
				File file = new File(dest);
				if (file.exists()) {
					// An older app.apk is removed so the new download is written to a fresh file.
					file.delete();
				}
			}
			FileOutputStream fs = new FileOutputStream(dest);
			int readLen = -1;
			int downloadLen = 0;
			int lastRate = 0;
			byte[] buffer = new byte[1024];
			sendMsg(1, 0);
			do {
				readLen = is.read(buffer);
				if (readLen == -1) {
					progressRate = 100;
					sendMsg(1, progressRate);
					break;
				}
				fs.write(buffer, 0, readLen);
				downloadLen += readLen;
				// Integer percentage of the announced length; e.g. 1024 of 2000 bytes gives 102400
				// / 2000 = 51, which is more than 0 + 4, so it is reported.
				progressRate = downloadLen * 100 / length;
				// only report progress in steps of more than 4 percent
				if (progressRate > lastRate + 4) {
					// 100 is held back here; it is sent only when read returns -1, which also
					// switches the handler to the finished state.
					if (progressRate < 100)
						sendMsg(1, progressRate);
					lastRate = progressRate;
				}
			} while (!cancelled);
			// Only a cancelled loop removes the notification; a finished download leaves it in
			// place as the install prompt.
			if (cancelled) {
				sendMsg(0, progressRate);
			}
			try {
				is.close();
			} catch (Exception e) {
				Log.e("tag", "error: " + e.getMessage(), e);
			}
		} else {
			sendMsg(3, 0);
			return;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.cancelled = true;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		target = intent.getStringExtra("target");
		packageName = intent.getStringExtra("package");
		try {
			versionCode = Integer.parseInt(intent.getStringExtra("version_code"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
			stopSelf();
			return;
		}
		versionName = intent.getStringExtra("version_name");
		gameName = intent.getStringExtra("game_name");
		// A download starts only for a target beginning with "http" (any case) and a positive
		// version code. Otherwise, or when the version code does not parse, the service stops at
		// once.
		if (target.toLowerCase().startsWith("http") && versionCode > 0) {
			setUpNotification();
			new Thread() {
				@Override
				public void run() {
					try {
						downFile(target);
					} catch (IOException e) {
						Log.e(TAG, "Downloading apk error: " + e.getMessage(), e);
					}
					// Stops the service once downFile returns, whether it finished, returned early
					// or threw an IOException.
					stopSelf();
				}
			}.start();
			return;
		}
		stopSelf();
	}
}
