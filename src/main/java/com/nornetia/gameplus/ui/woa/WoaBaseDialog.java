/*
 * Base for dialogs that block on a shared, non-cancelable progress dialog while work runs.
 * Subclasses post SHOW_PROGRESS or REMOVE_PROGRESS through sendMessage or sendMessageDelayed, and
 * mHandler then shows or dismisses the progress dialog and sets processingFlag to match, so the
 * flag and the spinner always change together on the handler's thread. The error helpers turn
 * failures into toasts, and onStop dismisses the spinner so it does not stay up once the dialog
 * stops.
 */
package com.nornetia.gameplus.ui.woa;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.nornetia.gameplus.model.Login;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

public abstract class WoaBaseDialog extends Dialog {
	
	/**
	 * view factory
	 */
	protected LayoutInflater factory;
	
	/**
	 * 统一的等待框
	 */
	ProgressDialog mProgressDialog;

	/**
	 * 正在处理事务标识
	 */
	protected boolean processingFlag = false;

	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 3;

	protected WoaBaseDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.gl_login_waitting));
		// Not cancelable, so only a REMOVE_PROGRESS message or onStop can close it.
		mProgressDialog.setCancelable(false);
	}
	
	
	protected final void sendMessage( int msgId ){
		mHandler.sendMessage(mHandler.obtainMessage(msgId));
	}
	
	protected final void sendMessageDelayed( int msgId, long delay ){
		mHandler.sendMessageDelayed(mHandler.obtainMessage(msgId), delay);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the dialog, so posts
	 * from background threads are handled there; any message id other than the two constants is
	 * ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_PROGRESS:
				processingFlag = true;
				mProgressDialog.show();
				break;
			case REMOVE_PROGRESS:
				processingFlag = false;
				mProgressDialog.dismiss();
				break;
			}
		}
	};
	
	protected void onNetworkError() {
		ToastUtil.showMessage(getContext(), R.string.gl_networkerrorinfo, Toast.LENGTH_LONG);
	}

	protected void onUsernameAndPasswordError() {
		ToastUtil.showMessage(getContext(), R.string.gl_woa_err_userandpass_wrong, Toast.LENGTH_LONG);
	}

	protected void onShowMsg(String msg) {
		// A message wrapped in braces is treated as a JSON Login reply and replaced by its message
		// field; anything else is shown as given.
		if (msg.startsWith("{") && msg.endsWith("}")){
			Login login = (Login) JsonUtils.bindData(msg, Login.class);
			msg = login.getMessage();
		}
		ToastUtil.showMessage(getContext(), msg);
	}

	@Override
	protected void onStop() {
		mProgressDialog.dismiss();
	}
}
