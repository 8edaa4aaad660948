/*
 * A settings menu with three buttons: message-notice settings, about, and exit. The notice screen
 * replaces this one, because MessageNoticeConfig's back handler starts a new Config. The about
 * screen opens on top, so pressing back returns here.
 */
package com.wx.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wx.R;
import com.wx.utils.Utils;

public class Config extends Activity {
	
	Button config_msgButton = null;
	Button aboutButton = null;
	Button exitButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.addActivity(this);
		Utils.initFrame(this, "设置", R.layout.config);
		
		config_msgButton = (Button)findViewById(R.id.config_activity_config_msg);
		config_msgButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Config.this, MessageNoticeConfig.class);
				startActivity(intent);
				// Finishing here keeps a single Config on the stack, since
				// MessageNoticeConfig.onBackPressed starts a new one when it closes.
				finish();
			}
		});
		
		aboutButton = (Button)findViewById(R.id.config_activity_about);
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Config.this, AboutWeiXiu.class);
				startActivity(intent);
			}
		});
		
		exitButton = (Button)findViewById(R.id.config_activity_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlertDialog.Builder dialog = new AlertDialog.Builder(Config.this);
				// The whole exit step is handed to Utils.exit with this activity.
				Utils.exit(Config.this);				
			}
		});
		
	}
}
