/*
 * A WebView that every constructor configures in the same way: JavaScript on, password and form
 * saving off, scrollbars hidden, itself exposed to scripts, and its own clients attached. The host
 * wires it up with setContext, which gives openBrowser an Activity for starting external apps;
 * setHandler, which receives MESSAGE_WEB_LOAD_FINISHED after each page finishes; and
 * addProgressbar, which puts a spinner in a Dialog that follows page loads. Links to hosts other
 * than the configured domain go through openBrowser, so they open nowhere until setContext has
 * been called.
 */
package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;

/**
 * GL SDK 使用的WebView
 */
public class CommonWebView extends WebView {
	/**
	 * The what value sent to the handler after each page finishes loading.
	 */
	public static final int MESSAGE_WEB_LOAD_FINISHED = 2001;
	public CommonWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public CommonWebView(Context context) {
		super(context);
		init();
	}
	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		WebSettings webSettings = this.getSettings(); 
        webSettings.setSavePassword(false); 
        webSettings.setSaveFormData(false); 
        webSettings.setSupportZoom(true); 
        webSettings.setJavaScriptEnabled(true);
        
        // The view itself is exposed as the JavaScript object gameplus; from API 17 on, pages can
        // call only methods annotated with @JavascriptInterface, such as openBrowser.
        this.addJavascriptInterface(this, "gameplus");
        
        this.setHorizontalScrollBarEnabled(false);//水平不显示小方块 
        this.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        
	       
        this.setWebViewClient(new MyWebViewClient());
        this.setWebChromeClient(new MyWebChromeClient());
        this.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	ProgressBar mProgressBar;
	
	/**
	 * Both load callbacks check the spinner for null, so loads before this call simply show no
	 * spinner.
	 */
	public void addProgressbar(Dialog cd) {

        mProgressBar = new ProgressBar(cd.getContext());
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        cd.addContentView(mProgressBar, fl);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

	/**
	 * 跳出浏览器 web js调用方法
	 * 
	 * @param url
	 */
	@JavascriptInterface
	public void openBrowser(String url) {
		LogDebugger.println("web calling:openBrowser");
		// A null or empty URL, or no Activity set, does nothing; an exception while parsing or
		// starting the app is printed.
		if (url != null && !"".equals(url) && act != null) {
			try {
				Uri uri = Uri.parse(url);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				act.startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	public class MyWebViewClient extends WebViewClient {

		protected MyWebViewClient() {
		}

		// 平台以外的页面交给浏览器打开，不在带gameplus接口的页面中加载
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to another host are passed to openBrowser, and returning true keeps this view
			// from loading them.
			if (!Uri.parse(Config.WEB_DOMAIN).getHost().equals(Uri.parse(url).getHost())) {
				openBrowser(url);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}

			// The message is sent only if setHandler supplied a Handler.
			if (handler != null) {
				//发个消息出去告诉调用者页面已加载完成
				handler.sendMessage(handler.obtainMessage(MESSAGE_WEB_LOAD_FINISHED));
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onReceivedError(WebView p1, int p2, String p3, String p4) {
			// Swaps in the bundled error page; unlike the activity, no error state is kept.
			CommonWebView.this.loadUrl("file:///android_asset/gl_www/error.html");
		}
	};

	final class MyWebChromeClient extends WebChromeClient {

		MyWebChromeClient() {
		}

		@Override
		public final void onCloseWindow(WebView p1) {
		}
	}

	/**
	 * Set through setContext; openBrowser does nothing while it is null.
	 */
	Activity act = null;
	/**
	 * Set through setHandler; it receives MESSAGE_WEB_LOAD_FINISHED.
	 */
	Handler handler = null;
	
	public void setContext(Activity act){
		this.act = act;
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	// webview downloadlistener
	private class MyWebViewDownLoadListener implements DownloadListener {
		private MyWebViewDownLoadListener() {
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

			// Downloads are only logged and never fetched.
			LogDebugger.println("url = " + url);
			LogDebugger.println("userAgent = " + userAgent);
			LogDebugger.println("contentDisposition = " + contentDisposition);
			LogDebugger.println("mimetype = " + mimetype);
			LogDebugger.println("contentLength = " + contentLength);
		}
	}
}
