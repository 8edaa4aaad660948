/*
 * Shows the user agreement page from the app's assets in a web view inside a dialog that uses the
 * given theme. The dialog's close button dismisses it.
 */
package com.nornetia.gameplus.ui.woa;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.wx.R;

/**
 * 用户协议
 */
public class AgreementDialog extends Dialog {

	public AgreementDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain both ids looked up below, or findViewById returns null.
		setContentView(R.layout.gl_web_dialog);
		findViewById(R.id.gl_button_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		((WebView) findViewById(R.id.gl_webview)).loadUrl("file:///android_asset/" + WoaLoginDialog.AGREEMENT_FILE);
	}
}
