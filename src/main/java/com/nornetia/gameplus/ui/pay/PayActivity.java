package com.nornetia.gameplus.ui.pay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.pay.PayBridge;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends CommonWebActivity {
	
	public static class UCPay {
		
		String gamenotify;
		String game_ordersn;
		
		String rate;
		
		private final PayActivity activity;
		private Context act;
		
		public UCPay(PayActivity act,Context context){
			this.activity = act;
			this.gamenotify = "";
			this.game_ordersn= "";
			this.rate = "";
			this.act = context;
		}
		
		public UCPay(PayActivity act,Context context,String gamenotify,String game_ordersn,String rate) {
			this.activity = act;
			this.gamenotify = "";
			this.game_ordersn= "";
			this.rate = "";
			this.act = context;
			this.gamenotify = gamenotify;
			this.game_ordersn = game_ordersn;
			this.rate = rate;
		}
		
	    public void Pay() {
	    	PaymentInfo payinfo = new PaymentInfo();
	    	try {
				UCGameSDK.defaultSDK().pay(act , payinfo, new UCCallbackListener<OrderInfo>() {

					@Override
					public void callback(int event, OrderInfo order) {
						if (event == 0 && order != null){
					    	
	                        String orderId = order.getOrderId();
	                        order.getOrderAmount();
	                        order.getPayType();
	                        order.getPayTypeName();
	                        // Commit the UC order to the server
	                        GLRequestExecutor.doAsync(new GLRequest(ucPayCommitUrl(orderId,GamePlus.getGameId(),GamePlus.getUserSid())) {

	        					@Override
	        					protected void onFailure(@SuppressWarnings("rawtypes") Map params) {
	        						System.out.println("pay failure:" + params);
	        					}

	        					@Override
	        					protected void onSuccess(@SuppressWarnings("rawtypes") Map params) {
	        						System.out.println("pay success:" + params);
	        					}	
	                        });
						}
					}
				});
			} catch (UCCallbackListenerNullException e) {
			}
	    }
	    
		public String ucPayCommitUrl(String ordersn,String gameId,String sid){
			if(StringUtils.isNull(gamenotify) && StringUtils.isNull(game_ordersn) && StringUtils.isNull(rate)){
				return Config.DOMAIN + "/ucweborder.php?ordersn="+ordersn+"&gameid=" +gameId 
						+ "&sid=" + sid;
			}else{
				return Config.DOMAIN + "/ucweborder.php?ordersn="+ordersn+"&gameid=" +gameId 
						+ "&sid=" + sid+
						"&gamenotify="+gamenotify+"&game_ordersn="+game_ordersn+"&rate="+rate;
			}
		}
	}

	private static final int MESSAGE_SET_TITLE = 1000;
	private static final int MESSAGE_PAY_SUCCESS = 1001;
	private static final int MESSAGE_SHOW_NEW_MESSAGES = 1009;
	private static final int MESSAGE_HIDE_NAVIGATOR = 1010;

	public final static int PAY_CANCLED = 0;
	public final static int PAY_FINISHED = 1;
	public final static int PAY_WAITTING = 2;
	private boolean isChecked = false;
	private int payResult = PAY_CANCLED;
	private String title = "";
	private String newMsgNum = "";
	protected View mNavigatorView;

	private void doSendSms(String mobile, String message) {

		if (CommonOperation.isPhoneNumberValid(mobile)) {
			SmsManager smsManager = SmsManager.getDefault();
	        Intent tempIntent = new Intent();
	        PendingIntent mPI = PendingIntent.getBroadcast(this, 0,
	        		tempIntent, 0);
		    if (message.length() > 70) {  
		    	List<String> msgs =smsManager.divideMessage(message);   
		        for(String msg : msgs){   
		        	smsManager.sendTextMessage(mobile, null, msg, mPI, null);   
		        }   	
		    }  
		    else {  
		    	smsManager.sendTextMessage(mobile, null, message, mPI, null);   
		    }  

		}
	}
	
	private void doShowNewMessagesNum() {
		int num = -1;
		try {
			num = Integer.parseInt(newMsgNum);
		} catch (Exception e) {
		}
		if(num<0){
			showTitleText();
		}else if(num == 0) {
			showMessageDefault();
		}else {
			showMessageNumber(num);
		}
	}

	final void setPayResult() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			Intent intent = getIntent();
			intent.putExtra("pay_result", payResult);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	
	/* Callable Methods from JS--------------------------------------- */
	
	@JavascriptInterface
	public void alert(String message) {
		LogDebugger.println("web calling: alert");
		ToastUtil.showMessage(this, message);
	}

	
	@JavascriptInterface
	public void clientPay(String key) {
		LogDebugger.println("web calling: clientPay");
		PayBridge.gotoPay(this, key, 9999);// 调用客户端支付
	}

	
	@JavascriptInterface
	public void closeWindow() {
		LogDebugger.println("web calling: closeWindow");
		finish();
	}

	
	@JavascriptInterface
	public void gotoSdoPay(String url) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
	
	
	@JavascriptInterface
	public void gotoUCPay() {
		
		UCPay pay = new UCPay(this,this);
		pay.Pay();
		
	}
	
	
	@JavascriptInterface
	public void gotoUCPay(String gamenotify,String game_ordersn,String rate) {
		
		UCPay pay = new UCPay(this,this,gamenotify,game_ordersn,rate);
		pay.Pay();
		
	}
	
	@Override
	protected void handleOtherMessages(Message msg) {
		switch (msg.what) {
		case MESSAGE_SET_TITLE:
			if(mNavigatorView!=null &&(mNavigatorView.getVisibility() == View.INVISIBLE || mNavigatorView.getVisibility() == View.GONE)){
				mNavigatorView.setVisibility(View.VISIBLE);
			}
			mTitle.setText(title);
			mTitle.setVisibility(View.VISIBLE);
			mLogo.setVisibility(View.INVISIBLE);
			showTitleText();
			break;
		case MESSAGE_PAY_SUCCESS:
			mHandler.sendMessage(mHandler.obtainMessage(1));
			try {
				JSONObject resultJson = new JSONObject((String) msg.obj);
				String status = resultJson.getString("status");
				if (status != null && status.trim().equalsIgnoreCase("ok")) {
					JSONObject result = resultJson.getJSONObject("result");
					String transStatus = result.getString("transStatus");
					if (transStatus != null && transStatus.trim().equals("01")) {
						payResult = PAY_FINISHED;
						invokeJs("paySuccess(1)");
					}
					if (transStatus != null && transStatus.trim().equals("00")) {
						payResult = PAY_WAITTING;
						invokeJs("paySuccess(0)");
					}
				}else{
					payResult = PAY_CANCLED;
					invokeJs("payCancel()");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case MESSAGE_SHOW_NEW_MESSAGES:
			doShowNewMessagesNum();
			break;
		case MESSAGE_HIDE_NAVIGATOR:
			if(mNavigatorView!=null){
				mNavigatorView.setVisibility(View.GONE);
			}
			break;
		}
	}

	@JavascriptInterface
	public void hideNavigator() {
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_HIDE_NAVIGATOR));
	}
	
	/* JS Calling (General) ---------------------------------------- */
	public void invokeJs(String js) {
		final String mJs = (js.startsWith("javascript:")) ? js : "javascript:"
				+ js;
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.loadUrl(mJs);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavigatorView = findViewById(R.id.gl_navigator);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isChecked = false;
				if (mWebView != null && mWebView.canGoBack() && (backUri==null || "".equals(backUri))) {
					mWebView.goBack();
				} else {
					setPayResult();
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setPayResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/* Callable Methods from JS--------------------------------------- */
	
	@JavascriptInterface
	public void openBrowser(String url) {
		LogDebugger.println("web calling:openBrowser");
		if(url!=null && !"".equals(url)){
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@JavascriptInterface
	public void paySuccessInGCoin() {
		payResult = PAY_FINISHED;
	}

	@JavascriptInterface
	public String sendSms(String mobiles, String message) {
		LogDebugger.println("web calling: sendSms");
		TelephonyManager tm = (TelephonyManager) PayActivity.this
				.getSystemService(TELEPHONY_SERVICE);
		if (!canInvokeByJS() || tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			return "0";
		}
		
		if (mobiles.indexOf(",") == -1) {
			doSendSms(mobiles, message);
		} else {
			
			String[] list = mobiles.split(",");
			
			for (String mobile : list) {
				doSendSms(mobile, message);
			}
		}
		return "1";
	}
	
	@JavascriptInterface
	public void setBack(String url) {
		LogDebugger.println("web calling: setBack");
		backUri = url;
	}

	@JavascriptInterface
	public void setPageTitle(String title) {
		LogDebugger.println("web calling: setPageTitle");
		this.title = title;
		mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_SET_TITLE));
	}
	
	@JavascriptInterface
	public void showNewMessages(String msgNum){
		LogDebugger.println("web calling: showNewMessages "+msgNum);
		newMsgNum = msgNum;
		sendMessage(MESSAGE_SHOW_NEW_MESSAGES);
	}
}
