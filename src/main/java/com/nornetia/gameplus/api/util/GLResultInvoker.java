package com.nornetia.gameplus.api.util;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;

public class GLResultInvoker {
	/**
	 * Sends the request and tells cb whether the server accepted it.
	 */
	public static void invokeForResult(final GLBooleanCB cb, String url) {
		GLRequestExecutor.doAsync(new GLResultRequest(url, cb));
	}
}
