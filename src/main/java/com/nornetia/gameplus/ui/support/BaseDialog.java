/*
 * Shows a two-button dialog whose message text and button actions come from subclasses. The
 * constructor makes the window 85% opaque and keeps the activity in act. onCreate inflates the
 * layout, fills the message from getShareContent and sends OK and Cancel clicks to okFun and
 * cancleFun, which by default only dismiss.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.wx.R;

public class BaseDialog extends Dialog {

	private Button mOk;
	private Button mCancel;
	private TextView mContent;
	private LayoutInflater factory;
	public Activity act;
	/**
	 * Applied only in onCreate, so setCancelText must be called before the dialog is first shown
	 * to take effect.
	 */
	private String cancelText;	//取消按钮的text
	
	public BaseDialog(Activity context) {
		this(context, R.style.gl_dialog_share);
	}

	public BaseDialog(Activity context, int theme) {
		super(context, theme);
		this.act = context;
		factory = LayoutInflater.from(context);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.85f;
		window.setAttributes(params);
	}
	
	public void cancleFun(){
		this.dismiss();
	}
	
	public String getShareContent(){
		return "";
	}
	
	public void okFun(){
		this.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(
			factory.inflate(R.layout.gl_addvalue_dialog, null)
		);
		mOk = (Button) findViewById(R.id.gl_btn_ok);
		mCancel = (Button) findViewById(R.id.gl_btn_cancel);
		mContent = (TextView) findViewById(R.id.gl_txt_share_content);
		mOk.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);
		// getShareContent is called here, after any subclass constructor has run, so overrides can
		// read their own fields.
		mContent.setText(getShareContent());
		if(cancelText!=null)mCancel.setText(cancelText);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.gl_btn_ok:
				okFun();
				break;
			case R.id.gl_btn_cancel:
				cancleFun();
				break;
			default:
				break;
			}
		}
	};
	
	public void setCancelText(String text){
		cancelText = text;
	}
}
