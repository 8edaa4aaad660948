/*
 * Opens PersonalCenterIntroduceUser with the typed id as the "userId" extra when the search image
 * is tapped. An empty field makes the tap do nothing.
 */
package com.wx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.wx.R;
import com.wx.utils.Utils;

public class PersonalCenterSearchPersonActivity extends Activity {
	EditText weixiu_id=null;
	ImageView search=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(this);
		Utils.initFrame(this, "添加好友", R.layout.personal_center_search_person_activity);
		
		weixiu_id=(EditText) findViewById(R.id.personal_center_search_person_weixiu_id);
		search=(ImageView) findViewById(R.id.personal_center_search_person_image);
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is not trimmed, so an id of only spaces is passed on as it is.
				if((weixiu_id.getText().toString()==null)||(weixiu_id.getText().toString().isEmpty()))
				{
				}else
				{
					Intent intent=new Intent(PersonalCenterSearchPersonActivity.this, PersonalCenterIntroduceUser.class);
					intent.putExtra("userId", weixiu_id.getText().toString());
					startActivity(intent);
					
				}
				
			}
		});
		
		
	}

}
