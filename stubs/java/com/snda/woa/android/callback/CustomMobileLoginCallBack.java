/* Stand-in for the Snda woa sign-in SDK's mobile-number login callback (outside code, not rebuilt); see OpenAPI. */
package com.snda.woa.android.callback;

public interface CustomMobileLoginCallBack {
	void callBack(int code, String message, String uuid, String session);
}
