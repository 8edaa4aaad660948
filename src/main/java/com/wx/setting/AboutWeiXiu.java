/*
 * Shows the installed version and, when the bottom button is tapped, asks the server for the
 * latest one. If Utils.needUpdate reports the server's "version" as newer, the label shows it and
 * an UpdateManager gets a download address built from HttpUtils.PATH and the server's "url".
 */
package com.wx.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wx.R;
import com.wx.user.UserParser;
import com.wx.utils.HttpUtils;
import com.wx.utils.UpdateManager;
import com.wx.utils.Utils;

import org.json.JSONObject;

public class AboutWeiXiu extends Activity {
	
	Button btn = null;
	TextView textView = null;
	TextView version_txt = null;
	private UpdateManager mUpdateManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.addActivity(this);
		Utils.initFrame(this, "关于微修", R.layout.about_weixiu_activity);
		
		textView = (TextView)findViewById(R.id.about_weixiu_activity_current);
		
		btn = (Button) findViewById(R.id.frame_bottom_btn);
		
		btn.setText("检查最新版本");
		btn.setVisibility(View.VISIBLE);
		
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The server is asked off the UI thread. A null result leaves the label unchanged
				// and starts no update.
				new Thread() {
					public void run() {
						final JSONObject result = UserParser.getVersion();
						// The result comes back on a worker thread, but the label and the
						// UpdateManager are touched only on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								if (result != null) {
									if (Utils.needUpdate(HttpUtils.getJsonValue(result, "version"))) {
										textView.setText("发现新版本：" + HttpUtils.getJsonValue(result, "version"));

										// The two strings are joined as they are, so the server's
										// "url" must be a path relative to HttpUtils.PATH.
										String url = HttpUtils.PATH + HttpUtils.getJsonValue(result, "url");
										// Each tap that finds a newer version builds a fresh
										// UpdateManager and replaces the one held in the field.
										mUpdateManager = new UpdateManager(AboutWeiXiu.this, url);
										mUpdateManager.checkUpdateInfo();
									} else {
										textView.setText("当前已是最新版本");
									}
								}
							}
						});
					}
				}.start();
			}
		});
		
		version_txt = (TextView)findViewById(R.id.about_weixiu_activity_version);
		// This label is filled in when the screen is created, whether or not the button is ever
		// tapped.
		version_txt.setText(Utils.version());
	}

}
