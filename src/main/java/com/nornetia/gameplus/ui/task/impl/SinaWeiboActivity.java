/*
 * Web activity for the Weibo login page: its web client posts LOGIN_SUCCESS when a page signals
 * success, and handling that returns RESULT_OK with the launching intent and finishes.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.os.Bundle;
import android.os.Message;

import com.nornetia.gameplus.framework.CommonWebActivity;

public class SinaWeiboActivity extends CommonWebActivity {
	static final int LOGIN_SUCCESS = 10001;
	
	@Override
	protected void handleOtherMessages(Message msg) {
		switch (msg.what) {
		case LOGIN_SUCCESS:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set after super.onCreate, which must have created mWebView.
		mWebView.setWebViewClient(new SinaWeiboWebViewClient(this));
	}
}
