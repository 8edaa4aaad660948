/*
 * Routes clicks on the dialog's OK and Cancel buttons by view id to okFun or cancleFun; any other
 * id does nothing.
 */
package com.nornetia.gameplus.framework;

import android.view.View;

import com.wx.R;

/**
 * 功能描述：点击事件监听
 */
class DialogClickListener implements View.OnClickListener {
	final BaseDialog dialog;
	DialogClickListener(BaseDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) { 
		switch(v.getId())
		{
		case R.id.gl_btn_ok: // 确定按钮
			dialog.okFun();
			break;
		case R.id.gl_btn_cancel: // 取消按钮
			dialog.cancleFun();
		}
	}
}
