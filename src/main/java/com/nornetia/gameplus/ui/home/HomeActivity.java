/*
 * Web home screen whose page calls in through JavaScript methods, which run off the UI thread, so
 * each stores its value in a field and sends a message; handleOtherMessages then updates the title
 * bar.
 */
package com.nornetia.gameplus.ui.home;

import android.os.Message;
import android.webkit.JavascriptInterface;

import com.nornetia.gameplus.framework.BaseWebActivity;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;

/**
 * GamePlus 首页
 */
public class HomeActivity extends BaseWebActivity {
	private static final int MESSAGE_SET_TITLE = 1000;
	private static final int MESSAGE_SHOW_NEW_MESSAGES = 1009;

	private String title = "";
	private String newMsgNum = "";

	@Override
	public String initUri() {
		return CommonOperation.getMainUri(this, null);
	}

	@Override
	protected void handleOtherMessages(Message msg) {
		switch (msg.what) {
		case MESSAGE_SET_TITLE:
			mTitle.setText(title);
			showTitleText();
			break;
		case MESSAGE_SHOW_NEW_MESSAGES:
			// A missing or unparsable count stays -1 and shows the plain title; e.g. "0" calls
			// showMessageDefault, and "5" calls showMessageNumber(5).
			int num = -1;
			try {
				num = Integer.parseInt(newMsgNum);
			} catch (Exception e) {
			}
			if (num < 0) {
				showTitleText();
			} else if (num == 0) {
				showMessageDefault();
			} else {
				showMessageNumber(num);
			}
			break;
		}
	}

	/* Callable Methods from JS--------------------------------------- */

	@JavascriptInterface
	public void setBack(String url) {
		LogDebugger.println("web calling: setBack");
		// Only stores the URL in the inherited backUri; no message is sent.
		backUri = url;
	}

	@JavascriptInterface
	public void setPageTitle(String title) {
		LogDebugger.println("web calling: setPageTitle");
		// Kept in a field until MESSAGE_SET_TITLE is handled; a second call before then overwrites
		// it.
		this.title = title;
		sendMessage(MESSAGE_SET_TITLE);
	}

	@JavascriptInterface
	public void showNewMessages(String msgNum) {
		LogDebugger.println("web calling: showNewMessages " + msgNum);
		newMsgNum = msgNum;
		sendMessage(MESSAGE_SHOW_NEW_MESSAGES);
	}
}
