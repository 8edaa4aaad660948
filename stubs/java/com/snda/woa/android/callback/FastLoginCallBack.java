/* Stand-in for the Snda woa sign-in SDK's one-tap phone login callback (outside code, not rebuilt); see OpenAPI. */
package com.snda.woa.android.callback;

public interface FastLoginCallBack {
	void callBack(int code, String message, String uuid, String session);
}
