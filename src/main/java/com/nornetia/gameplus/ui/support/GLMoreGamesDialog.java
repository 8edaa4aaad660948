/*
 * Shows a web page in a dialog with a title and a close button. onCreate inflates the layout and
 * gives the CommonWebView the activity and a progress bar tied to this dialog. It then loads uri,
 * or a bundled error page when uri is null. The back key first closes the dialog if the error page
 * is showing, then steps back through web history, and only when there is none falls to the
 * default Dialog handling.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.framework.CommonWebView;
import com.wx.R;

public class GLMoreGamesDialog extends Dialog {
	protected Activity context;
	protected LayoutInflater factory;
	protected Button mCloseBtn;
	protected TextView mTitle;
	protected CommonWebView mWebView;
    private String uri;
    /**
     * Set only when the error page was loaded in place of uri; the back key reads it and clears
     * it.
     */
    private boolean errorHappen = false;

	public GLMoreGamesDialog(Activity context,int theme,String uri) {
		super(context, theme);
		this.context = context;
		factory = LayoutInflater.from(context);
		this.uri = uri;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_moregame_dialog, null));

		mTitle=(TextView)findViewById(R.id.title);
		mTitle.setText(getContext().getResources().getString(R.string.gl_more_game_title)+"");

		mCloseBtn=(Button)findViewById(R.id.gl_button_close);
		mWebView=(CommonWebView)findViewById(R.id.gl_webview);

		mWebView.setContext(context);
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeDialog();
			}
		});

        // 不显示滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.addProgressbar(this);
        if(uri !=null) {
        	mWebView.loadUrl(uri);
        } else {
        	mWebView.loadUrl("file:///android_asset/gl_www/error.html");
        	errorHappen = true;
        }
	}
	
	public void closeDialog() {
		dismiss();
	}
	
	/**
	 * mCloseBtn is assigned in onCreate, so these two methods require the dialog to have been
	 * created.
	 */
	public void showCloseButton() {
		mCloseBtn.setVisibility(View.VISIBLE);
	}
	
	public void hideCloseButton() {
		mCloseBtn.setVisibility(View.INVISIBLE);
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if(errorHappen){
				errorHappen = false;
				this.dismiss();
				return true;
			}
			if( mWebView.canGoBack() ){
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	 }
}
