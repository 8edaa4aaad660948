/*
 * Static helpers for the UI. They clear WebView cookies, return to a registered activity, and
 * build the home URL with session, game, channel and a fresh seed and skey. They also open URIs in
 * a browser and fire requests without handling the reply. For downloads, a file goes to
 * Config.FILE_SDCARD in the background, then a notification opens it as an installable package.
 * exitToClass is shared state: setExitToActivity writes it and exitGamePlus reads it.
 */
package com.nornetia.gameplus.operation;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonOperation {
	/**
	 * Activity class set by setExitToActivity. While it is null, exitGamePlus does nothing.
	 */
	private static Class exitToClass = null;

	public static void clearCookie() {
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// Any exception from the cookie store is printed and swallowed.
			if (cookieManager.hasCookies()) {
				cookieManager.removeAllCookie();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void exitGamePlus(Context activity) {
		if (null != exitToClass) {
			Intent i = new Intent(activity, exitToClass);
			// CLEAR_TOP finishes any activities above an existing instance of the target in the
			// task, instead of adding a new copy on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(i);
		}
	}

	public static String getMainUri(Context context, String page) {
		// Each call makes a new seed and skey, so every URL carries its own timestamp-based pair.
		AuthProvider ap = AuthCreator.create();
		String uri = Config.getHomeUri() + "?c=setheader&sid=" + GamePlus.getUserSid() + "&gameid="
				+ GamePlus.getGameId() + "&channel=" + ManifestUtil.getMarketCode(context)
				+ "&version=" + GamePlus.VERSION + "&gameseed=" + ap.getSeed() + "&gameskey="
				+ ap.getSkey();

		// callback is added only for a non-empty page, and the value is appended without URL
		// encoding.
		if (null != page && page.length() > 0) {
			uri = uri + "&callback=" + page;
		}

		return uri;
	}

	public static String getMainUri(Context context, String page, String gid) {
		String uri = CommonOperation.getMainUri(context, page);

		// Appends a second gameid parameter after the one taken from GamePlus.getGameId().
		uri = uri + "&gameid=" + gid;

		return uri;
	}

	public static void gotoDownloadBackstage(Context act, String uri) {
		if (null == uri || "".equals(uri)) {
			return;
		}
		String name = StringUtils.getFileName(uri);
		// Stops any name that would resolve outside the Config.FILE_SDCARD directory.
		if (!isSingleFileName(name)) {
			return;
		}
		File file = new File(Config.FILE_SDCARD, name);

		ToastUtil.showMessage(act, act.getString(R.string.gl_download_game) + ","
				+ name);
		Runnable dg = new DownloadGame(act, file, uri);
		GLRequestExecutor.doAsync(dg);
	}

	/**
	 * Example: "game.apk" passes. "../game.apk", "a/b", "." and an empty string fail.
	 */
	private static boolean isSingleFileName(String name) {
		return null != name && name.length() > 0 && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

	public static void gotoGameDownload(Context act, String uri) {
		CommonOperation.openInBrowser(act, uri);
	}

	public static boolean isPhoneNumberValid(String mobile) {
		Pattern pattern = Pattern
				.compile("^[1][0-9]{10}$");
		Matcher matcher = pattern.matcher(mobile);
		return matcher.find();
	}

	public static void openInBrowser(Context act, String uri) {
		if (null == uri || "".equals(uri)) {
			return;
		}
		// A bad URI, or no activity to handle the intent, is printed and ignored.
		try{
		Uri u = Uri.parse(uri);
		Intent it = new Intent(Intent.ACTION_VIEW, u);
		act.startActivity(it);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void sendRequestQuietly(String url) {
		// Empty anonymous subclass that keeps GLRequest's default callbacks, so the result is not
		// handled here.
		GLRequestExecutor.doAsync(new GLRequest(url) {
		});
	}

	public static void setExitToActivity(Class activityClass) {
		exitToClass = activityClass;
	}

	public static class DownloadGame implements Runnable {
		private Context act;
		private File file;
		private String uri;

		public DownloadGame(Context act, File file, String uri) {
			this.act = act;
			this.file = file;
			this.uri = uri;
		}

		@Override
		public void run() {
			try {
				// The notification is posted only when download returns true. An IOException is
				// printed and nothing is shown.
				if (HttpConnecter.download(file, uri)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

					NotificationManager nm = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
					PendingIntent pi = PendingIntent.getActivity(act, 0, intent, 0);

					Notification nt = new Notification(R.drawable.gl_icon, file.getName(),
							System.currentTimeMillis());
					nt.setLatestEventInfo(act, file.getName(), "" + file.getName(),
							pi);
					// AUTO_CANCEL removes the notification when it is tapped. Notification id 0
					// means a later download replaces an earlier notification.
					nt.flags |= Notification.FLAG_AUTO_CANCEL;
					nm.notify(0, nt);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
