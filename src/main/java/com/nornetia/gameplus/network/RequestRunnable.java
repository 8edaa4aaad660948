/*
 * run performs the blocking request on the calling thread, wraps the outcome in a RequestResult
 * and posts callback to the main looper. request checks connectivity first, then sends a GET or a
 * POST, parses the body as a JSON object, and turns each exception into a status code.
 */
package com.nornetia.gameplus.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.EnvUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONObject;

/**
 * A request to the platform server, sent through HttpConnecter (so it carries the signed headers),
 * whose reply, a JSON object, is handed to callback on the main thread.
 */
public abstract class RequestRunnable implements Runnable {
	private final String url;
	private final String method;
	@SuppressWarnings("rawtypes")
	private final List params;

	public RequestRunnable(String url) {
		// Defaults to a GET with no parameters; any method other than "post" is sent as a GET.
		this(url, "get", null);
	}

	@SuppressWarnings("rawtypes")
	public RequestRunnable(String url, String method, List params) {
		this.url = url;
		this.method = method;
		this.params = params;
	}

	/**
	 * Called on the main thread with a non-null result; check isOK before reading getResult.
	 */
	protected abstract void callback(RequestResult result);

	public void run() {
		final RequestResult result = request();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback(result);
			}
		});
	}

	private RequestResult request() {
		Context context = EnvUtil.getApplicationContext();
		// Without an application context the connectivity check is skipped and the request is
		// tried anyway.
		if (context != null && !NetworkDetector.detect(context)) {
			return new RequestResult(RequestResult.STATUS_NO_INTERNET, null, "No internet connection.");
		}
		try {
			String body = "post".equals(method) ? HttpConnecter.post(url, params) : HttpConnecter.get(url);
			if (body == null) {
				return new RequestResult(RequestResult.STATUS_UNKNOWN_ERROR, null, "No response from server.");
			}
			// A body that isn't a JSON object throws JSONException here; it is no IOException, so
			// the catch maps it to STATUS_UNKNOWN_ERROR.
			return new RequestResult(HttpStatus.SC_OK, new JSONObject(body), null);
		} catch (Exception e) {
			LogDebugger.exception(url + ": " + e);
			int status = RequestResult.STATUS_UNKNOWN_ERROR;
			// Order matters: InterruptedIOException (socket timeouts included),
			// ClientProtocolException and FileNotFoundException are all IOExceptions, so each must
			// be tested before the generic IOException branch.
			if (e instanceof InterruptedIOException) {
				status = RequestResult.STATUS_TIMEOUT;
			} else if (e instanceof ClientProtocolException) {
				status = HttpClientHelper.CLIENTPROTOCOLEXCEPTION_ERROR;
			} else if (e instanceof FileNotFoundException) {
				status = HttpClientHelper.FILE_NOT_FOUND_EXCEPTION_ERROR;
			} else if (e instanceof IOException) {
				status = HttpClientHelper.IO_EXCEPTION_ERROR;
			}
			// String.valueOf turns a null exception message into the text "null".
			return new RequestResult(status, null, String.valueOf(e.getMessage()));
		}
	}
}
