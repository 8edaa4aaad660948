/*
 * An HTTP client that sends "Accept-Encoding: gzip,deflate" on each request and decompresses gzip
 * or deflate responses. It does this by adding two interceptors to the default processor chain of
 * DefaultHttpClient.
 */
package com.nornetia.gameplus.network.http;

import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;

public class ContentEncodingHttpClient extends DefaultHttpClient {

	/**
	 * Passes null params. The arguments go on to the two-argument constructor.
	 */
	public ContentEncodingHttpClient() {
		this(null);
	}

	public ContentEncodingHttpClient(ClientConnectionManager conman, HttpParams params) {
		super(conman, params);
	}

	public ContentEncodingHttpClient(HttpParams params) {
		this(null, params);
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		// Start from the standard chain, then add the request interceptor and
		// ResponseContentEncoding to it. ResponseContentEncoding swaps a compressed response
		// entity for one that decompresses as it is read.
		BasicHttpProcessor processor = super.createHttpProcessor();
		processor.addRequestInterceptor(new RequestAcceptEncoding());
		processor.addResponseInterceptor(new ResponseContentEncoding());
		return processor;
	}
	
}
