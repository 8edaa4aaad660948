/*
 * Web client for SinaWeiboActivity that loads each requested URL in the same WebView and, when a
 * page finishes, removes the progress display and checks the title for a login result.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.webkit.WebView;

import com.nornetia.gameplus.framework.BaseWebActivity;

final class SinaWeiboWebViewClient extends BaseWebActivity.MyWebViewClient {
	final SinaWeiboActivity activity;

	SinaWeiboWebViewClient(SinaWeiboActivity activity) {
		// MyWebViewClient is an inner class of BaseWebActivity, so it needs the activity as its
		// enclosing instance.
		activity.super();
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		view.loadUrl(url);
		return false;  
		
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		// Pages without a current URL send neither message.
		if (view != null && view.getUrl() != null) {
			activity.sendMessage(BaseWebActivity.REMOVE_PROGRESS);
			String title = view.getTitle();
			// a page title containing "200" signals a successful login
			if (title != null && title.contains("200"))
				activity.sendMessage(SinaWeiboActivity.LOGIN_SUCCESS);
		}
		
		super.onPageFinished(view, url);
	}
}
