package com.nornetia.gameplus.ui.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLDialogDismissCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.pay.PayBridge;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: Javascript接口
 */
public class PayWebDialog extends Dialog {

	protected WebView mWebView;
	ProgressBar mProgressBar;
	protected Context context;
	protected LayoutInflater factory;
	protected Button mCloseBtn;
	private String uri;
	String currentUri;
	GLDialogDismissCB callback;
	
	long time = 0;
	boolean errorHappen = false;

	public static final int MESSAGE_HIDE_CLOSE_BUTTON = 0;
	public static final int MESSAGE_SHOW_CLOSE_BUTTON = 1;
	public static final int MESSAGE_CLOSE_DIALOG = 2;
	public static final int MESSAGE_ALERT = 3;
	
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_HIDE_CLOSE_BUTTON:
				mCloseBtn.setVisibility(View.INVISIBLE);
				break;
			case MESSAGE_SHOW_CLOSE_BUTTON:
				mCloseBtn.setVisibility(View.VISIBLE);
				break;
			case MESSAGE_CLOSE_DIALOG:
				dismiss();
				break;
			case MESSAGE_ALERT:
				String message = msg.getData().getString("message");
				ToastUtil.showMessage(context, message);
				break;
			}
		}
	};

	public PayWebDialog(Context context, int theme, String uri, GLDialogDismissCB callback) {
		super(context, theme);
		this.context = context;
		this.callback = callback;
		factory = LayoutInflater.from(context);
		this.uri = uri;
	}
	

	private void doSendSms(String to, String content) {
		// 检查to参数
		if (!CommonOperation.isPhoneNumberValid(to)) {
			return;
		}
		// GET an instance of SmsManager
		SmsManager smsm = SmsManager.getDefault();
		Intent it = new Intent();
		PendingIntent pi = PendingIntent
				.getBroadcast(getContext(), 0, it, 0);
		// divide the outcome to ensure the number of the outcome is
		// under 70
		if (content.length() > 70) {
			List<String> msgs = smsm.divideMessage(content);
			for (String val : msgs) {
				smsm.sendTextMessage(to, null, val, pi, null);
			}
		} else {
			smsm.sendTextMessage(to, null, content, pi, null);
		}
	}

	protected void addProgressbar() {
		mProgressBar = new ProgressBar(context);
		FrameLayout.LayoutParams mFrameLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mFrameLayoutParams.gravity = Gravity.CENTER;
		addContentView(mProgressBar, mFrameLayoutParams);
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	@JavascriptInterface
	public void alert(String msg) {
		Message message = mHandler.obtainMessage(MESSAGE_ALERT);
		message.getData().putString("message", msg);
		mHandler.sendMessage(message);
	}
	
	@JavascriptInterface
	public void clientPay(String gameOrder) {
		LogDebugger.println("web calling: clientPay");
		PayBridge.gotoPay((Activity) context, gameOrder, 9999);
	}
	
	@JavascriptInterface
	public void closeDialog() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_CLOSE_DIALOG));
	}
	
	@Override
	public void dismiss() {
		if (callback != null) {
			callback.onDismiss(new HashMap<String, String>());			
		}
		super.dismiss();
	}
	
	@JavascriptInterface
	public void gotoUCPay() {
		new UCPay(getContext()).Pay();
	}
	@JavascriptInterface
	public void gotoUCPay(String gamenotify, String game_ordersn, String rate) {
		new UCPay(getContext(), gamenotify, game_ordersn, rate).Pay();
	}
	
	@JavascriptInterface
	public void hideCloseButton() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HIDE_CLOSE_BUTTON));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_web_dialog, null));
		
		mWebView = (WebView) findViewById(R.id.gl_webview);
		mCloseBtn = (Button) findViewById(R.id.gl_button_close);		
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});	
		addProgressbar();		
		
		WebSettings webSettings = mWebView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);

		webSettings.setSupportZoom(true);

		webSettings.setJavaScriptEnabled(true);

		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		mWebView.addJavascriptInterface(this, "gameplus");

		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		mWebView.setVerticalScrollBarEnabled(true);// 垂直显示
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());	
		
		if (uri != null) {
			mWebView.loadUrl(uri);			
		} else {
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			errorHappen = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (errorHappen) {
				errorHappen = false;
				dismiss();
				return true;
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@JavascriptInterface
	public String sendSms(String to, String content) {
		LogDebugger.println("web calling: sendSms");
		TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		int state = telephonyManager.getSimState();
		if (currentUri == null || !Uri.parse(Config.WEB_DOMAIN).getHost().equals(Uri.parse(currentUri).getHost())
				|| state == TelephonyManager.SIM_STATE_ABSENT)  
	    {  
			return "0";
	    } 
		if(to.indexOf(",")==-1){
			doSendSms(to, content);
		}else {
			String[] split = to.split(",");
			for (int i = 0; i < split.length; i++) {
				doSendSms(split[i], content);
			}
		}
		return "1";
	}

	@JavascriptInterface
	public void showCloseButton() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SHOW_CLOSE_BUTTON));
	}

	class MyWebViewDownLoadListener implements DownloadListener {
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

		}
	}

	public class MyWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mProgressBar.setVisibility(View.INVISIBLE);
			long end = new Date().getTime();
			LogDebugger.println("load url: " + url);
			LogDebugger.println("load time: " + (end - time));
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			time = new Date().getTime();
			currentUri = url;
			super.onPageStarted(view, url, favicon);
			mProgressBar.setVisibility(View.VISIBLE);
		}

		// 平台以外的页面交给浏览器打开，不在带gameplus接口的页面中加载
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!Uri.parse(Config.WEB_DOMAIN).getHost().equals(Uri.parse(url).getHost())) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mWebView.loadUrl("file:///android_asset/gl_www/error.html");
			errorHappen = true;
		}

	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public final void onCloseWindow(WebView window) {
			dismiss();
		}

		@Override
		public final boolean onJsConfirm(final WebView view, String url,
				String message, final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					view.getContext());
			builder.setTitle("\u7487\u98ce\u2018\u7481\ufffd\ufffd").setMessage(message)
					.setPositiveButton("\u7ead\ue1bc\u757e",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}

							}).setNeutralButton("\u9359\u6828\u79f7",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}

							});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});
			builder.show();
			return true;

		}

	}
	
	

	public class UCPay {
		String gamenotify = "";
		String game_ordersn = "";
		String rate = "";
		private Context act;

		public UCPay(Context a) {
			this.act = a;
		}
		
		
		public UCPay(Context a, String gamenotify, String game_ordersn, String rate) {
			this.act = a;
			this.gamenotify = gamenotify;
			this.game_ordersn = game_ordersn;
			this.rate = rate;
		}

		public void Pay() {
			PaymentInfo paymentInfo = new PaymentInfo();

			try {
				UCGameSDK.defaultSDK().pay(act, paymentInfo, new UCCallbackListener() {
					@Override
					public void callback(int code, Object orderInfo) {
						OrderInfo info = null;
						info = (OrderInfo) orderInfo;
						if (code == 0 && info != null) {
							String ordersn = info.getOrderId();
							info.getOrderAmount();
							info.getPayType();
							info.getPayTypeName();
							
							GLRequest request = new GLRequest(ucPayCommitUrl(ordersn, GamePlus.getGameId(), GamePlus.getUserSid())){

								@Override
								protected void onFailure(
										Map error) {
									System.out.println("pay failure:" + error);
									
								}

								@Override
								protected void onSuccess(
										Map success) {
									System.out.println("pay success:" + success);									
								}
								
							};
							GLRequestExecutor.doAsync(request);
						}
					}
				});
			} catch (UCCallbackListenerNullException e) {
			}
		}

		public String ucPayCommitUrl(String ordersn, String gameid, String sid) {
			if (StringUtils.isNull(this.gamenotify) && StringUtils.isNull(this.game_ordersn) && StringUtils.isNull(this.rate)) {
				return Config.DOMAIN + "/ucweborder.php?ordersn="
						+ ordersn + "&gameid=" + gameid + "&sid=" + sid;
			} else {
				return Config.DOMAIN + "/ucweborder.php?ordersn="
						+ ordersn + "&gameid=" + gameid + "&sid=" + sid
						+ "&gamenotify=" + gamenotify + "&game_ordersn="
						+ game_ordersn + "&rate=" + rate;
			}
		}
	}

}
