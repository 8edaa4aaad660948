/* Stand-in for the Snda woa sign-in SDK's password-login callback (outside code, not rebuilt); see OpenAPI. */
package com.snda.woa.android.callback;

public interface PwdLoginCallBack {
	void callBack(int code, String message, String session);

	/** The account asks for its security card: the answers of the cells named in ecard. */
	void eCardCallBack(int code, String message, String guid, String[] ecard);

	/** The account asks for its dynamic password (or A8 token); ekey names the token. */
	void eKeyCallBack(int code, String message, String guid, String ekey);

	void verifyCodeCallBack(int code, String message, String guid, String response);
}
