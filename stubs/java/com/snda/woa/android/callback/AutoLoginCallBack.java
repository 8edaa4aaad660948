/* Stand-in for the Snda woa sign-in SDK's auto-login callback (outside code, not rebuilt); see OpenAPI. */
package com.snda.woa.android.callback;

public interface AutoLoginCallBack {
	void callBack(int code, String message, String session);
}
