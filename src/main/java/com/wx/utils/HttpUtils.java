/*
 * Wraps HttpURLConnection for the app's server calls: GET with query parameters, POST with JSON,
 * form-encoded or multipart bodies, and image downloads. Each request method builds its URL or
 * body and passes it to send. send opens the connection, applies the timeouts and returns the
 * reply as UTF-8 text. checkReturnCode and the JSON getters then read the replies. PATH and
 * applicationContext are public static fields shared by the whole app.
 */
package com.wx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与服务器通信。路径都接在 PATH 后面；请求失败（连不上、HTTP 状态不是 2xx）时返回 null。
 */
public class HttpUtils {
	/**
	 * send reads this on every call, so changing it affects all later requests.
	 */
	public static String PATH = "http://www.app-service.example:8080/WebPro";
	public static Context applicationContext = null;
	public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
	public static final String CONTENT_TYPE_URLENCODEDE = "application/x-www-form-urlencoded; charset=utf-8";
	// 收藏类型：用户、话题
	public static final String COLLOCTION_TYPE_USER = "1";
	public static final String COLLOCTION_TYPE_TOPIC = "3";
	/**
	 * Separates the multipart parts; a field or file containing this exact text would split the
	 * body in the wrong place.
	 */
	private static final String BOUNDARY = "----WeiXiuFormBoundary7MA4YWxk";

	public static String sendGetMsg(List<NameValuePair> params, String path, String contentType) {
		StringBuilder url = new StringBuilder(path);
		if (params != null) {
			for (NameValuePair pair : params) {
				// The first pair opens the query with ? unless the path already has one. Example:
				// path "/list?a=1" with b=2 gives "/list?a=1&b=2".
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(pair.getName()).append('=').append(encode(pair.getValue()));
			}
		}
		// A GET has a null body, so send skips the output stream.
		return send("GET", url.toString(), contentType, null);
	}

	public static String sendPostMsgJson(JSONObject json, String path) {
		try {
			// A null json posts an empty body instead of failing.
			return send("POST", path, CONTENT_TYPE_JSON, (json == null ? "" : json.toString()).getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static String sendPostMsgForLogin(Map<String, String> params, String path, String contentType) {
		StringBuilder body = new StringBuilder();
		try {
			// Keys are written as given; only values are URL-encoded, in the map's iteration
			// order. Example: {u="a b"} gives "u=a+b".
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(entry.getKey()).append('=').append(encode(entry.getValue()));
			}
			return send("POST", path, contentType, body.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * multipart/form-data 上传：params 为文本字段，files0~2 为文件（可为 null，同名字段可重复），返回服务器是否成功。
	 */
	public static boolean sendPostMsgMultipart(Map<String, String> params, Map<String, File> files0, Map<String, File> files1,
			Map<String, File> files2, String path) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text field is a part made of --BOUNDARY, a name header, a blank line
					// and the value. A null value is sent empty.
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
							+ (entry.getValue() == null ? "" : entry.getValue()) + "\r\n").getBytes("UTF-8"));
				}
			}
			// The maps are written in the order files0, files1, files2 into one body, which is
			// built fully in memory before sending.
			writeFiles(body, files0);
			writeFiles(body, files1);
			writeFiles(body, files2);
			// The closing delimiter ends in two hyphens; without it the server cannot find the end
			// of the form.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// Success needs both an HTTP 2xx status and a JSON reply whose returnCode is 200.
		return checkReturnCode(send("POST", path, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray()));
	}

	private static void writeFiles(ByteArrayOutputStream body, Map<String, File> files) throws IOException {
		if (files == null) {
			return;
		}
		for (Map.Entry<String, File> entry : files.entrySet()) {
			body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ entry.getValue().getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The whole file is read into memory, and the finally closes the stream even if
			// reading fails.
			InputStream in = new FileInputStream(entry.getValue());
			try {
				body.write(read(in));
			} finally {
				in.close();
			}
			// CRLF ends the file data before the next delimiter.
			body.write("\r\n".getBytes("UTF-8"));
		}
	}

	public static boolean checkReturnCode(String result) {
		if (result == null) {
			return false;
		}
		try {
			// A body that is not JSON, or a returnCode that is missing or not numeric, gives
			// false.
			return new JSONObject(result).getInt("returnCode") == 200;
		} catch (JSONException e) {
			return false;
		}
	}

	/** 取字段的文本值，没有该字段时为 ""。 */
	public static String getJsonValue(JSONObject json, String key) {
		// optString turns values that are not strings into text; for example, the number 5 becomes
		// "5".
		return json == null ? "" : json.optString(key);
	}

	/** 取字符串数组，没有该字段时为 null。 */
	public static String[] getJsonStringArray(JSONObject json, String key) {
		JSONArray array = json == null ? null : json.optJSONArray(key);
		if (array == null) {
			return null;
		}
		String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			// Array elements that are not strings are converted to their text form.
			strings[i] = array.optString(i);
		}
		return strings;
	}

	/** 下载图片；url 可以是完整地址，也可以是服务器上的路径。失败时返回 null。 */
	public static Bitmap getNetBitmap(String url) {
		if (url == null) {
			return null;
		}
		try {
			// A url starting with "http" is used as is. Anything else, such as "/img/a.jpg", is
			// treated as a path under PATH.
			HttpURLConnection conn = (HttpURLConnection) new URL(url.startsWith("http") ? url : PATH + url).openConnection();
			try {
				// Integer division sorts the status codes: 204/100 is 2, while 404/100 is 4 and
				// gives null. decodeStream also returns null for data it cannot decode.
				return conn.getResponseCode() / 100 == 2 ? BitmapFactory.decodeStream(conn.getInputStream()) : null;
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String send(String method, String path, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			// Each call opens its own connection, and the finally disconnects it.
			conn = (HttpURLConnection) new URL(PATH + path).openConnection();
			// Allows ten seconds to connect and thirty to wait for data. A timeout raises an
			// IOException, which gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Content-Type", contentType);
			if (body != null) {
				conn.setDoOutput(true);
				// Fixed-length streaming sends the body's size as Content-Length instead of using
				// chunked transfer.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// Any status outside 2xx returns null without reading the body.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 参数值的 URL 编码（UTF-8）；调用方把参数拼在路径里时，每个值都先经过这里。 */
	public static String encode(String value) {
		try {
			// Null becomes "", so a missing value is sent as an empty parameter.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
