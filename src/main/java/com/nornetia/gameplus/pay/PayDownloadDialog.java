/*
 * Dialog shown when the payment app is missing. Its text comes from gl_pay_notinstall. OK opens
 * the download page in a browser and closes the dialog; cancel only closes it.
 */
package com.nornetia.gameplus.pay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nornetia.gameplus.ui.support.BaseDialog;
import com.wx.R;

public class PayDownloadDialog extends BaseDialog {

	public PayDownloadDialog(Activity act, int theme) {
		super(act, theme);
	}

	@Override
	public void cancleFun() {
		this.dismiss();
	}

	@Override
	public String getShareContent() {

		return this.act.getString(R.string.gl_pay_notinstall);
	}

	@Override
	public void okFun() {
		Uri uri = Uri.parse("http://203.0.113.79/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);		
		act.startActivity(intent);
		// The dialog is dismissed after the browser intent has been sent.
		this.dismiss();
	}
}
