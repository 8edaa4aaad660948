package com.nornetia.gameplus.network;

/**
 * Statuses of a request that failed with an exception (RequestResult.getStatus()); each differs
 * from the HTTP statuses and from RequestResult's own.
 */
public class HttpClientHelper {
	public static final int CLIENTPROTOCOLEXCEPTION_ERROR = -11;
	public static final int FILE_NOT_FOUND_EXCEPTION_ERROR = -12;
	public static final int IO_EXCEPTION_ERROR = -13;
}
