/*
 * Registers itself with Utils and shows the framed create-topic layout and title, with no
 * listeners or other behavior attached.
 */
package com.wx.group;

import android.app.Activity;
import android.os.Bundle;

import com.wx.R;
import com.wx.utils.Utils;

public class CreateTopicUploadImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "创建话题", R.layout.create_topic_activity);

	}


}
