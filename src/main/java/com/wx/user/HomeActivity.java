/*
 * Home screen that sends each of three image taps to another screen. The repair tap opens the map
 * screen in user mode; otherwise it opens login or the worker list, depending on whether
 * UserParser.TOKEN is set. The personal-center tap makes the same token test to choose between
 * login and the center index, and the group tap always opens Group. onCreate registers the
 * activity with Utils, builds the frame around the layout, and then wires the taps.
 */
package com.wx.user;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wx.R;
import com.wx.group.Group;
import com.wx.personal_center.PersonalCenterIndex;
import com.wx.personal_center.PersonalCenterLoginActivity;
import com.wx.utils.Utils;
import com.wx.worker.WorkerRepairListMode;

public class HomeActivity extends Activity {
	TextView textView;
	ImageView repair = null;
	ImageView group = null;
	ImageView personal_center = null;

	public void initWidgets() {
		repair = (ImageView) findViewById(R.id.home_activity_repair);
		repair.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = null;
				// The mode and the token are read on each tap rather than once, so a login
				// finished after this screen opened is honoured on the next tap.
				if (Utils.isUserMode()) {
					intent = new Intent(HomeActivity.this, UserRepairMapModeActivity.class);
				}else {
					// A null or empty token both count as logged out.
					if (UserParser.TOKEN == null || UserParser.TOKEN.equals("")) {
						intent = new Intent(HomeActivity.this, PersonalCenterLoginActivity.class);
					}else {
						intent = new Intent(HomeActivity.this, WorkerRepairListMode.class);
					}
				}
				startActivity(intent);
			}
		});
		
		group = (ImageView) findViewById(R.id.home_activity_group);
		group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, Group.class);
				startActivity(intent);
			}
		});
		
		personal_center = (ImageView) findViewById(R.id.home_activity_personal_center);
		personal_center.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (UserParser.TOKEN == null
						|| UserParser.TOKEN.equals("")) {
					Intent intent = new Intent(HomeActivity.this, PersonalCenterLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(HomeActivity.this, PersonalCenterIndex.class);
					startActivity(intent);
				}
			}
		});
		// The frame's back view is hidden on this screen; the back key goes through onBackPressed
		// instead.
		findViewById(R.id.frame_back).setVisibility(View.INVISIBLE);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Utils.addActivity(this);
        // initWidgets must come after this call, because its findViewById lookups rely on the
        // layout passed here.
        Utils.initFrame(this, "微修", R.layout.home_activity);
        
		Log.e("","HomeActivity" +this);
        
        initWidgets();
    }
    
	@Override
	public void onBackPressed() {
		// Back on this screen calls Utils.exit rather than only finishing this activity.
		Utils.exit(this);
	}
	
	@Override
	public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
	    Resources res = super.getResources();
	    Configuration config=new Configuration();
	    // The reset runs on every getResources call, so font scale goes back to its default
	    // whatever the system setting is.
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	}
}
