/*
 * Classifies the active connection and, for carrier WAP access points, points HTTP clients at a
 * fixed proxy. getNetworkType reads the active network through the context held by EnvUtil, so
 * EnvUtil.initEnv must have run first. For mobile data it checks the preferred APN's user column,
 * then the network's extra info. setAgent calls getNetworkType and sets a default proxy on an
 * HttpClient for the two WAP types, leaving other types untouched. isNetworkAvailable is a
 * separate instance check over all networks.
 */
package com.nornetia.gameplus.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public class CheckNetWork {

	/** 网络不可访问 */
	public static final int TYPE_NET_WORK_DISABLED = 0;

	/** cmwap/3gwap/uniwap 接入点 */
	public static final int TYPE_CM_CU_WAP = 4;

	/** 电信 ctwap 接入点 */
	public static final int TYPE_CT_WAP = 5;

	/**
	 * 其他连接类型，包括wifi及非wap的移动数据网络 <BR>
	 * 我们只关心手机wap类型，非wap类型都认为是一样的接入方式，按非wap形式处理
	 */
	public static final int TYPE_OTHER_NET = 6;

	/***
	 * 获取网络类型
	 * 
	 * @return
	 */
	public static int getNetworkType() {
		// This default stands for Wi-Fi and for any other non-mobile type, since no branch below
		// changes it for them.
		int netType = TYPE_OTHER_NET;
		ConnectivityManager connManager = (ConnectivityManager) EnvUtil.getApplicationContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return TYPE_NET_WORK_DISABLED;
		}

		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// No active network, or one that reports itself unavailable, counts as disabled.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return TYPE_NET_WORK_DISABLED;
		}

		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {

			Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			Cursor cur = EnvUtil.getApplicationContext().getContentResolver().query(uri, null, null, null, null);
			boolean isCTWapType = false;
			// A preferred APN whose user starts with "ctwap" returns before extra info is read;
			// the cursor is closed on this return and on the path below.
			if (null != cur && cur.moveToFirst()) {
				String proxyStr = cur.getString(cur.getColumnIndex("user"));
				if (!TextUtils.isEmpty(proxyStr)) {
					isCTWapType = proxyStr.startsWith("ctwap");
				}
				if (isCTWapType) {
					cur.close();
					return TYPE_CT_WAP;
				}
			}

			if (null != cur) {
				cur.close();
			}

			String extraInfo = networkInfo.getExtraInfo();
			if (null != extraInfo) {
				// Lowercased so that, for example, "CMWAP" or "3GWAP" still matches; any other
				// name, or no extra info at all, is treated as a non-WAP network.
				extraInfo = extraInfo.toLowerCase();
				if (extraInfo.equals("cmwap") || extraInfo.equals("3gwap") || extraInfo.equals("uniwap")) {
					netType = TYPE_CM_CU_WAP;
				} else {
					netType = TYPE_OTHER_NET;
				}

			} else {
				netType = TYPE_OTHER_NET;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = TYPE_OTHER_NET;
		}

		return netType;
	}

	public static void setAgent(HttpURLConnection urlConnection, HttpClient client, URL url) {
		try {
			int type = getNetworkType();

			if (type == TYPE_NET_WORK_DISABLED) {
			} else if (type == TYPE_CM_CU_WAP) {
				// cmwap/uniwap
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
				if (urlConnection != null && url != null) {
					url.openConnection(proxy);
				}
				HttpHost proxy1 = new HttpHost("10.0.0.172", 80);
				// The proxy becomes the client's default route, so later requests made through
				// this client go through it.
				if (client != null) {
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy1);
				}
			} else if (type == TYPE_CT_WAP) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.200", 80));

				if (urlConnection != null && url != null) {
					url.openConnection(proxy);
				}
				HttpHost proxy1 = new HttpHost("10.0.0.200", 80);
				if (client != null) {
					client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy1);
				}
			} else if (type == TYPE_OTHER_NET) {
			}
		} catch (IOException e) {
			// 不声明受检异常，原样抛出
			throw CheckNetWork.<RuntimeException>sneakyThrow(e);
		}
	}

	/***
	 * 网络是否可用
	 * 
	 * @param activity
	 * @return
	 */
	public boolean isNetworkAvailable(Activity activity) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED; a null or empty list
					// gives false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The cast to T is erased at runtime, so the checked exception escapes without being declared;
	 * the RuntimeException return type only lets callers write throw.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
