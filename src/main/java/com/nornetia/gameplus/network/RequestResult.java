package com.nornetia.gameplus.network;

import org.json.JSONObject;

/**
 * What a RequestRunnable got: the server's reply as JSON (isOK), or the status of the failure
 * (an HTTP status, one of the STATUS_* here or one of HttpClientHelper's) with its message.
 */
public class RequestResult {
	public static final int STATUS_NO_INTERNET = -1;
	public static final int STATUS_TIMEOUT = -2;
	public static final int STATUS_UNKNOWN_ERROR = -3;

	private final int status;
	private final JSONObject result;
	private final String message;

	public RequestResult(int status, JSONObject result, String message) {
		this.status = status;
		this.result = result;
		this.message = message;
	}

	public boolean isOK() {
		return result != null;
	}

	public JSONObject getResult() {
		return result;
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
