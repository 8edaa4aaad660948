/*
 * A themed, slightly transparent dialog with a content text and OK and Cancel buttons. The
 * constructor sets the window alpha to 0.85. onCreate inflates the layout, wires both buttons to
 * one DialogClickListener and fills the text from getShareContent. It also relabels Cancel if
 * setCancelText was called earlier. Subclasses override getShareContent, okFun and cancleFun; the
 * defaults show empty text and just dismiss.
 */
package com.nornetia.gameplus.framework;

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
	/**
	 * One listener serves both buttons and dispatches on the clicked view id.
	 */
	private View.OnClickListener mOnClickListener = new DialogClickListener(this);
	public Activity act ;
	private LayoutInflater factory;
	private  Button mOk;
	private  Button mCancel;
	private String cancelText;
	public BaseDialog(Activity context) {
		this(context, R.style.gl_dialog_share);
	}
	public BaseDialog(Activity context, int theme) {
		super(context, theme);
		this.act =context;
		factory = LayoutInflater.from(context);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.85f;
		window.setAttributes(lp);
	}
	public String getShareContent(){
		return "";
	}
	public void okFun(){
		dismiss();
	}
	public void cancleFun(){
		dismiss();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = factory.inflate(R.layout.gl_addvalue_dialog, null);
		setContentView(view);
		mOk = (Button)this.findViewById(R.id.gl_btn_ok);
		mCancel = (Button)this.findViewById(R.id.gl_btn_cancel);
		mContent = (TextView)this.findViewById(R.id.gl_txt_share_content);
		mOk.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);
		mContent.setText(getShareContent());
		if(cancelText != null){
			mCancel.setText(cancelText);
		}
	}
	
	private TextView mContent;

	/**
	 * The label is applied in onCreate, so this only takes effect when called before the dialog is
	 * first shown.
	 */
	public void setCancelText(String string) {
			this.cancelText = string;
	}
}
