/*
 * Interceptor that advertises gzip and deflate support on each outgoing request.
 */
package com.nornetia.gameplus.network.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class RequestAcceptEncoding implements HttpRequestInterceptor {

	@Override
	public void process(HttpRequest request, HttpContext context) {
		// addHeader adds to any existing Accept-Encoding header and does not replace it.
		request.addHeader("Accept-Encoding", "gzip,deflate");
	}
		
}
