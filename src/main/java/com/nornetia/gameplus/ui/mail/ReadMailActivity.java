/*
 * Shows the message thread with one user, whose id arrives as the fuserid extra, lets the user
 * reply, and lets them delete chosen messages. Messages are loaded into mEntries. If any has type
 * "1", their data ids are joined and a second request fetches the matching games, and only then is
 * REFRESH sent so rows can show game cards. Delete mode, entered from the top-bar button or the
 * options menu, shows checkboxes whose states live in deleteMailMap; back or a finished delete
 * resets the panels and the map. A sent reply triggers CLEAR_AND_REFRESH, which empties the list
 * and loads it again.
 */
package com.nornetia.gameplus.ui.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetia.gameplus.framework.BaseAdapterActivity;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.model.Game;
import com.nornetia.gameplus.model.Message;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.DateFormatter;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReadMailActivity extends BaseAdapterActivity{

	private Button mSendMail;
	private Button mDelete;
	private RelativeLayout mSendMailPanel;
	private RelativeLayout mDeleteMailPanel;
	private RelativeLayout mSelectMailPanel;
	/**
	 * Message code for clearAllData and the reload in onHandleMessage. It must differ from the
	 * other code, 1, passed to sendMessage here.
	 */
	private static final int CLEAR_AND_REFRESH = 90001;
	/**
	 * True while delete mode is on; getItemView reads it to show row checkboxes and widen the
	 * right margin of right-side rows.
	 */
	private boolean deleteFlag = false;
	/**
	 * Set after a partial delete succeeds, so the next onRefresh leaves delete mode and rebuilds
	 * the map; onRefresh clears it again.
	 */
	boolean deleteFinishedFlag = false;

	String mUserId;
	ArrayList mGameRecommendMailList = new ArrayList();
	CheckBox mSelectAll;
	EditText mMailContent;
	/**
	 * Time in milliseconds of the last send; 0 lets the first send through at once.
	 */
	private long mSendMailTime = 0;
	/**
	 * Message to Boolean selection. getSelectedMail leaves out messages that initMap has not given
	 * a key yet.
	 */
	Map deleteMailMap = new HashMap();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		// Kept ahead of super.onCreate so mUserId is already set during the base class's setup.
		mUserId = getIntent().getStringExtra("fuserid");
		super.onCreate(savedInstanceState);
		mLogo.setVisibility(View.INVISIBLE);
		mTitle.setText(R.string.gl_mail);
		mTitle.setVisibility(View.VISIBLE);
		mBack.setVisibility(View.VISIBLE);
       
		mFunc.setVisibility(View.VISIBLE);
        mFunc.setImageDrawable(getResources().getDrawable(R.drawable.gl_top_bar_edit));
		mSelectAll = (CheckBox) findViewById(R.id.checkbox_select_mail);
		mSelectAll.setOnClickListener(mOnClickListener);
		mDelete = (Button)findViewById(R.id.gl_btn_delete_mail);
		mDelete.setOnClickListener(mOnClickListener);
		mSendMail = (Button)findViewById(R.id.gl_btn_send_mail);
		mSendMail.setOnClickListener(mOnClickListener);
		mMailContent = (EditText)findViewById(R.id.gl_edit_readmail_replymailcontent);
		mSendMailPanel = (RelativeLayout)findViewById(R.id.gl_readmail_sendmail_panel);
		mSelectMailPanel = (RelativeLayout)findViewById(R.id.gl_readmail_selectmail_panel);
		mDeleteMailPanel = (RelativeLayout)findViewById(R.id.gl_readmail_deletemail_panel);
	}
	
	/**
	 * Enters delete mode: swaps the reply panel for the select and delete panels, shows checkboxes
	 * on rows on screen, and marks every loaded message unselected. The redraw then makes
	 * getItemView show checkboxes on rows drawn later too.
	 */
	final void setDelUI(){
        deleteFlag = true;
        mSendMailPanel.setVisibility(View.GONE);
        mDeleteMailPanel.setVisibility(View.VISIBLE);
        mSelectMailPanel.setVisibility(View.VISIBLE);
        setAllCheckboxVisibility(View.VISIBLE);
        mFunc.setVisibility(View.GONE);
        initMap();
        sendMessage(REFRESH);
	}
	
	/**
	 * Shared click handler for the delete and send buttons, the select-all checkbox and the game
	 * icons wired in getItemView.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View view) {
			String messageId = "";
			switch(view.getId()){
			case R.id.gl_btn_delete_mail :
				 final ArrayList list = getSelectedMail();
				 // With nothing ticked, only a prompt is shown and no request is sent.
				 if(list.size() == 0){
					 ToastUtil.showMessage(ReadMailActivity.this, R.string.gl_selectdeletemailprompt);
				 }else{
		        	for(Iterator iter =list.iterator();iter.hasNext();){
		        		Message message = (Message)iter.next();
		        		// messageId holds the starting literal only until the first id is
		        		// appended, so a comma goes before every id but the first; ids 4, 7 and 9
		        		// give "4,7,9".
		        		if(messageId != ""){
		        			messageId = messageId + ",";
		        		}
		        		messageId = messageId + message.getMessageid();
		        	}	
					doAsync(new Request(ReadMailActivity.this,RequestConstant.deleteReplyMessage(messageId)){

						@Override
                        protected void onSuccess(Map response) {
	                        ToastUtil.showMessage(ReadMailActivity.this, R.string.gl_deletemailprompt);
	                        // If every message was deleted, the screen closes. Otherwise the
	                        // deleted ones are removed from a copy, which the refresh shows, and
	                        // the flag makes the refresh leave delete mode.
	                        if(list.size() == mEntries.size()){
	                        	finish();
	                        }else{
	                        	mEntries = new ArrayList(mEntries);
		                        for(Iterator iter =list.iterator();iter.hasNext();){
		                        	Message message = (Message)iter.next();
	                        		mEntries.remove(message);
		                        }	
		                        deleteFinishedFlag = true;
		                        sendMessage(REFRESH);
	                        }
                        }
						
					});
				 }
				break;
			case R.id.gl_btn_send_mail :
				// An empty reply box makes the click do nothing.
				if(mMailContent.getEditableText().length() == 0) {
					break;
				}
				// canSendMail allows one send per 2000 ms, so a quicker click returns without
				// sending. Otherwise the list stays disabled until onRefresh enables it again
				// after the reply or failure.
				if(!canSendMail()){
					return;
				}else{
					mAdapterView.setEnabled(false);
				}	
				// The timer restarts when the send starts, not when it is answered, so a click
				// 1500 ms after this one is dropped.
				resetSendMailTime();
				String mailContent = mMailContent.getText().toString();
				// The text is posted as a single form field named content.
				ArrayList formList = new ArrayList(1);
				formList.add(new BasicNameValuePair("content",mailContent));
				doAsync(new Request(ReadMailActivity.this,
						RequestConstant.sendMessage(mUserId),"post",formList) {

					@Override
					protected void onFailure(Map response) {
						super.onFailure(response);
						// Refreshing on failure is what re-enables the list, through onRefresh.
						sendMessage(REFRESH);
					}

					@Override
					protected void onSuccess(Map response) {
						// The typed text is cleared only once it was sent.
						runOnUiThread(new Runnable() {
							public void run() {
								mMailContent.setText("");
							}
						});
						// onHandleMessage then empties the list and loads the thread again, so the
						// rows are rebuilt from a fresh load.
						sendMessage(CLEAR_AND_REFRESH);
						ToastUtil.showMessage(ReadMailActivity.this, R.string.gl_sendmailprompt);
					}
					
				});
				break;
			case R.id.gl_icon:
				// The tag is the game id that getItemView stored on the icon; it selects the game
				// detail page opened in the web activity.
				String matchId = view.getTag().toString();
				Intent intent = new Intent(ReadMailActivity.this,CommonWebActivity.class);
				String uri = CommonOperation.getMainUri(ReadMailActivity.this,"gamedetail",matchId);
		        intent.putExtra("uri",uri);
		        startActivity(intent);
				break;
			case R.id.checkbox_select_mail :
				// Ticks or clears the boxes of rows on screen, then gives every loaded message the
				// same state in deleteMailMap.
				selectUnselectAllCheckbox(mSelectAll.isChecked());
				setAllSelectOrNot(mSelectAll.isChecked());
				break;
			}
        }
		
	};
	/**
	 * This also adds keys for messages that initMap never saw, so getSelectedMail counts them
	 * afterwards.
	 */
	final void setAllSelectOrNot(boolean b){
		for(Iterator iter = mEntries.iterator();iter.hasNext();){
			Message message = (Message)iter.next();
			deleteMailMap.put(message, b);
		}		
	}		
	/**
	 * Linear search of the fetched games; on no match it returns null, and getItemView then hides
	 * the game card.
	 */
	private Game getGameById(String gameId){
		for(Iterator iter =mGameRecommendMailList.iterator();iter.hasNext();){
			Game game = (Game)iter.next();
			if(game.getGameid().equals(gameId)){
				return game;
			}
		}
		return null;	
	}
	/**
	 * Walks mEntries in order, so the delete request lists ids in display order;
	 * Boolean.TRUE.equals also treats a null value as unselected.
	 */
	final ArrayList getSelectedMail(){
		ArrayList list = new ArrayList();
		for(Iterator iter = mEntries.iterator();iter.hasNext();){
			Message message = (Message)iter.next();
			if(Boolean.TRUE.equals(deleteMailMap.get(message))){
				list.add(message);
			}
		}
		return list;
	}	
	/**
	 * Every loaded message starts unselected; rows whose message has no key do not record checkbox
	 * changes.
	 */
	private void initMap(){
		deleteMailMap.clear();
		for(Iterator iter =mEntries.iterator();iter.hasNext();){
			Message message = (Message)iter.next();
			deleteMailMap.put(message, false);
		}
	}
	/**
	 * Empties both mEntries and mObjects and tells the adapter, so the list shows nothing until
	 * the reload started after it finishes.
	 */
	protected void clearAllData() {
		mEntries.clear();
		mObjects.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Loads the thread, then, if any message has type "1", loads those games before sending
	 * REFRESH. Every failure branch also sends REFRESH, so onRefresh still runs.
	 */
	@Override
	protected void onPrepareData() {
		doAsync(new Request(this,RequestConstant.getFriendMessages(mUserId)) {

			@Override
			protected void onFailure(Map response) {
				super.onFailure(response);
				sendMessage(REFRESH);
			}

			@Override
			protected void onSuccess(Map resultMap) {
				mEntries.clear();
				// The clear empties the old list object, and mEntries then points at the newly
				// bound list.
				mEntries = (ArrayList)JsonUtils.bindDataList(resultMap.get("data"), Message.class);
				String dataId = "";
				for(Iterator it = mEntries.iterator(); it.hasNext();){
					Message message=(Message)it.next();;
                    // Type "1" messages carry a game id in data_id; two of them with ids 12 and 30
                    // give "12,30".
                    if(message.getType().equals("1")){
	                    if(dataId != ""){
	                    	dataId = dataId + ",";
	                    }
	                    dataId = dataId  + message.getData_id();
                    }
				}
				// With no game ids there is nothing more to fetch, so the refresh is sent straight
				// away.
				if("".equals(dataId)){
					sendMessage(REFRESH);
				}else{
					doAsync(new Request(ReadMailActivity.this,RequestConstant.getGameInfosWithoutCheckInstall(dataId)) {

						@Override
						protected void onFailure(Map response) {
							super.onFailure(response);
							sendMessage(REFRESH);
						}

						@Override
						protected void onSuccess(Map resultMap) {
							mGameRecommendMailList.clear();
							mGameRecommendMailList =  (ArrayList)JsonUtils.bindDataList(resultMap.get("data"), Game.class);
							sendMessage(REFRESH);
						}
					});					
				}
			}
			
		});		
	}
	
	/**
	 * Same two-step load as onPrepareData, started by onHandleMessage after clearAllData.
	 */
	private void requestData(){
		doAsync(new Request(this,RequestConstant.getFriendMessages(mUserId)) {

			@Override
			protected void onFailure(Map response) {
				super.onFailure(response);
				sendMessage(REFRESH);
			}

			@Override
			protected void onSuccess(Map resultMap) {
				mEntries.clear();
				mEntries = (ArrayList)JsonUtils.bindDataList(resultMap.get("data"), Message.class);
				String dataId = "";
				for(Iterator it = mEntries.iterator(); it.hasNext();){
					Message message=(Message)it.next();;
                    if(message.getType().equals("1")){
	                    if(dataId != ""){
	                    	dataId = dataId + ",";
	                    }
	                    dataId = dataId  + message.getData_id();
                    }
				}
				if("".equals(dataId)){
					sendMessage(REFRESH);
				}else{
					doAsync(new Request(ReadMailActivity.this,RequestConstant.getGameInfosWithoutCheckInstall(dataId)) {

						@Override
						protected void onFailure(Map response) {
							super.onFailure(response);
							sendMessage(REFRESH);
						}

						@Override
						protected void onSuccess(Map resultMap) {
							mGameRecommendMailList.clear();
							mGameRecommendMailList =  (ArrayList)JsonUtils.bindDataList(resultMap.get("data"), Game.class);
							sendMessage(REFRESH);
						}
					});					
				}
			}
			
		});		
	}	
	
	@Override	
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		// Reuses the row view and its ViewHolder when convertView is given. Each branch below must
		// therefore set every panel's visibility, because a recycled row keeps whatever the
		// previous message left.
		ViewHolder holder = null;
		if(null == convertView){
	        convertView = mLayoutInflater.inflate(R.layout.gl_list_item_readmail, null, false);
	        holder = new ViewHolder();
	        holder.msgPanelLeft = (RelativeLayout)convertView.findViewById(R.id.gl_readmail_content_left);
	        holder.msgPanelRight = (RelativeLayout)convertView.findViewById(R.id.gl_readmail_content_right);	        
	        holder.gameRecommendPanelLeft = (RelativeLayout)convertView.findViewById(R.id.gl_readmail_content_left_gamerecommend);	                
	        holder.gameIcon = (ImageView)convertView.findViewById(R.id.gl_icon);
	        holder.gameName = (TextView)convertView.findViewById(R.id.gl_txt_gamerecommendmail_name);
	        holder.gameDesc= (TextView)convertView.findViewById(R.id.gl_txt_gamerecommendmail_desc);	        
	        holder.dateLeft = (TextView)convertView.findViewById(R.id.mailbox_send_date_left);
	        holder.contentLeft = (TextView)convertView.findViewById(R.id.gl_readmail_content_left_msg);
	        holder.dateRight = (TextView)convertView.findViewById(R.id.mailbox_send_date_right);
	        holder.contentRight = (TextView)convertView.findViewById(R.id.content_right);
	        holder.select = (CheckBox)convertView.findViewById(R.id.gl_checkbox_readmail_selectall);
	        convertView.setTag(holder);
		}else{
	        holder = (ViewHolder)convertView.getTag();			
		}
		final Message message = (Message)mObjects.get(position);
		if(position < mObjects.size() &&  message != null) {
			// Messages whose sender id equals mUserId go on the left with the sender's nickname;
			// all others go on the right, labelled with the gl_me string.
			if(message.getF_userid().equals(mUserId)){
				holder.dateLeft.setText(DateFormatter.format(message.getDtime()));
                holder.contentLeft.setText(message.getNickname() + "\u951b\ufffd\ufffd" + message.getContent());
                holder.msgPanelLeft.setVisibility(View.VISIBLE);
                holder.dateLeft.setVisibility(View.VISIBLE);
                holder.msgPanelRight.setVisibility(View.GONE);
                holder.dateRight.setVisibility(View.GONE);
                holder.select.setTag(message);
                if(message.getType().equals("1")){                	
                	Game game = getGameById(message.getData_id());
                	if(game!=null){                	
                        holder.gameIcon.setImageBitmap(getBitmap(2,game.getGameid(),game.getIcon(),null));
                        holder.gameIcon.setTag(game.getGameid());
                        holder.gameIcon.setOnClickListener(mOnClickListener);
                        holder.gameName.setText(game.getName());
                        holder.gameDesc.setText(game.getIntro());
                        holder.gameRecommendPanelLeft.setVisibility(View.VISIBLE);
                	}else{
                		holder.gameRecommendPanelLeft.setVisibility(View.GONE);
                	}
                }else{
                	holder.gameRecommendPanelLeft.setVisibility(View.GONE);
                }
                if(deleteFlag){
                	holder.select.setVisibility(View.VISIBLE);
                }else{
                	holder.select.setVisibility(View.GONE);
                }
			}else{
				holder.dateRight.setText(DateFormatter.format(message.getDtime()));
                holder.contentRight.setText(getString(R.string.gl_me) +"\u951b\ufffd\ufffd" + message.getContent());
                holder.msgPanelRight.setVisibility(View.VISIBLE);
                holder.dateRight.setVisibility(View.VISIBLE);
                holder.msgPanelLeft.setVisibility(View.GONE);
                holder.dateLeft.setVisibility(View.GONE);
                holder.gameRecommendPanelLeft.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.msgPanelRight.getLayoutParams();
                // leave room for the checkbox while in delete mode
                if(deleteFlag){
                	holder.select.setVisibility(View.VISIBLE);
                    // The margins are in pixels: 80 leaves room for the checkbox, and 8 is used
                    // without it.
                    lp.rightMargin = 80;
                }else{
                	holder.select.setVisibility(View.GONE);
                    lp.rightMargin = 8;            	
                }
				holder.msgPanelRight.setLayoutParams(lp);				
			}
			// The listener is replaced before the setChecked calls below. That way, restoring this
			// row's state cannot fire a recycled row's old listener and write into the message the
			// row showed before.
			holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton b, boolean isChecked) {
					if(deleteMailMap.containsKey(message)){
						deleteMailMap.put(message, isChecked);
					}					
				}
			});			
			
			// With no key for the message, the box keeps whatever state the reused row had.
			if(deleteMailMap.containsKey(message)){	
				if((Boolean)deleteMailMap.get(message)){
					holder.select.setChecked(true);
				}else{
					holder.select.setChecked(false);
				}
			}
		}
		return convertView;
	}
	protected boolean canSendMail(){
		// True once 2000 ms have passed since the last send; with mSendMailTime still 0 it is true
		// at once.
		return (System.currentTimeMillis() - mSendMailTime) >= 2000;
	}
	protected void resetSendMailTime(){
		mSendMailTime = System.currentTimeMillis();
	}	
	
	@Override
    protected void onRefresh() {
	    // Runs after each REFRESH. Unticking the boxes on screen fires their row listeners, which
	    // write false into deleteMailMap for those messages.
	    super.onRefresh();
		resetAllCheckbox();
	    if(deleteFinishedFlag){
	    	resetUI();
	    	initMap();
	    	deleteFinishedFlag = false;
	    }
	    // Enables the list again after the disable in the send branch.
	    mAdapterView.setEnabled(true);
    }
	
	final void selectUnselectAllCheckbox(boolean selectFlag){
		// Only rows currently attached to the list and their direct CheckBox children are touched;
		// rows drawn later take their state from deleteMailMap in getItemView. Each child is cast
		// to RelativeLayout, so rows must keep that root type.
		int k = mAdapterView.getChildCount(); 	
		for(int i = 0 ; i < k ; i++) { 
			RelativeLayout layout = (RelativeLayout) mAdapterView.getChildAt(i); 
			int m =layout.getChildCount(); 
			for(int j = 0 ; j < m ; j++) { 
				View v = layout.getChildAt(j); 
				if(v instanceof CheckBox) { 
					CheckBox cb = (CheckBox) v; 
					cb.setChecked(selectFlag); 
				} 
			} 
		}		
	}
	
	private void resetAllCheckbox(){
		int l = mAdapterView.getChildCount();
		for(int i = 0 ; i < l ; i++) { 
			RelativeLayout layout = (RelativeLayout) mAdapterView.getChildAt(i); 
			int m =layout.getChildCount(); 
			for(int j = 0 ; j < m ; j++) { 
				View v = layout.getChildAt(j); 
				if(v instanceof CheckBox) {
					CheckBox cb = (CheckBox) v; 
					if(cb.isChecked())
					cb.setChecked(false);
				} 
			} 
		}	
	}
    public boolean onCreateOptionsMenu(Menu menu) {
       // The menu's single delete item enters delete mode, just like the top-bar button.
       MenuItem settingsItem = menu.add(getString(R.string.gl_delete));
       settingsItem.setIcon(R.drawable.gl_menu_delete_48x48);
       settingsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				setDelUI();
				return true;
			}
		});
       return true;
    }

	@Override
	protected void onHandleMessage(android.os.Message msg) {
		switch(msg.what) {
		// Empties the list first, then reloads it in the same two steps as onPrepareData.
		case CLEAR_AND_REFRESH:
			clearAllData();
			requestData();
			break;
		}
	}
	
	@Override
    protected void handleFuncClick() {
       // The top-bar button shows the edit image set in onCreate; setDelUI hides it until resetUI
       // shows it again.
       setDelUI();
    }
    /**
     * Leaves delete mode on screen; each caller follows it with initMap so no message stays
     * selected.
     */
    private void resetUI(){
		// setChecked does not fire the select-all box's click listener, so this does not touch the
		// map.
		mSelectAll.setChecked(false);	
     	mSendMailPanel.setVisibility(View.VISIBLE);
     	mDeleteMailPanel.setVisibility(View.GONE);
     	mSelectMailPanel.setVisibility(View.GONE);
     	setAllCheckboxVisibility(View.GONE);
     	mFunc.setVisibility(View.VISIBLE);
     	deleteFlag = false;
    }
    private void setAllCheckboxVisibility(int visible){
		int l = mAdapterView.getChildCount(); 	
		for(int i = 0 ; i < l ; i++) { 
			RelativeLayout layout = (RelativeLayout) mAdapterView.getChildAt(i); 
			int m =layout.getChildCount(); 
			for(int j = 0 ; j < m ; j++) { 
				View v = layout.getChildAt(j); 
				if(v instanceof CheckBox) {
					CheckBox cb = (CheckBox) v; 
					cb.setVisibility(visible);
				} 
			} 
		}     	
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in delete mode leaves that mode and keeps the screen open. The menu key is
        // swallowed while deleting, so the options menu cannot open.
        if(keyCode == KeyEvent.KEYCODE_BACK) {              
			if(deleteFlag){
				resetUI();
				initMap();
				deleteFlag = false;
		        sendMessage(REFRESH);
			}else{
				return super.onKeyDown(keyCode, event);   
			}
        }else if(keyCode == KeyEvent.KEYCODE_MENU && deleteFlag){
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
		}
		return true;
	}	
	
	/**
	 * Holds the child views of one row, stored as the row's tag so a recycled row skips
	 * findViewById.
	 */
	class ViewHolder {
		  RelativeLayout msgPanelLeft;
     	  RelativeLayout msgPanelRight;	         	  
     	  RelativeLayout gameRecommendPanelLeft;
     	  ImageView gameIcon;
     	  TextView gameName;
     	  TextView gameDesc;
     	  TextView dateLeft;	         	  
          TextView contentLeft;
          TextView dateRight;
          TextView contentRight;	              
          CheckBox select;
    }
}
