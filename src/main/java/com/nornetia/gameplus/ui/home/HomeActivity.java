package com.nornetia.gameplus.ui.home;

import android.os.Bundle;
import android.webkit.WebView;

import com.nornetia.gameplus.framework.BaseWebActivity;
import com.nornetia.gameplus.operation.CommonOperation;

/**
 * GamePlus 首页
 */
public class HomeActivity extends BaseWebActivity {

	@Override
	public String initUri() {
		return CommonOperation.getMainUri(this, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a loaded page gets the home's title bar: logo, messages and the way back to the game
		mWebView.setWebViewClient(new MyWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				showMessageDefault();
			}
		});
	}
}
