/*
 * Composes a private message to friends chosen in SelectFriendActivity and posts it to the server.
 * Recipient ids and names are kept as plain strings that the picker fills in through
 * onActivityResult. The send button only goes ahead when there are recipients, the text is
 * non-empty and at least two seconds have passed since the previous attempt. The message text goes
 * out as a single "content" pair. On success the screen closes with RESULT_OK.
 */
package com.nornetia.gameplus.ui.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nornetia.gameplus.framework.BaseAdapterActivity;
import com.nornetia.gameplus.framework.BaseNativeActivity;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SendMailsActivity extends BaseAdapterActivity {

	private Button mSendMail;
	private Button addfriend;
	private TextView mMailFriends;
	EditText mMailContent;
	/**
	 * Request code that links the picker launch to its result in onActivityResult.
	 */
	final private int GET_FRIEND_REQUEST = 100; 
	String friendIds = "";
	String friendNames = "";
	private String PRStr = "";
	/**
	 * Time of the last send attempt in milliseconds. Starting at 0 lets the first send pass the
	 * throttle.
	 */
	private long mSendMailTime = 0; 

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GET_FRIEND_REQUEST) {
			if (resultCode == RESULT_OK) {
				// Replaces the recipients with whatever the picker returned rather than merging
				// them with the old ones.
				friendIds = data.getStringExtra("userid");
				friendNames = data.getStringExtra("username");
				// PRStr is the label prefix loaded in onCreate, which has already run by the time
				// any result arrives.
				if(friendNames!=null&&friendNames.length()>0)
					mMailFriends.setText(PRStr+friendNames);
				else{
					mMailFriends.setText(""+PRStr);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSendMail = (Button) findViewById(R.id.gl_btn_send_mail);
		mSendMail.setOnClickListener(mOnClickListener);

		addfriend = (Button) findViewById(R.id.gl_btn_sendmails_add_friend);
		addfriend.setOnClickListener(mOnClickListener);
		
		PRStr = getString(R.string.gl_senttarget);
		mMailFriends = (TextView) findViewById(R.id.gl_edit_sendmails_friend);
		if(friendNames!=null&&friendNames.length()>0)
			mMailFriends.setText(friendNames);
		mMailContent = (EditText) findViewById(R.id.gl_edit_readmail_replymailcontent);
		mLogo.setVisibility(View.INVISIBLE);
		mTitle.setText(R.string.gl_sendmail);
		mTitle.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 发送私信按钮
			case R.id.gl_btn_send_mail:
				if(friendIds==null||friendIds.length()<=0){
					ToastUtil.showMessage(SendMailsActivity.this,
							R.string.gl_gamerecommendwarning);
					break;
				}
					// Empty text ends the click quietly, with no message shown.
					if(mMailContent.getText().toString()==null
						||mMailContent.getText().toString().length()<=0)
					break;
				if(canSendMail()){
					// The time is stamped before the request is made, so a second tap while the
					// request is still pending is throttled as well.
					resetSendMailTime();
					ArrayList pairs = new ArrayList(1); 
					pairs.add(new BasicNameValuePair("content", mMailContent.getText().toString()));
					doAsync(new BaseNativeActivity.Request(SendMailsActivity.this,
							RequestConstant.sendMessage(friendIds),"post",pairs) {
						protected void onSuccess(Map map) {							
							// The typed text is cleared only once it was sent.
							runOnUiThread(new Runnable() {
								public void run() {
									mMailContent.setText("");
								}
							});
							ToastUtil.showMessage(SendMailsActivity.this,
									R.string.gl_sendmailprompt);
							
							// Closes the screen with RESULT_OK, returning the launching intent
							// without adding any extras.
							Intent it = getIntent();
							setResult(RESULT_OK, it);
							finish();
						}
					});
				}
				break; 

			// 添加收件人按钮
			case R.id.gl_btn_sendmails_add_friend:

				Intent it = new Intent(SendMailsActivity.this,SelectFriendActivity.class);
				// Passes the current ids along so the picker pre-ticks them through its initMap.
				it.putExtra("userid", friendIds);
				it.putExtra("username", friendNames);
				startActivityForResult(it, GET_FRIEND_REQUEST);

				break;
			}
		}
	};

	@Override
	protected void onRefresh() {
		super.onRefresh();

		// 清空私信内容
		mMailContent.setText("");
	}
	

	@Override
	protected void onPrepareData() {
		
		// No list is shown on this screen. Both collections are simply emptied here, and
		// getItemView builds no rows.
		mEntries.clear();
		mObjects.clear();
		
	}
	
	protected boolean canSendMail(){
		// True once 2000 ms have passed since resetSendMailTime. If the time was stamped at 5000,
		// a tap at 6500 gives 1500 and is ignored, while a tap at 7000 is allowed.
		return System.currentTimeMillis() - mSendMailTime >= 2000;
	}
	
	protected void resetSendMailTime(){
		mSendMailTime = System.currentTimeMillis();
	}
	
}
